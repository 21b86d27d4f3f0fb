/*
 * Declares the HTTP endpoints as Retrofit methods that return RxJava 1 Observables, so nothing is
 * sent until the Observable is subscribed. Both CloudApiClient and OpenApiClient instantiate this
 * interface, so each method resolves against the base URL of the client the caller used. GET
 * methods send their arguments as URL query parameters, and FormUrlEncoded POSTs send them as form
 * fields in the body.
 */
package com.elrotro.appstore.pstory.network;

import com.elrotro.appstore.pstory.bean.BuyedBean;
import com.elrotro.appstore.pstory.bean.BuyedWorksInfoBean;
import com.elrotro.appstore.pstory.bean.CategoryBean;
import com.elrotro.appstore.pstory.bean.CategorySecondDetailsBean;
import com.elrotro.appstore.pstory.bean.GoodsBean;
import com.elrotro.appstore.pstory.bean.HomepageBean;
import com.elrotro.appstore.pstory.bean.MineOrderBean;
import com.elrotro.appstore.pb.bean.PayOrderResponseBean;
import com.elrotro.appstore.pstory.bean.StoryPlayBean;
import com.elrotro.appstore.pstory.bean.UniqueIdBean;
import com.elrotro.appstore.pstory.bean.UserTokenBean;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface StoryApi {

    /**
     * The leading slash makes each path absolute, so it replaces any path on the base URL instead
     * of being appended to it.
     */
    @GET("/book/getAllWorks")
    Observable<HomepageBean> getHomePage(@Query("uid") String uid,
                                         @Query("token") String token,
                                         @Query("pageNum") String pageNum,
                                         @Query("pageSize") String pageSize);

    /**
     * Each map entry becomes one form field, and Retrofit throws if any key or value is null.
     */
    @FormUrlEncoded
    @POST("/pay/buyGoods")
    Observable<PayOrderResponseBean> createOrder(@FieldMap Map<String, String> fieldMap);

    /**
     * With no annotated parameters, this POST goes out with an empty body.
     */
    @POST("/book/getAllCats")
    Observable<CategoryBean> getCategoryList();

    @FormUrlEncoded
    @POST("/book/getWorksByCatsId")
    Observable<CategorySecondDetailsBean> getCategorySecondDetails(@Field("catsId") String CatId);

    /**
     * status and paymentStatus are boxed so they can be null, and Retrofit omits a null field,
     * while the int paging arguments are always sent.
     */
    @FormUrlEncoded
    @POST("/store/order/findThirdSoList")
    Observable<MineOrderBean> getOrderInfo(@Field("userId") String userId,
                                         @Field("status") Integer status,
                                         @Field("paymentStatus") Integer paymentStatus,
                                         @Field("currentPage") int currentPage,
                                         @Field("pageSize") int pageSize);


    @FormUrlEncoded
    @POST("/inside/api/v1/outer/user/token/tenant")
    Observable<UserTokenBean> getUserToken(@Field("appId") String appId,
                                           @Field("deviceId") String deviceId,
                                           @Field("ts") int ts,
                                           @Field("sign") String sign,
                                           @Field("channel") String channel,
                                           @Field("uniqueId") String Id);

    /**
     * The query string in the path is sent as written, so source=4 goes with every call.
     */
    @POST("/user/getElrotroOpenId?source=4")
    Observable<UniqueIdBean> getUniqueId();

    /**
     * The Authorization header is sent exactly as the caller passes it, so any scheme prefix must
     * already be in the string; a null value omits the header.
     */
    @GET("/inside/api/v1/outer/work/auth")
    Observable<BuyedBean> getBuyedWorkIds(@Header("Authorization") String authorization,
                                          @Query("appId") String appId,
                                          @Query("deviceId") String deviceId,
                                          @Query("ts") int ts,
                                          @Query("sign") String sign,
                                          @Query("channel") String channel);

    @GET("/inside/api/v1/outer/url/work")
    Observable<StoryPlayBean> getStoryPlayData(@Header("Authorization") String authorization,
                                         @Query("appId") String appId,
                                         @Query("deviceId") String deviceId,
                                         @Query("ts") int ts,
                                         @Query("sign") String sign,
                                         @Query("channel") String channel,
                                         @Query("workId") String workId);

    /**
     * workIds is a single string, so joining several ids into it is the caller's job.
     */
    @GET("/inside/api/v1/outer/work")
    Observable<BuyedWorksInfoBean> getWorksInfo(@Header("Authorization") String authorization,
                                                @Query("appId") String appId,
                                                @Query("deviceId") String deviceId,
                                                @Query("ts") int ts,
                                                @Query("sign") String sign,
                                                @Query("channel") String channel,
                                                @Query("workIds") String workIds);

    /**
     * This shares the createOrder name with the map-based method, and Java picks between them by
     * argument list; the Authorization header and workId select this endpoint.
     */
    @FormUrlEncoded
    @POST("/inside/api/v1/outer/order/work")
    Observable<GoodsBean> createOrder(@Header("Authorization") String authorization,
                                      @Field("appId") String appId,
                                      @Field("deviceId") String deviceId,
                                      @Field("ts") int ts,
                                      @Field("sign") String sign,
                                      @Field("channel") String channel,
                                      @Field("workId") String workId);
}
