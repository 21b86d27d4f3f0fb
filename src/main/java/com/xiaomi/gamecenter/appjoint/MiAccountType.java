/*
 * Source-retained annotation grouping the two account-type values mi_sdk and app.
 */
package com.xiaomi.gamecenter.appjoint;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface MiAccountType {
	String MI_SDK = "mi_sdk";
	String APP = "app";
}
