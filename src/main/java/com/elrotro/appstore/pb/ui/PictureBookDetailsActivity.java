/*
 * Shows the details screen for one picture-book category: a large title image, a description and
 * free-book section, and a list of entries with purchase data, stacked as three sections in one
 * RecyclerView. The category comes from a deep-link URI, from a parcelable extra or from saved
 * state. Each refresh first tries a disk cache keyed by user id and sort number, but only on the
 * first load. It then always fetches the same details from the API, saves them back to that cache
 * and redraws the three adapters. Local broadcasts update vote state in place or force a full
 * refresh, and scrolling fades the toolbar in over the title image.
 */
package com.elrotro.appstore.pb.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ResponseSubscriber;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.pb.bean.CategoryBean;
import com.elrotro.appstore.pb.bean.DetailsResponseBean;
import com.elrotro.appstore.pb.bean.EntityBean;
import com.elrotro.appstore.pb.bean.RecommendBean;
import com.elrotro.appstore.pb.ui.adapter.PictureBookTopAdapter;
import com.elrotro.appstore.pb.ui.adapter.RecommendAdapter;
import com.elrotro.appstore.pb.ui.adapter.SpecialDescribeAdapter;
import com.elrotro.appstore.pb.util.FileUtils;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.view.MTRefreshHeaderView2;

import java.io.IOException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 绘本故事，分享系列绘本
 */
public class PictureBookDetailsActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener {

    private static final String TAG = PictureBookDetailsActivity.class.getSimpleName();

    /**
     * Container whose background alpha the scroll listener drives from fully clear over the title
     * image to opaque white.
     */
    View toolbarLayout;

    AppCompatTextView toolbarTitle;
    AppCompatImageView toolbarShare;
    AppCompatImageView toolbarBack;

    /**
     * Sections appear in the order they are added to delegateAdapter: title image, then
     * description and free books, then entries.
     */
    private RecyclerView recyclerView;
    private VirtualLayoutManager layoutManager;
    private RecyclerRefreshLayout refreshLayout;
    private DelegateAdapter delegateAdapter;
    PictureBookTopAdapter pictureAdapter;
    SpecialDescribeAdapter recommendAdapter;
    private RecommendAdapter entityAdapter;

    /**
     * Set to false by the first cache read, so later refreshes skip the disk cache and render only
     * fresh network data.
     */
    private volatile boolean firstLoad = true;

    /**
     * Passes the category as the "bean" extra, which parseCategory reads back when the intent has
     * no data URI.
     */
    public static void start(Activity activity, CategoryBean bean) {
        Intent intent = new Intent(activity, PictureBookDetailsActivity.class);
        intent.putExtra("bean", bean);
        activity.startActivity(intent);
    }

    CategoryBean category;

