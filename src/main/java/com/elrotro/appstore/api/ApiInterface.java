/*
 * Declares the backend HTTP endpoints as a Retrofit service interface; Retrofit generates the
 * implementation from the annotations. Each method becomes a POST to its path. Every method but
 * fileUpload carries form-url-encoded fields, and fileUpload sends one multipart part. Methods
 * returning rx.Observable need an RxJava 1 call adapter on the Retrofit instance and send the
 * request when subscribed, while methods returning Call send nothing until the caller runs execute
 * or enqueue. The four updateUserInfo2 methods share one path, and each sends a single field.
 */
package com.elrotro.appstore.api;

import com.elrotro.appstore.pb.bean.BaseResponseBean;
import com.elrotro.appstore.pb.bean.CheckUpdateResponseBean;
import com.elrotro.appstore.pb.bean.DetailsResponseBean;
import com.elrotro.appstore.pb.bean.FunctionMoreResponseBean;
import com.elrotro.appstore.pb.bean.HistoryResponseBean;
import com.elrotro.appstore.pb.bean.HomePageResponseBean;
import com.elrotro.appstore.pb.bean.OtherLoginResponseBean;
import com.elrotro.appstore.pb.bean.PayOrderResponseBean;
import com.elrotro.appstore.pb.bean.PopupWindowResponseBean;
import com.elrotro.appstore.pb.bean.RegisterResponseBean;
import com.elrotro.appstore.pb.bean.ShareResponseBean;
import com.elrotro.appstore.pb.bean.SpecialTopMoreResponseBean;
import com.elrotro.appstore.pb.bean.SplashAdResponseBean;
import com.elrotro.appstore.pb.bean.UserInfoResponseBean;
import com.elrotro.appstore.pb.bean.VivoAccessTokenResponseBean;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * Every path starts with a slash, so Retrofit resolves each against the host root of the base URL
 * and drops any path segment that base URL carries.
 */
public interface ApiInterface {

    /**
     * Interface fields are implicitly public static final, so this is a compile-time constant
     * holding scheme, host and a non-default port, readable as ApiInterface.baseUrl when a
     * Retrofit instance is built.
     */
    String baseUrl = "https://api.appstore.example:7776";

    /**
     * @param number versions
     */
    @FormUrlEncoded
    @POST("/common/anon/mytApp/checkAppUpdate")
    Observable<CheckUpdateResponseBean> checkAppUpdate(@Field("versions") int number);

    /**
     * @param deviceTypes 设备
     */
    @FormUrlEncoded
    @POST("/book/anon/findCoverByPop")
    Observable<SplashAdResponseBean> findCoverByPop(@Field("deviceTypes") String deviceTypes);

    /**
     * Int fields such as actionId are written into the form body as the decimal text of the value.
     */
    @FormUrlEncoded
    @POST("/common/popup/getPopupWindow")
    Observable<PopupWindowResponseBean> getPopupWindow(@Field("actionId") int actionId);


    /**
     * @param version       版本号
     * @param displayTypeId displayTypeId
     * @param extCondition1 extCondition1
     */
    @FormUrlEncoded
    @POST("/book/findHomePageByPop")
    Observable<HomePageResponseBean> homePage(@Field("version") int version, @Field("displayTypeId") int displayTypeId, @Field("extCondition1") int extCondition1);

    /**
     * @param phone            手机号
     * @param verificationCode 验证码
     */
    @FormUrlEncoded
    @POST("/user/vcode/register")
    Observable<RegisterResponseBean> regisetr(@Field("phone") String phone, @Field("verificationCode") String verificationCode);

    /**
     * @param currentPage 第几页
     * @param pageSize    每页个数
     */
    @FormUrlEncoded
    @POST("/book/findAllBanner")
    Observable<FunctionMoreResponseBean> findAllBanner(@Field("currentPage") int currentPage, @Field("pageSize") int pageSize);

    /**
     * @param currentPage 第几页
     * @param pageSize    每页个数
     */
    @FormUrlEncoded
    @POST("/book/findTopicListByPop")
    Observable<SpecialTopMoreResponseBean> findTopicListByPop(@Field("currentPage") int currentPage, @Field("pageSize") int pageSize);

    /**
     * The field name type is also sent by findCateGoryDetailLog, addReadHistory and the two vote
     * methods; addReadHistory takes it as a String rather than an int.
     */
    @FormUrlEncoded
    @POST("/book/findCategoryDetail")
    Observable<DetailsResponseBean> findCategoryDetail(@Field("type") int type);

    /**
     * @param pageSize    每页个数
     * @param currentPage 第几页
     */
    @FormUrlEncoded
    @POST("/book/findCateGoryDetailLog")
    Observable<HistoryResponseBean> findCateGoryDetailLog(@Field("type") int type, @Field("pageSize") int pageSize, @Field("currentPage") int currentPage);

    /**
     * 增加用户
     */
    @FormUrlEncoded
    @POST("/book/addUser")
    Observable<BaseResponseBean> saveUserInfo(@FieldMap Map<String, String> userMap);

    /**
     * @param imgUrl 头img
     */
    @FormUrlEncoded
    @POST("/book/updateUser")
    Observable<BaseResponseBean> updateUserInfo2HeadPortrait(@Field("imgUrl") String imgUrl);

    /**
     * @param petName 昵称
     */
    @FormUrlEncoded
    @POST("/book/updateUser")
    Observable<BaseResponseBean> updateUserInfo2Nikename(@Field("petName") String petName);

