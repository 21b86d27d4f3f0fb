/*
 * Fetches popup data from ApiClient and decodes its image with the Fresco pipeline before telling
 * listeners, and allows a new fetch only ten minutes after a success. loadPopup is gated by the
 * loading flag and the static nextFetchTime. The API call runs on RxJava io threads and the bitmap
 * callback on Fresco's UI-thread executor, where the image width and height are written into the
 * bean and each live listener receives it. A failed decode or a result other than 1 only clears
 * loading, so the next loadPopup call may retry at once.
 */
package com.elrotro.appstore.pb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ResponseSubscriber;
import com.elrotro.appstore.pb.bean.PopupWindowBean;
import com.elrotro.appstore.pb.bean.PopupWindowResponseBean;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import rx.schedulers.Schedulers;

/**
 * 下载对应的 Popup window 的图片
 */
public class PopupWindowLoader {

    /**
     * Held weakly, so registration does not keep a listener alive; addListener skips a listener
     * already present by equals.
     */
    private final Set<WeakReference<PopupListener>> listeners =
            Collections.synchronizedSet(new HashSet<>());
    /**
     * Set when a request starts and cleared once its outcome is handled, so overlapping fetches
     * are not started.
     */
    private boolean loading;
    private static PopupWindowLoader instance;
    /**
     * The System.nanoTime value after which a fetch is allowed; the constructor sets it to the
     * creation time, so the first call passes as soon as the clock has moved past it.
     */
    private static long nextFetchTime;

    /**
     * The context argument is not used.
     */
    private PopupWindowLoader(Context context) {
        nextFetchTime = System.nanoTime();
    }

    public void addListener(PopupListener listener) {
        if (listener != null) {
            boolean contain = false;
            for (WeakReference<PopupListener> listenerWeakReference : listeners) {
                PopupListener l = listenerWeakReference.get();
                if (l != null && l.equals(listener)) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                listeners.add(new WeakReference<>(listener));
            }
        }
    }

    public void removeListener(PopupListener listener) {
        if (listener != null) {
            WeakReference<PopupListener> weakReference = null;
            for (WeakReference<PopupListener> reference : listeners) {
                PopupListener lyricListener = reference.get();
                if (lyricListener != null && lyricListener.equals(listener)) {
                    weakReference = reference;
                    break;
                }
            }
            if (weakReference != null) {
                listeners.remove(weakReference);
            }
        }
    }

    public void loadPopup() {
        if (!loading) {
            // The comparison is strict, so a call at exactly nextFetchTime is skipped.
            if (System.nanoTime() > nextFetchTime) {
                loading = true;
                ApiClient.apiService.getPopupWindow(5)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new ResponseSubscriber<PopupWindowResponseBean>(PopupWindowResponseBean.class) {
                            @Override
                            public void onResult(PopupWindowResponseBean response) {
                                // Only a result of 1 goes on to load the image; otherwise loading
                                // is cleared and nextFetchTime is left unchanged.
                                if (response.getResult() == 1) {
                                    DataSource<CloseableReference<CloseableImage>> dataSource =
                                            ImagePipelineFactory.getInstance().getImagePipeline()
                                                    .fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(Uri.parse(response.getInfo().getImgUrl()))
                                                    .build(), null);

                                    // With the UI-thread executor, this subscriber and thus every
                                    // listener run on the main thread.
                                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                                        @Override
                                        protected void onNewResultImpl(Bitmap bitmap) {
                                            loading = false;
                                            // 10 * 60 * 1000000000L is 600,000,000,000 ns, ten
                                            // minutes; the long literal keeps the product from
                                            // overflowing int.
                                            nextFetchTime = System.nanoTime() + 10 * 60 * 1000000000L;
                                            // The decoded size is copied into the bean because the
                                            // bitmap itself is not passed to listeners.
                                            response.getInfo().setImgW(bitmap.getWidth());
                                            response.getInfo().setImgH(bitmap.getHeight());
                                            for (WeakReference<PopupListener> weakReference : listeners) {
                                                PopupListener l = weakReference.get();
                                                if (l != null) {
                                                    l.onPopupLoaded(response.getInfo());
                                                }
                                            }
                                        }

                                        @Override
                                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                            // nextFetchTime is not advanced here, so a retry is
                                            // allowed immediately.
                                            loading = false;
                                        }
                                    }, UiThreadImmediateExecutorService.getInstance());
                                } else {
                                    loading = false;
                                }

                            }
                        });
            }

        }
    }

    /**
     * The application context is passed on, though the constructor ignores it; later calls return
     * the existing instance.
     */
    public static synchronized PopupWindowLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (PopupWindowLoader.class) {
                instance = new PopupWindowLoader(context.getApplicationContext());
            }
        }
        return instance;
    }

    public interface PopupListener {
        void onPopupLoaded(PopupWindowBean bean);
    }
}
