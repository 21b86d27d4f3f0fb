/*
 * Shows a two-column grid of categories loaded from the server, with pull-to-refresh. onCreate
 * sets up the toolbar, refresh header and list, then starts one load by calling onRefresh itself.
 * After that, the refresh layout calls onRefresh again on each pull. Every response stops the
 * spinner, and only a result of 1 replaces the adapter's categories.
 */
package com.elrotro.appstore.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ResponseSubscriber;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.pb.bean.FunctionMoreResponseBean;
import com.elrotro.appstore.pb.ui.adapter.CategoryAdapter;
import com.elrotro.appstore.pb.view.MTRefreshHeaderView2;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FunctionMoreActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener {

    RecyclerRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    CategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_more);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_back);
        refreshLayout = findViewById(R.id.RecyclerRefreshLayout);
        // Builds the refresh header from the application context rather than this activity.
        refreshLayout.setRefreshView(new MTRefreshHeaderView2(AppContext.context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView = findViewById(R.id.RecyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter = new CategoryAdapter(this));
        refreshLayout.setOnRefreshListener(this);
        // Shows the spinner for the load that the direct onRefresh call below starts.
        refreshLayout.setRefreshing(true);
        // Two columns per row in the category grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        onRefresh();
    }

    /**
     * Package-private launcher, so only classes in this package can open the screen this way.
     */
    static void start(Activity activity) {
        Intent starter = new Intent(activity, FunctionMoreActivity.class);
        activity.startActivity(starter);
    }

    @Override
    public void onRefresh() {
        // Runs the request on the IO scheduler and delivers its result on the main thread, where
        // the views may be touched.
        ApiClient.apiService.findAllBanner(1, 20).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ResponseSubscriber<FunctionMoreResponseBean>(FunctionMoreResponseBean.class) {
                    @Override
                    public void onResult(FunctionMoreResponseBean data) {
                        // Stops the spinner before the result check, so a response whose result is
                        // not 1 still ends the refresh but leaves the current list in place.
                        refreshLayout.setRefreshing(false);
                        if (1 == data.getResult()) {
                            adapter.setCategories(data.getInfo().getList());
                        }
                    }
                });
    }
}
