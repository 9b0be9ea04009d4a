/*
 * Builds a text input row from a stream: flag bit 8 selects a MaskedTextBox, otherwise a
 * DeviceSettings editor, sized from the declared length. Other flag bits adjust the editor,
 * restore a saved value or attach a word list, and an optional Page read last becomes the submit
 * action. FIRE on a selected row sends "itemId=text" to that action, setOverlay adds the same
 * parameter to other pages whose state matches actionMask, and write stores the row in the order
 * it was read.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class TextFieldRow extends Item {
	private TextEditor field;

	private final short offsetX;

	private final byte flags5;

	private final byte actionMask;

	private Page action;

	private boolean blink;

	public TextFieldRow(DataInputStream in) throws IOException {
		super(in);
		final TextRenderer style = Theme.getStyle(
				this.itemId, groupId, 1);
		final int focusBackground = Theme.findIndex(this.itemId,
				groupId, 5);
		final int background = Theme.findIndex(this.itemId,
				groupId, 6);
		final int borderColor = Theme.getColor(this.itemId,
				groupId, 4);

		final String value = in.readUTF();
		final short length = in.readShort();
		flags5 = in.readByte();
		final boolean passwordMode = (flags5 & 8) != 0;

		actionMask = in.readByte();

		int widthSpec;
		if ((flags5 & 1) != 0) {
			// The box is one glyph wider than length characters, measured with "6" for bit 1 and
			// "W" otherwise, and capped at height - 1: a "W" 8 pixels wide and length 10 give 88.
			widthSpec = style.stringWidth("6") * (length + 1);
		} else {
			widthSpec = style.stringWidth("W") * (length + 1);

		}

		widthSpec = Math.min(widthSpec, height - 1);

		if (passwordMode) {
			field = new MaskedTextBox(reader, style, value,
					length, width - 1, widthSpec, focusBackground,
					background, borderColor);
		} else {
			field = new DeviceSettings(style, value, length,
					width - 1, widthSpec, focusBackground, background,
					borderColor);
		}

		// Case 1 centres the box in the row and case 8 moves it to the far side: height 176 and
		// box 88 give 44 or 88.
		switch (flags & 0xd) {
		case 1:
			offsetX = (short) Math.max(0, (height - widthSpec) >> 1);
			break;
		case 8:
			offsetX = (short) Math.max(0, height - widthSpec);
			break;
		default:
			offsetX = 0;
		}

		// For MaskedTextBox each toggle reads the current constraints, so bits 1 and 4 together
		// end at NUMERIC|PASSWORD.
		if ((flags5 & 1) != 0) {
			field.togglePassword();
		}

		if ((flags5 & 4) != 0) {
			field.toggleNumeric();
		}

		if ((flags5 & 2) != 0) {
			field.onFocus(itemId);
		}

		if ((flags5 & 0x10) != 0) {
			field.loadRecord(this.itemId);
		}

		if ((flags5 & 0x20) != 0) {
			// flags5 is sign-extended, so masking with ~0x7f is nonzero only when bit 7 is set.
			field.attach(new WordTrie(in),
					(flags5 & ~0x7f) != 0);

		}

		action = new Page(in);
		action.setState(actionMask);
		// Page -1 means no action; write then emits -1 in its place.
		if (action.page == -1) {
			action = null;
		}
	}

	public final boolean isDragging() {
		return ((flags5 & 8) == 0 && (flags5 & ~0x7f) == 0);
	}

	public final boolean handleCanvas(Canvas canvas) {
		blink = !blink;
		// blink flips on each call, so a selected row returns true on every other call and only
		// then may send the word list.
		if (selected && !blink) {
			if (field.isFocusable()
					&& (flags5 & 0x40) != 0) {
				reader.sendWordList(this, field.getString());
			}
			return true;
		}
		return false;
	}

	public final boolean isContainer() {
		return true;
	}

	public final int paint(Graphics g, int yOffset) {
		final int yPos = y;
		Theme
				.drawGradient(g, colorValue, x, y - yOffset, height,
						width);

		field.drawField(g, x + offsetX, yPos - yOffset, reader.canvas.height
				- reader.canvas.softKeyBarHeight, selected);

		return yPos + width;
	}

	public final Page createPointer(int key, int repeat) {
		if (selected) {
			if (key == Item.KEY_FIRE) {
				// A true handleKey result, no action or empty text keeps FIRE from submitting.
				if (!field.handleKey(repeat, key) && action != null && field.size() > 0) {
					Item.releaseList(action);
					action.appendParams(new StringBuffer().append(
							this.itemId).append("=").append(field.getString())
							.toString());

					field.saveRecord();
					return action;
				}
			} else {
				field.handleKey(repeat, key);
			}
		}
		return null;
	}

	public final boolean backspace() {
		return field.backspace();
	}

	public final boolean isFocusable() {
		return field.handleKey(0, Item.KEY_DOWN);
	}

	public final boolean isVisibleRect() {
		return field.handleKey(0, Item.KEY_UP);
	}

	public final void setOverlay(Page source) {
		// The row's own action is skipped because createPointer already added the parameter and
		// saved the record.
		if (source.hasState(actionMask) && action != source) {
			source.appendParams(new StringBuffer().append(this.itemId)
					.append("=").append(field.getString()).toString());
			field.saveRecord();
		}
	}

	public final boolean hasState() {
		return field.getString().length() > 0;
	}

	public final void readState(DataInputStream in) throws IOException {
		if ((flags5 & 0x40) != 0) {
			if (in.available() > 0) {
				field.attach(new WordTrie(in),
						false);
			} else {
				field.attach(null, false);
			}
		}
	}

	public final Object getState() {
		return field;
	}

	public final void setState(Object state) {
		// The state is the editor object itself, so restoring swaps in the whole editor.
		field = (TextEditor) state;
	}

	public final void write(DataOutputStream out) throws IOException {
		out.writeByte(7);
		super.write(out);
		out.writeUTF(field.getString());
		out.writeShort(field.getMaxSize());
		// With an embedded word list, bit 0x20 is cleared so a reread expects no list
		// bytes; every other flag bit is kept.
		if ((flags5 & 0x20) != 0)
			out.writeByte(flags5 & ~0x20);
		else {
			out.writeByte(flags5);
		}
		out.writeByte(actionMask);
		if (action != null) {
			action.writeFull(out);
		} else {
			out.writeInt(-1);
		}
	}
}
