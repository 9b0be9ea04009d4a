import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SearchTest {

	/**
	 * The search key (-7) opens 601; a preset search (Search::presetSearch) paged (604) opens
	 * a member (204); LEFT leads to the advanced search (602), whose name and gender find members,
	 * and whose ages, which no member's birth date gives, find nothing: the server's message (-101),
	 * OK back to 602; RIGHT twice leads to the term search (603), whose groups open (226), as do blog items (a
	 * group's post, 266).
	 */
	@Test
	public void findsMembersAndGroupsAndNothing() throws Exception {
		Social s = Social.signedIn("anna", "lake1");
		s.key(Social.SEARCH);
		s.waitScreen(601);
		s.choose("Newest members");
		s.waitScreen(604);
		assertTrue(s.phone.texts().toString(), s.phone.texts().containsAll(Arrays.asList("Page 1 of 3", "kit", "hana")));
		s.choose("Next page");
		s.waitScreen(604);
		assertTrue(s.phone.texts().toString(), s.phone.texts().containsAll(Arrays.asList("Page 2 of 3", "gus", "dora")));
		s.choose("gus");
		s.waitScreen(204);
		assertTrue(s.phone.texts().contains("Birds of the lake"));

		s.key(Social.SEARCH);
		s.waitScreen(601);
		s.key(Social.LEFT);
		s.waitScreen(602);
		s.fill("an", "Search now");
		s.waitScreen(604);
		assertTrue(s.waitLog("Search::advancedSearch @101").contains("gender_id=0"));
		s.server.log.clear();
		assertTrue(s.phone.texts().toString(), s.phone.texts().containsAll(Arrays.asList("anna", "hana")) && !s.phone.texts().contains("ivo"));
		s.choose("hana");
		s.waitScreen(204);
		assertTrue(s.phone.texts().contains("Runs the ferry"));

		s.key(Social.SEARCH);
		s.waitScreen(601);
		s.key(Social.LEFT);
		s.waitScreen(602);
		s.focus("[]");
		s.type("a");
		s.fill("20", "Search now");
		s.waitScreen(-101);
		assertTrue(s.waitLog("Search::advancedSearch @101").contains("min_age=20"));
		assertTrue(s.phone.texts().toString(), s.phone.texts().contains("Nothing matches your search."));
		s.choose(" OK ");
		s.waitScreen(602);

		s.key(Social.RIGHT);
		s.waitScreen(601);
		s.key(Social.RIGHT);
		s.waitScreen(603);
		s.choose("Groups");
		s.fill("shore", "Search now");
		s.waitScreen(604);
		s.choose("Shore photographers");
		s.waitScreen(226);
		assertTrue(s.phone.texts().toString(), s.phone.texts().containsAll(Arrays.asList("Shore photographers", "Member: carla")));

		s.key(Social.SEARCH);
		s.waitScreen(601);
		s.key(Social.RIGHT);
		s.waitScreen(603);
		s.choose("Blog items");
		s.fill("rudder", "Search now");
		s.waitScreen(604);
		s.choose("Lost a rudder");
		s.waitScreen(266);
		assertTrue(s.phone.texts().toString(), s.phone.texts().toString().contains("A white rudder"));
	}
}
