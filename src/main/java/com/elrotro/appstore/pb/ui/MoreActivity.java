/*
 * Shows a paged, pull-to-refresh list of topics for one section type. startActivity puts the type
 * and category list into an implicit intent whose action is the package name plus .action.more.
 * onCreate restores both from saved state or from that intent, builds the list and triggers the
 * first onRefresh. The current page number is kept in the RecyclerView tag: onRefresh loads page 1
 * and resets the tag, while onLoadMore requests the next page and advances the tag only on
 * success. Requests run on the io scheduler and deliver their results on the main thread, where
 * TopicAdapter and SwipeToLoadLayout are updated.
 */
package com.elrotro.appstore.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ResponseSubscriber;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.pb.bean.CategoryBean;
import com.elrotro.appstore.pb.bean.SpecialTopMoreResponseBean;
import com.elrotro.appstore.pb.ui.adapter.TitleAdapter.SectionType;
import com.elrotro.appstore.pb.ui.adapter.TopicAdapter;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MoreActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener
{
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    /**
     * Only THIS_WEEK_THE_PROJECTS makes onRefresh and onLoadMore issue network requests.
     */
    private SectionType type;
    /**
     * This list is handed to the adapter together with every page of topics.
     */
    ArrayList<CategoryBean> categoryBeanList;
    public static ArrayList<CategoryBean> categories = new ArrayList<>(8);
    TopicAdapter adapter;

    public static void startActivity(Activity activity,
                                     SectionType type,
                                     ArrayList<CategoryBean> categoryBeanList)
    {
        if (activity != null) {
            // The action string is built from the caller's package name, so this activity's
            // manifest intent filter has to declare the same action for the intent to resolve.
            Intent intent = new Intent(activity.getPackageName() + ".action.more");
            if (type != null) intent.putExtra("type", type);
            if (categoryBeanList != null)
                intent.putParcelableArrayListExtra("categoryBeanList", categoryBeanList);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // After recreation the saved values are used; on a fresh start the launching intent
        // supplies them.
        if (savedInstanceState != null) {
            type = (SectionType) savedInstanceState.getSerializable("type");
            categoryBeanList = savedInstanceState.getParcelableArrayList("categoryBeanList");
        } else {
            type = (SectionType) getIntent().getSerializableExtra("type");
            categoryBeanList = getIntent().getParcelableArrayListExtra("categoryBeanList");
        }
        setContentView(R.layout.activity_more);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        AppCompatTextView titleView = findViewById(R.id.title);
        // The title is one of two fixed strings: one for THIS_WEEK_THE_PROJECTS and the other for
        // every other type, including null.
        titleView.setText(type == SectionType.THIS_WEEK_THE_PROJECTS ? "本周专题" : "亲子话题");
        recyclerView = findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        swipeLayout = findViewById(R.id.SwipeToLoadLayout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter = new TopicAdapter(this));
        // Gives each item a bottom offset of more_divider_height, leaving a gap between rows.
        // onDraw paints a fully transparent color, so the gap shows whatever lies behind it.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
            {
                c.drawARGB(0, 0, 0, 0);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                outRect.set(0, 0, 0, (int) view.getResources().getDimension(R.dimen.more_divider_height));
            }
        });
        // The spinner is shown before the first request and is cleared when the refresh callback
        // arrives.
        swipeLayout.setRefreshing(true);
        swipeLayout.setLoadMoreEnabled(true);
        // The tag holds the last loaded page number, starting at 1; onLoadMore casts it back to
        // Integer.
        recyclerView.setTag(1);
        onRefresh();    // 首次加载
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Both values are saved only when type is known; otherwise a restore reads null for both.
        if (type != null) {
            outState.putSerializable("type", type);
            outState.putParcelableArrayList("categoryBeanList", categoryBeanList);
        }
    }

    @Override
    public void onRefresh()
    {
        if (type == SectionType.THIS_WEEK_THE_PROJECTS) {
            // Always fetches page 1 with 20 items. observeOn delivers onResult on the main thread
            // so it can touch the views.
            ApiClient.apiService.findTopicListByPop(1, 20).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new ResponseSubscriber<SpecialTopMoreResponseBean>(SpecialTopMoreResponseBean.class)
            {
                @Override
                public void onResult(SpecialTopMoreResponseBean response)
                {
                    swipeLayout.setRefreshing(false);
                    // Only result 1 updates the list. On any other result the spinner still stops,
                    // but the old rows and page number stay.
                    if (response.getResult() == 1) {
                        // Resetting the page to 1 makes the next load-more request page 2.
                        recyclerView.setTag(1);
                        adapter.setData(response.getInfo().getList(), categoryBeanList);
                        // Load-more stays enabled until the server reports the last page.
                        boolean noMore = response.getInfo().isLastPage();
                        if (noMore) swipeLayout.setLoadMoreEnabled(false);
                        else swipeLayout.setLoadMoreEnabled(true);
                    }
                }
            });
        }
    }

    @Override
    public void onLoadMore()
    {
        if (type == SectionType.THIS_WEEK_THE_PROJECTS) {
            // Requests the page after the stored one; for example, with tag 3 this asks for page 4
            // with 20 items.
            ApiClient.apiService.findTopicListByPop((Integer) recyclerView.getTag() + 1, 20).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new ResponseSubscriber<SpecialTopMoreResponseBean>(SpecialTopMoreResponseBean.class)
            {
                @Override
                public void onResult(SpecialTopMoreResponseBean response)
                {
                    swipeLayout.setLoadingMore(false);
                    if (response.getResult() == 1) {
                        // The page number advances only on success, so after a failed load-more
                        // the next attempt requests the same page again.
                        recyclerView.setTag((Integer) recyclerView.getTag() + 1);
                        adapter.appendData(response.getInfo().getList(), categoryBeanList);
                        boolean noMore = response.getInfo().isLastPage();
                        if (noMore) swipeLayout.setLoadMoreEnabled(false);
                        else swipeLayout.setLoadMoreEnabled(true);
                    }
                }
            });
        }
    }
}
