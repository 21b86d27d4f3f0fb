/*
 * Fills a RecyclerView with story rows, each showing a story's name and cover image from the list.
 * Each holder binds its views with ButterKnife and gives the cover rounded corners once, when the
 * holder is created; binding then only sets text and the image URI. Binding also records the row
 * position on the holder, and a row click uses that position to look up the story and hand it to
 * the listener. The constructor keeps the caller's list reference, so setStoryList clears and
 * refills the caller's list in place.
 */
package com.elrotro.appstore.pstory.adpter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pstory.R;
import com.elrotro.appstore.pstory.bean.StoryListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 故事的RecyclerView适配器
 */
public class StoryAdapter extends RecyclerView.Adapter {

    private List<StoryListBean> storyList = new ArrayList<>();

    public interface OnStoryClickListener {
        void onStoryClick(StoryListBean story);
    }

    public StoryAdapter.OnStoryClickListener clickListener;


    public StoryAdapter(List<StoryListBean> storyList, OnStoryClickListener listener) {
        this.storyList = storyList;
        this.clickListener = listener;
        Log.i("test", "StoryAdapter         mStoryList        " + this.storyList.size());
    }


    /**
     * Replaces the list contents in place and tells the RecyclerView that every row may have
     * changed, so all visible rows are bound again.
     */
    public void setStoryList(List<StoryListBean> list) {
        storyList.clear();
        storyList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((StoryViewHolder) viewHolder, position);
    }

    public StoryViewHolder inflateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.pstory_item_story, parent, false);
        return new StoryViewHolder(view);
    }

    /**
     * The position is stored on each bind, so a recycled holder always reports the row it
     * currently shows when clicked.
     */
    public void bindViewHolder(StoryViewHolder holder, int position) {
        holder.position = position;
        holder.mStoryName.setText(storyList.get(position).getName());
        holder.mStoryCover.setImageURI(storyList.get(position).getIcon());
    }

    @Override
    public int getItemCount() {
        // Returns the list size; the zero branch gives the same value as the size.
        return storyList.size() == 0 ? 0 : storyList.size();
    }


    class StoryViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_item_story_cover)
        SimpleDraweeView mStoryCover;
        @BindView(R.id.txt_item_story_name)
        TextView mStoryName;
        private int position;

        public StoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Each holder gets its own drawee hierarchy with a corner radius of 17, built once
            // here rather than on every bind.
            RoundingParams params = RoundingParams.fromCornersRadius(17);

            mStoryCover.setHierarchy(new GenericDraweeHierarchyBuilder(itemView.getResources())
                    .setRoundingParams(params)
                    .build());


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The lookup uses the position stored by bindViewHolder, so a click before the
                    // first bind reads index 0.
                    Log.i("test", "story item click                  " + storyList.get(position).getName());
                    clickListener.onStoryClick(storyList.get(position));
                }
            });

        }


    }


}
