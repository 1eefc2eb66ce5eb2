/*
 * Wraps a versioned JSON REST service as one Java method per endpoint, each returning model
 * objects built from the reply. Every call follows the same path: check the required keys in the
 * caller's params map, put any path id into an endpoint URL template, send the request through the
 * shared HttpClient, then pass the Response to one of two private parsers. The parsers turn any
 * status other than 200 into a XoaException and hand back the JSON, which the caller maps into
 * Status, User, Application, Message or similar objects. The HttpClient and the Account are held
 * together, so setAuthInfo must update both.
 */
package com.rentevio.xoa;

import com.rentevio.xoa.exception.XoaException;
import com.rentevio.xoa.http.HttpClient;
import com.rentevio.xoa.http.Response;
import com.rentevio.xoa.model.Account;
import com.rentevio.xoa.model.Application;
import com.rentevio.xoa.model.Message;
import com.rentevio.xoa.model.MessageThread;
import com.rentevio.xoa.model.Notification;
import com.rentevio.xoa.model.RateLimitStatus;
import com.rentevio.xoa.model.Status;
import com.rentevio.xoa.model.User;
import com.rentevio.xoa.model.XoaList;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Xoa Library (Version 1 API)<br>
 * The Xoa class provides access to the REST API actions.
 * 
 */
public class Xoa {

	/*
	 * URL Settings
	 */
	public static final String VENDOR = "Acme Group";
	public static final String VERSION = "1";
	public static final String WEB_SITE = "http://service.example/";
	/**
	 * The content address ends in "?c=", so callers append a value directly to form the query
	 * string.
	 */
	public static final String CONTENT_SERVICE = WEB_SITE+"?c=";
	
	/**
	 * Every endpoint constant below, the OAuth ones included, is built from this prefix, so
	 * changing it moves every request.
	 */
	public static final String REST_BASE_URL = "https://service.example/1";
	/**
	 * The three OAuth URLs share the REST base and follow it if it changes.
	 */
	public static final String AUTHORIZATION_URL = REST_BASE_URL+"/oauth/authorize";
	public static final String REQUEST_TOKEN_URL = REST_BASE_URL+"/oauth/request_token";
	public static final String ACCESS_TOKEN_URL = REST_BASE_URL+"/oauth/access_token";
	
	// statuses apis
	public static final String STATUSES_SHOW_URL =				REST_BASE_URL+"/statuses/show/:id.json";
	/**
	 * Templates containing ":id" are completed by the methods with String.replace before sending;
	 * templates without it take all their arguments from the params map.
	 */
	public static final String STATUSES_HOME_TIMELINE_URL =		REST_BASE_URL+"/statuses/home_timeline.json";
	public static final String STATUSES_APPLICATION_TIMELINE_URL = REST_BASE_URL+"/statuses/application_timeline.json";
	public static final String STATUSES_USER_TIMELINE_URL =		REST_BASE_URL+"/statuses/user_timeline.json";
	public static final String STATUSES_CREATE_URL =			REST_BASE_URL+"/statuses/create.json";
	public static final String STATUSES_DESTROY_URL =			REST_BASE_URL+"/statuses/destroy/:id.json";
	public static final String STATUSES_REPLIES_URL =			REST_BASE_URL+"/statuses/replies.json";
	public static final String STATUSES_RETWEET_URL =			REST_BASE_URL+"/statuses/retweet/:id.json";
	public static final String STATUSES_RETWEETS_URL = 			REST_BASE_URL+"/statuses/retweets/:id.json";
	public static final String STATUSES_FRIENDS_URL =			REST_BASE_URL+"/statuses/friends.json";
	public static final String STATUSES_FOLLOWERS_URL =			REST_BASE_URL+"/statuses/followers.json";
	public static final String STATUSES_MENTIONS_URL = 			REST_BASE_URL+"/statuses/mentions.json";
	public static final String STATUSES_UPDATE_URL = 			REST_BASE_URL+"/statuses/update.json";
	
	// users apis
	public static final String USERS_SHOW_URL =					REST_BASE_URL+"/users/show/:id.json";
	
	// followers apis
	public static final String FOLLOWERS_URL =					REST_BASE_URL+"/followers.json";
	/**
	 * The "ids" endpoints return a JSON object whose "id_strs" array the methods read as longs,
	 * alongside paging cursors.
	 */
	public static final String FOLLOWERS_IDS_URL = 				REST_BASE_URL+"/followers/ids.json";
	
	// friends apis
	public static final String FRIENDS_URL =					REST_BASE_URL+"/friends.json";
	public static final String FRIENDS_IDS_URL =				REST_BASE_URL+"/friends/ids.json";
	
	// applications apis
	public static final String APPLICATIONS_SHOW_URL = 			REST_BASE_URL+"/applications/show/:id.json";
	/**
	 * The like, unlike, likers and consumers endpoints all need either "source_id" or "name" in
	 * params; the public variants need neither.
	 */
	public static final String APPLICATIONS_LIKE_URL = 			REST_BASE_URL+"/applications/like.json";
	public static final String APPLICATIONS_UNLIKE_URL = 		REST_BASE_URL+"/applications/unlike.json";
	public static final String APPLICATIONS_LIKERS_URL =		REST_BASE_URL+"/applications/likers.json";
	public static final String APPLICATIONS_LIKER_IDS_URL = 	REST_BASE_URL+"/applications/liker_ids.json";
	public static final String APPLICATIONS_CONSUMERS_URL = 	REST_BASE_URL+"/applications/consumers.json";
	public static final String APPLICATIONS_CONSUMER_IDS_URL =	REST_BASE_URL+"/applications/consumer_ids.json";
	public static final String APPLICATIONS_PUBLIC_CONSUMERS_URL =		REST_BASE_URL+"/applications/public_consumers.json";
	public static final String APPLICATIONS_PUBLIC_CONSUMER_IDS_URL = 	REST_BASE_URL+"/applications/public_consumer_ids.json";
	
	// consumers apis
	public static final String CONSUMERS_APPLICATIONS_URL = REST_BASE_URL+"/consumers/applications.json";
	/**
	 * The consumer and developer endpoints, except the two public ones, need "user_id" or
	 * "screen_name" in params.
	 */
	public static final String CONSUMERS_APPLICATION_IDS_URL = REST_BASE_URL+"/consumers/application_ids.json";
	public static final String CONSUMERS_PUBLIC_APPLICATIONS_URL = REST_BASE_URL+"/consumers/public_applications.json";
	public static final String CONSUMERS_PUBLIC_APPLICATION_IDS_URL = 	REST_BASE_URL+"/consumers/public_application_ids.json";
	
