/*
 * Fetches user info by posting an access token and client id on a background thread, then delivers
 * a UserInfoResult to the caller's callback on the main thread. getUserInfo stores the callback in
 * a field shared with the inner response handler, which reads it only when the posted runnable
 * runs, so clearCallback suppresses any result not yet delivered. Success parses the response body
 * into the result; network and other failures produce a result carrying a status code and message
 * instead. A second getUserInfo call replaces the callback, so earlier requests still in flight
 * report to the newer one.
 */
package com.evmerel.account.oauth.userinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.evmerel.account.base.HttpConnect;
import com.evmerel.account.base.HttpResponed;
import com.evmerel.account.oauth.UserInfoCallback;
import com.evmerel.account.oauth.UserInfoResult;
import com.evmerel.account.oauth.constant.Constant;

import java.net.URLEncoder;
import java.util.HashMap;

public class UserInfoLoader {
    /**
     * Bound to the main looper so every callback runs on the UI thread, whichever thread calls
     * respond.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private UserInfoCallback callback;
    private Context context;
    public UserInfoLoader(Context context){
        this.context = context;
    }
    public void clearCallback(){
        this.callback = null;
    }
    public void getUserInfo(final String clientId, final String accessToken, UserInfoCallback callback){
        this.callback = callback;
        Thread th = new Thread(new Runnable() {
            public void run() {
                HttpConnect conect = new HttpConnect(context, null,null);
                String url = Constant.userInfoUrl();
                HashMap<String,String> paramMap = new HashMap<String,String>();
                // A null token or client id makes encode throw; the catch only logs, so the
                // request is still sent with just the entries added before the failure.
                try {
                    paramMap.put("access_token", URLEncoder.encode(accessToken,"utf-8"));
                    paramMap.put("client_id", URLEncoder.encode(clientId,"utf-8"));
                    paramMap.put("verCode", "1.3.17");
                    paramMap.put("verCodeInt", "1317");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HashMap<String,String> headers = new HashMap<>();
                headers.put("Content-Type","application/x-www-form-urlencoded");
                conect.setappendGreneralInfomation(false);
                conect.connect(url, null, paramMap, HttpConnect.METHOD_POST, HttpConnect.TYPE_STRING, null, new UserInfoResponseHandler());
            }
        });
        th.start();
    }
    public class UserInfoResponseHandler implements  HttpResponed{

        /**
         * Bitmap responses are ignored; no callback fires for them.
         */
        public void respond(HttpConnect conect, Object objValue, int reason, Bitmap bmp) {
        }

        public void respond(HttpConnect conect, Object objValue, int reason, String data) {
            // Only REASON_OK leads to parsing; network errors and every other reason code become
            // error results.
            if(reason == HttpConnect.REASON_OK){
                try {
                    UserInfoResult result = new UserInfoResult();
                    // If setJson throws, no success is posted and the catch reports the exception
                    // message as an other error instead.
                    result.setJson(data);
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if(callback != null){
                                callback.onUseInfoResult(result);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    onOtherError("unknown error, e:  " + e.getMessage());
                }
            }else if(reason == HttpConnect.REASON_NETWORK_ERROR){
                onNetworkError();
            }else{
                onOtherError("unknown error, resoncode " + reason);
            }
        }
        /**
         * The result is built inside the runnable, so nothing is created when the callback has
         * already been cleared.
         */
        protected void onNetworkError(){
            mainHandler.post(new Runnable() {
                public void run() {
                    if(callback != null){
                        UserInfoResult result = new UserInfoResult();
                        result.setStatusCode(Constant.STATUS.STATUS_NET_ERROR);
                        result.setStatusMsg("Network error");
                        callback.onUseInfoResult(result);
                    }
                }
            });
        }
        protected void onOtherError(final String msg){
            mainHandler.post(new Runnable() {
                public void run() {
                    if(callback != null){
                        UserInfoResult result = new UserInfoResult();
                        result.setStatusCode(Constant.STATUS.STATUS_OTHER_ERROR);
                        result.setStatusMsg(msg);
                        callback.onUseInfoResult(result);
                    }
                }
            });
        }
    }
}
