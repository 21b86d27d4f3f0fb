/*
 * Shows a list of stories from its arguments in a RecyclerView paged as a grid, with a
 * current/total page indicator, previous and next buttons, and status images for loading, failure
 * and lost network. newInstance stores the list in the arguments, onCreateView inflates and binds
 * the views, and onActivityCreated then builds the adapter, layout manager and snap helper.
 * setStoryList, refreshAdapter and the page buttons rely on those objects, so they work only after
 * onActivityCreated has run with a non-null list. Page changes update currentPage and the
 * indicator and are passed to an optional OnPageChangedListener; retry taps go to OnRetryListener,
 * and a tapped story opens StoryDetailsActivity.
 */
package com.elrotro.appstore.pstory;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.elrotro.appstore.pstory.adpter.StoryAdapter;
import com.elrotro.appstore.pstory.bean.StoryListBean;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.ArrayList;
import java.util.List;

public class StoryFragment extends Fragment implements StoryAdapter.OnStoryClickListener {

    private static final String TAG = StoryFragment.class.getSimpleName();
    @BindView(R.id.rcv_story)
    RecyclerView mRcvStory;
    @BindView(R.id.img_get_failed)
    ImageView mImgGetFailed;
    @BindView(R.id.img_loading)
    ImageView mImgLoading;
    @BindView(R.id.txt_page_current_index)
    TextView mPageIndicator;
    @BindView(R.id.txt_page_total)
    TextView mTxtPageSize;

    /**
     * Rewrites the indicator from currentPage as it stands; onPageSelect rewrites it again
     * whenever the layout manager reports a selected page.
     */
    @OnClick(R.id.img_page_pre)
    public void pagePreClicked(ImageView imageView) {
        pageLayoutManager.prePage();
        mPageIndicator.setText(currentPage + "/" + pageCount);
    }
    @OnClick(R.id.img_page_next)
    public  void pageNextClicked(ImageView imageView){
        // Unlike the previous button, this one also passes currentPage to the optional page
        // listener.
        pageLayoutManager.nextPage();
        mPageIndicator.setText(currentPage + "/" + pageCount);
        if (pageListener != null) {
            pageListener.onPageChanged(currentPage);
        }
    }

    @OnClick(R.id.img_net_disconnect)
    public void netRefresh(){
        // retryListener is not null-checked, so it must be set before either retry image can be
        // tapped.
        retryListener.onChanged();
    }

    @OnClick(R.id.img_get_failed)
    public void refresh() {
        retryListener.onChanged();
    }

    private Unbinder binder;
    private View rootView = null;
    private StoryAdapter adapter;
    private List<StoryListBean> storyList = new ArrayList<>();

