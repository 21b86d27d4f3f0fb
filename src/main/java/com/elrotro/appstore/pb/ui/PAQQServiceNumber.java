/*
 * Opens the URI given in the qqsnurl query parameter of its launching link, then closes itself in
 * onResume.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.pb.util.ToastUtils;

public class PAQQServiceNumber extends BaseActivity
{
    /**
     * Starts an intent that has data but no action. If starting it throws, a failure toast is
     * shown and false is returned.
     */
    public boolean jumpToQQ(String qqNum)
    {
        try {
            final Intent intent = new Intent();
            intent.setData(Uri.parse(qqNum));
            startActivity(intent);
            return true;
        } catch (final Exception e) {
            ToastUtils.showToast("跳转QQ失败！");
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The parameter value is passed on unchanged as the target URI, and the boolean that
        // jumpToQQ returns is not used.
        String qqNum = getIntent().getData().getQueryParameter("qqsnurl");
        jumpToQQ(qqNum);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Finishing in onResume means the activity never stays on screen, whether or not the jump
        // succeeded.
        finish();
    }
}
