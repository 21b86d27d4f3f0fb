/*
 * Declares the course server's calls as Retrofit methods, each returning an RxJava Observable of a
 * response bean; ApiClient turns this interface into the live service. All calls except the upload
 * are form-encoded POSTs whose @Field arguments become name=value pairs in the body, and a null
 * @Field argument is left out. Paths are relative with no leading slash, so they are appended to
 * the base url's path. For example, a base ending in "api/" gives
 * "api/app/user/sendVerificationCode".
 */
package com.elrotro.appstore.mhr.net;

import com.elrotro.appstore.mhr.net.bean.ActivitiesResponseBean;
import com.elrotro.appstore.mhr.net.bean.BaseResponseBean;
import com.elrotro.appstore.mhr.net.bean.CheckAppUpdateResponseBean;
import com.elrotro.appstore.mhr.net.bean.ClassDetailsResponseBean;
import com.elrotro.appstore.mhr.net.bean.ClassResponseBean;
import com.elrotro.appstore.mhr.net.bean.ExperienceResponseBean;
import com.elrotro.appstore.mhr.net.bean.HomeResponseBean;
import com.elrotro.appstore.mhr.net.bean.LoginResponseBean;
import com.elrotro.appstore.mhr.net.bean.SplashAdResponseBean;
import com.elrotro.appstore.mhr.net.bean.StudyProcessResponseBean;
import com.elrotro.appstore.mhr.net.bean.TodayResponseBean;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The course server's endpoints (form posts; {@link ParamsInterceptor} adds the common and sign fields).
 */
public interface ApiService {

    /**
     * Sends only the phone number. verificationCodeLogin later posts that same number again
     * together with the code.
     */
    @FormUrlEncoded
    @POST("app/user/sendVerificationCode")
    Observable<BaseResponseBean> sendVerificationCode(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("app/user/verificationCodeLogin")
    Observable<LoginResponseBean> verificationCodeLogin(@Field("phone") String phone, @Field("code") String code);

    @FormUrlEncoded
    @POST("app/user/updateUserInfo")
    Observable<BaseResponseBean> updateUserInfo(@FieldMap Map<String, String> formData);

    /**
     * Not form-encoded: the RequestBody is sent exactly as built, so its content type (for example
     * a multipart body) is up to the caller.
     */
    @POST("app/file/upload")
    Observable<BaseResponseBean> fileUpload(@Body RequestBody file);

    /**
     * The uid and token pair recurs in most calls below. Only the paths containing "anon" and the
     * update check send no such pair.
     */
    @FormUrlEncoded
    @POST("app/home/getAppHome")
    Observable<HomeResponseBean> getAppHome(@Field("uid") String uid, @Field("token") String token);

    /**
     * Every argument is a String, even ids and type codes, because form fields are text; callers
     * convert numbers before the call.
     */
    @FormUrlEncoded
    @POST("app/class/getFreeClass")
    Observable<BaseResponseBean> getFreeClass(@Field("uid") String uid, @Field("token") String token,
                                              @Field("confId") String confId, @Field("type") String type);

    @FormUrlEncoded
    @POST("book/anon/findCoverByPop")
    Observable<SplashAdResponseBean> findCoverByPop(@Field("nickName") String nickName);

    @FormUrlEncoded
    @POST("common/popup/anon/getPopupWindow")
    Observable<ActivitiesResponseBean> getPopupWindow(@Field("nickName") String nickName);

    @FormUrlEncoded
    @POST("app/class/getExtListByPopId")
    Observable<ExperienceResponseBean> getExtListByPopId(@Field("uid") String uid, @Field("token") String token);

    /**
     * Selects a class by levelId and classId, while the three calls after it select by level and
     * classType.
     */
    @FormUrlEncoded
    @POST("app/class/getCommentClassInfo")
    Observable<ClassResponseBean> getCommentClassInfo(@Field("uid") String uid, @Field("token") String token,
                                                      @Field("levelId") String levelId, @Field("classId") String classId);

    @FormUrlEncoded
    @POST("app/class/getTakeTheLeadClass")
    Observable<ClassResponseBean> getTakeTheLeadClass(@Field("uid") String uid, @Field("token") String token,
                                                      @Field("level") String level, @Field("classType") String classType);

    @FormUrlEncoded
    @POST("app/class/getWxClassInfo")
    Observable<ClassResponseBean> getWxClassInfo(@Field("uid") String uid, @Field("token") String token,
                                                 @Field("level") String level, @Field("classType") String classType);

    @FormUrlEncoded
    @POST("app/class/getAppClassInfo")
    Observable<ClassResponseBean> getAppClassInfo(@Field("uid") String uid, @Field("token") String token,
                                                  @Field("level") String level, @Field("classType") String classType);

    @FormUrlEncoded
    @POST("app/class/getAppClassDate")
    Observable<TodayResponseBean> getAppClassDate(@Field("uid") String uid, @Field("token") String token,
                                                  @Field("classType") String classType);

    @FormUrlEncoded
    @POST("app/class/findIntroductionByClzId")
    Observable<ClassDetailsResponseBean> findIntroductionByClzId(@Field("uid") String uid, @Field("token") String token,
                                                                 @Field("clzId") String clzId, @Field("csId") String csId);

    @FormUrlEncoded
    @POST("app/study/getStudyProcess")
    Observable<StudyProcessResponseBean> getStudyProcess(@Field("uid") String uid, @Field("token") String token,
                                                         @Field("type") String type);

    /**
     * Sends only the app version code, as text, with no uid or token field.
     */
    @FormUrlEncoded
    @POST("app/version/checkAppUpdate")
    Observable<CheckAppUpdateResponseBean> checkAppUpdate(@Field("versionCode") String versionCode);
}
