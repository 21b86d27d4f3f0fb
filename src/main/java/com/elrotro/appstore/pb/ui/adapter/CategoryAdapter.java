/*
 * Lists categories as cards showing a cover image, title and description. setCategories swaps in
 * the caller's list and redraws every row; onBindViewHolder reads the item for each position and
 * wires its click to open the category's app-scheme link through the activity held by weak
 * reference.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.bean.CategoryBean;
import com.elrotro.appstore.pb.util.AppInfoUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private WeakReference<Activity> activityRef;

    /**
     * Holds the caller's list itself, so later changes to that list show after the next notify;
     * null means no rows.
     */
    private List<CategoryBean> categories;

    public CategoryAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void setCategories(List<CategoryBean> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_function_more_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Reached only for positions below getItemCount, which is zero while categories is null.
        final CategoryBean category = categories.get(position);
        holder.coverImage.setImageURI(category.getImgUrl());
        holder.descriptionText.setText(category.getDescription());
        holder.nameText.setText(category.getTitle());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = activityRef.get();
                // A collected activity or an empty URL makes the click do nothing.
                if (activity != null && category != null && !TextUtils.isEmpty(category.getUrl())) {
                    // Only URLs with the app scheme are acted on; other URLs are ignored here.
                    if (category.getUrl().startsWith("elrotro://")) {
                        AppInfoUtils.openUri(activity, category.getUrl());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so binding never runs before setCategories supplies data.
        return categories == null ? 0 : categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverImage;
        AppCompatTextView descriptionText;
        AppCompatTextView nameText;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.name);
            descriptionText = itemView.findViewById(R.id.description);
            coverImage = itemView.findViewById(R.id.cover);
        }
    }
}
