/*
 * RecyclerView adapter listing a story's chapters, one row each with number, name and formatted
 * duration. The row whose audio id equals the current track's id is highlighted; any other row
 * shows a badge based on purchase and free flags. The constructor reads the current track from the
 * MTPlayerManager singleton. refresh later swaps in a new track and chapter set and redraws. Each
 * holder keeps its last bound position so that a row click passes that chapter to the listener.
 */
package com.elrotro.appstore.pstory.adpter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrotro.appstore.pstory.R;
import com.elrotro.appstore.pstory.common.DurationFormatter;
import com.elrotro.appstore.pstory.bean.StoryChapterBean;
import com.elrotro.media.Track;
import com.elrotro.media.player.MTPlayerManager;

import java.util.ArrayList;
import java.util.List;

public class PlaylistChapterAdapter extends RecyclerView.Adapter {
    private List<StoryChapterBean> chapters = new ArrayList<>();
    private Context context;
    public OnChapterClickListener listener;
    private MTPlayerManager playerManager;
    private static final String TAG = PlaylistChapterAdapter.class.getSimpleName();
    private Track currentTrack;

    public PlaylistChapterAdapter(List<StoryChapterBean> chapters, Context context, OnChapterClickListener listener) {
        // The list is kept by reference, so refresh's clear and addAll also change the caller's
        // list.
        this.chapters = chapters;
        this.context = context;
        this.listener = listener;
        playerManager = MTPlayerManager.getInstance(context);
        currentTrack = playerManager.getCurTack();
    }

    public void refresh(Track track, List<StoryChapterBean> chapterList) {
        Log.i(TAG, "refresh                track  " + track);
        Log.i(TAG, "refresh                chapterList  " + chapterList);
        // A null track makes the whole call a no-op: neither the track nor the list is replaced.
        if (track != null) {
            currentTrack = track;
            chapters.clear();
            chapters.addAll(chapterList);
            // Rebinding every row re-evaluates which row matches the new current track.
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindPlaylistViewHolder((PlaylistViewholder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPlaylistViewHolder(parent, viewType);
    }

    public PlaylistViewholder createPlaylistViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to RecyclerView while still using parent for
        // layout params.
        View root = LayoutInflater.from(context).inflate(R.layout.pstory_item_story_playlist, parent, false);
        return new PlaylistViewholder(root);
    }

    public void bindPlaylistViewHolder(PlaylistViewholder holder, int position) {
        // Stored for the click handler, which reads chapters at this position when tapped.
        holder.position = position;
        StoryChapterBean chapter = chapters.get(position);
        // Shown 1-based: position 0 displays "1".
        holder.mChapterNumber.setText("" + (position + 1));
        holder.mChapterName.setText(chapter.getName());
        holder.mChapterTime.setText(DurationFormatter.formatDuration(chapter.getDuration()));
        // Both branches set every text color and the badge background, because a recycled holder
        // would otherwise keep the previous row's highlight or badge.
        if (currentTrack != null && currentTrack.getId().equals(chapter.getAudiosId())) {
            holder.mChapterTime.setTextColor(context.getResources().getColor(R.color.tc_playlist_chapter_name));
            holder.mChapterName.setTextColor(context.getResources().getColor(R.color.tc_playlist_chapter_name));
            holder.mChpterFreeLable.setBackground(context.getResources().getDrawable(R.drawable.pstory_bg_playlist_playing));
            holder.mChapterNumber.setTextColor(context.getResources().getColor(R.color.tc_playlist_chapter_name));
        } else {
            holder.mChapterName.setTextColor(context.getResources().getColor(R.color.tc_playlist_chapter_name_unfree));
            holder.mChapterTime.setTextColor(context.getResources().getColor(R.color.tc_playlist_chapter_name_unfree));
            holder.mChapterNumber.setTextColor(context.getResources().getColor(R.color.tc_playlist_chapter_name_unfree));
            // Badge order: purchased (getBuyed() == 1) shows none; otherwise getFree() == 1 shows
            // pstory_img_playlist_chapter_unfree, and anything else shows the lock image.
            if (chapter.getBuyed() == 1) {
                holder.mChpterFreeLable.setBackground(null);
            } else {
                if (chapter.getFree() == 1) {
                    holder.mChpterFreeLable.setBackground(context.getResources().getDrawable(R.drawable.pstory_img_playlist_chapter_unfree));
                } else {
                    holder.mChpterFreeLable.setBackground(context.getResources().getDrawable(R.drawable.pstory_img_lock_playlist));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Evaluates to chapters.size() in both cases, so an empty list yields zero rows.
        return chapters.size() == 0 ? 0 : chapters.size();
    }


    class PlaylistViewholder extends RecyclerView.ViewHolder {

        @BindView(R.id.txt_playlist_chapter_number)
        TextView mChapterNumber;
        @BindView(R.id.txt_playlist_chapter_name)
        TextView mChapterName;
        @BindView(R.id.txt_playlist_chapter_time)
        TextView mChapterTime;
        @BindView(R.id.img_playlist_chapter_free)
        ImageView mChpterFreeLable;
        /**
         * Last position this holder was bound to, updated on every bind, so a recycled holder
         * reports its current row.
         */
        int position;

        public PlaylistViewholder(@NonNull final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the chapter at click time, so the listener gets whatever chapter
                    // now sits at the stored position.
                    listener.onChapterClick(chapters.get(position));
                }
            });
        }
    }

    /**
     * Callback for a tapped row; the adapter calls it with the row's chapter bean.
     */
    public interface OnChapterClickListener {
        void onChapterClick(StoryChapterBean chapter);
    }
}
