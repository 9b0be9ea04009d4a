package jci;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Part of the JCI stand-in (see ReaderSite): one page of 004_part's reader being laid out for the
 * handset's screen and fonts, written as the client reads a page: the header (tag, kind, item
 * count, timing, flags, scroll, options menu), a fill over the whole screen, the items stacked
 * from the top, the focus. Each item is written as [byte type][int id][int group][short x, y,
 * width, height][byte flags] and its own fields; item ids are the page's tag times 100 plus a
 * count (0 for the fill), so no two pages share one.
 */
final class Screen {
	/** The state a submitting link carries; the form items that add their values carry it too. */
	static final int FORM = 1;
	static final int BANNER = 16;

	private final ReaderSite.Visitor visitor;
	final int tag;
	private final ByteArrayOutputStream itemBytes = new ByteArrayOutputStream();
	private final DataOutputStream items = new DataOutputStream(itemBytes);
	private final ByteArrayOutputStream menuBytes = new ByteArrayOutputStream();
	private final DataOutputStream menu = new DataOutputStream(menuBytes);
	private int count;
	private int options;
	private int y;
	private int next = 1;
	private boolean scrolls;
	private int flags;
	String title;

	Screen(ReaderSite.Visitor visitor, int tag) {
		this.visitor = visitor;
		this.tag = tag;
	}

	/** A link: the page the client asks for next, with its item id, params, confirm text and extra bits. */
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

	/** A link forward that the back key returns from (extra 4: push history). */
	static byte[] link(int page, String params) throws IOException {
		return link(page, 0, params, "", 4);
	}

	int width() {
		return visitor.width;
	}

