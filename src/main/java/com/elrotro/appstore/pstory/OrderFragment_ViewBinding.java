/*
 * Connects OrderFragment's RecyclerView and empty-state image to their views by id for Butter
 * Knife. unbind sets both fields back to null.
 */
package com.elrotro.appstore.pstory;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OrderFragment_ViewBinding implements Unbinder {
  private OrderFragment target;

  public OrderFragment_ViewBinding(OrderFragment target, View source) {
    this.target = target;

    target.mRcvOrder = Utils.findRequiredViewAsType(source, R.id.rcv_mine_order, "field 'mRcvOrder'", RecyclerView.class);
    target.mImgEmptyTip = Utils.findRequiredViewAsType(source, R.id.img_mine_content_empty, "field 'mImgEmptyTip'", ImageView.class);
  }

  @Override
  public void unbind() {
    OrderFragment target = this.target;
    // A second unbind throws, because target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRcvOrder = null;
    target.mImgEmptyTip = null;
  }
}
