/*
 * Displays a bar pinned to the bottom of the canvas and drives a Component chosen by flags3,
 * passing it the title, styles and colours resolved from Theme. The row clears its area to black
 * on the first paint and after show, hide or release, then paints a gradient and the component.
 * When flags3 is non-negative and the key is not a digit, dir 8 resets the component, '#' hides it
 * and '*' shows it.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

final class TextRow extends Item {
	private final String title;

	private final TextRenderer normalStyle;

	private final TextRenderer activeStyle;

	private final Component painter;

	private boolean dirty = true;

	private final int textColor;
	private final int borderColor;
	private final int iconColor;
	private final int yTop;

	private final byte flags3;

	public TextRow(DataInputStream in) throws IOException {
		super(in);
		title = in.readUTF();
		flags3 = in.readByte();

		// With canvas height 208 and width 30, the bar starts at y 178.
		yTop = reader.canvas.height - this.width;

		normalStyle = Theme.getStyle(this.itemId,
				this.groupId, 1);
		activeStyle = Theme.getStyle(this.itemId,
				this.groupId, 2);
		textColor = Theme.getColor(this.itemId,
				this.groupId, 4);
		borderColor = Theme.findIndex(this.itemId, this.groupId,
				6);
		iconColor = Theme.findIndex(this.itemId, this.groupId, 5);

		painter = Component.create(flags3);
	}

	public final void onStart() {
		painter.setLabel(title);
		painter.setBounds(176, 144, height, yTop);
		painter.setIndex(1);
	}

	public final Page createPointer(int dir, int key) {
		if (flags3 > -1 && (key < '0' || key > '9')) {
			switch (dir) {
			case 8:
				painter.reset();
				break;
			}

			switch (key) {
			case '#':
				painter.hide();
				break;

			case '*':
				painter.show();
				break;
			}
		}
		return null;
	}

	public final int paint(Graphics g, int maxHeight) {
		// The area is cleared to black while it is marked dirty or painter.isFocusable() is false,
		// then the mark is dropped.
		if (dirty || !painter.isFocusable()) {
			g.setColor(0);
			g.fillRect(x, y, height, yTop);
			dirty = false;
		}

		int pos = yTop;
		// On the one device model named by the JCI-Device-Model property, the bar rises 12 pixels
		// while painter.getValue() is nonzero.
		if (((MIDlet) reader).getAppProperty(
				"JCI-Device-Model").startsWith("lg-pm350"))
			pos = painter.getValue() != 0 ? yTop - 12 : yTop;

		Theme.drawGradient(g, colorValue, x, pos, height, width);
		painter.paint(g, x, pos, height, normalStyle, activeStyle,
				iconColor, borderColor, textColor, true);

		return width;
	}

	public final boolean isDragging() {
		return true;
	}

	public final boolean handleCanvas(Canvas canvas) {
		// Without flag bit 4 the bar region is repainted on each call; with it, the result comes
		// from painter.consumeDirty().
		if ((flags3 & 4) == 0) {
			canvas.repaint(x, yTop, height, width);
			return false;
		} else {
			return painter.consumeDirty();
		}
	}

	public final void onRelease() {
		painter.activate();
		dirty = true;
	}

	public final void onShow() {
		painter.isVisible();
		dirty = true;
	}

	public final void onHide() {
		dirty = true;
	}

	public final void write(DataOutputStream out) throws IOException {
		out.writeByte(11);
		super.write(out);
		out.writeUTF(title);
		out.writeByte(flags3);
	}
}
