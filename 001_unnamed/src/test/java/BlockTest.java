import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import testkit.Phone;

public class BlockTest {

	/**
	 * S10, S14: a fan blocked from the fans list (535) shows the server's message (504), and the
	 * list, loaded again, no longer holds them; the blocked members (563) from the settings list
	 * them until Unblock (564), and with nobody blocked the server's message shows over the
	 * settings (706).
	 */
	@Test
	public void blocksAFanAndUnblocks() throws Exception {
		Social s = ConnectionsTest.annasNetwork();
		s.choose("5 Fans");
		s.waitScreen(535);
		ConnectionsTest.row(s, "ben", "Block");
		s.waitScreen(504);
		assertTrue(s.phone.texts().contains("You blocked ben."));
		s.choose("OK");
		s.waitScreen(535);
		assertFalse(s.phone.texts().contains("ben"));
		s.key(Social.HOME);
		s.waitScreen(202);
		s.choose("Settings");
		s.waitScreen(706);
		s.choose("Blocked members");
		s.waitScreen(563);
		ConnectionsTest.row(s, "ben", "Unblock");
		s.waitScreen(-101);
		assertTrue(s.phone.texts().contains("You have blocked nobody."));
		s.choose(" OK ");
		s.waitScreen(706);
	}

	/**
	 * A member reported from their profile (204) with a reason and details (505): the server
	 * records both, its message shows (506), and OK leads back to the profile.
	 */
	@Test
	public void reportsAMemberWithAReason() throws Exception {
		Social s = ConnectionsTest.annasNetwork();
		s.choose("1 Friends");
		s.waitScreen(534);
		ConnectionsTest.row(s, "carla", "View profile");
		s.waitScreen(204);
		s.choose("Report");
		s.waitScreen(505);
		s.choose("Harassment");
		s.focus("[]");
		s.type("Takes photos of my boat");
		s.choose("Send");
		s.waitScreen(506);
		assertTrue(s.phone.texts().contains("received and will be looked at."));
		s.choose("OK");
		s.waitScreen(204);
		List<?> reports = (List<?>) Phone.get(Phone.get(s.server, "site"), "reports");
		assertEquals("[1 reports member 3 for reason 2: Takes photos of my boat]", reports.toString());
	}
}