    /**
     * Shown as the total until updatePageCount replaces it.
     */
    private int pageCount = 236;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so a later onCreateView returns the
        // same tree; it is bound again each time because onDestroyView unbinds it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.pstory_fragment_story, container, false);
        }
        binder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads the list that newInstance stored under "story_list"; with no arguments set,
        // getArguments() is null and this line throws.
        storyList = (List<StoryListBean>) getArguments().get("story_list");
        // A null list returns before adapter and pageLayoutManager are created.
        if (storyList == null) {
            return;
        }
        // With an empty list the status images keep the visibility they already have.
        if (storyList.size() != 0) {
            hideAllStatus();
        }
        adapter = new StoryAdapter(storyList, this);
        mRcvStory.setAdapter(adapter);

        // The first two arguments give 2 × 3 = 6, the number updatePageCount divides by.
        pageLayoutManager = new PagerGridLayoutManager(2, 3, 1);
        mRcvStory.setLayoutManager(pageLayoutManager);
        PagerGridSnapHelper pagerSnapHelper = new PagerGridSnapHelper();
        // SnapHelper.attachToRecyclerView throws if the RecyclerView already has a fling listener,
        // which can happen when the kept rootView is reused; clearing it first avoids that.
        mRcvStory.setOnFlingListener(null);
        pagerSnapHelper.attachToRecyclerView(mRcvStory);
        //设置滚动监听
        pageLayoutManager.setPageListener(new PagerGridLayoutManager.PageListener() {
            @Override
            public void onPageSelect(int pageIndex) {
                // pageIndex is zero-based and the indicator is one-based, so index 0 shows as
                // "1/pageCount".
                currentPage = pageIndex + 1;
                mPageIndicator.setText(currentPage + "/" + pageCount);
                if (pageListener != null) {
                    pageListener.onPageChanged(currentPage);
                }
            }

            @Override
            public void onPageSizeChanged(int selectedPosition) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadSvg(final SVGAImageView imageView, String path) {
        final SVGAParser parser = new SVGAParser(getContext());
        parser.parse(path, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                // The drawable is set inside post so it runs on the view's UI thread, whatever
                // thread delivers onComplete.
                imageView.post(new Runnable() {
                    @Override public void run() {
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        imageView.setImageDrawable(drawable);
                        imageView.startAnimation();
                    }
                });
            }
            @Override
            public void onError() {
                // error
            }
        });
    }

    @Override
    public void onStoryClick(StoryListBean storyInfo) {
        Intent intent = new Intent(getActivity(), StoryDetailsActivity.class);
        Bundle bundle = new Bundle();
        // The story is nested in a Bundle under the extra key "1", so the details screen must read
        // that Bundle first, then "story_info".
        bundle.putParcelable("story_info", storyInfo);
        intent.putExtra("1", bundle);
        startActivity(intent);
    }

    public void setStoryList(List<StoryListBean> storyList) {
        this.storyList = storyList;

        // RecyclerView does not allow adapter data changes while it is computing layout, so in
        // that case the update runs once 100 ms later.
        if (!mRcvStory.isComputingLayout()) {
            adapter.setStoryList(this.storyList);
        } else {
            mRcvStory.postDelayed(new Runnable() {
                @Override public void run() {
                    // Reads the field when it runs, so a newer list set during the delay is the
                    // one applied.
                    adapter.setStoryList(StoryFragment.this.storyList);
                }
            }, 100);
        }
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    ////////////////////////////////////////////////////////////////////// 更新页数
    private PagerGridLayoutManager pageLayoutManager;
    private int currentPage;

    /**
     * Rounds up to whole pages of six: 13 stories give 13 / 6 = 2 with remainder 1, so 3 pages; 12
     * give exactly 2; 0 give 0.
     */
    public void updatePageCount(int storyNum) {
        pageCount = storyNum / 6;
        if (storyNum % 6 != 0) {
            pageCount =pageCount + 1;
        }
        mPageIndicator.setText(currentPage + "/" + pageCount);
    }

    /////////////////////////////////////////////////////////////////////// 界面状态
    @BindView(R.id.img_net_disconnect)
    ImageView mImgNetDisconnect;
    /**
     * Each status method sets every status image; INVISIBLE keeps their space in the layout.
     */
    public void showNetDisconnect() {
        mImgNetDisconnect.setVisibility(View.VISIBLE);
        mImgGetFailed.setVisibility(View.INVISIBLE);
        mImgLoading.setVisibility(View.INVISIBLE);
    }
    public void showGetFailed() {
        mImgGetFailed.setVisibility(View.VISIBLE);
        mImgNetDisconnect.setVisibility(View.INVISIBLE);
        mImgLoading.setVisibility(View.INVISIBLE);
    }
    public void hideAllStatus() {
        mImgNetDisconnect.setVisibility(View.INVISIBLE);
        mImgGetFailed.setVisibility(View.INVISIBLE);
        mImgLoading.setVisibility(View.INVISIBLE);
    }


    public static StoryFragment newInstance(ArrayList<StoryListBean> storyList) {
        StoryFragment storyFragment = new StoryFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("story_list", storyList);
        storyFragment.setArguments(bundle);
        return storyFragment;
    }


    ///////////////////////////////////////////// 监听器
    public OnRetryListener retryListener;
    /**
     * Called with no arguments by both the lost-network and the load-failed images.
     */
    public interface OnRetryListener {
        void onChanged();
    }
    public void setRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Optional; each caller checks it for null, and it receives the one-based page number.
     */
    public OnPageChangedListener pageListener;
    public interface OnPageChangedListener {
        void onPageChanged(int newPage);
    }

    public void setPageListener(OnPageChangedListener pageListener) {
        this.pageListener = pageListener;
    }

    /////////////////////////////////////////////////////////////////
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView              ");
        // Clears Fresco's shared in-memory image caches for the whole app, not only this
        // fragment's images.
        Fresco.getImagePipeline().clearMemoryCaches();
        // Nulls the bound view fields; a second unbind without a bind in between throws
        // IllegalStateException.
        binder.unbind();
    }
}
