import java.util.ArrayList;
import java.util.List;

import social.SocialServer;
import testkit.Phone;

/**
 * SatelliteMidlet on MicroEmulator's phone, talking to the social stand-in server on a free
 * loopback port: the part's JAD with the server's URLs (and any property lines given) goes to a
 * temp file. The carrier's gateway knows the phone as 5550100.
 */
final class Social {
	static final int HOME = -6, SEARCH = -7, BACK = -8, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	static final String NUMBER = "5550100";

	SocialServer server;
	final Phone phone;

	private Social(SocialServer server, Phone phone) {
		this.server = server;
		this.phone = phone;
	}

	/** The server on a free port (stopped again when serve is false) and the MIDlet started against it. */
	static Social start(boolean serve, String... properties) throws Exception {
		System.setProperty("social.phone.number", NUMBER);
		SocialServer server = SocialServer.start(0);
		String base = "http://127.0.0.1:" + server.port() + "/";
		if (!serve) {
			server.stop();
		}
		List<String> given = new ArrayList<String>();
		given.add("icc-sns-conf-url: " + base);
		given.add("icc-server-url: " + base + "mdf");
		given.addAll(java.util.Arrays.asList(properties));
		return new Social(server, Phone.start("com.brivonix.satellite.SatelliteMidlet", "--propertiesjad", Phone.jad(given)));
	}

	/** The member signed in to Lakeside, on their home (202), behind the check (the subscription paid). */
	static Social signedIn(String name, String password) throws Exception {
		Social s = start(true);
		s.home();
		s.signIn(name, password, "Sign in and open Lakeside");
		s.waitScreen(202);
		return s;
	}

	/** The launcher's or the social part's screen on the phone's canvas. */
	Object screen() {
		return Phone.get(phone.type("unnamed.MainCanvas"), "screen");
	}

	int screenId() {
		Object s = screen();
		return s == null ? 0 : (Integer) Phone.get(s, "screenId");
	}

	boolean loading() {
		return (Boolean) Phone.get(phone.type("unnamed.LoadingScreen"), "loading");
	}

	/** Waits until this screen is on the phone, nothing loads and the screen is ready to paint. */
	void waitScreen(int id) {
		Phone.waitFor("screen " + id + ", log " + server.log, 30000,
				() -> screenId() == id && !loading() && phone.current() != null
						&& phone.current().getClass().getName().equals("unnamed.MainCanvas")
						&& (Boolean) Phone.get(phone.type("unnamed.GameCanvas"), "needsRedraw"));
		phone.settle();
	}

