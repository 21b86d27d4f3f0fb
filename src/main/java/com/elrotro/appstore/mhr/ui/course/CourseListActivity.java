/*
 * Hosts a CourseListFragment under a custom toolbar and shows course details in a dialog. start
 * passes "position" through the intent to the fragment, which uses it to pick the first level
 * page; subclasses change only the title, through getTitleText. loadClassDetail starts a
 * ClassDetailsViewModel load. onDetailsLoaded, observed from onCreate, then closes the loading
 * indicator and shows either the details dialog or the server's message.
 */
package com.elrotro.appstore.mhr.ui.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.net.bean.ClassDetailsResponseBean;
import com.elrotro.appstore.mhr.net.bean.ClassInfoBean;
import com.elrotro.appstore.mhr.ui.BaseActivity;
import com.elrotro.appstore.mhr.ui.dialog.CourseDetailsDialog;
import com.elrotro.appstore.mhr.util.ToastUtils;
import com.elrotro.appstore.mhr.viewmodel.ClassDetailsViewModel;

/**
 * Course list by level; a course's card opens its details dialog.
 */
public class CourseListActivity extends BaseActivity {
    /**
     * Null until onCreate finds the view, which is why onTitleChanged checks it.
     */
    private AppCompatTextView titleView;

    public static void start(Context context, int position) {
        Intent intent = new Intent(context, CourseListActivity.class);
        intent.putExtra("position", position);
        // Starting from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity fails.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        Toolbar toolBar = findViewById(R.id.ToolBar);
        setSupportActionBar(toolBar);
        // 16: show the custom view
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.layout_custom_actionbar);
        AppCompatImageView backButton = findViewById(R.id.CustomBackButton);
        backButton.setImageResource(R.drawable.ic_back_gray);
        backButton.setOnClickListener(v -> onBackPressed());
        titleView = findViewById(R.id.CustomTitleView);
        titleView.setTextAppearance(this, R.style.CustomSettingsActionBarTextAppearance);
        // Goes through setTitle so onTitleChanged copies the text into the custom title view;
        // CourseCommentActivity overrides getTitleText.
        setTitle(getTitleText());

        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // it under its tag, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ContentLayout, CourseListFragment.newInstance(getIntent().getIntExtra("position", 0)),
                            CourseListFragment.class.getSimpleName())
                    .commit();
        }

        // Observed with the activity as owner, so results delivered while the activity is stopped
        // wait until it starts again.
        getViewModelProvider().get(ClassDetailsViewModel.class).getDetails().observe(this, this::onDetailsLoaded);
    }

    protected CharSequence getTitleText() {
        return "课程列表";
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** Loads a course's details, then shows them in the details dialog. */
    public void loadClassDetail(ClassInfoBean info, int level) {
        showLoading("");
        // The result comes back through the details LiveData observed in onCreate, not as a return
        // value.
        getViewModelProvider().get(ClassDetailsViewModel.class)
                .loadDetails(info.clzId, Integer.toString(info.classId));
    }

    private void onDetailsLoaded(ClassDetailsResponseBean response) {
        dismissLoading();
        // Only result 1 with non-null info opens the dialog; anything else toasts the response's
        // description.
        if (1 == response.result && response.info != null) {
            CourseDetailsDialog.showCourseDetails(getSupportFragmentManager(), response.info);
        } else {
            ToastUtils.showToast(response.description);
        }
    }

    public void showLoadingIfResumed() {
        showLoading("", 5000);
    }
}
