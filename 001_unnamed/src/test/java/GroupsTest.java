import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class GroupsTest {

	/**
	 * A group's page (222) for its owner, without Join; its members (558), paged: the owner
	 * removes one (561), whose row then offers Restore member, and restores them (562); an owned
	 * place's page (231) with its address and phone, without Join.
	 */
	@Test
	public void theOwnerRemovesAndRestoresAMember() throws Exception {
		Social s = ConnectionsTest.annasNetwork();
		s.choose("1 Groups owned");
		s.waitScreen(537);
		ConnectionsTest.row(s, "Boat club", "View group");
		s.waitScreen(222);
		assertTrue(s.page(), s.page().contains("Member: anna") && !s.page().contains("Join"));
		s.choose("Group members (5)");
		s.waitScreen(558);
		assertTrue(s.phone.texts().containsAll(Arrays.asList("Page 1 of 2", "ben", "dora")));
		s.choose("Next page");
		s.waitScreen(558);
		ConnectionsTest.row(s, "finn", "Remove member");
		s.waitScreen(558);
		ConnectionsTest.row(s, "finn", "Restore member");
		s.waitScreen(558);
		s.choose("finn");
		assertTrue(s.phone.texts().contains("Remove member"));
		s.choose("Cancel");
		s.key(Social.HOME);
		s.waitScreen(202);
		s.network();
		s.choose("1 Places owned");
		s.waitScreen(533);
		ConnectionsTest.row(s, "Harbour cafe", "View place");
		s.waitScreen(231);
		assertTrue(s.page(), s.page().endsWith("Harbour Street Lakeside Lake County 12345 US 555-0142 Member: anna Place members (3) Blog Photos Invite members"));
	}

	/**
	 * A fan's network (507) with their counts; their groups (511) lead to a group's page
	 * (222), where Join (228) makes one a member (the page, loaded again, counts one more and
	 * offers Join no more); their places (508) lead to a place's page (231), joined (236); their
	 * fans (510) to a profile (204).
	 */
	@Test
	public void anotherMembersNetworkLeadsToGroupsPlacesAndProfiles() throws Exception {
		Social s = ConnectionsTest.annasNetwork();
		s.choose("5 Fans");
		s.waitScreen(535);
		ConnectionsTest.row(s, "dora", "View profile");
		network(s, "dora");
		assertTrue(s.phone.texts().toString(), s.phone.texts().containsAll(Arrays.asList("1 Friends", "1 Fans", "1 Subscriptions", "2 Groups", "1 Places")));
		s.choose("2 Groups");
		s.waitScreen(511);
		s.choose("Dawn swimmers");
		s.waitScreen(222);
		join(s, "You are a member of Dawn swimmers now.", 224, "Group members (3)");
		s.choose("Member: dora");
		network(s, "dora");
		s.choose("1 Places");
		s.waitScreen(508);
		s.choose("Lighthouse");
		s.waitScreen(231);
		join(s, "You are a member of Lighthouse now.", 232, "Place members (3)");
		s.choose("Member: dora");
		network(s, "dora");
		s.choose("1 Fans");
		s.waitScreen(510);
		s.choose("carla");
		s.waitScreen(204);
		assertTrue(s.phone.texts().contains("Photos of the shore"));
	}

	/** The member's profile (204), then their network (507). */
	private static void network(Social s, String name) {
		s.waitScreen(204);
		assertTrue(s.phone.texts().contains(name));
		s.choose("Network");
		s.waitScreen(507);
	}

	/** Join on a group's or place's page: the server's message, then the page loaded again. */
	private static void join(Social s, String message, int page, String members) {
		s.choose("Join");
		s.waitScreen(-101);
		assertTrue(s.phone.texts().toString(), String.join(" ", s.phone.texts()).contains(message.substring(0, 20)));
		s.choose(" OK ");
		s.waitScreen(page);
		assertTrue(s.page(), s.page().contains(members) && !s.page().contains("Join"));
	}
}
