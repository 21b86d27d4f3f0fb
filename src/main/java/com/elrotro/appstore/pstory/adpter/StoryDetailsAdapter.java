/*
 * Lists a story's chapters in two row kinds: chapters marked free or bought get a row with a play
 * button, and all others get a locked row. When a free row is bound, the adapter registers itself
 * with the shared player manager as a playback callback. Any later status change from the player
 * then redraws every row, so each play button reflects whether its chapter is the current track
 * and what the player status is. Clicks on each row kind go to that kind's listener with the
 * position stored at bind. The listeners must be set before rows can be clicked, because the
 * handlers call them directly.
 */
package com.elrotro.appstore.pstory.adpter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrotro.appstore.pstory.R;
import com.elrotro.appstore.pstory.common.DurationFormatter;
import com.elrotro.appstore.pstory.bean.StoryChapterBean;
import com.elrotro.media.Track;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.player.Playback;

import java.util.ArrayList;
import java.util.List;

public class StoryDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Playback.Callback {

    private static final String TAG = StoryDetailsAdapter.class.getSimpleName();

    /**
     * getItemViewType returns this value or TYPE_UNFREE, and onCreateViewHolder uses it to pick
     * which holder to return.
     */
    private static final int TYPE_FREE = 0;

    private static final int TYPE_UNFREE = 1;

    private List<StoryChapterBean> chapters = new ArrayList<>();

    private Context context;

    /**
     * Obtained once in the constructor and used to read the current track and status and to
     * register for callbacks.
     */
    MTPlayerManager playerManager;

    public StoryDetailsAdapter(List<StoryChapterBean> chapters, Context context) {
        this.chapters = chapters;
        this.context = context;
        playerManager = MTPlayerManager.getInstance(context);
    }

    public interface OnChapterClickListener {
        void onChapterClick(int chapterPosition, StoryChapterBean chapter);
    }

    public interface OnUnfreeChapterClickListener {
        void onUnfreeChapterClick(int position, StoryChapterBean chapter);
    }


    public interface OnPlayStateListener {
        void onPlayStateChanged(boolean isPlay, int itemId);
    }

    public OnChapterClickListener chapterListener;
    public OnUnfreeChapterClickListener unfreeClickListener;

