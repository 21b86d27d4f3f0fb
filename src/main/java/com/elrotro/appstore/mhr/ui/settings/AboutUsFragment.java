package com.elrotro.appstore.mhr.ui.settings;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.net.bean.CheckAppUpdateResponseBean;
import com.elrotro.appstore.mhr.ui.dialog.BaseFragment;
import com.elrotro.appstore.mhr.ui.dialog.UpgradeDialog;
import com.elrotro.appstore.mhr.ui.h5.CoursePlayActivity;
import com.elrotro.appstore.mhr.util.ToastUtils;
import com.elrotro.appstore.mhr.viewmodel.AppUpdateViewModel;

import java.util.Calendar;

public class AboutUsFragment extends BaseFragment {

    /**
     * Index of the most recent 《 that is waiting for its closing 》, or -1 when none is open.
     */
    private int bookTitleStart = -1;
    /**
     * Color given to each linked title; it is parsed once, when the class loads.
     */
    private static int brandColor = Color.parseColor("#38BFB1");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }

    // Makes every 《...》 title clickable and opens the matching agreement page.
    private void linkifyTitleMarks(SpannableString strBuilder) {
        // Scans one character at a time. For 请阅读《隐私政策》, the 《 at index 3 sets the start and the 》
        // at index 8 spans 3..9, so both marks are inside the link. A second 《 before a 》 replaces
        // the start, so only the latest open mark counts.
        for (int i = 0; i < strBuilder.length(); i++) {
            char c = strBuilder.charAt(i);
            if (c == '《') {
                bookTitleStart = i;
            } else if (c == '》') {
                // A 》 with no open 《 before it adds no span.
                if (-1 != bookTitleStart && bookTitleStart < i) {
                    // Stored as final so the click handler can pick the page from the title text,
                    // marks included.
                    final String title = strBuilder.subSequence(bookTitleStart, i + 1).toString();

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            Uri url;
                            // Order matters: the first keyword that matches picks the page, and a
                            // title that matches none opens the user agreement.
                            if (title.contains("隐私政策")) {
                                url = Uri.parse(AppConfig.privacyUrl);
                            } else if (title.contains("第三方收集个人信息的情况")) {
                                url = Uri.parse(AppConfig.thirdPartyUrl);
                            } else if (title.contains("儿童隐私保护")) {
                                url = Uri.parse(AppConfig.childProtectionUrl);
                            } else {
                                url = Uri.parse(AppConfig.userAgreementUrl);
                            }

                            // Every opened page receives the platform, the app version code and
                            // the package name as query parameters.
                            Uri.Builder builder = url.buildUpon()
                                    .appendQueryParameter("platForm", "android")
                                    .appendQueryParameter("version", "" + AppConfig.versionCode)
                                    .appendQueryParameter("appNames", AppConfig.packageName);
                            CoursePlayActivity.startPortraitCoursePlay(getActivity(), builder.build().toString());
                        }
                    };
                    // The end is i + 1 because span ends are exclusive; both spans cover the same
                    // range, so the linked text is also recolored.
                    strBuilder.setSpan(clickableSpan, bookTitleStart, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(brandColor);
                    strBuilder.setSpan(foregroundColorSpan, bookTitleStart, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // Cleared after every 》, matched or not, so the next title needs its own 《.
                bookTitleStart = -1;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View button = view.findViewById(R.id.CheckAppUpdateButton);
        button.setOnClickListener(this::onCheckUpdateClicked);
        // Update results from the shared view model arrive here; tying the observer to the view
        // lifecycle stops delivery once the view is destroyed.
        getFragmentHelper().get(AppUpdateViewModel.class).getUpdate().observe(getViewLifecycleOwner(), this::handleUpdateResponse);
        showAppInfo(view.findViewById(R.id.AppVersion), view.findViewById(R.id.AppName));

        AppCompatTextView agreementTextView = view.findViewById(R.id.AgreementText);
        // Wraps the layout text in a SpannableString so spans can be attached before the text is
        // set back.
        SpannableString spannableString = new SpannableString(agreementTextView.getText());
        linkifyTitleMarks(spannableString);
        agreementTextView.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would not receive taps; a highlight color
        // of 0 is transparent, which hides the tap highlight.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTextView.setHighlightColor(0);

        AppCompatTextView copyrightTextView = view.findViewById(R.id.CopyrightInfo);
        // The year comes from the device clock each time the view is created.
        copyrightTextView.setText(String.format("Copyright ©%d\n样例工作室", Calendar.getInstance().get(Calendar.YEAR)));
    }

    private void onCheckUpdateClicked(View view) {
        checkForUpdate();
    }

    private void handleUpdateResponse(@NonNull CheckAppUpdateResponseBean responseBean) {
        // The host is refreshed before the branch, so this happens on success and on failure
        // alike.
        refreshHostActivity();
        // Only result 1 with a non-null info whose needUpdate is set opens the dialog; every other
        // case only shows the description.
        if (1 == responseBean.result) {
            if (null != responseBean.info && responseBean.info.needUpdate) {
                UpgradeDialog.showUpgradeDialog(getActivity().getSupportFragmentManager(), responseBean.info);
            } else {
                ToastUtils.showToast(responseBean.description);
            }
        } else {
            ToastUtils.showToast(responseBean.description);
        }
    }

    private void showAppInfo(@NonNull AppCompatTextView version, @NonNull AppCompatTextView title) {
        try {
            PackageManager manager = AppConfig.application.getPackageManager();
            // Flags of 0 ask for no extra package data; versionName and applicationInfo are all
            // that is needed here.
            @SuppressLint("WrongConstant") PackageInfo info = manager.getPackageInfo(AppConfig.application.getPackageName(), 0);
            version.setText(info.versionName);
            title.setText(info.applicationInfo.loadLabel(AppConfig.application.getPackageManager()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public, so code other than the button can start a check; the host is notified first, then
     * the view model starts the request.
     */
    public void checkForUpdate() {
        notifyActivity("检查更新...");
        getFragmentHelper().get(AppUpdateViewModel.class).checkUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title comes back when this screen returns to the foreground.
        getActivity().setTitle("关于我们");
    }

}
