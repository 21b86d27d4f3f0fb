/*
 * Builds the course list for one level and publishes it through a LiveData observed by the level
 * fragment. Level 1 combines two class requests: class 320 first and, only if it succeeds, class
 * 323. mergeWeekLists marks and joins their week lists into one response. Other levels make one
 * request for class 316. Every network response goes through CacheSaveFunction under keys built
 * from the user id and level. loadCourseWithCache reads those same keys on an IO thread to show
 * cached data while loadCourses fetches fresh data.
 */
package com.elrotro.appstore.mhr.ui.course;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.ApiClient;
import com.elrotro.appstore.mhr.net.CacheReadFunction;
import com.elrotro.appstore.mhr.net.CacheSaveFunction;
import com.elrotro.appstore.mhr.net.ResponseObserver;
import com.elrotro.appstore.mhr.net.bean.ClassResponseBean;
import com.elrotro.appstore.mhr.net.bean.WeekInfoBean;
import com.elrotro.appstore.mhr.util.SecurePrefs;
import com.elrotro.appstore.mhr.viewmodel.SafeLiveData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表 ViewModel
 */
public class CourseListViewModel extends ViewModel {
    /**
     * Written only on the main thread from both the cached and the network callbacks, which is
     * what allows the value check in loadCourseWithCache.
     */
    private SafeLiveData<ClassResponseBean> resultLiveData = new SafeLiveData<>();

