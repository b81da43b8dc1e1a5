/*
 * Stand-in for the fleet's configuration server, back office and inventory host: one HTTPS server
 * (JDK HttpsServer, key pair in stubs/standin.p12) for the three host names the app calls, which
 * stubs/hosts points at 127.0.0.1 through -Djdk.net.hosts.file=stubs/hosts. Not part of the app.
 *
 *   https://config-api.example/tabletconfig     GET, Basic key:value -> {"baseUrl","key","fleet"}, or 401
 *   https://config-api.example/backoffice/...    the back office REST calls (REFERENCE.md, "REST"), each
 *                                                signed with two-legged OAuth 1.0 (HMAC-SHA1, fleet key)
 *   https://inventory-host.example/tablet/msg    POST JSON, Basic auth -> recorded, 200
 *
 * State comes from a JSON data file (BackOfficeState); the checks and answers follow the app's
 * result enums. One line per request goes to stdout, with tokens shortened and no query strings.
 *
 * Settings: -Dstandin.port (443), -Dstandin.data (stubs/backoffice.json),
 *           -Dstandin.keystore (stubs/standin.p12).
 * Run alone (as root for port 443): java -Djdk.net.hosts.file=stubs/hosts standin.BackOfficeServer [port]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackOfficeServer {

	public static final int DEFAULT_PORT = 443;
	public static final String DEFAULT_DATA = "stubs/backoffice.json";
	public static final String DEFAULT_KEYSTORE = "stubs/standin.p12";
	/** Password of stubs/standin.p12 (store and key). */
	static final String KEYSTORE_PASSWORD = "standin-tls";
	/** RestClient's constant consumer key. */
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";

	public record StatusUpdate(String resNo, String driverId, String statusCode, String statusNumber, String etaMinutes, String olMessage) {}
	public record SentMessage(String driverId, String messageId, String headerNumber, String body, String replyToId) {}
	public record InventoryReport(String type, String json) {}
	/** A request as received: method, raw path (no query) and its HubID header (null if none). */
	public record Request(String method, String path, String hubId) {}

	private final int requestedPort;
	private final Path keyStore;
	private final BackOfficeState state;
	private final Set<String> backOfficePaths = new LinkedHashSet<>();
	private final List<Request> requests = new ArrayList<>();
	private HttpsServer server;
	private ExecutorService executor;

	/** Port, data file and key store from the system properties (or their defaults). */
	public BackOfficeServer() throws IOException {
		this(Integer.getInteger("standin.port", DEFAULT_PORT), Path.of(System.getProperty("standin.data", DEFAULT_DATA)));
	}

	public BackOfficeServer(int port, Path dataFile) throws IOException {
		this.requestedPort = port;
		this.keyStore = Path.of(System.getProperty("standin.keystore", DEFAULT_KEYSTORE));
		this.state = new BackOfficeState(dataFile);
		for (BackOfficeState.Fleet f : state.data.fleets) backOfficePaths.add(URI.create(f.baseUrl).getRawPath());
	}

	public static void main(String[] args) throws Exception {
		BackOfficeServer s = args.length > 0
				? new BackOfficeServer(Integer.parseInt(args[0]), Path.of(System.getProperty("standin.data", DEFAULT_DATA)))
				: new BackOfficeServer();
		s.start();
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		while (true) Thread.sleep(60_000);
	}

	public synchronized void start() throws IOException {
		if (server != null) return;
		try {
			char[] pw = KEYSTORE_PASSWORD.toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(keyStore)) { ks.load(in, pw); }
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			HttpsServer s = HttpsServer.create(
					new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), requestedPort), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(tls));
			s.createContext("/", this::handle);
			executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backoffice-standin"); t.setDaemon(true); return t; });
			s.setExecutor(executor);
			s.start();
			server = s;
			System.out.println("[backoffice] listening on https://127.0.0.1:" + getPort());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("could not start the HTTPS stand-in: " + e, e);
		}
	}

	public synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		executor.shutdownNow();
		server = null;
	}

	public synchronized int getPort() { return server == null ? requestedPort : server.getAddress().getPort(); }

	// =========================================================================================
	// In-process API for tests and the launcher
	// =========================================================================================

	/** Every request received, oldest first. */
	public List<Request> getRequests() {
		synchronized (state) { return List.copyOf(requests); }
	}

	/** Reports the inventory host received, oldest first (type = the report's "subclassType"). */
	public List<InventoryReport> getInventoryReports() {
		synchronized (state) { return List.copyOf(state.inventoryReports); }
	}

	/** Status updates accepted, oldest first. */
	public List<StatusUpdate> getStatusUpdates() {
		synchronized (state) { return List.copyOf(state.statusUpdates); }
	}

	/** Messages drivers sent to dispatch, oldest first. */
	public List<SentMessage> getSentMessages() {
		synchronized (state) { return List.copyOf(state.sentMessages); }
	}

	/** The PNG bytes stored for a trip's signature, or null. */
	public byte[] getSignature(String resNo) {
		synchronized (state) { byte[] b = state.signatures.get(resNo); return b == null ? null : b.clone(); }
	}

	/** The close-out data recorded for a trip (PaymentGatewayTxnNumber, PaxLast5Digits ...), or null. */
	public Map<String, String> getCloseOut(String resNo) {
		synchronized (state) { Map<String, String> m = state.closeOuts.get(resNo); return m == null ? null : new HashMap<>(m); }
	}

	/** A value of a trip as the details call would send it (e.g. "Status", "InvoiceTotal"), or null. */
	public String getTripValue(String resNo, String key) {
		synchronized (state) {
			BackOfficeState.Trip t = state.findTrip(resNo);
			if (t == null) return null;
			String v = BackOfficeState.str(t.summary, key);
			return v != null ? v : BackOfficeState.str(t.details, key);
		}
	}

	/** The vehicles in a zone's queue, first in line first; null for an unknown zone. */
	public List<String> getQueue(String area) {
		synchronized (state) { return state.queue(area); }
	}

	/** The driver's live token, or null when not signed in. */
	public String getToken(String driverId) {
		synchronized (state) { return state.tokenOf(driverId); }
	}

	/** Dispatch ends the driver's session: the token stops working (400 on the next call). */
	public boolean revokeToken(String driverId) {
		synchronized (state) { return state.revoke(driverId); }
	}

	/** Another vehicle books into a zone at a 1-based place in line (0 or past the end: last). Returns its place. */
	public int bookInVehicle(String area, String vehicleNo, int position) {
		synchronized (state) { return state.bookInVehicle(area, vehicleNo, position); }
	}

	/**
	 * Dispatch assigns a new trip: detailsJson holds GetTripDetails.Trip keys, "ResNo" required,
	 * dates as ISO ("2026-12-16T09:30-05:00") or "/Date(..)/". It shows as new in the next list.
	 */
	public void addTrip(String driverId, String detailsJson) {
		synchronized (state) {
			BackOfficeState.Driver d = state.findDriver(driverId);
			if (d == null) throw new IllegalArgumentException("no driver " + driverId);
			BackOfficeState.Trip t = new BackOfficeState.Trip();
			t.details = JsonParser.parseString(detailsJson).getAsJsonObject();
			t.summary.addProperty("ISReservationNew", "1");
			state.addTrip(d, t);
		}
	}

	/** Dispatch undispatches a trip: it leaves its driver's list (401, no assigned trips, once none is left). */
	public void undispatchTrip(String resNo) {
		synchronized (state) {
			BackOfficeState.Trip t = state.findTrip(resNo);
			if (t == null) throw new IllegalArgumentException("no trip " + resNo);
			t.driver.trips.remove(t);
		}
	}

	/** Dispatch changes a trip value (e.g. "SpecialInstructions"); the trip shows as updated in the next list. */
	public void updateTrip(String resNo, String key, String value) {
		synchronized (state) {
			BackOfficeState.Trip t = state.findTrip(resNo);
			if (t == null) throw new IllegalArgumentException("no trip " + resNo);
			t.details.addProperty(key, value);
			t.details.addProperty("InvoiceTotal", BackOfficeState.money(BackOfficeState.invoiceTotal(t.details)));
			t.summary.addProperty("ISReservationUpdated", "1");
		}
	}

	/** Dispatch sends the driver a message; it shows as new in the next list. Returns its MessageID. */
	public String addMessage(String driverId, String subject, String body) {
		synchronized (state) {
			BackOfficeState.Driver d = state.findDriver(driverId);
			if (d == null) throw new IllegalArgumentException("no driver " + driverId);
			JsonObject m = state.newMessage(subject, body, true);
			d.messages.add(m);
			return BackOfficeState.str(m, "MessageID");
		}
	}

	// =========================================================================================
	// HTTP
	// =========================================================================================

	private interface Call { BackOfficeState.Reply run(BackOfficeState st, BackOfficeState.Session s, Matcher path, Map<String, String> query, byte[] body); }

	private record Route(String method, Pattern path, Call call) {}

	private static final List<Route> ROUTES = List.of(
			route("GET", "/ViewTrips/Driver/([^/]+)/Trips", (st, s, m, q, b) -> st.trips(s)),
			route("GET", "/GetTripDetails/Driver/([^/]+)/Trip/([^/]+)", (st, s, m, q, b) -> st.tripDetails(s, m.group(2))),
			route("GET", "/GetStatusTypes/Driver/([^/]+)", (st, s, m, q, b) -> st.statusTypes()),
			route("PUT", "/Driver/([^/]+)/Trips/([^/]+)/Status", (st, s, m, q, b) -> withJson(q, "StatusCode", 403, p -> st.statusUpdate(s, m.group(2), p))),
			route("GET", "/Driver/([^/]+)/FlightStatus", (st, s, m, q, b) -> withJson(q, "FlightDetails", 401, p -> st.flightStatus(p))),
			route("PUT", "/Driver/([^/]+)/Trip/([^/]+)/RideCost", (st, s, m, q, b) -> withJson(q, "Charges", 500, p -> st.rideCost(s, m.group(2), p))),
			route("PUT", "/Driver/([^/]+)/Trip/([^/]+)/Gratuity", (st, s, m, q, b) -> withJson(q, "Charges", 409, p -> st.gratuity(s, m.group(2), p))),
			route("POST", "/Driver/([^/]+)/Trip/([^/]+)/CloseOutSignatureCapture", (st, s, m, q, b) -> st.signature(s, m.group(2), b)),
			route("PUT", "/Driver/([^/]+)/Trip/([^/]+)/CloseOut", (st, s, m, q, b) -> withJson(q, "CloseOutTrip", 500, p -> st.closeOut(s, m.group(2), p))),
			route("GET", "/Driver/([^/]+)/AvailableZones", (st, s, m, q, b) -> st.availableZones(s)),
			route("PUT", "/Driver/([^/]+)/Zone/([^/]+)", (st, s, m, q, b) -> st.bookIn(s, m.group(2))),
			route("GET", "/Driver/([^/]+)/Zone/([^/]+)", (st, s, m, q, b) -> st.queuePosition(s, m.group(2))),
			route("GET", "/GetMessageHeaders/Driver/([^/]+)/Messages", (st, s, m, q, b) -> st.messageHeaders()),
			route("GET", "/Messages/Driver/([^/]+)/Messages", (st, s, m, q, b) -> st.messages(s)),
			route("PUT", "/SendMessage/Driver/([^/]+)/Messages", (st, s, m, q, b) -> withJson(q, "Message", 401, p -> st.sendMessage(s, p))),
			route("PUT", "/Driver/([^/]+)/Messages", (st, s, m, q, b) -> st.ackMessage(s, messageId(q.get("MessageID")))),
			route("DELETE", "/Driver/([^/]+)", (st, s, m, q, b) -> st.signOut(s)));

	private static Route route(String method, String regex, Call call) { return new Route(method, Pattern.compile(regex), call); }

	private static BackOfficeState.Reply withJson(Map<String, String> q, String name, int badCode,
			java.util.function.Function<JsonObject, BackOfficeState.Reply> f) {
		JsonObject p = BackOfficeState.jsonParam(q.get(name));
		return p == null ? BackOfficeState.Reply.of(badCode) : f.apply(p);
	}

	/** AckMessage sends the bare id; a {"MessageID":..} object is read too. */
	private static String messageId(String v) {
		JsonObject o = BackOfficeState.jsonParam(v);
		return o != null ? BackOfficeState.str(o, "MessageID") : v;
	}

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod().toUpperCase();
		String path = ex.getRequestURI().getRawPath();
		String who = "";
		BackOfficeState.Reply reply;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			synchronized (state) {
				requests.add(new Request(method, path, ex.getRequestHeaders().getFirst("HubID")));
				if (path.equals("/tabletconfig")) {
					reply = config(ex, method);
				} else if (path.equals("/tablet/msg")) {
					reply = inventory(ex, method, body);
					if (reply.code() == 200) who = " " + state.inventoryReports.get(state.inventoryReports.size() - 1).type();
				} else {
					String sub = null;
					for (String base : backOfficePaths) if (path.startsWith(base + "/")) sub = path.substring(base.length());
					if (sub == null) {
						reply = BackOfficeState.Reply.of(404);
					} else {
						BackOfficeState.Fleet signer = verifyOAuth(ex, method, path);
						if (sub.equals("/DriverSignIn")) {
							if (!method.equals("GET")) reply = BackOfficeState.Reply.of(405);
							else if (signer == null) reply = unauthorized(ex, "OAuth");
							else {
								JsonObject p = BackOfficeState.jsonParam(query.get("Driver"));
								reply = p == null ? BackOfficeState.Reply.of(400) : state.signIn(signer, p);
								if (p != null) who = " driver " + BackOfficeState.str(p, "DriverID");
							}
						} else {
							reply = null;
							boolean pathKnown = false;
							for (Route r : ROUTES) {
								Matcher m = r.path().matcher(sub);
								if (!m.matches()) continue;
								pathKnown = true;
								if (!r.method().equals(method)) continue;
								BackOfficeState.Session s = state.session(m.group(1));
								if (signer == null || (s != null && s.driver.fleet != signer)) {
									reply = unauthorized(ex, "OAuth");
								} else if (s == null) {
									// DriverSignOutResult: 402 "Not currently signed in"; elsewhere 400 "invalid token"
									reply = BackOfficeState.Reply.of(method.equals("DELETE") && state.wasRetired(m.group(1)) ? 402 : 400);
								} else {
									who = " driver " + s.driver.id;
									reply = r.call().run(state, s, m, query, body);
								}
								break;
							}
							if (reply == null) reply = BackOfficeState.Reply.of(pathKnown ? 405 : 404);
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("[backoffice] " + method + " " + mask(path) + " failed: " + e);
			reply = BackOfficeState.Reply.of(500);
		}
		System.out.println("[backoffice] " + method + " " + mask(path) + " -> " + reply.code() + who);
		send(ex, reply);
	}

	private BackOfficeState.Reply config(HttpExchange ex, String method) {
		if (!method.equals("GET")) return BackOfficeState.Reply.of(405);
		String[] kv = basicAuth(ex);
		BackOfficeState.Fleet f = kv == null ? null : state.fleetByConfigKey(kv[0], kv[1]);
		if (f == null) return unauthorized(ex, "Basic realm=\"tabletconfig\"");
		JsonObject o = new JsonObject();
		o.addProperty("baseUrl", f.baseUrl);
		o.addProperty("key", f.fleetKey);
		o.addProperty("fleet", f.fleet);
		return new BackOfficeState.Reply(200, o);
	}

	private BackOfficeState.Reply inventory(HttpExchange ex, String method, byte[] body) {
		if (!method.equals("POST")) return BackOfficeState.Reply.of(405);
		String[] kv = basicAuth(ex);
		BackOfficeState.Inventory inv = state.data.inventory;
		if (kv == null || !kv[0].equals(inv.user) || !kv[1].equals(inv.password)) return unauthorized(ex, "Basic realm=\"inventory\"");
		JsonElement e;
		try {
			e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
		} catch (Exception bad) {
			return BackOfficeState.Reply.of(400);
		}
		if (e == null || !e.isJsonObject()) return BackOfficeState.Reply.of(400);
		state.inventoryReport(e.getAsJsonObject());
		return BackOfficeState.Reply.of(200);
	}

	private static BackOfficeState.Reply unauthorized(HttpExchange ex, String challenge) {
		ex.getResponseHeaders().add("WWW-Authenticate", challenge);
		return BackOfficeState.Reply.of(401);
	}

	private static String[] basicAuth(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) return null;
		try {
			String s = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = s.indexOf(':');
			return colon < 0 ? null : new String[] { s.substring(0, colon), s.substring(colon + 1) };
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Checks the one "Authorization: OAuth ..." header. The base string is METHOD & enc(url) &
	 * enc(sorted oauth_* parameters but the signature), with url = "https://" + Host (":443"
	 * dropped) + path, no query; the key is enc(fleet key) + "&". Returns the fleet whose key made
	 * the signature, or null.
	 */
	private BackOfficeState.Fleet verifyOAuth(HttpExchange ex, String method, String path) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		if (h == null || !h.regionMatches(true, 0, "OAuth ", 0, 6)) return null;
		Map<String, String> p = new TreeMap<>();
		Matcher m = Pattern.compile("([A-Za-z0-9_]+)\\s*=\\s*\"([^\"]*)\"").matcher(h.substring(6));
		while (m.find()) if (m.group(1).startsWith("oauth_")) p.put(m.group(1), percentDecode(m.group(2)));
		String signature = p.remove("oauth_signature");
		if (signature == null || !CONSUMER_KEY.equals(p.get("oauth_consumer_key"))
				|| !"HMAC-SHA1".equals(p.get("oauth_signature_method"))
				|| !p.containsKey("oauth_timestamp") || !p.containsKey("oauth_nonce")) return null;
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) return null;
		host = host.toLowerCase();
		if (host.endsWith(":443")) host = host.substring(0, host.length() - 4);
		String params = p.entrySet().stream().map(e -> enc(e.getKey()) + "=" + enc(e.getValue())).collect(Collectors.joining("&"));
		String base = method + "&" + enc("https://" + host + path) + "&" + enc(params);
		for (BackOfficeState.Fleet f : state.data.fleets) {
			if (MessageDigest.isEqual(hmacSha1(enc(f.fleetKey) + "&", base).getBytes(StandardCharsets.US_ASCII),
					signature.getBytes(StandardCharsets.US_ASCII))) return f;
		}
		return null;
	}

	static String hmacSha1(String key, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** RFC 5849 percent-encoding: all but A-Z a-z 0-9 - . _ ~ as %XX. */
	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static String percentDecode(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null || raw.isEmpty()) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static void send(HttpExchange ex, BackOfficeState.Reply reply) throws IOException {
		try {
			if (reply.body() == null) {
				ex.sendResponseHeaders(reply.code(), -1);
				return;
			}
			byte[] out = GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(reply.code(), out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		} finally {
			ex.close();
		}
	}

	/** Tokens (32 hex digits) shortened for the log. */
	private static String mask(String path) {
		return path.replaceAll("([0-9a-f]{4})[0-9a-f]{28}", "$1...");
	}
}
