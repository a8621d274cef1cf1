/*
 * Declares the server's REST endpoints for Retrofit: each method pairs an HTTP verb and path with
 * its parameters, and returns a Call that the caller executes or enqueues. Paths starting with a
 * slash resolve from the host root, and the others resolve relative to the base URL path; both
 * forms occur below. Path values are URL-encoded into their segment, list query parameters repeat
 * their key once per element, and null query or field values are left out. Bodies and responses go
 * through the converter of whichever client APIManager built, and that client adds the token.
 */
package com.pellefen.network.api;

import com.pellefen.network.model.Brief;
import com.pellefen.network.model.Invite;
import com.pellefen.network.model.Request;
import com.pellefen.network.model.Token;
import com.pellefen.network.model.conversation.Conversation;
import com.pellefen.network.model.conversation.Message;
import com.pellefen.network.model.response.BriefResponse;
import com.pellefen.network.model.response.BriefsResponse;
import com.pellefen.network.model.response.ColorsResponse;
import com.pellefen.network.model.response.ConversationsResponse;
import com.pellefen.network.model.response.CountriesResponse;
import com.pellefen.network.model.response.ForgotPasswordResponse;
import com.pellefen.network.model.response.LanguagesResponse;
import com.pellefen.network.model.response.LoginResponse;
import com.pellefen.network.model.response.NotificationsResponse;
import com.pellefen.network.model.response.OldLoginResponse;
import com.pellefen.network.model.response.OrganizationsResponse;
import com.pellefen.network.model.response.PlansResponse;
import com.pellefen.network.model.response.RecommendationsResponse;
import com.pellefen.network.model.response.RequestsResponse;
import com.pellefen.network.model.response.TagsResponse;
import com.pellefen.network.model.response.TokenWebResponse;
import com.pellefen.network.model.response.UsersResponse;
import com.pellefen.network.model.user.User;
import com.pellefen.network.model.user.UserLocation;
import com.pellefen.ui.fragments.RequestsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Blink v2 online database REST API
 * Retrofit 2 interface specification for Blink API
 * <p/>
 * Authentication is managed by the authenticator configured in APIManager
 */
public interface BlinkAPI
{
    // Auth
    //@formatter:off

	@POST("api/v1/tokens")
	Call<LoginResponse> login(@Body Object data);


	/**************************************************************************************/
	/*                                       LOGGED USER                                  */
	/**************************************************************************************/
	@DELETE("/api/v1/tokens")
	Call<Void> logout();

	/**
	 * Returns the same UsersResponse wrapper as the user lookups below, here for the logged-in
	 * user.
	 */
	@GET("/api/v1/users/me")
	Call<UsersResponse> myInfo();

	/**
	 * Form-encoded POST carrying issue and email fields; the path has no leading slash and no
	 * api/v1 prefix, so it resolves against the base URL path.
	 */
	@FormUrlEncoded
	@POST("users/help_access")
	Call<ForgotPasswordResponse> forgotPassword(@Field("issue") String issue, @Field("email") String email);

	@GET("/api/v1/tokens/web")
	Call<TokenWebResponse> webToken();


	/**************************************************************************************/
	/*                                        NETWORK                                     */
	/**************************************************************************************/
	/**
	 * Get contacts that are near to user
	 * @return users near the user
	 */
	@GET("network/get_near_me")
	Call<List<User>> nearMe();

	/**
	 * Get the user's network
	 *
	 * @return array of ids
	 */
	@GET("/api/v1/users/{id}/connections")
	Call<List<String>> connections(@Path("id") String id);

	/**
	 * A DELETE on the same users/{id} path that user() reads.
	 */
	@DELETE("/api/v1/users/{id}")
	Call<Void> removeContact(@Path("id") String userID);

	// Get a list of suggested users based on profile
	@GET("/api/v1/recommendations/{id}")
	Call<RecommendationsResponse> recommendations(@Path("id") final String user);

	/**
	 * The map is serialized as a JSON object, so the caller's key names the wrapper around the
	 * location.
	 */
	@POST("api/v1/locations")
	Call<Void> updateLocation(@Body Map<String,UserLocation> location);


