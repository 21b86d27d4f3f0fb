/*
 * Shows a two-column grid of reading-history entries with pull-to-refresh, paging and deletion of
 * selected entries. The view is built once and reused, and building it starts a refresh at once. A
 * refresh first shows the current user's cached list, then requests page 1 from the server, writes
 * the reply to the cache and shows it. The SwipeToLoadLayout's tag holds the last loaded page
 * number, which load-more reads and advances. The SwipeBackHost methods pass gesture and selection
 * work to the adapter, and deletion sends the selected history ids to the server.
 */
package com.elrotro.appstore.pb.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ResponseSubscriber;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseFragment;
import com.elrotro.appstore.app.SwipeBackHost;
import com.elrotro.appstore.pb.bean.BaseResponseBean;
import com.elrotro.appstore.pb.bean.EntityBean;
import com.elrotro.appstore.pb.bean.HistoryResponseBean;
import com.elrotro.appstore.pb.ui.adapter.BookListAdapter;
import com.elrotro.appstore.pb.util.FileUtils;
import com.elrotro.appstore.pb.util.SharedPrefs;

import java.util.HashSet;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HistoryListFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener, SwipeBackHost {

    private View                     rootView;
    private RecyclerView             recyclerView;
    private AppCompatTextView        emptyView;
    private SwipeToLoadLayout        swipeToLoadLayout;
    private BookListAdapter          adapter;

    /**
     * Set the first time the cache read runs and never cleared here, so the cached list is shown
     * only on this fragment's first refresh; later refreshes go straight to the server.
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so setup and the first refresh run once per
        // fragment instance, not each time the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_picture_book_play_list, container, false);
            emptyView = rootView.findViewById(R.id.emptyLayout);
            // Under these two hosts the empty view gets a history-specific image and text in place
            // of the layout's defaults.
            if (getActivity() instanceof HistoryActivity || getActivity() instanceof PlayActivity) {
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.use_pic_history_empty), null, null);
                emptyView.setText("无阅读历史");
            }

            recyclerView = rootView.findViewById(R.id.swipe_target);
            recyclerView.setLayoutManager(new GridLayoutManager(AppContext.context, 2));
            swipeToLoadLayout = rootView.findViewById(R.id.SwipeToLoadLayout);

            adapter = new BookListAdapter(getActivity());
            // Only whole-data changes are observed: when the adapter reports onChanged with zero
            // items, the empty view shows and the list is hidden but keeps its space, and the
            // reverse happens once items exist.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    recyclerView.setVisibility(adapter.getItemCount() == 0 ? View.INVISIBLE : View.VISIBLE);
                }
            });
            recyclerView.setAdapter(adapter);
            // Paging is offered only inside HistoryActivity; in PlayActivity the list shows just
            // the first page.
            swipeToLoadLayout.setLoadMoreEnabled(getActivity() instanceof HistoryActivity);
            swipeToLoadLayout.setOnLoadMoreListener(getActivity() instanceof HistoryActivity ? this : null);
            // The tag starts at page 1; onRefresh resets it, and onLoadMore reads it and
            // increments it after a successful page.
            swipeToLoadLayout.setTag(1);//页数
            // Shows the spinner for the initial load started just below; onResult turns it off.
            swipeToLoadLayout.setRefreshing(true);
            swipeToLoadLayout.setOnRefreshListener(this);
            onRefresh();
        }

        return rootView;
    }

    @Override
    public void onRefresh() {
        // For any other host nothing is requested.
        if (getActivity() instanceof HistoryActivity || getActivity() instanceof PlayActivity) {
            swipeToLoadLayout.setTag(1);
            // The cache key joins the stored user id with a fixed suffix, so each user has a
            // separate cached list; the save step below uses the same key.
            Observable.just(SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID") + "@History1")
                    .observeOn(Schedulers.io())
                    .map(new Func1<String, HistoryResponseBean>() {
                        @Override
                        public HistoryResponseBean call(String s) {
                            // Stays null when the cache was already read or loading threw; the
                            // next step treats null as having no cached data.
                            HistoryResponseBean bean = null;
                            // 本地缓存只读取一次
                            if (!isLoading) {
                                // The flag is checked again inside the lock, so two refreshes
                                // arriving together read the cache at most once.
                                synchronized (PictureBookPlayListFragment.class) {
                                    if (!isLoading) {
                                        try {
                                            isLoading = true;
                                            bean = FileUtils.loadCache(s, HistoryResponseBean.class);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                            return bean;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<HistoryResponseBean, Observable<HistoryResponseBean>>() {
                        @Override
                        public Observable<HistoryResponseBean> call(HistoryResponseBean bean) {
                            // Cached data is shown only when its result code is 1; either way, the
                            // server request for the current page follows, which is 1 because the
                            // tag was just reset.
                            if (bean != null && 1 == bean.getResult()) {
                                adapter.setItems(bean.getInfo().getList());
                            }
                            return ApiClient.apiService
                                    .findCateGoryDetailLog(1, 20, (Integer) swipeToLoadLayout.getTag())
                                    .subscribeOn(Schedulers.io());
                        }
                    })
                    .observeOn(Schedulers.io())
                    .map(new Func1<HistoryResponseBean, HistoryResponseBean>() {
                        @Override
                        public HistoryResponseBean call(HistoryResponseBean bean) {
                            // Every server reply is written to the cache on an IO thread before it
                            // reaches the UI, replacing the copy that was read at startup.
                            FileUtils.saveCache(SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID") + "@History1", bean);
                            return bean;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseSubscriber<HistoryResponseBean>(HistoryResponseBean.class) {
                        @Override
                        public void onResult(HistoryResponseBean bean) {
                            // The spinner stops on any reply, but the list is replaced only when
                            // the result code is 1, so a failed reply leaves the cached items
                            // visible.
                            swipeToLoadLayout.setRefreshing(false);
                            if (bean != null && 1 == bean.getResult()) {
                                adapter.setItems(bean.getInfo().getList());
                            }
                        }
                    });
        }
    }

    @Override
    public void setEnableGesture2(boolean enable) {
        // Gesture and swipe handling for the host are passed to the adapter.
        adapter.setEnableGesture2(enable);
    }

    @Override
    public void finishAfterSwipe() {
        adapter.finishAfterSwipe();
    }


    @Override
    public void initSwipeBack() {
        // Deletes the selected history entries; nothing happens when none are selected.
        HashSet<EntityBean> items = adapter.getSelected();
        if (items != null && items.size() > 0) {
            showLoading("删除阅读历史....");
            // Ids are joined with commas and the trailing comma is cut off. For example, ids 5 and
            // 9 give 5,9 or 9,5, since set order is not fixed; the size check above keeps the cut
            // from running on an empty string.
            StringBuilder sb = new StringBuilder();
            for (EntityBean item : items) {
                sb.append(item.getHistoryId()).append(",");
            }
            String bookIds = sb.toString();
            bookIds = bookIds.substring(0, bookIds.length() - 1);

            ApiClient.apiService
                    .deleteReadHistory(bookIds)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseSubscriber<BaseResponseBean>(BaseResponseBean.class) {
                        @Override
                        public void onResult(BaseResponseBean result) {
                            // The loading dialog closes on any reply, and the adapter is told to
                            // finish only when the server returns 1.
                            hideLoading();
                            if (result.getResult() == 1) {
                                adapter.initSwipeBack();
                            }
                        }
                    });
        }
    }

    @Override
    public void onLoadMore() {
        if (getActivity() instanceof HistoryActivity || getActivity() instanceof PlayActivity) {
            // Asks for the page after the one in the tag, and the tag advances only on success.
            // For example, tag 2 requests page 3 and becomes 3 after a good reply, while a failed
            // page is requested again next time.
            ApiClient.apiService
                    .findCateGoryDetailLog(1, 20, (Integer) swipeToLoadLayout.getTag() + 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseSubscriber<HistoryResponseBean>(HistoryResponseBean.class) {
                        @Override
                        public void onResult(HistoryResponseBean bean) {
                            swipeToLoadLayout.setLoadingMore(false);
                            if (1 == bean.getResult()) {
                                swipeToLoadLayout.setTag((Integer) swipeToLoadLayout.getTag() + 1);
                                // Items are appended rather than replaced, so earlier pages stay
                                // in the grid.
                                adapter.appendItems(bean.getInfo().getList());
                            }
                        }
                    });
        }

    }
}
