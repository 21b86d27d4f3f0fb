/*
 * Shows the app's version and checks for an update, either when the check-update button is tapped
 * or when the launching intent's data URI carries autocheckupdate=1. Both paths end in
 * checkUpdate. It sends the request on an IO thread and handles the reply on the main thread,
 * showing a toast and, when an update is needed, a dialog that is created once and reused.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ResponseSubscriber;
import com.elrotro.appstore.pb.bean.CheckUpdateResponseBean;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.view.UpdateDialog;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppVersionActivity extends BaseActivity implements View.OnClickListener {

  private AppCompatTextView versionText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_version);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.ic_back_white);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    versionText = (AppCompatTextView) findViewById(R.id.versionText);
    // The version label is fixed text here, not read from the installed package.
    versionText.setText("1.0");
    findViewById(R.id.checkUpdateButton).setOnClickListener(this);
    //handle intent
    handleIntent(getIntent());
  }

  @Override
  public void onClick(View v) {
    checkUpdate();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Re-reads the new intent so that a URI arriving at this running instance still triggers an
    // automatic check.
    handleIntent(intent);
  }

  /**
   * Only a query value of exactly "1" starts a check; a missing URI, a missing parameter or any
   * other value does nothing.
   */
  private void handleIntent(Intent intent) {
    Uri uri = intent.getData();
    if (uri != null) {
      String autoCheckUpdate = uri.getQueryParameter("autocheckupdate");
      if ("1".equals(autoCheckUpdate)) {
        checkUpdate();
      }
    }
  }

  private void checkUpdate() {
    showLoading("检查版本更新...");
    ApiClient.apiService.checkAppUpdate(1)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ResponseSubscriber<CheckUpdateResponseBean>(CheckUpdateResponseBean.class) {
          @Override
          public void onResult(CheckUpdateResponseBean bean) {
            dismissLoading();
            // A result of 1 counts as success. The server's description is toasted either way, and
            // the dialog appears only on success with needUpdate set.
            if (1 == bean.getResult()) {
              ToastUtils.showToast(bean.getDescription());
              if (bean.getInfo().isNeedUpdate()) {
                if (updateDialog == null) {
                  updateDialog = new UpdateDialog(AppVersionActivity.this);
                }
                updateDialog.showUpdate(bean);
              }
            } else {
              ToastUtils.showToast(bean.getDescription());
            }
          }
        });
  }

}
