package social;

import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The social server's search over a community, for a member signed in (Gateway hands the
 * Search:: calls on): the preset searches of style key 80 (the newest members, those online, the
 * groups, the places), the advanced search of members (name, gender, ages, postal code: the server
 * knows no distances, so a radius finds the postal code's own members) and the term search in one
 * of the kinds of style key 81 (members, groups, places, the pictures of the members' galleries,
 * the blog items every member sees),
 * each answered in pages. A row is what the client lists and opens: item_type MEMBER, GROUP,
 * PLACE, IMAGE, POST, EVENT or LINK_ and the type linked to, item_id, title_1 and title_2 (and a
 * blog item's post_type, the kind of blog it is in). Nothing found is a soft answer with its message.
 */
final class Search {

	private static final int PER_PAGE = 4;

	private Search() {
	}

	static Map<String, Object> call(Site site, String community, String method, Map<String, Object> p) throws IOException {
		String term = String.valueOf(p.getOrDefault("term_string", "")).trim().toLowerCase();
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		if (method.equals("Search::advancedSearch")) {
			for (Site.Member m : site.members.values()) {
				if (m.community.equals(community) && m.name.toLowerCase().contains(term) && matches(m, p)) {
					found.add(row(m));
				}
			}
		} else if (method.equals("Search::termSearch")) {
			for (Map<String, Object> row : rows(site, community, Gateway.number(p.get("item_type"), -1))) {
				if ((row.get("title_1") + "\n" + row.get("title_2")).toLowerCase().contains(term)) {
					found.add(row);
				}
			}
		} else if (method.equals("Search::presetSearch")) {
			int preset = Gateway.number(p.get("preset_search_id"), -1);
			found = rows(site, community, preset < 0 || preset > 3 ? -1 : Math.max(0, preset - 1));
			if (preset == 0) {
				Collections.reverse(found);
			}
			found.removeIf(row -> preset == 1 && !"1".equals(row.get("online_status")));
		}
		return found.isEmpty() ? Gateway.entry("8001", "Nothing matches your search.") : Gateway.page(p, found, PER_PAGE, row -> row);
	}

	/** The rows of a kind of the community's own, oldest first: 0 members, 1 groups, 2 places, 3 pictures, 4 blog items; none for others. */
	private static List<Map<String, Object>> rows(Site site, String community, int kind) throws IOException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (kind == 0) {
			for (Site.Member m : site.members.values()) {
				if (m.community.equals(community)) {
					rows.add(row(m));
				}
			}
		} else if (kind == 1 || kind == 2) {
			for (Site.Group g : site.groups.values()) {
				if (g.place == (kind == 2) && site.members.get(g.owner).community.equals(community)) {
					rows.add(Gateway.row("item_type", g.place ? "PLACE" : "GROUP", "item_id", g.id, "title_1", g.name, "title_2", g.description));
				}
			}
		} else if (kind == 3) {
			for (Site.Gallery g : site.memberGalleries) {
				Site.Member owner = site.members.get(g.member);
				if (owner == null || !owner.community.equals(community)) {
					continue; // a group's or a place's album, or another community's
				}
				for (Site.Photo f : g.photos) {
					rows.add(Gateway.row("item_type", "IMAGE", "item_id", f.id, "title_1", owner.name, "title_2", g.name,
							"gender_id", owner.gender, "image_data", Gateway.picture(f.data, 48, 40)));
				}
			}
		} else if (kind == 4) {
			for (Site.Post post : site.posts.values()) {
				Site.Member owner = site.members.get(post.owner);
				Site.Group g = site.groups.get(post.blog);
				if (owner.community.equals(community) && post.privacy.equals("0")) {
					rows.add(Gateway.row("item_type", post.linkTo == null ? post.type : "LINK_" + post.linkTo.type, "item_id", post.id,
							"title_1", post.title, "title_2", owner.name, "gender_id", owner.gender,
							"post_type", g == null ? "member" : g.place ? "place" : "group"));
				}
			}
		}
		return rows;
	}

	private static Map<String, Object> row(Site.Member m) throws IOException {
		Map<String, Object> row = Gateway.row("item_type", "MEMBER", "item_id", m.id, "title_1", m.name, "title_2", m.headline,
				"gender_id", m.gender, "online_status", m.settings.get("online_status"));
		if (m.picture != null) {
			row.put("image_data", Gateway.picture(m.picture, 40, 40));
		}
		return row;
	}

	/** The advanced search's other terms that were given: gender, ages (of a birth date known) and postal code (of a location known). */
	private static boolean matches(Site.Member m, Map<String, Object> p) {
		int age = -1;
		try {
			age = Period.between(LocalDate.of(Integer.parseInt(m.birthYear), Integer.parseInt(m.birthMonth), Integer.parseInt(m.birthDay)),
					LocalDate.now()).getYears();
		} catch (RuntimeException unknown) {
			// no birth date: no age
		}
		Object gender = p.get("gender_id"), postal = p.get("postal_code");
		return (gender == null || gender.equals(m.gender)) && (p.get("min_age") == null || age >= Gateway.number(p.get("min_age"), 0))
				&& (p.get("max_age") == null || age >= 0 && age <= Gateway.number(p.get("max_age"), 0))
				&& (postal == null || m.location != null && m.location.postalCode.equals(String.valueOf(postal).trim()));
	}
}
