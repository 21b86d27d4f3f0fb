// Stand-in for the Aliyun phone-number auth SDK's login page (com.mobile.auth), which no registry
// serves. The app only recognises this activity when it shows; the stand-in SDK never opens it.
package com.mobile.auth.gatewayauth;

import android.app.Activity;

public class LoginAuthActivity extends Activity {
}
