/*
 * Loads the comment-tab course list for one level and publishes it through a LiveData that the
 * level fragment observes. loadCommentsWithCache reads a cached response on an IO thread, then
 * always chains into loadComments for a network request. loadComments passes its response through
 * CacheSaveFunction under the same key, so the next cached read sees the latest response. Both
 * paths deliver on the main thread and write to the same resultLiveData, so a network result
 * arriving later replaces the cached one.
 */
package com.elrotro.appstore.mhr.ui.course;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.ApiClient;
import com.elrotro.appstore.mhr.net.CacheReadFunction;
import com.elrotro.appstore.mhr.net.CacheSaveFunction;
import com.elrotro.appstore.mhr.net.ResponseObserver;
import com.elrotro.appstore.mhr.net.bean.ClassResponseBean;
import com.elrotro.appstore.mhr.util.SecurePrefs;
import com.elrotro.appstore.mhr.viewmodel.SafeLiveData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CourseCommentViewModel extends ViewModel {

    /**
     * Single output for both the cached and the network path; the fragment observes it with its
     * view lifecycle owner.
     */
    private SafeLiveData<ClassResponseBean> resultLiveData = new SafeLiveData<>();

    public LiveData<ClassResponseBean> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * Level 1 asks for "Lv.1" with class "323"; any other level shifts down by one and uses class
     * "316", e.g. level 3 → "Lv.2" and "316".
     */
    public void loadComments(final int level) {
        String uid = SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID");
        String authToken = SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_TOKEN");

        String levelId = 1 == level ? "Lv.1" : "Lv." + (level - 1);
        String classId = 1 == level ? "323" : "316";

        // The "Comment@" prefix keeps these keys apart from CourseListViewModel's "uid@level" keys
        // for the same user and level.
        final String key = "Comment@" + uid + "@" + level;

        // Results are switched to the main thread before onSuccess because they are written with
        // setValue.
        ApiClient.getInstance().service.getCommentClassInfo(uid, authToken, levelId, classId)
                .map(new CacheSaveFunction<>(key))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<ClassResponseBean>() {
                    @Override
                    protected void onSuccess(ClassResponseBean classResponseBean) {
                        resultLiveData.setValue(classResponseBean);
                    }
                });
    }

    public void loadCommentsWithCache(final int level) {
        String uid = SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID");
        final String key = "Comment@" + uid + "@" + level;

        Observable.just(key)
                .subscribeOn(Schedulers.io())
                .map(new CacheReadFunction<String, ClassResponseBean>() {
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<ClassResponseBean>() {
                    @Override
                    protected void onSuccess(ClassResponseBean classResponseBean) {
                        // Only a result of 1 is shown, so a cached failure never replaces what is
                        // on screen.
                        if (1 == classResponseBean.result) {
                            resultLiveData.setValue(classResponseBean);
                        }

                        // The network refresh runs after every cached read, whatever its result.
                        loadComments(level);
                    }
                });
    }
}
