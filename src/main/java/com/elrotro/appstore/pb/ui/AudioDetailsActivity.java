/*
 * Shows the details of one audio category as a pull-to-refresh list with three sections: a header,
 * an info block and a track list. The category comes from saved state, from a deep-link URI's
 * query parameters, or from a parcelable extra. Each refresh first binds cached details, but only
 * on the first load, and then fetches fresh details from the API, caches them and binds them
 * again. A payment-success broadcast triggers a reload, and a download-all broadcast queues track
 * downloads. The download-state observer and player callbacks, registered while resumed, keep the
 * track list's download and playing state current, and the toolbar fades in as the header scrolls
 * away.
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
import com.elrotro.appstore.pb.bean.PurchaseBean;
import com.elrotro.appstore.pb.ui.adapter.AudioDetailsAdapter;
import com.elrotro.appstore.pb.ui.adapter.PictureBookTopAdapter;
import com.elrotro.appstore.pb.ui.adapter.TrackListAdapter;
import com.elrotro.appstore.pb.util.FileUtils;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.view.MTRefreshHeaderView2;
import com.elrotro.media.Track;
import com.elrotro.media.network.Download;
import com.elrotro.media.network.MTDownloadManager;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.player.Playback;
import com.elrotro.media.utils.StoryContentProviderMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Besides refresh and playback callbacks, this implements java.util.Observer so the story mapper
 * can push download-state maps into update().
 */
public class AudioDetailsActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener, Playback.Callback, Observer {

    private RecyclerView recyclerView;
    private RecyclerRefreshLayout refreshLayout;
    private VirtualLayoutManager layoutManager;
    private DelegateAdapter delegateAdapter;
    private View toolbarLayout;
    private AppCompatTextView titleView2;
    private AppCompatImageView backButton;
    private AppCompatImageView shareButton;

    private TrackListAdapter trackAdapter;
    private PictureBookTopAdapter headerAdapter;
    private AudioDetailsAdapter infoAdapter;
    /**
     * Its sort number selects which details to load and keys the cache; it is replaced in
     * onNewIntent and saved under "bean" so a recreated activity reloads the same category.
     */
    private CategoryBean category;
    /**
     * Holds the last response whose result was 1; the share button does nothing until this exists
     * and carries a title image URL.
     */
    private DetailsResponseBean details;

    /**
     * Registered in onCreate for the payment-success action and unregistered in onDestroy;
     * reloading makes the track list pick up the new purchase state.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    };

    /**
     * For a download-all request, a track is queued only if it is not already in the mapper's
     * download map, is free or purchased, and is not currently downloading.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (trackAdapter != null) {
                List<Track> lTrackList = trackAdapter.getTracks();
                PurchaseBean lPurchaseBean = trackAdapter.getPurchase();
                boolean lPurchase = lPurchaseBean != null && lPurchaseBean.isPurchased();
                if (lTrackList != null) {
                    MTDownloadManager lInstance = MTDownloadManager.getInstance(AppContext.context);
                    for (Track lTrack : lTrackList) {
                        if (StoryContentProviderMapper.getInstance(AppContext.context).getDownloadStoryM().containsKey(lTrack.getClass_id())) {
                            continue;
                        }
                        // Paid tracks are skipped unless the adapter's purchase bean reports
                        // purchased; a null purchase bean counts as not purchased.
                        if (!lTrack.isFree() && !lPurchase) {
                            continue;
                        }
                        if (lInstance.isDownloading(lTrack.getClass_id())) {
                            continue;
                        }
                        // The tag is the track's class id, the same key used by the isDownloading
                        // check above, so repeating the request should not queue a track twice.
                        Download download = new Download();
                        download.setTrack(lTrack);
                        download.setUrl(lTrack.getUrl());
                        download.setTag(lTrack.getClass_id());
                        lInstance.putDownload(download);
                    }
                    // Redrawn once after the loop so every newly queued track shows its state
                    // together.
                    trackAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * The bean travels under "bean", which parseCategory reads when the intent has no data URI.
     */
    public static void start(Activity context, CategoryBean bean) {
        Intent starter = new Intent(context, AudioDetailsActivity.class);
        starter.putExtra("bean", bean);
        context.startActivity(starter);
    }

