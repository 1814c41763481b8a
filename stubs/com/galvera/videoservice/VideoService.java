package com.galvera.videoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Galvera video service behind Config's *.videoshare.example hosts: an HTTPS
 * server on 127.0.0.1:443 (key target/server.p12, made by the build) that keeps in memory what it
 * is sent (API clients, users, tokens, connected services, likes, upload sessions and their bytes,
 * videos, A/B tests and their reports, analytics events) and answers from that state; images
 * (*.png) are drawn in one colour per path. Runs reach it through
 * the hosts file and trust store that pom.xml makes and hands to the JVM. The paths of all hosts
 * share one table; an endpoint is added with route(method, pathPattern, endpoint).
 */
public final class VideoService {
	private static final String RUNNING = "com.galvera.videoservice.server";
	private static VideoService instance;

	public interface Endpoint {
		Reply handle(Request request) throws Exception;
	}

	public static final class User {
		public final int id;
		public final String username;
		public String password;
		public final String identifier;
		public boolean verified;
		public final String createdAt;
		public final List<String> connections = new ArrayList<String>();
		public final LinkedHashSet<String> likes = new LinkedHashSet<String>();

		User(int id, String username, String password, String identifier) {
			this.id = id;
			this.username = username;
			this.password = password;
			this.identifier = identifier;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			createdAt = format.format(new Date());
		}
	}

	public static final class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final byte[] body;
		public JSONObject json;
		public String[] groups;
		public User user;
		final HttpExchange exchange;

