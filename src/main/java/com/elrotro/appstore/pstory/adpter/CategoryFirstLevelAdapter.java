/*
 * Lists categories as rows of names and reports a tapped row to an OnCategorySelectListener. Each
 * holder installs its click handler once, in its constructor. Binding records the row's position
 * in the holder and sets the name text. A click then looks up the category at that recorded
 * position in the shared list and passes the bean to the listener, so the position and the list
 * must agree at the moment of the click.
 */
package com.elrotro.appstore.pstory.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrotro.appstore.pstory.R;
import com.elrotro.appstore.pstory.bean.CategorySecondBean;

import java.util.ArrayList;
import java.util.List;

public class CategoryFirstLevelAdapter extends RecyclerView.Adapter {
    private List<CategorySecondBean> categories = new ArrayList<>();
    private Context context;
    /**
     * Called from every row's click handler with no null check, so the constructor must receive a
     * listener that is not null.
     */
    public OnCategorySelectListener listener;

    public CategoryFirstLevelAdapter(List<CategorySecondBean> categories, Context context, OnCategorySelectListener categorySelectListener) {
        this.categories = categories;
        this.context = context;
        this.listener = categorySelectListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only CategoryFirstLevelHolder
        // instances.
        bindCategoryViewHolder((CategoryFirstLevelHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    public CategoryFirstLevelHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.pstory_item_category_list, parent, false);
        return new CategoryFirstLevelHolder(root);
    }

    public void bindCategoryViewHolder(CategoryFirstLevelHolder holder, int position) {
        // A recycled holder has its position overwritten here, so a click always refers to the row
        // it is currently showing.
        holder.position = position;
        holder.mFirstLevelName.setText(categories.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // Returns the list size in both cases, and an empty list shows no rows.
        return categories.size() == 0 ? 0 : categories.size();
    }

    public interface OnCategorySelectListener {
        void onCategorySelected(CategorySecondBean categorySecondBean);
    }

    class CategoryFirstLevelHolder extends RecyclerView.ViewHolder {

        /**
         * Set by bindCategoryViewHolder and read by the click listener, and it is 0 until the
         * first bind.
         */
        private int position;
        @BindView(R.id.txt_category_first_level_name)
        TextView mFirstLevelName;

        public CategoryFirstLevelHolder(@NonNull final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The listener is attached once per holder, not on every bind, and it reads the
            // current position field when the click happens.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCategorySelected(categories.get(position));
                }
            });
        }
    }
}