	// developers apis
	public static final String DEVELOPERS_APPLICATIONS_URL =	REST_BASE_URL+"/developers/applications.json";
	public static final String DEVELOPERS_APPLICATION_IDS_URL = REST_BASE_URL+"/developers/application_ids.json";
	
	// friendships apis
	public static final String FRIENDSHIPS_SHOW_URL = 			REST_BASE_URL+"/friendships/show.json";
	/**
	 * Create and destroy are sent as POST and reply with the affected user; show and exists are
	 * read endpoints.
	 */
	public static final String FRIENDSHIPS_CREATE_URL = 		REST_BASE_URL+"/friendships/create.json";
	public static final String FRIENDSHIPS_DESTROY_URL =		REST_BASE_URL+"/friendships/destroy.json";
	public static final String FRIENDSHIPS_EXISTS_URL =			REST_BASE_URL+"/friendships/exists.json";
	
	// favorites apis
	public static final String FAVORITES_URL =					REST_BASE_URL+"/favorites.json";
	/**
	 * The favorites create and destroy templates carry the status id in the path, not in params.
	 */
	public static final String FAVORITES_CREATE_URL = 			REST_BASE_URL+"/favorites/create/:id.json";
	public static final String FAVORITES_DESTROY_URL =			REST_BASE_URL+"/favorites/destroy/:id.json";

	// direct messages apis
	public static final String MESSAGES_MESSAGES_URL =			REST_BASE_URL+"/direct_messages/messages.json";
	/**
	 * The destroy endpoint takes its message id from params, while show and update take it in the
	 * path.
	 */
	public static final String MESSAGES_MESSAGE_IDS_URL =		REST_BASE_URL+"/direct_messages/message_ids.json";
	public static final String MESSAGES_MESSAGE_THREAD_URL =	REST_BASE_URL+"/direct_messages/message_threads.json";
	public static final String MESSAGES_DESTROY_THREAD_URL = 	REST_BASE_URL+"/direct_messages/destroy_thread.json";
	public static final String MESSAGES_SHOW_URL = 				REST_BASE_URL+"/direct_messages/show/:id.json";
	public static final String MESSAGES_CREATE_URL =			REST_BASE_URL+"/direct_messages/create.json";
	public static final String MESSAGES_UPDATE_URL = 			REST_BASE_URL+"/direct_messages/update/:id.json";
	public static final String MESSAGES_DESTROY_URL = 			REST_BASE_URL+"/direct_messages/destroy.json";
	
	// account apis
	public static final String ACCOUNT_RATE_LIMIT_STATUS_URL =	REST_BASE_URL+"/account/rate_limit_status.json";
	/**
	 * Notification detail and the notification counts both come from this one endpoint and differ
	 * only in which fields are read.
	 */
	public static final String ACCOUNT_NOTIFICATIONS =			REST_BASE_URL+"/account/notifications.json";
	public static final String ACCOUNT_UPDATE_PROFILE_IMAGE =	REST_BASE_URL+"/account/update_profile_image.json";
	public static final String ACCOUNT_UPDATE_PROFILE =			REST_BASE_URL+"/account/update_profile.json";
	
	// advertising apis
	public static final String ADVERTISING_APPLICATIONS = 		REST_BASE_URL+"/advertising/applications.json"; 
	
	
	/**
	 * Date format used by the service
	 */
	public static final DateFormat XOA_DATE_FORMAT = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy Z", Locale.US);

	/**
	 * Every request goes through this client, which the constructor builds with the account and
	 * the accept-language value.
	 */
	private HttpClient httpClient = null;
	/**
	 * Held beside the client so getAuthInfo can return it; setAuthInfo keeps the two in step.
	 */
	private Account authInfo = null;
	
	/**
	 * The accept_language string is handed only to the HttpClient constructor; this class does not
	 * store it.
	 */
	public Xoa(Account authInfo, String accept_language){
		this.httpClient = new HttpClient(authInfo, accept_language);
		this.authInfo = authInfo;
	}

	/**
	 * Returns the application account
	 */
	public Account getAuthInfo(){
		return this.authInfo;
	}


	/**
	 * Specifies the application account
	 * 
	 * @param authInfo
	 */
	public void setAuthInfo(Account authInfo){
		// Changing only this field would leave the HttpClient signing requests with the previous
		// account, so both assignments are needed.
		this.authInfo = authInfo;
		this.httpClient.setAuthInfo(authInfo);
	}


	/**
	 * Fetches a single status by id with GET and returns it as a Status once the reply has passed
	 * the status-code check.
	 */
	public Status statuses_show(long status_id, Map<String, String> params) throws XoaException{	
		String url = STATUSES_SHOW_URL;
		// A primitive long cannot be null, so 0 stands for a missing id and is rejected before any
		// request; negative ids are not checked here.
		if (status_id == 0){
			throw new XoaException("Parameter Error: status_id can't be null.",   XoaException.SC_PARAMS_ERROR);
		} else {
			// For id 12345 the template becomes REST_BASE_URL + "/statuses/show/12345.json".
			url = url.replace(":id", status_id+"");
		}

		// params travel with the request unchanged; the id goes only into the path.
		Response response = httpClient.getResponse(url, params, "GET");
		// parseResultToJSONObject throws on any status other than 200 or on an unparseable body,
		// so no Status is built from an error reply.
		Status status = new Status(parseResultToJSONObject(response));
		return status;
	}


	/**
	 * Needs no keys in params; paging or filtering options the caller supplies are forwarded as
	 * they are.
	 */
	public List<Status> statuses_home_timeline(Map<String, String> params) throws XoaException{
		String url = STATUSES_HOME_TIMELINE_URL;
		Response response = httpClient.getResponse(url, params, "GET");

		// The result stays null only when the parser returns no array; an empty array gives an
		// empty list.
		List<Status> statuses = null; JSONArray jsonArray = parseResultToJSONArray(response);
		if (jsonArray != null) {
			statuses = new ArrayList<Status>();
			for (int i=0; i<jsonArray.length(); i++) {
				// optJSONObject gives null for an entry that is not a JSON object, and that null
				// goes to the Status constructor.
				statuses.add(new Status(jsonArray.optJSONObject(i)));
			}

		}
		return statuses;
	}
	
