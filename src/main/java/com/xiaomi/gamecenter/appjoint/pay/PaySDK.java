/*
 * Opens the cashier screen for one purchase. pay() packs the buy info, app id and key, a callback
 * id, the subscribe flag and the entry into one bundle, then starts PayListActivity with it under
 * "_bundle". init() only stores an id and key for use when the entry lacks its own.
 */
package com.xiaomi.gamecenter.appjoint.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.gamecenter.appjoint.entry.CallModel;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.entry.MiBuyInfo;
import com.xiaomi.gamecenter.appjoint.ui.PayListActivity;

/** Opens the SDK's cashier ({@link PayListActivity}) for one purchase; the callback hears how it ended. */
public class PaySDK {
    private static final PaySDK INSTANCE = new PaySDK();
    private String appId;
    private String appKey;

    public static void init(Activity activity, String appId, String appKey) {
        INSTANCE.appId = appId;
        INSTANCE.appKey = appKey;
    }

    public static PaySDK getInstance() {
        return INSTANCE;
    }

    public final void pay(Activity activity, MiBuyInfo buyInfo, MiAppEntry entry, PayStatusCallback callback, boolean subscribe) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("_mibuyinfo", buyInfo);
        // The entry's id and key win, and the init values are used only when the entry or its
        // field is null.
        bundle.putString("_appid", entry != null && entry.getNewAppId() != null ? entry.getNewAppId() : appId);
        bundle.putString("_appkey", entry != null && entry.getAppKey() != null ? entry.getAppKey() : appKey);
        // Only a numeric id goes in the bundle, while the callback waits in CallModel. A null
        // callback still gets an id, but nothing is stored under it.
        bundle.putLong("_callback", CallModel.put(callback));
        bundle.putBoolean("_subscribe", subscribe);
        bundle.putParcelable("_miappentry", entry);
        Intent intent = new Intent(activity, PayListActivity.class);
        intent.putExtra("_bundle", bundle);
        activity.startActivity(intent);
    }
}
