package com.elrotro.appstore.mhr.ui.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Courses that can be commented on, by level (the same level pages as the course list).
 */
public class CourseCommentActivity extends CourseListActivity {

    public static void start(Context context, int position) {
        Intent intent = new Intent(context, CourseCommentActivity.class);
        intent.putExtra("position", position);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected CharSequence getTitleText() {
        return "课程点评";
    }
}