		Request(HttpExchange exchange, byte[] body) throws Exception {
			this.exchange = exchange;
			this.method = exchange.getRequestMethod();
			this.path = exchange.getRequestURI().getPath();
			this.body = body;
			parsePairs(exchange.getRequestURI().getRawQuery());
			String type = header("Content-Type");
			if (type != null && type.startsWith("application/json")) {
				json = new JSONObject(new String(body, "UTF-8"));
				for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					params.put(key, json.isNull(key) ? null : json.get(key).toString());
				}
			} else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parsePairs(new String(body, "UTF-8"));
			}
		}

		public String param(String name) {
			return params.get(name);
		}

		public String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		private void parsePairs(String pairs) throws Exception {
			if (pairs == null || pairs.length() == 0) {
				return;
			}
			for (String pair : pairs.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	public static final class Reply {
		public final int status;
		public final byte[] body;
		public final Map<String, String> headers = new HashMap<String, String>();

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.body = body;
			if (contentType != null) {
				headers.put("Content-Type", contentType);
			}
		}

		public Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	private static final class Route {
		final String method;
		final Pattern path;
		final Endpoint endpoint;

		Route(String method, Pattern path, Endpoint endpoint) {
			this.method = method;
			this.path = path;
			this.endpoint = endpoint;
		}
	}

	private static final class UploadSession {
		final User user;
		final JSONObject data;
		final Map<String, ByteArrayOutputStream> files = new HashMap<String, ByteArrayOutputStream>();
		final Map<String, Long> totals = new HashMap<String, Long>();

		UploadSession(User user, JSONObject data) {
			this.user = user;
			this.data = data;
		}
	}

	private final List<Route> routes = new ArrayList<Route>();

	// State
	private final Map<String, String[]> clients = new HashMap<String, String[]>();
	private final List<User> users = new ArrayList<User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<String, User> codes = new HashMap<String, User>();
	private final Map<String, Object[]> connectTickets = new HashMap<String, Object[]>();
	private final Map<String, UploadSession> sessions = new HashMap<String, UploadSession>();
	/** Videos by id, as {id, user_id, description, comments_count, game}. */
	public final Map<Integer, JSONObject> videos = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, UploadSession> videoUploads = new HashMap<Integer, UploadSession>();
	private final Map<String, String[]> abTests = new HashMap<String, String[]>();
	private final Map<String, Boolean> abTestExcluded = new HashMap<String, Boolean>();
	/** A/B reports as {kind: "selections"|"conversions", test, identity, selection}. */
	public final List<JSONObject> abTestReports = new ArrayList<JSONObject>();
	public final List<JSONObject> events = new ArrayList<JSONObject>();
	/** "METHOD /path" of every request, in order. */
	public final List<String> log = new ArrayList<String>();
	public final JSONObject game = new JSONObject();
	private int nextUserId = 1000;
	private int nextVideoId = 1;
	/**
	 * When 0 or more, the next file upload keeps only that many bytes and its connection is dropped
	 * without an answer, as when the network fails.
	 */
	public volatile int breakUploadAfter = -1;

	/**
	 * Starts the server once per class loader; one started by another loader (another Robolectric
	 * sandbox) is stopped first, as only one can hold the port.
	 */
	public static synchronized VideoService start() throws Exception {
		if (instance == null) {
			Object running = System.getProperties().get(RUNNING);
			if (running instanceof HttpServer) {
				((HttpServer) running).stop(0);
			}
			VideoService service = new VideoService();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream("target/server.p12")) {
				keys.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, "changeit".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), null, null);
			HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(tls));
			server.createContext("/", service::dispatch);
			server.start();
			System.getProperties().put(RUNNING, server);
			instance = service;
		}
		return instance;
	}

	private VideoService() throws Exception {
		reset();
		accounts();
		connectionsAndLikes();
		games();
		videosAndImages();
		abTestsAndEvents();
		uploads();
	}

	/**
	 * Forgets all state.
	 */
	public synchronized void reset() throws Exception {
		clients.clear();
		users.clear();
		tokens.clear();
		codes.clear();
		connectTickets.clear();
		sessions.clear();
		videos.clear();
		videoUploads.clear();
		abTests.clear();
		abTestExcluded.clear();
		abTestReports.clear();
		events.clear();
		log.clear();
		breakUploadAfter = -1;
		List<String> keys = new ArrayList<String>();
		game.keys().forEachRemaining(keys::add);
		for (String key : keys) {
			game.remove(key);
		}
		game.put("id", 1);
		game.put("name", "Sample Game");
	}

	public void route(String method, String pathPattern, Endpoint endpoint) {
		routes.add(new Route(method, Pattern.compile(pathPattern), endpoint));
	}

	public synchronized void addClient(String clientId, String clientSecret, String scope) {
		clients.put(clientId, new String[] { clientSecret, scope });
	}

	public synchronized User addUser(String username, String password, String identifier) {
		User user = new User(nextUserId++, username, password, identifier);
		users.add(user);
		return user;
	}

	/**
	 * The user with this username or device identifier, or null.
	 */
	public synchronized User findUser(String name) {
		for (User user : users) {
			if (name != null && (name.equals(user.username) || name.equals(user.identifier))) {
				return user;
			}
		}
		return null;
	}

	/**
	 * A video of the user, recorded in the game with this package (none when null).
	 */
	public synchronized JSONObject addVideo(User user, String description, String gamePackage) throws Exception {
		int id = nextVideoId++;
		JSONObject video = new JSONObject().put("id", id).put("user_id", user.id).put("description", description)
				.put("comments_count", 0);
		if (gamePackage != null) {
			video.put("game", new JSONObject().put("package_name", gamePackage)
					.put("icon", new JSONObject().put("url", "https://m.videoshare.example/games/" + gamePackage + "/icon.png")));
		}
		videos.put(id, video);
		return video;
	}

	public synchronized void addAbTest(String testId, boolean excluded, String... alternatives) {
		abTests.put(testId, alternatives);
		abTestExcluded.put(testId, excluded);
	}

	/**
	 * The bytes received so far for one file of an upload session, or null.
	 */
	public synchronized byte[] uploadedBytes(String sessionId, String identifier) {
		UploadSession session = sessions.get(sessionId);
		ByteArrayOutputStream file = session == null ? null : session.files.get(identifier);
		return file == null ? null : file.toByteArray();
	}

	public static Reply json(int status, Object json) throws Exception {
		return new Reply(status, "application/json", json.toString().getBytes("UTF-8"));
	}

	public static Reply error(int status, String error) throws Exception {
		return json(status, new JSONObject().put("error", error));
	}

	public static Reply redirect(String location) {
		return new Reply(302, null, new byte[0]).header("Location", location);
	}

	public JSONObject toJson(User user) throws Exception {
		int videos = 0;
		for (UploadSession session : sessions.values()) {
			videos += session.user == user ? 1 : 0;
		}
		return new JSONObject().put("id", user.id).put("username", user.username).put("created_at", user.createdAt)
				.put("verified", user.verified).put("followings_count", 0).put("followers_count", 0).put("games_count", 0)
				.put("video_count", videos).put("video_likes_count", user.likes.size())
				.put("avatar_url", "https://m.videoshare.example/users/" + user.id + "/avatar.png");
	}

	private void accounts() {
		route("GET", "/verified", r -> {
			User user = findUser(r.param("identifier"));
			JSONObject answer = new JSONObject().put("found", user != null).put("verified", user != null && user.verified);
			return json(200, user != null && !user.verified ? answer.put("token", user.password) : answer);
		});
		route("POST", "/users", r -> {
			String identifier = r.param("identifier");
			if (identifier == null || findUser(identifier) != null) {
				return error(409, "identifier missing or taken");
			}
			return json(201, toJson(addUser("player" + nextUserId, UUID.randomUUID().toString(), identifier)));
		});
		route("GET", "/connect/verify/reset", r -> {
			User user = findUser(r.param("identifier"));
			if (user == null) {
				return error(404, "unknown identifier");
			}
			user.verified = false;
			return json(200, new JSONObject());
		});
		route("POST", "/apiv2/auth/oauth/access_token", r -> {
			String[] client = clients.get(r.param("client_id"));
			if (client == null || !client[0].equals(r.param("client_secret"))) {
				return error(401, "invalid_client");
			}
			User user = null;
			if ("password".equals(r.param("grant_type"))) {
				user = findUser(r.param("username"));
				user = user != null && user.password.equals(r.param("password")) ? user : null;
			} else if ("authorization_code".equals(r.param("grant_type"))) {
				user = codes.remove(r.param("code"));
			}
			if (user == null) {
				return error(400, "invalid_grant");
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, user);
			return json(200, new JSONObject().put("access_token", token).put("token_type", "bearer").put("scope", client[1]));
		});
		// The sign-in page (m host) and its form: a right name and password for a known client
		// redirect to redirect_uri with a one-time code for the token endpoint.
		route("GET", "/newconnect", r -> new Reply(200, "text/html", ("<html><body><form method=\"post\" action=\"/newconnect\">"
				+ "<input type=\"hidden\" name=\"client_id\" value=\"" + r.param("client_id") + "\">"
				+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + r.param("redirect_uri") + "\">"
				+ "<input name=\"username\"><input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>")
				.getBytes("UTF-8")));
		route("POST", "/newconnect", r -> {
			User user = findUser(r.param("username"));
			if (!clients.containsKey(r.param("client_id")) || user == null || !user.password.equals(r.param("password"))) {
				return error(401, "wrong client, name or password");
			}
			String code = UUID.randomUUID().toString();
			codes.put(code, user);
			return redirect(r.param("redirect_uri") + "?code=" + code);
		});
		route("GET", "/me", r -> r.user == null ? error(401, "invalid_token") : json(200, toJson(r.user)));
	}

	private void connectionsAndLikes() {
		route("GET", "/me/connections", r -> {
			if (r.user == null) {
				return error(401, "invalid_token");
			}
			JSONArray connections = new JSONArray();
			for (String service : r.user.connections) {
				connections.put(new JSONObject().put("service", service));
			}
			return json(200, connections);
		});
		// Connecting a service: the reply's authorize_url is a page (m host) that records the
		// connection and redirects to redirect_uri with success=1.
		route("POST", "/me/connections", r -> {
			if (r.user == null) {
				return error(401, "invalid_token");
			}
			String ticket = UUID.randomUUID().toString();
			connectTickets.put(ticket, new Object[] { r.user, r.param("service"), r.param("redirect_uri") });
			return json(200, new JSONObject().put("authorize_url", "https://m.videoshare.example/connect/" + r.param("service") + "?ticket=" + ticket));
		});
		route("GET", "/connect/([^/]+)", r -> {
			Object[] ticket = connectTickets.remove(r.param("ticket"));
			if (ticket == null) {
				return error(400, "unknown ticket");
			}
			((User) ticket[0]).connections.add((String) ticket[1]);
			return redirect(ticket[2] + "?success=1");
		});
		route("PUT", "/me/likes/([^/]+)", r -> {
			if (r.user == null) {
				return error(401, "invalid_token");
			}
			r.user.likes.add(r.groups[0]);
			return json(200, new JSONObject());
		});
		route("DELETE", "/me/likes/([^/]+)", r -> {
			if (r.user == null) {
				return error(401, "invalid_token");
			}
			return r.user.likes.remove(r.groups[0]) ? json(200, new JSONObject()) : error(404, "not liked");
		});
	}

	private void games() {
		// The fields parameter names the keys wanted beside the id.
		route("GET", "/games/current", r -> {
			JSONObject answer = new JSONObject().put("id", game.get("id"));
			for (String field : (r.param("fields") == null ? "" : r.param("fields")).split(",")) {
				if (game.has(field)) {
					answer.put(field, game.get(field));
				}
			}
			return json(200, answer);
		});
	}

	/**
	 * The video as the asking user sees it: its uploader, likes, thumbnails and streams.
	 */
	private JSONObject videoJson(JSONObject video, User asking) throws Exception {
		int id = video.getInt("id");
		int likes = 0;
		User uploader = null;
		for (User user : users) {
			likes += user.likes.contains(String.valueOf(id)) ? 1 : 0;
			uploader = user.id == video.getInt("user_id") ? user : uploader;
		}
		String base = "https://m.videoshare.example/videos/" + id + "/";
		return new JSONObject(video.toString()).put("user", toJson(uploader)).put("likes_count", likes)
				.put("user_liked", asking != null && asking.likes.contains(String.valueOf(id))).put("base_url", base)
				.put("thumbnails", new JSONObject().put("small", "small.png").put("medium", "medium.png").put("large", "large.png"))
				.put("streams", new JSONObject().put("hd", base + "hd.mp4").put("sd", base + "sd.mp4"));
	}

	private void videosAndImages() {
		route("GET", "/videos/([0-9]+)", r -> {
			JSONObject video = videos.get(Integer.parseInt(r.groups[0]));
			return video == null ? error(404, "no such video") : json(200, videoJson(video, r.user));
		});
		route("GET", "/videos/([0-9]+)/(hd|sd)\\.mp4", r -> {
			UploadSession upload = videoUploads.get(Integer.parseInt(r.groups[0]));
			ByteArrayOutputStream file = upload == null ? null : upload.files.getOrDefault("screen_trimmed", upload.files.get("screen"));
			return file == null ? error(404, "no stream") : new Reply(200, "video/mp4", file.toByteArray());
		});
		// Suggestions for a video: the other videos, up to limit, as a flat array.
		route("GET", "/search", r -> {
			JSONArray found = new JSONArray();
			int limit = r.param("limit") == null ? 10 : Integer.parseInt(r.param("limit"));
			for (JSONObject video : videos.values()) {
				if (found.length() < limit && !String.valueOf(video.getInt("id")).equals(r.param("id"))) {
					found.put(videoJson(video, r.user));
				}
			}
			return json(200, found);
		});
		route("GET", "/.+\\.png", r -> {
			BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 16; x++) {
				for (int y = 0; y < 9; y++) {
					image.setRGB(x, y, r.path.hashCode() & 0xffffff);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return new Reply(200, "image/png", png.toByteArray());
		});
	}

	private void abTestsAndEvents() {
		// Each identity gets one alternative per test, the same on every ask.
		route("GET", "/abtest/tests", r -> {
			JSONArray tests = new JSONArray();
			for (Map.Entry<String, String[]> test : abTests.entrySet()) {
				String[] alternatives = test.getValue();
				int pick = Math.abs((r.param("identity") + "/" + test.getKey()).hashCode() % alternatives.length);
				tests.put(new JSONObject().put("id", test.getKey()).put("alternative", alternatives[pick])
						.put("excluded", abTestExcluded.get(test.getKey())));
			}
			return json(200, new JSONObject().put("tests", tests));
		});
		route("POST", "/abtest/tests/([^/]+)/(selections|conversions)", r -> {
			if (!abTests.containsKey(r.groups[0])) {
				return error(404, "unknown test");
			}
			abTestReports.add(new JSONObject().put("kind", r.groups[1]).put("test", r.groups[0])
					.put("identity", r.param("identity")).put("selection", r.param("selection")));
			return json(200, new JSONObject());
		});
		route("POST", "/events", r -> {
			JSONArray received = r.json == null ? null : r.json.optJSONArray("events");
			if (received == null) {
				return error(400, "no events");
			}
			for (int i = 0; i < received.length(); i++) {
				events.add(received.getJSONObject(i));
			}
			return json(200, new JSONObject().put("received", received.length()));
		});
	}

	private void uploads() {
		// An upload session names the files to come by identifier; it becomes a video whose streams
		// are its screen file.
		route("POST", "/sessions", r -> {
			if (r.user == null) {
				return error(401, "invalid_token");
			}
			UploadSession session = new UploadSession(r.user, r.json);
			JSONArray files = r.json.optJSONArray("files");
			for (int i = 0; files != null && i < files.length(); i++) {
				session.files.put(files.getString(i), new ByteArrayOutputStream());
			}
			sessions.put(r.json.getString("id"), session);
			int videoId = addVideo(r.user, null, null).getInt("id");
			videoUploads.put(videoId, session);
			return json(201, new JSONObject().put("id", r.json.getString("id")).put("files", files).put("video_id", videoId));
		});
		// Resumable file upload: without Content-Range the body, even an empty one, is the whole
		// file; "bytes a-b/total" appends from byte a; "bytes */total" only asks how far it got. 200
		// when the file is whole, else 308 with the Range held so far.
		route("PUT", "/sessions/([^/]+)/files", r -> {
			UploadSession session = sessions.get(r.groups[0]);
			if (r.user == null || session == null || session.user != r.user) {
				return error(r.user == null ? 401 : 404, "no such session");
			}
			ByteArrayOutputStream file = session.files.get(r.param("identifier"));
			if (file == null) {
				return error(404, "no such file");
			}
			String identifier = r.param("identifier");
			byte[] body = r.body;
			boolean breakOff = breakUploadAfter >= 0 && body.length > breakUploadAfter;
			if (breakOff) {
				body = Arrays.copyOf(body, breakUploadAfter);
				breakUploadAfter = -1;
			}
			String range = r.header("Content-Range");
			if (range == null) {
				file.reset();
				file.write(body);
				session.totals.put(identifier, r.header("Content-Length") == null ? r.body.length : Long.parseLong(r.header("Content-Length")));
			} else if (range != null) {
				Matcher m = Pattern.compile("bytes (\\*|(\\d+)-\\d+)/(\\d+)").matcher(range);
				if (!m.matches()) {
					return error(400, "bad Content-Range");
				}
				session.totals.put(identifier, Long.parseLong(m.group(3)));
				if (m.group(2) != null && body.length > 0) {
					if (Long.parseLong(m.group(2)) != file.size()) {
						return error(416, "expected byte " + file.size());
					}
					file.write(body);
				}
			}
			if (breakOff) {
				return null;
			}
			Long total = session.totals.get(identifier);
			if (total != null && file.size() >= total) {
				return json(200, new JSONObject().put("identifier", r.param("identifier")).put("bytes", file.size()));
			}
			Reply incomplete = new Reply(308, null, new byte[0]);
			return file.size() == 0 ? incomplete : incomplete.header("Range", "bytes=0-" + (file.size() - 1));
		});
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = new Request(exchange, readBody(exchange.getRequestBody()));
			synchronized (this) {
				log.add(request.method + " " + request.path);
				String auth = request.header("Authorization");
				request.user = tokens.get(auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : request.param("access_token"));
				reply = error(404, "no such endpoint");
				for (Route route : routes) {
					Matcher m = route.path.matcher(request.path);
					if (route.method.equals(request.method) && m.matches()) {
						request.groups = new String[m.groupCount()];
						for (int i = 0; i < m.groupCount(); i++) {
							request.groups[i] = m.group(i + 1);
						}
						reply = route.endpoint.handle(request);
						break;
					}
				}
			}
		} catch (Exception e) {
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
		if (reply == null) {
			// An endpoint that answers null drops the connection.
			exchange.close();
			return;
		}
		for (Map.Entry<String, String> header : reply.headers.entrySet()) {
			exchange.getResponseHeaders().set(header.getKey(), header.getValue());
		}
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/**
	 * What arrived of the body; a sender that breaks off leaves the bytes it sent.
	 */
	private static byte[] readBody(InputStream in) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// keep the part received
		}
		return body.toByteArray();
	}
}
