package social;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The social server's blog items, computed from the Site and changing it: the blogs of members,
 * groups and places (Member, Group and Place::getBlogList, and a profile's first page of it), and
 * a member's items with comments or with links on them; an item (Post, Event or Link::get, its
 * body in pages, ::getBody), rated (::addRating, a member's rating replacing their last; the item
 * shows the average), commented on (::getCommentList, ::addComment, ::deleteComment), linked to
 * (Post and Event::getLinkList, ::addLink, ::deleteLink: a link is a LINK item of its author's blog
 * on the other), edited by its author (::update) and deleted by its author or the owner of its
 * group or place (Member, Group and Place::deletePost, ::deleteEvent, Member::deleteLink); posts
 * and events written (::createPost, ::createEvent) with who sees them and who may comment
 * (Member::getPrivacyOptions, ::getCommenterOptions); and bulletins (Message::createBulletin: a
 * BULLETIN message in each of the member's friends' Inbox). An item marked for friends is shown
 * to its owner's friends only. Gateway and Connections hand them on.
 */
final class Blogs {

	/** Items a page of a blog, as many as the phone's screen shows. */
	private static final int PER_PAGE = 3;
	/** The choices of who sees an item and of who may comment on it: id and name. */
	private static final String[][] PRIVACY = {{"0", "Everyone"}, {"1", "Friends only"}};
	private static final String[][] COMMENTERS = {{"2", "Everyone"}, {"1", "Friends only"}, {"0", "Nobody"}};

	private final Site site;

	Blogs(Site site) {
		this.site = site;
	}

	/** The answer to a call of the member me, or null when it is none of these calls. */
	Map<String, Object> call(String me, String method, Map<String, Object> p) throws IOException {
		String kind = method.substring(0, method.indexOf(':')), of = kind.toLowerCase() + "_id";
		switch (method) {
		case "Member::getBlogList":
			if ("1".equals(p.get("has_unread_comments")) || "1".equals(p.get("has_unread_links"))) {
				boolean links = "1".equals(p.get("has_unread_links"));
				return Gateway.page(p, remarked(String.valueOf(p.get("member_id")), links), PER_PAGE, post -> {
					int n = (links ? post.links : post.comments).size();
					return Gateway.row("item_id", post.id, "item_type", post.type, "title", post.title, "title_1", post.title, "title_2",
							n + (links ? " link" : " comment") + (n == 1 ? ", " : "s, ") + unread(post, links) + " new");
				});
			}
			// the blog itself
		case "Group::getBlogList":
		case "Place::getBlogList":
			return blog(me, String.valueOf(p.get(of)), p);
		case "Member::getPrivacyOptions":
		case "Member::getCommenterOptions": {
			boolean privacy = method.endsWith("PrivacyOptions");
			List<Map<String, Object>> options = new ArrayList<Map<String, Object>>();
			for (String[] o : privacy ? PRIVACY : COMMENTERS) {
				options.add(Gateway.row(privacy ? "privacy_id" : "commenter_id", o[0], privacy ? "privacy_name" : "commenter_name", o[1]));
			}
			return Gateway.rows(options);
		}
		case "Message::createBulletin":
			return bulletin(me, p);
		case "Member::createPost":
		case "Group::createPost":
		case "Place::createPost":
		case "Member::createEvent":
		case "Group::createEvent":
		case "Place::createEvent":
			return create(me, kind.equals("Member") ? me : String.valueOf(p.get(of)), method.endsWith("Event") ? "EVENT" : "POST", p);
		case "Member::deletePost":
		case "Group::deletePost":
		case "Place::deletePost":
		case "Member::deleteEvent":
		case "Group::deleteEvent":
		case "Place::deleteEvent":
		case "Member::deleteLink": {
			String type = method.substring(method.indexOf("::delete") + 8).toUpperCase();
			Site.Post post = site.posts.get(p.get(type.toLowerCase() + "_id"));
			// Member::deletePost names no member: the item is in a member's blog
			boolean in = post != null && (kind.equals("Member") ? site.members.containsKey(post.blog) && (!p.containsKey(of)
					|| post.blog.equals(p.get(of))) : post.blog.equals(p.get(of)));
			if (!in || !post.type.equals(type) || !owns(post, me)) {
				return Gateway.entry("1004", "There is no such item of yours.");
			}
			delete(post);
			return Gateway.rows(type.toLowerCase() + "_id", post.id);
		}
		}
		if (!method.matches("(Post|Event|Link)::.*")) {
			return null;
		}
		Site.Post post = site.posts.get(p.get(of));
		if (post == null || !post.type.equalsIgnoreCase(kind) || !visible(post, me)) {
			return Gateway.entry("1004", "There is no such " + kind.toLowerCase() + ".");
		}
		return item(me, method.substring(kind.length() + 2), post, p);
	}

