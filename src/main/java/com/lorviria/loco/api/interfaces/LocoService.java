/*
 * Declares the server's HTTP API for Retrofit: each method maps to one endpoint, and Retrofit
 * builds a Call that sends the arguments as form fields or multipart parts and converts the reply
 * into the named response type. Most endpoints are POSTs whose first field is the session token;
 * createUser and verification send a phone number and key instead, and the terms and privacy GETs
 * take no arguments. A returned Call does nothing until it is executed or enqueued, and each Call
 * can run only once.
 */
package com.lorviria.loco.api.interfaces;

import com.lorviria.loco.api.datas.CreateUser;
import com.lorviria.loco.api.datas.CurrentAddressResponse;
import com.lorviria.loco.api.datas.DeviceInfo;
import com.lorviria.loco.api.datas.FollowersRequest;
import com.lorviria.loco.api.datas.FollowingRequest;
import com.lorviria.loco.api.datas.HistoryResponse;
import com.lorviria.loco.api.datas.LocationResponse;
import com.lorviria.loco.api.datas.LocoResponse;
import com.lorviria.loco.api.datas.NotificationResponse;
import com.lorviria.loco.api.datas.Photo;
import com.lorviria.loco.api.datas.Premium;
import com.lorviria.loco.api.datas.PreviewResponse;
import com.lorviria.loco.api.datas.ProductList;
import com.lorviria.loco.api.datas.ResponsePhoneNumberStatus;
import com.lorviria.loco.api.datas.SettingsResponse;
import com.lorviria.loco.api.datas.UserResponse;
import com.lorviria.loco.api.datas.Verification;
import com.lorviria.loco.api.datas.ZoneResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface LocoService {

    @FormUrlEncoded
    @POST("/user/create")
    Call<CreateUser> createUser(@Field("key") String key,
                                @Field("mobile_number") String mobileNumber);

    /**
     * The items travel as one string field, so any list must be serialized by the caller before
     * the call.
     */
    @FormUrlEncoded
    @POST("/check/numbers")
    Call<ResponsePhoneNumberStatus> checkNumbers(@Field("token") String token,
                                                 @Field("items") String items);

    /**
     * Sends the invitee's and the sender's display names along with the number being invited.
     */
    @FormUrlEncoded
    @POST("/invite")
    Call<LocoResponse> invite(@Field("token") String token, @Field("mobile_number") String mobileNumber,
                              @Field("to_name") String to_name,
                              @Field("from_name") String from_name);

    @FormUrlEncoded
    @POST("/user/notification")
    Call<LocoResponse> saveNotificationToken(@Field("token") String token,
                                             @Field("player_id") String player_id,
                                             @Field("device_token") String device_token);

    @FormUrlEncoded
    @POST("/user/changeName")
    Call<LocoResponse> changeName(@Field("token") String token,
                                  @Field("fullname") String fullname);

    /**
     * The reply uses NotificationResponse, as getNotifications does, not the plain LocoResponse.
     */
    @FormUrlEncoded
    @POST("/notification/read")
    Call<NotificationResponse> sendNotificationRead(@Field("token") String token, @Field("n_id") String n_id);

    @FormUrlEncoded
    @POST("/followers")
    Call<FollowersRequest> followers(@Field("token") String token);

    /**
     * Each followers and following action sends only the token and the other user's id as a
     * string, and gets back the generic LocoResponse.
     */
    @FormUrlEncoded
    @POST("/followers/reject")
    Call<LocoResponse> followReject(@Field("token") String token,
                                    @Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("/followers/accept")
    Call<LocoResponse> followAccept(@Field("token") String token,
                                    @Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("/followers/remove")
    Call<LocoResponse> followersRemove(@Field("token") String token,
                                       @Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("/following")
    Call<FollowingRequest> following(@Field("token") String token);

    @FormUrlEncoded
    @POST("/following/cancel")
    Call<LocoResponse> followingCancel(@Field("token") String token,
                                    @Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("/following/remove")
    Call<LocoResponse> followingRemove(@Field("token") String token,
                                       @Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("/following/request")
    Call<LocoResponse> followRequest(@Field("token") String token,
                                     @Field("user_id") String user_id);

    /**
     * Both statuses are sent as integers, so the caller decides how granted and denied are
     * encoded.
     */
    @FormUrlEncoded
    @POST("/user/contact_permission")
    Call<LocoResponse> contact_permission(@Field("token") String token,
                                          @Field("contact_status") int contact_status,
                                          @Field("location_status") int location_status);

    @FormUrlEncoded
    @POST("/user/inviteToPremium")
    Call<LocoResponse> inviteToPremium(@Field("token") String token,
                                          @Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("/user/myProfile")
    Call<UserResponse> getUser(@Field("token") String token);

    /**
     * Both this and fetchHistory return HistoryResponse; this one posts only the token to
     * /user/pushHistory, while fetchHistory adds a user id.
     */
    @FormUrlEncoded
    @POST("/user/pushHistory")
    Call<HistoryResponse> getHistory(@Field("token") String token);

    @FormUrlEncoded
    @POST("/zone/myZone")
    Call<ZoneResponse> fetchMyZoneList(@Field("token") String token);

    /**
     * This path has no leading slash, so Retrofit resolves it relative to the base URL's path,
     * whereas the leading-slash paths here replace that path and keep only the host.
     */
    @FormUrlEncoded
    @POST("zone/delete")
    Call<LocoResponse> deleteZone(@Field("token") String token,
                                  @Field("id") long id);

    /**
     * The longitude is sent under the key "long", and the radius is a whole number, so a
     * fractional radius must be rounded before the call.
     */
    @FormUrlEncoded
    @POST("/zone/save")
    Call<LocoResponse> saveZone(@Field("token") String token,
                                @Field("lat") double lat,
                                @Field("long") double longitude,
                                @Field("radius") long radius,
                                @Field("name") String name);

    /**
     * DeviceInfo is not a string, so Retrofit turns it into a field value through a string
     * converter, which by default calls its toString().
     */
    @FormUrlEncoded
    @POST("/user/verification")
    Call<Verification> verification(@Field("mobile_number") String mobileNumber,
                                    @Field("language") String language,
                                    @Field("key") String key,
                                    @Field("device") int device,
                                    @Field("device_info") DeviceInfo device_info);

    @FormUrlEncoded
    @POST("/user/verify")
    Call<LocoResponse> verify(@Field("token") String token,
                              @Field("code") String code);

    @Multipart
    @POST("/user/avatar")
    Call<com.lorviria.loco.api.datas.Photo> loadPhoto(
            @Part("token") RequestBody token,
            @Part("fullname") RequestBody fullname,
            @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("/user/checkAvatar")
    Call<com.lorviria.loco.api.datas.Photo> getPhoto(@Field("token") String token);

    @FormUrlEncoded
    @POST("/notification")
    Call<NotificationResponse> getNotifications(@Field("token") String token);

    @FormUrlEncoded
    @POST("/user/delete")
    Call<LocoResponse> selfDelete(@Field("token") String token);

    @FormUrlEncoded
    @POST("/location/myLocation")
    Call<LocationResponse> getMyLocationList(@Field("token") String token);


    /**
     * Unlike getMyLocationList, this takes the id of another user whose locations are requested.
     */
    @FormUrlEncoded
    @POST("/location/lists")
    Call<LocationResponse> getLocationList(@Field("token") String token,
                                           @Field("user_id") String id);

    @FormUrlEncoded
    @POST("/location/save")
    Call<LocoResponse> saveLocation(@Field("token") String token,
                                    @Field("latitude") Double latitude,
                                    @Field("longitude") Double longitude,
                                    @Field("debug") Integer debug,
                                    @Field("vaccuracy") Float vAccuracy,
                                    @Field("haccuracy") Float hAccuracy,
                                    @Field("altitude") Double altitude,
                                    @Field("course") Float course,
                                    @Field("speed") Float speed,
                                    @Field("battery") int battery);

    @FormUrlEncoded
    @POST("/feedback")
    Call<LocoResponse> sendFeedback(@Field("token") String token,
                                    @Field("message") String message);

    @FormUrlEncoded
    @POST("/location/currentAddress")
    Call<CurrentAddressResponse> getCurrentAddress(@Field("token") String token,
                                                   @Field("latitude") double latitude,
                                                   @Field("longitude") double longitude);

    /**
     * Asks for the address of a location already stored on the server, named by its id, instead of
     * raw coordinates as in getCurrentAddress.
     */
    @FormUrlEncoded
    @POST("/location/whereAmI")
    Call<CurrentAddressResponse> whereAmI(@Field("token") String token,
                                          @Field("location_id") long id);

    @FormUrlEncoded
    @POST("/user/premium")
    Call<Premium> getPremium(@Field("token") String token);

    @FormUrlEncoded
    @POST("/alert/locationOn")
    Call<LocoResponse> locationOn(@Field("token") String token);

    @FormUrlEncoded
    @POST("/alert/locationOff")
    Call<LocoResponse> locationOff(@Field("token") String token);

    @FormUrlEncoded
    @POST("/history")
    Call<HistoryResponse> fetchHistory(@Field("token") String token,
                                       @Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("/location/preview")
    Call<PreviewResponse> preview(@Field("token") String token,
                                  @Field("latitude") double latitude,
                                  @Field("longitude") double longitude);



    /**
     * Returns the raw body without conversion; the caller reads it as text or bytes and must close
     * it to release the connection.
     */
    @GET("/terms")
    Call<ResponseBody> getTerms();



    @GET("/privacy")
    Call<ResponseBody> getPrivacy();


    /**
     * Sends the plan and card details as separate string form fields; the reply uses the same
     * Premium type as getPremium and getPurchaseStatus.
     */
    @FormUrlEncoded
    @POST("/purchase/androidSubscription")
    Call<Premium> subscribe(@Field("token") String token,
                            @Field("email") String email,
                            @Field("plan_id") String plan_id,
                            @Field("card_number") String card_number,
                            @Field("card_month") String card_month,
                            @Field("card_year") String card_year,
                            @Field("card_cvc") String card_cvc);

    @FormUrlEncoded
    @POST("/settings")
    Call<SettingsResponse> getSettings(@Field("token") String token,
                                       @Field("platform") String platform);



    @FormUrlEncoded
    @POST("/purchase/cancel")
    Call<LocoResponse> unSubscribe(@Field("token") String token,
                                   @Field("id") String id);


    @FormUrlEncoded
    @POST("/purchase/getUserStatus")
    Call<Premium> getPurchaseStatus(@Field("token") String token);

    /**
     * Like getSettings, sends a platform name along with the token, so the reply can differ by
     * platform.
     */
    @FormUrlEncoded
    @POST("/product/discount")
    Call<ProductList> getProduct(@Field("token") String token,
                                 @Field("platform") String platform);



}
