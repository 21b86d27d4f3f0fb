/*
 * A header bar layout with left and right buttons, a main title and a smaller second title. Its
 * children are looked up by resource name once inflation finishes. Callers then configure it
 * through setters that usually make the target view visible first, then change its text, colour,
 * background, enabled state or click listener. The view fields stay null until onFinishInflate
 * runs initViews. Setting a button's text clears its background and setting its background clears
 * its text, so a button shows one or the other.
 */
package com.evmerel.account.oauth.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.account.oauth.util.ResourceHelper;

public class HeaderView extends RelativeLayout {
    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private TextView secondTitleView;
    /**
     * Set only by setTitleClickToListViewSelection0 and read when the header is clicked.
     */
    private ListView listView;
    /**
     * Always this once initViews has run; it is the view that receives the scroll-to-top click.
     */
    private View rootView;
    private Resources resources;

    /**
     * Used by getResourceId to turn child names into view ids.
     */
    private ResourceHelper resourceHelper;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept for the int overloads of the button text setters, which look up the string before
        // delegating.
        resources = getResources();
        resourceHelper = new ResourceHelper(context);
    }

    /**
     * Children exist only after inflation completes, so the lookups run here rather than in the
     * constructor.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * A name whose id matches no child makes findViewById return null, and that field stays null.
     */
    public void initViews() {
        leftButton = (Button) findViewById(getResourceId("left_button"));
        rightButton = (Button) findViewById(getResourceId("right_button"));
        titleView = (TextView) findViewById(getResourceId("middle_title"));
        secondTitleView = (TextView) findViewById(getResourceId("small_title"));
        rootView = this;
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public TextView getTitle() {
        return titleView;
    }

    /**
     * Both setTitle overloads make the title visible before setting text, so a previously hidden
     * title reappears.
     */
    public void setTitle(CharSequence charSequence) {
        setTitleVisibility(View.VISIBLE);
        if (titleView != null) {
            titleView.setText(charSequence);
        }
    }

    public void setTitle(int resId) {
        setTitleVisibility(View.VISIBLE);
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public TextView getSecondTitle() {
        return secondTitleView;
    }

    public void setSecondTitle(CharSequence charSequence) {
        setSecondTitleVisibility(View.VISIBLE);
        if (secondTitleView != null) {
            secondTitleView.setText(charSequence);
        }
    }

    public void setSecondTitle(int resId) {
        setSecondTitleVisibility(View.VISIBLE);
        if (secondTitleView != null) {
            secondTitleView.setText(resId);
        }
    }

    public void setSecondTitleColor(int color) {
        if (secondTitleView != null) {
            secondTitleView.setTextColor(color);
        }
    }

    /**
     * Clears the text first so the button shows only the image; unlike the Drawable overload, this
     * one applies on every API level.
     */
    public void setLeftButtonBackground(int resId) {
        setLeftButtonVisibility(VISIBLE);
        if (leftButton != null) {
            leftButton.setText(null);
            leftButton.setBackgroundResource(resId);
        }
    }

    public void setLeftButtonBackground(Drawable drawable) {
        setLeftButtonVisibility(VISIBLE);
        if (leftButton != null) {
            leftButton.setText(null);
            // Below API 16 the drawable is not applied, though the text is still cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                leftButton.setBackground(drawable);
            }
        }
    }

    public void setLeftButtonText(int resId) {
        setLeftButtonText(resources.getString(resId));
    }

    /**
     * Passing null to the Drawable overload removes the background on API 16 and up, so the button
     * shows text only.
     */
    public void setLeftButtonText(String text) {
        setLeftButtonVisibility(VISIBLE);
        if (leftButton != null) {
            setLeftButtonBackground(null);
            leftButton.setText(text);
        }
    }

    public void setLeftButtonTextColor(int color) {
        if (leftButton != null) {
            leftButton.setTextColor(color);
        }
    }

    public void setRightButtonBackground(int resId) {
        setRightButtonVisibility(VISIBLE);
        if (rightButton != null) {
            rightButton.setText(null);
            rightButton.setBackgroundResource(resId);
        }
    }

    public void setRightButtonBackground(Drawable drawable) {
        setRightButtonVisibility(VISIBLE);
        if (rightButton != null) {
            rightButton.setText(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rightButton.setBackground(drawable);
            }
        }
    }

    public void setRightButtonText(int resId) {
        setRightButtonText(resources.getString(resId));
    }

    public void setRightButtonText(String text) {
        setRightButtonVisibility(VISIBLE);
        if (rightButton != null) {
            setRightButtonBackground(null);
            rightButton.setText(text);
        }
    }

    /**
     * Unlike the left variant, this also makes the right button visible.
     */
    public void setRightButtonTextColor(int color) {
        setRightButtonVisibility(View.VISIBLE);
        if (rightButton != null) {
            rightButton.setTextColor(color);
        }
    }

    /**
     * A null listener still shows the button but keeps whatever listener was set before.
     */
    public void setLeftButtonClickListener(OnClickListener onClickListener) {
        setLeftButtonVisibility(View.VISIBLE);
        if (onClickListener != null) {
            leftButton.setOnClickListener(onClickListener);
        }
    }

    public void setRightButtonClickListener(OnClickListener onClickListener) {
        setRightButtonVisibility(View.VISIBLE);
        if (onClickListener != null) {
            rightButton.setOnClickListener(onClickListener);
        }
    }

    public void setOnTitleClickListener(OnClickListener onClickListener) {
        setTitleVisibility(View.VISIBLE);
        if (onClickListener != null) {
            titleView.setOnClickListener(onClickListener);
        }
    }

    public void setLeftButtonEnable(boolean enabled) {
        if (leftButton != null) {
            leftButton.setEnabled(enabled);
        }
    }

    public void setRightButtonEnable(boolean enabled) {
        if (rightButton != null) {
            rightButton.setEnabled(enabled);
        }
    }

    /**
     * Requires initViews to have found the button; otherwise this throws NullPointerException, and
     * so does every setter above that calls it.
     */
    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public void setRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setSecondTitleVisibility(int visibility) {
        secondTitleView.setVisibility(visibility);
    }

    /**
     * Clicking anywhere on the header, not only the title, scrolls the given list to its first
     * row. rootView is assigned by initViews, so call this after inflation; a null list leaves any
     * earlier click handling untouched.
     */
    public void setTitleClickToListViewSelection0(ListView listView) {
        if (listView != null) {
            this.listView = listView;
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    HeaderView.this.listView.setSelection(0);
                }
            });
        }
    }

    /**
     * Delegates to ResourceHelper.getId with the child's string name.
     */
    private int getResourceId(String name) {
        return resourceHelper.getId(name);
    }
}
