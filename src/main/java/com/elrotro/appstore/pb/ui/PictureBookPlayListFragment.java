/*
 * Shows a list of tracks for one of two host activities: reading history (HistoryActivity) or
 * downloads (DownloadActivity). For history, a refresh reads a per-user file cache once, then
 * fetches a page from the server, saves the response back to the cache and shows it; load-more
 * pages forward and appends. For downloads, a refresh queries the story content provider,
 * filtering on banner_type by the "type" argument. The current page number is kept in the swipe
 * layout's tag. Between onResume and onStop the fragment listens to the player and the download
 * mapper so the adapter's current-track and download markers stay in sync.
 */
package com.elrotro.appstore.pb.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.elrotro.appstore.pb.ui.adapter.TrackListAdapter;
import com.elrotro.appstore.pb.util.FileUtils;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.media.Track;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.player.Playback;
import com.elrotro.media.utils.StoryContentProviderMapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Works as the refresh and load-more listener, as the swipe-back host (its selected-item deletion
 * is done in initSwipeBack), as a player callback and as a java.util.Observer of
 * StoryContentProviderMapper.
 */
public class PictureBookPlayListFragment extends BaseFragment implements com.aspsine.swipetoloadlayout.OnRefreshListener,
        com.aspsine.swipetoloadlayout.OnLoadMoreListener, SwipeBackHost, Playback.Callback, Observer {
    private View rootView;
    private TrackListAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeLayout;
    private AppCompatTextView emptyView;
    /**
     * Set to true inside the lock before the file read, so even a read that throws is not retried;
     * later refreshes then get null from the cache step and show only server data.
     */
    boolean requested = false;//本地缓存只读取一次

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept, so a recreated view reuses the same adapter and state
        // and the first refresh runs only here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_picture_book_play_list, container, false);
            emptyView = ((AppCompatTextView) rootView.findViewById(R.id.emptyLayout));
            // For the history host, the shared empty view gets its own icon and text.
            if (getActivity() instanceof HistoryActivity) {
                ((AppCompatTextView) rootView.findViewById(R.id.emptyLayout)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.use_pic_history_empty), null, null);
                ((AppCompatTextView) rootView.findViewById(R.id.emptyLayout)).setText("无阅读历史");
            }
            recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
            swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.SwipeToLoadLayout);

            recyclerView.setLayoutManager(new LinearLayoutManager(AppContext.context));
            adapter = new TrackListAdapter(getActivity());
            // onChanged runs on notifyDataSetChanged. An item count of exactly 1 is treated as the
            // empty state: the empty view is shown and the list hidden.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    emptyView.setVisibility(1 == adapter.getItemCount() ? View.VISIBLE : View.GONE);
                    recyclerView.setVisibility(1 == adapter.getItemCount() ? View.INVISIBLE : View.VISIBLE);
                }
            });
            recyclerView.setAdapter(adapter);

            // Only history is paged from the server, so load-more is enabled and wired only for
            // HistoryActivity.
            swipeLayout.setLoadMoreEnabled(getActivity() instanceof HistoryActivity);
            swipeLayout.setOnLoadMoreListener(getActivity() instanceof HistoryActivity ? this : null);

            // The tag holds the last loaded history page, starting at 1; onRefresh reads it as the
            // page to request and onLoadMore asks for tag + 1.
            swipeLayout.setTag(1);
            // The spinner is turned on before the first onRefresh, because the refresh callbacks
            // only turn it off.
            swipeLayout.setRefreshing(true);
            swipeLayout.setOnRefreshListener(this);
            onRefresh();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the removals in onStop.
        MTPlayerManager.getInstance(AppContext.context).addCallbacks(this);
        StoryContentProviderMapper.getInstance(AppContext.context).addObserver(this);

        // Events during the stopped period were not received, so the current track and download
        // states are read fresh on each resume.
        adapter.setCurrentTrack(MTPlayerManager.getInstance(AppContext.context).getCurTack());
        adapter.setDownloadStates(StoryContentProviderMapper.getInstance(AppContext.context).getDownloadStoryM());
    }

    @Override
    public void onStop() {
        super.onStop();
        MTPlayerManager.getInstance(AppContext.context).removeCallbacks(this);
        StoryContentProviderMapper.getInstance(AppContext.context).deleteObserver(this);
    }

    /**
     * Does nothing unless the response has result 1 and a non-empty list. It maps every entity to
     * a Track, registers the list with the mapper and replaces the adapter's tracks, so a cached
     * list is overwritten by the later server list, not merged.
     */
    private void appendHistory(HistoryResponseBean historyBean) {
        if (historyBean != null && historyBean.getResult() == 1 && historyBean.getInfo() != null && historyBean.getInfo().getList() != null && historyBean.getInfo().getList().size() > 0) {
            List<Track> tracks = new ArrayList<Track>(historyBean.getInfo().getList().size());
            for (EntityBean entity : historyBean.getInfo().getList()) {
                Track track = new Track();
                bindTrackFromEntity(track, entity);
                tracks.add(track);
            }
            StoryContentProviderMapper.getInstance(AppContext.context).addTrackList(tracks);
            adapter.setTracks(tracks);
        }
    }

    @Override
    public void onRefresh() {
        // History chain: io thread reads the cache, main thread shows it and starts the request,
        // io thread writes the response to the cache, main thread shows it. Both the read and the
        // write use the key built from the stored user id plus "@History2".
        if (getActivity() instanceof HistoryActivity) {
            // A refresh restarts paging, so the request below asks for page 1 again.
            swipeLayout.setTag(1);
            Observable.just(SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID") + "@History2").observeOn(Schedulers.io()).map(new Func1<String, HistoryResponseBean>() {
                @Override
                public HistoryResponseBean call(String key) {
                    return loadHistoryCache(key);
                }

                public HistoryResponseBean loadHistoryCache(String key) {//文件读取-->耗时操作
                    // Only the first refresh in this fragment reads the file; any other call, or a
                    // read that throws, yields null.
                    if (!requested) {//加双重检查呗。
                        synchronized (PictureBookPlayListFragment.class) {
                            if (!requested) {
                                try {
                                    requested = true;
                                    return FileUtils.loadCache(key, HistoryResponseBean.class);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    return null;
                }
            }).observeOn(AndroidSchedulers.mainThread()).flatMap(new Func1<HistoryResponseBean, Observable<HistoryResponseBean>>() {
                @Override
                public Observable<HistoryResponseBean> call(HistoryResponseBean history) {
                    return fetchHistory(history);
                }

                public Observable<HistoryResponseBean> fetchHistory(HistoryResponseBean history) {//-->耗时操作
                    // A null here means no cache was read or usable, and only the network result
                    // will be shown.
                    if (history != null) {
                        appendHistory(history);
                    }
                    // Requests the page held in the tag (1 after a refresh), with 2 and 20 passed
                    // as the first two arguments.
                    return ApiClient.apiService.findCateGoryDetailLog(2, 20, (int) swipeLayout.getTag()).subscribeOn(Schedulers.io());
                }
            }).observeOn(Schedulers.io()).map(new Func1<HistoryResponseBean, HistoryResponseBean>() {
                @Override
                public HistoryResponseBean call(HistoryResponseBean s) {
                    return saveHistoryCache(s);
                }

                // The response is written to the cache as it is, whatever its result code, and
                // passed on unchanged to the subscriber.
                public HistoryResponseBean saveHistoryCache(HistoryResponseBean history) {//-->耗时操作
                    String historyF = SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID") + "@History2";
                    FileUtils.saveCache(historyF, history);
                    return history;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseSubscriber<HistoryResponseBean>(HistoryResponseBean.class) {
                @Override
                public void onResult(HistoryResponseBean history) {
                    // The spinner stops only in onResult; appendHistory then ignores a response
                    // without result 1 or without items.
                    swipeLayout.setRefreshing(false);
                    appendHistory(history);
                }
            });
        } else if (getActivity() instanceof DownloadActivity) {
            // Download chain: provider query on an io thread, then cursor mapping and adapter
            // update on the main thread.
            Observable.just(getArguments().getInt("type")).observeOn(Schedulers.io()).map(new Func1<Integer, Cursor>() {
                @Override
                public Cursor call(Integer integer) {
                    return queryTracks(integer);
                }

                public Cursor queryTracks(Integer type) {
                    // A type argument of 1 selects tracks whose banner_type equals "8"; any other
                    // value selects all tracks whose banner_type differs from it.
                    String select = 1 == getArguments().getInt("type") ? "=?" : "!=?";
                    return AppContext.context.getContentResolver().query(Uri.parse("content://" + AppContext.context.getPackageName() + ".story.provider/track"), null, "banner_type" + select, new String[]{"8"}, null, null);
                }
            }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Cursor, List<Track>>() {
                @Override
                public List<Track> call(Cursor cursor) {
                    return cursorToTracks(cursor);
                }

                public List<Track> cursorToTracks(Cursor c) {
                    // The cursor is read from its current position to the end, and each row
                    // becomes one Track. The list is registered with the mapper before the cursor
                    // is closed.
                    List<Track> tracks = new ArrayList<Track>(c.getCount());
                    while (c.moveToNext()) {
                        Track track = new Track();
                        bindTrackFromCursor(track, c);
                        tracks.add(track);
                    }
                    StoryContentProviderMapper.getInstance(AppContext.context).addTrackList(tracks);
                    FileUtils.closeQuietly(c);
                    return tracks;
                }
            }).subscribe(new rx.Observer<List<Track>>() {
                @Override
                public void onNext(List<Track> tracks) {
                    onTracksLoaded(tracks);
                }

                @Override
                public void onCompleted() {
                    // The spinner is switched off in whichever of onNext, onCompleted or onError
                    // runs first; the isRefreshing check makes the later calls no-ops.
                    if (swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(false);
                    }
                }

                public void onTracksLoaded(List<Track> tracks) {
                    if (swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(false);
                    }
                    adapter.setTracks(tracks);
                }
            });
        }
    }

    @Override
    public void setEnableGesture2(boolean enable) {
        adapter.setEnableGesture2(enable);
    }

    @Override
    public void finishAfterSwipe() {
        adapter.finishAfterSwipe();
    }

    @Override
    public void initSwipeBack() {
        // Deletes the selected items in the way that fits the host activity, then lets the adapter
        // finish the swipe-back only if the delete succeeded. An empty or null selection does
        // nothing.
        HashSet<Track> tracks = adapter.getSelectedTracks();
        if (tracks != null && tracks.size() > 0) {
            if (getActivity() instanceof HistoryActivity) {
                showLoading("删除阅读历史...");
                StringBuilder ids = new StringBuilder();
                for (Track track : tracks) {
                    // Builds a comma-joined list of history ids; the trailing comma is cut off
                    // next, for example "12,34," becomes "12,34". The size check above ensures the
                    // string is not empty.
                    ids.append(track.getHistoryId()).append(",");
                }
                String id = ids.toString();
                id = id.substring(0, id.length() - 1);
                ApiClient.apiService.deleteReadHistory(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseSubscriber<BaseResponseBean>(BaseResponseBean.class) {
                    @Override
                    public void onResult(BaseResponseBean response) {
                        hideLoading();
                        if (response.getResult() == 1) {
                            // The adapter is told to finish only on result 1. With any other
                            // result only the loading dialog is closed.
                            adapter.initSwipeBack();
                        }
                    }
                });
            } else if (getActivity() instanceof DownloadActivity) {
                showLoading("删除下载记录...");
                StringBuilder ins = new StringBuilder();
                // Builds one "class_id = ?" clause per selected track, joined with OR. For two
                // tracks this gives "class_id = ? OR class_id = ?", filled in HashSet iteration
                // order from the ids array below.
                for (int i = 0; i < tracks.size(); i++) {
                    ins.append("class_id").append(" = ?");
                    if (i < tracks.size() - 1) {
                        ins.append(" OR ");
                    }
                }
                String[] ids = new String[tracks.size()];
                int i = 0;
                for (Track track : tracks) {
                    ids[i] = track.getClass_id();
                    ++i;
                }
                // The provider delete runs right here on the calling thread, so hideLoading comes
                // after it returns, whatever the count.
                int count = AppContext.context.getContentResolver().delete(Uri.parse("content://" + AppContext.context.getPackageName() + ".story.provider/track"), ins.toString(), ids);
                if (count > 0) {
                    adapter.initSwipeBack();
                }
                hideLoading();
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (getActivity() instanceof HistoryActivity) {
            // Asks for the page after the one in the tag but does not move the tag until the
            // server confirms. With tag 1 it requests page 2, and after result 1 the tag becomes
            // 2, so a failed request repeats the same page.
            ApiClient.apiService.findCateGoryDetailLog(2, 20, (int) swipeLayout.getTag() + 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseSubscriber<HistoryResponseBean>(HistoryResponseBean.class) {
                @Override
                public void onResult(HistoryResponseBean history) {
                    swipeLayout.setLoadingMore(false);
                    if (history.getResult() == 1) {
                        swipeLayout.setTag((int) swipeLayout.getTag() + 1);
                        if (history.getInfo() != null && history.getInfo().getList() != null && history.getInfo().getList().size() > 0) {
                            List<Track> tracks = new ArrayList<Track>(history.getInfo().getList().size());
                            for (EntityBean entity : history.getInfo().getList()) {
                                Track track = new Track();
                                bindTrackFromEntity(track, entity);
                                tracks.add(track);
                            }
                            // Unlike a refresh, these tracks are appended and not registered with
                            // the mapper. notifyDataSetChanged makes the observer's onChanged
                            // re-check the empty state.
                            adapter.appendTracks(tracks);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps one provider row to a Track. class_cover, title and class_id each fill two fields, and
     * voted is true only for the stored value 1. History id, create time and free flag are not
     * set, because the row has no such columns.
     */
    static void bindTrackFromCursor(Track track, Cursor c) {
        track.setBannerType(c.getInt(c.getColumnIndex("banner_type")));
        track.setCount(c.getInt(c.getColumnIndex("count")));
        track.setDescription(c.getString(c.getColumnIndex("description")));
        track.setId(c.getString(c.getColumnIndex("class_id")));
        track.setImgUrl(c.getString(c.getColumnIndex("class_cover")));
        track.setLengthTime(c.getInt(c.getColumnIndex("length_time")));
        track.setNumber(c.getInt(c.getColumnIndex("number")));
        track.setNumJoin(c.getInt(c.getColumnIndex("num_join")));
        track.setPointPraise(c.getInt(c.getColumnIndex("point_praise")));
        track.setScreen(c.getString(c.getColumnIndex("screen")));
        track.setSize(c.getInt(c.getColumnIndex("size")));
        track.setStar(c.getInt(c.getColumnIndex("star")));
        track.setStatus(c.getInt(c.getColumnIndex("status")));
        track.setTitle(c.getString(c.getColumnIndex("title")));
        track.setUrl(c.getString(c.getColumnIndex("url")));
        track.setUserId(c.getString(c.getColumnIndex("user_id")));
        track.setVoted(1 == c.getInt(c.getColumnIndex("voted")));
        track.setClass_cover(c.getString(c.getColumnIndex("class_cover")));
        track.setClass_name(c.getString(c.getColumnIndex("title")));
        track.setClass_id(c.getString(c.getColumnIndex("class_id")));
        track.setTypeStr(c.getString(c.getColumnIndex("typeStr")));
        track.setPointPraiseStr(c.getString(c.getColumnIndex("pointPraiseStr")));
        track.setNumJoinStr(c.getString(c.getColumnIndex("numJoinStr")));
    }

    /**
     * Maps a server entity to a Track, copying imgUrl, title and id also into class_cover,
     * class_name and class_id. This keeps items from both sources carrying the same class fields,
     * and deletes by class_id rely on that.
     */
    public static void bindTrackFromEntity(Track track, EntityBean entity) {
        track.setBannerType(entity.getBannerType());
        track.setCount(entity.getCount());
        track.setCreateTime(entity.getCreateTime());
        track.setDescription(entity.getDescription());
        track.setId(entity.getId());
        track.setImgUrl(entity.getImgUrl());
        track.setLengthTime(entity.getLengthTime());
        track.setNumber(entity.getNumber());
        track.setNumJoin(entity.getNumJoin());
        track.setPointPraise(entity.getPointPraise());
        track.setScreen(entity.getScreen());
        track.setSize(entity.getSize());
        track.setStar(entity.getStar());
        track.setStatus(entity.getStatus());
        track.setTitle(entity.getTitle());
        track.setUrl(entity.getUrl());
        track.setUserId(entity.getUserId());
        track.setVoted(entity.isVoted());
        track.setClass_cover(entity.getImgUrl());
        track.setClass_name(entity.getTitle());
        track.setClass_id(entity.getId());
        track.setHistoryId(entity.getHistoryId());
        track.setFree(entity.isFree());
        track.setNumJoinStr(entity.getNumJoinStr());
        track.setPointPraiseStr(entity.getPointPraiseStr());
        track.setTypeStr(entity.getTypeStr());
    }

    @Override
    public void onPlaybackStatusChanged(String state, int errorCode) {
        // Any status change re-reads the current track, so the adapter can mark the playing item.
        adapter.setCurrentTrack(MTPlayerManager.getInstance(AppContext.context).getCurTack());
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void playModeChanged(int playMode) {
    }

    @Override
    public void setCurrentMediaId(String mediaId) {
    }

    @Override
    public void onError(String error) {
        // Shows a toast with the player's error text after a fixed prefix.
        ToastUtils.showToast("播放异常:" + error);
    }

    @Override
    public void timedOffChanged(int mode, int lastTime) {
    }

    @Override
    public void updatePosition(int position, int duration) {
    }

    @Override
    public void update(java.util.Observable observable, Object data) {
        // Called by StoryContentProviderMapper while this fragment is registered; the data
        // argument is ignored, and the full download-state map is read again.
        adapter.setDownloadStates(StoryContentProviderMapper.getInstance(AppContext.context).getDownloadStoryM());
    }
}
