/*
 * Shows the top section of a picture-book detail page as a single row with a cover image and an
 * expandable description. The caller passes a TitleBean through setTitleBean. That stores it and
 * triggers a rebind, and binding copies the bean's image URL and description into the holder's
 * views.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.bean.TitleBean;
import com.elrotro.appstore.pb.view.MBKExpandableTextView;

public class PictureBookTopAdapter extends DelegateAdapter.Adapter {

    /**
     * Null until setTitleBean is called; binding skips all view updates while it is null.
     */
    private TitleBean title;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindTopViewHolder((PictureBookTopViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTopViewHolder(parent, viewType);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    public PictureBookTopViewHolder createTopViewHolder(ViewGroup parent, int viewType) {
        return new PictureBookTopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_picture_book_details_item_top, parent, false));
    }

    public void bindTopViewHolder(PictureBookTopViewHolder holder, int position) {
        // Without a title the views keep whatever the layout or an earlier bind left in them.
        if (title != null) {
            holder.cover.setImageURI(title.getImgUrl());
            holder.descriptionText.setText(title.getDescription());
        }
    }

    public void setTitleBean(TitleBean title) {
        this.title = title;
        // Rebinds the single row so that a newly set or cleared title takes effect.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The row is always present, even before a title has been set.
        return 1;
    }

    class PictureBookTopViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView cover;
        MBKExpandableTextView descriptionText;

        public PictureBookTopViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.SimpleDraweeView);
            descriptionText = (MBKExpandableTextView) itemView.findViewById(R.id.ExpandableTextView);
        }
    }
}
