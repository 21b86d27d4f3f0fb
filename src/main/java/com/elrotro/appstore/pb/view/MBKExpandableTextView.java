/*
 * Toggles a text view between a three-line, end-ellipsized form and its full text. Each click
 * flips the expanded flag through setExpanded, and applyState turns that flag into a line cap and
 * an ellipsis setting.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A description text that shows its first lines and opens to its full length when tapped
 * (tapped again, it folds back).
 */
public class MBKExpandableTextView extends AppCompatTextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 3;

    private boolean expanded;

    public MBKExpandableTextView(Context context) {
        super(context);
        init();
    }

    public MBKExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MBKExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from each constructor, so the click toggle and the collapsed state apply however the
     * view is created.
     */
    private void init() {
        setOnClickListener(this);
        applyState();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        applyState();
    }

    @Override
    public void onClick(View v) {
        setExpanded(!expanded);
    }

    /**
     * Integer.MAX_VALUE removes the line cap, and a null ellipsize drops the trailing ellipsis
     * along with it.
     */
    private void applyState() {
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
    }
}
