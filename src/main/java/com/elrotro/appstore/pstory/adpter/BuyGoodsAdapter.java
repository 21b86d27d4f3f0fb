/*
 * Shows a list of purchasable goods in a RecyclerView, with one row per GoodsBean.
 * onCreateViewHolder inflates the item layout and wraps it in a GoodsViewHolder, whose constructor
 * binds the views, and then onBindViewHolder copies the name, description, price and count of the
 * bean at that position into those views. The adapter reads the list it was given and does not
 * copy it.
 */
package com.elrotro.appstore.pstory.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pstory.R;
import com.elrotro.appstore.pstory.bean.GoodsBean;

import java.util.ArrayList;
import java.util.List;

public class BuyGoodsAdapter extends RecyclerView.Adapter {
    private List<GoodsBean> goods = new ArrayList<>();
    private Context context;

    public BuyGoodsAdapter(List<GoodsBean> goods, Context context) {
        // Keeps the caller's list by reference, so the caller must notify the adapter after
        // changing that list.
        this.goods = goods;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only GoodsViewHolder instances.
        bindGoodsViewHolder((GoodsViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createGoodsViewHolder(parent, viewType);
    }

    public GoodsViewHolder createGoodsViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.pstory_item_buy_goods, parent, false);
        return new GoodsViewHolder(root);
    }

    public void bindGoodsViewHolder(GoodsViewHolder holder, int position) {
        // The position comes from RecyclerView and must stay within the current size of the list.
        GoodsBean goods = this.goods.get(position);
        holder.mGoodsName.setText(goods.getGoodsName());
        holder.mGoodsDescribe.setText(goods.getGoodsDescribe());
        holder.mGoodsPrice.setText(goods.getGoodsPrice());
        // The count is shown with an "x" prefix, so a count of 3 is shown as "x3".
        holder.mGoodsNum.setText("x" + goods.getGoodsNum());
    }

    @Override
    public int getItemCount() {
        // Both branches return the list size, so an empty list shows no rows.
        return goods.size() == 0 ? 0 : goods.size();
    }

    class GoodsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_goods_cover)
        SimpleDraweeView mGoodsCover;
        @BindView(R.id.txt_item_goods_name)
        TextView mGoodsName;
        @BindView(R.id.txt_goods_describe)
        TextView mGoodsDescribe;
        @BindView(R.id.txt_goods_price)
        TextView mGoodsPrice;
        @BindView(R.id.txt_goods_num)
        TextView mGoodsNum;

        public GoodsViewHolder(@NonNull View itemView) {
            super(itemView);
            // Runs the generated ViewBinding, which fills the five view fields from this row's
            // layout.
            ButterKnife.bind(this, itemView);
        }
    }
}
