package social;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the stand-in social server holds, in memory: its communities, their members, what the
 * members sent each other, and the members' and the phones' own galleries. It starts from the
 * plain text files site.txt (see its comments) and terms.txt beside this class, and changes only
 * with what the clients send.
 */
final class Site {

	static final class Community {
		final String id, title, folder, description;
		final int color;
		/** The message members see once they have signed in, or "" for none. */
		final String notice;
		/** Style records of the community's own, added to the social style stream. */
		final String style;

		Community(String id, String title, String folder, String description, int color, String notice, String style) {
			this.id = id;
			this.title = title;
			this.folder = folder;
			this.description = description;
			this.color = color;
			this.notice = notice;
			this.style = style;
		}
	}

	/** An account, which holds one member or several, and the password they sign in with. */
	static final class Account {
		final String community, name;
		String password;
		/** The phone number the account was last told of (Member::updateSettings). */
		String number;

		Account(String community, String name, String password) {
			this.community = community;
			this.name = name;
			this.password = password;
		}
	}

	/** A place members can say they live at, found by its postal code. */
	static final class Location {
		final String id, postalCode, shortName;
		/** Street, town, region, postal code and country. */
		final String[] fields;

		Location(String id, String postalCode, String shortName, String[] fields) {
			this.id = id;
			this.postalCode = postalCode;
			this.shortName = shortName;
			this.fields = fields;
		}
	}

	static final class Member {
		final String id, community;
		final Account account;
		/** The name the member signs in with, and the one others see. */
		final String login;
		String name;
		/** "0" female, "1" male, as the client codes them. */
		String gender;
		String headline;
		String birthDay = "", birthMonth = "", birthYear = "";
		/** The member's answers to the community's about-me questions (style key 86), by slot. */
		final String[] attributes = new String[10];
		Location location;
		/** The profile picture and its id, or null and "". */
		byte[] picture;
		String pictureId = "";
		/** What the member lets others do and be told of, as Member::getSettings names them. */
		final Map<String, String> settings = new LinkedHashMap<String, String>();
		/** How often other members looked at the profile. */
		int views;

		Member(String id, String community, Account account, String login, String gender, String headline) {
			this.id = id;
			this.community = community;
			this.account = account;
			this.login = login;
			this.name = login;
			this.gender = gender;
			this.headline = headline;
			for (String s : "commenting_status 2 comment_alerts 1 allow_picture_message 2 online_status 1 link_alerts 1 save_camera_image 0".split(" (?=[a-z])")) {
				settings.put(s.split(" ")[0], s.split(" ")[1]);
			}
		}
	}

	/**
	 * A message from one member to another: INBOX, FRIEND_REQUEST until it is answered, or what
	 * the network sends (NOTIFICATION, FORWARD, INVITE, BULLETIN), all in the receiver's folders;
	 * SENT is the sender's copy, in the sender's.
	 */
	static final class Message {
		final String id, type, from, to, subject, body, date;
		final byte[] picture;
		boolean unread = true;
		/** What a NOTIFICATION, FORWARD or INVITE is about (item_type, item_id), else null. */
		String itemType, itemId;
		/** The body of the message this one answers, or null. */
		String original;

		Message(String id, String type, String from, String to, String subject, String body, byte[] picture) {
			this.id = id;
			this.type = type;
			this.from = from;
			this.to = to;
			this.subject = subject;
			this.body = body;
			this.picture = picture;
			this.date = date();
		}

		/** The folder it is in: FRIEND_REQUEST, SENT or INBOX. */
		String folder() {
			return type.equals("FRIEND_REQUEST") || type.equals("SENT") ? type : "INBOX";
		}

		/** The member whose folder holds it: the sender of a SENT copy, else the one it was sent to. */
		String owner() {
			return type.equals("SENT") ? from : to;
		}
	}

	/** A comment a member left on a member's profile or on a picture of a member's gallery (on: its id). */
	static final class Comment {
		final String id, author, on, text, date;
		boolean unread = true;

		Comment(String id, String author, String on, String text) {
			this.id = id;
			this.author = author;
			this.on = on;
			this.text = text;
			this.date = date();
		}
	}

	/**
	 * A picture in a phone's own gallery (the mobile gallery) or a member's, as a PNG or the
	 * camera's JPEG; a member's has a title, is viewed, rated and commented on.
	 */
	static final class Photo {
		final String id;
		final byte[] data;
		String title = "";
		/** How often it was shown full size. */
		int views;
		/** Each member's rating (1 to 5 stars), by member id. */
		final Map<String, Integer> ratings = new HashMap<String, Integer>();
		/** The comments on it, newest first. */
		final List<Comment> comments = new ArrayList<Comment>();

