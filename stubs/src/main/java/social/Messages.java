package social;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's calls for a signed-in member's messages, computed from the Site and
 * changing it: Member::getMessageFolderList, MessageFolder::getMessageList and
 * ::deleteAllMessages, the launcher's Express::getInboxMessages and ::getFriendRequests, Message::get, ::send, ::delete, ::sendFriendRequest,
 * ::approveFriendRequest and ::denyFriendRequest. A message sent lands in the receiver's INBOX
 * and, as a SENT copy, in the sender's SENT folder.
 */
final class Messages {

	/** A member's folders: id (the folder's type, which the client reads as folder_type) and name. */
	private static final String[][] FOLDERS = {{"INBOX", "Inbox"}, {"FRIEND_REQUEST", "Friend requests"}, {"SENT", "Sent"}};

	private final Site site;

	Messages(Site site) {
		this.site = site;
	}

	/** The answer to a call of the member me, or null when it is none of these calls. */
	Map<String, Object> call(String me, String method, Map<String, Object> p) throws IOException {
		switch (method) {
		case "Member::getMessageFolderList": {
			List<Map<String, Object>> folders = new ArrayList<Map<String, Object>>();
			for (String[] f : FOLDERS) {
				// sent messages are never unread: -1 shows no count
				folders.add(Gateway.row("folder_id", f[0], "name", f[1], "folder_type", f[0], "total_count",
						Integer.toString(site.messages(f[0], me).size()), "unread_count",
						f[0].equals("SENT") ? "-1" : Integer.toString(site.waiting(f[0], me))));
			}
			return Gateway.rows(folders);
		}
		case "MessageFolder::getMessageList":
			return Gateway.page(p, site.messages(String.valueOf(p.get("message_folder_id")), me), 5, this::row);
		case "Express::getInboxMessages":
			return Gateway.page(p, site.messages("INBOX", me), 5, this::row);
		case "Express::getFriendRequests":
			return Gateway.page(p, site.messages("FRIEND_REQUEST", me), 5, this::row);
		case "MessageFolder::deleteAllMessages":
			site.messages.removeAll(site.messages(String.valueOf(p.get("message_folder_id")), me));
			return Gateway.done("The folder is empty.", "message_folder_id", p.get("message_folder_id"));
		case "Message::send":
		case "Message::sendFriendRequest": {
			Site.Member to = site.members.get(p.get("member_id"));
			if (to == null) {
				return Gateway.entry("1004", "There is no such member.");
			}
			if (method.equals("Message::sendFriendRequest")) {
				if (site.friends(me, to.id)) {
					return Gateway.entry("1007", "You and " + to.name + " are friends already.");
				}
				Site.Message m = new Site.Message(site.nextId(), "FRIEND_REQUEST", me, to.id, "Friend request",
						String.valueOf(p.get("message")), null);
				site.messages.add(m);
				return Gateway.done("Your friend request was sent to " + to.name + ".", "message_id", m.id);
			}
			// a picture from the camera comes with its data, one of a gallery by its id
			byte[] picture = p.get("image_data") instanceof byte[] ? (byte[]) p.get("image_data")
					: site.picture(String.valueOf(p.get("image_id")));
			Site.Message answered = site.message(String.valueOf(p.get("reply_to_id")));
			Site.Message m = null;
			// the sender's copy, then the receiver's
			for (String type : new String[] {"SENT", "INBOX"}) {
				m = new Site.Message(site.nextId(), type, me, to.id, String.valueOf(p.get("subject")),
						String.valueOf(p.get("body")), picture);
				m.unread = type.equals("INBOX");
				m.original = answered != null && answered.owner().equals(me) ? answered.body : null;
				site.messages.add(m);
			}
			return Gateway.done("Your message was sent to " + to.name + ".", "message_id", m.id);
		}
		case "Message::get":
		case "Message::delete":
		case "Message::approveFriendRequest":
		case "Message::denyFriendRequest":
			return message(me, method, site.message(String.valueOf(p.get("message_id"))), p);
		default:
			return null;
		}
	}

	/** A message as it is listed and shown to its owner, with the other member of it and its whole body. */
	private Map<String, Object> row(Site.Message m) {
		Site.Member other = site.members.get(m.type.equals("SENT") ? m.to : m.from);
		Map<String, Object> row = Gateway.row("message_id", m.id, "message_type", m.type, "is_unread", m.unread ? "1" : "0",
				"member_id", other.id, "member_name", other.name, "gender_id", other.gender,
				"online_status", other.settings.get("online_status"), "title_1", other.name, "title_2", m.subject,
				"date", m.date.substring(0, 10), "time", m.date.substring(11), "subject", m.subject, "body", m.body);
		if (m.itemType != null) {
			row.put("item_type", m.itemType);
			row.put("item_id", m.itemId);
		}
		if (m.original != null) {
			row.put("original_body", m.original);
		}
		return row;
	}

	/** What a member does with a message in their folders. */
	private Map<String, Object> message(String me, String method, Site.Message m, Map<String, Object> p) throws IOException {
		if (m == null || !m.owner().equals(me)) {
			return Gateway.entry("1004", "There is no such message of yours.");
		}
		String from = site.members.get(m.from).name;
		switch (method) {
		case "Message::get": {
			m.unread = false;
			// each page of the body is the whole message with that part of it
			return Gateway.page(p, Gateway.pages(m.body), 1, body -> {
				Map<String, Object> row = row(m);
				row.put("body", body);
				if (m.picture != null) {
					row.put("image_data", Gateway.picture(m.picture, 0, 0));
				}
				return row;
			});
		}
		case "Message::approveFriendRequest":
		case "Message::denyFriendRequest":
			if (!m.type.equals("FRIEND_REQUEST")) {
				return Gateway.entry("1004", "That is not a friend request.");
			}
			site.messages.remove(m);
			if (method.equals("Message::approveFriendRequest")) {
				site.befriend(m.from, me);
				return Gateway.done("You and " + from + " are friends now.", "message_id", m.id);
			}
			return Gateway.done("You declined the friend request of " + from + ".", "message_id", m.id);
		default: // Message::delete
			site.messages.remove(m);
			return Gateway.done("The message was deleted.", "message_id", m.id);
		}
	}
}