	/** Waits until the screen draws this text. */
	void waitText(String text) {
		try {
			phone.waitText(text);
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " on " + screenId() + ": " + phone.texts() + ", loading " + loading()
					+ ", busy " + Phone.get(phone.type("unnamed.LoadingScreen"), "busy") + ", number "
					+ Phone.get(phone.type("unnamed.SatelliteData"), "userName"));
		}
	}

	/**
	 * A key pressed, and released once the canvas's key thread has taken it, as a finger does: a
	 * release before the take left UP or DOWN held, and the controller's worker repeated it.
	 */
	void key(int code) {
		phone.press(code);
		Phone.waitFor("the key taken", 5000,
				() -> (Integer) Phone.get(phone.type("unnamed.MainCanvas"), "pendingKey") == Integer.MAX_VALUE);
		phone.release(code);
	}

	/** The widget the keys act on: down the focused children from the screen's root to a link, a field or a row. */
	Object focused() {
		Class<?> panel = phone.type("unnamed.Panel");
		Object w = Phone.get(screen(), "currentScreen");
		while (panel.isInstance(w) && !(Boolean) Phone.get(w, "scrollable")) {
			int i = (Integer) Phone.get(w, "focusIndex");
			java.util.Vector<?> children = (java.util.Vector<?>) Phone.get(w, "children");
			if (i < 0 || i >= children.size()) {
				return null;
			}
			w = children.get(i);
		}
		return w;
	}

	/** What a widget shows: its text, a text field's in brackets ("[]" when empty), a row's texts. */
	static String text(Object widget) {
		if (widget == null) {
			return null;
		}
		try {
			String text = String.valueOf(Phone.get(widget, "text"));
			return widget.getClass().getName().equals("unnamed.TextWidget") ? "[" + text + "]" : text;
		} catch (AssertionError e) {
			StringBuilder texts = new StringBuilder();
			try {
				for (Object child : (java.util.Vector<?>) Phone.get(widget, "children")) {
					String t = text(child);
					texts.append(t == null || t.startsWith("unnamed.") ? "" : " " + t);
				}
			} catch (AssertionError none) {
				return widget.getClass().getName();
			}
			return texts.toString().trim();
		}
	}

	/** The texts of the whole page, whether shown or scrolled out. */
	String page() {
		return text(Phone.get(screen(), "contentScreen"));
	}

	/** The image of the first picture (SpriteItem) on the screen's content. */
	javax.microedition.lcdui.Image picture() {
		return (javax.microedition.lcdui.Image) Phone.get(firstOf(this, "unnamed.SpriteItem"), "image");
	}

	/** The first widget of this class on the screen's content, depth first. */
	private static Object firstOf(Social s, String type) {
		java.util.ArrayDeque<Object> todo = new java.util.ArrayDeque<Object>();
		todo.add(Phone.get(s.screen(), "contentScreen"));
		while (!todo.isEmpty()) {
			Object w = todo.poll();
			if (w.getClass().getName().equals(type)) {
				return w;
			}
			if (s.phone.type("unnamed.Panel").isInstance(w)) {
				todo.addAll((java.util.Vector<?>) Phone.get(w, "children"));
			}
		}
		throw new AssertionError("no " + type + " on screen " + s.screenId());
	}

	/** Moves the focus down, then up, to the link with this text, or a row that shows it, as a user does. */
	void focus(String label) {
		for (int key : new int[] {DOWN, UP}) {
			// a direction ends where a key neither moves the focus nor scrolls the screen
			for (String at = "", was = null; !shows(focused(), label) && !at.equals(was);) {
				was = at;
				key(key);
				Object content = Phone.get(screen(), "contentScreen");
				at = focused() + " " + Phone.get(content, content.getClass().getName().equals("unnamed.ScrollList") ? "contentOffsetY" : "scrollOffset");
			}
		}
		if (!shows(focused(), label)) {
			throw new AssertionError("no " + label + " on screen " + screenId() + ": " + phone.texts());
		}
	}

	private static boolean shows(Object widget, String label) {
		String text = text(widget);
		return label.equals(text) || text != null && widget.getClass().getName().equals("unnamed.BoxLayout") && text.contains(label);
	}

	/** Focuses the link with this text and follows it. */
	void choose(String label) {
		focus(label);
		key(FIRE);
	}

	/** Follows the link with this text, which ends the MIDlet; waits for the end. */
	void chooseToEnd(String label) {
		focus(label);
		phone.press(FIRE);
		Phone.waitFor("the end", 10000, phone::destroyed);
	}

	/** Types into the focused text field: FIRE opens the phone's text box, OK hands the text back. */
	void type(String text) {
		key(FIRE);
		Phone.waitFor("the text box", 10000, () -> phone.current() instanceof javax.microedition.lcdui.TextBox);
		((javax.microedition.lcdui.TextBox) phone.current()).setString(text);
		phone.command("OK");
		Phone.waitFor("the screen again", 10000, () -> !(phone.current() instanceof javax.microedition.lcdui.TextBox));
		phone.settle();
	}

	/**
	 * From the first start to the launcher home with the phone's number known: the terms accepted
	 * and the number checked, with the subscription paid for the check.
	 */
	void home() {
		waitScreen(1528);
		server.paid = true;
		choose("Accept");
		waitScreen(1502);
	}

	/** From the home, signs in to the community shown with the member's name and password, and follows this link of the form. */
	void signIn(String name, String password, String link) {
		choose("Sign in");
		waitScreen(1513);
		focus("[]");
		type(name);
		key(DOWN);
		type(password);
		choose(link);
	}

	/** The server ends every session, as a restart of it does: a new one, paid, on the same port. */
	void restartServer() throws java.io.IOException {
		int port = server.port();
		server.stop();
		server = SocialServer.start(port);
		server.paid = true;
	}

	/** From the home, the community shown's sign-up: Join on its sign-in form leads to its terms (102). */
	void join() {
		choose("Sign in");
		waitScreen(1513);
		choose("New member? Join");
		waitScreen(1527);
		choose("Join");
		waitScreen(102);
	}

	/** Types into the first empty field of the screen and follows the link with this text. */
	void fill(String text, String link) {
		focus("[]");
		type(text);
		choose(link);
	}

	/** Waits until the server has logged a line starting with this text; answers it. */
	String waitLog(String start) {
		return Phone.waitLine(server.log, start);
	}

	/**
	 * The server forgets its sessions: Home's request brings back the member sign-in (115), which
	 * shows the member who was signed in, and this member signs in there, to the home (202).
	 */
	void signInAgain(String was, String name, String password) {
		server.endSessions();
		key(HOME);
		waitScreen(-100);
		choose(" OK ");
		waitScreen(115);
		focus("[" + was + "]");
		type(name);
		key(DOWN);
		type(password);
		choose("Sign in");
		waitScreen(243);
		choose("Done");
		waitScreen(202);
	}

	/** From the member's home, the network hub (530), whatever unread count its row shows. */
	void network() {
		for (String text : phone.texts()) {
			if (text.startsWith("Network (")) {
				choose(text);
				break;
			}
		}
		waitScreen(530);
	}

	/** Follows the link with this text, which hands a URL to the phone and ends the MIDlet; answers that URL. */
	String chooseToOpen(String label) {
		int before = Phone.requests.size();
		chooseToEnd(label);
		Phone.waitFor("the phone to open a URL", 10000, () -> Phone.requests.size() > before);
		return Phone.requests.get(Phone.requests.size() - 1);
	}

	/** Once the camera's preview runs (GameCanvas.cameraState 1): FIRE takes the still, FIRE opens its menu. */
	void takePhoto() {
		Phone.waitFor("the camera", 10000, () -> (Integer) Phone.get(phone.type("unnamed.GameCanvas"), "cameraState") == 1);
		key(FIRE);
		key(FIRE);
	}

	/** Follows the link and cancels its load with Search; the server holds its answer until it can log the call. */
	void cancel(String link) {
		synchronized (server.log) {
			choose(link);
			key(SEARCH);
			Phone.waitFor("the load cancelled", 5000, () -> !loading());
		}
	}
}
