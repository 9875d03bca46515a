/*
 * Single gateway to the app server's REST endpoints. A Retrofit proxy of the nested Api interface,
 * built from RetrofitUtil's shared Retrofit, makes each request. Every public method passes the
 * response through check, which turns a non-zero Code into an error. Most methods then unwrap
 * Data, so callers get the payload directly, while the BaseResponse<Object> methods return the
 * whole envelope.
 */
package com.welromex.repair.api;

import com.welromex.repair.exception.ServerErrorException;
import com.welromex.repair.network.RetrofitUtil;
import com.welromex.repair.payload.Advertisement;
import com.welromex.repair.payload.BaseResponse;
import com.welromex.repair.payload.CouponDetailInfo;
import com.welromex.repair.payload.Store;
import com.welromex.repair.payload.UserDetail;
import com.welromex.repair.payload.request.SendSmsCodeRequest;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every server call of the app. A response whose Code is not 0 becomes a ServerErrorException.
 */
public class DataRepository {
    /**
     * Created lazily by getInstance and then reused.
     */
    private static DataRepository instance;
    private static final byte[] LOCK = new byte[0];
    private final Api api;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static DataRepository getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new DataRepository();
                }
            }
        }
        return instance;
    }

    private DataRepository() {
        // Api's paths are relative, so they resolve against the Retrofit base URL.
        api = RetrofitUtil.Companion.getInstance().getRetrofit().create(Api.class);
    }

    /**
     * Throwing inside map makes the Observable emit onError with a ServerErrorException carrying
     * the response, for example on Code 2. Code 0 passes the response through unchanged.
     */
    private static <T> BaseResponse<T> check(BaseResponse<T> response) {
        if (response.getCode() != 0) {
            throw new ServerErrorException(response);
        }
        return response;
    }

    /**
     * Gives the image code as a "data:image/png;base64,..." string.
     */
    public Observable<String> getImageValidCode(String phoneNum) {
        return api.getImageValidCode(phoneNum).map(DataRepository::check).map(BaseResponse::getData);
    }

    public Observable<BaseResponse<Object>> sendSmsCode(String phoneNum, String validateCode) {
        return api.sendSmsCode(new SendSmsCodeRequest(phoneNum, validateCode)).map(DataRepository::check);
    }

    /**
     * These capitalized keys become the JSON body of the request.
     */
    public Observable<UserDetail> login(String phoneNum, String smsCode, String validateCode) {
        Map<String, Object> body = new HashMap<>();
        body.put("Mobile", phoneNum);
        body.put("SmsCode", smsCode);
        body.put("ValidateCode", validateCode);
        return api.login(body).map(DataRepository::check).map(BaseResponse::getData);
    }

    /**
     * The session token is taken now, since AuthCenter clears it before the request runs.
     */
    public Observable<BaseResponse<Object>> logout() {
        return api.logout(RetrofitUtil.Companion.getInstance().getSignInterceptor().getToken()).map(DataRepository::check);
    }

    public Observable<List<Advertisement>> getAds(String position) {
        return api.getAds(position).map(DataRepository::check).map(BaseResponse::getData);
    }

    /**
     * The coordinates are sent as the lat and lng query parameters.
     */
    public Observable<Store.Wrapper> getSupremeStores(String keyword, double latitude, double longitude) {
        return api.getSupremeStores(keyword, latitude, longitude).map(DataRepository::check).map(BaseResponse::getData);
    }

    public Observable<CouponDetailInfo> getCoupons() {
        return api.getCoupons().map(DataRepository::check).map(BaseResponse::getData);
    }

    /**
     * Type, Content and Email become the JSON body keys.
     */
    public Observable<BaseResponse<Object>> feedback(int type, String content, String email) {
        Map<String, Object> body = new HashMap<>();
        body.put("Type", type);
        body.put("Content", content);
        body.put("Email", email);
        return api.feedback(body).map(DataRepository::check);
    }

    /**
     * Retrofit implements these declarations. Each returns an Observable that performs the request
     * when it is subscribed.
     */
    interface Api {
        @GET("api/user/imagecode")
        Observable<BaseResponse<String>> getImageValidCode(@Query("mobile") String phoneNum);

        @POST("api/user/smscode")
        Observable<BaseResponse<Object>> sendSmsCode(@Body SendSmsCodeRequest request);

        @POST("api/user/login")
        Observable<BaseResponse<UserDetail>> login(@Body Map<String, Object> body);

        /**
         * The token is sent explicitly in the sessionToken header.
         */
        @POST("api/user/logout")
        Observable<BaseResponse<Object>> logout(@Header("sessionToken") String token);

        @GET("api/ad/list")
        Observable<BaseResponse<List<Advertisement>>> getAds(@Query("position") String position);

        @GET("api/store/supreme")
        Observable<BaseResponse<Store.Wrapper>> getSupremeStores(@Query("keyword") String keyword, @Query("lat") double latitude, @Query("lng") double longitude);

        @GET("api/coupon/list")
        Observable<BaseResponse<CouponDetailInfo>> getCoupons();

        @POST("api/feedback")
        Observable<BaseResponse<Object>> feedback(@Body Map<String, Object> body);
    }
}
