/*
 * Shows the profile tab: either the login button or the user info block, plus the avatar, name and
 * age taken from secure preferences, and three study counters. The counters come from
 * StudyProcessViewModel's live data, which this fragment observes for the life of its view. It
 * reloads them when user info changes or a learning-record sync finishes. A local broadcast
 * receiver, registered in onCreate and removed in onDestroy, drives these refreshes and also a
 * reset of the counters to zero. The view fields are assigned in onViewCreated.
 */
package com.elrotro.appstore.mhr.ui.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.ui.dialog.BaseFragment;
import com.elrotro.appstore.mhr.ui.login.LoginActivity;
import com.elrotro.appstore.mhr.ui.settings.SettingsActivity;
import com.elrotro.appstore.mhr.net.bean.StudyProcessResponseBean;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.SecurePrefs;

import java.util.Calendar;

/**
 * The fragment is itself the observer, so each new study-progress value arrives in onChanged.
 */
public class UsFragment extends BaseFragment implements Observer<StudyProcessResponseBean> {
    private View userInfoLayout;
    private AppCompatTextView nameText;
    private AppCompatTextView ageText;
    private AppCompatTextView pieceText;
    private AppCompatTextView dayText;
    private AppCompatTextView ziText;

    private SimpleDraweeView headPortrait;
    private AppCompatButton loginButton;

    @Override
    public void onChanged(@Nullable StudyProcessResponseBean studyProcessResponseBean) {
        updateStudyStats(studyProcessResponseBean);
    }

