/*
 * Declares the Retrofit endpoints the app calls on the portal's API. Form-encoded POSTs cover
 * session, registration, verification, check-in, voting and bookmarks, and GETs cover creators,
 * features, the event schedule and the user's votes. Each method returns the parsed body directly,
 * so a call blocks its thread, which is why MainActivity calls vote and getFeatures inside
 * AsyncTasks. Every call carries a language value.
 */
package com.lanriza.OneSpark.Service;

import com.lanriza.OneSpark.models.BSCreator;
import com.lanriza.OneSpark.models.Creator;
import com.lanriza.OneSpark.models.Event;
import com.lanriza.OneSpark.models.Feature;
import com.lanriza.OneSpark.models.JSONResponse;
import com.lanriza.OneSpark.models.RegistrationResponse;

import java.util.List;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface OneSparkService {
	// SESSION
	@FormUrlEncoded
	@POST("/sessions")
	public RegistrationResponse createSession(
		@Field("password") String password,
		@Field("email") String email,
        @Field("language") String language);

	// REGISTRATION
	@FormUrlEncoded
	@POST("/registrations")
	public RegistrationResponse register(
		@Field("password") String password,
		@Field("password_confirmation") String passwordConfirmation,
		@Field("email") String email,
        @Field("language") String language);

	/**
	 * Sends the device token together with the user token as form fields in the request body.
	 */
	@FormUrlEncoded
	@POST("/verifications")
	public JSONResponse verify(
        @Field("device_token") String deviceToken,
        @Field("token") String token,
        @Field("language") String language);

	/**
	 * Latitude and longitude are declared as strings and go out as form fields alongside the user
	 * token.
	 */
	@FormUrlEncoded
	@POST("/check_in")
	public JSONResponse checkIn(
        @Field("token") String token,
        @Field("lat") String lat,
        @Field("lng") String lng,
        @Field("language") String language);

	// CREATORS
	@GET("/creator_projects")
	public List<Creator> listCreators(
			@Query("language") String value);

	/**
	 * The creatorId fills the {creatorId} path segment, so "12" requests /creator_projects/12.
	 */
	@GET("/creator_projects/{creatorId}")
	public BSCreator getCreator(
			@Path("creatorId") String creatorId,
			@Query("language") String value);

	// FEATURES
	@GET("/features")
	public List<Feature> getFeatures(
			@Query("language") String value);

	// EVENTS SCHEDULE
	@GET("/schedule/general")
	public List<Event> getEventSchedule(
			@Query("language") String value);

 	// VOTING
	@FormUrlEncoded
	@POST("/voting")
	public JSONResponse vote(
        @Field("id") String creatorProjectId,
        @Field("token") String token,
        @Field("language") String language);

    /**
     * Unlike the POST endpoints, the token travels in the query string here.
     */
    @GET("/my-votes")
    public List<String> getMyVotes(@Query("token") String token, @Query("language") String language);

    /**
     * Returns the raw response body as a String rather than a JSONResponse.
     */
    @FormUrlEncoded
    @POST("/bookmarks")
    public String bookmark(
            @Field("id") String creatorNumber,
            @Field("email") String email,
            @Field("language") String language);
}
