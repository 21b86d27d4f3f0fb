/*
 * Fills the five view fields of a BuyGoodsAdapter item holder from its inflated item layout and
 * sets them all back to null on unbind. ButterKnife.bind in the holder's constructor runs this
 * constructor, so the fields are ready before the adapter's bind step writes text into them.
 */
package com.elrotro.appstore.pstory.adpter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pstory.R;

public class BuyGoodsAdapter$GoodsViewHolder_ViewBinding implements Unbinder {
  private BuyGoodsAdapter.GoodsViewHolder holder;

  @UiThread
  public BuyGoodsAdapter$GoodsViewHolder_ViewBinding(BuyGoodsAdapter.GoodsViewHolder holder,
      View source) {
    this.holder = holder;

    // Each lookup requires a view with the given id and of the given type, and it fails
    // immediately when either one does not match the item layout.
    holder.mGoodsCover = Utils.findRequiredViewAsType(source, R.id.img_goods_cover, "field 'mGoodsCover'", SimpleDraweeView.class);
    holder.mGoodsName = Utils.findRequiredViewAsType(source, R.id.txt_item_goods_name, "field 'mGoodsName'", TextView.class);
    holder.mGoodsDescribe = Utils.findRequiredViewAsType(source, R.id.txt_goods_describe, "field 'mGoodsDescribe'", TextView.class);
    holder.mGoodsPrice = Utils.findRequiredViewAsType(source, R.id.txt_goods_price, "field 'mGoodsPrice'", TextView.class);
    holder.mGoodsNum = Utils.findRequiredViewAsType(source, R.id.txt_goods_num, "field 'mGoodsNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BuyGoodsAdapter.GoodsViewHolder holder = this.holder;
    // Nulling the holder reference makes a repeated unbind throw instead of clearing the fields
    // twice.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.mGoodsCover = null;
    holder.mGoodsName = null;
    holder.mGoodsDescribe = null;
    holder.mGoodsPrice = null;
    holder.mGoodsNum = null;
  }
}
