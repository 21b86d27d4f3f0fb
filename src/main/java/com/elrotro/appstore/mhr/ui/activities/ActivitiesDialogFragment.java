/*
 * Shows a dialog with an image for one activity record and opens that record's link when the image
 * is tapped. The static showActivities method checks the shared ActivitiesViewModel.lastShownTimes
 * map to limit how often each record id appears. It then records the time and either refreshes the
 * dialog already attached under this class's tag or creates a new one carrying the bean. The view
 * reads the bean from its arguments, or from saved state after recreation, and sizes the cover to
 * the image's aspect ratio. onStart sets the window to 80% of the display width, and a tap on the
 * cover dismisses the dialog and routes by openMode.
 */
package com.elrotro.appstore.mhr.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.net.bean.ActivitiesInfoBean;
import com.elrotro.appstore.mhr.ui.h5.CoursePlayActivity;
import com.elrotro.appstore.mhr.ui.h5.PortraitCoursePlayActivity;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.AppHelper;
import com.elrotro.appstore.mhr.util.ToastUtils;
import com.elrotro.appstore.mhr.util.UrlUtils;

public class ActivitiesDialogFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * The record being shown; it is set from arguments, saved state or updateActivity, and onClick
	 * reads it.
	 */
	private ActivitiesInfoBean activityInfo;
	private SimpleDraweeView   coverView;

	/**
	 * The throttle is keyed by bean id, so different records are limited separately.
	 */
	public static void showActivities(FragmentManager fragmentManager, ActivitiesInfoBean bean) {
		if (ActivitiesViewModel.lastShownTimes.containsKey(bean.id)) {
			long last = ActivitiesViewModel.lastShownTimes.get(bean.id);
			// intervalTime is in minutes, compared against System.nanoTime()
			if (System.nanoTime() < last + bean.intervalTime * 60L * 1000L * 1000L * 1000L) {
				return;
			}
		}

		if (fragmentManager != null && bean != null) {
			// The stamp is stored before the dialog is updated or shown, so the interval runs from
			// this attempt.
			ActivitiesViewModel.lastShownTimes.put(bean.id, System.nanoTime());
			// Reusing the fragment found under the class-name tag replaces the content of a
			// visible dialog instead of stacking a second one.
			Fragment wrapper = fragmentManager.findFragmentByTag(ActivitiesDialogFragment.class.getSimpleName());
			if (wrapper != null && ( wrapper instanceof ActivitiesDialogFragment )) {

				final ActivitiesDialogFragment fragment = ( ActivitiesDialogFragment ) wrapper;

				fragment.updateActivity(bean);
			} else {
				final Bundle dialogBundle = new Bundle();
				dialogBundle.putParcelable("data", bean);
				ActivitiesDialogFragment fragment = new ActivitiesDialogFragment();
				fragment.setArguments(dialogBundle);
				fragment.show(fragmentManager, ActivitiesDialogFragment.class.getSimpleName());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_activities, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// After recreation the saved bean wins over the arguments, because updateActivity may have
		// replaced the bean the arguments were built with.
		if (savedInstanceState == null) {
			activityInfo = getArguments().getParcelable("data");
		} else {
			activityInfo = savedInstanceState.getParcelable("ActivitiesInfoBean");
		}
		coverView = view.findViewById(R.id.ActivitiesCover);
		if (activityInfo != null) {
			final ConstraintLayout.LayoutParams layoutParams = ( ConstraintLayout.LayoutParams ) coverView.getLayoutParams();

			// ActivitiesViewModel.fetchImageSize fills imgW and imgH from the decoded bitmap, so a
			// 600×800 image gives the ratio "600:800" and is not cropped.
			layoutParams.dimensionRatio = activityInfo.imgW + ":" + activityInfo.imgH;
			coverView.setLayoutParams(layoutParams);
			coverView.setImageURI(activityInfo.imgUrl);
			coverView.setOnClickListener(this);
		}

		View closeBtn = view.findViewById(R.id.CloseButton);
		closeBtn.setOnClickListener(c -> onCloseClick(c));
	}

	private void onCloseClick(View v) {
		dismiss();
	}

	/**
	 * Equal beans are ignored; when the view does not exist yet, only the field changes.
	 */
	public void updateActivity(ActivitiesInfoBean bean) {
		if (this.activityInfo == null || !this.activityInfo.equals(bean)) {
			this.activityInfo = bean;

			if (coverView != null) {
				final ConstraintLayout.LayoutParams layoutParams = ( ConstraintLayout.LayoutParams ) coverView.getLayoutParams();
				layoutParams.dimensionRatio = activityInfo.imgW + ":" + activityInfo.imgH;
				coverView.setLayoutParams(layoutParams);
				coverView.setImageURI(activityInfo.imgUrl);
				coverView.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key written here must match the one onViewCreated reads on restore.
		if (activityInfo != null) outState.putParcelable("ActivitiesInfoBean", activityInfo);
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		dialog.setCanceledOnTouchOutside(true);
		WindowManager windowManager = dialog.getWindow().getWindowManager();
		Rect rect = new Rect();
		windowManager.getDefaultDisplay()
				.getRectSize(rect);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Example: a display 1080 px wide gives a dialog width of 864 px.
		params.width = ( int ) ( rect.width() * 0.8 );
		dialog.getWindow().setAttributes(params);

		// Dismisses when no bean arrived, for example when the arguments had no "data" entry.
		if (this.activityInfo == null) dismiss();
	}

	@Override
	public int getTheme() {
		return R.style.UpgradeDialogStyle;
	}

	@Override
	public void onClick(View v) {
		// The dialog closes first, then the target for openMode is launched.
		dismiss();

		if (this.activityInfo != null && !TextUtils.isEmpty(this.activityInfo.url)) {
			// Mode 1 is the only branch that appends common parameters to the URL; mode 5 ignores
			// the URL and only broadcasts a login request, and unlisted modes go through
			// AppHelper.openUri.
			switch (this.activityInfo.openMode) {
				case 1://外部浏览器
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(UrlUtils.appendCommonParams(this.activityInfo.url)));
						startActivity(intent);
					} catch (Exception e) {
						// A failure here, such as no app handling the VIEW intent, is shown as a
						// toast rather than crashing.
						ToastUtils.showToast(e.getMessage());
					}
					break;

				case 0: {//内部浏览器
					CoursePlayActivity.startCoursePlay(getActivity(), this.activityInfo.url);
					break;
				}
				case 4: {
					PortraitCoursePlayActivity.startPortraitCoursePlay(getActivity(), this.activityInfo.url);
					break;
				}
				case 5: {//login
					LocalBroadcastManager.getInstance(AppConfig.application)
							.sendBroadcast(new Intent(AppConstants.ACTION_OPEN_LOGIN));
					break;
				}
				default:
					AppHelper.openUri(getActivity(), this.activityInfo.url);
					break;
			}
		}
	}
}