    /**
     * @param age 年龄
     */
    @FormUrlEncoded
    @POST("/book/updateUser")
    Observable<BaseResponseBean> updateUserInfo2Age(@Field("age") int age);

    /**
     * @param gender 性别
     */
    @FormUrlEncoded
    @POST("/book/updateUser")
    Observable<BaseResponseBean> updateUserInfo2Sex(@Field("gender") int gender);

    /**
     * uid and token travel as plain form fields in the body, not as headers; updateUserPasswrod
     * and bindPhone send the same pair.
     */
    @FormUrlEncoded
    @POST("/book/findUserByUserId")
    Observable<UserInfoResponseBean> findUserByUserId(@Field("uid") String uid, @Field("token") String token);

    /**
     * The new password goes out as a form field beside uid and token, and the reply is only the
     * base bean with no user data.
     */
    @FormUrlEncoded
    @POST("/user/updateUserPassword")
    Observable<BaseResponseBean> updateUserPasswrod(@Field("uid") String uid, @Field("password") String password, @Field("token") String token);

    /**
     * Carries phone and verificationCode in place of uid and token, so the caller needs no uid or
     * token to make this request.
     */
    @FormUrlEncoded
    @POST("/user/vcode/forgetUserPassword")
    Observable<BaseResponseBean> forgetUserPassword(@Field("phone") String phone, @Field("password") String password, @Field("verificationCode") String verificationCode);

    @FormUrlEncoded
    @POST("/user/vcode/bindPhone")
    Observable<OtherLoginResponseBean> bindPhone(@Field("uid") String uid, @Field("token") String token, @Field("phone") String phone, @Field("verificationCode") String verificationCode, @Field("password") String password, @Field("openId") String openId, @Field("thirdPath") String thirdPath);

    /**
     * idList is a single String field, so several ids must be joined into one value by the caller
     * before this call.
     */
    @FormUrlEncoded
    @POST("/book/deleteReadHistory")
    Observable<BaseResponseBean> deleteReadHistory(@Field("idList") String idList);

    /**
     * 日志提交
     *
     * @param log log
     */
    @FormUrlEncoded
    @POST("/myt_das/breakInfoAction_insertBreakInfo.do")
    Call<BaseResponseBean> errorLogSubmit(@Field("errorLog") String log);

    /**
     * 增加阅读历史次数
     *
     * @param type     类型
     * @param detailId 详情id
     */
    @FormUrlEncoded
    @POST("/book/addReadHistory")
    Call<BaseResponseBean> addReadHistory(@Field("type") String type, @Field("detailId") String detailId);

    /**
     * Returns a Call, so the share update is sent only when the caller executes or enqueues it.
     */
    @FormUrlEncoded
    @POST("/book/updateShareInfo")
    Call<BaseResponseBean> updateShareInfo(@Field("shareCode") String shareCode);


    /**
     * Shares RegisterResponseBean with regisetr, so login and registration results are read
     * through the same bean type.
     */
    @FormUrlEncoded
    @POST("/user/anon/login")
    Observable<RegisterResponseBean> login(@Field("phone") String phone, @Field("password") String password);


    /**
     * Sends only the phone number; regisetr, forgetUserPassword and bindPhone each take a
     * verificationCode field alongside a phone.
     */
    @FormUrlEncoded
    @POST("/user/anon/getVerificationCode")
    Observable<BaseResponseBean> getVerificationCode(@Field("phone") String phone);

    /**
     * @param type 偏好ID
     */
    @FormUrlEncoded
    @POST("/book/voteBannerTitle")
    Call<BaseResponseBean> voteBannerTitle(@Field("type") int type);

    /**
     * @param type 偏好ID
     */
    @FormUrlEncoded
    @POST("/book/voteBannerDetail")
    Call<BaseResponseBean> voteBannerDetail(@Field("type") int type, @Field("detailId") String detailId);

    /**
     * Yields OtherLoginResponseBean, the same bean bindPhone returns, so both calls are handled
     * with one result type.
     */
    @FormUrlEncoded
    @POST("/user/anon/thirdPathLogin")
    Observable<OtherLoginResponseBean> thirdPathLogin(@Field("openId") String openId, @Field("thirdPath") String thirdPath, @Field("headThumb") String headThumb);

    /**
     * The part name embeds a closing quote and a filename attribute, so Retrofit writes the header
     * as form-data; name="fileField"; filename="headPortrait.jpg". This marks the part as a file
     * named headPortrait.jpg whatever the RequestBody holds, and the part's media type comes from
     * the RequestBody.
     */
    @Multipart
    @POST("/common/anon/file/fileUpload")
    Observable<HomePageResponseBean> fileUpload(@Part("fileField\"; filename=\"headPortrait.jpg\"") RequestBody file);

    /**
     * Sends one code field and returns the access-token bean.
     */
    @FormUrlEncoded
    @POST("/user/getAccessToken")
    Observable<VivoAccessTokenResponseBean> getAccessToken(@Field("code") String code);

    /**
     * @param detailId     详情id
     * @param type         类型
     * @param categoryType 分类类型
     */
    @FormUrlEncoded
    @POST("/book/addShareInfo")
    Observable<ShareResponseBean> createShareOrder(@Field("detailId") String detailId, @Field("type") int type, @Field("categoryType") int categoryType);

    @FormUrlEncoded
    @POST("/pay/buyGoods")
    Observable<PayOrderResponseBean> createOrder(@FieldMap Map<String, String> map);

}
