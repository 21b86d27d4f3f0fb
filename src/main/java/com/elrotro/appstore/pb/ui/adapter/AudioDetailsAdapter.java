/*
 * Shows a single-row header for an audio category, with a praise button and its count, a title
 * remark and a download-all button. The row stays unbound until setTitle supplies a TitleBean, and
 * each new title rebinds it. Tapping praise on a title not yet voted marks it voted and raises the
 * count locally. It then queues a background vote job for the category's sort number and the
 * stored user id, and rebinds. Download-all sends an in-app broadcast for other components to act
 * on.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.pb.bean.CategoryBean;
import com.elrotro.appstore.pb.bean.EntityBean;
import com.elrotro.appstore.pb.bean.TitleBean;
import com.elrotro.appstore.config.job.VoteBannerTitleJob;
import com.elrotro.appstore.pb.util.JobManagerHolder;
import com.elrotro.appstore.pb.util.SharedPrefs;

public class AudioDetailsAdapter extends DelegateAdapter.Adapter<AudioDetailsAdapter.AudioDetailsViewHolder> {

    private TitleBean title;

    private CategoryBean category;

    public AudioDetailsAdapter(CategoryBean category) {
        this.category = category;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A single-item layout, matching the fixed item count of one.
        return new SingleLayoutHelper();
    }

    @Override
    public AudioDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioDetailsViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_audio_details_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final AudioDetailsViewHolder holder, int position) {
        // Until setTitle is called, title is null and the inflated views keep their layout
        // defaults with no click handlers set.
        if (title != null) {

            final Drawable praiseIconDrawable = AppContext.context.getResources().getDrawable(title.isVoted() ? R.drawable.ic_like_press : R.drawable.ic_like_nor);
            holder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(praiseIconDrawable, null, null, null);
            holder.praiseButton.setText(title.getPointPraiseStr());

            // Holders are recycled, so any earlier handler is cleared before a voted title is
            // bound.
            holder.praiseButton.setOnClickListener(null);

            if (!title.isVoted()) {
                holder.praiseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the handler right away stops a second tap before the rebind
                        // from voting twice.
                        holder.praiseButton.setOnClickListener(null);

                        title.setVoted(true);
                        // The count changes locally without waiting for the job, so a count of 12
                        // shows 13 straight away.
                        title.setPointPraise(title.getPointPraise() + 1);
                        JobManagerHolder.getJobManager(AppContext.context).addJobInBackground(new VoteBannerTitleJob(category.getSortNo(),
                                SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID")));

                        // Rebinding swaps in the pressed icon and leaves the handler cleared,
                        // because the title is now voted.
                        notifyDataSetChanged();
                    }
                });
            }

            holder.titleText.setText(title.getRemark());

            holder.downloadAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("downloadAllAudio");

                    // Only receivers inside this app that are registered for the
                    // "downloadAllAudio" action get this broadcast.
                    LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * Stores the title and rebinds the single row.
     */
    public void setTitle(TitleBean title, EntityBean entity) {
        this.title = title;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Always one row, even while title is null.
        return 1;
    }

    class AudioDetailsViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView praiseButton;
        AppCompatTextView titleText;
        AppCompatTextView downloadAllButton;

        public AudioDetailsViewHolder(View itemView) {
            super(itemView);

            praiseButton = itemView.findViewById(R.id.praiseButton);
            titleText = itemView.findViewById(R.id.titleText);
            downloadAllButton = itemView.findViewById(R.id.downloadAllButton);
        }
    }
}
