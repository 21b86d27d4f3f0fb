/*
 * Shows the user's order list and, for orders with payment status 2, opens StoryPlayActivity on
 * the matching bought work. onCreateView binds the views, and onActivityCreated builds the adapter
 * over this fragment's own orders list and attaches it. setOrderList needs both the adapter and
 * the bound empty-state image, so it may only run after onActivityCreated and before
 * onDestroyView. The clicked order's position is also used as an index into buyedWorks, so the
 * order list and the bought-works list must be in the same order.
 */
package com.elrotro.appstore.pstory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elrotro.appstore.pstory.bean.BuyedAudiosBean;
import com.elrotro.appstore.pstory.bean.BuyedWorksDetailsBean;
import com.elrotro.appstore.pstory.bean.OrderDetailsBean;
import com.elrotro.appstore.pstory.bean.StoryChapterBean;
import com.elrotro.appstore.pstory.bean.StoryListBean;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends Fragment implements MineOrderAdapter.OnOrderClickListener {
    private static final String TAG = OrderFragment.class.getSimpleName();
    @BindView(R.id.rcv_mine_order)
    RecyclerView mRcvOrder;
    @BindView(R.id.img_mine_content_empty)
    ImageView mImgEmptyTip;
    private Context context;
    private Unbinder unbinder;
    private List<OrderDetailsBean> orders = new ArrayList<>();
    private MineOrderAdapter orderAdapter;
    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pstory_fragment_order, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls mRcvOrder and mImgEmptyTip, so the view fields must not be used after
        // this point.
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getContext();
        sharedPreferences = context.getSharedPreferences("elrotro_sp", Context.MODE_PRIVATE);
        // The adapter receives this fragment's orders list as its backing list, so setOrders
        // refills that same list.
        orderAdapter = new MineOrderAdapter(context, orders, this);
        mRcvOrder.setAdapter(orderAdapter);
        mRcvOrder.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void onOrderClick(int position, int paymentStatus) {
        Log.i(TAG, "onOrderClickListener        paymentState  " + paymentStatus);
        // Only status 2 opens playback. Clicks on any other status are only logged.
        if (paymentStatus == 2) {
            selectedPosition = position;
            Intent intent = new Intent(getActivity(), StoryPlayActivity.class);
            intent.putExtra("story_info", buildStoryListBean());
            startActivity(intent);
        }
    }

    private int selectedPosition = 0;

    private List<BuyedWorksDetailsBean> buyedWorks = new ArrayList<>();

    private StoryListBean buildStoryListBean() {
        StoryListBean storyListBean = new StoryListBean();
        List<StoryChapterBean> chapters = new ArrayList<>();

        // selectedPosition must be less than buyedWorks' size, otherwise get throws. For example,
        // a click arriving before setBuyedWorksList has filled the list throws.
        BuyedWorksDetailsBean selectedAudios = buyedWorks.get(selectedPosition);
        storyListBean.setIcon(selectedAudios.getIcon());
        storyListBean.setDescription(selectedAudios.getDescription());
        storyListBean.setWorksId(selectedAudios.getWorkId());
        for (BuyedAudiosBean audio : selectedAudios.getAudios()) {
            StoryChapterBean chapter = new StoryChapterBean();
            chapter.setName(audio.getName());
            // The numeric duration becomes text by concatenation, so 125 becomes "125".
            chapter.setDuration(audio.getDuration() + "");
            chapter.setFree(audio.getFree());
            // Every chapter is marked as bought, because it comes from a purchased work.
            chapter.setBuyed(1);
            chapter.setAudiosId(audio.getAudioId());
            chapters.add(chapter);

        }
        storyListBean.setAudioList(chapters);
        return storyListBean;
    }

    public void setOrderList(List<OrderDetailsBean> orderList) {
        Log.i(TAG, "setOrderList         orderList     " + orderList.size());
        // A null list throws here. INVISIBLE hides the tip but keeps its layout space.
        if (orderList.size() == 0) {
            mImgEmptyTip.setVisibility(View.VISIBLE);
        } else {
            mImgEmptyTip.setVisibility(View.INVISIBLE);
        }
        orderAdapter.setOrders(orderList);
    }

    public void setBuyedWorksList(List<BuyedWorksDetailsBean> buyedWorksList) {
        // Null keeps the previous works. An empty list clears them.
        if (buyedWorksList != null) {
            this.buyedWorks.clear();
            this.buyedWorks.addAll(buyedWorksList);
        }

        Log.i(TAG, "setBuyedWorksList          mWorkDetailsList    " + this.buyedWorks.size());
    }
}
