import java.util.ArrayList;
import java.util.List;

import jci.JciServer;
import jci.ReaderSite;
import testkit.Phone;

/**
 * GenericReader on MicroEmulator's phone, talking to the JCI stand-in server on a free loopback
 * port: the part's JAD with that port (and any property lines given) goes to a temp file.
 */
final class Reader {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, BACK = -8;

	final JciServer server;
	final Phone phone;
	/** While held, the site answers nothing. */
	private static boolean held;

	private Reader(JciServer server, Phone phone) {
		this.server = server;
		this.phone = phone;
	}

	/** The server and the reader for a test class, which has a JVM of its own: both end with it. */
	static Reader started(String... properties) {
		try {
			return start(true, properties);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The server on a free port (none when serve is false) and the reader started against it. */
	static Reader start(boolean serve, String... properties) throws Exception {
		JciServer server = JciServer.start(0);
		ReaderSite site = new ReaderSite();
		server.serve("reader", (session, type, command, in) -> {
			synchronized (Reader.class) {
				while (held) {
					try {
						Reader.class.wait();
					} catch (InterruptedException e) {
						throw new java.io.InterruptedIOException();
					}
				}
			}
			site.receive(session, type, command, in);
		});
		int port = server.port();
		if (!serve) {
			server.stop();
			server = null;
		}
		List<String> given = new ArrayList<String>();
		given.add("JCI-Port: " + port);
		given.addAll(java.util.Arrays.asList(properties));
		System.setProperty("midlet.jad", Phone.jad(given));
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
		// The first page is set before the canvas leaves the intro, which paints the logo and eats keys.
		return (Integer) Phone.get(c, "screenState") == 2 // STATE_MAIN
				&& !(Boolean) Phone.get(c, "frameOverlayShown") && !(Boolean) Phone.get(c, "sliding")
				&& !(Boolean) Phone.get(c, "bottomMenuShown") && !(Boolean) Phone.get(c, "dialogOverlayShown")
				&& phone.current() == c;
	}

	/** Waits until the server has logged a line starting with this text; answers it. */
	String waitLog(String start) {
		return Phone.waitLine(server.log, start);
	}

	/** Waits until the screen draws this text. */
	void waitText(String text) {
		phone.waitText(text);
	}

	/** The page on screen. */
	Object list() {
		return Phone.get(canvas(), "currentPage");
	}

	/** An item's text if it shows text, else its class name. */
	static String text(Object item) {
		return item.getClass().getName().equals("TextPanel") ? String.join(" ", (java.util.Vector<String>) Phone.get(item, "lines"))
				: item.getClass().getName();
	}

	/** Moves the focus up or down to the item whose text or class starts with this, as a user does. */
	void focus(String text) {
		Object[] items = (Object[]) Phone.get(list(), "items");
		int target = 0;
		while (target < items.length && !text(items[target]).startsWith(text)) {
			target++;
		}
		if (target == items.length) {
			throw new AssertionError("no " + text + " on page " + page());
		}
		for (int i = 0, at; i < 60 && (at = (Byte) Phone.get(list(), "selectedIndex")) != target; i++) {
			phone.key(at < target ? DOWN : UP);
		}
	}

	/** Focuses the link with this text and follows it. */
	void follow(String text) {
		focus(text);
		phone.key(FIRE);
	}

	/** Opens the options menu and chooses the option with this label by its number. */
	void choose(String label) {
		// A key that comes while the page still slides is eaten: press again until the menu is open.
		for (int i = 0; i < 10 && !(Boolean) Phone.get(canvas(), "selectionOpen"); i++) {
			phone.key(RIGHT_SOFT);
			long end = System.currentTimeMillis() + 1000;
			while (System.currentTimeMillis() < end && !(Boolean) Phone.get(canvas(), "selectionOpen")) {
				phone.settle();
			}
		}
		Object menu = Phone.get(canvas(), "selectionMenu");
		java.util.List<String> labels = java.util.Arrays.asList((String[]) Phone.get(menu, "labels"));
		phone.key('0' + labels.indexOf(label) + ((Boolean) Phone.call(menu, "hasHeaderLabel") ? 1 : 0));
	}

	/** The dialog's or message's lines. */
	String dialog() {
		Object c = canvas();
		java.util.Vector<String> lines = (java.util.Vector<String>) Phone.get(c,
				(Boolean) Phone.get(c, "bottomMenuShown") ? "dialogLines" : "menuLines");
		return String.join(" ", lines);
	}

	void waitDialog(String start) {
		Phone.waitFor("dialog " + start, 30000, () -> ((Boolean) Phone.get(canvas(), "bottomMenuShown")
				|| (Boolean) Phone.get(canvas(), "dialogOverlayShown")) && dialog().startsWith(start));
		phone.settle();
	}

	/** Back to the home page: a new start if the MIDlet has ended, else back keys and the Home link. */
	void home() {
		if (phone.destroyed()) {
			phone.restart();
		}
		Phone.waitFor("a page", 30000, () -> page() != 0 && idle());
		for (int i = 0; i < 30 && page() != 1 && (Boolean) Phone.call(canvas(), "hasHistory"); i++) {
			int from = page();
			phone.key(BACK); // in a text field it deletes a character first
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end && !(page() != from && idle())) {
				phone.settle();
			}
		}
		if (page() != 1) {
			follow("Home");
		}
		waitPage(1);
	}

	/** A key that ends the MIDlet: pressed without waiting on the phone's events, which end with it. */
	void keyToEnd(int code) {
		phone.display().keyPressed(code);
		Phone.waitFor("the end", 30000, phone::destroyed);
	}

	/** The site answers nothing until release(). */
	static synchronized void hold() {
		held = true;
	}

	static synchronized void release() {
		held = false;
		Reader.class.notifyAll();
	}

	/** Waits for the form with this title on screen. */
	javax.microedition.lcdui.Form form(String title) {
		Phone.waitFor("form " + title, 30000, () -> phone.current() instanceof javax.microedition.lcdui.Form
				&& title.equals(phone.current().getTitle()));
		return (javax.microedition.lcdui.Form) phone.current();
	}

	/** The server's last log line that starts with this text. */
	String lastLog(String start) {
		synchronized (server.log) {
			for (int i = server.log.size() - 1; i >= 0; i--) {
				if (server.log.get(i).startsWith(start)) {
					return server.log.get(i);
				}
			}
		}
		throw new AssertionError("no " + start + " in " + server.log);
	}

	/** Follows the link and waits for its page. */
	void go(String link, int tag) {
		follow(link);
		waitPage(tag);
	}

	/** Waits until the MIDlet has asked the phone to open this URL. */
	static void waitRequest(String url) {
		Phone.waitFor("the phone to open " + url, 30000, () -> Phone.requests.contains(url));
	}
}
