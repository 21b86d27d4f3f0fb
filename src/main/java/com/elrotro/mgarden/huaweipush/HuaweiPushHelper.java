/*
 * Keeps one process-wide helper that can connect a HuaweiApiClient with the push API, registering
 * itself for the connection callbacks. Once connected it requests a push token and, when that
 * request completes, sets the tag VERSION_CODE to "57". The client field is written in connect and
 * read in onConnected, so connecting must come first. Exceptions are caught and ignored
 * throughout.
 */
package com.elrotro.mgarden.huaweipush;

import android.content.Context;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HandleTagsResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

import java.util.HashMap;
import java.util.Map;

public class HuaweiPushHelper implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
    private HuaweiApiClient client;

    private HuaweiPushHelper(Context context){
        // Connecting starts only if this string literal contains "huawei"; otherwise the helper
        // exists with a null client.
        if ( "baiduMa".contains("huawei") )
            connect(context);
    }

    static HuaweiPushHelper instance;
    /**
     * Created on the first call and reused afterwards; only that first call's context is used, and
     * later arguments are ignored.
     */
    public static HuaweiPushHelper getInstance(Context context){

        if ( instance == null ){
            synchronized ( HuaweiPushHelper.class){
                instance = new HuaweiPushHelper(context);
            }
        }
        return instance;
    }

    private void connect(Context context) {
        try {
            client = new HuaweiApiClient.Builder(context)
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            // The outcome is reported through onConnected or onConnectionFailed, both registered
            // on the builder above.
            client.connect();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected() {
        try {
            HuaweiPush.HuaweiPushApi.getToken(client).setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult result) {
                    try {
                        // The token result is not inspected; the tag is set whenever the token
                        // request completes, and the tag outcome is ignored.
                        Map<String, String> tags = new HashMap<>();
                        tags.put("VERSION_CODE", "57");
                        HuaweiPush.HuaweiPushApi.setTags(client, tags).setResultCallback(new ResultCallback<HandleTagsResult>() {
                            @Override
                            public void onResult(HandleTagsResult handleTagsResult) {

                            }
                        });
                    }catch (Exception e){

                    }
                }
            });
        }catch (Exception e){

        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
