// Stand-in for the Chuanglan (ShanYan) one-key login SDK's login page, which no registry serves.
// The app only recognises this activity when it shows; the stand-in SDK never opens it.
package com.chuanglan.shanyan_sdk.view;

import android.app.Activity;

public class ShanYanOneKeyActivity extends Activity {
}
