package social;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The social server's calls on accounts and members: registration (its step checks, the postal
 * code search, the account and member it makes), signing in by member or by account, the notice
 * after signing in, password recovery, the profile (read and changed), its about-me answers and
 * statistics, the settings and the members of an account. Gateway hands them on; each answer is
 * computed from the Site and the session, as Gateway's are.
 */
final class Accounts {

	private final Site site;

	Accounts(Site site) {
		this.site = site;
	}

	/** The values of a style record of a community's satellite.bin (e.g. key 70, the registration steps). */
	static List<String> style(Site.Community c, int key) throws IOException {
		List<String> values = new ArrayList<String>();
		for (String line : ClientFiles.socialStyle(c)) {
			String[] f = line.replaceFirst("\\s*#.*", "").split("\\s+", 4);
			if (f.length == 4 && f[0].equals("0") && f[1].equals(Integer.toString(key))) {
				values = new ArrayList<String>(Arrays.asList(ClientFiles.values(f[2], f[3])));
			}
		}
		return values;
	}

	private static Map<String, Object> profileRow(Site.Member m) {
		Map<String, Object> row = Gateway.row("member_id", m.id, "member_name", m.name, "gender_id", m.gender,
				"headline", m.headline, "date_of_birth_day", m.birthDay, "date_of_birth_month", m.birthMonth,
				"date_of_birth_year", m.birthYear);
		location(row, m.location);
		return row;
	}

	static void location(Map<String, Object> row, Site.Location l) {
		if (l != null) {
			row.put("location_id", l.id);
			row.put("location_short_name", l.shortName);
			for (int i = 0; i < 5; i++) {
				row.put("location_field_" + (i + 1), l.fields[i]);
			}
		}
	}

	/** A name the community's members don't use yet: the name itself, else with the first free number. */
	private String free(String community, String name) {
		String free = name;
		for (int n = 1; site.member(community, free) != null; n++) {
			free = name + n;
		}
		return free;
	}

	/** A new member of the account, from the values of the steps its flow lists (style key 70 or 71). */
	private Site.Member join(Site.Community c, Site.Account account, List<String> flow, List<?> values, String login) {
		Site.Member m = new Site.Member(site.nextId(), c.id, account, login, "0", "");
		int at = 0;
		for (String step : flow) {
			int id = Math.abs(Integer.parseInt(step));
			String value = at < values.size() ? String.valueOf(values.get(at)) : "";
			at += id == 161 ? 2 : id == 162 ? 3 : id == 106 ? 0 : 1;
			if (id == 107) {
				m.name = value;
			} else if (id == 108) {
				m.gender = value;
			} else if (id == 109) {
				m.headline = value;
			} else if (id == 110) {
				m.location = site.location(value);
			} else if (id >= 170 && id <= 179) {
				m.attributes[id - 170] = value;
			}
		}
		site.members.put(m.id, m);
		return m;
	}

