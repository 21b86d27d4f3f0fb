/*
 * Sends numbered user actions to the server as fire-and-forget POSTs. Callers pick a code from the
 * static fields, convert it to a string and call reportAction, which sends the request only when
 * the current user has a uid. The responses are ignored.
 */
package com.elrotro.mgarden.utils.ads;

import com.elrotro.mgarden.utils.netutils.NetHelper;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class UserActionReporter {
    // Action ids sent to the server by reportAction
    public static int actionCode1 = 1;
    public static int actionCode2 = 2;
    public static int actionCode3 = 3;
    public static int actionCode4 = 4;
    public static int actionCode5 = 5;
    public static int actionCode6 = 6;
    public static int actionCode7 = 7;
    public static int actionCode8 = 8;
    public static int actionCode9 = 9;
    public static int actionCode10 = 10;
    public static int actionCode11 = 11;

    /** Names the pay and page callers use for the action codes above. */
    public static int payActionCode = actionCode2;
    /**
     * These aliases copy the values above at class init, so changing an actionCode field later
     * does not change them.
     */
    public static int actionPaySuccess = actionCode3;
    public static int actionPayFailed = actionCode4;
    public static int actionPayCanceled = actionCode6;
    public static int actionPayUnfinished = actionCode7;
    public static int actionCodeHome = actionCode8;

    /**
     * Takes the id as a String, so callers convert the int codes, e.g.
     * String.valueOf(actionPaySuccess) sends "3".
     */
    public static void reportAction(String actionId) {
        try {
            // Null or empty ids, a missing UserInfo and a null or empty uid all skip the report
            // without error.
            if (actionId != null && actionId.length() != 0 && UserInfo.get() != null && UserInfo.get().getUid() != null && UserInfo.get().getUid().length() != 0) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", UserInfo.get().getUid());
                params.put("actionId", actionId);
                // The server reply is not examined; the success handler is empty.
                NetHelper.doPostBackground("myt_activity/appAction_updateUserAction.do", params, new NetHelper.ResultCallback2<NetResult>() {
                    @Override
                    public void success(NetResult result) {

                    }
                });
            }
        } catch (Exception ex) {

        }
    }
}