    public OnPlayStateListener playListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Both row layouts are inflated on every call, and only the one matching viewType is
        // returned. freeHolder keeps the most recently created free holder, whichever holder is
        // returned.
        freeHolder = new StoryChapterFreeViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.pstory_item_story_chapter_free, parent, false));

        StoryChapterUnfreeHolder unfreeHolder = new StoryChapterUnfreeHolder(LayoutInflater.from(context)
                .inflate(R.layout.pstory_item_story_chapter_unfree, parent, false));

        if (viewType == TYPE_FREE) {
            return freeHolder;
        } else {
            return unfreeHolder;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final StoryChapterBean chapter = chapters.get(position);

        if (viewHolder instanceof StoryChapterFreeViewHolder) {

            // Registers this adapter so that onPlaybackStatusChanged can redraw the rows.
            playerManager.addCallbacks(this);
            Track track = playerManager.getCurTack();
            int status = playerManager.getStatus();

            // With no current track, the button background is left as it is. It then keeps the
            // layout's default or whatever an earlier bind of this recycled holder set.
            if (track != null) {
                String currentId = track.getId();

                Log.i(TAG, "onBindViewHolder        trackId    " + currentId);
                if (currentId.equals(chapter.getAudiosId())) {
                    // Only a row whose chapter id matches the current track, while the status is
                    // exactly 3, gets the play drawable. Every other free row gets the pause
                    // drawable.
                    if (status == 3) {
                        ((StoryChapterFreeViewHolder) viewHolder).mPlayControl
                                .setBackground(context.getResources().getDrawable(R.drawable.pstory_btn_story_play_play));
                    } else {
                        ((StoryChapterFreeViewHolder) viewHolder).mPlayControl
                                .setBackground(context.getResources().getDrawable(R.drawable.pstory_btn_story_play_pause));

                    }
                } else {
                    ((StoryChapterFreeViewHolder) viewHolder).mPlayControl
                            .setBackground(context.getResources().getDrawable(R.drawable.pstory_btn_story_play_pause));

                }
            }

            StoryChapterFreeViewHolder holder = ((StoryChapterFreeViewHolder) viewHolder);
            holder.position = position;
            holder.mChapterFreeName.setText(chapter.getName());
            // The label is 1-based: position 0 shows "第1回" and position 4 shows "第5回".
            holder.mChapterNum.setText("第" + (position + 1) + "回");
            holder.mDuration.setText(DurationFormatter.formatDuration(chapter.getDuration()));
        } else if (viewHolder instanceof StoryChapterUnfreeHolder) {
            StoryChapterUnfreeHolder holder = ((StoryChapterUnfreeHolder) viewHolder);
            holder.mChapterUnfreeName.setText(chapter.getName());
            holder.position = position;
            holder.mChapterNum.setText("第" + (position + 1) + "回");
            holder.mDuration.setText(DurationFormatter.formatDuration(chapter.getDuration()));
        }
    }


    @Override
    public int getItemViewType(int position) {
        // A chapter is playable if it is free or bought. For example, free 0 with buyed 1 gives
        // TYPE_FREE, while free 0 with buyed 0 gives TYPE_UNFREE.
        StoryChapterBean chapter = chapters.get(position);
        int free = chapter.getFree();
        int buyed = chapter.getBuyed();
        if (free == 1 || buyed == 1) {
            return TYPE_FREE;
        } else {
            return TYPE_UNFREE;
        }
    }

    @Override
    public int getItemCount() {
        // Returns the chapter count; the zero branch gives the same value as the size.
        return chapters.size() == 0 ? 0 : chapters.size();
    }


    class StoryChapterFreeViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txt_story_chapter_free_name)
        TextView mChapterFreeName;
        @BindView(R.id.btn_story_play_control)
        ImageButton mPlayControl;
        @BindView(R.id.txt_story_chapter_num)
        TextView mChapterNum;
        @BindView(R.id.txt_story_duration)
        TextView mDuration;
        /**
         * Written by onBindViewHolder and read by both click handlers to find the chapter.
         */
        int position;

        public StoryChapterFreeViewHolder(View itemView) {
            super(itemView);

            Log.i(TAG, "StoryChapterViewHolder                     ");

            ButterKnife.bind(this, itemView);


            // The play button and the whole row both report the same chapter click, but only the
            // row handler first checks for an empty list.
            mPlayControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chapterListener.onChapterClick(position, chapters.get(position));
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With an empty chapter list, chapters.get(position) would throw, so the click
                    // is ignored.
                    if (chapters.size() ==0){
                        return;
                    }
                    chapterListener.onChapterClick(position, chapters.get(position));
                }
            });
        }
    }


    class StoryChapterUnfreeHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.txt_story_chapter_unfree_name)
        TextView mChapterUnfreeName;
        @BindView(R.id.btn_story_chapter_lock)
        ImageButton mChapterLock;
        @BindView(R.id.txt_story_chapter_num)
        TextView mChapterNum;
        @BindView(R.id.txt_story_duration)
        TextView mDuration;
        int position;

        public StoryChapterUnfreeHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The locked row passes its stored position and chapter to the unfree
                    // listener, for example to start a purchase.
                    unfreeClickListener.onUnfreeChapterClick(position, chapters.get(position));
                }
            });
        }
    }

    /**
     * The click handlers call chapterListener directly, so it must be set before a free row can be
     * clicked.
     */
    public void setChapterListener(OnChapterClickListener chapterListener) {
        this.chapterListener = chapterListener;
    }

    /**
     * Used only by locked rows and must be set before one can be clicked.
     */
    public void setUnfreeClickListener(OnUnfreeChapterClickListener unfreeListener) {
        this.unfreeClickListener = unfreeListener;
    }

    public void setPlayListener(OnPlayStateListener listener) {
        this.playListener = listener;
    }

    /**
     * Written in onCreateViewHolder with each newly created free holder.
     */
    StoryChapterFreeViewHolder freeHolder;

    /**
     * Ignores the type and duration and rebinds every row, which reruns the play button logic in
     * onBindViewHolder.
     */
    @Override
    public void onPlaybackStatusChanged(String type, int playCurDuration) {
        notifyDataSetChanged();
    }

    /**
     * This callback and the ones below have empty bodies, so only status changes affect the list.
     */
    @Override
    public void onCompletion() {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void setCurrentMediaId(String mediaId) {

    }

    @Override
    public void updatePosition(int currentPosition, int duration) {

    }

    @Override
    public void playModeChanged(int mode) {

    }

    @Override
    public void timedOffChanged(int left, int type) {

    }
}
