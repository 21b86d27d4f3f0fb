/*
 * Groups small event objects used around login: a report event, a tip dialog event, a start-login
 * event and a default event, each holding values set in its constructor.
 */
package com.xiaomi.gamecenter.appjoint.milink;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

public class LoginBaseEvent {

    public static class ReportEvent {
        public static ChangeQuickRedirect changeQuickRedirect;
        private int eventType;
        private int eventCode;
        private String detail;
        private String extra;

        /**
         * The short form sets only type and code, leaving detail and extra null.
         */
        public ReportEvent(int type, int code) {
            eventType = type;
            eventCode = code;
        }

        public ReportEvent(int type, int code, String detail, String extra) {
            this.eventType = type;
            this.eventCode = code;
            this.detail = detail;
            this.extra = extra;
        }
    }


    public static class ShowTipDialogEvent {
        public static ChangeQuickRedirect changeQuickRedirect;
        private int code;
        private String tip;

        public ShowTipDialogEvent(int code, String tip) {
            this.code = code;
            this.tip = tip;
        }
    }

    public static class StartLoginEvent {
        public static ChangeQuickRedirect changeQuickRedirect;
        private int loginType;
        /**
         * The false default is always overwritten by the constructor's showDialog argument.
         */
        private boolean showDialog = false;

        public StartLoginEvent(int type, boolean showDialog) {
            this.loginType = type;
            this.showDialog = showDialog;
        }
    }

    public static class DefaultEvent {
        public static ChangeQuickRedirect changeQuickRedirect;
        private int code;
        private String message;
        private int errorCode = -1;


        public DefaultEvent(int code, String message, int errorCode) {
            this.code = code;
            this.message = message;
        }

    }

}
