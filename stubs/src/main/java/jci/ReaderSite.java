package jci;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The JCI stand-in's app for 004_part (GenericReader), a server-driven page reader. The client
 * sends app data as command 2067 (a UTF verb and its fields) and gets command 2320 back (an opcode
 * byte and its body). The site answers setup with the start (opcode 100), startup with the theme
 * (104) and the loading frames (106) when asked, page requests with pages (101, see Screen) that
 * its own code lays out for the handset's screen and fonts from the page, item id and params the
 * client sent, image requests with PNGs it draws (110, 112), word list requests with the words of
 * its dictionary (113) and item updates with new item state (114); news on the live page makes it
 * ask the client to fetch that page again (109). Some links ask for a notice (105, 8193), store
 * housekeeping (103), media control (50, 51) or a dropped connection instead of a page.
 */
public final class ReaderSite implements JciServer.App {

	static final int APP_DATA = 2067;
	static final int TO_CLIENT = 2320;
	static final String VERSION = "1";
	static final String[] WORDS = { "network", "new", "news", "newspaper", "night", "note", "sport", "sports", "weather",
			"week", "world" };

	/** What the site keeps for one client. */
	static final class Visitor {
		int width = 176;
		int height = 220;
		/** Per font: height, baseline, the widths of characters 32 to 126, one CJK width. */
		short[][] fonts;
		int visits;
		int updates;
		int headlines;
		/** How often the site asked the client to fetch the live page again (109). */
		int refreshes;
		/** What the images of the pages sent are, by item id (by board id for map cells). */
		final Map<Integer, String> images = new HashMap<Integer, String>();
	}

