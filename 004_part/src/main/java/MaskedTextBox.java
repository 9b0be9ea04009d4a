/*
 * Edits text through the platform TextBox screen while drawing the current text inline in a
 * bordered, scrollable box. Backspace and keys other than up and down suspend the reader's
 * connection, remember the shown screen and display this box; the OK command rewraps the text,
 * goes back to that screen and resumes the connection. With PASSWORD set, the inline copy is one
 * asterisk per character. loadRecord and saveRecord keep the text in the Mem3Tap record store
 * under a kind byte, so a value saved for a kind is restored by a later loadRecord for that kind.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

final class MaskedTextBox extends TextBox implements TextEditor,
		CommandListener {
	private int height;

	private int width;

	private final GenericReader reader;

	private final Command okCommand;

	private Displayable returnScreen;

	private final int focusBackground;

	private final int background;

	private final int borderColor;

	private final TextRenderer font;

	private Vector wrappedLines;

	private int recordId;

	private int kind;

	private int contentHeight;

	private int scrollOffset;

	MaskedTextBox(GenericReader reader, TextRenderer font, String value,
			int length, int height, int width, int focusBackground,
			int background, int borderColor) {
		super("Input Text:", value, length, 0);
		this.reader = reader;

		okCommand = new Command("OK", Command.OK, 1);

		addCommand(okCommand);
		setCommandListener(this);

		this.font = font;
		this.focusBackground = focusBackground;
		this.background = background;
		this.borderColor = borderColor;
		this.height = height;
		this.width = width;

		// -1 in both means no record yet: saveRecord does nothing until loadRecord sets kind, and
		// it adds a new record while recordId stays -1.
		recordId = -1;
		kind = -1;

		wrappedLines = this.font.wrap(getString(), this.width - 2);
	}

	/**
	 * PASSWORD ends up set either way, so the inline text is remasked at once.
	 */
	public final void toggleNumeric() {
		if ((getConstraints() & TextField.NUMERIC) != 0)
			setConstraints(TextField.NUMERIC | TextField.PASSWORD);
		else
			setConstraints(TextField.PASSWORD);

		maskText();
	}

	public final void togglePassword() {
		if ((getConstraints() & TextField.PASSWORD) != 0) {
			setConstraints(TextField.NUMERIC | TextField.PASSWORD);
			return;
		}

		setConstraints(TextField.NUMERIC);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			if ((getConstraints() & TextField.PASSWORD) != 0) {
				maskText();
			} else {
				wrappedLines = font.wrap(getString(), width - 2);
			}

			Display.getDisplay(reader).setCurrent(returnScreen);

			reader.resumeConnection();
		}
	}

	private void maskText() {
		StringBuffer mask = new StringBuffer();

		// One asterisk per character, so "abc" shows as "***".
		for (int i = getString().length() - 1; i >= 0; i--) {
			mask.append('*');
		}

		wrappedLines = font.wrap(mask.toString(), width - 2);
	}

	public final void attach(WordTrie wordList, boolean spell) {
	}

	public final void onFocus(int keyType) {
	}

	public final int drawField(Graphics g, int x, int y, int maxHeight,
			boolean hasFocus) {
		if (hasFocus)
			Theme.drawGradient(g, focusBackground, x, y, width, height);
		else
			Theme.drawGradient(g, background, x, y, width, height);
		g.setColor(borderColor);
		g.drawRect(x, y, width, height);

		int lastClipX = g.getClipX();
		int lastClipY = g.getClipY();
		int lastClipW = g.getClipWidth();
		int lastClipH = g.getClipHeight();

		// The clip is narrowed to the box interior so scrolled text stays inside the border, then
		// restored so later painting is unaffected.
		g.clipRect(x, y + 1, width, height - 1);

		// What drawLines returns, plus 2, becomes contentHeight, which bounds downward scrolling
		// in handleKey.
		contentHeight = font.drawLines(g, wrappedLines, x + 2, y + 3 - scrollOffset, y
				+ height, 20) + 2;

		g.setClip(lastClipX, lastClipY, lastClipW, lastClipH);

		return height;
	}

	/**
	 * Up and down scroll by one line height plus 1, clamped to the ends, and return false when
	 * they moved; at an end, or for another key, the result is true, and other keys also open the
	 * editor. E.g. line height 10, contentHeight 60, height 40, offset 15: down adds min(11, 5) =
	 * 5, reaching the last offset, 20.
	 */
	public final boolean handleKey(int dir, int key) {
		if (key == Item.KEY_UP) {
			if (scrollOffset > 0) {
				scrollOffset -= Math.min(font.getHeight() + 1, scrollOffset);
				return false;
			}
		} else if (key == Item.KEY_DOWN) {
			if (scrollOffset < contentHeight - height) {
				scrollOffset += Math.min(font.getHeight() + 1, contentHeight
						- height - scrollOffset);
				return false;
			}
		} else {
			reader.suspendConnection(false);
			returnScreen = Display.getDisplay(reader).getCurrent();
			Display.getDisplay(reader).setCurrent(this);
		}

		return true;
	}

	/**
	 * Empty text returns false and leaves everything unchanged; otherwise the shortened text is
	 * shown in the editor.
	 */
	public final boolean backspace() {
		final String text = getString();
		if (text.length() > 0) {
			setString(text.substring(0, text.length() - 1));
			reader.suspendConnection(false);
			returnScreen = Display.getDisplay(reader).getCurrent();
			Display.getDisplay(reader).setCurrent(this);
			return true;
		}
		return false;
	}

	public final boolean isFocusable() {
		return false;
	}

	/**
	 * The parameter becomes kind, the record type matched by the filter; the field recordId
	 * receives the store id of the first match.
	 */
	public final void loadRecord(int recordId) {
		kind = recordId;
		RecordStore rs = null;
		RecordEnumeration re = null;
		try {
			rs = RecordStore.openRecordStore("Mem3Tap", false);
			re = rs.enumerateRecords(new RecordTypeFilter(
					kind), null, false);
			if (re.numRecords() > 0) {

				this.recordId = re.nextRecordId();
				re.reset();
				byte[] record = re
				.nextRecord();

				// Storing the id makes saveRecord overwrite this record rather than add another
				// one. If the store is missing or any step fails, the text stays unchanged. The
				// text follows the kind, the count and the UTF length: 4 bytes.
				setString(new String(record, 4, record.length-4, "UTF-8"));
				wrappedLines = font.wrap(getString(), width - 2);
				
			}
		} catch (Exception e) {
		} finally {
			if (re != null) {
				re.destroy();
			}
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public final void saveRecord() {
		if (kind == -1)
			return;

		// Empty text is not saved, so clearing the field leaves an earlier record as it was.
		if (getString().length() <= 0)
			return;

		RecordStore rs = null;
		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// The layout is the kind byte, a 1 byte, then writeUTF's 2-byte length and the text.
			dos.writeByte(kind);
			dos.writeByte(1);
			dos.writeUTF(getString());

			byte[] record = baos.toByteArray();

			rs = RecordStore.openRecordStore("Mem3Tap", true);

			if (recordId != -1) {
				rs.setRecord(recordId, record, 0, record.length);
			} else {
				recordId = rs.addRecord(record, 0, record.length);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public final String toString() {
		return getString();
	}
}
