import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import testkit.Phone;

public class ShareTest {

	/** From the home, the own profile's menu (129) and its Share my profile (833). */
	private static void shareProfile(Social s) {
		s.choose("Edit profile");
		s.waitScreen(129);
		s.choose("Share my profile");
		s.waitScreen(833);
	}

	/** Ticks the first friend on the member picker (847). */
	private static void tick(Social s) {
		for (int i = 0; i < 20 && !s.focused().getClass().getName().equals("unnamed.CheckItem"); i++) {
			s.key(Social.DOWN);
		}
		s.key(Social.FIRE);
	}

	/**
	 * The own profile shared (129 → 833) with the addresses typed and a message (822):
	 * Mail::forward mails each, and 823 shows the answer, OK back to 129; then with a friend
	 * ticked on the member picker (846, 847), sent as "m" and the friend's id.
	 */
	@Test
	public void sharesTheProfileWithAddressesTypedAndAFriendPicked() throws Exception {
		Social s = Social.signedIn("anna", "lake1");
		shareProfile(s);
		s.fill("ann@example.com, bo@example.com", "Continue");
		s.waitScreen(822);
		s.fill("My new page", "Send");
		s.waitScreen(823);
		assertTrue(s.phone.texts().toString(), s.phone.texts().contains("You shared anna with 2 people."));
		assertEquals(Arrays.asList("anna shares member 1 with ann@example.com: My new page", "anna shares member 1 with bo@example.com: My new page"),
				Phone.get(Phone.get(s.server, "site"), "shared"));
		s.choose("OK");
		s.waitScreen(129);

		s.choose("Share my profile");
		s.waitScreen(833);
		s.choose("Choose from friends");
		s.waitScreen(847);
		tick(s);
		s.choose("Use selected");
		s.waitScreen(822);
		s.server.log.clear();
		s.choose("Send");
		s.waitScreen(823);
		assertTrue(s.waitLog("Mail::forward @101").contains("email_address_list=m3"));
		assertTrue(s.phone.texts().toString(), s.phone.texts().contains("You shared anna with 1 person."));
	}

	/**
	 * A place's Invite members (231 → 847) to all one's friends with a message (822,
	 * Message::sendPlaceInvite), back on the place; the friend invited finds the invitation in
	 * the Inbox (586) and opens the place from it (577 → 233).
	 */
	@Test
	public void invitesFriendsToAPlaceAndTheyOpenIt() throws Exception {
		Social s = Social.signedIn("anna", "lake1");
		s.network();
		s.choose("1 Places owned");
		s.waitScreen(533);
		ConnectionsTest.row(s, "Harbour cafe", "View place");
		s.waitScreen(231);
		assertTrue(s.page(), s.page().endsWith("Place members (3) Blog Photos Invite members"));
		s.choose("Invite members");
		s.waitScreen(847);
		s.choose("All my friends");
		s.waitScreen(822);
		s.fill("Coffee on Sunday?", "Send");
		s.waitScreen(231);
		assertTrue(s.waitLog("Message::sendPlaceInvite @101").endsWith("place_id=401 member_id_list=ALL message=Coffee on Sunday? -> 0"));

		s.signInAgain("anna", "carla", "lake3");
		s.network();
		s.choose("Messages");
		s.waitScreen(531);
		s.choose("7 Inbox");
		s.choose("Open Inbox");
		s.waitScreen(546);
		s.choose("Harbour cafe");
		s.choose("Open");
		s.waitScreen(586);
		assertTrue(s.phone.texts().toString(), s.phone.texts().containsAll(Arrays.asList("From: anna", "\"Coffee on Sunday?\"")));
		s.choose("View place");
		s.waitScreen(233);
		assertTrue(s.page(), s.page().startsWith("Harbour cafe") && s.page().endsWith("Join"));
	}

	/**
	 * The member picker paged (847): Search (-7) while the next page loads cancels it and keeps
	 * the page shown, so Next asks for that page again, not the one after.
	 */
	@Test
	public void aCancelledNextPageOfFriendsIsAskedForAgain() throws Exception {
		Social s = Social.signedIn("gus", "lake9");
		shareProfile(s);
		s.choose("Choose from friends");
		s.waitScreen(847);
		s.cancel("Next");
		s.waitLog("Member::getFriendList @101");
		s.server.log.clear();
		s.choose("Next");
		s.waitScreen(847);
		assertTrue(s.waitLog("Member::getFriendList @101").contains("page_num=2 "));
		assertTrue(s.phone.texts().toString(), s.phone.texts().contains("Page 2 of 2"));
	}
}
