/*
 * Stand-in for the REST service at service.example, which can't be had here. Users and
 * applications come from stubs/service.json; statuses, follows, favorites, likes, messages and
 * notifications are kept in memory from what callers send. Plain HTTP answers the content address
 * /?c=<name>; HTTPS answers the OAuth 1.0 sign-in (/1/oauth/request_token, authorize,
 * access_token) and /1/... in the JSON shapes the library reads. The signed-in user is the one whose
 * access token the request's OAuth header carries; a request without one is anonymous.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Service {
	private static final int HOURLY_LIMIT = 150;
	private static final String CONTENT = "http://service.example/?c=";
	private static final String[] PROFILE_FIELDS = { "name", "email", "description", "url", "location", "lang", "time_zone" };

	/** An answer other than 200: its status and the text under "error". */
	static class Failure extends RuntimeException {
		final int status;

		Failure(int status, String error) {
			super(error);
			this.status = status;
		}
	}

	private final Map<Long, JSONObject> users = new HashMap<Long, JSONObject>();
	private final Map<Long, JSONObject> apps = new HashMap<Long, JSONObject>();
	private final List<JSONObject> statuses = new ArrayList<JSONObject>();
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final List<JSONObject> notifications = new ArrayList<JSONObject>();
	private final Set<String> follows = new LinkedHashSet<String>();
	private final Set<String> favorites = new LinkedHashSet<String>();
	private final Set<String> likes = new LinkedHashSet<String>();
	private final Set<String> consumers = new LinkedHashSet<String>();
	private final Map<String, byte[]> contents = new HashMap<String, byte[]>();
	/** request token, access token -> {secret, consumer key, user id or verifier} */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	private final Map<String, String[]> accessTokens = new HashMap<String, String[]>();
	/** user (or consumer key) -> {hour start in ms, requests in that hour} */
	private final Map<String, long[]> hits = new HashMap<String, long[]>();
	private long nextId = 1000;
	/** Whose requests the current one counts to: the signed-in user, else the consumer key. */
	private String who;

	Service() throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(StandIns.DIR + "service.json")), StandardCharsets.UTF_8));
		byte[] avatar = Files.readAllBytes(Paths.get(StandIns.DIR + "avatar.png"));
		JSONArray list = data.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			users.put(list.getJSONObject(i).getLong("id"), list.getJSONObject(i));
		}
		list = data.getJSONArray("applications");
		for (int i = 0; i < list.length(); i++) {
			JSONObject app = list.getJSONObject(i);
			apps.put(app.getLong("id"), app);
			contents.put(app.getString("profile_image_url").substring(CONTENT.length()), avatar);
			JSONArray ids = app.optJSONArray("consumer_ids");
			for (int j = 0; ids != null && j < ids.length(); j++) {
				consumers.add(ids.getLong(j) + " " + app.getLong("id"));
			}
		}
	}

	private static String date(long time) {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy Z", Locale.US).format(new Date(time));
	}

	private static JSONObject json(Object... pairs) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				object.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return object;
	}

	private static JSONObject put(JSONObject object, String key, Object value) {
		try {
			return object.put(key, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The OAuth parameters of the request's Authorization header. */
	private static Map<String, String> oauth(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String form(String... pairs) {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
		}
		return form.toString();
	}

	private JSONObject consumerApp(String key) {
		for (JSONObject app : apps.values()) {
			if (app.optString("consumer_key").equals(key) && !key.isEmpty()) {
				return app;
			}
		}
		return null;
	}

	/** Port 80: the content address; port 443: the sign-in. */
	synchronized void plain(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = StandIns.params(exchange, StandIns.body(exchange));
			Map<String, String> oauth = oauth(exchange);
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/") && params.containsKey("c")) {
				byte[] content = contents.get(params.get("c"));
				if (content == null) {
					throw new Failure(404, "no such content");
				}
				StandIns.send(exchange, 200, "application/octet-stream", content);
			} else if (!(exchange instanceof HttpsExchange)) {
				throw new Failure(404, "not found");
			} else if (path.equals("/1/oauth/request_token")) {
				if (consumerApp(oauth.getOrDefault("oauth_consumer_key", "")) == null) {
					throw new Failure(401, "unknown consumer");
				}
				String token = UUID.randomUUID().toString();
				String secret = UUID.randomUUID().toString();
				requestTokens.put(token, new String[] { secret, oauth.get("oauth_consumer_key"), null });
				String device = params.getOrDefault("device_id", "device-" + token.substring(0, 8));
				StandIns.send(exchange, 200, "application/x-www-form-urlencoded", form("oauth_token", token,
						"oauth_token_secret", secret, "oauth_callback_confirmed", "true", "device_id", device));
			} else if (path.equals("/1/oauth/authorize")) {
				String[] request = requestTokens.get(params.get("oauth_token"));
				if (request == null) {
					throw new Failure(401, "unknown request token");
				}
				JSONObject user = user(params, "user_id", "screen_name");
				request[2] = user.getLong("id") + " " + UUID.randomUUID().toString().substring(0, 8);
				StandIns.send(exchange, 200, "application/x-www-form-urlencoded",
						form("oauth_token", params.get("oauth_token"), "oauth_verifier", request[2].split(" ")[1]));
			} else if (path.equals("/1/oauth/access_token")) {
				String[] request = requestTokens.get(oauth.get("oauth_token"));
				if (request == null || request[2] == null || !request[2].split(" ")[1].equals(oauth.get("oauth_verifier"))) {
					throw new Failure(401, "unknown request token or verifier");
				}
				requestTokens.remove(oauth.get("oauth_token"));
				String userId = request[2].split(" ")[0];
				String token = UUID.randomUUID().toString();
				String secret = UUID.randomUUID().toString();
				accessTokens.put(token, new String[] { secret, request[1], userId });
				consumers.add(userId + " " + consumerApp(request[1]).getLong("id"));
				StandIns.send(exchange, 200, "application/x-www-form-urlencoded",
						form("oauth_token", token, "oauth_token_secret", secret, "user_id", userId));
			} else {
				throw new Failure(404, "not found");
			}
		} catch (Failure f) {
			StandIns.send(exchange, f.status, "text/plain", f.getMessage());
		} catch (Exception e) {
			StandIns.send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	/**
	 * Port 443: the REST API under /1/. A test may set the system property "standin.service" to
	 * "down" (requests get no answer), "html" (a proxy's error page) or "empty" (no public
	 * applications).
	 */
	synchronized void rest(HttpExchange exchange) throws IOException {
		if ("down".equals(System.getProperty("standin.service"))) {
			exchange.close();
			return;
		} else if ("html".equals(System.getProperty("standin.service"))) {
			StandIns.send(exchange, 502, "text/html", "<html><body>Bad Gateway</body></html>");
			return;
		}
		try {
			byte[] body = StandIns.body(exchange);
			Map<String, String> params = StandIns.params(exchange, body);
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
			}
			Map<String, String> oauth = oauth(exchange);
			// Only the access token is looked up here. The stub never checks oauth_signature,
			// oauth_nonce or oauth_timestamp, and never uses the token secret. An OAuth 1.0 server
			// verifies the signature with the consumer and token secrets before it accepts the
			// token.
			String[] access = accessTokens.get(oauth.get("oauth_token"));
			JSONObject me = access == null ? null : users.get(Long.parseLong(access[2]));
			JSONObject app = consumerApp(access != null ? access[1] : oauth.getOrDefault("oauth_consumer_key", ""));
			String path = exchange.getRequestURI().getPath().replaceAll("^/1/|\\.json$", "");
			who = me != null ? me.getString("id") : oauth.getOrDefault("oauth_consumer_key", "");
			count();
			Object answer = answer(path, params, files, me, app);
			StandIns.send(exchange, 200, "application/json; charset=utf-8", answer.toString());
		} catch (Failure f) {
			StandIns.send(exchange, f.status, "application/json; charset=utf-8", json("error", f.getMessage()).toString());
		} catch (Exception e) {
			StandIns.send(exchange, 500, "application/json; charset=utf-8", json("error", String.valueOf(e)).toString());
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			String value = part.substring(split + 4, part.length() - 2);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			if (headers.contains("filename=")) {
				files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private void count() {
		long now = System.currentTimeMillis();
		long[] hit = hits.get(who);
		if (hit == null || now - hit[0] >= 3600000) {
			hit = new long[] { now, 0 };
			hits.put(who, hit);
		}
		hit[1]++;
	}

	private JSONObject user(Map<String, String> params, String idKey, String nameKey) {
		String id = params.get(idKey);
		String name = params.get(nameKey);
		for (JSONObject user : users.values()) {
			if (user.optString("id").equals(id) || user.optString("screen_name").equals(name)) {
				return user;
			}
		}
		throw new Failure(404, "no such user");
	}

	private JSONObject appOf(Map<String, String> params) {
		for (JSONObject app : apps.values()) {
			if (app.optString("id").equals(params.get("source_id")) || app.optString("name").equals(params.get("name"))) {
				return app;
			}
		}
		throw new Failure(404, "no such application");
	}

	private JSONObject status(long id) {
		for (JSONObject status : statuses) {
			if (status.optLong("id") == id) {
				return status;
			}
		}
		throw new Failure(404, "no such status");
	}

	private JSONObject message(long id, JSONObject me) {
		for (JSONObject message : messages) {
			if (message.optLong("id") == id && (message.optLong("sender_id") == me.optLong("id") || message.optLong("recipient_id") == me.optLong("id"))) {
				return message;
			}
		}
		throw new Failure(404, "no such message");
	}

	private static long id(String path) {
		return Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
	}

	private static JSONObject need(JSONObject me) {
		if (me == null) {
			throw new Failure(401, "sign in first");
		}
		return me;
	}

	private static boolean is(JSONObject object, String key, JSONObject user) {
		return object.optLong(key) == user.optLong("id");
	}

	private void notify(int type, JSONObject source, JSONObject target, String subject) {
		notifications.add(json("id", ++nextId, "type", type, "subject", subject, "source_user_id", source.optLong("id"),
				"source_screen_name", source.optString("screen_name"), "target_user_id", target.optLong("id"),
				"target_screen_name", target.optString("screen_name"), "timestamp", System.currentTimeMillis() / 1000));
	}

	private List<JSONObject> followersOf(JSONObject user, boolean friends) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String follow : follows) {
			String[] ab = follow.split(" ");
			if (ab[friends ? 0 : 1].equals(user.optString("id"))) {
				list.add(users.get(Long.parseLong(ab[friends ? 1 : 0])));
			}
		}
		return list;
	}

	private String following(JSONObject me, JSONObject user) {
		if (me == null) {
			return "none";
		}
		boolean friend = follows.contains(me.optLong("id") + " " + user.optLong("id"));
		boolean follower = follows.contains(user.optLong("id") + " " + me.optLong("id"));
		return is(me, "id", user) ? "self" : friend && follower ? "mutual" : friend ? "friend" : follower ? "follower" : "none";
	}

	private JSONObject userJson(JSONObject user, JSONObject me) throws Exception {
		JSONObject json = new JSONObject(user.toString());
		int count = 0;
		for (JSONObject status : statuses) {
			count += is(status, "user_id", user) ? 1 : 0;
		}
		json.put("statuses_count", count);
		json.put("friends_count", followersOf(user, true).size());
		json.put("followers_count", followersOf(user, false).size());
		json.put("favorites_count", statusesBy(s -> favorites.contains(user.optLong("id") + " " + s.optLong("id"))).size());
		json.put("following", following(me, user));
		json.put("created_at", date(0));
		return json;
	}

	/** The users of an application in pairs of "user app" (its consumers, or its likers). */
	private List<JSONObject> usersOf(Set<String> pairs, JSONObject app) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String pair : pairs) {
			if (pair.endsWith(" " + app.optLong("id"))) {
				list.add(users.get(Long.parseLong(pair.split(" ")[0])));
			}
		}
		return list;
	}

	private JSONObject appJson(JSONObject app, JSONObject me) throws Exception {
		JSONObject json = new JSONObject(app.toString());
		json.remove("consumer_key");
		json.remove("consumer_secret");
		json.remove("consumer_ids");
		json.remove("advertising");
		int count = app.optInt("statuses_count");
		for (JSONObject status : statuses) {
			count += status.optLong("source_id") == app.optLong("id") ? 1 : 0;
		}
		json.put("statuses_count", count);
		json.put("consumers_count", usersOf(consumers, app).size());
		json.put("likers_count", usersOf(likes, app).size());
		json.put("liked", me != null && likes.contains(me.optLong("id") + " " + app.optLong("id")));
		json.put("created_at", date(0));
		return json;
	}

	private JSONObject statusJson(JSONObject status, JSONObject me) throws Exception {
		JSONObject json = new JSONObject(status.toString());
		JSONObject user = users.get(status.getLong("user_id"));
		json.put("user", userJson(user, me));
		json.put("screen_name", user.getString("screen_name"));
		if (apps.containsKey(status.optLong("source_id"))) {
			json.put("source", appJson(apps.get(status.optLong("source_id")), me));
		}
		int replies = 0;
		int retweets = 0;
		for (JSONObject other : statuses) {
			replies += other.optLong("in_reply_to_status_id") == status.getLong("id") ? 1 : 0;
			retweets += other.optLong("retweeted_id") == status.getLong("id") ? 1 : 0;
		}
		json.put("replies_count", replies);
		json.put("retweets_count", retweets);
		json.put("favorited", me != null && favorites.contains(me.optLong("id") + " " + status.getLong("id")));
		if (status.has("retweeted_id")) {
			for (JSONObject original : statuses) {
				if (original.getLong("id") == status.getLong("retweeted_id")) {
					json.put("retweeted_status", statusJson(original, me));
				}
			}
		}
		return json;
	}

	private JSONObject messageJson(JSONObject message) throws Exception {
		JSONObject json = new JSONObject(message.toString());
		JSONObject sender = users.get(message.getLong("sender_id"));
		JSONObject recipient = users.get(message.getLong("recipient_id"));
		json.put("sender", userJson(sender, sender));
		json.put("sender_screen_name", sender.getString("screen_name"));
		json.put("recipient", userJson(recipient, sender));
		json.put("recipient_screen_name", recipient.getString("screen_name"));
		return json;
	}

	private List<JSONObject> statusesBy(java.util.function.Predicate<JSONObject> filter) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = statuses.size() - 1; i >= 0; i--) {
			if (filter.test(statuses.get(i))) {
				list.add(statuses.get(i));
			}
		}
		return list;
	}

	private JSONArray statusArray(List<JSONObject> list, JSONObject me) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject status : list) {
			array.put(statusJson(status, me));
		}
		return array;
	}

	/** One page of count from cursor (an offset), with the cursors of the pages before and after. */
	private JSONObject page(List<?> list, Map<String, String> params, String key, java.util.function.Function<Object, Object> item) {
		int count = Integer.parseInt(params.getOrDefault("count", "20"));
		int cursor = Math.max(0, Integer.parseInt(params.getOrDefault("cursor", "0")));
		JSONArray array = new JSONArray();
		for (int i = cursor; i < Math.min(list.size(), cursor + count); i++) {
			array.put(item.apply(list.get(i)));
		}
		return json("previous_cursor", Math.max(0, cursor - count), "next_cursor", cursor + count < list.size() ? cursor + count : 0, key, array);
	}

	private JSONObject users(List<JSONObject> list, Map<String, String> params, String key, JSONObject me) {
		return page(list, params, key, u -> {
			try {
				return userJson((JSONObject) u, me);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private JSONObject apps(List<JSONObject> list, Map<String, String> params, JSONObject me) {
		return page(list, params, "applications", a -> {
			try {
				return appJson((JSONObject) a, me);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private JSONObject ids(List<JSONObject> list, Map<String, String> params) {
		return page(list, params, "id_strs", o -> ((JSONObject) o).optString("id"));
	}

	private List<JSONObject> publicApps() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (long id = 1; id <= apps.size() && !"empty".equals(System.getProperty("standin.service")); id++) {
			if (apps.containsKey(id) && apps.get(id).optBoolean("public", true)) {
				list.add(apps.get(id));
			}
		}
		return list;
	}

	private JSONObject image(byte[] bytes) {
		String name = "image" + (++nextId) + ".png";
		contents.put(name, bytes);
		return json("image_id", name, "thumb_id", name, "filename", name);
	}

	private Object answer(String path, Map<String, String> params, Map<String, byte[]> files, JSONObject me, JSONObject app) throws Exception {
		if (path.startsWith("statuses/") || path.startsWith("favorites")) {
			return statuses(path, params, files, me, app);
		} else if (path.startsWith("users/") || path.startsWith("followers") || path.startsWith("friend")) {
			return people(path, params, me);
		} else if (path.startsWith("applications/") || path.startsWith("consumers/") || path.startsWith("developers/") || path.startsWith("advertising/")) {
			return applications(path, params, me);
		} else if (path.startsWith("direct_messages/")) {
			return messages(path, params, need(me));
		} else if (path.startsWith("account/")) {
			return account(path, params, files, me);
		}
		throw new Failure(404, "not found");
	}

	private Object statuses(String path, Map<String, String> params, Map<String, byte[]> files, JSONObject me, JSONObject app) throws Exception {
		if (path.startsWith("statuses/show/")) {
			return statusJson(status(id(path)), me);
		} else if (path.equals("statuses/home_timeline")) {
			need(me);
			return statusArray(statusesBy(s -> is(s, "user_id", me) || follows.contains(me.optLong("id") + " " + s.optLong("user_id"))), me);
		} else if (path.equals("statuses/application_timeline")) {
			JSONObject source = appOf(params);
			return statusArray(statusesBy(s -> s.optLong("source_id") == source.optLong("id")), me);
		} else if (path.equals("statuses/user_timeline")) {
			JSONObject user = user(params, "user_id", "screen_name");
			return statusArray(statusesBy(s -> is(s, "user_id", user)), me);
		} else if (path.equals("statuses/create") || path.startsWith("statuses/retweet/")) {
			need(me);
			JSONObject status = json("id", ++nextId, "user_id", me.getLong("id"), "created_at", date(System.currentTimeMillis()),
					"text", params.getOrDefault("text", ""), "source_id", app == null ? 0 : app.getLong("id"));
			if (path.startsWith("statuses/retweet/")) {
				JSONObject original = status(id(path));
				status.put("retweeted_id", original.getLong("id"));
				status.put("text", "RT @" + users.get(original.getLong("user_id")).getString("screen_name") + ": " + original.getString("text"));
			}
			if (params.containsKey("in_reply_to_status_id")) {
				JSONObject replied = status(Long.parseLong(params.get("in_reply_to_status_id")));
				JSONObject author = users.get(replied.getLong("user_id"));
				status.put("in_reply_to_status_id", replied.getLong("id"));
				status.put("in_reply_to_user_id", author.getLong("id"));
				status.put("in_reply_to_screen_name", author.getString("screen_name"));
				notify(1, me, author, status.getString("text"));
			}
			for (JSONObject user : users.values()) {
				if (status.getString("text").contains("@" + user.getString("screen_name"))) {
					notify(2, me, user, status.getString("text"));
				}
			}
			JSONArray images = new JSONArray();
			for (String key : new String[] { "media1", "media2" }) {
				if (files.containsKey(key)) {
					images.put(image(files.get(key)));
				}
			}
			status.put("images", images);
			statuses.add(status);
			return statusJson(status, me);
		} else if (path.startsWith("statuses/destroy/")) {
			JSONObject status = status(id(path));
			if (!is(status, "user_id", need(me))) {
				throw new Failure(403, "not your status");
			}
			JSONObject json = statusJson(status, me);
			statuses.remove(status);
			return json.put("deleted", true);
		} else if (path.equals("statuses/replies")) {
			long id = Long.parseLong(params.get("status_id"));
			return statusArray(statusesBy(s -> s.optLong("in_reply_to_status_id") == id), me);
		} else if (path.equals("statuses/mentions")) {
			need(me);
			return statusArray(statusesBy(s -> s.optString("text").contains("@" + me.optString("screen_name"))), me);
		} else if (path.startsWith("statuses/retweets/")) {
			long id = id(path);
			return statusArray(statusesBy(s -> s.optLong("retweeted_id") == id), me);
		} else if (path.startsWith("favorites/create/") || path.startsWith("favorites/destroy/")) {
			JSONObject status = status(id(path));
			String pair = need(me).getLong("id") + " " + status.getLong("id");
			if (path.startsWith("favorites/create/")) {
				favorites.add(pair);
			} else {
				favorites.remove(pair);
			}
			return statusJson(status, me);
		} else if (path.equals("favorites")) {
			JSONObject user = user(params, "user_id", "screen_name");
			return statusArray(statusesBy(s -> favorites.contains(user.optLong("id") + " " + s.optLong("id"))), me);
		}
		throw new Failure(404, "not found");
	}

	private Object people(String path, Map<String, String> params, JSONObject me) throws Exception {
		if (path.startsWith("users/show/")) {
			String id = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
			return userJson(user(Map.of("user_id", id, "screen_name", id), "user_id", "screen_name"), me);
		} else if (path.startsWith("followers") || path.startsWith("friends/") || path.equals("friends")) {
			List<JSONObject> list = followersOf(user(params, "user_id", "screen_name"), path.startsWith("friends"));
			return path.endsWith("/ids") ? ids(list, params) : users(list, params, "users", me);
		} else if (path.equals("friendships/show")) {
			JSONObject source = user(params, "source_user_id", "source_screen_name");
			JSONObject target = user(params, "target_user_id", "target_screen_name");
			boolean st = follows.contains(source.getLong("id") + " " + target.getLong("id"));
			boolean ts = follows.contains(target.getLong("id") + " " + source.getLong("id"));
			return json("relationship", json(
					"source", json("id", source.getLong("id"), "screen_name", source.getString("screen_name"), "following", st, "followed_by", ts),
					"target", json("id", target.getLong("id"), "screen_name", target.getString("screen_name"), "following", ts, "followed_by", st)));
		} else if (path.equals("friendships/create") || path.equals("friendships/destroy")) {
			JSONObject user = user(params, "user_id", "screen_name");
			String pair = need(me).getLong("id") + " " + user.getLong("id");
			if (path.endsWith("create")) {
				if (follows.add(pair)) {
					notify(4, me, user, me.getString("screen_name"));
				}
			} else {
				follows.remove(pair);
			}
			return userJson(user, me);
		}
		throw new Failure(404, "not found");
	}

	private Object applications(String path, Map<String, String> params, JSONObject me) throws Exception {
		if (path.startsWith("applications/show/")) {
			String id = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
			return appJson(appOf(Map.of("source_id", id, "name", id)), me);
		} else if (path.equals("applications/like") || path.equals("applications/unlike")) {
			JSONObject app = appOf(params);
			String pair = need(me).getLong("id") + " " + app.getLong("id");
			if (path.endsWith("/like")) {
				likes.add(pair);
			} else {
				likes.remove(pair);
			}
			return appJson(app, me);
		} else if (path.equals("applications/likers")) {
			return users(usersOf(likes, appOf(params)), params, "likers", me);
		} else if (path.equals("applications/liker_ids")) {
			return ids(usersOf(likes, appOf(params)), params);
		} else if (path.startsWith("applications/consumer")) {
			List<JSONObject> list = usersOf(consumers, appOf(params));
			return path.endsWith("_ids") ? ids(list, params) : users(list, params, "users", me);
		} else if (path.startsWith("applications/public_consumer")) {
			Set<JSONObject> set = new LinkedHashSet<JSONObject>();
			for (JSONObject app : publicApps()) {
				set.addAll(usersOf(consumers, app));
			}
			List<JSONObject> list = new ArrayList<JSONObject>(set);
			return path.endsWith("_ids") ? ids(list, params) : users(list, params, "users", me);
		} else if (path.startsWith("consumers/public_application")) {
			return path.endsWith("_ids") ? ids(publicApps(), params) : apps(publicApps(), params, me);
		} else if (path.startsWith("consumers/application") || path.startsWith("developers/application")) {
			JSONObject user = user(params, "user_id", "screen_name");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject app : publicApps()) {
				if (path.startsWith("consumers") ? usersOf(consumers, app).contains(user) : is(app, "developer_id", user)) {
					list.add(app);
				}
			}
			return path.endsWith("_ids") ? ids(list, params) : apps(list, params, me);
		} else if (path.equals("advertising/applications")) {
			JSONArray advertised = appOf(Map.of("source_id", params.get("source_id"))).optJSONArray("advertising");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; advertised != null && i < advertised.length(); i++) {
				list.add(apps.get(advertised.getLong(i)));
			}
			return apps(list, params, me);
		}
		throw new Failure(404, "not found");
	}

	/** The messages between me and the other user, newest first. */
	private List<JSONObject> between(JSONObject me, JSONObject other) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			JSONObject m = messages.get(i);
			if ((is(m, "sender_id", me) && is(m, "recipient_id", other)) || (is(m, "sender_id", other) && is(m, "recipient_id", me))) {
				list.add(m);
			}
		}
		return list;
	}

	private JSONObject thread(JSONObject me, JSONObject other) throws Exception {
		List<JSONObject> list = between(me, other);
		int unread = 0;
		for (JSONObject m : list) {
			unread += is(m, "recipient_id", me) && !m.optBoolean("read") ? 1 : 0;
		}
		return json("recipient", userJson(other, me), "latest_message", messageJson(list.get(0)),
				"messages_count", list.size(), "unread_messages_count", unread);
	}

	private Object messages(String path, Map<String, String> params, JSONObject me) throws Exception {
		if (path.equals("direct_messages/create")) {
			JSONObject recipient = user(params, "recipient_id", "screen_name");
			JSONObject message = json("id", ++nextId, "sender_id", me.getLong("id"), "recipient_id", recipient.getLong("id"),
					"text", params.get("text"), "created_at", date(System.currentTimeMillis()), "read", false);
			messages.add(message);
			notify(3, me, recipient, params.get("text"));
			return messageJson(message);
		} else if (path.startsWith("direct_messages/show/")) {
			JSONObject message = message(id(path), me);
			message.put("read", message.getBoolean("read") || is(message, "recipient_id", me));
			return messageJson(message);
		} else if (path.startsWith("direct_messages/update/")) {
			JSONObject message = message(id(path), me);
			if (!is(message, "sender_id", me)) {
				throw new Failure(403, "not your message");
			}
			return messageJson(message.put("text", params.getOrDefault("text", message.getString("text"))));
		} else if (path.equals("direct_messages/destroy")) {
			JSONObject message = message(Long.parseLong(params.get("message_id")), me);
			messages.remove(message);
			return messageJson(message);
		} else if (path.equals("direct_messages/destroy_thread")) {
			JSONObject other = user(params, "user_id", "screen_name");
			if (between(me, other).isEmpty()) {
				throw new Failure(404, "no such thread");
			}
			JSONObject thread = thread(me, other);
			messages.removeAll(between(me, other));
			return thread;
		} else if (path.equals("direct_messages/messages") || path.equals("direct_messages/message_ids")) {
			List<JSONObject> list = between(me, user(params, "user_id", "screen_name"));
			JSONArray array = new JSONArray();
			for (JSONObject m : list) {
				array.put(path.endsWith("_ids") ? m.optString("id") : messageJson(m));
				if (!path.endsWith("_ids") && is(m, "recipient_id", me)) {
					m.put("read", true);
				}
			}
			return path.endsWith("_ids") ? json("id_strs", array) : array;
		} else if (path.equals("direct_messages/message_threads")) {
			Set<Long> others = new LinkedHashSet<Long>();
			for (int i = messages.size() - 1; i >= 0; i--) {
				JSONObject m = messages.get(i);
				others.add(is(m, "sender_id", me) ? m.getLong("recipient_id") : is(m, "recipient_id", me) ? m.getLong("sender_id") : -1);
			}
			others.remove(-1L);
			List<JSONObject> threads = new ArrayList<JSONObject>();
			for (long other : others) {
				threads.add(thread(me, users.get(other)));
			}
			return page(threads, params, "message_threads", t -> t);
		}
		throw new Failure(404, "not found");
	}

	private Object account(String path, Map<String, String> params, Map<String, byte[]> files, JSONObject me) throws Exception {
		if (path.equals("account/rate_limit_status")) {
			long[] hit = hits.get(who);
			long reset = hit == null ? System.currentTimeMillis() + 3600000 : hit[0] + 3600000;
			return json("remaining_hits", HOURLY_LIMIT - (hit == null ? 0 : hit[1]), "hourly_limit", HOURLY_LIMIT,
					"reset_time_in_seconds", (reset - System.currentTimeMillis()) / 1000, "reset_time", date(reset));
		} else if (path.equals("account/update_profile")) {
			for (String field : PROFILE_FIELDS) {
				if (params.containsKey(field)) {
					need(me).put(field, params.get(field));
				}
			}
			return userJson(need(me), me);
		} else if (path.equals("account/update_profile_image")) {
			if (!files.containsKey("media1")) {
				throw new Failure(400, "no image");
			}
			need(me).put("profile_image_url", CONTENT + image(files.get("media1")).getString("image_id"));
			return userJson(me, me);
		} else if (path.equals("account/notifications")) {
			JSONArray detail = new JSONArray();
			int[] counts = new int[5];
			for (int i = notifications.size() - 1; i >= 0; i--) {
				JSONObject n = notifications.get(i);
				if (is(n, "target_user_id", need(me))) {
					detail.put(n);
					counts[new int[] { 0, 0, 3, 2, 1 }[n.getInt("type")]]++;
				}
			}
			return json("replies_count", counts[0], "followers_count", counts[1], "messages_count", counts[2],
					"mentions_count", counts[3], "systems_count", counts[4], "detail", detail);
		}
		throw new Failure(404, "not found");
	}
}
