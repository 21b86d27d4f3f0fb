/*
 * Shows a single-column list of topic cards inside a vlayout delegate adapter, filling each card
 * from a TopicBean with a cover image, title and description. The list is replaced with setData or
 * extended with appendData, and both refresh the whole list. Tapping a card routes its URL by
 * scheme and open mode: app-scheme links go to AppInfoUtils.openUri, mode 1 opens an external view
 * intent with common parameters added, mode 0 opens a landscape H5 page and mode 4 a regular H5
 * page. The activity is held weakly, so a tap after it has been collected does nothing.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.bean.CategoryBean;
import com.elrotro.appstore.pb.bean.TopicBean;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.AppInfoUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class TopicAdapter extends DelegateAdapter.Adapter {
    private List<TopicBean> topics;
    private List<CategoryBean> categories;
    /**
     * Holds the activity weakly so list items don't keep it alive, and stays null when the
     * constructor receives null.
     */
    private WeakReference<Activity> activityRef;

    public TopicAdapter(Activity activity) {
        if (null != activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A single LinearLayoutHelper lays out every item of this adapter as one column.
        return new LinearLayoutHelper();
    }

    class TopicViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverView;
        AppCompatTextView headline;
        AppCompatTextView subtitle;

        public TopicViewHolder(View itemView) {
            super(itemView);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.cover);
            headline = (AppCompatTextView) itemView.findViewById(R.id.headline);
            subtitle = (AppCompatTextView) itemView.findViewById(R.id.subtitle);
        }
    }

    public TopicViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new TopicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_special_top_item, parent, false));
    }

    public void bindItem(TopicViewHolder holder, int position) {
        // The position must fall within topics, which getItemCount guarantees for positions that
        // RecyclerView requests.
        TopicBean item = topics.get(position);
        holder.coverView.setImageURI(item.getImgUrl());
        holder.headline.setText(item.getTitle());
        holder.subtitle.setText(item.getDescription());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time: a collected activity or an empty URL makes the tap a no-op.
                Activity ctx = activityRef.get();
                if (null != ctx && null != item && !TextUtils.isEmpty(item.getUrl())) {
                    // The scheme check comes first, so such links ignore the open mode.
                    if (item.getUrl().startsWith("elrotro://")) {
                        AppInfoUtils.openUri(ctx, item.getUrl());
                    } else if (1 == item.getOpenModel()) {
                        Uri uri = Uri.parse(AppInfoUtils.buildUrlWithCommonParams(item.getUrl()));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        ctx.startActivity(intent);
                    } else if (0 == item.getOpenModel()) {
                        H5WebViewActivity.launchLandscape(ctx, item.getUrl());
                    } else if (4 == item.getOpenModel()) {
                        H5WebViewActivity.launch(ctx, item.getUrl());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null topics list before any data is set counts as empty.
        return null == topics ? 0 : topics.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TopicViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setData(List<TopicBean> topics, List<CategoryBean> categories) {
        this.topics = topics;
        this.categories = categories;
        notifyDataSetChanged();
    }

    public void appendData(List<TopicBean> topics, List<CategoryBean> categories) {
        // The categories list is replaced, not merged, even when topics is null.
        this.categories = categories;
        if (null != topics) {
            if (this.topics == null) {
                this.topics = topics;
            } else {
                // Appends into the list object that was handed over earlier, so the caller's list
                // grows as well.
                this.topics.addAll(topics);
            }
        }
        notifyDataSetChanged();
    }
}
