package social;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The calls the social server answers ("Class::method" with its parameters), each computed from
 * the Site and the session and changing them as the call asks. An answer is one result_set entry:
 * status ("0" done), message, the rows in results, and for lists their paging.
 */
final class Gateway {

	/** The billing status of an unpaid subscription, which the client gates on. */
	static final String UNPAID = "22119";
	/** A session that has no member signed in to the community asked for. */
	static final String SIGN_IN = "9998";

	private final SocialServer server;
	private final Site site;
	private final Accounts accounts;
	private final Messages messages;
	private final Connections connections;
	private final Blogs blogs;

	Gateway(SocialServer server, Site site) {
		this.server = server;
		this.site = site;
		this.accounts = new Accounts(site);
		this.messages = new Messages(site);
		this.blogs = new Blogs(site);
		this.connections = new Connections(site, blogs);
	}

	/** The answer of a call the unpaid subscription holds back: 22119 with the way to buy it. */
	private Map<String, Object> unpaid() {
		Map<String, Object> entry = rows("message", "Your express subscription is not paid. Buy it to go on.",
				"buy_url", "http://127.0.0.1:" + server.port() + "/buy");
		entry.put("status", UNPAID);
		entry.put("message", "Your express subscription is not paid.");
		return entry;
	}

	static Map<String, Object> entry(String status, String message) {
		Map<String, Object> entry = new LinkedHashMap<String, Object>();
		entry.put("status", status);
		entry.put("message", message);
		return entry;
	}

	/** An answer with these rows. */
	static Map<String, Object> rows(List<Map<String, Object>> rows) {
		Map<String, Object> entry = entry("0", "OK");
		entry.put("results", rows);
		return entry;
	}

	/** An answer with one row, given as name, value, name, value... */
	static Map<String, Object> rows(Object... row) {
		return rows(Arrays.asList(row(row)));
	}

	/** An answer with one row and the message the client shows for it. */
	static Map<String, Object> done(String message, Object... row) {
		Map<String, Object> entry = rows(row);
		entry.put("message", message);
		return entry;
	}