	/** The calls of someone not signed in; null for the others. */
	Map<String, Object> open(SocialServer.Session session, String method, String community, Map<String, Object> p) throws IOException {
		Site.Community c = site.communities.get(community);
		switch (method) {
		case "Anthem::generic": {
			List<?> args = Gateway.list(p.get("generic_args"));
			String value = args.isEmpty() ? "" : String.valueOf(args.get(0)).trim();
			if (value.isEmpty()) {
				return Gateway.entry("1005", "Please fill this in.");
			}
			if ("107".equals(p.get("generic_id")) && c != null && site.member(community, value) != null) {
				Map<String, Object> taken = Gateway.rows(Arrays.asList(Gateway.row("suggestion", free(community, value))));
				taken.put("status", "1007");
				taken.put("message", "That name is taken. Choose another:");
				return taken;
			}
			return Gateway.done("OK", "generic_id", p.get("generic_id"));
		}
		case "Location::findByPostalCode": {
			List<Site.Location> found = new ArrayList<Site.Location>();
			for (Site.Location l : site.locations) {
				if (l.postalCode.equals(String.valueOf(p.get("postal_code")).trim())) {
					found.add(l);
				}
			}
			if (found.isEmpty()) {
				return Gateway.entry("8001", "No place has that postal code.");
			}
			return Gateway.page(p, found, 2, l -> {
				Map<String, Object> row = Gateway.row("phone_number", "");
				location(row, l);
				return row;
			});
		}
		case "Anthem::register": {
			List<?> args = Gateway.list(p.get("registration_args"));
			List<String> flow = style(c, 70);
			flow.removeIf(step -> Math.abs(Integer.parseInt(step)) == 106);
			// the phone's number first, then each step's values, then the two 1s
			List<?> values = args.subList(Math.min(1, args.size()), Math.max(1, args.size() - 2));
			String name = args.isEmpty() ? "" : String.valueOf(args.get(0));
			String password = values.isEmpty() ? "" : String.valueOf(values.get(values.size() - 1));
			String login = flow.contains("165") ? String.valueOf(values.get(flow.indexOf("165"))) : name;
			if (login.isEmpty() || password.isEmpty()) {
				return Gateway.entry("1005", "A user name and a password are needed.");
			}
			if (site.member(community, login) != null) {
				return Gateway.entry("1007", "The user name " + login + " is taken.");
			}
			Site.Account account = site.accounts.get(community + "/" + name);
			if (account == null) {
				account = new Site.Account(community, name, password);
				site.accounts.put(community + "/" + name, account);
			} else if (!account.password.equals(password)) {
				return Gateway.entry("1003", "This phone's account has another password.");
			}
			Site.Member m = join(c, account, flow, values, login);
			session.members.put(community, m.id);
			Map<String, Object> entry = Gateway.done("Welcome, " + m.name + "!", "member_id", m.id);
			// the new member signs in, as anyone does (the client's log-in follows)
			entry.put("get_channel_list", "1");
			return entry;
		}
		case "Account::login": {
			Site.Account account = site.accounts.get(community + "/" + p.get("account_name"));
			if (account == null || !account.password.equals(p.get("password"))) {
				return Gateway.entry("1003", "The account or the password is wrong.");
			}
			session.accounts.put(community, account);
			return members(account);
		}
		case "Account::activateMember": {
			Site.Member m = site.members.get(p.get("member_id"));
			if (m == null || m.account != session.accounts.get(community)) {
				return Gateway.entry(Gateway.SIGN_IN, "Please sign in again.");
			}
			session.members.put(community, m.id);
			return Gateway.rows("member_id", m.id);
		}
		case "Platform::getSystemMessage": {
			Site.Community of = site.communities.get(p.get("community_id"));
			return of == null || of.notice.isEmpty() ? Gateway.rows(new ArrayList<Map<String, Object>>())
					: Gateway.done(of.notice, "message", of.notice);
		}
		case "CustomerService::recoverMemberPassword": {
			Site.Member m = site.member(community, String.valueOf(p.get("member_name")));
			return m == null ? Gateway.entry("1004", "No member has that name.")
					: Gateway.done("The password of " + m.login + " was sent to the account's phone.", "member_name", m.login);
		}
		case "CustomerService::recoverAccountPassword": {
			Site.Account account = site.accounts.get(community + "/" + p.get("account_name"));
			return account == null ? Gateway.entry("1004", "No account has that name.")
					: Gateway.done("The account's password was sent to its phone.", "account_name", account.name);
		}
		default:
			return null;
		}
	}

