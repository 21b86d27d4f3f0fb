// Stand-in for the Chuanglan (ShanYan) one-key login SDK, which no registry serves: click on a custom view of its login page.
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