	static Map<String, Object> row(Object... fields) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < fields.length; i += 2) {
			row.put((String) fields[i], fields[i + 1]);
		}
		return row;
	}

	/** A list the client sent, or an empty one for anything else. */
	@SuppressWarnings("unchecked")
	static List<Object> list(Object value) {
		return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
	}

	static int number(Object value, int otherwise) {
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The page the client asked for (page_num, the first below 1) of a list, with its paging fields. */
	static <T> Map<String, Object> page(Map<String, Object> p, List<T> all, int perPage, Rows<T> rows) throws IOException {
		int pages = Math.max(1, (all.size() + perPage - 1) / perPage);
		int page = Math.min(Math.max(1, number(p.get("page_num"), 1)), pages);
		List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
		for (T item : all.subList((page - 1) * perPage, Math.min(all.size(), page * perPage))) {
			shown.add(rows.row(item));
		}
		Map<String, Object> entry = rows(shown);
		entry.put("page_num", Integer.toString(page));
		entry.put("total_pages", Integer.toString(pages));
		entry.put("total_items", Integer.toString(all.size()));
		entry.put("per_page", Integer.toString(perPage));
		return entry;
	}

	interface Rows<T> {
		Map<String, Object> row(T item) throws IOException;
	}

	/** A text in the pages the client reads it in, 160 characters each; one page for none. */
	static List<String> pages(String text) {
		List<String> pages = new ArrayList<String>();
		for (int i = 0; i == 0 || i < text.length(); i += 160) {
			pages.add(text.substring(i, Math.min(text.length(), i + 160)));
		}
		return pages;
	}

	/** A picture scaled to fit width by height, as PNG; undecodable data is sent as it is. */
	static Mdf.Picture picture(byte[] data, int width, int height) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
		if (image == null || width == 0) {
			return new Mdf.Picture(data);
		}
		double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
		BufferedImage scaled = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)),
				Math.max(1, (int) (image.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
		scaled.createGraphics().drawImage(image, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(scaled, "png", out);
		return new Mdf.Picture(out.toByteArray());
	}

	/** The average of an item's or a picture's ratings, rounded to whole stars; 0 for none. */
	static String rating(Map<String, Integer> ratings) {
		double sum = 0;
		for (int r : ratings.values()) {
			sum += r;
		}
		return Long.toString(ratings.isEmpty() ? 0 : Math.round(sum / ratings.size()));
	}

	/** A page of comments as the client lists them (author, when written, text, id); those listed to their owner (read) are read after. */
	static Map<String, Object> comments(Site site, Map<String, Object> p, List<Site.Comment> comments, boolean read) throws IOException {
		return page(p, comments, 5, c -> {
			Site.Member author = site.members.get(c.author);
			Map<String, Object> row = row("is_unread", c.unread ? "1" : "0", "member_name", author.name, "gender_id", author.gender,
					"date", c.date.substring(0, 10), "time", c.date.substring(11), "comment", c.text, "comment_id", c.id,
					"member_id", author.id);
			c.unread &= !read;
			return row;
		});
	}

	/** A member's connections as counts, with member_id when it is another member's. */
	private Map<String, Object> counts(Site.Member x, String me) {
		Map<String, Object> counts = row("messages_unread_count", Integer.toString(site.waiting("INBOX", x.id)),
				"friends_total_count", Integer.toString(site.friendsOf(x.id).size()), "friends_total_unread_count", "0");
		connections.counts(counts, x.id);
		if (!x.id.equals(me)) {
			counts.put("member_id", x.id);
		}
		return counts;
	}

	/** The member the session has signed in to the community, or null. */
	private static String signedIn(SocialServer.Session session, String community) {
		return community == null ? null : session.members.get(community);
	}

	Map<String, Object> call(SocialServer.Session session, String method, String community, Map<String, Object> p)
			throws IOException {
		String me = signedIn(session, community);
		switch (method) {
		case "MobileGateway::getExpressResources": {
			ClientFiles files = server.files();
			byte[] file = files.find(URI.create(String.valueOf(p.get("file_name"))).getPath());
			if (file == null) {
				return entry("1004", "There is no such file.");
			}
			// the client keeps the file it stored when its version is the current one
			return files.version.equals(p.get("version")) ? rows("version", files.version)
					: rows("version", files.version, "file_data", file);
		}
		case "MobileGateway::checkSubno":
			if (server.phoneNumber == null) {
				return entry("1001", "The phone's number cannot be read.");
			}
			session.pin = Integer.toString(1000 + Math.abs(session.token.hashCode()) % 9000);
			return rows("mobile_number", server.phoneNumber, "pin", session.pin);
		case "MobileGateway::platformLogin": {
			String number = (String) p.get("mobile_number");
			if (number == null || number.isEmpty()) {
				return entry("1001", "The phone's number is not known.");
			}
			if (p.containsKey("pin") && !p.get("pin").equals(session.pin)) {
				return entry("1002", "The PIN does not match.");
			}
			session.number = number;
			return rows("customer_id", "c" + number);
		}
		case "Billing::checkStatus":
		case "Billing::checkExpressSubscription":
			return server.paid ? rows("message", "Your express subscription is paid.") : unpaid();
		case "Member::login": {
			Site.Member m = site.member(community, String.valueOf(p.get("member_name")));
			if (m == null || !m.account.password.equals(p.get("password"))) {
				return entry("1003", "The member name or the password is wrong.");
			}
			session.members.put(community, m.id);
			return rows("member_id", m.id);
		}
		case "Anthem::getTermsOfUse":
			return page(p, site.terms, 1, t -> row("terms_of_use", t));
		case "Registration::getTermsOfUse":
			return rows("terms_of_use_text", String.join("\n\n", site.terms));
		case "Express::getExpressFAQ":
			return page(p, site.faq, 1, q -> row("title", q[0], "body", q[1]));
		case "Anthem::submitHelpRequest":
			if (String.valueOf(p.get("message")).trim().isEmpty() || String.valueOf(p.get("email")).trim().isEmpty()) {
				return entry("1005", "Please give your e-mail address and your question.");
			}
			site.reports.add("help from " + p.get("email") + ": " + p.get("message"));
			return done("Thank you: we will answer " + p.get("email") + " soon.", "email", p.get("email"));
		case "Image::get":
		case "Gallery::deleteImage":
			if ("SNS".equals(p.get("gallery_type"))) {
				break; // a picture of a member's gallery: a signed-in member's call (Galleries)
			}
		case "Anthem::getMobileGallery":
		case "Anthem::importImage":
			return gallery(session, method, p);
		}
		Map<String, Object> open = Pages.serves(method, p) ? null : accounts.open(session, method, community, p);
		if (open != null) {
			return open;
		}
		if (me == null) {
			return entry(SIGN_IN, "Please sign in again.");
		}
		if (!server.paid) {
			return unpaid();
		}
		Map<String, Object> account = accounts.member(session, site.members.get(me), method, p);
		return account != null ? account : member(session, me, method, community, p);
	}

	/** The phone's own gallery, which the phone's number names. */
	private Map<String, Object> gallery(SocialServer.Session session, String method, Map<String, Object> p) throws IOException {
		if (session.number == null) {
			return entry("1001", "The phone's number is not known.");
		}
		List<Site.Photo> photos = site.gallery(session.number);
		switch (method) {
		case "Anthem::getMobileGallery":
			return page(p, photos, number(p.get("per_page"), 6), f -> row("image_id", f.id, "image_data", picture(f.data, 48, 40)));
		case "Anthem::importImage":
			if (!(p.get("image_data") instanceof byte[]) || ImageIO.read(new ByteArrayInputStream((byte[]) p.get("image_data"))) == null) {
				return entry("1006", "The picture could not be read.");
			}
			Site.Photo photo = new Site.Photo(site.nextId(), (byte[]) p.get("image_data"));
			photos.add(0, photo);
			return rows("image_id", photo.id);
		default:
			for (Site.Photo f : photos) {
				if (f.id.equals(p.get("image_id"))) {
					if (method.equals("Gallery::deleteImage")) {
						photos.remove(f);
						return rows("image_id", f.id);
					}
					return rows("image_id", f.id, "image_data", picture(f.data, 0, 0));
				}
			}
			return entry("1004", "There is no such picture.");
		}
	}

	/** What a member signed in to the community does. */
	private Map<String, Object> member(SocialServer.Session session, String me, String method, String community, Map<String, Object> p) throws IOException {
		Object memberId = p.get("member_id");
		Map<String, Object> answer = messages.call(me, method, p);
		answer = answer != null ? answer : Galleries.call(site, me, method, p);
		if (answer != null) {
			return answer;
		}
		switch (method) {
		case "MobileGateway::getExpressMenu":
			return rows("community_id", community, "member_id", me, "quick_links", Arrays.asList(
					row("type", "COMMENTS", "name", "Comments", "count", Integer.toString(site.unreadComments(me))),
					row("type", "MESSAGES", "name", "Messages", "count", Integer.toString(site.waiting("INBOX", me))),
					row("type", "FRIEND_REQUESTS", "name", "Friend requests", "count",
							Integer.toString(site.waiting("FRIEND_REQUEST", me)))));
		case "Member::getCommentList":
			return comments(site, p, site.comments(String.valueOf(memberId)), String.valueOf(memberId).equals(me));
		case "Member::addComment": {
			String text = String.valueOf(p.get("comment")).trim();
			if (text.isEmpty() || !site.members.containsKey(memberId)) {
				return entry("1005", "There is nothing to post.");
			}
			Site.Comment c = new Site.Comment(site.nextId(), me, String.valueOf(memberId), text);
			site.comments.add(c);
			return rows("comment_id", c.id);
		}
		case "Member::deleteComment":
			for (Site.Comment c : site.comments) {
				if (c.id.equals(p.get("comment_id")) && (c.on.equals(me) || c.author.equals(me))) {
					site.comments.remove(c);
					return rows("comment_id", c.id);
				}
			}
			return entry("1004", "There is no such comment of yours.");
		case "Member::getExpandedProfile": {
			Site.Member x = site.members.get(memberId == null ? me : memberId);
			if (x == null) {
				return entry("1004", "There is no such member.");
			}
			Site.Member signedIn = site.members.get(me);
			if (x.account == signedIn.account) {
				// the account's own members: loading one's profile signs in as that member
				session.members.put(community, x.id);
			} else {
				x.views++;
			}
			Map<String, Object> profile = row("member_id", x.id, "member_name", x.name, "gender_id", x.gender,
					"headline", x.headline, "online_status", x.settings.get("online_status"),
					"has_new_messages", site.waiting("INBOX", x.id) > 0 ? "1" : "0", "image_id", x.pictureId,
					"comment_count", Integer.toString(site.comments(x.id).size()), "viewer_is_subscribed",
					site.subscriptions.contains(me + " " + x.id) ? "1" : "0",
					"viewer_is_friend", site.friends(me, x.id) ? "1" : "0", "viewer_can_comment", "1");
			if (x.picture != null) {
				profile.put("image_data", picture(x.picture, 40, 40));
			}
			Accounts.location(profile, x.location);
			return rows("Member_getProfile", rows(Arrays.asList(profile)), "Member_getConnections", rows(Arrays.asList(counts(x, me))),
					"Member_getBlogList", blogs.blog(me, x.id, row()));
		}
		case "Member::getOwnerConnections":
			return rows(Arrays.asList(counts(site.members.get(me), me)));
		case "CustomerService::reportAbuse":
			site.reports.add(me + " reports " + p.get("item_type") + " " + p.get("item_id") + " for reason "
					+ p.get("reason_id") + ": " + p.get("comment"));
			return done("Thank you: your report was received and will be looked at.", "item_id", p.get("item_id"));
		case "Anthem::generic":
			return Pages.call(site, me, community, p);
		case "Mail::sendInvitation":
			return Mail.sendInvitation(site, me, p);
		case "Mail::forward":
		case "Message::sendGroupInvite":
		case "Message::sendPlaceInvite":
			return Mail.share(site, me, method, p);
		case "Search::presetSearch":
		case "Search::advancedSearch":
		case "Search::termSearch":
			return Search.call(site, community, method, p);
		}
		Map<String, Object> connection = connections.member(me, method, p);
		connection = connection != null ? connection : blogs.call(me, method, p);
		return connection != null ? connection : entry("1000", "This request is not served here.");
	}
}