    public LiveData<ClassResponseBean> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * Level 1 chains getTakeTheLeadClass (class "320", cache key uid@1@320) into getWxClassInfo
     * (class "323", key uid@1). Level n > 1 calls getAppClassInfo with "Lv.(n-1)" and class "316"
     * under key uid@n; level 2 sends "Lv.1".
     */
    public void loadCourses(int level) {
        String uid = SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID");
        String authToken = SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_TOKEN");
        final String key = uid + "@" + level;
        if (1 == level)
            ApiClient.getInstance().service.getTakeTheLeadClass(uid, authToken, "Lv." + level, "320")
                    .map(new CacheSaveFunction<>(key + "@320"))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<ClassResponseBean>() {
                        @Override
                        protected void onSuccess(final ClassResponseBean classResponseBean1) {
                            // The second request is made only when the first succeeded; otherwise
                            // the first failure is published as is.
                            if (1 == classResponseBean1.result) {
                                ApiClient.getInstance().service.getWxClassInfo(uid, authToken, "Lv." + level, "323")
                                        .map(new CacheSaveFunction<>(key))
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new ResponseObserver<ClassResponseBean>() {
                                            @Override
                                            protected void onSuccess(final ClassResponseBean classResponseBean2) {
                                                if (1 == classResponseBean2.result) {
                                                    resultLiveData.setValue(mergeWeekLists(classResponseBean1, classResponseBean2));
                                                } else {
                                                    // When class 323 reports one of the not-enrolled
                                                    // descriptions with result 0, that description is
                                                    // copied onto the class-320 response, so the
                                                    // fragment can show the enrollment tip without
                                                    // getting a failure result.
                                                    if ((TextUtils.equals(classResponseBean2.description, "课程未开放")
                                                            || TextUtils.equals(classResponseBean2.description, "未开课"))
                                                            && 0 == classResponseBean2.result) {
                                                        classResponseBean1.description = classResponseBean2.description;
                                                    }
                                                    // The class-320 response is published alone, with
                                                    // its weeks flagged as fresh lessons, the same flag
                                                    // mergeWeekLists sets.
                                                    if (null != classResponseBean1.info && null != classResponseBean1.info.weekList) {
                                                        for (WeekInfoBean weekInfoBean : classResponseBean1.info.weekList)
                                                            weekInfoBean.isFreshLessons = true;
                                                    }
                                                    resultLiveData.setValue(classResponseBean1);
                                                }
                                            }
                                        });
                            } else {
                                resultLiveData.setValue(classResponseBean1);
                            }
                        }
                    });
        else
            ApiClient.getInstance().service.getAppClassInfo(uid, authToken, "Lv." + (level - 1), "316")
                    .map(new CacheSaveFunction<>(key))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<ClassResponseBean>() {
                        @Override
                        protected void onSuccess(final ClassResponseBean classResponseBean) {
                            resultLiveData.setValue(classResponseBean);
                        }
                    });
    }

    /**
     * Modifies both inputs and returns the second one with its weekList replaced. The first
     * response's weeks come first, flagged isFreshLessons, followed by the second's weeks, flagged
     * isExperienceLessons. With 2 and 3 weeks the result holds 5 items in that order. A null list
     * adds nothing, but both info objects must be non-null.
     */
    private static ClassResponseBean mergeWeekLists(ClassResponseBean classResponseBean1, ClassResponseBean classResponseBean2) {
        List<WeekInfoBean> weekList1 = classResponseBean1.info.weekList;
        if (null != weekList1) {
            for (WeekInfoBean weekInfoBean : classResponseBean1.info.weekList)
                weekInfoBean.isFreshLessons = true;
        }
        List<WeekInfoBean> weekList2 = classResponseBean2.info.weekList;
        // Capacity is the sum of both sizes, counting a null list as 0.
        List<WeekInfoBean> newWeekInfoList = new ArrayList<WeekInfoBean>((null != weekList2 ? weekList2.size() : 0) +
                (null != weekList1 ? weekList1.size() : 0));
        if (null != weekList1)
            newWeekInfoList.addAll(weekList1);
        if (null != weekList2) {
            for (WeekInfoBean weekInfoBean : classResponseBean2.info.weekList)
                weekInfoBean.isExperienceLessons = true;
            newWeekInfoList.addAll(weekList2);
        }
        classResponseBean2.info.weekList = newWeekInfoList;
        return classResponseBean2;
    }

    /**
     * Shows cached data for a level and then refreshes from the network through loadCourses. Level
     * 1 follows the same two-step order as loadCourses, using the same cache keys.
     */
    public void loadCourseWithCache(int level) {
        String uid = SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID");
        final String key = uid + "@" + level;

        if (1 == level)
            Observable.just(key + "@320")
                    .subscribeOn(Schedulers.io())
                    .map(new CacheReadFunction<String, ClassResponseBean>() {
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<ClassResponseBean>() {
                        @Override
                        protected void onSuccess(final ClassResponseBean classResponseBean1) {
                            // If the cached class-320 response is missing its success result, the
                            // class-323 cache is skipped and only the network load runs.
                            if (1 == classResponseBean1.result) {
                                Observable.just(key)
                                        .subscribeOn(Schedulers.io())
                                        .map(new CacheReadFunction<String, ClassResponseBean>() {
                                        })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new ResponseObserver<ClassResponseBean>() {
                                            @Override
                                            protected void onSuccess(ClassResponseBean classResponseBean2) {
                                                if (1 == classResponseBean2.result) {
                                                    resultLiveData.setValue(mergeWeekLists(classResponseBean1, classResponseBean2));
                                                } else {
                                                    if (null != classResponseBean1.info && null != classResponseBean1.info.weekList) {
                                                        for (WeekInfoBean weekInfoBean : classResponseBean1.info.weekList)
                                                            weekInfoBean.isFreshLessons = true;
                                                    }
                                                    resultLiveData.setValue(classResponseBean1);
                                                }
                                                // The network reload starts after the cached level-1
                                                // data has been published, so fresh results replace
                                                // the cached ones.
                                                loadCourses(level);
                                            }
                                        });
                            } else {
                                loadCourses(level);
                            }
                        }
                    });
        else {
            // For other levels the network request starts first and the cache is read in parallel,
            // so either can arrive first.
            loadCourses(level);
            Observable.just(key)
                    .subscribeOn(Schedulers.io())
                    .map(new CacheReadFunction<String, ClassResponseBean>() {
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<ClassResponseBean>() {
                        @Override
                        protected void onSuccess(ClassResponseBean classResponseBean) {
                            // The cached response is published only if nothing is shown yet or the
                            // current value is a failure, so a network success that arrived
                            // earlier is not overwritten by older cached data.
                            if ((null == resultLiveData.getValue() || 1 != resultLiveData.getValue().result)
                                    && 1 == classResponseBean.result) {
                                resultLiveData.setValue(classResponseBean);
                            }
                        }
                    });
        }
    }
}
