/*
 * Shows a list of audio tracks followed by one blank footer row, using the vlayout delegate
 * adapter with a linear layout. Each bind shows the track's text, praise and play counts and
 * download status, and installs click handlers for voting, downloading and playback. Playback and
 * download run only if the purchase is bought, the track is free, or the host is the download or
 * history screen; otherwise a purchase web page opens. The three swipe-back hooks run an edit
 * mode: toggle it, select every track, then remove the selected tracks. Purchase, selection and
 * the highlighted current track are shared state that every bind reads.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.SwipeBackHost;
import com.elrotro.appstore.config.job.AddReadHistoryJob;
import com.elrotro.appstore.config.job.VoteBannerDetailJob;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.bean.PurchaseBean;
import com.elrotro.appstore.pb.ui.AudioDetailsActivity;
import com.elrotro.appstore.pb.ui.DownloadActivity;
import com.elrotro.appstore.pb.ui.HistoryActivity;
import com.elrotro.appstore.pb.ui.MusicPlayActivity;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pb.util.JobManagerHolder;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.view.DownloadView;
import com.elrotro.media.Track;
import com.elrotro.media.network.Download;
import com.elrotro.media.network.IDownload;
import com.elrotro.media.network.MTDownloadManager;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.utils.StoryContentProviderMapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Holds its host activity weakly, so a row click after the activity is gone finds null and skips
 * the screen-specific branches.
 */
public class TrackListAdapter extends DelegateAdapter.Adapter<TrackListAdapter.TrackViewHolder> implements SwipeBackHost {

    /**
     * Track rows map one-to-one to adapter positions 0 to size minus 1; the footer takes the next
     * position.
     */
    private List<Track> tracks = new ArrayList<>(35);
    /**
     * Tracks picked in edit mode; membership depends on Track's equals and hashCode.
     */
    private HashSet<Track> selectedTracks = new HashSet<>();
    private PurchaseBean purchase;
    /**
     * Keyed by track class id; only key presence is read, and a present key marks the row with
     * download status 8 and no download click.
     */
    private HashMap<String, String> downloadStates;

    /**
     * Track whose row is tinted; matched by class id ignoring case, not by object identity.
     */
    private Track currentTrack;
    /**
     * When true, rows show a select mark instead of the download and free views, and a row tap
     * toggles selection.
     */
    private boolean editMode;
    /**
     * Never changed inside this class, so the delete buttons stay hidden unless the default is
     * changed.
     */
    private boolean deleteVisible;
    WeakReference<Activity> activityRef;

    public TrackListAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void setDownloadStates(HashMap<String, String> downloadStates) {
        this.downloadStates = downloadStates;
        notifyDataSetChanged();
    }

    public HashSet<Track> getSelectedTracks() {
        return selectedTracks;
    }