	public void receive(JciServer.Session session, int type, int command, DataInputStream in) throws IOException {
		if (command != APP_DATA) {
			session.server().log("message " + command + " for no one");
			return;
		}
		JciServer.Client client = session.client();
		if (!(client.state instanceof Visitor)) {
			client.state = new Visitor();
		}
		Visitor visitor = (Visitor) client.state;
		String verb = in.readUTF();
		Reply reply = new Reply(session);
		StringBuilder log = new StringBuilder(verb);
		if (verb.equals("setup")) {
			for (int i = 0; i < 6; i++) {
				log.append(' ').append(in.readUTF());
			}
			reply.opcode(100);
			reply.out.writeInt(1);
			reply.out.writeInt(0);
			reply.out.writeUTF("");
			reply.out.writeUTF(VERSION);
			reply.out.writeBoolean(true); // the theme record's flag
			reply.out.writeBoolean(true); // the frames record's flag
			reply.out.writeBoolean(true); // animated transitions
			reply.out.writeUTF("");
			reply.out.writeInt(200000); // memory for images
			reply.out.writeBoolean(true); // send the handset message
			reply.out.writeByte(0);
			reply.send();
		} else if (verb.equals("handset")) {
			in.readLong();
			visitor.width = in.readInt();
			visitor.height = in.readInt();
			in.readUTF();
			visitor.fonts = new short[6][98];
			for (short[] font : visitor.fonts) {
				for (int i = 0; i < font.length; i++) {
					font[i] = in.readShort();
				}
			}
			log.append(' ').append(visitor.width).append('x').append(visitor.height);
		} else if (verb.equals("startup")) {
			while (in.available() > 0) {
				byte want = in.readByte();
				log.append(want == 77 ? " theme" : want == 76 ? " frames" : " " + want);
				if (want == 77) {
					theme(reply, visitor);
				} else if (want == 76) {
					frames(reply);
				}
			}
		} else if (verb.equals("size")) {
			visitor.width = in.readInt();
			visitor.height = in.readInt();
			log.append(' ').append(visitor.width).append('x').append(visitor.height);
		} else if (verb.equals("page")) {
			int page = in.readInt();
			int itemId = in.readInt();
			String params = in.readUTF();
			log.append(' ').append(page).append(' ').append(itemId).append(' ').append(params);
			log.append(" -> ").append(page(reply, visitor, session, page, itemId, params));
		} else if (verb.equals("2pass") || verb.equals("image")) {
			log.append(' ').append(in.readInt());
			for (int id; (id = in.readInt()) != -1;) {
				int h = in.readInt();
				int w = in.readInt();
				log.append(' ').append(id).append('/').append(h).append('/').append(w);
				image(reply, visitor, verb.equals("image") ? 112 : 110, id, h, w);
			}
			if (verb.equals("2pass")) {
				log.append(" media ").append(in.readInt());
			}
		} else if (verb.equals("wordlist")) {
			int id = in.readInt();
			String text = in.readUTF();
			List<String> words = new ArrayList<String>();
			for (String word : WORDS) {
				if (word.startsWith(text.toLowerCase())) {
					words.add(word);
				}
			}
			log.append(' ').append(id).append(' ').append(text).append(" -> ").append(words);
			reply.opcode(113);
			if (!words.isEmpty()) {
				reply.out.write(trie(words));
			}
			reply.send();
		} else if (verb.equals("ti")) {
			int id = in.readInt();
			reply.opcode(114);
			reply.out.writeInt(id);
			reply.out.writeByte(2); // replace the text
			reply.out.writeUTF("Headline " + ++visitor.headlines);
			reply.send();
			log.append(' ').append(id).append(" -> Headline ").append(visitor.headlines);
			if (visitor.headlines % 4 == 0) {
				// news: the live page (tag 5) is to be fetched again
				reply.opcode(109);
				reply.out.writeByte(1);
				reply.out.writeInt(5);
				reply.out.writeInt(0);
				reply.send();
				visitor.refreshes++;
				log.append(", refresh 5");
			}
		} else if (verb.equals("t")) {
			int id = in.readInt();
			int rows = in.readByte();
			int columns = in.readByte();
			int round = ++visitor.updates;
			reply.opcode(114);
			reply.out.writeInt(id);
			for (int row = 0; row < rows; row++) {
				reply.out.writeByte(row);
				reply.out.writeInt(-1);
				for (int column = 0; column < columns; column++) {
					reply.out.writeUTF(column == 0 ? "Team " + (row + 1) : Integer.toString(round * (row + 1)));
				}
			}
			reply.out.writeByte(-1);
			reply.send();
			log.append(' ').append(id).append(" -> round ").append(round);
		} else if (verb.equals("c")) {
			int id = in.readInt();
			in.readShort();
			in.readShort();
			int round = ++visitor.updates;
			int n = in.readShort();
			reply.opcode(114);
			reply.out.writeInt(id);
			reply.out.writeByte(n);
			for (int i = 0; i < n; i++) {
				int key = in.readInt();
				int kind = in.readByte();
				reply.out.writeInt(key);
				reply.out.writeShort(4 + 40 * i);
				reply.out.writeShort(4 + (round % 2) * 10);
				if (kind == 2) {
					reply.out.writeUTF("Update " + round);
				} else if (kind == 3) {
					reply.out.writeShort(10 + round % 30);
					reply.out.writeShort(8);
				}
			}
			reply.send();
			log.append(' ').append(id).append(" -> Update ").append(round);
		}
		session.server().log(log.toString());
	}

	/** One or more 2320 messages to the client. */
	static final class Reply {
		private final JciServer.Session session;
		private ByteArrayOutputStream bytes;
		DataOutputStream out;

		Reply(JciServer.Session session) {
			this.session = session;
		}

		/** Starts a message with this opcode; the body goes to out. */
		void opcode(int opcode) throws IOException {
			bytes = new ByteArrayOutputStream();
			out = new DataOutputStream(bytes);
			out.writeByte(opcode);
		}

		void send() throws IOException {
			session.send(4, TO_CLIENT, bytes);
		}
	}

