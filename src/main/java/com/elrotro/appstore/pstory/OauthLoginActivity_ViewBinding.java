/*
 * Connects OauthLoginActivity's back and login buttons to backClick and oauthLoginClick through
 * debounced click listeners and assigns no fields on the activity. Each button view is kept so
 * unbind can detach its listener.
 */
package com.elrotro.appstore.pstory;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class OauthLoginActivity_ViewBinding implements Unbinder {
  private OauthLoginActivity target;

  private View viewBtnBack;

  private View viewBtnOauthLogin;

  public OauthLoginActivity_ViewBinding(OauthLoginActivity target) {
    // Looks up views in the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public OauthLoginActivity_ViewBinding(final OauthLoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'backClick'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_oauth_login, "method 'oauthLoginClick'");
    viewBtnOauthLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.oauthLoginClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws because target is already null.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the listeners drops the anonymous classes that capture the activity.
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewBtnOauthLogin.setOnClickListener(null);
    viewBtnOauthLogin = null;
  }
}
