/*
 * Renders one section header row with a title and an optional "more" button for the vlayout home
 * list. Title, section and button visibility are fixed at construction; the click listener can be
 * set at any time, and tapping the button reports the section to it.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.elrotro.appstore.config.R;

public class TitleAdapter extends DelegateAdapter.Adapter<TitleAdapter.TitleViewHolder> {
    /**
     * May stay null; the click handler checks it before calling.
     */
    TitleClickListener listener;
    String title;
    boolean showMore;
    /**
     * Passed back to the listener so one listener can serve several headers and tell them apart.
     */
    SectionType section;

    public void setListener(TitleClickListener listener) {
        this.listener = listener;
    }

    public TitleAdapter(SectionType section, String title, boolean showMore) {
        this.title = title;
        this.showMore = showMore;
        this.section = section;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_home_title_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TitleViewHolder holder, int position) {
        holder.titleText.setText(title);
        // With GONE the button takes no space and its listener below can never fire.
        holder.moreButton.setVisibility(showMore ? View.VISIBLE : View.GONE);
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSectionClick(section);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    public interface TitleClickListener {
        void onSectionClick(SectionType section);
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView titleText;
        AppCompatTextView moreButton;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.titleText);
            moreButton = itemView.findViewById(R.id.moreButton);
        }
    }

    /**
     * Identifies which home section a header belongs to; the adapter only stores and reports it.
     */
    public enum SectionType {
        DAILY_RECOMMENDATION,
        HIGH_QUALITY_GOODS_EARLY_EDUCATION,
        PARENT_CHILD_TOPIC,
        THIS_WEEK_THE_PROJECTS,
        MT_SELECTION,
    }
}
