package social;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the social network's server that 001_unnamed talks to, which no registry serves: a
 * small working replacement on this machine (loopback), plain HTTP. It serves the client's files
 * by GET (see ClientFiles) and answers the MDF requests POSTed to /mdf: a batch of calls
 * ("Class::method", seq, community_id, parameters) and restores, each call answered in request
 * order in result_set, computed from what it holds (Site) and what the client sent. Replies carry
 * a token, which the client sends back as X-Icc-Atid: the session that remembers the phone's
 * number and the members signed in.
 * <p>
 * The carrier's gateway knows the phone's number: here the system property social.phone.number.
 * The express subscription is unpaid: the billing calls answer 22119 with a message and a buy URL
 * on this server; only a test sets {@link #paid}.
 * <p>
 * {@code java social.SocialServer PORT} runs it until the JVM ends; tests use start() and stop().
 */
public final class SocialServer {

	/** The billing status of an unpaid subscription, which the client gates on. */
	static final String UNPAID = "22119";

	/** Whether the express subscription is paid; only tests set it. */
	public volatile boolean paid;
	/** What the server received and did, one line each, in order. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer http;
	final Site site;
	private volatile ClientFiles files;
	private volatile String version;
	private final String phoneNumber = System.getProperty("social.phone.number");
	private final Map<String, Session> sessions = new HashMap<String, Session>();

	/** A client's session, named by the token the server handed it. */
	static final class Session {
		final String token;
		/** The app's installation id, which the social part stores and sends back as X-Icc-APPGUID. */
		String guid;
		String number;
		String pin;
		/** The member signed in to each community. */
		final Map<String, String> members = new HashMap<String, String>();

		Session(String token) {
			this.token = token;
		}
	}

	private SocialServer(int port) throws IOException {
		site = new Site();
		publish("1");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", exchange -> {
			try {
				answer(exchange);
			} finally {
				exchange.close();
			}
		});
	}

	/** Listens on 127.0.0.1:port (0 picks a free port). */
	public static SocialServer start(int port) throws IOException {
		SocialServer server = new SocialServer(port);
		server.http.start();
		server.log("social stand-in server on 127.0.0.1:" + server.port());
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Makes the client's files again under a new version, as a new release of them. */
	public void publish(String newVersion) throws IOException {
		files = new ClientFiles(site, newVersion);
		version = newVersion;
	}

	void log(String line) {
		log.add(line);
		System.out.println("social: " + line);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if ("POST".equals(exchange.getRequestMethod())) {
			byte[] reply;
			try {
				reply = Mdf.encode(batch(Mdf.decode(read(exchange.getRequestBody())),
						exchange.getRequestHeaders().getFirst("X-Icc-Atid"), exchange.getRequestHeaders().getFirst("X-Icc-APPGUID")));
			} catch (IOException | RuntimeException e) {
				log("bad request: " + e);
				reply = Mdf.encode(entry("11000", "The request could not be read."));
			}
			exchange.getResponseHeaders().set("Content-Type", "x-application/mdf");
			send(exchange, 200, reply);
			return;
		}
		byte[] file = files.find(path);
		log("GET " + path + (file == null ? " -> not found" : ""));
		send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			b.write(buffer, 0, n);
		}
		return b.toByteArray();
	}

	/** Runs a batch's calls in order, restores applied, and answers them in result_set. */
	@SuppressWarnings("unchecked")
	private synchronized Map<String, Object> batch(Object body, String token, String guid) {
		Map<String, Object> post = (Map<String, Object>) body;
		Session session = sessions.get(token);
		if (session == null) {
			session = new Session("t" + site.nextId());
			sessions.put(session.token, session);
		}
		if (guid != null || session.guid == null) {
			session.guid = guid != null ? guid : "g" + site.nextId();
		}
		List<Object> calls = list(post.get("requests"));
		List<Object> restores = list(post.get("restores"));
		Map<String, Map<String, Object>> bySeq = new HashMap<String, Map<String, Object>>();
		List<Object> results = new ArrayList<Object>();
		for (Object c : calls) {
			Map<String, Object> call = (Map<String, Object>) c;
			String seq = String.valueOf(call.get("seq"));
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			if (call.get("parameters") instanceof Map) {
				params.putAll((Map<String, Object>) call.get("parameters"));
			}
			for (Object r : restores) {
				Map<String, Object> restore = (Map<String, Object>) r;
				Map<String, Object> from = bySeq.get(String.valueOf(restore.get("from_seq")));
				if (seq.equals(restore.get("to_seq")) && from != null) {
					String name = String.valueOf(restore.get("parameter"));
					Object value = field(from, name);
					if (value != null) {
						params.put(restore.containsKey("rename_as") ? String.valueOf(restore.get("rename_as")) : name, value);
					}
				}
			}
			String method = String.valueOf(call.get("method"));
			String community = (String) call.get("community_id");
			Map<String, Object> entry = call(session, method, community, params);
			entry.put("seq", seq);
			entry.putIfAbsent("status", "0");
			entry.putIfAbsent("message", "OK");
			log(method + (community == null ? "" : " @" + community) + " " + show(params) + " -> " + entry.get("status"));
			bySeq.put(seq, entry);
			results.add(entry);
		}
		// the message of the batch is its first failed call's, which the client prefers to the calls' own
		String message = "";
		for (Object r : results) {
			if (message.isEmpty() && !"0".equals(((Map<String, Object>) r).get("status"))) {
				message = String.valueOf(((Map<String, Object>) r).get("message"));
			}
		}
		Map<String, Object> reply = entry("0", message);
		reply.put("token", session.token);
		reply.put("app_guid", session.guid);
		reply.put("result_set", results);
		return reply;
	}

	private static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	/** A field of an answer: the entry's own, else its first row's. */
	@SuppressWarnings("unchecked")
	private static Object field(Map<String, Object> entry, String name) {
		List<Object> rows = list(entry.get("results"));
		return entry.containsKey(name) || rows.isEmpty() ? entry.get(name) : ((Map<String, Object>) rows.get(0)).get(name);
	}

	private static String show(Map<String, Object> params) {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			Object v = e.getValue();
			s.append(s.length() == 0 ? "" : " ").append(e.getKey()).append('=')
					.append(v instanceof byte[] ? "<" + ((byte[]) v).length + " bytes>" : v);
		}
		return s.toString();
	}

	static Map<String, Object> entry(String status, String message) {
		Map<String, Object> entry = new LinkedHashMap<String, Object>();
		entry.put("status", status);
		entry.put("message", message);
		return entry;
	}

	/** An answer with these rows, each given as name, value, name, value... */
	static Map<String, Object> rows(Object[]... rows) {
		Map<String, Object> entry = entry("0", "OK");
		List<Object> results = new ArrayList<Object>();
		for (Object[] row : rows) {
			results.add(row(row));
		}
		entry.put("results", results);
		return entry;
	}

	static Map<String, Object> row(Object... fields) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < fields.length; i += 2) {
			row.put((String) fields[i], fields[i + 1]);
		}
		return row;
	}

	/** The page of a list the client asked for, with the paging fields it reads. */
	static Map<String, Object> page(Map<String, Object> entry, int page, int perPage, int total) {
		int pages = Math.max(1, (total + perPage - 1) / perPage);
		entry.put("page_num", Integer.toString(page));
		entry.put("total_pages", Integer.toString(pages));
		entry.put("total_items", Integer.toString(total));
		entry.put("per_page", Integer.toString(perPage));
		return entry;
	}

	static int number(Object value, int otherwise) {
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private Map<String, Object> call(Session session, String method, String community, Map<String, Object> p) {
		switch (method) {
		case "MobileGateway::getExpressResources": {
			String path = URI.create(String.valueOf(p.get("file_name"))).getPath();
			byte[] file = files.find(path);
			if (file == null) {
				return entry("1004", "There is no such file.");
			}
			// the client keeps the file it stored when its version is the current one
			return version.equals(p.get("version")) ? rows(new Object[] {"version", version})
					: rows(new Object[] {"version", version, "file_data", file});
		}
		case "MobileGateway::checkSubno":
			if (phoneNumber == null) {
				return entry("1001", "The phone's number cannot be read.");
			}
			session.pin = Integer.toString(1000 + Math.abs(session.token.hashCode()) % 9000);
			return rows(new Object[] {"mobile_number", phoneNumber, "pin", session.pin});
		case "MobileGateway::platformLogin": {
			String number = (String) p.get("mobile_number");
			if (number == null || number.isEmpty()) {
				return entry("1001", "The phone's number is not known.");
			}
			if (p.containsKey("pin") && !p.get("pin").equals(session.pin)) {
				return entry("1002", "The PIN does not match.");
			}
			session.number = number;
			return rows(new Object[] {"customer_id", "c" + number});
		}
		case "Billing::checkStatus":
		case "Billing::checkExpressSubscription":
			if (!paid) {
				String buy = "http://127.0.0.1:" + port() + "/buy";
				Map<String, Object> entry = rows(new Object[] {"message", "Your express subscription is not paid. Buy it to go on.", "buy_url", buy});
				entry.put("status", UNPAID);
				entry.put("message", "Your express subscription is not paid.");
				return entry;
			}
			return rows(new Object[] {"message", "Your express subscription is paid."});
		case "Member::login": {
			Site.Member m = site.member(community, String.valueOf(p.get("member_name")));
			if (m == null || !m.password.equals(p.get("password"))) {
				return entry("1003", "The member name or the password is wrong.");
			}
			session.members.put(community, m.id);
			return rows(new Object[] {"member_id", m.id});
		}
		case "MobileGateway::getExpressMenu": {
			String member = session.members.get(community);
			if (member == null) {
				return entry("9998", "Please sign in again.");
			}
			List<Object> links = Arrays.asList(
					row("type", "COMMENTS", "name", "Comments", "count", Integer.toString(site.unreadComments(member))),
					row("type", "MESSAGES", "name", "Messages", "count", Integer.toString(site.waiting("INBOX", member))),
					row("type", "FRIEND_REQUESTS", "name", "Friend requests", "count",
							Integer.toString(site.waiting("FRIEND_REQUEST", member))));
			return rows(new Object[] {"community_id", community, "member_id", member, "quick_links", links});
		}
		case "Anthem::getTermsOfUse": {
			List<String> pages = site.terms;
			int page = Math.min(Math.max(1, number(p.get("page_num"), 1)), pages.size());
			return page(rows(new Object[] {"terms_of_use", pages.get(page - 1)}), page, 1, pages.size());
		}
		default:
			return entry("1000", "This request is not served here.");
		}
	}
}
