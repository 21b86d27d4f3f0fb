package oaid.ipc;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import util.exec.BinderConnection;
import zui.ipc.DeviceIdInterface;

/** The phone maker's id services are played by binders answering as theirs do; the ids are read through the proxies. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdServiceTest {

    /** A vendor id service: checks the caller's interface token and answers each call with a string. */
    static Binder service(final String descriptor, final String answer) {
        // No attachInterface is called, so asInterface finds no local object and returns the
        // proxy; every call then passes through onTransact.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // This throws SecurityException when the proxy's interface token differs from
                // descriptor, so a wrong service fails the call instead of answering.
                data.enforceInterface(descriptor);
                reply.writeNoException();
                // The reply echoes the code and any string argument: code 4 alone gives "oaid-4",
                // and code 4 with "x" gives "zui-4:x".
                reply.writeString(answer + code + (data.dataAvail() > 0 ? ":" + data.readString() : ""));
                return true;
            }
        };
    }

    @Test
    public void oaidAndZuiIdsAreReadFromTheBoundServices() throws Exception {
        BinderConnection connection = new BinderConnection();
        connection.onServiceConnected(new ComponentName("com.huawei.hwid", "IdsService"),
                service("com.android.creator.IdsSupplier", "oaid-"));
        // poll gives null if no binder is queued within 60 seconds.
        IdsSupplier ids = IdsSupplier.Stub.asInterface(connection.binderQueue.poll(60, TimeUnit.SECONDS));
        // The suffix is the transaction code the proxy sent: getOaid goes as 4 and getVaid as 3.
        assertEquals("oaid-4", ids.getOaid());
        assertEquals("oaid-3", ids.getVaid());

        DeviceIdInterface zui = DeviceIdInterface.Stub.asInterface(
                service("com.zui.deviceidservice.IDeviceidInterface", "zui-"));
        // The package name is sent after the token, so it comes back after the colon.
        assertEquals("zui-4:com.elrotro.appstore.ma", zui.getOaid("com.elrotro.appstore.ma"));
    }
}
