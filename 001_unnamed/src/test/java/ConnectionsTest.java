import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ConnectionsTest {

	/** anna signed in to Lakeside, on her network hub (530). */
	static Social annasNetwork() throws Exception {
		Social s = Social.signedIn("anna", "lake1");
		s.network();
		return s;
	}

	/** Chooses a list row and, in its menu, this entry. */
	static void row(Social s, String row, String entry) {
		s.choose(row);
		s.choose(entry);
	}

	/**
	 * A fan's profile (204) from the fans list (535); Subscribe (503) shows the server's
	 * message, and the profile, loaded again, offers it no more; the member's network (507) counts
	 * the new fan, and one's own subscriptions (538), counted on the hub, list the member.
	 */
	@Test
	public void subscribesToAMember() throws Exception {
		Social s = annasNetwork();
		s.choose("5 Fans");
		s.waitScreen(535);
		row(s, "ben", "View profile");
		s.waitScreen(204);
		s.choose("Subscribe");
		s.waitScreen(-101);
		assertTrue(s.phone.texts().contains("You now subscribe to ben."));
		s.choose(" OK ");
		s.waitScreen(204);
		assertFalse(s.phone.texts().contains("Subscribe"));
		s.choose("Network");
		s.waitScreen(507);
		assertTrue(s.phone.texts().toString(), s.phone.texts().contains("1 Fans"));
		s.key(Social.HOME);
		s.waitScreen(202);
		s.network();
		s.choose("2 Subscriptions");
		s.waitScreen(538);
		assertTrue(s.phone.texts().containsAll(Arrays.asList("carla", "ben")));
	}

	/**
	 * One's own lists from the hub, each row's menu acting on the server: a friend removed
	 * once confirmed (552), a subscription removed (551), a group and a place left (550, 567),
	 * an owned group and place given up once confirmed (573, 572), the hub's counts following;
	 * the blog items with comments (541), paged, lead to an item's comments (281), those with
	 * links (542) to its links (286).
	 */
	@Test
	public void removesLeavesAndGivesUpFromTheOwnLists() throws Exception {
		Social s = annasNetwork();
		removes(s, "1 Friends", 534, "carla", "Remove friend", 552);
		removes(s, "1 Subscriptions", 538, "carla", "Remove", 0);
		removes(s, "1 Groups", 536, "Shore photographers", "Remove", 0);
		removes(s, "1 Places", 532, "North beach", "Remove", 0);
		removes(s, "1 Groups owned", 537, "Boat club", "Give up group", 573);
		removes(s, "1 Places owned", 533, "Harbour cafe", "Give up place", 572);
		// the groups and places given up are joined ones now
		assertTrue(s.phone.texts().toString(), s.phone.texts().containsAll(Arrays.asList("0 Friends", "0 Subscriptions",
				"0 Groups owned", "1 Groups", "0 Places owned", "1 Places")));

		s.choose("6 Comments");
		s.waitScreen(541);
		s.choose("Next page");
		s.waitScreen(541);
		assertTrue(s.phone.texts().contains("Page 2 of 2"));
		s.choose("Regatta results");
		s.waitScreen(281);
		assertTrue(s.phone.texts().containsAll(Arrays.asList("\"Well sailed!\"", "\"Next year I race too.\"")));
		s.key(Social.HOME);
		s.waitScreen(202);
		s.network();
		s.choose("2 Links");
		s.waitScreen(542);
		s.choose("Shore walk");
		s.waitScreen(286);
		assertTrue(s.phone.texts().contains("\"The shore in spring\""));
	}

	/**
	 * From the hub, a list's row and this entry of its menu, confirmed if it asks (confirm not 0):
	 * the list, loaded again, no longer holds the row; then back on the hub.
	 */
	private static void removes(Social s, String list, int id, String row, String entry, int confirm) {
		s.choose(list);
		s.waitScreen(id);
		row(s, row, entry);
		if (confirm != 0) {
			s.waitScreen(confirm);
			s.choose("Yes");
		}
		s.waitScreen(id);
		assertFalse(s.phone.texts().contains(row));
		s.key(Social.BACK);
		s.waitScreen(530);
	}

	/**
	 * Search (-7) while a list's next page loads cancels it and keeps the page shown: Next asks
	 * for that page again, on the comments list (541) as on the other lists.
	 */
	@Test
	public void aCancelledNextPageIsAskedForAgain() throws Exception {
		Social s = annasNetwork();
		s.choose("6 Comments");
		s.waitScreen(541);
		s.cancel("Next page");
		s.waitLog("Member::getBlogList @101 page_num=2");
		s.server.log.clear();
		s.choose("Next page");
		s.waitScreen(541);
		assertTrue(s.waitLog("Member::getBlogList").startsWith("Member::getBlogList @101 page_num=2 "));
	}
}
