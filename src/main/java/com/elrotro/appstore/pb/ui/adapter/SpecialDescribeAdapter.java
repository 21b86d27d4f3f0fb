/*
 * Renders one row that combines a title summary and an optional entity card. The summary shows the
 * book count and a praise button; the card shows the issue number, cover, rating, join count, star
 * count, a vote button and a play entry. Voting changes the bean in memory, queues a background
 * vote job and calls notifyDataSetChanged, so the rebind shows the pressed icon and the new count.
 * An entity vote is also broadcast locally, and onRecommendVoted applies matching votes coming
 * from elsewhere. Tapping the card opens the player with a URL built from the entity and records
 * read history.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.config.job.AddReadHistoryJob;
import com.elrotro.appstore.config.job.VoteBannerDetailJob;
import com.elrotro.appstore.config.job.VoteBannerTitleJob;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.bean.EntityBean;
import com.elrotro.appstore.pb.bean.RecommendBean;
import com.elrotro.appstore.pb.bean.TitleBean;
import com.elrotro.appstore.pb.ui.PictureBookPlayActivity;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pb.util.JobManagerHolder;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.app.AppContext;

import java.lang.ref.WeakReference;

public class SpecialDescribeAdapter extends DelegateAdapter.Adapter {

    private TitleBean title;
    /**
     * May be null, which hides the whole card.
     */
    private EntityBean entity;
    /**
     * Weak so that a destroyed Activity is not retained. The play click does nothing once the
     * Activity is gone.
     */
    private WeakReference<Activity> activityRef;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindSpecialDescribeViewHolder((SpecialDescribeViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSpecialDescribeViewHolder(parent, viewType);
    }

    public SpecialDescribeAdapter(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    public SpecialDescribeViewHolder createSpecialDescribeViewHolder(ViewGroup parent, int viewType) {
        return new SpecialDescribeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_special_describe_item, parent, false));
    }

    public void bindSpecialDescribeViewHolder(final SpecialDescribeViewHolder holder, int position) {
        if (title != null) {
            // The title text holds only the book count, wrapped in fixed text before and after it.
            holder.titleText.setText("共" + title.getBookCount() + "个绘本故事");
            holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(AppContext.context.getResources().getDrawable(title.isVoted() ? R.drawable.ic_like_press : R.drawable.ic_like_nor), null, null, null);
            holder.praiseText.setText(title.getPointPraiseStr());
            // Holders are reused, so listeners from an earlier bind are cleared first. Only an
            // unvoted bean then gets a new one, which keeps a voted title from being voted again.
            holder.praiseText.setOnClickListener(null);
            holder.starText.setOnClickListener(null);

            if (!title.isVoted()) {
                holder.praiseText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bean is updated before the job is queued, so the rebind below
                        // already shows the pressed icon and the count plus one.
                        title.setVoted(true);
                        title.setPointPraise(title.getPointPraise() + 1);
                        JobManagerHolder.getJobManager(AppContext.context).addJobInBackground(new VoteBannerTitleJob(title.getBannerType(), SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID")));
                        // Stops a second tap from counting again before the rebind runs.
                        holder.praiseText.setOnClickListener(null);
                        notifyDataSetChanged();
                    }
                });
            }
        }

        // A null entity hides the card, and the rest of the card binding is skipped.
        holder.freeLayout.setVisibility(entity == null ? View.GONE : View.VISIBLE);
        if (entity != null) {
            // Numbers under 10 get a leading zero. For example, number 3 of 12 becomes 03/12, and
            // 12 of 12 stays 12/12, both placed between the fixed prefix and suffix.
            holder.periodsText.setText("第" + (entity.getNumber() < 10 ? "0" : "") + entity.getNumber() + "/" + (entity.getCount() < 10 ? "0" : "") + entity.getCount() + "期");
            holder.cover.setImageURI(entity.getImgUrl());
            holder.nameText.setText(entity.getTitle());
            holder.ratingBar.setRating(entity.getStar());
            holder.joinText.setText(entity.getNumJoinStr());
            holder.starText.setText(entity.getPointPraiseStr());
            holder.starText.setCompoundDrawablesWithIntrinsicBounds(holder.itemView.getContext().getResources().getDrawable(entity.isVoted() ? R.drawable.ic_like_press : R.drawable.ic_like_nor), null, null, null);
            // Cleared for the same reuse reason as the praise button; a listener is reattached
            // below only while the entity is unvoted.
            holder.starLayout.setOnClickListener(null);

            if (!entity.isVoted()) {
                holder.starLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        entity.setVoted(true);
                        entity.setPointPraise(entity.getPointPraise() + 1);
                        // The vote job takes the banner type, the entity id as a string and the
                        // stored user id.
                        JobManagerHolder.getJobManager(AppContext.context).addJobInBackground(new VoteBannerDetailJob(entity.getBannerType(), entity.getId() + "", SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID")));
                        holder.starText.setOnClickListener(null);

                        // Let other screens update their vote state
                        Intent intent = new Intent("com.elrotro.thumb");
                        // Sends the updated bean, already marked voted and incremented, as the
                        // extra. Intent.putExtra needs it to be Serializable or Parcelable.
                        intent.putExtra("bean", entity);
                        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);

                        notifyDataSetChanged();
                    }
                });
            }

            // Unlike the vote handlers, this listener is set on every bind, whatever the vote
            // state.
            holder.freeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        // Adds banner type, image URL, title, number and detail id as query
                        // parameters to the entity's own URL. The common parameters are appended
                        // before the player starts.
                        String url = Uri.parse(entity.getUrl()).buildUpon()
                                .appendQueryParameter("bannerType", entity.getBannerType() + "")
                                .appendQueryParameter("imgUrl", Uri.encode(entity.getImgUrl()))
                                .appendQueryParameter("title", Uri.encode(entity.getTitle()))
                                .appendQueryParameter("number", Uri.encode(entity.getNumber() + ""))
                                .appendQueryParameter("detailId", entity.getId() + "").build().toString();

                        PictureBookPlayActivity.start(activity, AppInfoUtils.buildUrlWithCommonParams(url));

                        // Read history is queued only after the player has been launched, so a tap
                        // with no live Activity records nothing.
                        JobManagerHolder.getJobManager(AppContext.context).addJobInBackground(new AddReadHistoryJob("1", entity.getId() + "", SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID")));
                    }
                }
            });

        }
    }

    /**
     * Both values are replaced together, and either may be null. The rebind then updates the
     * summary and shows or hides the card.
     */
    public void setData(TitleBean title, EntityBean entity) {
        this.title = title;
        this.entity = entity;
        notifyDataSetChanged();
    }

    public void onRecommendVoted(RecommendBean bean) {
        // A vote applies only when both beans exist and share a banner type. The ids are then
        // compared as strings ignoring case; for example, a bean id of 42 matches an entity id of
        // "42".
        if (bean != null && entity != null && bean.getBannerType() == entity.getBannerType()) {
            if (entity.getId().equalsIgnoreCase(bean.getId() + "")) {
                entity.setVoted(true);
                entity.setPointPraise(entity.getPointPraise() + 1);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Always one row; with both values null it shows the layout's defaults and the card is
        // hidden.
        return 1;
    }

    class SpecialDescribeViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView titleText;
        AppCompatTextView praiseText;
        SimpleDraweeView cover;
        AppCompatTextView periodsText;
        RatingBar ratingBar;
        AppCompatTextView nameText;
        AppCompatTextView joinText;
        AppCompatTextView starText;
        AppCompatImageView labelImage;
        View freeLayout;
        View starLayout;

        public SpecialDescribeViewHolder(View itemView) {
            super(itemView);
            titleText = (AppCompatTextView) itemView.findViewById(R.id.title);
            praiseText = (AppCompatTextView) itemView.findViewById(R.id.praiseText);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.cover);
            periodsText = (AppCompatTextView) itemView.findViewById(R.id.periodsText);
            ratingBar = (RatingBar) itemView.findViewById(R.id.RatingBar);
            nameText = (AppCompatTextView) itemView.findViewById(R.id.nameText);
            joinText = (AppCompatTextView) itemView.findViewById(R.id.canyuText);
            starText = (AppCompatTextView) itemView.findViewById(R.id.starText);
            labelImage = (AppCompatImageView) itemView.findViewById(R.id.labelImage);
            freeLayout = itemView.findViewById(R.id.freeLayout);
            starLayout = itemView.findViewById(R.id.starLayout);
        }
    }
}
