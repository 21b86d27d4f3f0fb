/*
 * Alert codes grouped by thousands: 1000s for general errors (unknown, network, unsupported link
 * or app), 2000 for init, 3000s for login and dialogs, and 4000 for payment.
 */
package com.xiaomi.gamecenter.appjoint;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface MiAlertCode {
	int MI_ALERT_UNKNOWN_ERROR = 1000;
	int MI_ALERT_NETWORK_ERROR = 1001;
	int MI_ALERT_UNSUPPORTED_LINK = 1002;
	int MI_ALERT_UNSUPPORTED_APP = 1003;
	int MI_ALERT_INIT_FAILURE = 2000;
	int MI_ALERT_LOGIN_FAILURE = 3000;
	int MI_ALERT_AUTO_LOGIN_FAILURE = 3001;
	int MI_ALERT_SHOW_DIALOG = 3002;
	int MI_ALERT_PAY_FAILURE = 4000;
}