    /**
     * Read and cleared on the io thread inside loadDetails, so only the first load reads the disk
     * cache; later refreshes go straight to the network.
     */
    private volatile boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_book_details);
        // Saved state wins over the intent, so a recreated activity keeps the category even if the
        // intent would parse differently.
        category = parseCategory(getIntent(), savedInstanceState);
        findViewById(R.id.CoordinatorLayout).setBackgroundColor(Color.WHITE);

        recyclerView = findViewById(R.id.RecyclerView);
        layoutManager = new VirtualLayoutManager(this);

        refreshLayout = findViewById(R.id.RecyclerRefreshLayout);
        refreshLayout.setRefreshView(new MTRefreshHeaderView2(AppContext.context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshLayout.setOnRefreshListener(this);

        toolbarLayout = findViewById(R.id.toolbarLayout);
        titleView2 = findViewById(R.id.toolbarTitle);
        backButton = findViewById(R.id.toolbarBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        shareButton = findViewById(R.id.toolbarShare);

        recyclerView.setLayoutManager(layoutManager);
        // The adapter is not attached to the RecyclerView here; loadDetails attaches it on the
        // first successful result, and until then it shows a loading dialog.
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        // The order of sections matters: the header is adapter position 0, which the scroll
        // listener below measures.
        delegateAdapter.addAdapter(headerAdapter = new PictureBookTopAdapter());
        delegateAdapter.addAdapter(infoAdapter = new AudioDetailsAdapter(category));
        delegateAdapter.addAdapter(trackAdapter = new TrackListAdapter(this));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // While the header is visible, alpha = 1 - (height + y) / height, which is -y /
                // height. For example, with a 400px header scrolled to y = -100, alpha = 1 -
                // 300/400 = 0.25. At y = 0 the toolbar is fully transparent.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    View item = layoutManager.findViewByPosition(0);
                    float layoutBgAlpha = 1 - ((item.getHeight() + item.getY()) / item.getHeight());
                    toolbarLayout.setBackgroundColor(Color.argb((int) (255 * layoutBgAlpha), 255, 255, 255));
                    titleView2.setAlpha(layoutBgAlpha);
                    // While the toolbar is nearly transparent the icons sit over the header, so
                    // they are tinted white; otherwise they are dark grey.
                    if (layoutBgAlpha < 0.2) {
                        backButton.setColorFilter(Color.WHITE);
                        shareButton.setColorFilter(Color.WHITE);
                    } else {
                        backButton.setColorFilter(Color.argb(255, 88, 88, 88));
                        shareButton.setColorFilter(Color.argb(255, 88, 88, 88));
                    }
                } else {
                    // Once the header has scrolled out of view, the toolbar is always fully
                    // opaque.
                    toolbarLayout.setBackgroundColor(Color.argb((int) (255), 255, 255, 255));
                    titleView2.setAlpha(1);
                    backButton.setColorFilter(Color.argb(255, 88, 88, 88));
                    shareButton.setColorFilter(Color.argb(255, 88, 88, 88));
                }
            }
        });

        findViewById(R.id.SuspendedPlayButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayActivity.launch(AudioDetailsActivity.this);
            }
        });

        // Shows the category title right away, before any details arrive.
        titleView2.setText(category.getTitle());
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs the title image from loaded details, so taps before a successful
                // load are ignored.
                if (details == null || details.getInfo() == null || details.getInfo().getTitle() == null ||
                        TextUtils.isEmpty(details.getInfo().getTitle().getImgUrl())) {
                    return;
                }
                // share() runs only after requestShare reports success.
                requestShare("", 1, category.getBannerType(), new ShareCallback() {
                    @Override
                    public void onSuccess() {
                        share();
                    }
                });
            }
        });

        // Paired with the unregister in onDestroy, so payment broadcasts reload the list for the
        // whole life of the activity, even while it is in the background.
        LocalBroadcastManager.getInstance(AppContext.context).registerReceiver(refreshReceiver, new IntentFilter("com.elrotro.payment_success"));
        // The first refresh waits for a layout pass so the refresh spinner can be shown. The decor
        // view tag ensures later layout changes do not start another load.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The decor view tag marks that the first refresh after layout has already been started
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
        LocalBroadcastManager.getInstance(AppContext.context).unregisterReceiver(refreshReceiver);
    }

    /**
     * The title and text depend on whether the sort number is 8. Other categories embed the
     * category title, with a default word when it is empty. The link carries the stored user id
     * and the share code.
     */
    private void share() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);
        sp.setTitle(category.getSortNo() != 8 ? ("和宝宝一起听最经典的" + (TextUtils.isEmpty(category.getTitle()) ? "故事" : category.getTitle())) : "讲给父母的悄悄话，带你读懂孩子的内心");
        sp.setText(category.getSortNo() != 8 ? "小树亲子绘本，用心还原孩子的世界" : "解读儿童成长敏感期，缓解父母育儿压力，与孩子共同成长");
        sp.setImageUrl(details.getInfo().getTitle().getImgUrl());
        sp.setUrl(Uri.parse("https://www.storybook.example/myhtml/shopMall/html/shared-story.html").buildUpon().
                appendQueryParameter("uid", SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID")).
                appendQueryParameter("shareCode", shareUrl).build().toString());
        showShareDialog(sp);
    }

    @Override
    public void onRefresh() {
        refreshLayout.setTag(1);
        loadDetails();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("bean", category);
    }

    /**
     * Works in two stages: an optional cached result is bound first, then a network result that
     * also overwrites the cache.
     */
    private void loadDetails() {
        if (recyclerView.getAdapter() == null) {
            showLoading("内容加载...");
        }
        // Show the cached details first (only on the first load), then fetch fresh details and cache them
        Observable.just(SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID") + "#details#" + category.getSortNo())
                .observeOn(Schedulers.io())
                .map(new Func1<String, DetailsResponseBean>() {
                    @Override
                    public DetailsResponseBean call(String s) {
                        // If reading the cache throws an IOException, the error is printed and the
                        // code falls through to an empty bean.
                        if (firstLoad) {
                            firstLoad = false;
                            try {
                                return FileUtils.loadCache(s, DetailsResponseBean.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The fresh bean carries no loaded data; the result check below decides
                        // whether anything from this stage is bound.
                        return new DetailsResponseBean();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<DetailsResponseBean>(DetailsResponseBean.class) {
                    @Override
                    public void onResult(final DetailsResponseBean bean) {
                        // Only a bean whose result is 1 is shown. Otherwise the loading dialog
                        // stays until the network stage dismisses it.
                        if (1 == bean.getResult()) {
                            dismissLoading();
                            details = bean;
                            if (recyclerView.getAdapter() == null) {
                                recyclerView.setAdapter(delegateAdapter);
                            }
                            headerAdapter.setTitleBean(bean.getInfo().getTitle());
                            infoAdapter.setTitle(bean.getInfo().getTitle(), bean.getInfo().getFreeBook());
                            List<Track> tracks = new ArrayList<>();
                            // Each page entity becomes a Track through bindTrackFromEntity. The
                            // tracks are registered with the mapper before the adapter gets them
                            // together with the purchase info.
                            for (EntityBean p : bean.getInfo().getPageContent()) {
                                Track t = new Track();
                                PictureBookPlayListFragment.bindTrackFromEntity(t, p);
                                tracks.add(t);
                            }
                            StoryContentProviderMapper.getInstance(AppContext.context).addTrackList(tracks);
                            trackAdapter.setTracksAndPurchase(tracks, bean.getInfo().getPurchase());
                        }
                        // The network request starts from inside the cache-stage handler, so fresh
                        // data is always requested after any cached data is bound.
                        ApiClient.apiService
                                .findCategoryDetail(category.getSortNo())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .map(new Func1<DetailsResponseBean, DetailsResponseBean>() {
                                    @Override
                                    public DetailsResponseBean call(DetailsResponseBean detailsResponseBean) {
                                        FileUtils.saveCache(SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID") + "#details#" + category.getSortNo(), detailsResponseBean);
                                        return detailsResponseBean;
                                    }
                                })
                                .subscribe(new ResponseSubscriber<DetailsResponseBean>(DetailsResponseBean.class) {
                                    @Override
                                    public void onResult(final DetailsResponseBean bean) {
                                        // The dialog and the spinner are cleared whatever the
                                        // result, so a failed refresh does not leave the UI stuck
                                        // loading.
                                        dismissLoading();
                                        refreshLayout.setRefreshing(false);
                                        // On success this repeats the cache-stage binding,
                                        // replacing the details and the track list with fresh
                                        // data.
                                        if (1 == bean.getResult()) {
                                            details = bean;
                                            if (recyclerView.getAdapter() == null) {
                                                recyclerView.setAdapter(delegateAdapter);
                                            }
                                            headerAdapter.setTitleBean(bean.getInfo().getTitle());
                                            infoAdapter.setTitle(bean.getInfo().getTitle(), bean.getInfo().getFreeBook());
                                            List<Track> tracks = new ArrayList<>();
                                            for (EntityBean p : bean.getInfo().getPageContent()) {
                                                Track t = new Track();
                                                PictureBookPlayListFragment.bindTrackFromEntity(t, p);
                                                tracks.add(t);
                                            }
                                            StoryContentProviderMapper.getInstance(AppContext.context).addTrackList(tracks);
                                            trackAdapter.setTracksAndPurchase(tracks, bean.getInfo().getPurchase());
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Called by the story mapper with a HashMap of download states; before the adapters exist, the
     * update is dropped.
     */
    @Override
    public void update(java.util.Observable o, Object arg) {
        if (trackAdapter != null) {
            trackAdapter.setDownloadStates((HashMap) arg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer and player callbacks are added here and removed in onStop. The states are
        // then read directly, because changes made while the activity was away were not delivered.
        StoryContentProviderMapper.getInstance(AppContext.context).addObserver(this);
        MTPlayerManager.getInstance(AppContext.context).addCallbacks(this);
        if (trackAdapter != null) {
            trackAdapter.setDownloadStates(StoryContentProviderMapper.getInstance(AppContext.context).getDownloadStoryM());
            trackAdapter.setCurrentTrack(MTPlayerManager.getInstance(AppContext.context).getCurTack());
        }
        // The download-all receiver is active only between onResume and onPause.
        LocalBroadcastManager.getInstance(AppContext.context).registerReceiver(downloadReceiver, new IntentFilter("downloadAllAudio"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(AppContext.context).unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        StoryContentProviderMapper.getInstance(AppContext.context).deleteObserver(this);
        MTPlayerManager.getInstance(AppContext.context).removeCallbacks(this);
    }

    @Override
    public void onPlaybackStatusChanged(String mediaUri, int state) {
        if (trackAdapter != null) {
            trackAdapter.setCurrentTrack(MTPlayerManager.getInstance(AppContext.context).getCurTack());
        }
    }

    /**
     * The remaining Playback callbacks do nothing, because the list only reflects which track is
     * current.
     */
    @Override
    public void updatePosition(int progress, int duration) {

    }

    @Override
    public void playModeChanged(int mode) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void setCurrentMediaId(String id) {

    }

    @Override
    public void timedOffChanged(int time, int state) {

    }

    /**
     * When the activity is reused with a new intent, such as a deep link, the category is parsed
     * again without saved state and the list is reloaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        category = parseCategory(intent, null);
        refreshData();
    }

    /**
     * Updates the toolbar title and shows the spinner before loading, the same sequence the layout
     * listener uses for the first load.
     */
    void refreshData() {
        titleView2.setText(category.getTitle());
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * Order of precedence: saved state, then the intent's data URI, then the "bean" extra. A null
     * intent yields an empty CategoryBean.
     */
    static CategoryBean parseCategory(Intent intent, Bundle savedInstanceState) {
        CategoryBean category;
        if (savedInstanceState == null) {
            if (intent == null) {
                category = new CategoryBean();
            } else {
                Uri uri = intent.getData();
                if (uri != null) {
                    // The URI's "type" parameter sets both the sort number and the banner type;
                    // for example, type=5 sets both to 5. A non-numeric type is printed and leaves
                    // both at their defaults, but the title is still set.
                    String type = uri.getQueryParameter("type");
                    String title = uri.getQueryParameter("title");
                    category = new CategoryBean();
                    try {
                        category.setSortNo(Integer.parseInt(Uri.decode(type)));
                        category.setBannerType(Integer.parseInt(Uri.decode(type)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    category.setTitle(Uri.decode(title));
                } else {
                    category = intent.getParcelableExtra("bean");
                }
            }
        } else {
            category = savedInstanceState.getParcelable("bean");
        }
        return category;
    }
}