	/**
	 * The theme: colour and text-style keys (a sub item's digit under an optional -1 pushed id:
	 * -1 menu, -2 soft keys, -3 dialogs), the palette, the text styles with the font bytes, and the
	 * multitap keymap.
	 */
	private static void theme(Reply reply, Visitor visitor) throws IOException {
		reply.opcode(104);
		DataOutputStream out = reply.out;
		out.writeBoolean(true);
		key(out, 1, 1); // selected text: bold
		key(out, 2, 0); // text: plain
		key(out, 3, 0); // background: cream
		key(out, 4, 1); // lines: black
		key(out, 5, 2); // focus: light blue
		key(out, 6, 3); // fields: light grey
		out.writeByte(-1);
		out.writeInt(-2); // the soft key bar
		key(out, 2, 2);
		key(out, 3, 4);
		key(out, 4, 5);
		key(out, 5, 6);
		key(out, 6, 5);
		out.writeByte(-2);
		out.writeByte(-1);
		out.writeInt(503); // the live page's bar
		key(out, 3, 5);
		out.writeByte(-2);
		out.writeByte(-1);
		out.writeInt(-3); // dialogs and messages
		key(out, 3, 3);
		key(out, 4, 1);
		out.writeByte(-2);
		out.writeByte(-3);
		int[] palette = { 0xfff8d0, 0x000000, 0xb0c8f0, 0xe0e0e0, 0x203060, 0x808080, 0xffffff };
		out.writeInt(palette.length);
		for (int rgb : palette) {
			out.writeInt(rgb);
		}
		out.writeInt(3); // style slots
		out.writeInt(2); // font groups: plain, bold
		for (int bold = 0; bold < 2; bold++) {
			out.writeBoolean(bold == 1);
			byte[] font = fontBytes(visitor.fonts == null ? null : visitor.fonts[bold * 3]);
			out.writeInt(font.length);
			out.write(font);
			out.writeInt(bold + 1);
			out.writeInt(0x000000); // colour
			out.writeInt(bold); // style slot
			if (bold == 1) {
				out.writeInt(0xffffff);
				out.writeInt(2);
			}
		}
		out.writeUTF(" 0|.,?!1|abc2|def3|ghi4|jkl5|mno6|pqrs7|tuv8|wxyz9|*|#");
		reply.send();
	}

	private static void key(DataOutputStream out, int subItem, int value) throws IOException {
		out.writeByte(subItem);
		out.writeInt(value);
	}

