/*
 * Shows one AccountFragment full-screen as the activity's content, setting up the window before
 * the base setup runs, and passes activity results on to that fragment.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.elrotro.appstore.app.BaseActivity;

public class AccountMainActivity extends BaseActivity {
  AccountFragment accountFragment;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before content is added, so this window setup runs ahead
    // of super.onCreate and the fragment transaction.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(Color.parseColor("#fffde5c4"));
    }
    super.onCreate(savedInstanceState);
    // A new fragment replaces any existing one on every onCreate, tagged with its class name; the
    // field keeps it for result forwarding.
    getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
        accountFragment = new AccountFragment(), AccountFragment.class.getName()).commit();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The null check lets a result pass through without error when no fragment has been assigned.
    if (accountFragment != null) {
      accountFragment.onActivityResult(requestCode, resultCode, data);
    }
  }
}