	/** The height of a line of the handset's small plain font and the gap the reader adds. */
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
			if (c == '\n' || x + w > width) {
				lines++;
				x = 0;
			}
			x += w;
		}
		return lines;
	}

	/**
	 * Puts a banner at the top whose viewport scrolls the whole page within the screen above the
	 * soft key bar; items start below it.
	 */
	Screen scroll() {
		scrolls = true;
		y = BANNER;
		return this;
	}

	/** Page flags: 1 moves focus across rows, 2 lets the client keep the page in RMS. */
	Screen flags(int flags) {
		this.flags = flags;
		return this;
	}

	/** The next item's id. */
	int id() {
		return tag * 100 + next;
	}

	/** Starts an item of this type, x and size; later items go below it. */
	DataOutputStream item(int type, int x, int width, int height, int flags) throws IOException {
		items.writeByte(type);
		items.writeInt(tag * 100 + next++);
		items.writeInt(0);
		items.writeShort(x);
		items.writeShort(y);
		items.writeShort(width);
		items.writeShort(height);
		items.writeByte(flags);
		y += height;
		count++;
		return items;
	}

	private void page(byte[] link) throws IOException {
		if (link == null) {
			items.writeInt(-1);
		} else {
			items.write(link);
		}
	}

	/** A text panel (type 3), a link carrying this state when link is not null. */
	void text(String text, byte[] link, int state) throws IOException {
		if (title == null) {
			title = text;
		}
		item(3, 0, width(), lines(text, width() - 6) * lineHeight() + 4, 4).writeUTF(text);
		items.writeByte(state);
		page(link);
	}

	void text(String text, byte[] link) throws IOException {
		text(text, link, 0);
	}

	/**
	 * A text field (type 7) that submits its text with the action: flags 8 the phone's own text
	 * box, 4 masked, 0x10 filled from what was typed before, 0x20 with the word list given,
	 * 0x40 asking the server for words.
	 */
	void field(String value, int length, int flags, byte[] words, byte[] action) throws IOException {
		item(7, 0, width(), lineHeight() + 6, 0).writeUTF(value);
		items.writeShort(length);
		items.writeByte(flags);
		items.writeByte(FORM);
		if (words != null) {
			items.write(words);
		}
		page(action);
	}

	/** A check box (type 14) whose value goes with FORM links. */
	void check(String label, boolean checked) throws IOException {
		item(14, 0, width(), lineHeight() + 4, 0).writeUTF(label);
		items.writeBoolean(checked);
		items.writeByte(FORM);
	}

	/** An editable star rating (type 12) of max stars; FIRE sends the value as the link's item id. */
	void stars(int max, byte[] link) throws IOException {
		visitor.images.put(id(), "stars");
		item(12, 0, max * 16, 16, 0).writeByte(0);
		items.writeByte(max);
		items.writeBoolean(true);
		items.writeByte(FORM);
		page(link);
	}

	/** A date picker (type 9): year, month (0 is January) and day rows over a month grid. */
	void date(int year, int month, byte[] link) throws IOException {
		item(9, 0, width(), 2 * (lineHeight() + 2) + 7 * (lineHeight() + 3), 0).writeShort(year);
		items.writeByte(month);
		items.writeByte(0);
		page(link);
	}

	/** A tab selector (type 1): LEFT and RIGHT open the neighbouring tab's page. */
	void tabs(String[] labels, byte[][] links, int selected) throws IOException {
		item(1, 0, width(), lineHeight() + 6, 0).writeByte(labels.length);
		for (int i = 0; i < labels.length; i++) {
			items.writeUTF(labels[i]);
			items.write(links[i]);
		}
		items.writeByte(selected);
		items.writeByte(1);
	}

	/** A table (type 6) with a header; with a link its rows are chosen, FIRE sends the row as the item id. */
	void table(String[] header, String[][] rows, byte[] link) throws IOException {
		item(6, 0, width(), (rows.length + 1) * (lineHeight() + 3) + 2, 0).writeByte(rows.length);
		items.writeByte(header.length);
		items.writeByte(header.length - 1);
		items.writeBoolean(true);
		items.writeBoolean(true);
		for (String h : header) {
			items.writeUTF(h);
		}
		for (String[] row : rows) {
			for (String cell : row) {
				items.writeUTF(cell);
			}
		}
		for (int i = 0; i < header.length; i++) {
			items.writeByte(4); // left aligned
		}
		page(link);
	}

	/** A live table (type 17) that asks for new rows every seconds; its action sends the row. */
	void liveTable(String[] header, String[][] rows, int seconds, byte[] action) throws IOException {
		item(17, 0, width(), (rows.length + 1) * (lineHeight() + 3) + 2, 0).writeByte(rows.length);
		items.writeByte(header.length);
		items.writeByte(0);
		items.writeBoolean(true);
		items.writeShort(seconds);
		items.writeByte(header.length);
		items.writeInt(0);
		for (String h : header) {
			items.writeUTF(h);
		}
		for (String[] row : rows) {
			items.writeInt(0);
			for (String cell : row) {
				items.writeUTF(cell);
			}
		}
		for (int i = 0; i < header.length; i++) {
			items.writeByte(4);
		}
		page(action);
	}

	/** A map (type 13) of side-pixel cells, 3 by 3 on screen, panning within -5..5; FIRE sends the centre. */
	void map(int side, byte[] link) throws IOException {
		visitor.images.put(id(), "map");
		item(13, (width() - 3 * side) / 2, 3 * side, 3 * side, 0).writeByte(3);
		items.writeByte(3);
		items.writeByte(-5);
		items.writeByte(5);
		items.writeByte(-5);
		items.writeByte(5);
		items.writeShort(side);
		items.writeByte(FORM);
		page(link);
	}

	/** A media item (type 10) playing the locator, mode 1: status, time and volume. */
	void media(String locator, int repeat) throws IOException {
		item(10, 0, width(), 2 * (lineHeight() + 3) + 8, 0).writeUTF(locator);
		items.writeByte(1);
		items.writeByte(repeat);
	}

	/** A video row (type 11): the screen down to its control bar at the bottom, playing the locator. */
	void video(String locator) throws IOException {
		item(11, 0, width(), 2 * (lineHeight() + 3) + 8, 0).writeUTF(locator);
		items.writeByte(1);
	}

	/** A ticker (type 18) that asks for a new headline every seconds. */
	void ticker(String text, int seconds) throws IOException {
		item(18, 0, width(), lineHeight() + 4, 0).writeUTF(text);
		items.writeByte(seconds);
		items.writeByte(0);
	}

	/** Scrolling text (type 8). */
	void scroller(String text) throws IOException {
		item(8, 0, width(), lineHeight() + 4, 0).writeUTF(text);
	}

	/**
	 * An image block (type 16) of this height, refreshed every seconds: its background image and
	 * its children, by key: 1 an icon of size pixels, 2 a label, 3 a bar.
	 */
	void block(int height, int seconds, int[] keys, int[] kinds, int size) throws IOException {
		visitor.images.put(id(), "block");
		item(16, 0, width(), height, 0).writeShort(seconds);
		items.writeShort(width());
		items.writeShort(height);
		items.writeByte(1);
		items.writeByte(keys.length);
		for (int i = 0; i < keys.length; i++) {
			items.writeInt(keys[i]);
			items.writeByte(kinds[i]);
			if (kinds[i] == 1) {
				items.writeShort(size);
				visitor.images.put(keys[i], "icon");
			}
		}
	}

	/** An animated image (type 2) of frames cells, looping, with a caption and a link. */
	void animation(int frames, int size, String caption, byte[] link) throws IOException {
		visitor.images.put(id(), "anim" + frames);
		item(2, (width() - size) / 2, size, size, 0).writeByte(0);
		page(link);
		items.writeByte(frames);
		items.writeByte(3); // looping, animated
		items.writeByte(127); // endless
		items.writeUTF(caption);
		items.writeInt(250);
		items.writeByte(0);
		items.writeBoolean(false);
	}

	/** An option of the page's menu. */
	void option(String label, byte[] link) throws IOException {
		menu.writeUTF(label);
		menu.write(link);
		options++;
	}

	void write(DataOutputStream out) throws IOException {
		out.writeInt(tag);
		out.writeByte(0);
		out.writeInt(0);
		out.writeShort(count + (scrolls ? 2 : 1));
		out.writeShort(-1); // not timed
		out.writeByte(flags);
		out.writeShort(0);
		out.writeByte(options);
		if (options > 0) {
			out.writeByte(-1); // the options carry no form values
			menuBytes.writeTo(out);
			out.writeByte(1); // a numbered list
		}
		// The fill: a themed box (type 5, kind 1: its background alone) over the whole screen
		// under the items, so that nothing shown before stays on the screen.
		out.writeByte(5);
		out.writeInt(tag * 100);
		out.writeInt(0);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(width());
		out.writeShort(visitor.height);
		out.writeByte(0);
		out.writeByte(1);
		out.writeShort(0); // no sizes of its own
		if (scrolls) {
			visitor.images.put(1, "banner");
			int bar = lineHeight() + 5;
			out.writeByte(100);
			out.writeInt(1);
			out.writeInt(0);
			out.writeShort(0);
			out.writeShort(0);
			out.writeShort(width());
			out.writeShort(BANNER);
			out.writeByte(0);
			out.writeBoolean(true); // its image comes from the server
			out.writeByte(0);
			out.writeInt(-1); // no link
			out.writeBoolean(true); // a viewport over the page
			out.writeShort(visitor.height - bar);
			out.writeShort(count + 1);
		}
		itemBytes.writeTo(out);
		out.writeByte(0); // focus on the first selectable item
	}
}
