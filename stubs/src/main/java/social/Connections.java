package social;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The social server's calls on a member's connections: subscribing (one's subscriptions, their
 * fans), friends removed, blocking and the blocked members, the groups and places (created, places
 * found by name, their pages and member lists; joined, left, given up, and members removed and
 * restored by the owner), the lists of all these for the member and for others, and the counts of
 * them (with those of the comments and links on the member's blog items, which Blogs serves).
 * Gateway hands them on; each answer is computed from the Site and changes it, as Gateway's are.
 */
final class Connections {

	private static final int PER_PAGE = 4;

	private final Site site;
	private final Blogs blogs;

	Connections(Site site, Blogs blogs) {
		this.site = site;
		this.blogs = blogs;
	}

	/** Of pairs "a b" (a subscribes to b, a blocked b), the members a member is a of (fan false) or b of (fan true). */
	private List<Site.Member> related(Set<String> pairs, String member, boolean fan) {
		List<Site.Member> found = new ArrayList<Site.Member>();
		for (String pair : pairs) {
			String[] p = pair.split(" ");
			if (p[fan ? 1 : 0].equals(member)) {
				found.add(site.members.get(p[fan ? 0 : 1]));
			}
		}
		return found;
	}

	/** The groups (place false) or places a member owns (owned true) or is an active member of. */
	private List<Site.Group> groups(String member, boolean place, boolean owned) {
		List<Site.Group> found = new ArrayList<Site.Group>();
		for (Site.Group g : site.groups.values()) {
			if (g.place == place && (owned ? g.owner.equals(member) : !g.owner.equals(member) && g.active().contains(member))) {
				found.add(g);
			}
		}
		return found;
	}

	/** The counts of a member's connections, as Member::getOwnerConnections and a profile give them. */
	void counts(Map<String, Object> counts, String member) {
		int groupsOwned = groups(member, false, true).size(), groupsJoined = groups(member, false, false).size();
		int placesOwned = groups(member, true, true).size(), placesJoined = groups(member, true, false).size();
		counts.put("fans_total_count", Integer.toString(related(site.subscriptions, member, true).size()));
		counts.put("subscriptions_total_count", Integer.toString(related(site.subscriptions, member, false).size()));
		counts.put("group_owner_total_count", Integer.toString(groupsOwned));
		counts.put("group_member_total_count", Integer.toString(groupsJoined));
		counts.put("groups_total_count", Integer.toString(groupsOwned + groupsJoined));
		counts.put("place_owner_total_count", Integer.toString(placesOwned));
		counts.put("place_member_total_count", Integer.toString(placesJoined));
		counts.put("places_total_count", Integer.toString(placesOwned + placesJoined));
		counts.put("comment_total_count", blogs.remarks(member, false, false));
		counts.put("comment_total_unread_count", blogs.remarks(member, false, true));
		counts.put("links_total_count", blogs.remarks(member, true, false));
		counts.put("links_total_unread_count", blogs.remarks(member, true, true));
		for (String kind : "fans subscriptions group_owner group_member place_owner place_member".split(" ")) {
			counts.put(kind + "_total_unread_count", "0");
		}
	}

	private Map<String, Object> memberRow(Site.Member m) {
		return Gateway.row("member_id", m.id, "member_name", m.name, "gender_id", m.gender, "online_status",
				m.settings.get("online_status"), "title_1", m.name, "title_2", m.headline);
	}

	private Map<String, Object> groupRow(Site.Group g) {
		return Gateway.row(g.place ? "place_id" : "group_id", g.id, "title_1", g.name, "title_2",
				g.active().size() + " members, owner " + site.members.get(g.owner).name);
	}

	private Map<String, Object> members(Map<String, Object> p, List<Site.Member> members) throws IOException {
		return Gateway.page(p, members, PER_PAGE, this::memberRow);
	}

	private Map<String, Object> groups(Map<String, Object> p, List<Site.Group> groups) throws IOException {
		return Gateway.page(p, groups, PER_PAGE, this::groupRow);
	}

	/** The calls on connections of a member signed in; null for the others. */
	Map<String, Object> member(String me, String method, Map<String, Object> p) throws IOException {
		String id = String.valueOf(p.get("member_id") == null ? me : p.get("member_id"));
		switch (method) {
		case "Member::getFriendList":
			return Gateway.page(p, site.friendsOf(id), PER_PAGE, m -> {
				Map<String, Object> row = memberRow(m);
				if ("1".equals(p.get("return_images")) && m.picture != null) {
					row.put("image_data", Gateway.picture(m.picture, 40, 40));
				}
				return row;
			});
		case "Member::getFanList":
			return members(p, related(site.subscriptions, id, true));
		case "Member::getSubscriptionList":
			return members(p, related(site.subscriptions, id, false));
		case "Member::getBlockedMemberList": {
			List<Site.Member> blocked = related(site.blocks, me, false);
			return blocked.isEmpty() ? Gateway.entry("8001", "You have blocked nobody.") : members(p, blocked);
		}
		case "Member::getGroupList":
		case "Member::getPlaceList": {
			boolean place = method.endsWith("PlaceList");
			List<Site.Group> all = groups(id, place, true);
			all.addAll(groups(id, place, false));
			return groups(p, all);
		}
		case "Member::ownerOfGroupList":
		case "Member::memberOfGroupList":
		case "Member::ownerOfPlaceList":
		case "Member::memberOfPlaceList":
			return groups(p, groups(me, method.endsWith("PlaceList"), method.startsWith("Member::owner")));
		case "Group::create":
		case "Place::create":
			return create(me, method.startsWith("Place"), p);
		case "Place::findMatching": {
			// the community's places whose names have the name in them, at the postal code of the location given
			String name = String.valueOf(p.getOrDefault("name", "")).trim();
			Site.Location near = site.location(p.get("location_id"));
			List<Site.Group> found = new ArrayList<Site.Group>();
			for (Site.Group g : site.groups.values()) {
				if (g.place && g.name.toLowerCase().contains(name.toLowerCase())
						&& site.members.get(g.owner).community.equals(site.members.get(me).community)
						&& (near == null || g.location != null && g.location.postalCode.equals(near.postalCode))) {
					found.add(g);
				}
			}
			return Gateway.page(p, found, PER_PAGE, g -> Gateway.row("place_id", g.id, "name", g.name, "exact_match", g.name.equalsIgnoreCase(name) ? "1" : "0"));
		}
		case "Member::subscribeToMember":
		case "Member::unsubscribeFromMember":
		case "Member::removeFriend":
		case "Member::blockMember":
		case "Member::unblockMember": {
			Site.Member x = site.members.get(id);
			return x == null || id.equals(me) ? Gateway.entry("1004", "There is no such member.") : change(me, method, x);
		}
		}
		return method.matches("(Group|Place)::(get|getExpandedProfile|getMemberList|join|leave|resign|removeMember|returnMember)")
				? group(me, method, p) : null;
	}

	/** A group or a place the member makes and owns: its name (an empty one refused), description or street address, location and phone. */
	private Map<String, Object> create(String me, boolean place, Map<String, Object> p) {
		String name = String.valueOf(p.getOrDefault("name", "")).trim();
		if (name.isEmpty()) {
			return Gateway.entry("1005", "Give the " + (place ? "place" : "group") + " a name.");
		}
		Site.Group g = new Site.Group(site.nextId(), place, me, name, String.valueOf(p.getOrDefault(place ? "address" : "description", "")),
				site.location(p.get("location_id")), String.valueOf(p.getOrDefault("phone_number", "")));
		site.groups.put(g.id, g);
		return Gateway.done("You created " + name + ".", place ? "place_id" : "group_id", g.id);
	}

	/** What a member does to another: subscribes, unsubscribes, ends a friendship, blocks or unblocks. */
	private Map<String, Object> change(String me, String method, Site.Member x) {
		String pair = me + " " + x.id;
		switch (method) {
		case "Member::subscribeToMember":
			return Gateway.done(site.subscriptions.add(pair) ? "You now subscribe to " + x.name + "."
					: "You subscribe to " + x.name + " already.", "member_id", x.id);
		case "Member::unsubscribeFromMember":
			site.subscriptions.remove(pair);
			return Gateway.done("You no longer subscribe to " + x.name + ".", "member_id", x.id);
		case "Member::removeFriend":
			site.friends.remove(pair);
			site.friends.remove(x.id + " " + me);
			return Gateway.done(x.name + " is no longer your friend.", "member_id", x.id);
		case "Member::blockMember":
			site.blocks.add(pair);
			// a member one blocks no longer follows one
			site.subscriptions.remove(x.id + " " + me);
			return Gateway.done("You blocked " + x.name + ".", "member_id", x.id);
		default: // Member::unblockMember
			site.blocks.remove(pair);
			return Gateway.done("You unblocked " + x.name + ".", "member_id", x.id);
		}
	}

	/** A group's or a place's members as its owner sees them, the removed ones marked, or as others do, without them. */
	private Map<String, Object> memberList(Site.Group g, String me, Map<String, Object> p) throws IOException {
		List<String> shown = g.active();
		if (g.owner.equals(me)) {
			shown = new ArrayList<String>(g.members);
			shown.add(0, g.owner);
		}
		return Gateway.page(p, shown, PER_PAGE, m -> {
			Map<String, Object> row = memberRow(site.members.get(m));
			row.put("is_removed", g.removed.contains(m) ? "1" : "0");
			return row;
		});
	}

	/** The calls on a group or a place: its page, its members, joining, leaving, giving it up, and its owner's removing and restoring. */
	private Map<String, Object> group(String me, String method, Map<String, Object> p) throws IOException {
		boolean place = method.startsWith("Place::");
		String kind = place ? "Place" : "Group";
		Site.Group g = site.groups.get(p.get(place ? "place_id" : "group_id"));
		if (g == null || g.place != place) {
			return Gateway.entry("1004", "There is no such " + kind.toLowerCase() + ".");
		}
		Site.Member owner = site.members.get(g.owner);
		switch (method.substring(kind.length() + 2)) {
		case "getExpandedProfile": {
			Map<String, Object> profile = Gateway.row("name", g.name, "owner_member_name", owner.name, "owner_member_id", owner.id,
					"description", g.description, "viewer_is_member", g.active().contains(me) ? "1" : "0", "phone_number", g.phone);
			Accounts.location(profile, g.location);
			Map<String, Object> members = memberList(g, me, p);
			members.put("total_items", Integer.toString(g.active().size()));
			return Gateway.rows(kind + "_getProfile", Gateway.rows(Arrays.asList(profile)), kind + "_getMemberList", members,
					kind + "_getBlogList", blogs.blog(me, g.id, Gateway.row()));
		}
		case "get": {
			Map<String, Object> row = Gateway.row("item_id", g.id, "name", g.name, "phone_number", g.phone);
			Accounts.location(row, g.location);
			return Gateway.rows(Arrays.asList(row));
		}
		case "getMemberList":
			return memberList(g, me, p);
		case "join":
			if (g.removed.contains(me)) {
				return Gateway.entry("1008", "The owner of " + g.name + " removed you from it.");
			}
			if (!g.active().contains(me)) {
				g.members.add(me);
			}
			return Gateway.done("You are a member of " + g.name + " now.", "member_id", me);
		case "leave":
			if (!g.members.remove(me)) {
				return Gateway.entry("1004", "You are not a member of " + g.name + ".");
			}
			g.removed.remove(me);
			return Gateway.done("You left " + g.name + ".", "member_id", me);
		case "resign":
			if (!g.owner.equals(me)) {
				return Gateway.entry("1004", "You do not own " + g.name + ".");
			}
			if (g.active().size() == 1) {
				site.groups.remove(g.id);
				return Gateway.done(g.name + " is closed: it had no other member.", "member_id", me);
			}
			// the member longest in it takes it over, and the owner stays a member
			g.owner = g.active().get(1);
			g.members.remove(g.owner);
			g.members.add(0, me);
			return Gateway.done("You gave up " + g.name + ": " + site.members.get(g.owner).name + " owns it now.", "member_id", me);
		default: { // removeMember, returnMember
			Site.Member m = site.members.get(p.get("member_id"));
			if (!g.owner.equals(me)) {
				return Gateway.entry("1004", "Only the owner removes and restores the members of " + g.name + ".");
			}
			if (m == null || !g.members.contains(m.id)) {
				return Gateway.entry("1004", "The owner stays in " + g.name + ", and others are members only once they join.");
			}
			boolean remove = method.endsWith("removeMember");
			if (remove) {
				g.removed.add(m.id);
			} else {
				g.removed.remove(m.id);
			}
			return Gateway.done(m.name + (remove ? " is removed from " : " is a member again of ") + g.name + ".", "member_id", m.id);
		}
		}
	}
}
