/*
 * Shows picture-book entries with cover, title, join count, rating, likes, issue label and
 * category label, in either a normal mode or an edit mode. In normal mode, a row tap records read
 * history and opens the book player with a URL built from the entry. In edit mode, a tap toggles
 * the entry in the selected set. The three SwipeBackHost methods act as edit controls: one toggles
 * edit mode and clears the selection, one selects every entry, and one removes the selected
 * entries. Like taps update the entry in place and queue a vote job.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.SwipeBackHost;
import com.elrotro.appstore.pb.bean.EntityBean;
import com.elrotro.appstore.config.job.AddReadHistoryJob;
import com.elrotro.appstore.config.job.VoteBannerDetailJob;
import com.elrotro.appstore.pb.ui.PictureBookPlayActivity;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pb.util.JobManagerHolder;
import com.elrotro.appstore.pb.util.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter implements SwipeBackHost {
    /**
     * The activity is held weakly, and a row tap does nothing once the activity is gone.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Starts with room for 35 entries.
     */
    private List<EntityBean> items = new ArrayList<>(35);
    private boolean editMode;

    public BookListAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Membership follows EntityBean's equals and hashCode. The set is read during binding to draw
     * each selection mark.
     */
    private HashSet<EntityBean> selected = new HashSet<>();

    /**
     * Returns the live set, so changes made by the caller show on the next rebind.
     */
    public HashSet<EntityBean> getSelected() {
        return selected;
    }

    // Switches edit mode on or off and clears the selection
    @Override
    public void setEnableGesture2(boolean enable) {
        editMode = enable;
        selected.clear();
        notifyDataSetChanged();
    }

    // Selects every item
    @Override
    public void finishAfterSwipe() {
        // Adds all current entries but does not switch edit mode on, so the marks only show if
        // edit mode is already on.
        selected.addAll(items);
        notifyDataSetChanged();
    }

    // Removes the selected items from the list
    @Override
    public void initSwipeBack() {
        // The index is looked up again for each entry, so earlier removals in this loop are
        // accounted for. Entries no longer in the list are skipped. No full rebind follows, only
        // per-item removal notices.
        for (EntityBean book : selected) {
            if (items.contains(book)) {
                notifyItemRemoved(items.indexOf(book));
                items.remove(book);
            }
        }
        // Clearing prevents removed entries from staying selected.
        selected.clear();
    }

    class BookViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView selectSignView;
        SimpleDraweeView coverView;
        AppCompatTextView nameText;
        AppCompatTextView canyuText;
        RatingBar ratingBar;
        AppCompatTextView starText;
        AppCompatImageView labelImage;
        AppCompatTextView periodsText;
        View starLayout;

        public BookViewHolder(View itemView) {
            super(itemView);
            selectSignView = (AppCompatImageView) itemView.findViewById(R.id.selectSign);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.cover);
            nameText = (AppCompatTextView) itemView.findViewById(R.id.nameText);
            canyuText = (AppCompatTextView) itemView.findViewById(R.id.canyuText);
            ratingBar = (RatingBar) itemView.findViewById(R.id.RatingBar);
            starText = (AppCompatTextView) itemView.findViewById(R.id.starText);
            labelImage = (AppCompatImageView) itemView.findViewById(R.id.labelImage);
            periodsText = (AppCompatTextView) itemView.findViewById(R.id.periodsText);
            starLayout = itemView.findViewById(R.id.starLayout);
        }
    }

    public BookViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new BookViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_book_item, parent, false));
    }

    public void bindItem(BookViewHolder holder, int position) {
        EntityBean item = items.get(position);
        holder.selectSignView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Pads values below 10 with a zero, so number 3 and count 12 give "第03/12期".
        holder.periodsText.setText("第" + (item.getNumber() < 10 ? "0" : "") + item.getNumber() + "/" + (item.getCount() < 10 ? "0" : "") + item.getCount() + "期");
        holder.selectSignView.setImageResource(selected.contains(item) ? R.drawable.user_ic_supervise_select : R.drawable.user_ic_supervise_unselect);
        // The listener is chosen on every bind, so a toggle followed by a full rebind switches the
        // behaviour of every row.
        if (editMode) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selected.contains(item)) {
                        selected.remove(item);
                    } else {
                        selected.add(item);
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity ctx = activityRef.get();
                    if (null != ctx) {
                        //增加阅读历史记录
                        JobManagerHolder.getJobManager(AppContext.instance).addJobInBackground(new AddReadHistoryJob("1", "" + item.getId(), SharedPrefs.getString(AppContext.instance, "SP_KEY_USER_ID")));
                        // Builds on the entry's URL, adding banner type, detail id and the image
                        // URL, title and number passed through Uri.encode. AppInfoUtils then adds
                        // the common parameters before the player activity starts.
                        PictureBookPlayActivity.start(ctx, AppInfoUtils.buildUrlWithCommonParams(
                                Uri.parse(item.getUrl()).buildUpon()
                                        .appendQueryParameter("bannerType", "" + item.getBannerType())
                                        .appendQueryParameter("imgUrl", Uri.encode(item.getImgUrl()))
                                        .appendQueryParameter("title", Uri.encode(item.getTitle()))
                                        .appendQueryParameter("number", Uri.encode("" + item.getNumber()))
                                        .appendQueryParameter("detailId", "" + item.getId())
                                        .build()
                                        .toString()));
                    }
                }
            });
        }

        holder.coverView.setImageURI(item.getImgUrl());
        holder.nameText.setText(item.getTitle());
        holder.canyuText.setText(item.getNumJoinStr());
        holder.ratingBar.setRating(item.getStar());
        holder.starText.setText(item.getPointPraiseStr());
        holder.starText.setCompoundDrawablesWithIntrinsicBounds(holder.itemView.getContext().getResources().getDrawable(item.isVoted() ? R.drawable.ic_like_press : R.drawable.ic_like_nor), null, null, null);
        // A voted entry gets no listener, so a second like cannot be sent from this row.
        if (item.isVoted()) {
            holder.starLayout.setOnClickListener(null);
        } else {
            // A tap marks the entry voted, adds one like, rebinds, and queues a vote job keyed by
            // the entry id as a string.
            holder.starLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setVoted(true);
                    item.setPointPraise(item.getPointPraise() + 1);
                    notifyDataSetChanged();
                    JobManagerHolder.getJobManager(AppContext.instance).addJobInBackground(new VoteBannerDetailJob(item.getBannerType(), item.getId() + "", SharedPrefs.getString(AppContext.instance, "SP_KEY_USER_ID")));
                }
            });
        }

        // Banner types 1 to 5 each get their own label, and any other value, such as 0 or 6, gets
        // the communicate label.
        holder.labelImage.setImageResource(1 == item.getBannerType() ? R.drawable.label_life :
                2 == item.getBannerType() ? R.drawable.label_culture :
                        3 == item.getBannerType() ? R.drawable.label_emotion :
                                4 == item.getBannerType() ? R.drawable.label_character :
                                        5 == item.getBannerType() ? R.drawable.label_eq : R.drawable.label_communicate
        );
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BookViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setItems(List<EntityBean> t) {
        // Unlike setTracks in AudioListAdapter, a null or empty argument leaves the current
        // entries in place.
        if (null != t && t.size() > 0) {
            items.clear();
            items.addAll(t);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds to the end and rebinds every row. A null or empty argument changes nothing.
     */
    public void appendItems(List<EntityBean> t) {
        if (null != t && t.size() > 0) {
            items.addAll(t);
            notifyDataSetChanged();
        }
    }
}
