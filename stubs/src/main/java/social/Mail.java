package social;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The social server's mail to people who are not members yet: Mail::sendInvitation, a member's
 * invitation to join the community, sent to each phone number or e-mail address of its mail_list
 * (comma-separated, as the client joins the numbers ticked in the phone book or takes the
 * addresses typed) with the member's message. Gateway hands it on for the member signed in.
 */
final class Mail {

	private Mail() {
	}

	/** Records an invitation for each address of the list; a list with none is refused. */
	static Map<String, Object> sendInvitation(Site site, String me, Map<String, Object> p) {
		List<String> to = new ArrayList<String>();
		for (String address : String.valueOf(p.getOrDefault("mail_list", "")).split(",")) {
			if (!address.trim().isEmpty()) {
				to.add(address.trim());
			}
		}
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
}
