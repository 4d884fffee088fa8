/*
 * Retrofit interface for the backend: wheel and game sessions, game answers, daily check-in,
 * signup bonus, ad-reward verification, gift requests, OTP checks, an IP geolocation lookup and a
 * raw offers fetch. Most methods take a header map that callers fill with an Authorization bearer
 * ID token, as JobReceiver does, and paths resolve against RetrofitClient's base URL.
 */
package com.telrevo.earn.money.services;

import com.telrevo.earn.money.firebase.AdResponse;
import com.telrevo.earn.money.firebase.GameResponse;
import com.telrevo.earn.money.firebase.IpGeo;
import com.telrevo.earn.money.firebase.RedeemResponse;
import com.telrevo.earn.money.firebase.WheelResponse;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    @GET("app/onWheelStart")
    Call<WheelResponse> startWheel(@HeaderMap Map<String, String> map);

    /**
     * JobReceiver fills these one-letter parameters with the coin amount, user ID, a random
     * transaction ID, the time in milliseconds as text and an MD5 signature over them.
     */
    @GET("app/onEndXYZ")
    Call<WheelResponse> endWheel(@HeaderMap Map<String, String> map, @Query("a") int coins, @Query("u") String userId,
                                 @Query("o") String transId, @Query("t") String timeNow, @Query("x") String sig);

    /**
     * FormUrlEncoded is required for methods with Field parameters; Retrofit sends those fields as
     * a form body.
     */
    @FormUrlEncoded
    @POST("app/games/2048/end")
    Call<WheelResponse> endGame2048(@HeaderMap Map<String, String> map, @Field("token") String token);

    @GET("app/onColorGameSessionStart")
    Call<GameResponse> startColorGame(@HeaderMap Map<String, String> map);

    @GET("app/onEmoGameSessionStart")
    Call<GameResponse> startEmoGame(@HeaderMap Map<String, String> map);

    @FormUrlEncoded
    @POST("app/onGameEmoAnswer")
    Call<GameResponse> gameEmoAnswer(@HeaderMap Map<String, String> map, @Field("code") String token);

    @FormUrlEncoded
    @POST("app/onGameColorAnswer")
    Call<GameResponse> gameColorAnswer(@HeaderMap Map<String, String> map, @Field("code") int token);

    @POST("app/onDailyCheckin")
    Call<AdResponse> dailyCheckin(@HeaderMap Map<String, String> map);

    @POST("app/onSignupBonus")
    Call<RedeemResponse> signupBonus(@HeaderMap Map<String, String> map);

    @FormUrlEncoded
    @POST("app/amVerify")
    Call<AdResponse> amVerify(@HeaderMap Map<String, String> map, @Field("token") String token, @Field("id") String id);

    @FormUrlEncoded
    @POST("app/fyVerify")
    Call<AdResponse> fyVerify(@HeaderMap Map<String, String> map, @Field("token") String token, @Field("id") String id);

    @FormUrlEncoded
    @POST("app/onGiftRequest")
    Call<RedeemResponse> requestGift(@HeaderMap Map<String, String> map, @Field("key") String id,
                                     @Field("amount") double amount, @Field("credits") long credits,
                                     @Field("email") String email, @Field("name") String name);

    /**
     * Unlike the other app calls, this one sends no header map and its path has no "app/" prefix.
     */
    @FormUrlEncoded
    @POST("onGiftOtpVerification")
    Call<RedeemResponse> verifyGiftOtp(@Field("uid") String uid, @Field("key") String id, @Field("auth") String key);


    @GET("json")
    Call<IpGeo> getIpGeo();

    /**
     * Url replaces the base URL for this call, and the body is returned unconverted, so the caller
     * parses it itself.
     */
    @GET
    Call<ResponseBody> getOffers(@Url String url);
}
