/*
 * Connects an order row's views to its MineOrderAdapter.OrderViewHolder for Butter Knife. The
 * constructor looks up each view by id in the row layout, checks its type and stores it in the
 * holder's field. unbind sets those fields back to null.
 */
package com.elrotro.appstore.pstory;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MineOrderAdapter$OrderViewHolder_ViewBinding implements Unbinder {
  private MineOrderAdapter.OrderViewHolder target;

  public MineOrderAdapter$OrderViewHolder_ViewBinding(MineOrderAdapter.OrderViewHolder target,
      View source) {
    this.target = target;

    target.mStoryName = Utils.findRequiredViewAsType(source, R.id.txt_item_order_story_name, "field 'mStoryName'", TextView.class);
    target.mStoryPrice = Utils.findRequiredViewAsType(source, R.id.txt_item_order_story_price, "field 'mStoryPrice'", TextView.class);
    target.mChapterSize = Utils.findRequiredViewAsType(source, R.id.txt_item_order_story_chapter_size, "field 'mChapterSize'", TextView.class);
    target.mOrderState = Utils.findRequiredViewAsType(source, R.id.btn_mine_order_state, "field 'mOrderState'", ImageButton.class);
  }

  @Override
  public void unbind() {
    MineOrderAdapter.OrderViewHolder target = this.target;
    // Unbinding is allowed only once: target is cleared before the fields, so a second call finds
    // null and throws instead of nulling an already released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStoryName = null;
    target.mStoryPrice = null;
    target.mChapterSize = null;
    target.mOrderState = null;
  }
}
