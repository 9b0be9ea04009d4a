package social;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the stand-in social server holds, in memory: its communities, their members and what the
 * members sent each other. It starts from the plain text file site.txt beside this class, one
 * record a line (see its comments), and changes only with what the clients send.
 */
final class Site {

	static final class Community {
		final String id, title, folder, description;
		final int color;

		Community(String id, String title, String folder, String description, int color) {
			this.id = id;
			this.title = title;
			this.folder = folder;
			this.description = description;
			this.color = color;
		}
	}

	static final class Member {
		final String id, community, name, password, gender, headline;

		Member(String id, String community, String name, String password, String gender, String headline) {
			this.id = id;
			this.community = community;
			this.name = name;
			this.password = password;
			this.gender = gender;
			this.headline = headline;
		}
	}

	/** A message from one member to another: INBOX, or FRIEND_REQUEST until it is answered. */
	static final class Message {
		final String id, type, from, to, subject, body, date;
		boolean unread = true;

		Message(String id, String type, String from, String to, String subject, String body, String date) {
			this.id = id;
			this.type = type;
			this.from = from;
			this.to = to;
			this.subject = subject;
			this.body = body;
			this.date = date;
		}
	}

	/** A comment one member left on another's profile. */
	static final class Comment {
		final String id, author, on, text, date;
		boolean unread = true;

		Comment(String id, String author, String on, String text, String date) {
			this.id = id;
			this.author = author;
			this.on = on;
			this.text = text;
			this.date = date;
		}
	}

	final Map<String, Community> communities = new LinkedHashMap<String, Community>();
	final Map<String, Member> members = new LinkedHashMap<String, Member>();
	final List<Message> messages = new ArrayList<Message>();
	final List<Comment> comments = new ArrayList<Comment>();
	/** The terms of use, a page each paragraph of terms.txt. */
	final List<String> terms = new ArrayList<String>();
	private int lastId = 9000;

	Site() throws IOException {
		String page = "";
		for (String line : ClientFiles.lines("terms.txt")) {
			if (line.trim().isEmpty()) {
				terms.add(page);
				page = "";
			} else {
				page += (page.isEmpty() ? "" : " ") + line.trim();
			}
		}
		terms.add(page);
		String now = date();
		for (String line : ClientFiles.lines("site.txt")) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split("\\|");
			if (f[0].equals("community")) {
				communities.put(f[1], new Community(f[1], f[2], f[3], f[4], Long.decode(f[5]).intValue()));
			} else if (f[0].equals("member")) {
				members.put(f[2], new Member(f[2], f[1], f[3], f[4], f[5], f[6]));
			} else if (f[0].equals("message") || f[0].equals("request")) {
				messages.add(new Message(nextId(), f[0].equals("message") ? "INBOX" : "FRIEND_REQUEST", f[1], f[2],
						f[3], f[4], now));
			} else if (f[0].equals("comment")) {
				comments.add(new Comment(nextId(), f[1], f[2], f[3], now));
			}
		}
	}

	synchronized String nextId() {
		return Integer.toString(++lastId);
	}

	/** Now, as the client shows a date and a time: "yyyy-MM-dd HH:mm". */
	static String date() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	Member member(String community, String name) {
		for (Member m : members.values()) {
			if (m.community.equals(community) && m.name.equalsIgnoreCase(name)) {
				return m;
			}
		}
		return null;
	}

	/** Messages of a type sent to a member: the unread ones, or every friend request not yet answered. */
	int waiting(String type, String member) {
		int n = 0;
		for (Message m : messages) {
			if (m.type.equals(type) && m.to.equals(member) && (m.unread || type.equals("FRIEND_REQUEST"))) {
				n++;
			}
		}
		return n;
	}

	int unreadComments(String member) {
		int n = 0;
		for (Comment c : comments) {
			if (c.on.equals(member) && c.unread) {
				n++;
			}
		}
		return n;
	}
}