    /**
     * Rebinds all rows because the old and new highlighted rows can be anywhere in the list.
     */
    public void setCurrentTrack(Track currentTrack) {
        this.currentTrack = currentTrack;
        notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_audio_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is an empty footer item
        return position == getItemCount() - 1 ? 1 : 0;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public PurchaseBean getPurchase() {
        return purchase;
    }

    /**
     * View type 1 (the footer) is only made invisible, not hidden, so it still takes up space at
     * the end of the list.
     */
    @Override
    public void onBindViewHolder(TrackViewHolder holder, final int position) {
        if (getItemViewType(position) == 0) {
            holder.itemView.setVisibility(View.VISIBLE);
            final Track track = tracks.get(position);
            holder.coverView.setImageURI(track.getClass_cover());
            holder.nameText.setText(track.getClass_name());
            // An empty description falls back to one of two fixed labels, chosen by whether the
            // banner type is 7.
            holder.subNameText.setText(TextUtils.isEmpty(track.getDescription()) ? 7 == track.getBannerType() ? "晚安故事" : "5分钟悄悄话" : track.getDescription());
            // The class id tag links this view to its download: the cancel branch below cancels by
            // this tag.
            holder.downloadView.setTag(track.getClass_id());

            holder.selectView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            holder.downloadView.setVisibility(editMode ? View.GONE : View.VISIBLE);
            holder.freeFlagView.setVisibility(editMode ? View.GONE : View.VISIBLE);
            holder.deleteButton.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);
            holder.selectView.setImageResource(selectedTracks.contains(track) ? R.drawable.user_ic_supervise_select : R.drawable.user_ic_supervise_unselect);
            // On the download screen, vote state and praise count come from the shared track map
            // by class id, overwriting the list's copy.
            if (activityRef.get() != null && activityRef.get() instanceof DownloadActivity) {
                Track trackInfo = StoryContentProviderMapper.getInstance(AppContext.context).mTrackMap.get(track.getClass_id());
                if (trackInfo != null) {
                    track.setVoted(trackInfo.isVoted());
                    track.setPointPraise(trackInfo.getPointPraise());
                }
            }
            holder.praiseText.setText(track.getPointPraiseStr());
            holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(AppContext.context.getResources().getDrawable(track.isVoted() ? R.drawable.ic_like_press : R.drawable.ic_like_nor), null, null, null);
            holder.playText.setText(track.getNumJoinStr());
            // Minutes and seconds with no zero padding: 125 seconds shows as "2:5".
            holder.timeText.setText(track.getLengthTime() / 60 + ":" + (track.getLengthTime() % 60));
            // Holders are recycled, so status and listeners are reset before binding; a matching
            // download, if any, then rebinds its own state.
            holder.downloadView.notifyStatus(1);
            holder.downloadView.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
            IDownload download = MTDownloadManager.getInstance(AppContext.context).find(track.getClass_id());
            if (download != null) {
                download.bindView(holder.downloadView);
            }
            // Voting is local first: the flag is set, a background vote job is queued with the
            // stored user id, and only this row rebinds. Once voted, the listener is cleared.
            if (!track.isVoted()) {
                holder.praiseText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        track.setVoted(true);
                        JobManagerHolder.getJobManager(AppContext.context).addJobInBackground(new VoteBannerDetailJob(track.getBannerType(), track.getClass_id(), SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID")));
                        notifyItemChanged(tracks.indexOf(track));
                    }
                });
            } else {
                holder.praiseText.setOnClickListener(null);
            }

            if (currentTrack != null && currentTrack.getClass_id().equalsIgnoreCase(track.getClass_id())) {
                holder.nameText.setTextColor(Color.parseColor("#ff7656"));
                holder.subNameText.setTextColor(Color.parseColor("#ff7656"));
            } else {
                holder.nameText.setTextColor(Color.parseColor("#585858"));
                holder.subNameText.setTextColor(Color.parseColor("#949494"));
            }
            // In edit mode only selection toggling is wired; the download listener stays null from
            // the reset above.
            if (editMode) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedTracks.contains(track)) {
                            selectedTracks.remove(track);
                        } else {
                            selectedTracks.add(track);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Since && binds tighter than ||, this reads (bought purchase) or free
                        // track or download screen or history screen.
                        if (purchase != null && purchase.isPurchased() || track.isFree() || activityRef.get() instanceof DownloadActivity || activityRef.get() instanceof HistoryActivity) {
                            // Tapping the current track while it plays pauses it; any other tap
                            // starts playback.
                            if (currentTrack != null && currentTrack.equals(track) && MTPlayerManager.getInstance(AppContext.context).isPlaying()) {
                                MTPlayerManager.getInstance(AppContext.context).pause();
                            } else {
                                if (purchase != null && purchase.isPurchased() || activityRef.get() instanceof DownloadActivity || activityRef.get() instanceof HistoryActivity) {
                                    MTPlayerManager.getInstance(AppContext.context).play(tracks, tracks.indexOf(track));
                                } else {
                                    // Without a purchase, only free tracks are queued. Example:
                                    // tracks [A paid, B free, C free], tapping C plays [B, C] from
                                    // index 1.
                                    ArrayList<Track> freeTracks = new ArrayList<>();
                                    for (Track t : tracks) {
                                        if (t.isFree()) {
                                            freeTracks.add(t);
                                        }
                                    }
                                    MTPlayerManager.getInstance(AppContext.context).play(freeTracks, freeTracks.indexOf(track));
                                }
                                // The player screen opens only from the audio details screen; the
                                // other hosts stay in place.
                                if (activityRef.get() != null && activityRef.get() instanceof AudioDetailsActivity) {
                                    MusicPlayActivity.launch(activityRef.get());
                                }
                            }
                            // Queued on every allowed tap, including one that only pauses.
                            JobManagerHolder.getJobManager(AppContext.context).addJobInBackground(new AddReadHistoryJob("2", track.getId() + "", SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID")));
                        } else {
                            // A paid track with no purchase does nothing; otherwise a shop page
                            // for the purchase's config id opens.
                            if (purchase != null && activityRef.get() != null) {
                                H5WebViewActivity.launch(activityRef.get(), AppInfoUtils.buildUrlWithCommonParams("https://www.store.example:443/myhtml/shopMall/html/bookInfo.html?skuConfId=" + purchase.getConfId()));
                            }
                        }
                    }
                });
                holder.freeFlagView.setVisibility(track.isFree() ? View.VISIBLE : View.GONE);
                // Rows already in the download states map get no download click handler.
                if (downloadStates != null && downloadStates.containsKey(track.getClass_id())) {
                    holder.downloadView.notifyStatus(8);
                } else {
                    holder.downloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (purchase != null && purchase.isPurchased() || track.isFree() || activityRef.get() instanceof DownloadActivity || activityRef.get() instanceof HistoryActivity) {
                                // The tap toggles: with no download for this class id it registers
                                // one bound to this view; otherwise it cancels by the view's tag.
                                // Both paths rebind the row.
                                if (MTDownloadManager.getInstance(AppContext.context).find(track.getClass_id()) == null) {
                                    Download download = new Download();
                                    download.setTrack(track);
                                    download.setUrl(track.getUrl());
                                    download.setTag(track.getClass_id());
                                    download.bindView(holder.downloadView);
                                    MTDownloadManager.getInstance(AppContext.context).putDownload(download);
                                    notifyItemChanged(tracks.indexOf(track));
                                } else {
                                    MTDownloadManager.getInstance(AppContext.context).cancelByTag(holder.downloadView.getTag());
                                    notifyItemChanged(tracks.indexOf(track));
                                }
                            } else {
                                if (purchase != null && activityRef.get() != null) {
                                    H5WebViewActivity.launch(activityRef.get(), AppInfoUtils.buildUrlWithCommonParams("https://www.store.example:443/myhtml/shopMall/html/bookInfo.html?skuConfId=" + purchase.getConfId()));
                                }
                            }
                        }
                    });
                }
            }
        } else {
            holder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer; with 3 tracks the count is 4 and position 3 is blank.
        return 1 + tracks.size();
    }

    @Override
    public void setEnableGesture2(boolean canSwipeBack) {
        editMode = canSwipeBack;
        selectedTracks.clear();
        notifyDataSetChanged();
    }

    @Override
    public void finishAfterSwipe() {
        selectedTracks.addAll(tracks);
        notifyDataSetChanged();
    }

    @Override
    public void initSwipeBack() {
        for (Track t : selectedTracks) {
            if (tracks.contains(t)) {
                notifyItemRemoved(tracks.indexOf(t));
                tracks.remove(t);
            }
        }
        selectedTracks.clear();
    }

    public void setTracks(List<Track> tracks1) {
        // A null or empty list is ignored, so these setters can't clear the list.
        if (tracks1 != null && tracks1.size() > 0) {
            tracks.clear();
            tracks.addAll(tracks1);
            notifyDataSetChanged();
        }
    }

    public void setTracksAndPurchase(List<Track> tracks1, PurchaseBean purchase) {
        // The purchase is replaced even when the track list is ignored.
        this.purchase = purchase;
        if (tracks1 != null && tracks1.size() > 0) {
            tracks.clear();
            tracks.addAll(tracks1);
            notifyDataSetChanged();
        }
    }

    public void appendTracks(List<Track> tracks1) {
        if (tracks1 != null && tracks1.size() > 0) {
            tracks.addAll(tracks1);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's subviews once so bind only sets their content.
     */
    class TrackViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView selectView;
        AppCompatImageView deleteButton;
        SimpleDraweeView coverView;
        AppCompatTextView nameText, subNameText, timeText, playText, praiseText, freeFlagView;
        DownloadView downloadView;

        public TrackViewHolder(View itemView) {
            super(itemView);
            downloadView = (DownloadView) itemView.findViewById(R.id.downloadStatus);
            selectView = (AppCompatImageView) itemView.findViewById(R.id.selectSign);
            deleteButton = (AppCompatImageView) itemView.findViewById(R.id.buttonDelete);
            praiseText = (AppCompatTextView) itemView.findViewById(R.id.voiceStarText);
            timeText = (AppCompatTextView) itemView.findViewById(R.id.voiceTimeText);
            playText = (AppCompatTextView) itemView.findViewById(R.id.voicePlayText);
            subNameText = (AppCompatTextView) itemView.findViewById(R.id.subNameText);
            nameText = (AppCompatTextView) itemView.findViewById(R.id.nameText);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.cover);
            freeFlagView = (AppCompatTextView) itemView.findViewById(R.id.freeFlag);
        }
    }
}