    /**
     * Latest response with result 1, from cache or network; the share button stays inert until it
     * holds a title with a non-empty image URL.
     */
    DetailsResponseBean details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_book_details);
        // A restored bundle takes precedence over the intent, so a recreated screen keeps the
        // category that was last saved.
        category = parseCategory(getIntent(), savedInstanceState);

        recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        layoutManager = new VirtualLayoutManager(this);
        refreshLayout = (RecyclerRefreshLayout) findViewById(R.id.RecyclerRefreshLayout);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the refresh header spans the full width
        // at its natural height.
        refreshLayout.setRefreshView(new MTRefreshHeaderView2(AppContext.instance),
                new ViewGroup.LayoutParams(-1, -2));
        refreshLayout.setOnRefreshListener(this);
        toolbarLayout = findViewById(R.id.toolbarLayout);
        toolbarTitle = (AppCompatTextView) findViewById(R.id.toolbarTitle);
        toolbarBack = (AppCompatImageView) findViewById(R.id.toolbarBack);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbarShare = (AppCompatImageView) findViewById(R.id.toolbarShare);

        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        delegateAdapter.addAdapter(pictureAdapter = new PictureBookTopAdapter());
        delegateAdapter.addAdapter(recommendAdapter = new SpecialDescribeAdapter(this));
        delegateAdapter.addAdapter(entityAdapter = new RecommendAdapter(this));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //当前第一个item
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Once item 0 has scrolled out of view, the else branch pins the toolbar to fully
                // opaque.
                if (firstVisibleItem == 0) {
                    View itemView = layoutManager.findViewByPosition(0);
                    float y = itemView.getY();
                    float img_height = itemView.getHeight();
                    // This reduces to -y / height. For a 400px image at y = -100 it gives 0.25, so
                    // alpha is 63 and the icons turn grey; at y = -40 it gives 0.1 and the icons
                    // stay white.
                    float heightPercent = (float) ((1 - (y + img_height) / img_height));
                    toolbarLayout.setBackgroundColor(Color.argb((int) (255 * heightPercent), 255, 255, 255));
                    toolbarTitle.setAlpha(heightPercent);
                    if (heightPercent < .2) {
                        // -1 is 0xFFFFFFFF, opaque white, which keeps the icons visible while the
                        // toolbar is still mostly transparent over the image.
                        toolbarBack.setColorFilter(-1);
                        toolbarShare.setColorFilter(-1);
                    } else {
                        toolbarBack.setColorFilter(Color.argb(255, 88, 88, 88));
                        toolbarShare.setColorFilter(Color.argb(255, 88, 88, 88));
                    }
                } else {
                    toolbarLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    toolbarTitle.setAlpha(1f);
                    toolbarBack.setColorFilter(Color.argb(255, 88, 88, 88));
                    toolbarShare.setColorFilter(Color.argb(255, 88, 88, 88));
                }
            }
        });

        // The floating play button starts hidden; its click handler is still attached in case it
        // is shown later.
        findViewById(R.id.SuspendedPlayButton).setVisibility(View.GONE);
        findViewById(R.id.SuspendedPlayButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayActivity.launch(PictureBookDetailsActivity.this);
            }
        });

        toolbarTitle.setText(category.getTitle());
        toolbarShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the dereferences inside share(), which reads
                // details.getInfo().getTitle().getImgUrl() without any null checks.
                if (details != null
                        && details.getInfo() != null
                        && details.getInfo().getTitle()!=null
                        &&!TextUtils.isEmpty(details.getInfo().getTitle().getImgUrl())) {
                    // share() runs only after requestShare reports success through this callback.
                    requestShare("", 1, category.getBannerType(), new ShareCallback() {
                        @Override
                        public void onSuccess() {
                            share();
                        }
                    });
                }
            }
        });

        // Both receivers use the application context, so onDestroy must unregister them with that
        // same manager.
        LocalBroadcastManager.getInstance(AppContext.instance).registerReceiver(thumbReceiver, new IntentFilter("com.elrotro.thumb"));
        LocalBroadcastManager.getInstance(AppContext.instance).registerReceiver(refreshReceiver, new IntentFilter("com.elrotro.payment_success"));

        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The decor view's tag marks that the first layout has happened, so the automatic
                // initial refresh runs once and not on every later layout change.
                if (getWindow().getDecorView().getTag() == null) {
                    getWindow().getDecorView().setTag("");
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(AppContext.instance).unregisterReceiver(thumbReceiver);
        LocalBroadcastManager.getInstance(AppContext.instance).unregisterReceiver(refreshReceiver);
    }

    /**
     * Builds a web-page share whose title is the category name, whose image is the title image,
     * and whose link carries the stored user id and shareUrl as query parameters, then hands it to
     * showShareDialog.
     */
    private void share() {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        shareParams.setTitle("我和宝宝正在阅读《" + category.getTitle() + "》系列绘本故事……");
        shareParams.setText("童趣亲子绘本，用心还原孩子的世界");
        shareParams.setImageUrl(details.getInfo().getTitle().getImgUrl());
        shareParams.setUrl(Uri.parse("https://www.picturebook.example:443/myhtml/shopMall/html/shared-read.html")
                .buildUpon()
                .appendQueryParameter("uid", SharedPrefs.getString(AppContext.instance, "SP_KEY_USER_ID"))
                .appendQueryParameter("shareCode", shareUrl).build()
                .toString());
        showShareDialog(shareParams);
    }

    /**
     * Fired by the payment-success broadcast, so newly unlocked content is reloaded with the
     * spinner shown.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    };

    /**
     * Applies a changed vote to whichever adapter owns the bean's type without reloading; beans of
     * any other type, or a missing extra, are ignored.
     */
    BroadcastReceiver thumbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Parcelable parcelable = intent.getParcelableExtra("bean");
            if (parcelable != null) {
                if (recommendAdapter != null && parcelable instanceof RecommendBean) {
                    recommendAdapter.onRecommendVoted((RecommendBean) parcelable);
                }
                if (entityAdapter != null && parcelable instanceof EntityBean) {
                    entityAdapter.updateVoted((EntityBean) parcelable);
                }
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "bean", the key parseCategory reads when given a non-null bundle.
        outState.putParcelable("bean", category);
    }

    /**
     * Runs two stages: a cache stage (a disk read only on the first call) followed by the network
     * load in loadCategoryDetail.
     */
    @Override
    public void onRefresh() {
        // The blocking loading indicator shows only until the first successful response attaches
        // the adapter; later refreshes rely on the pull-to-refresh spinner.
        if (recyclerView.getAdapter() == null) {
            showLoading("内容加载...");
        }
        // The cache key joins the user id and sort number, for example "42#details#7" for user
        // "42" and sortNo 7; loadCategoryDetail saves under the same format.
        Observable.just(SharedPrefs.getString(AppContext.instance, "SP_KEY_USER_ID") + "#details#" + category.getSortNo())
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, DetailsResponseBean>() {
                    @Override
                    public DetailsResponseBean call(String cacheKey) {
                        // Clearing the flag before the read means a failed or missing cache is
                        // never retried on later refreshes.
                        if (firstLoad) {
                            firstLoad = false;
                            try {
                                return FileUtils.loadCache(cacheKey, DetailsResponseBean.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached on later refreshes or when the cache read throws; a placeholder
                        // bean is returned so the chain still continues to the network stage.
                        return new DetailsResponseBean();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<DetailsResponseBean>(DetailsResponseBean.class) {
                    @Override
                    public void onResult(DetailsResponseBean detailsResponseBean) {
                        // Only a response whose result is 1 is rendered; otherwise the previous
                        // content stays on screen.
                        if (1 == detailsResponseBean.getResult()) {
                            dismissLoading();
                            details = detailsResponseBean;
                            if (recyclerView.getAdapter() == null) {
                                recyclerView.setAdapter(delegateAdapter);
                            }
                            pictureAdapter.setTitleBean(detailsResponseBean.getInfo().getTitle());
                            recommendAdapter.setData(detailsResponseBean.getInfo().getTitle(), detailsResponseBean.getInfo().getFreeBook());
                            entityAdapter.setEntities(detailsResponseBean.getInfo().getPageContent(),
                                    detailsResponseBean.getInfo().getPurchase());
                        }
                        // Called whatever the cache outcome, so the cached content shown above is
                        // always followed by a network fetch.
                        loadCategoryDetail(category.getSortNo());
                    }
                });

    }

    /**
     * The parameter shadows the category field, so the cache key below reaches the field through
     * PictureBookDetailsActivity.this.
     */
    private void loadCategoryDetail(final int category) {
        ApiClient.apiService
                .findCategoryDetail(category)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map(new Func1<DetailsResponseBean, DetailsResponseBean>() {
                    @Override
                    public DetailsResponseBean call(DetailsResponseBean results) {
                        // Writes every API response to the cache, including one whose result is
                        // not 1, so the next first-time cache read may return such a response.
                        FileUtils.saveCache(SharedPrefs.getString(AppContext.instance,
                                "SP_KEY_USER_ID")
                                + "#details#" + PictureBookDetailsActivity.this.category.getSortNo(), results);
                        return results;
                    }
                })
                .subscribe(new ResponseSubscriber<DetailsResponseBean>(DetailsResponseBean.class) {
                    @Override
                    public void onResult(DetailsResponseBean table) {
                        // Both loading indicators are cleared whatever the result, ending the
                        // refresh started by onRefresh.
                        dismissLoading();
                        refreshLayout.setRefreshing(false);

                        if (1 == table.getResult()) {
                            details = table;
                            if (recyclerView.getAdapter() == null) {
                                recyclerView.setAdapter(delegateAdapter);
                            }

                            pictureAdapter.setTitleBean(table.getInfo().getTitle());
                            recommendAdapter.setData(table.getInfo().getTitle(), table.getInfo().getFreeBook());
                            entityAdapter.setEntities(table.getInfo().getPageContent(),
                                    table.getInfo().getPurchase());
                        }
                    }
                });
    }

    /**
     * A new intent replaces the category and reloads; onRefresh skips the cache at this point
     * because firstLoad is already false.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        category = parseCategory(intent, null);
        refreshTitle();
    }

    void refreshTitle() {
        toolbarTitle.setText(category.getTitle());
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * A non-null bundle wins over the intent, and a data URI wins over the "bean" extra; returns
     * the new empty bean when both the bundle and the intent are null.
     */
    static CategoryBean parseCategory(Intent intent, Bundle value) {
        CategoryBean category = new CategoryBean();
        if (value == null) {
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String type = uri.getQueryParameter("type");
                    String title = uri.getQueryParameter("title");

                    // The URI's "type" parameter sets both the sort number and the banner type, so
                    // deep-link URIs carry no separate banner type.
                    category.setSortNo(Integer.parseInt(Uri.decode(type)));
                    category.setBannerType(Integer.parseInt(Uri.decode(type)));
                    category.setTitle(Uri.decode(title));
                } else {
                    // This replaces the empty bean with the extra, and that extra may itself be
                    // null.
                    category = intent.getParcelableExtra("bean");
                }
            }
        } else {
            category = value.getParcelable("bean");
        }
        return category;
    }
}
