/*
 * Reads a check box row from a stream, paints a square box beside word-wrapped text, and writes
 * the row back. The inherited height serves as the horizontal extent and width as the vertical
 * one, so paint returns y + width as the next row's top. FIRE flips the checked flag while the row
 * is selected, and setOverlay adds "itemId=true" or "itemId=false" to a page whose state matches
 * flags4.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CheckBoxRow extends Item {
	private final Vector lines;

	private final TextRenderer normalStyle;

	private final TextRenderer selectedStyle;

	private final int selectedBg;

	private boolean checked;

	private final int boxSize;

	private byte flags4;

	private final int fillColor;

	private final int borderColor;

	public CheckBoxRow(DataInputStream in) throws IOException {
		super(in);
		normalStyle = Theme.getStyle(this.itemId,
				this.groupId, 1);
		selectedStyle = Theme.getStyle(this.itemId,
				this.groupId, 2);
		selectedBg = Theme.findIndex(this.itemId, this.groupId,
				5);
		fillColor = Theme.findIndex(this.itemId, this.groupId, 6);
		borderColor = Theme.getColor(this.itemId, this.groupId, 4);

		String text = in.readUTF();
		checked = in.readBoolean();
		flags4 = in.readByte();
		// The box side equals the subItem 2 style's line height, and the text wraps in the rest:
		// height 176 and box 12 leave 160 pixels.
		boxSize = selectedStyle.getHeight();

		lines = selectedStyle.wrap(text,
				(this.height - 4 - boxSize));

	}

	public final int paint(Graphics g, int yOffset) {
		Theme
				.drawGradient(g, colorValue, x, y - yOffset, height,
						width);
		if (lines == null)
			return y + width;

		// A selected row draws with the subItem 1 style, an unselected one with subItem 2.
		TextRenderer style = (selected) ? normalStyle : selectedStyle;

		if (selected) {
			Theme.drawGradient(g, selectedBg, x + 4 + boxSize, y
					- yOffset, height - 4 - boxSize, width);
		}

		g.setColor(fillColor);
		Theme.drawGradient(g, fillColor, x, y - yOffset, boxSize,
				boxSize);
		g
				.setColor(borderColor);
		g
				.drawRect(x, (y - yOffset), boxSize,
						boxSize);

		style.drawLines(g, lines, x + 4 + boxSize, y + 2 - yOffset, g
				.getClipY()
				+ g.getClipHeight(), 20);

		// A checked box gets both diagonals, forming an X.
		if (checked) {
			g.drawLine(x, (y - yOffset), x + boxSize, (y - yOffset)
					+ boxSize);
			g.drawLine(x + boxSize, (y - yOffset), x, (y - yOffset)
					+ boxSize);
		}

		return y + width;
	}

	public final boolean isContainer() {
		return true;
	}

	public final Page createPointer(int key, int repeat) {
		if (key == Item.KEY_FIRE && selected) {
			checked = !checked;
		}
		return null;
	}

	public final void setOverlay(Page source) {
		if (source.hasState(flags4)) {
			source.appendParams(
					new StringBuffer().append(this.itemId)
							.append("=").append(checked).toString());
		}
	}

	public final boolean hasState() {
		return true;
	}

	public final Object getState() {
		return new Boolean(checked);
	}

	public final void setState(Object state) {
		checked = ((Boolean) state).booleanValue();
	}

	public final void write(DataOutputStream out) throws IOException {
		out.writeByte(14);
		super.write(out);
		StringBuffer b = new StringBuffer();
		// The wrapped lines go out, each followed by a newline, in place of the text that was read
		// in.
		for (int i = 0; i < lines.size(); i++) {
			b.append(lines.elementAt(i)).append("\n");
		}
		out.writeUTF(b.toString());
		out.writeBoolean(checked);
		out.writeByte(flags4);
	}
}