	private Map<String, Object> members(Site.Account account) throws IOException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Site.Member m : site.members(account)) {
			rows.add(Gateway.row("member_id", m.id, "member_name", m.name, "gender_id", m.gender));
		}
		Map<String, Object> entry = Gateway.rows(rows);
		entry.put("allow_new_member", "1");
		return entry;
	}

	/** The calls of the member signed in to the community; null for the others. */
	Map<String, Object> member(SocialServer.Session session, Site.Member me, String method, Map<String, Object> p) throws IOException {
		Site.Community c = site.communities.get(me.community);
		Site.Member x = site.members.containsKey(p.get("member_id")) ? site.members.get(p.get("member_id")) : me;
		switch (method) {
		case "Member::get":
			return Gateway.rows(Arrays.asList(profileRow(x)));
		case "Member::getAboutMe": {
			List<String> labels = style(c, 86);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < labels.size() / 2; i++) {
				if (x.attributes[i] != null) {
					rows.add(Gateway.row("name", labels.get(i), "value", x.attributes[i]));
				}
			}
			Map<String, Object> entry = Gateway.rows(rows);
			for (int i = 0; i < 10; i++) {
				entry.put("attribute_" + (i + 1), x.attributes[i] == null ? "" : x.attributes[i]);
			}
			return entry;
		}
		case "Member::getStatistics":
			return Gateway.rows(Arrays.asList(Gateway.row("name", "views", "value", Integer.toString(x.views)),
					Gateway.row("name", "friends", "value", Integer.toString(site.friendsOf(x.id).size())),
					Gateway.row("name", "comments", "value", Integer.toString(site.comments(x.id).size()))));
		case "Member::updateProfile":
			return update(me, p);
		case "Member::getSettings":
			return Gateway.rows(Arrays.<Map<String, Object>>asList(new LinkedHashMap<String, Object>(me.settings)));
		case "Member::updateSettings":
			if (p.get("password") instanceof String && !((String) p.get("password")).isEmpty()) {
				me.account.password = (String) p.get("password");
			}
			if (p.containsKey("mobile_number")) {
				me.account.number = String.valueOf(p.get("mobile_number"));
			}
			for (String key : me.settings.keySet()) {
				if (p.get(key) instanceof String) {
					me.settings.put(key, (String) p.get(key));
				}
			}
			return Gateway.done("Your settings were saved.", "member_id", me.id);
		case "Account::getMemberList":
			return members(me.account);
		case "Account::createMember": {
			List<?> values = Gateway.list(p.get("create_member_args"));
			String name = values.isEmpty() ? "" : String.valueOf(values.get(0)).trim();
			if (name.isEmpty() || site.member(me.community, name) != null) {
				return Gateway.entry("1007", "Choose a name no member has.");
			}
			return Gateway.done("Welcome, " + name + "!", "channel_id", join(c, me.account, style(c, 71), values, name).id);
		}
		default:
			return null;
		}
	}

	/**
	 * Member::updateProfile: the fields sent change the member's profile; its picture is one of a
	 * gallery (image_id) or the camera's (image_data).
	 */
	private Map<String, Object> update(Site.Member me, Map<String, Object> p) throws IOException {
		if (p.containsKey("member_name")) {
			if (String.valueOf(p.get("member_name")).trim().isEmpty()) {
				return Gateway.entry("1005", "Your name can't be empty.");
			}
			me.name = String.valueOf(p.get("member_name")).trim();
		}
		if (p.containsKey("headline")) {
			me.headline = String.valueOf(p.get("headline"));
		}
		if (p.containsKey("gender_id")) {
			me.gender = String.valueOf(p.get("gender_id"));
		}
		if (p.containsKey("date_of_birth_year")) {
			me.birthDay = String.valueOf(p.get("date_of_birth_day"));
			me.birthMonth = String.valueOf(p.get("date_of_birth_month"));
			me.birthYear = String.valueOf(p.get("date_of_birth_year"));
		}
		for (int i = 0; i < 10; i++) {
			if (p.containsKey("attribute_" + (i + 1))) {
				me.attributes[i] = String.valueOf(p.get("attribute_" + (i + 1)));
			}
		}
		if (p.containsKey("location_id")) {
			me.location = site.location(p.get("location_id"));
		}
		if (p.containsKey("image_id")) {
			if (p.get("image_data") instanceof byte[]) {
				me.picture = (byte[]) p.get("image_data");
				// the camera's picture, kept in the member's gallery too when the settings save camera photos
				if ("1".equals(me.settings.get("save_camera_image"))) {
					site.keepCameraPhoto(me.id, me.picture);
				}
			} else if ("".equals(p.get("image_id"))) {
				me.picture = null;
			} else {
				me.picture = site.picture(String.valueOf(p.get("image_id")));
			}
			me.pictureId = me.picture == null ? "" : site.nextId();
		}
		return Gateway.done("Your profile was saved.", "member_id", me.id);
	}
}
