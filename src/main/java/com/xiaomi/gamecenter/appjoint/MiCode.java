/*
 * Callback result codes, all negative, whose thousands digit marks the area: -1000s general,
 * -2000s init, -3000s login, -4000s payment. Each area has its own success value (-2001 init,
 * -3007 login, -4006 pay, -4206 subscription), so callers must compare with that value instead of
 * testing the sign.
 */
package com.xiaomi.gamecenter.appjoint;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/***
 * 各个接口中的回调code
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface MiCode {
	 int MI_ERROR_ACTION_EXECUTED = -1001;
	 int MI_ERROR_NETWORK_ERROR = -1002;
	 int MI_ERROR_INIT_FAILURE = -2000;
	 int MI_INIT_SUCCESS = -2001;
	 int MI_ERROR_NOT_PASS_INIT = -2002;
	 int MI_ERROR_LOGIN_FAILURE = -3000;
	 int MI_ERROR_LOGIN_INVALID_PARAMETER = -3003;
	 int MI_LOGIN_SUCCESS = -3007;
	 int MI_ERROR_LOGIN_CANCEL = -3006;
	 int MI_ERROR_LOGIN_APPINFO_IS_NULL = -3004;
	 int MI_ERROR_AUTO_LOGIN_FAILURE = -3005;
	 int MI_ERROR_PAY_FAILURE = -4000;
	 int MI_ERROR_PAY_MISSING_LOGIN_STATE = -4001;
	 int MI_ERROR_PAY_INVALID_PARAMETER = -4002;
	 int MI_ERROR_PAY_REPEAT = -4004;
	 int MI_ERROR_PAY_CANCEL = -4005;
	 int MI_PAY_SUCCESS = -4006;
	 int MI_ERROR_SUB_FAILURE = -4200;
	 int MI_ERROR_SUB_MISSING_LOGIN_STATE = -4201;
	 int MI_ERROR_SUB_INVALID_PARAMETER = -4202;
	 int MI_ERROR_SUB_HAS_BEEN_BOUGHT = -4203;
	 int MI_ERROR_SUB_CANCEL = -4205;
	 int MI_SUB_SUCCESS = -4206;
	 /**
	  * Bind codes use the -3200 block inside the login range, and subscription codes use the -4200
	  * block inside payment.
	  */
	 int MI_BIND_SUCCESS = -3204;
	 int MI_ERROR_BIND_FAILURE = -3200;
	 int MI_ERROR_BIND_CANCEL = -3201;
	 int MI_ERROR_BIND_ACCOUNT_TYPE_INVALID = -3203;
}
