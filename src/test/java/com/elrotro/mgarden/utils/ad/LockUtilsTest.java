package com.elrotro.mgarden.utils.ad;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.GameHost;
import com.elrotro.mgarden.utils.AndroidAppManager;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LockUtilsTest {

    /** With the parent lock on, a course the parent locked stays locked until the parent opens it again. */
    @Test
    public void parentLockedCourseIsLockedUntilOpenedAgain() {
        GameHost.start();
        Platform.init(new AndroidAppManager()); // LoginGame.create's first step (AndroidLauncher's onLoaded)
        UserInfo.dispose();
        UserInfo.get().setUid("1001");
        // Parent lock on; the PARENTS_LOCK state below is expected under this setting.
        PreferenceStore.getSettingsPreferences().putBoolean("sp_parent_lock", true).flush();
        Map<String, String> firstDone = new HashMap<>();
        // Progress marks only the first course done, which leaves the second next in line.
        firstDone.put("u_cls_id", "L00MA001");
        firstDone.put("u_cls_is_comp", "1");
        Map<String, List<Map<String, String>>> progress = new HashMap<>();
        progress.put("cls", Collections.singletonList(firstDone));
        progress.put("chs", Collections.<Map<String, String>>emptyList());

        // what the parent centre's lock view keeps when the parent locks the second course
        LockUtils.saveLockInfo(Gdx.app, ClassCache.ClassType.MA, "1001", new byte[25]);
        LockUtils.saveHandleLockInfo(Gdx.app, ClassCache.ClassType.MA, "1001", LockUtils.writeBit(new byte[25], 1, 1));

        Array<LockUtils.LockState> states = LockUtils.buildLockStates(Gdx.app, progress, ClassCache.ClassType.MA);
        assertEquals(LockUtils.LockState.UNLOCK, states.get(0));
        assertEquals(LockUtils.LockState.PARENTS_LOCK, states.get(1));
        assertEquals(LockUtils.LockState.HALF_LOCK, states.get(2)); // the next one opens after the last done
        assertEquals(LockUtils.LockState.NATURE_LOCK, states.get(3));

        // Setting the same bit in the lock info matches the handle lock; the course counts as
        // opened again and falls back to HALF_LOCK.
        LockUtils.saveLockInfo(Gdx.app, ClassCache.ClassType.MA, "1001", LockUtils.writeBit(new byte[25], 1, 1));
        states = LockUtils.buildLockStates(Gdx.app, progress, ClassCache.ClassType.MA);
        assertEquals(LockUtils.LockState.HALF_LOCK, states.get(1));
    }
}
