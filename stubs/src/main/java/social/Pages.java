package social;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The social server's own pages, which the client draws from the style stream (a group-7 record
 * a page, see social-style.txt) and fills from the answers of Anthem::generic: each community's
 * noticeboard (page 2000), opened from the settings, where members read the newest notes and
 * post their own through the page's field. Gateway hands these calls on once the member is
 * signed in and the subscription paid; registration's own Anthem::generic (sent from its screens,
 * 100-199) stays Accounts'.
 */
final class Pages {

	/** The noticeboard's page id. */
	static final int NOTICEBOARD = 2000;
	/** The notes the page shows: each one two labels of the 50 a screen holds. */
	private static final int SHOWN = 10;

	private Pages() {
	}

	/** Whether a call is a page's: Anthem::generic from any screen but registration's. */
	static boolean serves(String method, Map<String, Object> p) {
		int from = Gateway.number(p.get("generic_id"), 0);
		return method.equals("Anthem::generic") && (from < 100 || from > 199);
	}

	/**
	 * Anthem::generic of a page: sent from the noticeboard (generic_id 2000), its field's note
	 * (the first of generic_args) is posted, an empty one refused; from elsewhere (the settings
	 * row that opens it, or the message page a refusal showed) the board is only read. Answers
	 * the newest notes, the rows the page repeats its note block for.
	 */
	static Map<String, Object> call(Site site, String me, String community, Map<String, Object> p) {
		if (Integer.toString(NOTICEBOARD).equals(p.get("generic_id"))) {
			List<?> args = Gateway.list(p.get("generic_args"));
			// the page would read a $ in a note as the start of a name to fill in
			String text = args.isEmpty() ? "" : String.valueOf(args.get(0)).replace("$", "").trim();
			if (text.isEmpty()) {
				return Gateway.entry("1005", "There is nothing to post.");
			}
			site.notes.add(new String[] {community, me, text});
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = site.notes.size() - 1; i >= 0 && rows.size() < SHOWN; i--) {
			String[] note = site.notes.get(i);
			if (note[0].equals(community)) {
				rows.add(Gateway.row("member_name", site.members.get(note[1]).name, "text", note[2]));
			}
		}
		return Gateway.rows(rows);
	}

	/**
	 * A page's record in the layout the client reads (opcodes: 0 title, 1 footer label, 3 the
	 * content's length and items). Items: 0 a block (byte direction, UTF key of the rows it is
	 * built for, int length, byte count and its items), 1 a label (UTF text with $name$ filled
	 * from the row, bold, fixed width), 2 a link (UTF label, bold, short command id), 3 a blank
	 * (short width, -1 for the screen's, short height, int colour of a line), 6 a text field
	 * (unused flag, short length, byte lines, any text).
	 */
	static byte[] layout(int id) throws IOException {
		if (id != NOTICEBOARD) {
			throw new IllegalArgumentException("no page " + id);
		}
		ByteArrayOutputStream note = new ByteArrayOutputStream();
		DataOutputStream n = new DataOutputStream(note);
		n.writeByte(2);
		label(n, "$member_name$", true);
		label(n, "$text$", false);
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		DataOutputStream c = new DataOutputStream(content);
		c.writeByte(0);
		c.writeByte(1);
		c.writeUTF("results");
		c.writeInt(note.size());
		note.writeTo(c);
		c.writeByte(3);
		c.writeShort(-1);
		c.writeShort(1);
		c.writeInt(0x999999);
		label(c, "Your note:", true);
		c.writeByte(6);
		c.writeBoolean(false);
		c.writeShort(100);
		c.writeByte(2);
		c.writeBoolean(true);
		link(c, "Post note", NOTICEBOARD);
		link(c, "Settings", 706);
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(page);
		out.writeByte(0);
		out.writeUTF("Noticeboard");
		out.writeByte(1);
		out.writeUTF("Notes from members");
		out.writeByte(3);
		out.writeInt(content.size());
		content.writeTo(out);
		return page.toByteArray();
	}

	private static void label(DataOutputStream out, String text, boolean bold) throws IOException {
		out.writeByte(1);
		out.writeUTF(text);
		out.writeBoolean(bold);
		out.writeBoolean(true);
	}

	private static void link(DataOutputStream out, String label, int command) throws IOException {
		out.writeByte(2);
		out.writeUTF(label);
		out.writeBoolean(false);
		out.writeShort(command);
	}
}