	/**
	 * Reads one application's timeline as a list of statuses.
	 */
	public List<Status> statuses_application_timeline(Map<String, String> params) throws XoaException{
		String url = STATUSES_APPLICATION_TIMELINE_URL;
		// params is read directly here, so callers must pass a map, even an empty one; at least
		// one of "source_id" or "name" must be present.
		if (params.get("source_id") == null && params.get("name") == null){
			throw new XoaException("Parameter Error: source_id and name can't be all null.",   XoaException.SC_PARAMS_ERROR);			
		} 

		// The identifying key travels in params, not in the path, so no URL substitution happens.
		Response response = httpClient.getResponse(url, params, "GET");

		List<Status> statuses = null; JSONArray jsonArray = parseResultToJSONArray(response);
		if (jsonArray != null) {
			statuses = new ArrayList<Status>();
			for (int i=0; i<jsonArray.length(); i++) {
				statuses.add(new Status(jsonArray.optJSONObject(i)));
			}

		}
		return statuses;
	}


	/**
	 * Reads one user's timeline as a list of statuses.
	 */
	public List<Status> statuses_user_timeline(Map<String, String> params) throws XoaException{
		String url = STATUSES_USER_TIMELINE_URL;
		// At least one of "user_id" or "screen_name" is required; when both are given, both are
		// sent.
		if (params.get("user_id") == null && params.get("screen_name") == null){
			throw new XoaException("Parameter Error: user_id and screen_name can't be all null.",   XoaException.SC_PARAMS_ERROR);			
		} 

		// Any extra keys in params, such as paging options, go out with the same GET.
		Response response = httpClient.getResponse(url, params, "GET");

		List<Status> statuses = null; JSONArray jsonArray = parseResultToJSONArray(response);
		if (jsonArray != null) {
			statuses = new ArrayList<Status>();
			for (int i=0; i<jsonArray.length(); i++) {
				statuses.add(new Status(jsonArray.optJSONObject(i)));
			}
		}

		return statuses;
	}


	/**
	 * Posts a text-only status; "text" is the single key checked, and a present but empty string
	 * passes the check.
	 */
	public Status statuses_create(Map<String, String> params) throws XoaException{
		String url = STATUSES_CREATE_URL;
		if (params.get("text") == null){
			throw new XoaException("Parameter Error: text can't be null.",   XoaException.SC_PARAMS_ERROR);
		} 

		// Sent as POST, and the reply is parsed as the created status.
		Response response = httpClient.getResponse(url, params, "POST");
		Status status = new Status(parseResultToJSONObject(response));
		return status;
	}
	
	/**
	 * Posts a status together with up to two files through the client's upload call; IOException
	 * is declared beside XoaException and is passed on to the caller.
	 */
	public Status statuses_create(Map<String, String> params, File media1, File media2) throws XoaException, IOException{
		String url = STATUSES_CREATE_URL;
		// The text check runs before any file is touched, so a missing "text" fails with a
		// parameter error even when the files are present.
		if (params.get("text") == null){
			throw new XoaException("Parameter Error: text can't be null.",   XoaException.SC_PARAMS_ERROR);
		} 

		// The upload call receives the same params plus the two files in order;
		// account_update_profile_image also calls it with null as the second file.
		Response response = httpClient.upload(url, params, media1, media2);
		Status status = new Status(parseResultToJSONObject(response));
		return status;
	}


	/**
	 * Deletes a status by id with POST and returns the reply parsed as a Status.
	 */
	public Status statuses_destroy(long status_id, Map<String, String> params) throws XoaException{
		String url = STATUSES_DESTROY_URL;
		// Same zero-id rule as the other path-id methods: 0 is rejected before the URL is built.
		if (status_id == 0){
			throw new XoaException("Parameter Error: status_id can't be null.",   XoaException.SC_PARAMS_ERROR);
		} else {
			url = url.replace(":id", status_id+"");
		}

		// POST is used because the call changes data on the service, unlike the read calls that
		// use GET.
		Response response = httpClient.getResponse(url, params, "POST");
		Status status = new Status(parseResultToJSONObject(response));
		return status;
	}


	/**
	 * Unlike the path-id methods, the target status id here is the string key "status_id" in
	 * params.
	 */
	public List<Status> statuses_replies(Map<String, String> params) throws XoaException{
		String url = STATUSES_REPLIES_URL;
		if (params.get("status_id") == null){
			throw new XoaException("Parameter Error: status_id can't be null.", XoaException.SC_PARAMS_ERROR);
		} 

		Response response = httpClient.getResponse(url, params, "GET");

		// Same null-versus-empty rule as the timelines: a missing array gives null and an empty
		// array gives an empty list.
		List<Status> replies = null; JSONArray jsonArray = parseResultToJSONArray(response);
		if (jsonArray != null) {
			replies = new ArrayList<Status>();
			for (int i=0; i<jsonArray.length(); i++) {
				replies.add(new Status(jsonArray.optJSONObject(i)));
			}
		}

		return replies;
	}


	/**
	 * Needs no keys in params and reads an array of statuses in the same way as the home timeline.
	 */
	public List<Status> statuses_mentions(Map<String, String> params) throws XoaException{
		String url = STATUSES_MENTIONS_URL;

		Response response = httpClient.getResponse(url, params, "GET");

		List<Status> mentions = null; JSONArray jsonArray = parseResultToJSONArray(response);
		if (jsonArray != null) {
			mentions = new ArrayList<Status>();
			for (int i=0; i<jsonArray.length(); i++) {
				mentions.add(new Status(jsonArray.optJSONObject(i)));
			}
		}

		return mentions;
	}


	/**
	 * Reposts the given status with POST and returns the new status object from the reply.
	 */
	public Status statuses_retweet(long status_id, Map<String, String> params) throws XoaException{
		String url = STATUSES_RETWEET_URL;
		if (status_id == 0){
			throw new XoaException("Parameter Error: status_id can't be null.",   XoaException.SC_PARAMS_ERROR);
		} else {
			// For id 77 the URL ends in "/statuses/retweet/77.json".
			url = url.replace(":id", status_id+"");
		}

		Response response = httpClient.getResponse(url, params, "POST");
		Status status = new Status(parseResultToJSONObject(response));
		return status;
	}


	/**
	 * Lists the reposts of one status with GET; the id goes in the path and params carry any
	 * options.
	 */
	public List<Status> statuses_retweets(long status_id, Map<String, String> params) throws XoaException{
		String url = STATUSES_RETWEETS_URL;
		if (status_id == 0){
			throw new XoaException("Parameter Error: status_id can't be null.",   XoaException.SC_PARAMS_ERROR);
		} else {
			url = url.replace(":id", status_id+"");
		}

		Response response = httpClient.getResponse(url, params, "GET");

		List<Status> retweets = null; JSONArray jsonArray = parseResultToJSONArray(response);
		if (jsonArray != null) {
			retweets = new ArrayList<Status>();
			for (int i=0; i<jsonArray.length(); i++) {
				retweets.add(new Status(jsonArray.optJSONObject(i)));
			}
		}

		return retweets;
	}


