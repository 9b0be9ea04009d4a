package jci;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the JCI server that the parts' clients talk to, which no registry serves: a small
 * working replacement on this machine (loopback). Both ways a message is framed as
 * [byte type][int payload length][short command][payload]. The server answers the handshake:
 * register (1024) with the registration id it hands out (1280), hello (1025) with the session
 * (1282: int session, UTF host, short port, UTF path; empty host and 0 port keep the client's),
 * a heartbeat (3) with a heartbeat, close (2) with close, after which it closes the socket. It
 * keeps a Client per registration id, so a connection that resumes (hello header R) gets its
 * session and state back. Every other message goes to the App serving the product id named in the
 * hello: ReaderSite (004_part) unless serve() names another app for that product.
 * <p>
 * {@code java jci.JciServer PORT} runs it until the JVM ends; tests use start() and stop().
 */
public final class JciServer {

	/** A part's own messages, past the handshake. */
	public interface App {
		void receive(Session session, int type, int command, DataInputStream in) throws IOException;
	}

	/** A client known by its registration id; it outlives its connections. */
	public static final class Client {
		public final String id;
		/** What the app keeps for this client. */
		public Object state;
		int session;

		Client(String id) {
			this.id = id;
		}
	}

	private final ServerSocket socket;
	private final App defaultApp;
	private final Map<String, App> apps = new HashMap<String, App>();
	private final Map<String, Client> clients = new HashMap<String, Client>();
	private final List<Session> sessions = new ArrayList<Session>();
	private int sessionCount;
	/** What the server received and did, one line each, in order; safe to walk while the server adds. */
	public final List<String> log = new CopyOnWriteArrayList<String>();

	private JciServer(int port, App defaultApp) throws IOException {
		socket = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
		this.defaultApp = defaultApp;
	}

	/** Listens on 127.0.0.1:port (0 picks a free port) with ReaderSite as the default app. */
	public static JciServer start(int port) throws IOException {
		final JciServer server = new JciServer(port, new ReaderSite());
		Thread accept = new Thread("JCI accept") {
			public void run() {
				server.accept();
			}
		};
		accept.setDaemon(true);
		accept.start();
		server.log("JCI stand-in server on 127.0.0.1:" + server.port());
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
		Thread.currentThread().join();
	}

	/** Messages from clients naming this product id in their hello go to app. */
	public synchronized void serve(String product, App app) {
		apps.put(product, app);
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** Stops listening and drops every connection. */
	public void stop() throws IOException {
		socket.close();
		synchronized (sessions) {
			for (Session s : sessions) {
				s.close();
			}
		}
	}

	void log(String line) {
		log.add(line);
		System.out.println("JCI: " + line);
	}

	private void accept() {
		try {
			while (true) {
				final Session session = new Session(socket.accept());
				synchronized (sessions) {
					sessions.add(session);
				}
				Thread t = new Thread(session::run, "JCI session");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// stopped
		}
	}

	/** One connection. */
	public final class Session {
		private final Socket connection;
		private final DataInputStream in;
		private final DataOutputStream out;
		private Client client;
		private String product;
		private App app;

		Session(Socket connection) throws IOException {
			this.connection = connection;
			in = new DataInputStream(connection.getInputStream());
			out = new DataOutputStream(connection.getOutputStream());
		}

		public Client client() {
			return client;
		}

		public String product() {
			return product;
		}

		public JciServer server() {
			return JciServer.this;
		}

		/** Sends one message with the payload's bytes. */
		public synchronized void send(int type, int command, ByteArrayOutputStream payload) throws IOException {
			out.writeByte(type);
			out.writeInt(payload.size());
			out.writeShort(command);
			payload.writeTo(out);
			out.flush();
		}

		void close() {
			try {
				connection.close();
			} catch (IOException e) {
				// gone already
			}
		}

		void run() {
			try {
				while (true) {
					int type = in.readUnsignedByte();
					byte[] payload = new byte[in.readInt()];
					int command = in.readUnsignedShort();
					in.readFully(payload);
					if (!receive(type, command, new DataInputStream(new java.io.ByteArrayInputStream(payload)))) {
						break;
					}
				}
			} catch (IOException e) {
				log("gone: " + (client == null ? "unknown" : client.id));
			}
			close();
			synchronized (sessions) {
				sessions.remove(this);
			}
		}

		/** Handles one message; false once the connection is to close. */
		private boolean receive(int type, int command, DataInputStream data) throws IOException {
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			DataOutputStream body = new DataOutputStream(reply);
			switch (command) {
			case 1024: {
				Map<String, String> headers = headers(data);
				synchronized (JciServer.this) {
					client = new Client("R" + (clients.size() + 1) + "-" + Long.toString(System.nanoTime() & 0xffffff, 36));
					clients.put(client.id, client);
				}
				log("register " + headers + " -> " + client.id);
				body.writeUTF(client.id);
				send(type, 1280, reply);
				return true;
			}
			case 1025: {
				String version = data.readUTF();
				String id = data.readUTF();
				product = data.readUTF();
				Map<String, String> headers = headers(data);
				boolean resume = "true".equals(headers.get("R"));
				synchronized (JciServer.this) {
					client = clients.get(id);
					if (client == null) {
						client = new Client(id);
						clients.put(id, client);
					}
					if (!resume || client.session == 0) {
						client.session = ++sessionCount;
					}
					app = apps.containsKey(product) ? apps.get(product) : defaultApp;
				}
				log("hello " + version + " id=" + id + " product=" + product + (resume ? " resume" : "") + " " + headers
						+ " -> session " + client.session);
				body.writeInt(client.session);
				body.writeUTF("");
				body.writeShort(0);
				body.writeUTF("");
				send(type, 1282, reply);
				return true;
			}
			case 3:
				send(type, 3, reply);
				return true;
			case 2:
				log("close " + (data.available() > 0 ? data.readByte() : 0));
				body.writeByte(0);
				send(type, 2, reply);
				return false;
			default:
				if (app == null) {
					log("message " + command + " before hello");
				} else {
					app.receive(this, type, command, data);
				}
				return true;
			}
		}
	}

	/** byte n, then n pairs of UTF key and UTF value. */
	private static Map<String, String> headers(DataInputStream in) throws IOException {
		Map<String, String> headers = new java.util.TreeMap<String, String>();
		for (int n = in.readUnsignedByte(); n > 0; n--) {
			headers.put(in.readUTF(), in.readUTF());
		}
		return headers;
	}
}
