/*
 * Wires a BuyActivity to its layout with ButterKnife. The constructor looks up seven views by id
 * and stores them in the activity's fields. It then attaches debounced click listeners that pass
 * taps on the back image and the confirm button to the activity. unbind undoes all of this and may
 * be called only once.
 */
package com.elrotro.appstore.pstory;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Keeps the target and the two clicked views so that unbind can remove their listeners after it
 * clears the activity's fields.
 */
public class BuyActivity_ViewBinding implements Unbinder {
    private BuyActivity target;
    private View backView;
    private View confirmView;

    /**
     * Uses the window's decor view as the search root, so every id must exist somewhere in the
     * activity's whole view tree.
     */
    public BuyActivity_ViewBinding(BuyActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BuyActivity_ViewBinding(BuyActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is missing or the view has a different type, and
        // the message names the field. A layout change therefore fails here at bind time rather
        // than later as a null field.
        target.mBuyGoods = Utils.findRequiredViewAsType(source, R.id.rcv_buy_goods, "field 'mBuyGoods'", RecyclerView.class);
        target.mMoney = Utils.findRequiredViewAsType(source, R.id.txt_buy_money, "field 'mMoney'", TextView.class);
        target.mGoodsCover = Utils.findRequiredViewAsType(source, R.id.img_goods_cover, "field 'mGoodsCover'", SimpleDraweeView.class);
        target.mGoodsName = Utils.findRequiredViewAsType(source, R.id.txt_item_goods_name, "field 'mGoodsName'", TextView.class);
        target.mGoodsDescribe = Utils.findRequiredViewAsType(source, R.id.txt_goods_describe, "field 'mGoodsDescribe'", TextView.class);
        target.mGoodsPrice = Utils.findRequiredViewAsType(source, R.id.txt_goods_price, "field 'mGoodsPrice'", TextView.class);
        target.mGoodsNum = Utils.findRequiredViewAsType(source, R.id.txt_goods_num, "field 'mGoodsNum'", TextView.class);
        view = Utils.findRequiredView(source, R.id.img_buy_back, "method 'onBackClicked'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_buy_confirm, "method 'payConfirmClicked'");
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.payConfirmClicked();
            }
        });
    }

    @Override
    public void unbind() {
        BuyActivity target = this.target;
        // A second unbind throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBuyGoods = null;
        target.mMoney = null;
        target.mGoodsCover = null;
        target.mGoodsName = null;
        target.mGoodsDescribe = null;
        target.mGoodsPrice = null;
        target.mGoodsNum = null;

        backView.setOnClickListener(null);
        backView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