	/**************************************************************************************/
	/*                                     NOTIFICATIONS                                  */
	/**************************************************************************************/
	@GET("/api/v1/notifications/recent")
	Call<NotificationsResponse> notificationsRecent();


	/**************************************************************************************/
	/*                                         USERS                                      */
	/**************************************************************************************/

	@GET("/api/v1/users/slug/{slug}")
	Call<UsersResponse> userSlug(@Path("slug") String slug);

	/**
	 * Looks up a single user by id, wrapped in the same UsersResponse type as the list calls.
	 */
	@GET("/api/v1/users/{id}")
	Call<UsersResponse> user(@Path("id") String userID);

	/**
	 * Get user list
	 *
	 * @param usersIDs - list of users identifiers
	 * @return array of users
	 */
	@GET("/api/v1/users")
	Call<UsersResponse> users(
			@Query("ids[]") List<String> usersIDs);

	/**
	 * Overloads users() with four required path segments; Retrofit rejects a null path value with
	 * IllegalArgumentException, while a null filter below is just left out of the query. For
	 * example, skills [a, b] adds skills[]=a&skills[]=b.
	 */
	@GET("/api/v1/users/search/{mode}/general/{role}/{place}/{bounds}/sort/ql")
	Call<UsersResponse> users(
			@Path("mode") String mode,
			@Path("role") String role,
			@Path("place") String place,
			@Path("bounds") String bounds,
			@Query("skills[]") List<String> skills,
			@Query("groups[]") List<String> groups,
			@Query("langs[]") List<String> langs,
			@Query("org") String organizationId,
			@Query("loc") String locationIds,
			@Query("freel") String freelance,
			@Query("PF") String profileCompleted
	);

	/**
	 * Text search: name is encoded into one path segment, so spaces and slashes are escaped
	 * instead of splitting the path. The filters match the search above, except that labels
	 * replaces groups.
	 */
	@GET("/api/v1/users/search/{mode}/text/{name}/sort/ql")
	Call<UsersResponse> usersByName(
			@Path("mode") String mode,
			@Path("name") String name,
			@Query("skills[]") List<String> skills,
			@Query("labels[]") List<String> labels,
			@Query("langs[]") List<String> langs,
			@Query("org") String organizationId,
			@Query("loc") String locationIds,
			@Query("freel") String freelance,
			@Query("PF") String profileCompleted
	);

	/**************************************************************************************/
	/*                                     CONVERSATIONS                                  */
	/**************************************************************************************/
	// returns the list of conversations for the user
	@GET("/api/v1/conversations/list")
	Call<ConversationsResponse> conversations();

	// returns the list of conversations for the user after the given point
	@GET("/api/v1/conversations/list")
	Call<ConversationsResponse> conversationsAfter(@Query("after") int after);

	@GET("/api/v1/conversations/recent")
	Call<ConversationsResponse> recentConversations();

	/**
	 * Finds conversations with a given user, passed as the usr query value.
	 */
	@GET("/api/v1/conversations/search")
	Call<ConversationsResponse> conversationByUser(@Query("usr") String user);

	@GET("/api/v1/conversations/{id}")
	Call<ConversationsResponse> conversationById(@Path("id") String convId);

	/**
	 * The body map wraps the conversation under the caller's key; the reply uses the same
	 * ConversationsResponse type as the reads.
	 */
	@POST("api/v1/conversations")
	Call<ConversationsResponse> createConv(@Body Map<String,Conversation> conversation);

	/**
	 * messagesPrevious and messagesFollowing share this path and differ only in the before or
	 * after cursor; a null cursor is omitted, so no cursor is sent.
	 */
	@GET("/api/v1/conversations/messages/{id}")
	Call<ConversationsResponse> messagesPrevious(@Path("id") String convId, @Query("before") String before);

	@GET("/api/v1/conversations/messages/{id}")
	Call<ConversationsResponse> messagesFollowing(@Path("id") String convId, @Query("after") String after);

	/**
	 * Like createConv, the body wraps the message under the caller's key.
	 */
	@POST("api/v1/conversations/messages")
	Call<ConversationsResponse> sendMessage(@Body Map<String,Message> conversation);

	/**
	 * Marking a conversation read is a GET, and the reply body is discarded through Call<Void>.
	 */
	@GET("/api/v1/conversations/mark_as_read/{id}")
	Call<Void> markConvAsRead(@Path("id") String convId);