    /**
     * Re-reads the profile after a login or a saved edit. Name and age are overwritten only when a
     * value is stored, so an empty alias or a zero birthday leaves the earlier text in place. It
     * ends by asking the view model to reload, and that result arrives through onChanged.
     */
    private void refreshUserInfo() {
        loginButton.setVisibility(isLoggedIn() ? View.GONE : View.VISIBLE);
        userInfoLayout.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_HEAD_THUMB"))) {
            headPortrait.setImageURI(SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_HEAD_THUMB"));
        } else if (!TextUtils.isEmpty(SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_AVATAR"))) {
            headPortrait.setImageURI(
                    String.format("res://%s/%d", AppConfig.application.getPackageName(),
                            AppConfig.application.getResources().getIdentifier(SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_AVATAR"), "drawable", AppConfig.application.getPackageName()))
            );
        }
        if (!TextUtils.isEmpty(SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_ALIAS"))) {
            nameText.setText(SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_ALIAS"));
        }
        // A birthday of zero is treated as not set.
        if (0 != SecurePrefs.getLongOrZero(AppConfig.application, "SP_KEY_BIRTHDAY")) {
            ageText.setText(formatBabyAge(SecurePrefs.getLongOrZero(AppConfig.application, "SP_KEY_BIRTHDAY")));
        }
        getFragmentHelper().get(StudyProcessViewModel.class).loadStudyProcess();
    }

    /**
     * Also re-applies login visibility, so the counters and the login state change together.
     */
    private void resetStudyStats() {
        loginButton.setVisibility(isLoggedIn() ? View.GONE : View.VISIBLE);
        userInfoLayout.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);
        pieceText.setText("0篇");
        dayText.setText("0天");
        ziText.setText("0字");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_us, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.ItemSettings).setOnClickListener(this::onSettingsClick);
        loginButton = (AppCompatButton) view.findViewById(R.id.LoginButton);
        loginButton.setOnClickListener(this::onLoginClick);
        userInfoLayout = view.findViewById(R.id.UserInfoLayout);
        // Whether the login button or the user info block is shown depends only on isLoggedIn at
        // this moment. Later changes come through the receiver.
        loginButton.setVisibility(isLoggedIn() ? View.GONE : View.VISIBLE);
        userInfoLayout.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);

        headPortrait = (SimpleDraweeView) view.findViewById(R.id.BabyHeadPortrait);
        ViewCompat.setElevation(headPortrait, 20.0F);
        if (!TextUtils.isEmpty(SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_HEAD_THUMB"))) {
            headPortrait.setImageURI(SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_HEAD_THUMB"));
        } else if (!TextUtils.isEmpty(SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_AVATAR"))) {
            headPortrait.setImageURI(
                    String.format("res://%s/%d", AppConfig.application.getPackageName(),
                            AppConfig.application.getResources().getIdentifier(SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_AVATAR"), "drawable", AppConfig.application.getPackageName()))
            );
        }
        nameText = (AppCompatTextView) view.findViewById(R.id.BabyNameText);
        if (!TextUtils.isEmpty(SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_ALIAS"))) {
            nameText.setText(SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_ALIAS"));
        }
        ageText = (AppCompatTextView) view.findViewById(R.id.BabyAgeText);
        if (0 != SecurePrefs.getLongOrZero(AppConfig.application, "SP_KEY_BIRTHDAY")) {
            ageText.setText(formatBabyAge(SecurePrefs.getLongOrZero(AppConfig.application, "SP_KEY_BIRTHDAY")));
        }
        pieceText = (AppCompatTextView) view.findViewById(R.id.StudyRecordPiece);
        // The study item row is always hidden on this screen.
        view.findViewById(R.id.ItemStudy).setVisibility(View.GONE);
        dayText = (AppCompatTextView) view.findViewById(R.id.StudyRecordDay);
        ziText = (AppCompatTextView) view.findViewById(R.id.StudyRecordZi);
        StudyProcessViewModel studyProcessViewModel = getFragmentHelper().get(StudyProcessViewModel.class);
        // Observing through the view lifecycle owner detaches the observer when the view is
        // destroyed. The load call that follows fills the counters on first display.
        studyProcessViewModel.getStudyProcess().observe(getViewLifecycleOwner(), this);
        studyProcessViewModel.loadStudyProcess();
    }

    private void onSettingsClick(View view) {
        SettingsActivity.start(getActivity());
    }

    private void onLoginClick(View view) {
        LoginActivity.start(getActivity());
    }

    /**
     * Maps each action to its refresh. Login or saved user info reloads the whole header, a reset
     * zeroes the counters, and a finished learning-record sync reloads only the counters.
     */
    private BroadcastReceiver studyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstants.ACTION_LOGIN_OK.equals(intent.getAction()) || AppConstants.ACTION_SAVE_USER_INFO_OK.equals(intent.getAction())) {
                refreshUserInfo();
            } else if (AppConstants.ACTION_RESET_STUDY_STATS.equals(intent.getAction())) {
                resetStudyStats();
            } else if (AppConstants.ACTION_SYNC_LEARNING_RECORD_OK.equals(intent.getAction())) {
                getFragmentHelper().get(StudyProcessViewModel.class).loadStudyProcess();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here pairs with the unregister in onDestroy, so the receiver spans the
        // fragment's whole life rather than its view's.
        IntentFilter intentFilter = new IntentFilter(AppConstants.ACTION_LOGIN_OK);
        intentFilter.addAction(AppConstants.ACTION_RESET_STUDY_STATS);
        intentFilter.addAction(AppConstants.ACTION_SAVE_USER_INFO_OK);
        intentFilter.addAction(AppConstants.ACTION_SYNC_LEARNING_RECORD_OK);
        LocalBroadcastManager.getInstance(AppConfig.application).registerReceiver(studyReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(AppConfig.application).unregisterReceiver(studyReceiver);
    }

    /**
     * Only a result of 1 updates the counters. Any other value leaves the shown numbers as they
     * were. Each number is read by key from the allCount map and given its unit suffix.
     */
    public void updateStudyStats(StudyProcessResponseBean responseBean) {
        if (1 == responseBean.result) {
            pieceText.setText(String.valueOf(responseBean.info.allCount.get("readNum")) + "篇");
            dayText.setText(String.valueOf(responseBean.info.allCount.get("studyDays")) + "天");
            ziText.setText(String.valueOf(responseBean.info.allCount.get("readCount")) + "字");
        }
    }

    /**
     * Turns a birth timestamp in milliseconds into an age of whole years and months. Only calendar
     * months are counted, so the day of the month is ignored.
     */
    private static String formatBabyAge(long time) {
        Calendar birthday = Calendar.getInstance();
        birthday.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        if (now.getTimeInMillis() > birthday.getTimeInMillis()) {
            // Both dates become month counts from year zero. For example, a birthday in month
            // index 2 of a year and now in month index 4 three years later gives 38 months, which
            // splits into year 3 and month 2.
            int months = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) - (birthday.get(Calendar.YEAR) * 12 + birthday.get(Calendar.MONTH));
            final int year = months / 12;
            final int month = months % 12;
            final StringBuffer b = new StringBuffer();
            // Zero parts are left out. Exactly 12 months gives only the year part, and a birthday
            // in the current month gives an empty string.
            if (year > 0) {
                b.append(year);
                b.append("岁");
            }
            if (month > 0) {
                b.append(month);
                b.append("个月");
            }
            return b.toString();
        }
        // A birthday at or after the current time yields an empty string.
        return "";
    }
}
