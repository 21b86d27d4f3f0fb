/*
 * Displays trial-course entries in a RecyclerView, one inflated row per item, each with a cover
 * image, title, subtitle/description and a count. The list arrives through setItems and is read
 * again on each bind. Tapping the row or its button opens the entry's URL in a portrait course
 * player through the activity passed to the constructor.
 */
package com.elrotro.appstore.mhr.ui.am;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.net.bean.ExperienceInfoBean;
import com.elrotro.appstore.mhr.ui.h5.CoursePlayActivity;
import com.elrotro.appstore.mhr.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 体验课适配器
 */
public class ExperienceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stays null until setItems is called, so getItemCount reports 0 and no row is bound before
     * then.
     */
    private List<ExperienceInfoBean> items;
    /**
     * Held weakly so the adapter does not keep the activity alive; once the activity is collected,
     * taps do nothing.
     */
    private WeakReference<Activity> activityRef;

    public ExperienceAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only source of holders and there is a
        // single view type.
        bindItem((ViewHolder) holder, position);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_expand_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(ViewHolder holder, int position) {
        ExperienceInfoBean info = items.get(position);

        holder.coverImage.setImageURI(info.imgUrl);
        holder.infoText.setText(info.subTitle + "\n" + info.description);
        holder.nameText.setText(info.title);
        // Converted to a String because setText with an int would be taken as a resource id.
        holder.readNumsText.setText(info.num+"");

        holder.expandButton.setOnClickListener((v) -> openCourse(info, v));
        // Tapping anywhere on the row forwards to the button's listener, so both paths end in
        // openCourse for the same item.
        holder.itemView.setOnClickListener((v) -> performButtonClick(holder, v));
    }

    /**
     * 打开体验课网址
     *
     * @param info 体验课信息
     * @param v    按钮
     */
    private void openCourse(ExperienceInfoBean info, View v) {
        // Both null and empty URLs show the toast instead of opening the player.
        if (!TextUtils.isEmpty(info.url)) {
            Activity a = activityRef.get();
            if (a != null) {
                CoursePlayActivity.startPortraitCoursePlay(a, info.url);
            }
        } else {
            ToastUtils.showToast("地址为空");
        }
    }

    private static void performButtonClick(ViewHolder holder, View v) {
        holder.expandButton.callOnClick();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<ExperienceInfoBean> items) {
        this.items = items;
        // The list is kept as given, and every row is rebound on each call.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View expandButton;
        AppCompatTextView nameText;
        AppCompatTextView infoText;
        SimpleDraweeView coverImage;
        AppCompatTextView readNumsText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            expandButton = itemView.findViewById(R.id.ExpandButton);
            nameText = itemView.findViewById(R.id.ExpandName);
            infoText = itemView.findViewById(R.id.ExpandInfo);
            coverImage = itemView.findViewById(R.id.ExpandCover);
            readNumsText=itemView.findViewById(R.id.ExpandReadNums);
        }
    }
}