	/**
	 * Looks up a user by numeric id, which is placed into the ":id" slot of the users template.
	 */
	public User users_show(long user_id, Map<String, String> params) throws XoaException{
		String url = USERS_SHOW_URL;
		if (user_id == 0){
			throw new XoaException("Parameter Error: user_id can't be null.",   XoaException.SC_PARAMS_ERROR);
		} else {
			url = url.replace(":id", user_id+"");
		}

		Response response = httpClient.getResponse(url, params, "GET");
		User user = new User(parseResultToJSONObject(response));
		return user;
	}
	
	/**
	 * Looks up a user by screen name, using the same ":id" slot as the numeric overload.
	 */
	public User users_show(String screen_name, Map<String, String> params) throws XoaException{
		String url = USERS_SHOW_URL;
		// Only null is rejected; an empty name passes and produces an empty path segment.
		if (screen_name == null){
			throw new XoaException("Parameter Error: screen_name can't be null.",   XoaException.SC_PARAMS_ERROR);
		} else {
			// encodePath keeps reserved characters from breaking the path: "a b" becomes "a%20b"
			// and "a/b" becomes "a%2Fb".
			url = url.replace(":id", encodePath(screen_name));
		}

		Response response = httpClient.getResponse(url, params, "GET");
		User user = new User(parseResultToJSONObject(response));
		return user;
	}


