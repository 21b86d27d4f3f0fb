/*
 * Shows a list of audio tracks, where each row can be liked, removed or tapped to play or pause.
 * setTracks fills the list and setCurrentTrack marks one track, and both rebind every row.
 * bindItem compares each row with currentTrack to pick its text colour, hide its delete button and
 * decide whether a tap pauses or plays. The like, remove and play actions go through shared
 * singletons (the player manager, the job manager and a cached track map) and then refresh the
 * whole list.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.config.job.VoteBannerDetailJob;
import com.elrotro.appstore.pb.util.JobManagerHolder;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.view.DownloadView;
import com.elrotro.media.Track;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.utils.StoryContentProviderMapper;

import java.util.ArrayList;
import java.util.List;

public class AudioListAdapter extends RecyclerView.Adapter {
    /**
     * Adapter-owned list that setTracks copies into, so the caller's list is not held. The play
     * action hands this same list to the player.
     */
    private List<Track> tracks = new ArrayList<>();
    /**
     * When null, no row is highlighted and every row shows its delete button.
     */
    private Track currentTrack;

    class AudioViewHolder extends RecyclerView.ViewHolder {
        DownloadView downloadStatus;
        AppCompatImageView selectSignView;
        SimpleDraweeView coverView;
        AppCompatTextView nameText;
        AppCompatTextView subNameText;
        AppCompatTextView voicePlayText;
        AppCompatTextView voiceTimeText;
        AppCompatTextView voiceStarText;
        AppCompatImageView buttonDelete;
        AppCompatTextView freeFlag;

        public AudioViewHolder(View itemView) {
            super(itemView);
            downloadStatus = (DownloadView) itemView.findViewById(R.id.downloadStatus);
            selectSignView = (AppCompatImageView) itemView.findViewById(R.id.selectSign);
            buttonDelete = (AppCompatImageView) itemView.findViewById(R.id.buttonDelete);
            voiceStarText = (AppCompatTextView) itemView.findViewById(R.id.voiceStarText);
            voiceTimeText = (AppCompatTextView) itemView.findViewById(R.id.voiceTimeText);
            voicePlayText = (AppCompatTextView) itemView.findViewById(R.id.voicePlayText);
            subNameText = (AppCompatTextView) itemView.findViewById(R.id.subNameText);
            nameText = (AppCompatTextView) itemView.findViewById(R.id.nameText);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.cover);
            freeFlag = (AppCompatTextView) itemView.findViewById(R.id.freeFlag);
        }
    }

    /**
     * A null or empty argument empties the list instead of being ignored. Both branches rebind
     * every row.
     */
    public void setTracks(List<Track> t) {
        if (null != t && t.size() > 0) {
            this.tracks.clear();
            this.tracks.addAll(t);
            notifyDataSetChanged();
        } else {
            this.tracks.clear();
            notifyDataSetChanged();
        }
    }

    public AudioViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_audio_item, parent, false));
    }

    public void bindItem(AudioViewHolder holder, int position) {
        Track item = tracks.get(position);
        // Drops the listener left from a recycled row before a new one is attached at the end of
        // the method.
        holder.itemView.setOnClickListener(null);
        holder.coverView.setImageURI(item.getClass_cover());
        holder.nameText.setText(item.getClass_name());
        // If the description is empty, banner type 7 picks the first fixed label and any other
        // type picks the second.
        holder.subNameText.setText(TextUtils.isEmpty(item.getDescription()) ? (
                7 == item.getBannerType() ? "晚安故事" : "5分钟悄悄话")
                : item.getDescription());
        // The download, selection and free markers are always hidden in this list.
        holder.downloadStatus.setVisibility(View.GONE);
        holder.selectSignView.setVisibility(View.GONE);
        holder.freeFlag.setVisibility(View.GONE);
        holder.voiceStarText.setText(item.getPointPraiseStr());
        // The cache lookup is keyed by class id and copies both the vote flag and the like count.
        // Once the track is marked voted, the lookup is skipped on later binds.
        if (!item.isVoted()) {
            // Take the vote state from the locally cached track, if there is one
            Track tr = StoryContentProviderMapper.getInstance(AppContext.instance).mTrackMap.get(
                    item.getClass_id()
            );
            if (null!=tr){
                item.setVoted(tr.isVoted());
                item.setPointPraise(tr.getPointPraise());
            }
        }
        if (!item.isVoted()) {
            // A tap marks the track voted, adds one like and queues a vote job with the banner
            // type, class id and stored user id. The rebind then swaps the icon, and the else
            // branch removes this listener.
            holder.voiceStarText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setVoted(true);
                    item.setPointPraise(item.getPointPraise() + 1);
                    JobManagerHolder.getJobManager(AppContext.instance).addJobInBackground(new VoteBannerDetailJob(item.getBannerType(), item.getClass_id(), SharedPrefs.getString(AppContext.instance, "SP_KEY_USER_ID")));
                    AudioListAdapter.this.notifyDataSetChanged();
                }
            });
        } else {
            holder.voiceStarText.setOnClickListener(null);
        }
        holder.voiceStarText.setCompoundDrawablesWithIntrinsicBounds(AppContext.instance.getResources().getDrawable(item.isVoted() ? R.drawable.ic_like_press : R.drawable.ic_like_nor), null, null, null);
        holder.voicePlayText.setText(item.getNumJoinStr());
        // Splits the length by 60 without zero padding, so 125 shows as "2:5".
        holder.voiceTimeText.setText(item.getLengthTime() / 60 + ":" + item.getLengthTime() % 60);
        // Uses equals, so only the row equal to currentTrack hides its delete button.
        holder.buttonDelete.setVisibility(null == currentTrack || !currentTrack.equals(item) ? View.VISIBLE : View.GONE);
        holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the track from the player's playlist, then from this list at the
                // position captured when the row was bound.
                MTPlayerManager.getInstance(AppContext.instance).removeTrackToPlayList(item);
                tracks.remove(position);
                notifyDataSetChanged();
            }
        });

        // The highlight matches on class id, ignoring case, while delete visibility and tap
        // handling use equals.
        if (null != currentTrack && currentTrack.getClass_id().equalsIgnoreCase(item.getClass_id())) {
            holder.nameText.setTextColor(Color.parseColor("#ff7656"));
            holder.subNameText.setTextColor(Color.parseColor("#ff7656"));
        } else {
            holder.nameText.setTextColor(Color.parseColor("#585858"));
            holder.subNameText.setTextColor(Color.parseColor("#949494"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses only when this row equals currentTrack and the player status is 3.
                // Otherwise it plays the whole list starting at this row.
                if (null != currentTrack && currentTrack.equals(item) && MTPlayerManager.getInstance(AppContext.instance).getStatus() == 3) {
                    MTPlayerManager.getInstance(AppContext.instance).pause();
                } else {
                    MTPlayerManager.getInstance(AppContext.instance).play(tracks, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemViewHolder, so the cast holds.
        bindItem((AudioViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setCurrentTrack(Track currentTrack) {
        this.currentTrack = currentTrack;
        notifyDataSetChanged();
    }

    public int getCurrentIndex() {
        // Returns -1 when there is no current track, or when indexOf does not find it in the list.
        return null == tracks || null == currentTrack ? -1 : tracks.indexOf(currentTrack);
    }
}
