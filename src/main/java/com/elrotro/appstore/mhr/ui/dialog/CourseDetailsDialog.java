/*
 * Shows a course's details from a ClassDetailsInfoBean that showCourseDetails passes as the "data"
 * argument. onViewCreated binds the layout views and fills them from that bean, and wires the
 * launch-study button only when the bean is present. onStart sets the window width from the
 * screen_type resource.
 */
package com.elrotro.appstore.mhr.ui.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.net.bean.ClassDetailsInfoBean;
import com.elrotro.appstore.mhr.ui.course.CourseListActivity;

public class CourseDetailsDialog extends DialogFragment {
    private AppCompatTextView nameText;
    private SimpleDraweeView coverImage;
    private AppCompatTextView numsText;
    private AppCompatTextView introText;
    private AppCompatTextView moralText;
    private AppCompatTextView suggestText;
    private AppCompatTextView synopsisText;

    public static void showCourseDetails(FragmentManager fragmentManager, ClassDetailsInfoBean classDetailsInfoBean) {
        Bundle params = new Bundle();
        params.putParcelable("data", classDetailsInfoBean);

        CourseDetailsDialog dialog = new CourseDetailsDialog();
        dialog.setArguments(params);
        dialog.show(fragmentManager, CourseDetailsDialog.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_course_details, container, false);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        view.findViewById(R.id.CloseButton).setOnClickListener(this::onCloseClicked);
        coverImage = (SimpleDraweeView) view.findViewById(R.id.CourseCover);
        nameText = (AppCompatTextView) view.findViewById(R.id.CourseName);
        synopsisText = (AppCompatTextView) view.findViewById(R.id.CourseSynopsis);
        numsText = (AppCompatTextView) view.findViewById(R.id.NumsText);
        introText = (AppCompatTextView) view.findViewById(R.id.IntroduceText);
        moralText = (AppCompatTextView) view.findViewById(R.id.MoralText);
        suggestText = (AppCompatTextView) view.findViewById(R.id.SuggestText);

        // If the bean is absent, the views keep their layout contents and the launch button gets
        // no listener, so Close is the only button that does anything.
        ClassDetailsInfoBean classDetailsInfoBean = getArguments().getParcelable("data");
        if (classDetailsInfoBean != null) {
            coverImage.setImageURI(classDetailsInfoBean.courseCover);
            nameText.setText(classDetailsInfoBean.clzName);
            // Appending an empty string turns the count into text before it is shown.
            numsText.setText(classDetailsInfoBean.readNum + "");
            suggestText.setText(classDetailsInfoBean.studySuggestContent);
            synopsisText.setText(classDetailsInfoBean.origin);
            introText.setText(classDetailsInfoBean.studyPointsContent);
            moralText.setText(classDetailsInfoBean.studyStageGoalContent);

            view.findViewById(R.id.LaunchStudyButton).setOnClickListener(this::onLaunchStudyClicked);
        }

    }

    private void onCloseClicked(View view) {
        this.dismiss();
    }

    /**
     * Dismisses, then asks the host to show its loading state only when the host is a
     * CourseListActivity; from any other activity the button just closes the dialog.
     */
    private void onLaunchStudyClicked(View view) {
        this.dismiss();
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof CourseListActivity) {
            ((CourseListActivity)activity).showLoadingIfResumed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // This dialog sets no key listener and never turns outside taps off, so both an outside
        // tap and the back key dismiss it.
        dialog.setCanceledOnTouchOutside(true);
        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Rect outSize = new Rect();
        windowManager.getDefaultDisplay().getRectSize(outSize);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        String screenType = getResources().getString(R.string.screen_type);
        // The width is a share of the current screen width, not of the shorter side: large gets
        // 70%, xlarge 60% and any other value the full width. Example: an xlarge display 1600 px
        // wide gives 960 px.
        if (TextUtils.equals("large", screenType)) {
            params.width = (int) (outSize.width() * 0.7f);
        } else if (TextUtils.equals("xlarge", screenType)) {
            params.width = (int) (outSize.width() * 0.6f);
        } else {
            params.width = (int) (outSize.width());
        }

        dialog.getWindow().setAttributes(params);
    }

    @Override
    public int getTheme() {
        return R.style.UpgradeDialogStyle;
    }

}
