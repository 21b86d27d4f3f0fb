/*
 * Measures and clears three web-view cache directories and publishes a formatted total size
 * through a LiveData shared by every instance. clearCache deletes the directories on the IO
 * scheduler; when it completes, it recomputes the size and shows a toast. computeCacheSize sums
 * the folder sizes on the computation scheduler and posts the formatted total on the main thread.
 */
package com.elrotro.appstore.mhr.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.FileUtils;
import com.elrotro.appstore.mhr.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class CacheViewModel extends ViewModel {
    /**
     * Static, and created under the class lock so that constructors running at the same time end
     * up sharing one instance.
     */
    private static SafeLiveData<String> cacheSizeLiveData;

    public CacheViewModel() {
        synchronized (CacheViewModel.class) {
            if (cacheSizeLiveData == null) {
                cacheSizeLiveData = new SafeLiveData<>();
            }
        }
    }

    public MutableLiveData<String> getCacheSize() {
        return cacheSizeLiveData;
    }

    public void clearCache() {
        // The three paths are deleted one after another in emission order, and each path is
        // emitted once it has been deleted.
        Observable.just(AppConstants.X5_CACHE_DIR, AppConstants.WEBVIEW_DIR, AppConstants.WEBVIEW_CACHE_DIR)
                .subscribeOn(Schedulers.io())
                .map(CacheViewModel::deleteFile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String pathDeleted) {
                        onPathDeleted(pathDeleted);
                    }

                    public void onPathDeleted(String pathDeleted) {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // This runs only when all three deletions succeeded. An error ends the
                        // chain in onError and skips both the size refresh and the toast.
                        computeCacheSize();
                        ToastUtils.showToast("(*^_^*)成功清除缓存");
                    }
                });
    }

    private static String deleteFile(String filePath) throws Exception {
        FileUtils.deleteFile(new File(filePath));
        // Returns the input path so that onNext can tell which directory was removed.
        return filePath;
    }

    public void computeCacheSize() {
        Observable.just(AppConstants.X5_CACHE_DIR, AppConstants.WEBVIEW_DIR, AppConstants.WEBVIEW_CACHE_DIR)
                .subscribeOn(Schedulers.computation())
                .map(CacheViewModel::computePathSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    // Each subscription gets its own accumulator, so every computeCacheSize call
                    // starts from zero. For example, sizes of 100, 0 and 2048 give 2148.
                    long totalSize = 0;

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Long size) {
                        addSize(size);
                    }

                    public void addSize(Long size) {
                        totalSize += size;
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Published only after all three sizes have arrived; an error leaves the
                        // previous value in place.
                        cacheSizeLiveData.setValue(FileUtils.formatFileSize(AppConfig.application, totalSize));
                    }
                });
    }

    private static Long computePathSize(String path) throws Exception {
        return FileUtils.getFolderSize(path);
    }
}
