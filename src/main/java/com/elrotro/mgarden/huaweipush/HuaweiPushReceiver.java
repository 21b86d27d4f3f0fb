/*
 * Receives Huawei push broadcasts by extending the HMS PushReceiver. Message, event and push-state
 * callbacks pass straight to the superclass, while the token callback has an empty body, so
 * delivered tokens are not kept.
 */
package com.elrotro.mgarden.huaweipush;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;

public class HuaweiPushReceiver extends PushReceiver {

    @Override
    public boolean onPushMsg(Context context, byte[] msgBytes, Bundle bundle) {

        return super.onPushMsg(context, msgBytes, bundle);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
    }


}
