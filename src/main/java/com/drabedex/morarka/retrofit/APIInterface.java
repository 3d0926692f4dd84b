/*
 * Declares the Retrofit HTTP calls the app makes to its backend. Each returns a Call that runs
 * only when executed or enqueued, with the body read as a Gson JsonObject. Most endpoints take
 * their path at call time through the {url} path parameter with encoded = true. The caller's
 * string is then inserted without percent-escaping and may contain slashes. Because the template
 * starts with a slash, Retrofit resolves it from the host root and ignores any path in the base
 * URL.
 */
package com.drabedex.morarka.retrofit;

import com.google.gson.JsonObject;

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
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface APIInterface {
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> doGetListLanguage(
            @Field("client_id") String client_id,
            @Path(value = "url", encoded = true) String url);

    /**
     * Reports a guest's answer to an event as three separate string fields: intrested,
     * not_intrested and may_be. Each one is set by the caller.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> getEventInterested(

            @Field("guest_id") String guestId,
            @Field("client_id") String clientId,
            @Field("event_id") String eventId,
            @Field("intrested") String intrested,
            @Field("not_intrested") String notIntrested,
            @Field("may_be") String mayBe,
            @Field("guest_app_token") String guestAppToken,
            @Path(value = "url", encoded = true) String url);

    /**
     * Looks up one item from the major and minor values, sent together with the guest id, client
     * id and guest app token.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> getItemDetails(
            @Field("guest_id") String guest_id,
            @Field("client_id") String client_id,
            @Field("guest_app_token") String guestAppToken,
            @Field("major") String major,
            @Field("minor") String minor,
            @Path(value = "url", encoded = true) String url);

    /**
     * Unlike most calls, this one carries no guest id or token, only the email address.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> getForgetPassword(
            @Field("email") String email,
            @Path(value = "url", encoded = true) String url);

    /**
     * Coordinates and address parts all travel as strings, and the longitude key is longs.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> getGuestCurrentLocation(
            @Field("client_id") String client_id,
            @Field("guest_id") String guestId,
            @Field("lat") String lat,
            @Field("longs") String longs,
            @Field("country") String country,
            @Field("status") String status,
            @Field("state") String state,
            @Field("city") String city,
            @Field("post_code") String postCode,
            @Field("guest_app_token") String guestAppToken,
            @Path(value = "url", encoded = true) String url);

    /**
     * Adds language_code to the usual guest, client and token fields.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> bookmarkItemlist(
            @Field("guest_id") String guest_id,
            @Field("client_id") String client_id,
            @Field("guest_app_token") String guestAppToken,
            @Field("language_code") String languageCode,
            @Path(value = "url", encoded = true) String url);

    /**
     * getAboutList, getEventList, getMuseumList and getGallaryList send identical bodies, guest_id
     * and guest_app_token. They differ only in the url the caller passes.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> getAboutList(
            @Field("guest_id") String guest_id,
            @Field("guest_app_token") String guestAppToken,
            @Path(value = "url", encoded = true) String url);

    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> getEventList(
            @Field("guest_id") String guest_id,
            @Field("guest_app_token") String guestAppToken,
            @Path(value = "url", encoded = true) String url);

    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> getMuseumList(
            @Field("guest_id") String guest_id,
            @Field("guest_app_token") String guestAppToken,
            @Path(value = "url", encoded = true) String url);

    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> getGallaryList(
            @Field("guest_id") String guest_id,
            @Field("guest_app_token") String guestAppToken,
            @Path(value = "url", encoded = true) String url);

    /**
     * The old and new password are sent side by side as form fields, together with the guest id
     * and token.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> getChangePassword(
            @Field("guest_id") String guest_id,
            @Field("newpassword") String newpassword,
            @Field("oldpassword") String oldpassword,
            @Field("guest_app_token") String guestAppToken,
            @Path(value = "url", encoded = true) String url);

    /**
     * Sends the anonymous flag as a string alongside the guest's id and token.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> setAnonymous(
            @Field("guest_id") String guest_id,
            @Field("anonymous") String anonymous,
            @Field("guest_app_token") String guestAppToken,
            @Path(value = "url", encoded = true) String url);

    /**
     * Posts a comment on one item. The anonymous flag and language_code are sent with it.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> getUserComment(
            @Field("anonymous") String anonymous,
            @Field("guest_id") String guest_id,
            @Field("client_id") String clientId,
            @Field("item_id") String itemId,
            @Field("language_code") String languageCode,
            @Field("comment") String comment,
            @Field("guest_app_token") String guestAppToken,
            @Path(value = "url", encoded = true) String url);

    /**
     * start and end are sent as strings, so any numeric range must be formatted by the caller
     * before the call.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> getCommentList(
            @Field("client_id") String client_id,
            @Field("item_id") String itemId,
            @Field("guest_id") String guestId,
            @Field("guest_app_token") String guestAppToken,
            @Field("start") String start,
            @Field("end") String end,
            @Path(value = "url", encoded = true) String url);

    /**
     * Sends the guest's chosen language_code along with the guest id and token.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> updateGuestLanguage(
            @Field("guest_id") String guest_id,
            @Field("guest_app_token") String guestAppToken,
            @Field("language_code") String languageCode,
            @Path(value = "url", encoded = true) String url);

    /**
     * The age-group key contains a hyphen, which is valid as a form key. is_login is a string flag
     * like the other fields.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> getUpdateProfile(
            @Field("language_code") String languageCode,
            @Field("email") String email,
            @Field("phone") String phone,
            @Field("city") String city,
            @Field("post_code") String postCode,
            @Field("age-group") String ageGroup,
            @Field("gender") String gender,
            @Field("name") String name,
            @Field("country") String country,
            @Field("state") String state,
            @Field("is_login") String isLogin,
            @Field("guest_id") String guestId,
            @Field("guest_app_token") String guestAppToken,
            @Path(value = "url", encoded = true) String url);


    @Multipart
    @POST("/{url}")
    Call<JsonObject> uploadProfile(
            @Part("guest_id") RequestBody guestId,
            @Part("myfilename") RequestBody myFileName,
            @Part("guest_app_token") RequestBody guest_app_token,
            @Part MultipartBody.Part profileImage,
            @Path(value = "url", encoded = true) String url);

    /**
     * Uses the same multipart layout as uploadProfile, with client_id and message parts added
     * before the file part.
     */
    @Multipart
    @POST("/{url}")
    Call<JsonObject> addGuestIssue(
            @Part("client_id") RequestBody clientId,
            @Part("guest_id") RequestBody guestId,
            @Part("myfilename") RequestBody myFileName,
            @Part("guest_app_token") RequestBody guestToken,
            @Part("message") RequestBody message,
            @Part MultipartBody.Part profileImage,
            @Path(value = "url", encoded = true) String url);

    /**
     * Sends a token and device_id for the guest, both supplied by the caller.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> addGuestToken(
            @Field("guest_id") String guestId,
            @Field("guest_app_token") String guestAppToken,
            @Field("token") String token,
            @Field("device_id") String deviceId,
            @Path(value = "url", encoded = true) String url);

    /**
     * rating, feedback and recommended are all strings, so numeric or yes/no values must be
     * converted before the call.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> addGuestVisitor(
            @Field("anonymous") String anonymous,
            @Field("rating") String rating,
            @Field("feedback") String feedback,
            @Field("recommended") String recommended,
            @Field("client_id") String clientId,
            @Field("guest_id") String guestId,
            @Field("guest_app_token") String guestAppToken,
            @Path(value = "url", encoded = true) String url);

    /**
     * Records a guest's visit to one item, identified by item_id and client_id.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> addVisitorBeacon(
            @Field("item_id") String itemId,
            @Field("client_id") String clientId,
            @Field("guest_id") String guestId,
            @Field("guest_app_token") String guestAppToken,
            @Path(value = "url", encoded = true) String url);

    /**
     * shared_via is sent exactly as the caller gives it.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> guestShareItem(
            @Field("client_id") String clientId,
            @Field("guest_id") String guestId,
            @Field("guest_app_token") String guestAppToken,
            @Field("item_id") String itemId,
            @Field("shared_via") String sharedVia,
            @Path(value = "url", encoded = true) String url);

    /**
     * Records a like on one item by the guest.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> addLikeItem(
            @Field("guest_id") String guestId,
            @Field("client_id") String clientId,
            @Field("guest_app_token") String guestAppToken,
            @Field("item_id") String itemId,
            @Path(value = "url", encoded = true) String url);

    /**
     * The language key here is languagecode, without the underscore that the other calls use in
     * language_code.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> notificationRecord(
            @Field("client_id") String clientId,
            @Field("languagecode") String languageCode,
            @Path(value = "url", encoded = true) String url);

    /**
     * Requests the guest's visited museums in the given language.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> getVisitedMuseum(
            @Field("guest_id") String guestId,
            @Field("guest_app_token") String guestAppToken,
            @Field("language_code") String languageCode,
            @Path(value = "url", encoded = true) String url);

    /**
     * Sign-up sends image as a plain form string, not as a multipart file part as uploadProfile
     * does.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> doSignUpUser(@Field("client_id") String clientId,
                                  @Field("email") String email,
                                  @Field("phone") String phone,
                                  @Field("gender") String gender,
                                  @Field("age-group") String ageGroup,
                                  @Field("name") String name,
                                  @Field("country") String country,
                                  @Field("image") String image,
                                  @Field("is_login") String isLogin,
                                  @Field("language_code") String languageCode,
                                  @Field("password") String password,
                                  @Path(value = "url", encoded = true) String url);

    /**
     * Sends email and password, with client_id and language_code alongside them.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> doLoginUser(@Field("client_id") String clientId,
                                 @Field("email") String email,
                                 @Field("password") String password,
                                 @Field("language_code") String languageCode,
                                 @Path(value = "url", encoded = true) String url);

    /**
     * Lists beacons for one client, scoped by the guest's id, token and language.
     */
    @FormUrlEncoded
    @POST("/{url}")
    Call<JsonObject> allBeaconsList(@Field("client_id") String clientId,
                                    @Field("guest_id") String guestId,
                                    @Field("guest_app_token") String guestAppToken,
                                    @Field("language_code") String languageCode,
                                    @Path(value = "url", encoded = true) String url);


    /**
     * A GET whose entire path is the argument, with no body.
     */
    @GET("/{lang_code}")
    Call<JsonObject> getAllWordsList(@Path(value = "lang_code", encoded = true) String url);

    /**
     * This path has no leading slash, so it resolves beneath the base URL's path rather than the
     * host root. The fixed query text sensor=false/ comes from the annotation, and Retrofit
     * appends latlng as a further query parameter.
     */
    @GET("api/geocode/json?sensor=false/")
    Call<JsonObject> getLocationUsingLatLng(@Query("latlng") String latlng);

    @Streaming
    @GET
    Call<ResponseBody> fetchImage(@Url String url);

    /**
     * These GET endpoints take only the path, so any identifiers they need must already be inside
     * the url string.
     */
    @GET("/{url}")
    Call<JsonObject> getTermAndCondition(@Path(value = "url", encoded = true) String url);

    @GET("/{url}")
    Call<JsonObject> getCountryData(@Path(value = "url", encoded = true) String url);

    @GET("/{url}")
    Call<JsonObject> getStateData(@Path(value = "url", encoded = true) String url);

    /**
     * Logout is a GET with no body, so guest identifiers can only travel inside the url string.
     */
    @GET("/{url}")
    Call<JsonObject> logoutUser(@Path(value = "url", encoded = true) String url);

    /**
     * Uses the same relative geocode path as getLocationUsingLatLng, but adds address as the query
     * instead of latlng.
     */
    @GET("api/geocode/json?sensor=false/")
    Call<JsonObject> getPlaceCountry(@Query("address") String address);

    @GET("/{url}")
    Call<JsonObject> getGoogleData(@Path(value = "url", encoded = true) String url);

    @GET("/{url}")
    Call<JsonObject> getScanData(@Path(value = "url", encoded = true) String url);
}