	/** The font bytes: the metrics the handset reported for that font. */
	private static byte[] fontBytes(short[] metrics) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; metrics != null && i < metrics.length; i++) {
			out.writeShort(metrics[i]);
		}
		return bytes.toByteArray();
	}

	/** The loading animation: a strip of four 24-pixel frames, 150 ms apart, centred. */
	private static void frames(Reply reply) throws IOException {
		reply.opcode(106);
		reply.out.writeBoolean(true);
		byte[] strip = png(96, 24, 4, 0x203060);
		reply.out.writeInt(strip.length);
		reply.out.write(strip);
		reply.out.writeShort(4);
		reply.out.writeShort(150);
		reply.out.writeByte(0);
		reply.send();
	}

	/**
	 * A PNG of frames cells side by side, each a square of the colour that grows from cell to
	 * cell on a white ground.
	 */
	static byte[] png(int width, int height, int frames, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(new Color(rgb));
		int cell = image.getWidth() / Math.max(1, frames);
		for (int i = 0; i < frames; i++) {
			int side = Math.min(cell, image.getHeight()) * (i + 1) / frames;
			g.fillRect(i * cell + (cell - side) / 2, (image.getHeight() - side) / 2, side, side);
		}
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	/** A PNG filled with one colour. */
	static byte[] fill(int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	/** The colour of the map cell at packed coordinates: column + 128 in the high byte, row + 128 in the low one. */
	static int cellColour(int packed) {
		return ((packed >> 8) + (packed & 0xff)) % 2 == 0 ? 0x30a030 : 0x3060c0;
	}

	/**
	 * One image of the page: 110 for the page (2pass) or 112 for a bookmark (image), [int id,
	 * int h, int w] then two image lengths and the images. The id and sizes are the client's
	 * frame key: the item id with its width and height, a map cell's packed coordinates with its
	 * side and the map's id.
	 */
	private static void image(Reply reply, Visitor visitor, int opcode, int id, int h, int w) throws IOException {
		String kind = visitor.images.containsKey(w) ? visitor.images.get(w) : visitor.images.get(id);
		byte[] first;
		byte[] second = new byte[0];
		if ("map".equals(kind)) {
			first = fill(h, h, cellColour(id));
		} else if ("stars".equals(kind)) {
			first = png(h, w, 1, 0xe0a000);
			second = png(h, w, 1, 0xc0c0c0);
		} else if (kind != null && kind.startsWith("anim")) {
			int frames = Integer.parseInt(kind.substring(4));
			first = png(h * frames, w, frames, visitor.refreshes % 2 == 0 ? 0xc03030 : 0x3030c0);
		} else if (kind != null) {
			first = fill(h, w, "banner".equals(kind) ? 0x203060 : "icon".equals(kind) ? 0xe07000 : 0x90b0d0);
		} else {
			first = new byte[0];
		}
		reply.opcode(opcode);
		reply.out.writeInt(id);
		reply.out.writeInt(h);
		reply.out.writeInt(w);
		reply.out.writeInt(first.length);
		reply.out.writeInt(second.length);
		reply.out.write(first);
		reply.out.write(second);
		reply.send();
	}

	/** A ternary search tree node: left smaller, right the next letter, middle greater; upper case ends a word. */
	private static final class Node {
		char c;
		Node left, right, middle;
	}

	/**
	 * The words as the client's WordTrie reads them: the root letter, then for each node either
	 * its left child's letter (when it has all three children) or bits 4, 2, 1 for left, right,
	 * middle, and then each child's letter followed by the child.
	 */
	static byte[] trie(List<String> words) throws IOException {
		Node root = null;
		for (String word : words) {
			root = insert(root, word, 0);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(root.c);
		write(out, root);
		return bytes.toByteArray();
	}

	private static Node insert(Node node, String word, int i) {
		char c = word.charAt(i);
		if (node == null) {
			node = new Node();
			node.c = c;
		}
		char here = Character.toLowerCase(node.c);
		if (c < here) {
			node.left = insert(node.left, word, i);
		} else if (c > here) {
			node.middle = insert(node.middle, word, i);
		} else if (i == word.length() - 1) {
			node.c = Character.toUpperCase(node.c);
		} else {
			node.right = insert(node.right, word, i + 1);
		}
		return node;
	}

	private static void write(DataOutputStream out, Node node) throws IOException {
		Node[] children = { node.left, node.right, node.middle };
		if (node.left != null && node.right != null && node.middle != null) {
			out.writeByte(node.left.c);
			write(out, node.left);
			children[0] = null;
		} else {
			out.writeByte((node.left != null ? 4 : 0) | (node.right != null ? 2 : 0) | (node.middle != null ? 1 : 0));
		}
		for (Node child : children) {
			if (child != null) {
				out.writeByte(child.c);
				write(out, child);
			}
		}
	}

	/** A page's params, split at '|'. */
	private static String[] split(String params) {
		return params.length() == 0 ? new String[0] : params.split("\\|");
	}

	/** Answers a page request; answers what it sent. */
	private String page(Reply reply, Visitor visitor, JciServer.Session session, int page, int itemId, String params)
			throws IOException {
		Screen screen = new Screen(visitor, page);
		String product = session.product();
		switch (page) {
		case 41:
			reply.opcode(105);
			reply.out.writeUTF("Notice from the server: " + visitor.visits + " visits so far.");
			reply.send();
			return "notice";
		case 42:
		case 43: {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(1);
			out.writeByte(page == 42 ? 11 : 10);
			out.writeUTF(page == 42 ? "This page has moved; back you go." : "Read more on the web: http://localhost/reader");
			session.send(4, 8193, bytes);
			return "notice " + (page == 42 ? 11 : 10);
		}
		case 44:
			session.close();
			return "connection dropped";
		case 85:
		case 86:
			reply.opcode(103); // free 1 byte or more, or delete every store
			reply.out.writeInt(page == 85 ? -2 : -3);
			reply.out.writeInt(page == 85 ? 1 : 0);
			reply.send();
			screen.text(page == 85 ? "Space freed" : "Stores deleted", null);
			screen.text("Home", Screen.link(1, 0, "", "", 0));
			break;
		case 7:
			if (params.contains("remote=stop")) {
				reply.opcode(50);
				reply.out.writeByte(2);
				reply.send();
				reply.opcode(51);
				reply.out.writeByte(1);
				reply.send();
			}
			screen.text(params.contains("remote=stop") ? "Media: stopped by the server" : "Media", null);
			screen.media("rtsp://localhost/jingle.amr", 0);
			screen.text("Stop from the server", Screen.link(7, 0, "remote=stop", "", 0));
			screen.video("rtsp://localhost/camera.3gp");
			screen.option("Home", Screen.link(1, ""));
			screen.option("Exit", Screen.link(-9999, 0, "", "", 0));
			break;
		case 2:
			screen.text("Articles", null);
			screen.text("Article 1", Screen.link(21, "from=articles"));
			screen.text("Article 2", Screen.link(22, "from=articles"));
			screen.option("Home", Screen.link(1, ""));
			screen.option("Exit", Screen.link(-9999, 0, "", "", 0));
			break;
		case 21:
		case 22:
			screen.text("Article " + (page - 20), null);
			screen.text("Reached " + params + ". A page without a menu.", null);
			screen.text("Bookmark this", Screen.link(-9994, 0, "", "", 0));
			screen.text("Home", Screen.link(1, ""));
			break;
		case 3:
			screen.text("Forms", null);
			screen.text("Text", Screen.link(30, ""));
			screen.text("Choices", Screen.link(31, "tab=0"));
			screen.text("Date", Screen.link(32, ""));
			screen.text("Map", Screen.link(33, ""));
			break;
		case 30:
			screen.text("Text form", null);
			screen.text("Type a word: a key pressed again gives its next letter; words that fit show above the"
					+ " field, UP picks one and FIRE takes it. FIRE again sends the word.", null);
			screen.field("", 20, 0x60, trie(java.util.Arrays.asList(WORDS)), Screen.link(35, 0, "form=word", "", 4));
			screen.field("", 12, 0x1c, null, null);
			screen.check("Subscribe", false);
			screen.stars(5, Screen.link(35, 0, "form=stars", "", 4));
			screen.text("Send", Screen.link(35, 0, "form=text", "", 4), Screen.FORM);
			break;
		case 31: {
			int tab = params.startsWith("tab=") ? Integer.parseInt(params.substring(4)) : 0;
			String[] tabs = { "Week", "Month", "Year" };
			byte[][] links = new byte[3][];
			for (int i = 0; i < 3; i++) {
				links[i] = Screen.link(31, 0, "tab=" + i, "", 0);
			}
			screen.tabs(tabs, links, tab);
			screen.text("Choices: " + tabs[tab], null);
			screen.table(new String[] { "Day", "Forecast" },
					new String[][] { { "Mon", "Sun " + (tab + 20) }, { "Tue", "Rain " + (tab + 15) }, { "Wed", "Wind " + (tab + 18) } },
					Screen.link(35, 0, "form=table", "", 4));
			screen.liveTable(new String[] { "Team", "Score" }, new String[][] { { "Team 1", "0" }, { "Team 2", "0" } }, 1,
					Screen.link(35, 0, "form=scores", "", 4));
			break;
		}
		case 32:
			screen.text("Date", null);
			screen.date(2008, 0, Screen.link(35, 0, "form=date", "", 4));
			break;
		case 33:
			screen.scroll();
			screen.text("Map: arrows pan, FIRE sends the centre", null);
			screen.map(32, Screen.link(35, 0, "form=map", "", 4));
			screen.text("Legend: the squares are green where row and column add up to an even number and blue"
					+ " where they add up to an odd one. Drag the page to scroll it; the back key goes back.", null);
			break;
		case 35:
			screen.text("You sent", null);
			screen.text("item " + itemId, null);
			for (String param : split(params)) {
				screen.text(param, null);
			}
			screen.text("Home", Screen.link(1, ""));
			break;
		case 5:
			screen.text("Live", null);
			screen.ticker("Headline 0", 1);
			screen.scroller("Scores, weather and news all day long");
			screen.block(40, 1, new int[] { 501, 502, 503 }, new int[] { 1, 2, 3 }, 16);
			screen.animation(3, 24, "Live now", Screen.link(35, 0, "form=live", "", 4));
			screen.video("rtsp://localhost/camera.3gp");
			screen.option("Bookmark page", Screen.link(-9994, 0, "", "", 0));
			screen.option("Bookmarks", Screen.link(-9993, 0, "", "", 0));
			screen.option("Home", Screen.link(1, ""));
			break;
		case 8:
			screen.scroll();
			screen.text("More", null);
			screen.text("Clear history", Screen.link(81, 0, "", "Clear the history?", 4));
			screen.text("Notice", Screen.link(41, ""));
			screen.text("Moved page", Screen.link(42, ""));
			screen.text("Web notice", Screen.link(43, ""));
			screen.text("Drop connection", Screen.link(44, ""));
			screen.text("Call us", Screen.link(-9995, 0, "5550100", "", 0));
			screen.text("Website", Screen.link(-9998, 0, "http://localhost/reader", "", 0));
			screen.text("Website and exit", Screen.link(-9989, 0, "http://localhost/reader/bye", "", 0));
			screen.text("News", Screen.link(-9996, 0, "news", "", 0));
			screen.text("Saved page", Screen.link(84, ""));
			screen.text("Free space", Screen.link(85, ""));
			screen.text("Clear all", Screen.link(86, ""));
			break;
		case 81:
			reply.opcode(103); // clear the history
			reply.out.writeInt(-1);
			reply.out.writeInt(-1);
			reply.send();
			screen.text("History cleared", null);
			screen.text("Home", Screen.link(1, 0, "", "", 0));
			break;
		case 84:
			screen.flags(2);
			screen.text("Saved page " + ++visitor.updates, null);
			screen.text("Kept on the phone", null);
			screen.text("Home", Screen.link(1, ""));
			break;
		case -9990:
			screen.text("Back in " + product, null);
			screen.text("From " + params, null);
			screen.text("Home", Screen.link(1, ""));
			break;
		default:
			visitor.visits++;
			screen.text(product + " home", null);
			screen.text("Visit " + visitor.visits + " of " + session.client().id, null);
			if (!product.equals("reader")) {
				screen.text("Back to reader", Screen.link(-9991, 0, "product=reader|home", "", 0));
			}
			screen.text("Articles", Screen.link(2, 0, "", "", 0x84));
			screen.text("Forms", Screen.link(3, ""));
			screen.text("Live", Screen.link(5, ""));
			screen.text("Media", Screen.link(7, ""));
			screen.text("More", Screen.link(8, ""));
			screen.option("Articles", Screen.link(2, 0, "", "", 0x84));
			screen.option("Forms", Screen.link(3, ""));
			screen.option("Bookmark page", Screen.link(-9994, 0, "", "", 0));
			screen.option("Bookmarks", Screen.link(-9993, 0, "", "", 0));
			screen.option("Exit", Screen.link(-9999, 0, "", "", 0));
			break;
		}
		reply.opcode(101);
		screen.write(reply.out);
		reply.send();
		return screen.title;
	}
}
