/*
 * Defines numeric ids for user actions, plus pay-related aliases, and reports one action at a time
 * to the server. reportAction posts the current user's uid and the given id in the background and
 * ignores the reply, so a report never blocks or fails its caller.
 */
package com.elrotro.mgarden.utils.ad;

import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class ActionReporter {

    /**
     * The ids are ints but reportAction takes text, so a caller has to convert first; for example
     * ACTION_PAY_OK becomes "3".
     */
    public static int ACTION_1 = 1;
    public static int ACTION_2 = 2;
    public static int ACTION_3 = 3;
    public static int ACTION_4 = 4;
    public static int ACTION_5 = 5;
    public static int ACTION_6 = 6;
    public static int ACTION_7 = 7;
    public static int ACTION_8 = 8;
    public static int ACTION_9 = 9;
    public static int ACTION_10 = 10;
    public static int ACTION_11 = 11;

    /** Names the pay and page callers use for the action ids above. */
    public static int ACTION_START_PAY = ACTION_2;
    public static int ACTION_PAY_OK = ACTION_3;
    public static int PAY_SUCCESS_ACTION = ACTION_3;
    public static int ACTION_PAY_ERROR = ACTION_4;
    public static int PAY_ERROR_ACTION = ACTION_4;
    public static int ACTION_PAY_CANCEL = ACTION_6;
    public static int PAY_CANCEL_ACTION = ACTION_6;


    public static void reportAction(String actionId) {



        try {
            // Without an id or a logged-in uid there is nothing to attribute the action to, so the
            // method returns without sending a request.
            if (actionId == null || actionId.length() == 0 || UserInfo.get() == null
                    || UserInfo.get().getUid() == null || UserInfo.get().getUid().length() == 0) {
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", UserInfo.get().getUid());
            params.put("actionId", actionId);
            // The success callback does nothing, and any exception thrown while building or
            // sending the request is swallowed by the surrounding catch.
            NetAction.doPostBackground("myt_activity/appAction_updateUserAction.do", params, new NetAction.Callback<NetResult>() {
                @Override
                public void success(NetResult data) {
                }
            });
        } catch (Exception e) {
        }
    }

}
