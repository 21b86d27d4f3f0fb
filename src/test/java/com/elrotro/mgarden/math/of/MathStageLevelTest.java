package com.elrotro.mgarden.math.of;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreenTest;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** Apart from MathStageTest: the class lists that ClassCache keeps from one opening of the map would show in the next. */
@RunWith(RobolectricTestRunner.class)
public class MathStageLevelTest {

    /** A stored level past the map's eight (as a login's level list of a later level leaves it): the map opens and stays. */
    @Test
    public void laterStoredLevelOpensTheMap() {
        StandInServer.get().reset();
        GameRun game = ChineseLessonScreenTest.start();
        HomeStage home = HomeStageTest.reachHome(game);
        PreferenceStore.getSettingsPreferences().putInteger(PreferenceStore.LEVEL_KEY + ClassCache.ClassType.MA.name() + UserInfo.get().getUid(), 19).flush();
        GameRun.click(ChineseLessonScreenTest.entry(home, ClassCache.ClassType.MA));
        MathStage map = game.until(MathStage.class, 100);
        assertNotNull("stage: " + game.stage(), map);
        game.host.frames(30);
        assertSame(map, game.stage());
    }
}