	/** What a member does with an item. */
	private Map<String, Object> item(String me, String call, Site.Post post, Map<String, Object> p) throws IOException {
		String text = String.valueOf(p.get(call.equals("addComment") ? "comment" : "body")).trim();
		switch (call) {
		case "get":
			// each page of the body is the whole item with that part of it
			return Gateway.page(p, Gateway.pages(post.body), 1, body -> {
				Map<String, Object> row = row(post, me, 0);
				row.put("body", body);
				return row;
			});
		case "getBody":
			return Gateway.rows("item_id", post.id, "body", post.body);
		case "addRating": {
			int stars = Gateway.number(p.get("rating"), 0);
			if (stars < 1 || stars > 5) {
				return Gateway.entry("1005", "Give it one to five stars.");
			}
			post.ratings.put(me, stars);
			return Gateway.rows("rating", Gateway.rating(post.ratings), "rating_count", Integer.toString(post.ratings.size()));
		}
		case "getCommentList":
			return Gateway.comments(site, p, post.comments, post.owner.equals(me));
		case "getLinkList":
			return Gateway.page(p, post.links, 5, link -> {
				Site.Member author = site.members.get(link.owner);
				link.unread &= !post.owner.equals(me);
				return Gateway.row("link_id", link.id, "member_id", author.id, "member_name", author.name, "gender_id", author.gender,
						"online", author.settings.get("online_status"), "date", link.date.substring(0, 10), "time",
						link.date.substring(11), "body", link.body);
			});
		case "addComment":
		case "addLink": {
			if (call.equals("addComment") && !canComment(post, me)) {
				return Gateway.entry("1008", "You may not comment on this " + post.type.toLowerCase() + ".");
			}
			if (text.isEmpty()) {
				return Gateway.entry("1005", "There is nothing to post.");
			}
			if (call.equals("addLink")) {
				return Gateway.rows("link_id", site.link(me, post, text).id);
			}
			Site.Comment c = new Site.Comment(site.nextId(), me, post.id, text);
			post.comments.add(0, c);
			return Gateway.rows("comment_id", c.id);
		}
		case "deleteComment":
			for (Site.Comment c : post.comments) {
				if (c.id.equals(p.get("comment_id")) && (c.author.equals(me) || owns(post, me))) {
					post.comments.remove(c);
					return Gateway.rows("comment_id", c.id);
				}
			}
			return Gateway.entry("1004", "There is no such comment of yours.");
		case "deleteLink":
			for (Site.Post link : post.links) {
				if (link.id.equals(p.get("link_id")) && (link.owner.equals(me) || owns(post, me))) {
					delete(link);
					return Gateway.rows("link_id", link.id);
				}
			}
			return Gateway.entry("1004", "There is no such link of yours.");
		case "update":
			if (!post.owner.equals(me)) {
				return Gateway.entry("1004", "Only its author edits this " + post.type.toLowerCase() + ".");
			}
			return write(post, p);
		default:
			return null;
		}
	}

	/** A page of the blog of a member, a group or a place, newest first, as the member me may see it. */
	Map<String, Object> blog(String me, String where, Map<String, Object> p) throws IOException {
		List<Site.Post> items = new ArrayList<Site.Post>();
		for (Site.Post post : site.posts.values()) {
			if (post.blog.equals(where) && visible(post, me)) {
				items.add(0, post);
			}
		}
		return Gateway.page(p, items, PER_PAGE, post -> row(post, me, 40));
	}