	/**************************************************************************************/
	/*                                         BRIEFS                                     */
	/**************************************************************************************/
	@GET("/api/v1/briefs/{id}")
	Call<BriefResponse> brief(@Path("id") String id);

	/**
	 * Each status repeats as an ssta[] parameter; an empty or null list adds none.
	 */
	@GET("/api/v1/briefs")
	Call<BriefsResponse> briefs(@Query("rs") String brief_role, @Query("ssta[]") List<String> statuses);

	/**
	 * A PUT whose body wraps a Brief answer under the caller's key.
	 */
	@PUT("/api/v1/briefs/{id}/receivers")
	Call<Void> answerBrief(@Path("id") String id, @Body Map<String,com.pellefen.network.model.Brief> briefAnswer);


	/**************************************************************************************/
	/*                                        LANGUAGES                                   */
	/**************************************************************************************/
	@GET("/api/v1/languages")
	Call<LanguagesResponse> languages();


	/**************************************************************************************/
	/*                                        COUNTRIES                                   */
	/**************************************************************************************/
	@GET("/api/v1/countries")
	Call<CountriesResponse> countries();

	/**************************************************************************************/
	/*                                           TAGS                                     */
	/**************************************************************************************/
	@GET("/api/v1/tags")
	Call<TagsResponse> tags();

	/**************************************************************************************/
	/*                                         COLORS                                     */
	/**************************************************************************************/
	@GET("/api/v1/datamaps/colors")
	Call<ColorsResponse> colors();

	/**************************************************************************************/
	/*                                   ORGANIZATIONS                                    */
	/**************************************************************************************/
	@GET("/api/v1/organizations/{id}")
	Call<OrganizationsResponse> organization(@Path("id") String id);

	/**
	 * Unlike organization(id), this takes no path id and lists all organizations.
	 */
	@GET("/api/v1/organizations")
	Call<OrganizationsResponse> organizations();

	/**************************************************************************************/
	/*                                        REQUESTS                                    */
	/**************************************************************************************/
	@GET("/api/v1/requests/recent")
	Call<RequestsResponse> recentRequests();

	/**
	 * Creates a request, using the same map-wrapped body as the other POSTs.
	 */
	@POST("/api/v1/requests")
	Call<RequestsResponse> connect(@Body Map<String,Request> connectRequest);

	/**
	 * APIManager's authenticator calls this through the no-auth client with newToken as the body;
	 * login POSTs to and logout DELETEs the same tokens resource.
	 */
	@PUT("api/v1/tokens")
	Call<LoginResponse> refreshToken(@Body Map<String,Token> token);

	/**
	 * The answer is sent as a PUT wrapping a Request under the caller's key.
	 */
	@PUT("/api/v1/requests/{id}")
	Call<Void> answerRequest(@Path("id") String id, @Body Map<String,Request> requestAnswer);

	/**
	 * The body is a RequestsFragment.RequestIds object serialized as-is; the reply is a plain list
	 * of strings.
	 */
	@PUT("/api/v1/requests/accept_all")
	Call<ArrayList<String>> acceptAllRequests(@Body RequestsFragment.RequestIds ids);

	@GET("/api/v1/requests/{id}")
	Call<RequestsResponse> requestById(@Path("id") String id);

	/**
	 * Full request list, as opposed to recentRequests above.
	 */
	@GET("/api/v1/requests")
	Call<RequestsResponse> requests();

	/**************************************************************************************/
	/*                                          INVITES                                   */
	/**************************************************************************************/
	@POST("/api/v1/invites")
	Call<Map<String, Invite>> invite(
			@Body Map<String, Invite> invites);



	@GET("/api/v1/plans")
	Call<PlansResponse> plan();
	/**************************************************************************************/
	/*                                           DEV                                      */
	/**************************************************************************************/

	@FormUrlEncoded
	@POST("auth/get_auth")
	Call<OldLoginResponse> oldLogin(
			@Field("user") String username,
			@Field("pass") String password,
			@Field("client") String client,
			@Field("dvctype") String devicetype,
			@Field("dvcid") String phoneaimei,
			@Field("version") String version);

}