		Photo(String id, byte[] data) {
			this.id = id;
			this.data = data;
		}
	}

	final Map<String, Community> communities = new LinkedHashMap<String, Community>();
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, Member> members = new LinkedHashMap<String, Member>();
	final List<Location> locations = new ArrayList<Location>();
	final List<Message> messages = new ArrayList<Message>();
	final List<Comment> comments = new ArrayList<Comment>();
	/** Pairs of friends, "a b" with the smaller id first. */
	final Set<String> friends = new LinkedHashSet<String>();
	/** The questions and answers of the help pages. */
	final List<String[]> faq = new ArrayList<String[]>();
	/** The terms of use, a page each paragraph of terms.txt. */
	final List<String> terms = new ArrayList<String>();
	/** What a phone's gallery starts with: the colours of its pictures. */
	private final List<Integer> seedPhotos = new ArrayList<Integer>();
	private final Map<String, List<Photo>> galleries = new HashMap<String, List<Photo>>();
	/** What members reported and asked for help with, one line each. */
	final List<String> reports = new ArrayList<String>();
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
		for (String line : ClientFiles.lines("site.txt")) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split("\\|");
			if (f[0].equals("community")) {
				communities.put(f[1], new Community(f[1], f[2], f[3], f[4], Long.decode(f[5]).intValue(), f[6], f.length > 7 ? f[7] : ""));
			} else if (f[0].equals("account")) {
				accounts.put(f[1] + "/" + f[2], new Account(f[1], f[2], f[3]));
			} else if (f[0].equals("member")) {
				Member m = new Member(f[2], f[1], accounts.get(f[1] + "/" + f[4]), f[3], f[5].equals("M") ? "1" : "0", f[6]);
				if (f.length > 7) {
					m.picture = ClientFiles.png(64, 64, 1, Long.decode(f[7]).intValue());
					m.pictureId = nextId();
				}
				members.put(m.id, m);
			} else if (f[0].equals("about")) {
				members.get(f[1]).attributes[Integer.parseInt(f[2])] = f[3];
			} else if (f[0].equals("message") || f[0].equals("request")) {
				Message m = new Message(nextId(), f[0].equals("request") ? "FRIEND_REQUEST" : f.length > 5 ? f[5] : "INBOX",
						f[1], f[2], f[3], f[4], null);
				if (f.length > 7) {
					m.itemType = f[6];
					m.itemId = f[7];
				}
				messages.add(m);
			} else if (f[0].equals("gallery")) {
				addGallery(f);
			} else if (f[0].equals("comment")) {
				comments.add(new Comment(nextId(), f[1], f[2], f[3]));
			} else if (f[0].equals("friend")) {
				befriend(f[1], f[2]);
			} else if (f[0].equals("photo")) {
				seedPhotos.add(Long.decode(f[1]).intValue());
			} else if (f[0].equals("location")) {
				locations.add(new Location(f[1], f[2], f[3], Arrays.copyOfRange(f, 4, 9)));
			} else if (f[0].equals("faq")) {
				faq.add(new String[] {f[1], f[2]});
			} else if (f[0].equals("note")) {
				notes.add(new String[] {f[1], f[2], f[3]});
			} else {
				connection(f);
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

	/** The member of a community who signs in with this name. */
	Member member(String community, String login) {
		for (Member m : members.values()) {
			if (m.community.equals(community) && m.login.equalsIgnoreCase(login)) {
				return m;
			}
		}
		return null;
	}

	/** The members of an account, in the order they joined. */
	List<Member> members(Account account) {
		List<Member> found = new ArrayList<Member>();
		for (Member m : members.values()) {
			if (m.account == account) {
				found.add(m);
			}
		}
		return found;
	}

	void befriend(String a, String b) {
		friends.add(Integer.parseInt(a) < Integer.parseInt(b) ? a + " " + b : b + " " + a);
	}

	boolean friends(String a, String b) {
		return friends.contains(a + " " + b) || friends.contains(b + " " + a);
	}

	/** A member's friends, in the order they joined. */
	List<Member> friendsOf(String member) {
		List<Member> found = new ArrayList<Member>();
		for (Member m : members.values()) {
			if (friends(member, m.id)) {
				found.add(m);
			}
		}
		return found;
	}

	/** The messages in a member's folder (INBOX, FRIEND_REQUEST, SENT), newest first. */
	List<Message> messages(String folder, String member) {
		List<Message> found = new ArrayList<Message>();
		for (Message m : messages) {
			if (m.folder().equals(folder) && m.owner().equals(member)) {
				found.add(0, m);
			}
		}
		return found;
	}

	/** The messages in a member's folder: the unread ones, or every friend request not yet answered. */
	int waiting(String type, String member) {
		int n = 0;
		for (Message m : messages(type, member)) {
			n += m.unread || type.equals("FRIEND_REQUEST") ? 1 : 0;
		}
		return n;
	}

	Message message(String id) {
		for (Message m : messages) {
			if (m.id.equals(id)) {
				return m;
			}
		}
		return null;
	}

	/** The comments on a member's profile, newest first. */
	List<Comment> comments(String member) {
		List<Comment> found = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.on.equals(member)) {
				found.add(0, c);
			}
		}
		return found;
	}

	int unreadComments(String member) {
		int n = 0;
		for (Comment c : comments(member)) {
			n += c.unread ? 1 : 0;
		}
		return n;
	}

	/** A picture of a phone's own gallery or a member's by its id, or null. */
	synchronized byte[] picture(String id) {
		for (List<Photo> photos : galleries.values()) {
			for (Photo f : photos) {
				if (f.id.equals(id)) {
					return f.data;
				}
			}
		}
		Photo f = memberPhoto(id);
		return f == null ? null : f.data;
	}

	/** A phone's own gallery, newest first; a phone's starts with the seed's pictures. */
	synchronized List<Photo> gallery(String number) throws IOException {
		List<Photo> photos = galleries.get(number);
		if (photos == null) {
			photos = new ArrayList<Photo>();
			for (int color : seedPhotos) {
				photos.add(0, new Photo(nextId(), ClientFiles.png(176, 144, 1, color)));
			}
			galleries.put(number, photos);
		}
		return photos;
	}

	/** The notes on the communities' noticeboards (Pages), oldest first: community, member and text. */
	final List<String[]> notes = new ArrayList<String[]>();
	/** The invitations members sent to join (Mail), one line each: "member to address: message". */
	final List<String> invitations = new ArrayList<String>();
	/** A member's own gallery (gallery_type SNS) and its pictures, newest first. */
	static final class Gallery {
		final String id, member, name;
		final List<Photo> photos = new ArrayList<Photo>();

		Gallery(String id, String member, String name) {
			this.id = id;
			this.member = member;
			this.name = name;
		}
	}

	final List<Gallery> memberGalleries = new ArrayList<Gallery>();

	/** A gallery record of site.txt: member, name and its pictures, newest last, each its colour and title. */
	private void addGallery(String[] f) throws IOException {
		Gallery g = new Gallery(nextId(), f[1], f[2]);
		for (int i = 3; i < f.length; i++) {
			String[] picture = f[i].split(" ", 2);
			Photo photo = new Photo(nextId(), ClientFiles.png(176, 144, 1, Long.decode(picture[0]).intValue()));
			photo.title = picture.length > 1 ? picture[1] : "";
			g.photos.add(0, photo);
		}
		memberGalleries.add(g);
	}

	/** A picture of a member's gallery by its id, or null. */
	Photo memberPhoto(String id) {
		for (Gallery g : memberGalleries) {
			for (Photo f : g.photos) {
				if (f.id.equals(id)) {
					return f;
				}
			}
		}
		return null;
	}

	/** A group or a place: its owner, and its members in the order they joined, those the owner removed among them. */
	static final class Group {
		final String id, name, description, phone;
		final boolean place;
		final Location location;
		String owner;
		final List<String> members = new ArrayList<String>();
		final Set<String> removed = new LinkedHashSet<String>();

		Group(String id, boolean place, String owner, String name, String description, Location location, String phone) {
			this.id = id;
			this.place = place;
			this.owner = owner;
			this.name = name;
			this.description = description;
			this.location = location;
			this.phone = phone;
		}

		/** The owner, then the members the owner has not removed. */
		List<String> active() {
			List<String> active = new ArrayList<String>();
			active.add(owner);
			for (String m : members) {
				if (!removed.contains(m)) {
					active.add(m);
				}
			}
			return active;
		}
	}

	/**
	 * A blog item: a POST, an EVENT or a LINK (what a member says on another's item, an item of
	 * their own blog), in a member's, a group's or a place's blog, with its ratings and the comments
	 * and the links others left on it.
	 */
	static final class Post {
		final String id, owner, type;
		String title, body = "";
		/** The blog it is in: its owner's (their member id), a group's or a place's (its id). */
		String blog;
		/** The item a LINK is on, else null. */
		Post linkTo;
		final String date = date();
		/** When an EVENT starts, as the client sends it: yyyyMMdd'T'HHmm. */
		String start = "";
		Location location;
		/** Its picture, one of the member's gallery or one sent with it, or null. */
		Photo photo;
		/**
		 * Who sees it ("0" every member, "1" the owner's friends) and who may comment on it ("2"
		 * every member, "1" the owner's friends, "0" nobody, as the commenting_status setting codes
		 * them).
		 */
		String privacy = "0", commenter = "2";
		/** A LINK is unread until the owner of the item it is on lists it. */
		boolean unread = true;
		/** Each member's rating, 1 to 5 stars, by member id. */
		final Map<String, Integer> ratings = new HashMap<String, Integer>();
		/** The comments on it and the links to it, newest first. */
		final List<Comment> comments = new ArrayList<Comment>();
		final List<Post> links = new ArrayList<Post>();

		Post(String id, String owner, String type, String title) {
			this.id = id;
			this.owner = owner;
			this.type = type;
			this.title = title;
			this.blog = owner;
		}
	}

	/** Who subscribes to whom, "fan member", and who blocked whom, "member blocked", in order. */
	final Set<String> subscriptions = new LinkedHashSet<String>();
	final Set<String> blocks = new LinkedHashSet<String>();
	final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	final Map<String, Post> posts = new LinkedHashMap<String, Post>();

	/**
	 * A record of site.txt on connections: a group, a place, a member of one, a subscription, a blog
	 * item, a remark on one (a comment, or a link, its author's LINK item) or a rating of one.
	 */
	private void connection(String[] f) throws IOException {
		if (f[0].equals("group") || f[0].equals("place")) {
			groups.put(f[1], new Group(f[1], f[0].equals("place"), f[2], f[3], f[4], f.length > 5 ? location(f[5]) : null,
					f.length > 6 ? f[6] : ""));
		} else if (f[0].equals("joined")) {
			groups.get(f[1]).members.addAll(Arrays.asList(f).subList(2, f.length));
		} else if (f[0].equals("subscribe")) {
			subscriptions.add(f[1] + " " + f[2]);
		} else if (f[0].equals("post")) {
			Post post = new Post(f[1], f[2], f[3], f[4]);
			String[] more = Arrays.copyOf(f, 10);
			post.body = more[5] == null ? "" : more[5];
			post.blog = more[6] == null || more[6].isEmpty() ? post.owner : more[6];
			post.start = more[7] == null ? "" : more[7];
			post.location = location(more[8]);
			if (more[9] != null) {
				post.photo = new Photo(nextId(), ClientFiles.png(176, 144, 1, Long.decode(more[9]).intValue()));
			}
			posts.put(f[1], post);
		} else if (f[0].equals("remark")) {
			Post post = posts.get(f[1]);
			if (f[3].equals("link")) {
				link(f[2], post, f[4]);
			} else {
				post.comments.add(0, new Comment(nextId(), f[2], post.id, f[4]));
			}
		} else if (f[0].equals("rating")) {
			posts.get(f[1]).ratings.put(f[2], Integer.valueOf(f[3]));
		}
	}

	/** A picture the member took with the camera, first in their gallery Camera photos (made for the first). */
	void keepCameraPhoto(String member, byte[] data) {
		Gallery camera = null;
		for (Gallery g : memberGalleries) {
			camera = g.member.equals(member) && g.name.equals("Camera photos") ? g : camera;
		}
		if (camera == null) {
			memberGalleries.add(camera = new Gallery(nextId(), member, "Camera photos"));
		}
		Photo photo = new Photo(nextId(), data);
		photo.title = "Camera photo";
		camera.photos.add(0, photo);
	}

	/** The items members shared by mail (Mail::forward) with an address, one line each: "member shares type id with address: message". */
	final List<String> shared = new ArrayList<String>();

	/** A location by its id, or null. */
	Location location(Object id) {
		for (Location l : locations) {
			if (l.id.equals(id)) {
				return l;
			}
		}
		return null;
	}

	/** A member's link on an item: a LINK item of the member's blog, first among the item's links. */
	Post link(String member, Post on, String text) {
		Post link = new Post(nextId(), member, "LINK", on.title);
		link.body = text;
		link.linkTo = on;
		posts.put(link.id, link);
		on.links.add(0, link);
		return link;
	}
}