	/** A new post or event of the member me in the blog of a member (me), a group or a place. */
	private Map<String, Object> create(String me, String where, String type, Map<String, Object> p) throws IOException {
		Site.Group g = site.groups.get(where);
		if (!where.equals(me) && (g == null || !g.active().contains(me))) {
			return Gateway.entry("1004", "You may post only in your own blog and those of your groups and places.");
		}
		Site.Post post = new Site.Post(site.nextId(), me, type, "");
		post.blog = where;
		post.commenter = site.members.get(me).settings.get("commenting_status");
		Map<String, Object> answer = write(post, p);
		if (answer.get("status").equals("0")) {
			site.posts.put(post.id, post);
		}
		return answer;
	}

	/** An item written or edited with what the client sends (what it leaves out stays). */
	private Map<String, Object> write(Site.Post post, Map<String, Object> p) throws IOException {
		String title = p.containsKey("title") ? String.valueOf(p.get("title")).trim() : post.title;
		String body = p.containsKey("body") ? String.valueOf(p.get("body")).trim() : post.body;
		String start = p.containsKey("start_date") ? String.valueOf(p.get("start_date")) : post.start;
		if (title.isEmpty() && body.isEmpty()) {
			return Gateway.entry("1005", "There is nothing to post.");
		}
		if (post.type.equals("EVENT") && !start.matches("\\d{8}T\\d{4}")) {
			return Gateway.entry("1005", "Give the event's date and time.");
		}
		post.title = title;
		post.body = body;
		post.start = start;
		post.location = p.containsKey("location_id") ? site.location(p.get("location_id")) : post.location;
		post.privacy = p.containsKey("privacy_id") ? String.valueOf(p.get("privacy_id")) : post.privacy;
		post.commenter = p.containsKey("commenter_id") ? String.valueOf(p.get("commenter_id")) : post.commenter;
		post.photo = p.containsKey("image_id") ? picture(p) : post.photo;
		return Gateway.rows("item_id", post.id);
	}

	/**
	 * The picture sent with an item or a bulletin: one of the member's gallery by its id, the
	 * camera's (image_data) or one of the phone's gallery; none for the id "".
	 */
	private Site.Photo picture(Map<String, Object> p) {
		String id = String.valueOf(p.get("image_id"));
		byte[] data = p.get("image_data") instanceof byte[] ? (byte[]) p.get("image_data") : site.picture(id);
		Site.Photo kept = site.memberPhoto(id);
		return kept != null ? kept : data == null ? null : new Site.Photo(site.nextId(), data);
	}

	/** A bulletin: a BULLETIN message from the member me to each of their friends. */
	private Map<String, Object> bulletin(String me, Map<String, Object> p) {
		String subject = String.valueOf(p.get("subject")).trim(), body = String.valueOf(p.get("body")).trim();
		if (subject.isEmpty() && body.isEmpty()) {
			return Gateway.entry("1005", "There is nothing to post.");
		}
		Site.Photo photo = picture(p);
		int sent = 0;
		for (Site.Member friend : site.friendsOf(me)) {
			site.messages.add(new Site.Message(site.nextId(), "BULLETIN", me, friend.id, subject, body, photo == null ? null : photo.data));
			sent++;
		}
		return Gateway.done("Your bulletin was sent to " + sent + (sent == 1 ? " friend." : " friends."), "sent", Integer.toString(sent));
	}

