/*
 * Keeps the standard scrolling-view behavior for content under an AppBarLayout, but forces the
 * child to lay out again whenever the app bar it depends on changes.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class MyBehavior extends AppBarLayout.ScrollingViewBehavior
{
    public MyBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency)
    {
        super.onDependentViewChanged(parent, child, dependency);
        // forceLayout marks the child as needing layout in the next layout pass, after super has
        // repositioned it.
        child.forceLayout();
        // Returning false tells CoordinatorLayout that this call did not change the child's size
        // or position, whatever super returned.
        return false;
    }
}
