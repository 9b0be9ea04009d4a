import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Phone;

public class SocialPurchaseTest {

	/** In the community, once the subscription is unpaid: the member's next page. */
	private static Social unpaid() throws Exception {
		Social s = Social.signedIn("anna", "lake1");
		s.server.paid = false;
		s.choose("About me");
		s.waitScreen(22119);
		return s;
	}

	/**
	 * Unpaid, the server answers 22119 and the purchase screen shows its message; Buy hands
	 * the buy URL to the phone and ends the MIDlet.
	 */
	@Test
	public void unpaidShowsThePurchaseScreenAndBuyEnds() throws Exception {
		Social s = unpaid();
		assertTrue(s.phone.texts().toString(), String.join(" ", s.phone.texts()).contains("Your express subscription is not paid. Buy it to go on."));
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
