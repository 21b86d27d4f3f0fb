/*
 * Shows the user's orders in a RecyclerView and reports taps to an OnOrderClickListener.
 * onBindViewHolder fills each row with the order's remark, its price and a background for the
 * payment-state button. It also stores the status and position on the holder, so taps on the row
 * or on its button report the values from the last bind. The adapter works on the list passed to
 * its constructor, and setOrders refills that same list object in place, so the caller's list
 * changes with it.
 */
package com.elrotro.appstore.pstory;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrotro.appstore.pstory.bean.OrderDetailsBean;

import java.util.ArrayList;
import java.util.List;

public class MineOrderAdapter extends RecyclerView.Adapter<MineOrderAdapter.OrderViewHolder> {

    private List<OrderDetailsBean> orders = new ArrayList<>();
    private Context context;
    private OnOrderClickListener clickListener;

    /**
     * The list is kept by reference, not copied, so the caller and the adapter share one list.
     */
    public MineOrderAdapter(Context context, List<OrderDetailsBean> orders, OnOrderClickListener clickListener) {
        this.orders = orders;
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * Clears and copies into the shared list, then redraws every row, because no finer change
     * notification is given.
     */
    public void setOrders(List<OrderDetailsBean> orders) {
        this.orders.clear();
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(LayoutInflater.from(context).inflate(R.layout.pstory_item_mine_order, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        OrderDetailsBean orderDetailsBean = orders.get(position);
        holder.mStoryName.setText(orderDetailsBean.getRemark());
        // The price format depends on the hosting context. In MineBuyedActivity the value is
        // divided by 100, so an actual price of 1999 shows as ￥19.99. Anywhere else the raw value
        // is shown, so 1999 stays ￥1999.
        if (context instanceof MineBuyedActivity) {
            holder.mStoryPrice.setText("￥" + ((double) orderDetailsBean.getActualPrice()) / 100);
        }else {
            holder.mStoryPrice.setText("￥"+orderDetailsBean.getActualPrice());

        }
        // These are saved because the click listeners set up in the holder's constructor read them
        // at tap time, not at bind time.
        holder.paymentState = orderDetailsBean.getPaymentStatus();
        holder.position = position;
        Log.i("test", "onBindViewHolder        orderState     " + orderDetailsBean.getPaymentStatus());
        // Status 0 shows the unpaid background, 1 shows completed and 2 shows the play button. Any
        // other status leaves the button's background as it was.
        switch (orderDetailsBean.getPaymentStatus()) {
            case 0:
                holder.mOrderState.setBackground(context.getResources().getDrawable(R.drawable.pstory_btn_mine_order_unpay));
                break;
            case 1:
                holder.mOrderState.setBackground(context.getResources().getDrawable(R.drawable.pstory_btn_mine_order_completed));
                break;
            case 2:
                holder.mOrderState.setBackground(context.getResources().getDrawable(R.drawable.pstory_btn_buyed_play));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Both branches give the list size, so an empty list gives 0.
        return orders.size() == 0 ? 0 : orders.size();
    }

    public interface OnOrderClickListener {
        void onOrderClick(int position, int paymentStatus);
    }

    /**
     * An inner (non-static) class, so the listeners can reach the adapter's clickListener.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txt_item_order_story_name)
        TextView mStoryName;
        @BindView(R.id.txt_item_order_story_price)
        TextView mStoryPrice;
        @BindView(R.id.txt_item_order_story_chapter_size)
        TextView mChapterSize;
        @BindView(R.id.btn_mine_order_state)
        ImageButton mOrderState;
        int paymentState;
        int position;

        public OrderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The row and its state button send the same callback, so a tap on either is handled
            // the same way.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onOrderClick(position, paymentState);
                }
            });
            mOrderState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onOrderClick(position, paymentState);
                }
            });
        }
    }
}
