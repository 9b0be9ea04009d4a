import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text style of the theme: a font and a colour. The theme's font bytes are kept as they came;
 * the text is drawn with the phone's proportional system font, bold when the theme asks for it.
 */
public final class TextRenderer {
	private static TextRenderer plain;
	private static TextRenderer primary;

	private final byte[] fontData;
	private final int color;
	private final Font font;

	public TextRenderer(byte[] fontData, int color, boolean bold) {
		this.fontData = fontData;
		this.color = color;
		font = Font.getFont(Font.FACE_PROPORTIONAL, bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	/** Black plain text, for screens drawn before the theme has come. */
	public static TextRenderer getDefault() {
		if (plain == null) {
			plain = new TextRenderer(null, 0, false);
		}
		return plain;
	}

	/** Black bold text, the primary (selected) style before the theme has come. */
	public static TextRenderer getDefaultPrimary() {
		if (primary == null) {
			primary = new TextRenderer(null, 0, true);
		}
		return primary;
	}

	public int getColor() {
		return color;
	}

	public int getHeight() {
		return font.getHeight();
	}

	public int getFontHeight() {
		return font.getHeight();
	}

	/** Pixels between two lines of text. */
	public int getLineGap() {
		return 1;
	}

	public int getLineHeight() {
		return font.getHeight() + getLineGap();
	}

	public int stringWidth(String text) {
		return font.stringWidth(text);
	}

	public int textWidth(String text) {
		return font.stringWidth(text);
	}

	public Vector wrap(String text, int width) {
		return wrapText(text, width, true);
	}

	public Vector wrapText(String text, int width) {
		return wrapText(text, width, true);
	}

	/**
	 * Breaks the text into lines no wider than width, at spaces where it can and at '\n'. With
	 * trim, the space or '\n' at a break is dropped; without it every character stays in a line,
	 * so the lines' lengths add up to the text's.
	 */
	public Vector wrapText(String text, int width, boolean trim) {
		Vector lines = new Vector();
		int start = 0;
		int length = text.length();
		while (start < length) {
			int end = start;
			int lastSpace = -1;
			while (end < length && text.charAt(end) != '\n'
					&& (end == start || font.substringWidth(text, start, end + 1 - start) <= width)) {
				if (text.charAt(end) == ' ') {
					lastSpace = end;
				}
				end++;
			}
			int next = end;
			if (end < length && text.charAt(end) == '\n') {
				next = end + 1;
			} else if (end < length && lastSpace > start) {
				end = lastSpace;
				next = lastSpace + 1;
			}
			lines.addElement(text.substring(start, trim ? end : next));
			start = next;
		}
		return lines;
	}

	public int measureLines(Vector lines) {
		return lines.size() * getLineHeight();
	}

	public int getTextHeight(Vector lines) {
		return measureLines(lines);
	}

	/** Draws the lines from y down while they start above maxY; answers their height. */
	public int drawLines(Graphics g, Vector lines, int x, int y, int maxY, int anchor) {
		for (int i = 0; i < lines.size() && y + i * getLineHeight() < maxY; i++) {
			drawString(g, (String) lines.elementAt(i), x, y + i * getLineHeight(), anchor);
		}
		return measureLines(lines);
	}

	public void drawText(Graphics g, String text, int x, int y, int anchor) {
		drawString(g, text, x, y, anchor);
	}

	/** Draws the text in this style's font and colour; answers its width. */
	public int drawString(Graphics g, String text, int x, int y, int anchor) {
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, y, anchor != 0 && (anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0 ? anchor | Graphics.LEFT : anchor);
		return font.stringWidth(text);
	}
}
