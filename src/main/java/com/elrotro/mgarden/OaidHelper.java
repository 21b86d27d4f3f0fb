/*
 * Obtains a device identifier once, stores it under the key "OAID" both through SharedPrefs and in
 * "mkb.xml", and then runs an optional callback. initOaid skips the SDK when SharedPrefs already
 * holds a value; otherwise it starts the SDK with the shared singleton as listener. If the SDK
 * start does not return the accepted code, a random UUID is stored at once. If it does, storing is
 * left to OnSupport, which prefers the supplier's id and falls back to a UUID. The callback must
 * be set on instance before initOaid runs, or it is skipped.
 */
package com.elrotro.mgarden;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.orhanobut.logger.Logger;

import java.util.UUID;

public class OaidHelper implements IIdentifierListener {

    public Runnable callback;

    /**
     * Eager singleton passed to the SDK as listener; both initOaid and OnSupport read callback
     * from it.
     */
    public static OaidHelper instance = new OaidHelper();

    public static void initOaid(Context context) {
        // Only the SharedPrefs copy is checked; the "mkb.xml" copy is not read here.
        if (TextUtils.isEmpty(SharedPrefs.getStringWithDefault(MGardenApplication.instance, "OAID", ""))) {
            int nres = initMdidSdk(context);
            Logger.i("nres===>" + nres);
            // any result other than 1008614 falls back to a random id
            if (1008614 != nres) {
                String uuid = UUID.randomUUID().toString();
                SharedPrefs.saveString(MGardenApplication.instance, "OAID", uuid);
                // commit writes synchronously, so the value is saved before the callback runs.
                MGardenApplication.instance.getSharedPreferences("mkb.xml", Context.MODE_PRIVATE).edit().putString("OAID", uuid).commit();
                if (instance.callback != null) {
                    instance.callback.run();
                }
            }
        } else {
            if (instance.callback != null) {
                instance.callback.run();
            }
        }
    }

    private static int initMdidSdk(Context context) {
        return MdidSdkHelper.InitSdk(context.getApplicationContext(), true, instance);
    }

    @Override
    public void OnSupport(boolean b, IdSupplier idSupplier) {
        if (idSupplier != null) {
            try {
                String oaid = idSupplier.getOAID();
                Logger.i("oaid===>" + oaid);
                if (!TextUtils.isEmpty(oaid)) {
                    SharedPrefs.saveString(MGardenApplication.instance, "OAID", oaid);
                    MGardenApplication.instance.getSharedPreferences("mkb.xml", Context.MODE_PRIVATE).edit().putString("OAID", oaid).commit();
                    if (instance.callback != null) {
                        instance.callback.run();
                    }
                    // Returning here skips the UUID fallback below.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when the supplier is null, its id is empty, or reading it threw.
        String uuid = UUID.randomUUID().toString();
        SharedPrefs.saveString(MGardenApplication.instance, "OAID", uuid);
        MGardenApplication.instance.getSharedPreferences("mkb.xml", Context.MODE_PRIVATE).edit().putString("OAID", uuid).commit();
        if (instance.callback != null) {
            instance.callback.run();
        }
    }
}