	/** An item as its blog and its own page show it to the member me, its picture fitting size by size (0: whole). */
	private Map<String, Object> row(Site.Post post, String me, int size) throws IOException {
		Site.Member author = site.members.get(post.owner);
		Site.Group in = site.groups.get(post.blog);
		boolean event = post.type.equals("EVENT");
		String[] when = when(post);
		Map<String, Object> row = Gateway.row("item_id", post.id, "item_type", post.type, "title", post.title, "title_1", post.title,
				"title_2", when[0] + " " + when[1], "body", post.body, "member_id", author.id, "member_name", author.name,
				"gender_id", author.gender, "online_status", "1".equals(author.settings.get("online_status")) ? "ONLINE" : "OFFLINE",
				event ? "start_date" : "date", when[0], event ? "start_time" : "time", when[1],
				// a picture is asked for again (to edit the item) by the id it has in the member's gallery
				"image_id", post.photo != null && site.memberPhoto(post.photo.id) == post.photo ? post.photo.id : "",
				"rating", Gateway.rating(post.ratings), "rating_count", Integer.toString(post.ratings.size()),
				"comment_count", Integer.toString(post.comments.size()), "link_count", Integer.toString(post.links.size()),
				"viewer_can_comment", canComment(post, me) ? "1" : "0",
				"viewer_is_subscribed", site.subscriptions.contains(me + " " + author.id) ? "1" : "0",
				"viewer_is_friend", site.friends(me, author.id) ? "1" : "0", "viewing_is_restricted", post.privacy.equals("1") ? "1" : "0",
				"parent_type", in == null ? "MEMBER" : in.place ? "PLACE" : "GROUP", "parent_id", post.blog,
				"parent_member_id", in == null ? post.blog : in.owner, "parent_name", in == null ? author.name : in.name);
		if (post.linkTo != null) {
			row.put("link_to_type", post.linkTo.type);
			row.put("link_to_id", post.linkTo.id);
		}
		if (post.photo != null) {
			row.put("image_data", Gateway.picture(post.photo.data, size, size));
		}
		Accounts.location(row, post.location);
		return row;
	}

	/** When an item was written, or an event starts, as the client shows it: date and time. */
	private static String[] when(Site.Post post) {
		try {
			if (post.type.equals("EVENT")) {
				java.util.Date start = new SimpleDateFormat("yyyyMMdd'T'HHmm").parse(post.start);
				return new String[] {new SimpleDateFormat("MM/dd/yyyy").format(start), new SimpleDateFormat("hh:mm a", Locale.US).format(start)};
			}
		} catch (ParseException e) {
			// an event's start is checked when it is written
		}
		return new String[] {post.date.substring(0, 10), post.date.substring(11)};
	}

	/** Whether the member me sees an item: one marked for friends only its owner and the owner's friends do. */
	private boolean visible(Site.Post post, String me) {
		return !post.privacy.equals("1") || post.owner.equals(me) || site.friends(me, post.owner);
	}

	/** Whether the member me may comment: on a group's or a place's item its members, on a member's as its owner chose. */
	private boolean canComment(Site.Post post, String me) {
		Site.Group g = site.groups.get(post.blog);
		if (g != null) {
			return g.active().contains(me);
		}
		return post.commenter.equals("2") || post.commenter.equals("1") && (post.owner.equals(me) || site.friends(me, post.owner));
	}

	/** Whether the member me deletes an item or what others left on it: its owner, or the owner of its group or place. */
	private boolean owns(Site.Post post, String me) {
		Site.Group g = site.groups.get(post.blog);
		return post.owner.equals(me) || g != null && g.owner.equals(me);
	}

	/** An item gone, with the links to it; a link also from the item it is on. */
	private void delete(Site.Post post) {
		site.posts.remove(post.id);
		site.posts.values().removeAll(post.links);
		if (post.linkTo != null) {
			post.linkTo.links.remove(post);
		}
	}

	/** A member's items with comments (links false) or with links on them, newest first. */
	private List<Site.Post> remarked(String member, boolean links) {
		List<Site.Post> found = new ArrayList<Site.Post>();
		for (Site.Post post : site.posts.values()) {
			if (post.owner.equals(member) && !(links ? post.links : post.comments).isEmpty()) {
				found.add(0, post);
			}
		}
		return found;
	}

	/** The unread comments (links false) or links on an item. */
	private static int unread(Site.Post post, boolean links) {
		int n = 0;
		for (Site.Comment c : post.comments) {
			n += !links && c.unread ? 1 : 0;
		}
		for (Site.Post link : post.links) {
			n += links && link.unread ? 1 : 0;
		}
		return n;
	}

	/** The comments (links false) or links on a member's items: all of them, or the unread ones. */
	String remarks(String member, boolean links, boolean unread) {
		int n = 0;
		for (Site.Post post : remarked(member, links)) {
			n += unread ? unread(post, links) : (links ? post.links : post.comments).size();
		}
		return Integer.toString(n);
	}
}
