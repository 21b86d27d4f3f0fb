/*
 * Fetches the activity record for a nickname from the server and decodes its image with Fresco to
 * learn the pixel size. It then publishes the completed bean through a LiveData that every
 * instance of this ViewModel shares. The flow runs loadActivities, then onSuccess, then
 * fetchImageSize, then setValue on the main thread. The static lastShownTimes map is read and
 * written by ActivitiesDialogFragment to throttle repeat displays.
 */
package com.elrotro.appstore.mhr.ui.activities;

import android.graphics.Bitmap;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.elrotro.appstore.mhr.net.ApiClient;
import com.elrotro.appstore.mhr.net.ResponseObserver;
import com.elrotro.appstore.mhr.net.bean.ActivitiesInfoBean;
import com.elrotro.appstore.mhr.net.bean.ActivitiesResponseBean;
import com.elrotro.appstore.mhr.viewmodel.SafeLiveData;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

public class ActivitiesViewModel extends ViewModel {

	/**
	 * Static, so all instances hand out the same LiveData and an observer sees a value posted by
	 * any instance.
	 */
	private static      SafeLiveData<ActivitiesInfoBean> liveData;
	/**
	 * Maps a record id to the System.nanoTime() value when it was last shown.
	 */
	public static       HashMap<Integer, Long>           lastShownTimes = new HashMap<>();

	public ActivitiesViewModel() {
		// The lock keeps two instances created at once from each creating their own LiveData.
		synchronized (ActivitiesViewModel.class) {
			if (liveData == null) {
				liveData = new SafeLiveData<>();
			}
		}
	}

	public MutableLiveData<ActivitiesInfoBean> getActivitiesLiveData() {
		return liveData;
	}

	public void loadActivities(String nickName) {
		ApiClient.getInstance().service.getPopupWindow(nickName)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ResponseObserver<ActivitiesResponseBean>() {
					@Override
					public void onSuccess(ActivitiesResponseBean bean) {
						// Only result 1 moves on to the image step; any other result posts
						// nothing.
						if (1 == bean.result) fetchImageSize(bean.info);
					}
				});
	}

	private void fetchImageSize(ActivitiesInfoBean info) {
		if (info != null) {
			// Passing this as the caller context ties the request to this ViewModel.
			Fresco.getImagePipeline()
					.fetchDecodedImage(ImageRequest.fromUri(info.imgUrl), this)
					.subscribe(new BaseBitmapDataSubscriber() {
						@Override
						protected void onNewResultImpl(Bitmap bitmap) {
							if (bitmap != null) {
								info.imgW = bitmap.getWidth();
								info.imgH = bitmap.getHeight();
								// setValue needs the main thread, which
								// UiThreadImmediateExecutorService supplies; the bean is posted
								// only after its size fields are set.
								liveData.setValue(info);
							}
						}

						@Override
						protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
							// A failed download is only logged, so no bean is posted and no dialog
							// appears.
							Logger.e(dataSource.getFailureCause(), String.valueOf(dataSource.getFailureCause().getMessage()));
						}
					}, UiThreadImmediateExecutorService.getInstance());
		}
	}
}
