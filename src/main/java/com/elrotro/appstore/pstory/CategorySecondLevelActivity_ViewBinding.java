/*
 * Connects CategorySecondLevelActivity's annotated fields and click handlers to its views. The
 * constructor finds each required view in source, casts it and assigns it to the activity. It also
 * attaches a debouncing click listener to each clickable view, which calls the matching activity
 * method. The four clickable views are kept so that unbind can remove their listeners; unbind also
 * nulls the activity's view fields and may run only once.
 */
package com.elrotro.appstore.pstory;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CategorySecondLevelActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target means the bindings were already released.
   */
  private CategorySecondLevelActivity target;

  private View backView;

  private View netDisconnectView;

  private View failedView;

  private View animView;

  public CategorySecondLevelActivity_ViewBinding(CategorySecondLevelActivity target) {
    // Given only the activity, it looks views up from the window's decor view, so it must run
    // after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public CategorySecondLevelActivity_ViewBinding(final CategorySecondLevelActivity target,
      View source) {
    this.target = target;

    // Each required lookup fails with the quoted field description if the id is missing from the
    // layout or the view has a different type.
    target.mCategoryName = Utils.findRequiredViewAsType(source, R.id.txt_category_second_name, "field 'mCategoryName'", TextView.class);
    target.mLayoutPlayState = Utils.findRequiredViewAsType(source, R.id.layout_play_state, "field 'mLayoutPlayState'", ConstraintLayout.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.img_category_loading, "field 'mLoading'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_category_second_back, "field 'mbtnBack' and method 'backClicked'");
    target.mbtnBack = Utils.castView(view, R.id.btn_category_second_back, "field 'mbtnBack'", ImageButton.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_net_disconnect, "field 'mImgDisconnect' and method 'onNetDisconnectClick'");
    target.mImgDisconnect = Utils.castView(view, R.id.img_net_disconnect, "field 'mImgDisconnect'", ImageView.class);
    netDisconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNetDisconnectClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_get_failed, "field 'mImgFailed' and method 'onTimeOutClick'");
    target.mImgFailed = Utils.castView(view, R.id.img_get_failed, "field 'mImgFailed'", ImageView.class);
    failedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTimeOutClick();
      }
    });
    // The play animation view has a click handler but no field in the activity, so only its
    // listener is bound.
    view = Utils.findRequiredView(source, R.id.img_play_anim, "method 'animClicked'");
    animView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.animClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CategorySecondLevelActivity target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCategoryName = null;
    target.mLayoutPlayState = null;
    target.mLoading = null;
    target.mbtnBack = null;
    target.mImgDisconnect = null;
    target.mImgFailed = null;

    backView.setOnClickListener(null);
    backView = null;
    netDisconnectView.setOnClickListener(null);
    netDisconnectView = null;
    failedView.setOnClickListener(null);
    failedView = null;
    animView.setOnClickListener(null);
    animView = null;
  }
}
