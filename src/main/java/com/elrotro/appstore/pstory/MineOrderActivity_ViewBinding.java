/*
 * Connects MineOrderActivity to its layout by finding the back button and four order-filter radio
 * buttons in the source view. It stores the back button in the activity's mBtnBack field. Taps on
 * that button go to backClick through a debounced listener, and checked-state changes on the radio
 * buttons go to one handler method each. Each view is also kept in a field so that unbind can
 * detach its listener. Calling unbind a second time throws.
 */
package com.elrotro.appstore.pstory;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MineOrderActivity_ViewBinding implements Unbinder {
  /**
   * The activity receiving the callbacks; unbind sets it to null, which marks the bindings as
   * cleared.
   */
  private MineOrderActivity target;

  /**
   * The view fields are kept only so unbind can remove the listeners set on them.
   */
  private View viewBtnMineBack;

  private View viewRbnMineOrderAll;

  private View viewRbnMineOrderUnpay;

  private View viewRbnMineOrderComplete;

  private View viewRbnMineOrderClosed;

  /**
   * Binds against the activity window's decor view, so the activity's content view must already be
   * set for the id lookups to succeed.
   */
  public MineOrderActivity_ViewBinding(MineOrderActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MineOrderActivity_ViewBinding(final MineOrderActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the description string becomes part of that
    // error message.
    view = Utils.findRequiredView(source, R.id.btn_mine_back, "field 'mBtnBack' and method 'backClick'");
    target.mBtnBack = Utils.castView(view, R.id.btn_mine_back, "field 'mBtnBack'", ImageButton.class);
    viewBtnMineBack = view;
    // The debounced listener keeps rapid repeated taps from calling backClick several times in a
    // row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backClick();
      }
    });
    // The radio buttons are looked up only to attach listeners; no field on the target is assigned
    // for them.
    view = Utils.findRequiredView(source, R.id.rbn_mine_order_all, "method 'onallRbnCheckChange'");
    viewRbnMineOrderAll = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // castParam narrows the button to RadioButton and throws if its type differs; the handler
        // runs on both check and uncheck, and isChecked tells the two apart.
        target.onallRbnCheckChange(Utils.castParam(buttonView, "onCheckedChanged", 0, "onallRbnCheckChange", 0, RadioButton.class), isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rbn_mine_order_unpay, "method 'onunpayRbnCheckChange'");
    viewRbnMineOrderUnpay = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onunpayRbnCheckChange(Utils.castParam(buttonView, "onCheckedChanged", 0, "onunpayRbnCheckChange", 0, RadioButton.class), isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rbn_mine_order_complete, "method 'oncompleteRbnCheckChange'");
    viewRbnMineOrderComplete = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.oncompleteRbnCheckChange(Utils.castParam(buttonView, "onCheckedChanged", 0, "oncompleteRbnCheckChange", 0, RadioButton.class), isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rbn_mine_order_closed, "method 'onclosedRbnCheckChange'");
    viewRbnMineOrderClosed = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onclosedRbnCheckChange(Utils.castParam(buttonView, "onCheckedChanged", 0, "onclosedRbnCheckChange", 0, RadioButton.class), isChecked);
      }
    });
  }

  @Override
  public void unbind() {
    MineOrderActivity target = this.target;
    // unbind may run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // mBtnBack is the only target field this binding assigned, so it is the only one released.
    target.mBtnBack = null;

    // Removing the listeners drops the anonymous classes that capture target, so they no longer
    // hold the activity.
    viewBtnMineBack.setOnClickListener(null);
    viewBtnMineBack = null;
    ((CompoundButton) viewRbnMineOrderAll).setOnCheckedChangeListener(null);
    viewRbnMineOrderAll = null;
    ((CompoundButton) viewRbnMineOrderUnpay).setOnCheckedChangeListener(null);
    viewRbnMineOrderUnpay = null;
    ((CompoundButton) viewRbnMineOrderComplete).setOnCheckedChangeListener(null);
    viewRbnMineOrderComplete = null;
    ((CompoundButton) viewRbnMineOrderClosed).setOnCheckedChangeListener(null);
    viewRbnMineOrderClosed = null;
  }
}
