/*
 * Contract for a view that positions itself in a RelativeLayout through chainable rule setters
 * that return the updated layout parameters.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.view.View;
import android.widget.RelativeLayout;

public interface IMiLayoutParams {
    /**
     * Supplies the parameters that the rule setters below modify.
     */
    void setMiLayoutParam(RelativeLayout.LayoutParams layoutParams);

    RelativeLayout.LayoutParams setParent_Left();

    RelativeLayout.LayoutParams setParent_Right();

    RelativeLayout.LayoutParams setParent_Bottom();

    RelativeLayout.LayoutParams setBelowOf(View view);

    RelativeLayout.LayoutParams setAlign_Top(View view);

    RelativeLayout.LayoutParams setRightOf(View view);

    RelativeLayout.LayoutParams setCenter_Vertical();
}
