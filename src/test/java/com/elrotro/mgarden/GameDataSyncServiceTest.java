/*
 * Checks that GameDataSyncService applies commands that arrive in intents. send passes each intent
 * through a Parcel, as it would be when coming from another process, and then starts the service
 * with it. syncLogin must fill UserInfo from a LoginResponseBean. A later syncUser changes the
 * birthday and sex but leaves the alias from the login.
 */
package com.elrotro.mgarden;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import com.elrotro.mgarden.bean.LoginResponseBean;
import com.elrotro.mgarden.bean.UserInfoBean;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The dialogs of the other processes send the game's process the login and the baby's data. */
@RunWith(RobolectricTestRunner.class)
public class GameDataSyncServiceTest {

    @Test
    public void syncLoginSignsTheGameInAndSyncUserUpdatesTheBaby() {
        // Runs before the intents are built, which read MGardenApplication.instance.
        GameHost.start().create();
        UserInfoBean info = new UserInfoBean();
        info.setUid("u9");
        info.setToken("t9");
        info.setPhone("13900000009");
        info.setAlias("Mai");
        LoginResponseBean login = new LoginResponseBean();
        login.setInfo(info);
        // An empty but non-null level list is given along with the user info.
        login.setLevel(new ArrayList<>());
        Intent intent = new Intent(MGardenApplication.instance, GameDataSyncService.class);
        intent.putExtra("cmd", "syncLogin");
        intent.putExtra("data", login);
        send(intent);
        assertEquals("u9", UserInfo.get().getUid());
        assertEquals("t9", UserInfo.get().getToken());
        assertEquals("Mai", UserInfo.get().getAlias());

        Intent user = new Intent(MGardenApplication.instance, GameDataSyncService.class);
        user.putExtra("cmd", "syncUser");
        user.putExtra("birthday", 1500000000000L);
        user.putExtra("sex", 2);
        send(user);
        assertEquals(1500000000000L, UserInfo.get().getBirthday());
        assertEquals(2, UserInfo.get().getSex());
        // The alias from syncLogin must still be there, so syncUser does not clear other fields.
        assertEquals("Mai", UserInfo.get().getAlias());
    }

    /** As from another process: the intent crosses as a parcel. */
    private static void send(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // Writing and then reading back makes every extra go through real marshalling, including
        // the Parcelable LoginResponseBean.
        intent.writeToParcel(parcel, 0);
        // The read must start at 0, since writing left the position at the end.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the service's class loader, the Parcelable extras could not be rebuilt when the
        // service reads them.
        received.setExtrasClassLoader(GameDataSyncService.class.getClassLoader());
        // startCommand is given flags 0 and start id 1, after create, just as the system delivers
        // a started intent.
        Robolectric.buildService(GameDataSyncService.class, received).create().startCommand(0, 1);
    }
}
