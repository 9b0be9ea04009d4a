import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jci.JciServer;
import testkit.Phone;

/**
 * GenericReader on MicroEmulator's phone, talking to the JCI stand-in server on a free loopback
 * port: the part's JAD with that port (and any property lines given) goes to a temp file.
 */
final class Reader {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, BACK = -8;

	final JciServer server;
	final Phone phone;

	private Reader(JciServer server, Phone phone) {
		this.server = server;
		this.phone = phone;
	}

	/** The server on a free port (none when serve is false) and the reader started against it. */
	static Reader start(boolean serve, String... properties) throws Exception {
		JciServer server = JciServer.start(0);
		int port = server.port();
		if (!serve) {
			server.stop();
			server = null;
		}
		File jad = new File(System.getProperty("midlet.jad"));
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(jad.toPath(), StandardCharsets.UTF_8)) {
			lines.add(line.startsWith("JCI-Port:") ? "JCI-Port: " + port : line);
		}
		for (String property : properties) {
			lines.add(property);
		}
		File temp = File.createTempFile("reader", ".jad");
		temp.deleteOnExit();
		Files.write(temp.toPath(), lines, StandardCharsets.UTF_8);
		System.setProperty("midlet.jad", temp.getPath());
		return new Reader(server, Phone.start("GenericReader"));
	}

	Object canvas() {
		return Phone.get(phone.midlet(), "canvas");
	}

	/** The tag of the page on screen, or 0 before the first. */
	int page() {
		Object page = Phone.get(canvas(), "currentPage");
		return page == null ? 0 : (Integer) Phone.get(page, "tagId");
	}

	/** Waits until this page is on screen and takes keys: no loading frame, slide or dialog. */
	void waitPage(int tag) {
		Phone.waitFor("page " + tag + ", log " + server.log, 30000, () -> page() == tag && idle());
		phone.settle();
	}

	boolean idle() {
		Object c = canvas();
		return !(Boolean) Phone.get(c, "frameOverlayShown") && !(Boolean) Phone.get(c, "sliding")
				&& !(Boolean) Phone.get(c, "bottomMenuShown") && !(Boolean) Phone.get(c, "dialogOverlayShown")
				&& phone.current() == c;
	}

	/** Waits until the server has logged a line starting with this text; answers it. */
	String waitLog(String start) {
		String[] found = new String[1];
		Phone.waitFor("log " + start + " in " + server.log, 30000, () -> {
			synchronized (server.log) {
				for (String line : server.log) {
					if (line.startsWith(start)) {
						found[0] = line;
						return true;
					}
				}
			}
			return false;
		});
		return found[0];
	}

	/** Waits until the screen draws this text. */
	void waitText(String text) {
		Phone.waitFor("text " + text, 30000, () -> phone.texts().contains(text));
	}
}
