/*
 * Feeds a five-column grid section of a vlayout DelegateAdapter with category shortcuts, each
 * showing a title and a Fresco-loaded icon, followed by one fixed "more" cell. setCategories fills
 * the list and triggers a rebind, and bindFunctionViewHolder picks a category or the trailing cell
 * by position and installs a click handler that reports a FunctionId and category to the
 * registered listener.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.bean.CategoryBean;
import com.elrotro.appstore.pb.user.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class FunctionGridAdapter extends DelegateAdapter.Adapter<FunctionGridAdapter.FunctionViewHolder> {

    /**
     * Optional; clicks are dropped while it is null.
     */
    private OnFunctionClickListener listener;

    public interface OnFunctionClickListener {
        void onFunctionClick(AppConstants.FunctionId functionId, CategoryBean category);
    }

    /**
     * Holds only the last non-empty list passed to setCategories.
     */
    private List<CategoryBean> categories = new ArrayList<>(10);

    @Override
    public void onBindViewHolder(FunctionViewHolder holder, final int position) {
        bindFunctionViewHolder(holder, position);
    }

    @Override
    public FunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFunctionViewHolder(parent, viewType);
    }

    public void setListener(OnFunctionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // With auto-expand off, cells in a partial last row keep their one-fifth width instead of
        // widening to fill it.
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(5);
        gridLayoutHelper.setAutoExpand(false);
        return gridLayoutHelper;
    }

    public FunctionViewHolder createFunctionViewHolder(ViewGroup parent, int viewType) {
        return new FunctionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_function_item, parent, false));
    }

    public void bindFunctionViewHolder(FunctionViewHolder holder, final int position) {
        // Any position at or past the list size is the extra cell; with 3 categories, positions
        // 0–2 are categories and 3 is "more".
        if (position < categories.size()) {
            final CategoryBean category = categories.get(position);
            holder.titleText.setText(category.getTitle());
            holder.iconView.setImageURI(category.getImgUrl());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // A position below FUNCTION_ID_MORE's ordinal maps to the FunctionId with
                        // that ordinal; later categories report a null id with their category.
                        listener.onFunctionClick(position < AppConstants.FunctionId.FUNCTION_ID_MORE.ordinal() ? AppConstants.FunctionId.values()[position] : null, category);
                    }
                }
            });
        } else {
            // Trailing "more" entry after the categories
            holder.titleText.setText(AppConstants.FunctionId.FUNCTION_ID_MORE.label);
            holder.iconView.setImageURI("res://sadf/" + R.drawable.home_ic_more);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFunctionClick(AppConstants.FunctionId.FUNCTION_ID_MORE, null);
                    }
                }
            });
        }
    }

    public void setCategories(List<CategoryBean> list) {
        // A null or empty list is ignored, leaving the current categories on screen.
        if (list != null && list.size() > 0) {
            categories.clear();
            categories.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // The added one is the trailing "more" cell, so the grid always has at least one item.
        return 1 + categories.size();
    }

    class FunctionViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iconView;
        private AppCompatTextView titleText;

        public FunctionViewHolder(View itemView) {
            super(itemView);
            titleText = (AppCompatTextView) itemView.findViewById(R.id.text);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
        }
    }
}
