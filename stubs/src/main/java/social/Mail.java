package social;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The social server's mail: Mail::sendInvitation, a member's invitation to join the community,
 * sent to each phone number or e-mail address of its mail_list (comma-separated, as the client
 * joins the numbers ticked in the phone book or takes the addresses typed) with the member's
 * message; Mail::forward, an item or a profile shared with the addresses of its
 * email_address_list, where a member picked ("m" and the id) or all the member's friends ("ALL")
 * find it as a FORWARD message in their Inbox; and Message::sendGroupInvite and ::sendPlaceInvite,
 * a group's or place's invitation to the members of its member_id_list (ids, or "ALL"), an INVITE
 * message each. Gateway hands them on for the member signed in.
 */
final class Mail {

	private Mail() {
	}

	/** The entries of a comma-separated list, trimmed, without the empty ones. */
	private static List<String> list(Object list) {
		List<String> to = new ArrayList<String>();
		for (String address : String.valueOf(list).split(",")) {
			if (!address.trim().isEmpty()) {
				to.add(address.trim());
			}
		}
		return to;
	}

	/** Records an invitation for each address of the list; a list with none is refused. */
	static Map<String, Object> sendInvitation(Site site, String me, Map<String, Object> p) {
		List<String> to = list(p.getOrDefault("mail_list", ""));
		if (to.isEmpty()) {
			return Gateway.entry("2005", "Give a phone number or an e-mail address to invite.");
		}
		String from = site.members.get(me).name;
		for (String address : to) {
			site.invitations.add(from + " to " + address + ": " + p.getOrDefault("message", ""));
		}
		return Gateway.done(to.size() == 1 ? "Your invitation was sent to 1 friend."
				: "Your invitation was sent to " + to.size() + " friends.", "invited", Integer.toString(to.size()));
	}

	/** The name of what is shared, a member, a group, a place or a blog item; null for none. */
	private static String title(Site site, String type, String id) {
		Site.Member m = site.members.get(id);
		Site.Group g = site.groups.get(id);
		Site.Post post = site.posts.get(id);
		switch (type) {
		case "MEMBER":
			return m == null ? null : m.name;
		case "GROUP":
		case "PLACE":
			return g == null || g.place != type.equals("PLACE") ? null : g.name;
		default:
			return post == null ? null : post.title;
		}
	}

	/** Mail::forward or a group's or place's invitation: a message for each member of the list, mail for each other address of a forward. */
	static Map<String, Object> share(Site site, String me, String method, Map<String, Object> p) {
		boolean forward = method.equals("Mail::forward");
		String type = forward ? String.valueOf(p.get("item_type")).toUpperCase() : method.endsWith("GroupInvite") ? "GROUP" : "PLACE";
		String id = String.valueOf(p.get(forward ? "item_id" : type.toLowerCase() + "_id"));
		String title = title(site, type, id), message = String.valueOf(p.getOrDefault("message", ""));
		if (title == null) {
			return Gateway.entry("1004", "There is no such " + type.toLowerCase() + ".");
		}
		List<String> to = list(p.getOrDefault(forward ? "email_address_list" : "member_id_list", ""));
		if (to.remove("ALL")) {
			for (Site.Member friend : site.friendsOf(me)) {
				to.add((forward ? "m" : "") + friend.id);
			}
		}
		int sent = 0;
		for (String address : to) {
			Site.Member member = site.members.get(forward ? address.replaceFirst("^m(?=\\d+$)", "") : address);
			if (member != null && (!forward || address.startsWith("m"))) {
				Site.Message m = new Site.Message(site.nextId(), forward ? "FORWARD" : "INVITE", me, member.id, title, message, null);
				m.itemType = type;
				m.itemId = id;
				site.messages.add(m);
				sent++;
			} else if (forward) {
				site.shared.add(site.members.get(me).name + " shares " + type.toLowerCase() + " " + id + " with " + address + ": " + message);
				sent++;
			}
		}
		if (sent == 0) {
			return Gateway.entry("2005", forward ? "Give an e-mail address or choose friends to share with." : "Choose the members to invite.");
		}
		return Gateway.done(forward ? "You shared " + title + " with " + sent + (sent == 1 ? " person." : " people.")
				: "Your invitation to " + title + " was sent to " + sent + (sent == 1 ? " member." : " members."), "sent", Integer.toString(sent));
	}
}
