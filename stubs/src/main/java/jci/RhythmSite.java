package jci;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The JCI stand-in's app for 002_unnamed (unnamed.GHero), the rhythm game's players and
 * leaderboard. It keeps the players in memory (a name, the registration id that made it, a best
 * score once one is sent; the board starts with a few players of other phones) and computes every
 * answer from them, in the layouts of the game's handson.jci.ProtocolState:
 * <ul>
 * <li>refresh (1027) and sync (1034): the player's name (1284) when this registration id has a
 * player, else the registration form (8196: three UTF texts, the fields, then the type, blob
 * length, command and blob the filled form comes back with);</li>
 * <li>the filled form (command FORM: the blob, byte n, n times byte key and UTF value): a new name
 * makes a player (1284); a name already taken or empty gets 8198 with its message;</li>
 * <li>a score (1537: byte flags, long score), kept when it beats the player's best: 1792, the
 * best;</li>
 * <li>the top list (1541: byte flags, short count): 1795, that many names with their best scores
 * in order;</li>
 * <li>My Rank (1542: byte flags, short rows above, short rows below, byte 1): 1797, the player's
 * rank and row with the rows around it, each rank, name and one value (type 0, the score).</li>
 * </ul>
 * A score or My Rank from a registration id without a player gets the form too.
 * <p>
 * {@code java jci.RhythmSite PORT PRODUCT} runs the JCI stand-in server with this app for the
 * product id PRODUCT.
 */
public final class RhythmSite implements JciServer.App {

	/** The command the filled registration form comes back with. */
	static final int FORM = 1040;
	/** The form's one field: the player's name. */
	static final int NAME = 1;
	/** Players of other phones on the board when the server starts: names and best scores. */
	static final Object[][] BOARD = { { "Shredder", 120000L }, { "Big Riff", 45000L }, { "Newbie", 40L } };

	static final class Player {
		final String name;
		final String id;
		/** -1 until a score comes. */
		long best = -1;

		Player(String name, String id) {
			this.name = name;
			this.id = id;
		}
	}

	private final List<Player> players = new ArrayList<Player>();

	public RhythmSite() {
		for (Object[] row : BOARD) {
			Player player = new Player((String) row[0], null);
			player.best = (Long) row[1];
			players.add(player);
		}
	}

	public static void main(String[] args) throws Exception {
		JciServer.start(Integer.parseInt(args[0])).serve(args[1], new RhythmSite());
		Thread.currentThread().join();
	}

	public synchronized void receive(JciServer.Session session, int type, int command, DataInputStream in)
			throws IOException {
		String id = session.client().id;
		Player player = null;
		for (Player p : players) {
			if (id.equals(p.id)) {
				player = p;
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		String log = "rhythm " + command + " " + id;
		if (command == FORM) {
			in.readUTF();
			String name = "";
			for (int n = in.readUnsignedByte(); n > 0; n--) {
				int key = in.readUnsignedByte();
				String value = in.readUTF().trim();
				if (key == NAME) {
					name = value;
				}
			}
			String refused = name.length() == 0 ? "Please enter a name." : null;
			for (Player p : players) {
				if (p.name.equalsIgnoreCase(name)) {
					refused = "The name " + name + " is taken.";
				}
			}
			if (refused != null) {
				out.writeByte(NAME);
				out.writeUTF(refused);
				session.send(type, 8198, bytes);
				session.server().log(log + " name " + name + " -> 8198 " + refused);
				return;
			}
			if (player == null) {
				player = new Player(name, id);
				players.add(player);
			}
			command = 1027;
		}
		if (player == null && (command == 1027 || command == 1034 || command == 1537 || command == 1542)) {
			form(out);
			session.send(type, 8196, bytes);
			session.server().log(log + " -> 8196 the form");
			return;
		}
		List<Player> board = new ArrayList<Player>();
		for (Player p : players) {
			if (p.best >= 0) {
				board.add(p);
			}
		}
		board.sort((a, b) -> Long.compare(b.best, a.best));
		switch (command) {
		case 1027:
		case 1034:
			out.writeUTF(player.name);
			session.send(type, 1284, bytes);
			session.server().log(log + " -> 1284 " + player.name);
			return;
		case 1537: {
			out.writeByte(in.readByte());
			player.best = Math.max(player.best, in.readLong());
			out.writeLong(player.best);
			session.send(type, 1792, bytes);
			session.server().log(log + " score -> 1792 " + player.name + " " + player.best);
			return;
		}
		case 1541: {
			out.writeByte(in.readByte());
			List<Player> top = board.subList(0, Math.min(in.readShort(), board.size()));
			out.writeShort(top.size());
			for (Player p : top) {
				out.writeUTF(p.name);
				out.writeLong(p.best);
			}
			session.send(type, 1795, bytes);
			session.server().log(log + " top -> 1795 " + top.size() + " rows");
			return;
		}
		case 1542: {
			out.writeByte(in.readByte());
			int rank = board.indexOf(player);
			int from = Math.max(0, rank - in.readShort());
			int to = Math.min(board.size(), rank + 1 + in.readShort());
			List<Player> rows = rank < 0 ? new ArrayList<Player>() : board.subList(from, to);
			out.writeShort(rows.size());
			for (Player p : rows) {
				out.writeInt(board.indexOf(p) + 1);
				out.writeUTF(p.name);
				out.writeByte(1);
				out.writeByte(0);
				out.writeLong(p.best);
				out.writeShort(0);
			}
			session.send(type, 1797, bytes);
			session.server().log(log + " my rank -> 1797 rank " + (rank + 1) + " of " + board.size());
			return;
		}
		default:
			session.server().log(log + " for no one");
		}
	}

	/** The registration form: its texts, its name field, and the header and blob it comes back with. */
	private static void form(DataOutputStream out) throws IOException {
		out.writeUTF("Register");
		out.writeUTF("Choose the name the leaderboard shows.");
		out.writeUTF("4 to 10 letters, digits or spaces.");
		out.writeByte(1);
		out.writeByte(NAME);
		out.writeByte(0); // text (2 would be a number)
		out.writeByte(10);
		out.writeUTF("Name");
		out.writeUTF("");
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		new DataOutputStream(blob).writeUTF("register");
		out.writeByte(2);
		out.writeShort(blob.size());
		out.writeShort(FORM);
		blob.writeTo(out);
	}
}
