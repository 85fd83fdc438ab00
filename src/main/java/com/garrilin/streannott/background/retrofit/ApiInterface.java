/*
 * Retrofit description of the backend's HTTP endpoints; AppController.getApiInterface turns it
 * into an implementation. Every call returns a cold RxJava Single or Completable, so no request is
 * made until something subscribes. The user, user-services and full-reseller calls take the whole
 * Authorization header value from the caller, and the other calls send none.
 */
package com.garrilin.streannott.background.retrofit;

import com.garrilin.streannott.campaign.model.Campaign;
import com.garrilin.streannott.model.Token;
import com.garrilin.streannott.model.User;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.google.gson.JsonArray;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {
    /**
     * OAuth password grant sent as form fields; refreshToken posts to the same path with a refresh
     * grant instead.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Single<Token> getToken(@Field("grant_type") String grantType, @Field("username") String username,
                           @Field("password") String password);

    @FormUrlEncoded
    @POST("oauth/token")
    Single<Token> refreshToken(@Field("grant_type") String grantType, @Field("refresh_token") String refreshToken);

    @GET("user")
    Single<User> getUser(@Header("Authorization") String authorization);

    @GET("user/services")
    Single<JsonArray> getUserServices(@Header("Authorization") String authorization);

    /**
     * Reseller request without authorization, used before login; reseller/full returns the same
     * type but needs a token.
     */
    @GET("reseller")
    Single<BasicResellerDTO> getReseller();

    @GET("reseller/full")
    Single<BasicResellerDTO> getResellerFull(@Header("Authorization") String authorization);

    /**
     * position and time become query parameters, so 2 and 1500 are sent as position=2&time=1500.
     */
    @GET("campaign/active")
    Single<Campaign> getActiveCampaign(@Query("adPartnerId") String adPartnerId, @Query("channelId") String channelId,
                                       @Query("screen") String screen, @Query("userId") String userId,
                                       @Query("position") int position, @Query("time") long time);

    @GET("campaign/{adId}")
    Single<Campaign> getCampaign(@Path("adId") String adId, @Query("adPartnerId") String adPartnerId,
                                 @Query("channelId") String channelId);

    /**
     * Completable: only success or failure is reported, and no response body is parsed.
     */
    @POST("insideads/{id}/impression")
    Completable putInsideAdImpression(@Path("id") String id);

    @GET("search")
    Single<List<FeaturedContentDTO>> search(@Query("query") String query);

    /**
     * The response body is read as an untyped Object.
     */
    @FormUrlEncoded
    @POST("tvn/password")
    Single<Object> getProvidedPasswordTvn(@Field("apiKey") String apiKey, @Field("username") String username,
                                          @Field("password") String password);
}
