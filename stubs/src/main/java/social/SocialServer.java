package social;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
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

	/** Whether the express subscription is paid; only tests set it. */
	public volatile boolean paid;
	/** What the server received and did, one line each, in order. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer http;
	final Site site;
	private volatile ClientFiles files;
	final String phoneNumber = System.getProperty("social.phone.number");
	private final Gateway gateway;
	private final Map<String, Session> sessions = new HashMap<String, Session>();

	/** A client's session, named by the token the server handed it. */
	static final class Session {
		final String token;
		/** The app's installation id, which the social part stores and sends back as X-Icc-APPGUID. */
		String guid;
		String number;
		String pin;
		/** The member signed in to each community, and the account. */
		final Map<String, String> members = new HashMap<String, String>();
		final Map<String, Site.Account> accounts = new HashMap<String, Site.Account>();

		Session(String token) {
			this.token = token;
		}
	}

	private SocialServer(int port) throws IOException {
		site = new Site();
		gateway = new Gateway(this, site);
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

	/** Forgets every session, as sessions that time out: each client must sign in again (9998). */
	public synchronized void endSessions() {
		sessions.clear();
	}

	/** Makes the client's files again under a new version, as a new release of them. */
	public void publish(String newVersion) throws IOException {
		files = new ClientFiles(site, newVersion);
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
				reply = Mdf.encode(Gateway.entry("11000", "The request could not be read."));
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
	private synchronized Map<String, Object> batch(Object body, String token, String guid) throws IOException {
		Map<String, Object> post = (Map<String, Object>) body;
		Session session = sessions.get(token);
		if (session == null) {
			session = new Session("t" + site.nextId());
			sessions.put(session.token, session);
		}
		if (guid != null || session.guid == null) {
			session.guid = guid != null ? guid : "g" + site.nextId();
		}
		List<Object> calls = Gateway.list(post.get("requests"));
		List<Object> restores = Gateway.list(post.get("restores"));
		Map<String, Map<String, Object>> bySeq = new HashMap<String, Map<String, Object>>();
		List<Object> results = new ArrayList<Object>();
		String message = "";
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
			Map<String, Object> entry = gateway.call(session, method, community, params);
			entry.put("seq", seq);
			entry.putIfAbsent("status", "0");
			entry.putIfAbsent("message", "OK");
			log(method + (community == null ? "" : " @" + community) + " " + show(params) + " -> " + entry.get("status"));
			bySeq.put(seq, entry);
			results.add(entry);
			// the message of the batch is its first failed call's, which the client prefers to the calls' own
			if (message.isEmpty() && !"0".equals(entry.get("status"))) {
				message = String.valueOf(entry.get("message"));
			}
		}
		Map<String, Object> reply = Gateway.entry("0", message);
		reply.put("token", session.token);
		reply.put("app_guid", session.guid);
		reply.put("result_set", results);
		return reply;
	}

	/** A field of an answer: the entry's own, else its first row's. */
	@SuppressWarnings("unchecked")
	private static Object field(Map<String, Object> entry, String name) {
		List<Object> rows = Gateway.list(entry.get("results"));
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

	ClientFiles files() {
		return files;
	}
}
