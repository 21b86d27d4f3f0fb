/*
 * Wires MainActivity's views and handlers. Each view is looked up by id under a source view,
 * stored with its type checked into a field of the activity, and given a listener that calls one
 * of the activity's methods. The one-argument constructor uses the window's decor view as that
 * source. Every view that gets a listener is also kept in a private field so unbind can detach it.
 * unbind clears the activity's fields and every listener, and it may run only once: a second call
 * throws IllegalStateException.
 */
package com.elrotro.appstore.pstory;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and set to null by unbind; a null value means the bindings are already
   * cleared.
   */
  private MainActivity target;

  /**
   * Each view that has a listener is kept here only so unbind can remove that listener later.
   */
  private View viewBtnBack;

  private View viewImgBack;

  private View viewBtnOauthLogin;

  private View viewRbnMine;

  private View viewRbnStory;

  private View viewRbnCategory;

  private View viewImgPlayAnim;

  public MainActivity_ViewBinding(MainActivity target) {
    // Lookups search the whole window, so the activity's layout must already be set, or the first
    // required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException if the id is absent; the description string is
    // only used in that error message.
    view = Utils.findRequiredView(source, R.id.img_play_anim, "field 'imgPlayAnim' and method 'animClicked'");
    target.imgPlayAnim = Utils.castView(view, R.id.img_play_anim, "field 'imgPlayAnim'", ImageView.class);
    viewImgPlayAnim = view;
    // ButterKnife's debouncing listener ignores a click that arrives before the previous click's
    // handling has been posted back, so rapid taps call animClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.animClicked();
      }
    });
    target.playStateLayout = Utils.findRequiredViewAsType(source, R.id.layout_play_state, "field 'playStateLayout'", ConstraintLayout.class);
    target.mRgStory = Utils.findRequiredViewAsType(source, R.id.rg_main, "field 'mRgStory'", RadioGroup.class);
    target.mRgCategory = Utils.findRequiredViewAsType(source, R.id.rg_category, "field 'mRgCategory'", RadioGroup.class);
    target.mRgMime = Utils.findRequiredViewAsType(source, R.id.rg_mine, "field 'mRgMime'", RadioGroup.class);
    target.mOauthTokenView = Utils.findRequiredViewAsType(source, R.id.layout_oauth_token, "field 'mOauthTokenView'", ConstraintLayout.class);
    target.mMainPageView = Utils.findRequiredViewAsType(source, R.id.layout_constraint, "field 'mMainPageView'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.img_back, "field 'mbtnBack' and method 'backClick'");
    target.mbtnBack = Utils.castView(view, R.id.img_back, "field 'mbtnBack'", ImageView.class);
    viewImgBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backClick();
      }
    });
    // rbn_story gets only a listener here; the same view is looked up again below to fill
    // mRadioButtons.
    view = Utils.findRequiredView(source, R.id.rbn_story, "method 'onstoryCheckedChanged'");
    viewRbnStory = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener fires on both check and uncheck; castParam casts the button to RadioButton
        // and throws, naming the method, if it is another type.
        target.onstoryCheckedChanged(Utils.castParam(buttonView, "onCheckedChanged", 0, "onstoryCheckedChanged", 0, RadioButton.class), isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rbn_category, "method 'oncategoryCheckedChanged'");
    viewRbnCategory = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.oncategoryCheckedChanged(Utils.castParam(buttonView, "onCheckedChanged", 0, "oncategoryCheckedChanged", 0, RadioButton.class), isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rbn_mine, "method 'onmineCheckedChanged'");
    viewRbnMine = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onmineCheckedChanged(Utils.castParam(buttonView, "onCheckedChanged", 0, "onmineCheckedChanged", 0, RadioButton.class), isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'oauthBackClick'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.oauthBackClick();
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
    // The list order is story, category, mine. findRequiredViewAsType throws instead of returning
    // null, so the filter removes nothing and the list holds all three.
    target.mRadioButtons = Utils.listFilteringNull(new RadioButton[] {
        Utils.findRequiredViewAsType(source, R.id.rbn_story, "field 'mRadioButtons'", RadioButton.class),
        Utils.findRequiredViewAsType(source, R.id.rbn_category, "field 'mRadioButtons'", RadioButton.class),
        Utils.findRequiredViewAsType(source, R.id.rbn_mine, "field 'mRadioButtons'", RadioButton.class)});
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before any other work, so a repeated call fails at the guard above.
    this.target = null;

    target.imgPlayAnim = null;
    target.playStateLayout = null;
    target.mRgStory = null;
    target.mRgCategory = null;
    target.mRgMime = null;
    target.mOauthTokenView = null;
    target.mMainPageView = null;
    target.mbtnBack = null;
    target.mRadioButtons = null;

    // Removing the listeners stops the views from holding references back to the activity after
    // teardown.
    viewImgPlayAnim.setOnClickListener(null);
    viewImgPlayAnim = null;
    viewImgBack.setOnClickListener(null);
    viewImgBack = null;
    ((CompoundButton) viewRbnStory).setOnCheckedChangeListener(null);
    viewRbnStory = null;
    ((CompoundButton) viewRbnCategory).setOnCheckedChangeListener(null);
    viewRbnCategory = null;
    ((CompoundButton) viewRbnMine).setOnCheckedChangeListener(null);
    viewRbnMine = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewBtnOauthLogin.setOnClickListener(null);
    viewBtnOauthLogin = null;
  }
}
