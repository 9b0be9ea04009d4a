package jci;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The JCI stand-in's app for 004_part (GenericReader), a server-driven page reader: the client
 * sends app data as command 2067 (a UTF verb and its fields) and gets command 2320 back (an opcode
 * byte and its body). It answers setup with the start (opcode 100), startup with the theme (104)
 * and the loading frames (106) when asked, and each page request with a page (101) that its own
 * code lays out for the handset's screen and fonts, as the handset message told them, from the
 * page number, item id and params the client sent.
 */
final class ReaderSite implements JciServer.App {

	static final int APP_DATA = 2067;
	static final int TO_CLIENT = 2320;
	static final String VERSION = "1";

	/** What the site keeps for one client. */
	static final class Visitor {
		int width = 176;
		int height = 220;
		/** Per font: height, baseline, the widths of characters 32 to 126, one CJK width. */
		short[][] fonts;
		int visits;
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
		if (verb.equals("setup")) {
			session.server().log("setup " + in.readUTF() + " " + in.readUTF() + " " + in.readUTF() + " " + in.readUTF() + " "
					+ in.readUTF() + " " + in.readUTF());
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
			session.server().log("handset " + visitor.width + "x" + visitor.height);
		} else if (verb.equals("startup")) {
			StringBuilder wants = new StringBuilder("startup");
			while (in.available() > 0) {
				byte want = in.readByte();
				wants.append(' ').append(want == 77 ? "theme" : want == 76 ? "frames" : Byte.toString(want));
				if (want == 77) {
					theme(reply, visitor);
				} else if (want == 76) {
					frames(reply);
				}
			}
			session.server().log(wants.toString());
		} else if (verb.equals("page")) {
			int page = in.readInt();
			int itemId = in.readInt();
			String params = in.readUTF();
			String title = page(reply, visitor, session, page, itemId, params);
			session.server().log("page " + page + " " + itemId + " " + params + " -> " + title);
		} else {
			session.server().log(verb);
		}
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
		key(out, 3, 0); // background: white
		key(out, 4, 1); // lines: black
		key(out, 5, 2); // focus: light blue
		key(out, 6, 3); // fields: light grey
		out.writeByte(-1);
		out.writeInt(-2); // the soft key bar
		key(out, 2, 2);
		key(out, 3, 4);
		key(out, 4, 5);
		key(out, 5, 0);
		key(out, 6, 5);
		out.writeByte(-2);
		out.writeByte(-1);
		out.writeInt(-3); // dialogs and messages
		key(out, 3, 3);
		key(out, 4, 1);
		out.writeByte(-2);
		out.writeByte(-3);
		int[] palette = { 0xffffff, 0x000000, 0xb0c8f0, 0xe0e0e0, 0x203060, 0x808080 };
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

	/** Answers a page request with the page (opcode 101); answers the page's first text. */
	private String page(Reply reply, Visitor visitor, JciServer.Session session, int page, int itemId, String params)
			throws IOException {
		Screen screen = new Screen(visitor, page);
		switch (page) {
		case 1:
		default:
			visitor.visits++;
			screen.text(session.product() + " home", null);
			screen.text("Visit " + visitor.visits + " of " + session.client().id, null);
			screen.text("Articles", link(2, 0, "", "", 0));
			screen.text("Forms", link(3, 0, "", "", 0));
			screen.option("Bookmark page", link(-9994, 0, "", "", 0));
			screen.option("Bookmarks", link(-9993, 0, "", "", 0));
			screen.option("Exit", link(-9999, 0, "", "", 0));
			break;
		}
		reply.opcode(101);
		screen.write(reply.out);
		reply.send();
		return screen.title;
	}

	/** A link: the page the client asks for next, with its item id and params. */
	static byte[] link(int page, int itemId, String params, String confirm, int extra) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(page);
		out.writeInt(itemId);
		out.writeUTF(params);
		out.writeByte(0);
		out.writeUTF(confirm);
		out.writeByte(extra);
		return bytes.toByteArray();
	}

	/** A page being laid out: items stacked from the top of the screen, and its options menu. */
	static final class Screen {
		private final Visitor visitor;
		private final int tag;
		private final ByteArrayOutputStream itemBytes = new ByteArrayOutputStream();
		private final DataOutputStream items = new DataOutputStream(itemBytes);
		private final ByteArrayOutputStream menuBytes = new ByteArrayOutputStream();
		private final DataOutputStream menu = new DataOutputStream(menuBytes);
		private int count;
		private int options;
		private int y;
		private int nextId = 1;
		String title;

		Screen(Visitor visitor, int tag) {
			this.visitor = visitor;
			this.tag = tag;
		}

		/** The height of a line of the handset's small plain font, and the gap the reader adds. */
		int lineHeight() {
			return (visitor.fonts == null ? 14 : visitor.fonts[0][0]) + 1;
		}

		/** How many lines the text takes in the handset's small bold font at this width. */
		int lines(String text, int width) {
			int lines = 1;
			int x = 0;
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				int w = visitor.fonts == null || c < 32 || c > 126 ? 8 : visitor.fonts[3][c - 30];
				if (x + w > width) {
					lines++;
					x = 0;
				}
				x += w;
			}
			return lines;
		}

		/** Starts an item: type, id, group, x, y, its width and height, flags. */
		DataOutputStream item(int type, int height, int flags) throws IOException {
			items.writeByte(type);
			items.writeInt(nextId++);
			items.writeInt(0);
			items.writeShort(0);
			items.writeShort(y);
			items.writeShort(visitor.width);
			items.writeShort(height);
			items.writeByte(flags);
			y += height;
			count++;
			return items;
		}

		/** A text panel, a link when link is not null. */
		void text(String text, byte[] link) throws IOException {
			if (title == null) {
				title = text;
			}
			int height = lines(text, visitor.width - 6) * lineHeight() + 4;
			item(3, height, 4).writeUTF(text);
			items.writeByte(1);
			if (link == null) {
				items.writeInt(-1);
			} else {
				items.write(link);
			}
		}

		void option(String label, byte[] link) throws IOException {
			menu.writeUTF(label);
			menu.write(link);
			options++;
		}

		void write(DataOutputStream out) throws IOException {
			out.writeInt(tag);
			out.writeByte(0);
			out.writeInt(0);
			out.writeShort(count);
			out.writeShort(-1); // not timed
			out.writeByte(0);
			out.writeShort(0);
			out.writeByte(options);
			if (options > 0) {
				out.writeByte(1); // the options' state
				menuBytes.writeTo(out);
				out.writeByte(1); // a numbered list
			}
			itemBytes.writeTo(out);
			out.writeByte(0); // focus on the first selectable item
		}
	}
}