	/**
	 * Returns one page of followers together with the cursors needed to ask for the neighbouring
	 * pages.
	 */
	public XoaList<User> followers(Map<String, String> params) throws XoaException{
		String url = FOLLOWERS_URL;
		if (params.get("user_id") == null && params.get("screen_name") == null){
			throw new XoaException("Parameter Error: user_id and screen_name can't be all null.", XoaException.SC_PARAMS_ERROR);
		} 

		Response response = httpClient.getResponse(url, params, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);

		// optInt falls back to 0 when a cursor is missing or cannot be read as a number, so a
		// reply with no cursors yields 0 for both.
		XoaList<User> followers = new XoaList<User>(jsonObject.optInt("previous_cursor", 0), 
													jsonObject.optInt("next_cursor", 0) ); 
		
		// A missing "users" key leaves the list empty rather than null, unlike the array-based
		// methods above.
		JSONArray jsonArray = jsonObject.optJSONArray("users");
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				followers.add(new User(jsonArray.optJSONObject(i)));
			}
		}

		return followers;
	}
	
	/**
	 * Returns follower ids only, read from the "id_strs" array, together with the paging cursors.
	 */
	public XoaList<Long> followers_ids(Map<String, String> params) throws XoaException{
		String url = FOLLOWERS_IDS_URL;
		if (params.get("user_id") == null && params.get("screen_name") == null){
			throw new XoaException("Parameter Error: user_id and screen_name can't be all null.", XoaException.SC_PARAMS_ERROR);
		} 

		Response response = httpClient.getResponse(url, params, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);

		XoaList<Long> follower_ids = new XoaList<Long>(jsonObject.optInt("previous_cursor", 0), 
													jsonObject.optInt("next_cursor", 0) );
		
		JSONArray jsonArray = jsonObject.optJSONArray("id_strs");
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				// optLong reads each entry as a long, giving 0 for one that cannot be converted,
				// so "42" and 42 both add 42L.
				follower_ids.add(jsonArray.optLong(i));
			}
		}

		return follower_ids;
	}


	/**
	 * Returns one page of a user's friends in the same shape as followers, read from the "users"
	 * key.
	 */
	public XoaList<User> friends(Map<String, String> params) throws XoaException{
		String url = FRIENDS_URL;
		if (params.get("user_id") == null && params.get("screen_name") == null){
			throw new XoaException("Parameter Error: user_id and screen_name can't be all null.", XoaException.SC_PARAMS_ERROR);
		} 

		Response response = httpClient.getResponse(url, params, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);

		XoaList<User> friends = new XoaList<User>(jsonObject.optInt("previous_cursor", 0), 
												jsonObject.optInt("next_cursor", 0) );
		JSONArray jsonArray = jsonObject.optJSONArray("users");
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				friends.add(new User(jsonArray.optJSONObject(i)));
			}
		}

		return friends;
	}
	
	/**
	 * Declared as List, but the object built is a XoaList holding the two cursors, so callers that
	 * want them must cast.
	 */
	public List<Long> friends_ids(Map<String, String> params) throws XoaException{
		String url = FRIENDS_IDS_URL;
		if (params.get("user_id") == null && params.get("screen_name") == null){
			throw new XoaException("Parameter Error: user_id and screen_name can't be all null.", XoaException.SC_PARAMS_ERROR);
		} 

		Response response = httpClient.getResponse(url, params, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);

		List<Long> friend_ids = new XoaList<Long>(jsonObject.optInt("previous_cursor", 0), 
												jsonObject.optInt("next_cursor", 0) );
		// Ids come from the "id_strs" array; if the key is absent the list stays empty and keeps
		// its cursors.
		JSONArray jsonArray = jsonObject.optJSONArray("id_strs");
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				friend_ids.add(jsonArray.optLong(i));
			}
		}

		return friend_ids;
	}


	/**
	 * Fetches an application by numeric id put into the path.
	 */
	public Application applications_show(long app_id, Map<String, String> params) throws XoaException{
		String url = APPLICATIONS_SHOW_URL;
		if (app_id == 0){
			// Zero is the only id refused here; the message says null because 0 stands in for an
			// absent id.
			throw new XoaException("Parameter Error: application id can't be null.",   XoaException.SC_PARAMS_ERROR);
		} else {
			url = url.replace(":id", app_id+"");
		}

		Response response = httpClient.getResponse(url, params, "GET");
		Application application = new Application(parseResultToJSONObject(response));
		return application;
	}	
	
	
	/**
	 * Fetches an application by name, encoding it as a single path segment so spaces and slashes
	 * stay inside it.
	 */
	public Application applications_show(String name, Map<String, String> params) throws XoaException{
		String url = APPLICATIONS_SHOW_URL;
		if (name == null){
			throw new XoaException("Parameter Error: application name can't be null.",   XoaException.SC_PARAMS_ERROR);
		} else {
			url = url.replace(":id", encodePath(name));
		}

		Response response = httpClient.getResponse(url, params, "GET");
		Application application = new Application(parseResultToJSONObject(response));
		return application;
	}


	/**
	 * Marks an application as liked with POST, naming it by "source_id" or "name", and returns the
	 * application from the reply.
	 */
	public Application applications_like(Map<String, String> params) throws XoaException{
		String url = APPLICATIONS_LIKE_URL;
		if (params.get("source_id") == null && params.get("name") == null){
			throw new XoaException("Parameter Error: application id and name can't be all null.",   XoaException.SC_PARAMS_ERROR);
		}
		
		Response response = httpClient.getResponse(url, params, "POST");
		Application application = new Application(parseResultToJSONObject(response));
		return application;
	}


	/**
	 * Undoes a like; uses the same key check and POST as applications_like and returns the
	 * application.
	 */
	public Application applications_unlike(Map<String, String> params) throws XoaException{
		String url = APPLICATIONS_UNLIKE_URL;
		if (params.get("source_id") == null && params.get("name") == null){
			throw new XoaException("Parameter Error: application id and name can't be all null.",   XoaException.SC_PARAMS_ERROR);
		}
		
		Response response = httpClient.getResponse(url, params, "POST");
		Application application = new Application(parseResultToJSONObject(response));
		return application;
	}
	
	
	/**
	 * Returns one page of users who liked an application, with cursors.
	 */
	public XoaList<User> applications_likers(Map<String, String> params) throws XoaException{
		String url = APPLICATIONS_LIKERS_URL;
		if (params.get("source_id") == null && params.get("name") == null){
			throw new XoaException("Parameter Error: application id and name can't be all null.",   XoaException.SC_PARAMS_ERROR);
		}
		
		Response response = httpClient.getResponse(url, params, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);

		XoaList<User> likers = new XoaList<User>(jsonObject.optInt("previous_cursor", 0), 
												jsonObject.optInt("next_cursor", 0) );
		
		// This endpoint lists its users under "likers", not "users"; reading the wrong key would
		// return an empty page.
		JSONArray jsonArray = jsonObject.optJSONArray("likers");
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				likers.add(new User(jsonArray.optJSONObject(i)));
			}
		}

		return likers;
	}
	
	
	/**
	 * Returns only the liker ids of one page, read from "id_strs".
	 */
	public XoaList<Long> applications_liker_ids(Map<String, String> params) throws XoaException{
		String url = APPLICATIONS_LIKER_IDS_URL;
		if (params.get("source_id") == null && params.get("name") == null){
			throw new XoaException("Parameter Error: application id and name can't be all null.",   XoaException.SC_PARAMS_ERROR);
		}
		
		Response response = httpClient.getResponse(url, params, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);

		XoaList<Long> liker_ids = new XoaList<Long>(jsonObject.optInt("previous_cursor", 0), 
													jsonObject.optInt("next_cursor", 0) );
		
		JSONArray jsonArray = jsonObject.optJSONArray("id_strs");
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				liker_ids.add(jsonArray.optLong(i));
			}
		}

		return liker_ids;
	}
	
	/**
	 * Returns one page of an application's consumers, read from the "users" key.
	 */
	public XoaList<User> applications_consumers(Map<String, String> params) throws XoaException{
		String url = APPLICATIONS_CONSUMERS_URL;
		if (params.get("source_id") == null && params.get("name") == null){
			throw new XoaException("Parameter Error: application id and name can't be all null.",   XoaException.SC_PARAMS_ERROR);
		}
		
		Response response = httpClient.getResponse(url, params, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);

		XoaList<User> consumers = new XoaList<User>(jsonObject.optInt("previous_cursor", 0), 
													jsonObject.optInt("next_cursor", 0) );
		
		JSONArray jsonArray = jsonObject.optJSONArray("users");
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				consumers.add(new User(jsonArray.optJSONObject(i)));
			}
		}

		return consumers;
	}
	
	
	/**
	 * Id-only form of applications_consumers, using the same required keys.
	 */
	public XoaList<Long> applications_consumer_ids(Map<String, String> params) throws XoaException{
		String url = APPLICATIONS_CONSUMER_IDS_URL;
		if (params.get("source_id") == null && params.get("name") == null){
			throw new XoaException("Parameter Error: application id and name can't be all null.",   XoaException.SC_PARAMS_ERROR);
		}
		
		Response response = httpClient.getResponse(url, params, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);

		XoaList<Long> consumer_ids = new XoaList<Long>(jsonObject.optInt("previous_cursor", 0), 
													jsonObject.optInt("next_cursor", 0) );
		
		JSONArray jsonArray = jsonObject.optJSONArray("id_strs");
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				consumer_ids.add(jsonArray.optLong(i));
			}
		}

		return consumer_ids;
	}
	

	/**
	 * The public variant checks no keys, so params is only forwarded; any scoping is left to what
	 * the caller puts in the map.
	 */
	public XoaList<User> applications_public_consumers(Map<String, String> params) throws XoaException{
		String url = APPLICATIONS_PUBLIC_CONSUMERS_URL;
		Response response = httpClient.getResponse(url, params, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);

		XoaList<User> consumers = new XoaList<User>(jsonObject.optInt("previous_cursor", 0), 
													jsonObject.optInt("next_cursor", 0) );
		
		JSONArray jsonArray = jsonObject.optJSONArray("users");
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				consumers.add(new User(jsonArray.optJSONObject(i)));
			}
		}

		return consumers;
	}
	
	/**
	 * Id-only form of the public consumers list, parsed the same way as the other "id_strs"
	 * replies.
	 */
	public XoaList<Long> applications_public_consumer_ids(Map<String, String> params) throws XoaException{
		String url = APPLICATIONS_PUBLIC_CONSUMER_IDS_URL;
		Response response = httpClient.getResponse(url, params, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);

		XoaList<Long> consumer_ids = new XoaList<Long>(jsonObject.optInt("previous_cursor", 0), 
													jsonObject.optInt("next_cursor", 0) );
		
		JSONArray jsonArray = jsonObject.optJSONArray("id_strs");
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				consumer_ids.add(jsonArray.optLong(i));
			}
		}

		return consumer_ids;
	}
	
	/**
	 * Returns one page of applications used by a user, read from the "applications" key.
	 */
	public XoaList<Application> consumers_applications(Map<String, String> params) throws XoaException{
		String url = CONSUMERS_APPLICATIONS_URL;
		if (params.get("user_id") == null && params.get("screen_name") == null){
			throw new XoaException("Parameter Error: user_id and screen_name can't be all null.",   XoaException.SC_PARAMS_ERROR);
		} 

		Response response = httpClient.getResponse(url, params, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);

		XoaList<Application> applications = new XoaList<Application>(jsonObject.optInt("previous_cursor", 0), 
																jsonObject.optInt("next_cursor", 0) );
		JSONArray jsonArray = jsonObject.optJSONArray("applications");
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				applications.add(new Application(jsonArray.optJSONObject(i)));
			}
		}

		return applications;
	}
	
	
	/**
	 * Id-only form of consumers_applications, with the same user_id or screen_name requirement.
	 */
	public XoaList<Long> consumers_application_ids(Map<String, String> params) throws XoaException{
		String url = CONSUMERS_APPLICATION_IDS_URL;
		if (params.get("user_id") == null && params.get("screen_name") == null){
			throw new XoaException("Parameter Error: user_id and screen_name can't be all null.",   XoaException.SC_PARAMS_ERROR);
		} 
		
		Response response = httpClient.getResponse(url, params, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);

		XoaList<Long> application_ids = new XoaList<Long>(jsonObject.optInt("previous_cursor", 0), 
													jsonObject.optInt("next_cursor", 0) );
		JSONArray jsonArray = jsonObject.optJSONArray("id_strs");
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				application_ids.add(jsonArray.optLong(i));
			}
		}

		return application_ids;
	}
	
	
	/**
	 * Public variant with no required keys; results come from the "applications" array with
	 * cursors.
	 */
	public XoaList<Application> consumers_public_applications(Map<String, String> params) throws XoaException{
		String url = CONSUMERS_PUBLIC_APPLICATIONS_URL;
		Response response = httpClient.getResponse(url, params, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);

		XoaList<Application> applications = new XoaList<Application>(jsonObject.optInt("previous_cursor", 0), 
																jsonObject.optInt("next_cursor", 0) );
		JSONArray jsonArray = jsonObject.optJSONArray("applications");
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				applications.add(new Application(jsonArray.optJSONObject(i)));
			}
		}

		return applications;
	}
	
	/**
	 * Id-only form of the public application list.
	 */
	public XoaList<Long> consumers_public_application_ids(Map<String, String> params) throws XoaException{
		String url = CONSUMERS_PUBLIC_APPLICATION_IDS_URL;
		Response response = httpClient.getResponse(url, params, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);

		XoaList<Long> application_ids = new XoaList<Long>(jsonObject.optInt("previous_cursor", 0), 
													jsonObject.optInt("next_cursor", 0) );
		JSONArray jsonArray = jsonObject.optJSONArray("id_strs");
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				application_ids.add(jsonArray.optLong(i));
			}
		}

		return application_ids;
	}
	
	/**
	 * Returns one page of applications belonging to a developer, identified by "user_id" or
	 * "screen_name".
	 */
	public XoaList<Application> developers_applications(Map<String, String> params) throws XoaException{
		String url = DEVELOPERS_APPLICATIONS_URL;
		if (params.get("user_id") == null && params.get("screen_name") == null){
			throw new XoaException("Parameter Error: user_id and screen_name can't be all null.",   XoaException.SC_PARAMS_ERROR);
		}
		
		Response response = httpClient.getResponse(url, params, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);

		XoaList<Application> applications = new XoaList<Application>(jsonObject.optInt("previous_cursor", 0), 
																	jsonObject.optInt("next_cursor", 0) );
		JSONArray jsonArray = jsonObject.optJSONArray("applications");
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				applications.add(new Application(jsonArray.optJSONObject(i)));
			}
		}

		return applications;
	}
	
	/**
	 * Id-only form of developers_applications.
	 */
	public XoaList<Long> developers_application_ids(Map<String, String> params) throws XoaException{
		String url = DEVELOPERS_APPLICATION_IDS_URL;
		if (params.get("user_id") == null && params.get("screen_name") == null){
			throw new XoaException("Parameter Error: user_id and screen_name can't be all null.",   XoaException.SC_PARAMS_ERROR);
		}
		
		Response response = httpClient.getResponse(url, params, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);

		XoaList<Long> application_ids = new XoaList<Long>(jsonObject.optInt("previous_cursor", 0), 
														jsonObject.optInt("next_cursor", 0) );
		JSONArray jsonArray = jsonObject.optJSONArray("id_strs");
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				application_ids.add(jsonArray.optLong(i));
			}
		}

		return application_ids;
	}


	/**
	 * Returns the reply as a raw JSONObject instead of a model object, so callers read its fields
	 * themselves.
	 */
	public JSONObject friendships_show(Map<String, String> params) throws XoaException{
		String url = FRIENDSHIPS_SHOW_URL;
		// Both sides of the relationship must be named: the source by id or screen name, then the
		// target by id or screen name, checked in that order.
		if (params.get("source_user_id") == null && params.get("source_screen_name") == null){
			throw new XoaException("Parameter Error: source user id and screen_name can't be all null.", XoaException.SC_PARAMS_ERROR);
		}
		if (params.get("target_user_id") == null && params.get("target_screen_name") == null){
			throw new XoaException("Parameter Error: target user id and screen_name can't be all null.", XoaException.SC_PARAMS_ERROR);
		}

		Response response = httpClient.getResponse(url, params, "GET");
		return parseResultToJSONObject(response);
	}


	/**
	 * Follows the user named in params with POST and returns that user as given in the reply.
	 */
	public User friendships_create(Map<String, String> params) throws XoaException{
		String url = FRIENDSHIPS_CREATE_URL;
		if (params.get("user_id") == null && params.get("screen_name") == null){
			throw new XoaException("Parameter Error: user id and screen_name can't be all null.",   XoaException.SC_PARAMS_ERROR);
		} 

		Response response = httpClient.getResponse(url, params, "POST");
		User friend = new User(parseResultToJSONObject(response));
		return friend;
	}


	/**
	 * Unfollows the user named in params; the reply is parsed into a User just as in
	 * friendships_create.
	 */
	public User friendships_destroy(Map<String, String> params) throws XoaException{
		String url = FRIENDSHIPS_DESTROY_URL;
		if (params.get("user_id") == null && params.get("screen_name") == null){
			throw new XoaException("Parameter Error: user id and screen_name can't be all null.",   XoaException.SC_PARAMS_ERROR);
		} 

		Response response = httpClient.getResponse(url, params, "POST");
		User user = new User(parseResultToJSONObject(response));
		return user;
	}


	/**
	 * Marks a status as a favorite; the id goes in the path and params are sent with the POST.
	 */
	public Status favorites_create(long status_id, Map<String, String> params) throws XoaException{
		String url = FAVORITES_CREATE_URL;
		if (status_id == 0){
			throw new XoaException("Parameter Error: status_id can't be null.",   XoaException.SC_PARAMS_ERROR);
		}
		
		// This runs only after the zero check has passed, so a substituted URL always carries a
		// non-zero id.
		url = url.replace(":id", status_id+"");

		Response response = httpClient.getResponse(url, params, "POST");
		Status status = new Status(parseResultToJSONObject(response));
		return status;
	}


	/**
	 * Removes a favorite; it mirrors favorites_create except for the endpoint.
	 */
	public Status favorites_destroy(long status_id, Map<String, String> params) throws XoaException{
		String url = FAVORITES_DESTROY_URL;
		if (status_id == 0){
			throw new XoaException("Parameter Error: status_id can't be null.",   XoaException.SC_PARAMS_ERROR);
		}
		
		url = url.replace(":id", status_id+"");

		Response response = httpClient.getResponse(url, params, "POST");
		Status status = new Status(parseResultToJSONObject(response));
		return status;
	}


	/**
	 * Only "user_id" is accepted here; a "screen_name" alone does not satisfy the check.
	 */
	public List<Status> favorites(Map<String, String> params) throws XoaException{
		String url = FAVORITES_URL;
		if (params.get("user_id") == null ){
			throw new XoaException("Parameter Error: user id can't be null.",   XoaException.SC_PARAMS_ERROR);
		} 

		Response response = httpClient.getResponse(url, params, "GET");

		List<Status> statuses = null; JSONArray jsonArray = parseResultToJSONArray(response);
		if (jsonArray != null) {
			statuses = new ArrayList<Status>();
			for (int i=0; i<jsonArray.length(); i++) {
				statuses.add(new Status(jsonArray.optJSONObject(i)));
			}
		}

		return statuses;
	}


	/**
	 * Sends a direct message with POST and returns the created Message.
	 */
	public Message direct_messages_create(Map<String, String> params) throws XoaException{
		String url = MESSAGES_CREATE_URL;
		// The recipient check runs first, so a map missing both recipient and text reports the
		// recipient error.
		if (params.get("recipient_id") == null && params.get("screen_name") == null){
			throw new XoaException("Parameter Error: recipient_id and screen_name can't be all null.",   XoaException.SC_PARAMS_ERROR);
		}
		if (params.get("text") == null ){
			throw new XoaException("Parameter Error: message text can't be null.",   XoaException.SC_PARAMS_ERROR);
		} 

		Response response = httpClient.getResponse(url, params, "POST");
		Message message = new Message(parseResultToJSONObject(response));
		return message;
	}


	/**
	 * Reads one direct message by id placed in the path.
	 */
	public Message direct_messages_show(long msg_id, Map<String, String> params) throws XoaException{
		String url = MESSAGES_SHOW_URL;
		if (msg_id == 0){
			throw new XoaException("Parameter Error: msg_id can't be null.",   XoaException.SC_PARAMS_ERROR);
		}
		
		url = url.replace(":id", msg_id+"");

		Response response = httpClient.getResponse(url, params, "GET");
		Message message = new Message(parseResultToJSONObject(response));
		return message;
	}


	/**
	 * Deletes a message named by "message_id" in params and returns the deleted message from the
	 * reply.
	 */
	public Message direct_messages_destroy(Map<String, String> params) throws XoaException{
		String url = MESSAGES_DESTROY_URL;
		if (params.get("message_id") == null){
			throw new XoaException("Parameter Error: message_id can't be null.",   XoaException.SC_PARAMS_ERROR);
		} 

		Response response = httpClient.getResponse(url, params, "POST");
		Message message = new Message(parseResultToJSONObject(response));
		return message;
	}


	/**
	 * Deletes the whole conversation with one user and returns the reply as a MessageThread.
	 */
	public MessageThread direct_messages_destroy_thread(Map<String, String> params) throws XoaException{
		String url = MESSAGES_DESTROY_THREAD_URL;
		if (params.get("user_id") == null && params.get("screen_name") == null){
			throw new XoaException("Parameter Error: user_id and screen_name can't be all null.",   XoaException.SC_PARAMS_ERROR);
		}

		Response response = httpClient.getResponse(url, params, "POST");
		MessageThread messageThread = new MessageThread(parseResultToJSONObject(response));
		return messageThread;
	}


	/**
	 * Changes an existing message by id in the path, sending the new fields in params with POST.
	 */
	public Message direct_messages_update(long msg_id, Map<String, String> params) throws XoaException{
		String url = MESSAGES_UPDATE_URL;
		if (msg_id == 0){
			throw new XoaException("Parameter Error: msg_id can't be null.",   XoaException.SC_PARAMS_ERROR);
		}
		url = url.replace(":id", msg_id+"");

		Response response = httpClient.getResponse(url, params, "POST");
		Message message = new Message(parseResultToJSONObject(response));
		return message;
	}


	/**
	 * Lists the messages exchanged with one user from a top-level JSON array, so no cursors are
	 * returned.
	 */
	public List<Message> direct_messages_messages(Map<String, String> params) throws XoaException{
		String url = MESSAGES_MESSAGES_URL;
		if (params.get("user_id") == null && params.get("screen_name") == null){
			throw new XoaException("Parameter Error: user_id and screen_name can't be all null.",   XoaException.SC_PARAMS_ERROR);
		}

		Response response = httpClient.getResponse(url, params, "GET");

		List<Message> messages = null; JSONArray jsonArray = parseResultToJSONArray(response);
		if (jsonArray != null) {
			messages = new ArrayList<Message>();
			for (int i=0; i<jsonArray.length(); i++) {
				messages.add(new Message(jsonArray.optJSONObject(i)));
			}
		}

		return messages;
	}


	/**
	 * Returns message ids as a plain list, not a XoaList, so any cursors in the reply are not
	 * kept.
	 */
	public List<Long> direct_messages_message_ids(Map<String, String> params) throws XoaException{
		String url = MESSAGES_MESSAGE_IDS_URL;
		if (params.get("user_id") == null && params.get("screen_name") == null){
			throw new XoaException("Parameter Error: user_id and screen_name can't be all null.",   XoaException.SC_PARAMS_ERROR);
		}

		Response response = httpClient.getResponse(url, params, "GET");

		// The reply is an object, not an array; a missing "id_strs" key makes the result null
		// rather than empty.
		List<Long> message_ids = null; JSONArray jsonArray = parseResultToJSONObject(response).optJSONArray("id_strs");
		if (jsonArray != null) {
			message_ids = new ArrayList<Long>();
			for (int i=0; i<jsonArray.length(); i++) {
				message_ids.add(jsonArray.optLong(i));
			}
		}

		return message_ids;
	}
	
	/**
	 * Needs no keys; returns one page of conversation threads, read from "message_threads", with
	 * cursors.
	 */
	public XoaList<MessageThread> direct_messages_message_threads(Map<String, String> params) throws XoaException{
		String url = MESSAGES_MESSAGE_THREAD_URL;

		Response response = httpClient.getResponse(url, params, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);

		XoaList<MessageThread> messageThread = new XoaList<MessageThread>(jsonObject.optInt("previous_cursor", 0), 
															jsonObject.optInt("next_cursor", 0) );
		JSONArray jsonArray = jsonObject.optJSONArray("message_threads");
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				messageThread.add(new MessageThread(jsonArray.optJSONObject(i)));
			}
		}

		return messageThread;
	}

	
	/**
	 * Takes no parameters; null is passed as the params map to the client.
	 */
	public RateLimitStatus account_rate_limit_status() throws XoaException{
		String url = ACCOUNT_RATE_LIMIT_STATUS_URL;
		Response response = httpClient.getResponse(url, null, "GET");
		RateLimitStatus rateLimitStatus = new RateLimitStatus(parseResultToJSONObject(response));
		return rateLimitStatus;
	}
	
	
	/**
	 * Uploads a new profile image; only a null file is refused before sending, and file errors
	 * come back as IOException.
	 */
	public User account_update_profile_image(File image, Map<String, String> params) throws XoaException, IOException{
		String url = ACCOUNT_UPDATE_PROFILE_IMAGE;
		if (image == null){
			throw new XoaException("Parameter Error: image can't be null.",   XoaException.SC_PARAMS_ERROR);
		}

		// The image goes in the first file slot and null in the second, as this call has a single
		// file.
		Response response = httpClient.upload(url, params, image, null);
		User user = new User(parseResultToJSONObject(response));
		return user;
	}
	
	
	/**
	 * Sends whatever profile fields are in params with POST; no key is required, so an empty map
	 * is forwarded as it is.
	 */
	public User account_update_profile(Map<String, String> params) throws XoaException{
		String url = ACCOUNT_UPDATE_PROFILE;
		Response response = httpClient.getResponse(url, params, "POST");
		User user = new User(parseResultToJSONObject(response));
		return user;
	}
	
	
	/**
	 * Reads the "detail" array of the notifications reply; a missing key makes the result null.
	 */
	public List<Notification> account_notifications_detail(HashMap<String, String> params) throws XoaException{
		String url = ACCOUNT_NOTIFICATIONS;
		Response response = httpClient.getResponse(url, params, "GET");
		List<Notification> notifications = null; JSONArray jsonArray = parseResultToJSONObject(response).optJSONArray("detail");
		if (jsonArray != null) {
			notifications = new ArrayList<Notification>();
			for (int i=0; i<jsonArray.length(); i++) {
				notifications.add(new Notification(jsonArray.optJSONObject(i)));
			}
		}

		return notifications;
	}
	
	// return notifications count: {replies, followers, messages, mentions, systems}
	public int[] account_notifications_count() throws XoaException{
		String url = ACCOUNT_NOTIFICATIONS;
		// No params are sent, so any options accepted by account_notifications_detail cannot be
		// used here.
		Response response = httpClient.getResponse(url, null, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);
		// The array order is fixed by this initializer; callers index it by position, so
		// reordering the entries changes what each index means.
		int count[] = {	jsonObject.optInt("replies_count", 0), 
						jsonObject.optInt("followers_count", 0), 
						jsonObject.optInt("messages_count", 0),
						jsonObject.optInt("mentions_count", 0), 
						jsonObject.optInt("systems_count", 0)};
		
		return count;
	}


	/**
	 * Returns a XoaList of advertised applications with the paging cursors of the response.
	 * 
	 * @param params - required: source_id
	 * @throws XoaException
	 */
	public XoaList<Application> advertising_applications(HashMap<String, String> params) throws XoaException {
		String url = ADVERTISING_APPLICATIONS;
		// "source_id" alone is required; unlike the application endpoints, "name" is not accepted
		// as an alternative.
		if (params.get("source_id") == null ){
			throw new XoaException("Parameter Error: source_id can't be null.",   XoaException.SC_PARAMS_ERROR);
		} 
		
		Response response = httpClient.getResponse(url, params, "GET");
		JSONObject jsonObject = parseResultToJSONObject(response);

		XoaList<Application> applications = new XoaList<Application>(jsonObject.optInt("previous_cursor", 0), 
											jsonObject.optInt("next_cursor", 0) ); 
		
		// A missing "applications" key returns an empty list that still carries the cursors.
		JSONArray jsonArray = jsonObject.optJSONArray("applications");
		if (jsonArray != null) {
			for (int i=0; i<jsonArray.length(); i++) {
				applications.add(new Application(jsonArray.optJSONObject(i)));
			}
		}

		return applications;

	}


	/**
	 * A path segment: UTF-8, with a space as %20.
	 */
	private static String encodePath(String segment) throws XoaException {
		// URLEncoder applies form encoding, and every Java platform must support UTF-8, so the
		// catch is only there to satisfy the checked exception.
		try {
			// Form encoding writes a space as "+" and a literal plus as "%2B", so replacing "+"
			// afterwards changes only spaces: "a+b c" becomes "a%2Bb%20c".
			return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new XoaException(e, XoaException.SC_PARAMS_ERROR);
		}
	}

	/**
	 * Used by every method that expects a single JSON object; it returns the object only for
	 * status 200 and raises XoaException for everything else.
	 */
	private JSONObject parseResultToJSONObject(Response response) throws XoaException{
		try {
			// The body is parsed before the status is checked, so an error reply with a non-JSON
			// body fails as SC_JSON_PARSE_ERROR, not with its HTTP status code.
			JSONObject jsonObject = response.toJSONObject();
			int statusCode = response.getStatusCode();
			// Any status other than exactly 200 counts as failure, so a 201 or 204 reply is also
			// raised as an error.
			if (statusCode != 200) { 
				// The HTTP status becomes the exception code and the "error" field becomes its
				// message; optString gives an empty string when that field is missing.
				throw new XoaException(jsonObject.optString("error"),  statusCode);
			}
			return jsonObject;
		} catch (JSONException e) {
			throw new XoaException(e, XoaException.SC_JSON_PARSE_ERROR);
		}
	}

	/**
	 * Used by methods whose successful reply is a top-level JSON array, such as the timelines and
	 * message lists.
	 */
	private JSONArray parseResultToJSONArray(Response response) throws XoaException{
		try {
			// The status is read first because error replies are JSON objects; parsing one as an
			// array would hide the real error behind a parse failure.
			int statusCode = response.getStatusCode();
			if (statusCode != 200) {
				// A failed response is parsed as an object only to pull out its "error" text, as
				// in parseResultToJSONObject.
				JSONObject jsonObject = response.toJSONObject();
				throw new XoaException(jsonObject.optString("error"),  statusCode);
			} else {
				// Only a 200 reply is parsed as an array; the callers then turn a null result into
				// a null list.
				return response.toJSONArray();
			}

		} catch (JSONException e) {
			throw new XoaException(e, XoaException.SC_JSON_PARSE_ERROR);
		}
	}

}
