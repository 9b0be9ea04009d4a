import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import testkit.Phone;

public class PurchaseTest {

	/** Unpaid, once the launcher's home is refreshed (Back): the purchase screen (1660). */
	private static Social unpaid() throws Exception {
		Social s = Social.start(true);
		s.home();
		s.server.paid = false;
		s.key(Social.BACK);
		s.waitScreen(1660);
		return s;
	}

	/**
	 * E2, E7: the home's refresh checks the express subscription; unpaid (22119), the purchase
	 * screen shows the server's message. Back returns to the home, Exit ends the MIDlet, and Buy
	 * hands the server's buy URL to the phone and ends it.
	 */
	@Test
	public void unpaidRefreshShowsThePurchaseScreen() throws Exception {
		Social s = unpaid();
		assertEquals("Billing::checkExpressSubscription  -> 22119", s.waitLog("Billing::checkExpressSubscription"));
		List<String> texts = s.phone.texts();
		assertTrue(texts.toString(), String.join(" ", texts).contains("Your express subscription is not paid. Buy it to go on.")
				&& texts.contains("Subscribe now") && texts.contains("Exit"));

		s.key(Social.BACK);
		s.waitScreen(1502);
		s.key(Social.BACK);
		s.waitScreen(1660);
		assertEquals("http://127.0.0.1:" + s.server.port() + "/buy", s.chooseToOpen("Subscribe now"));
	}

	/** Exit on the purchase screen ends the MIDlet and opens nothing. */
	@Test
	public void exitEndsTheMidlet() throws Exception {
		Social s = unpaid();
		int opened = Phone.requests.size();
		s.chooseToEnd("Exit");
		assertEquals(opened, Phone.requests.size());
	}
}
