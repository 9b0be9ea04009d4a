import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TermsTest {

	/**
	 * The terms are read page by page and accepted; the number check asks the gateway for the
	 * phone's number and the billing status, and an unpaid status (22119) brings the number page
	 * back with the server's message. Paid, the check goes on to the home with the number known; a
	 * second start goes past the terms and checks the number again.
	 */
	@Test
	public void readsAndAcceptsTheTermsThenChecksTheNumber() throws Exception {
		Social s = Social.start(true);
		s.waitScreen(1528);
		s.choose("Read terms");
		s.waitScreen(1610);
		assertTrue(s.phone.texts().contains("Page 1 of 3"));
		s.choose("Next");
		s.waitScreen(1610);
		assertTrue(s.phone.texts().contains("Page 2 of 3"));
		assertEquals("Anthem::getTermsOfUse @0 page_num=2 -> 0", s.waitLog("Anthem::getTermsOfUse @0 page_num=2"));
		s.choose("Previous");
		s.waitScreen(1610);
		assertTrue(s.phone.texts().contains("Page 1 of 3"));
		s.choose("OK");
		s.waitScreen(1528);

		s.choose("Accept");
		s.waitScreen(1535);
		assertEquals("MobileGateway::checkSubno itu_country_code=1 language_id=1 -> 0", s.waitLog("MobileGateway::checkSubno"));
		assertTrue(s.waitLog("MobileGateway::platformLogin").contains("mobile_number=5550100 pin="));
		assertEquals("Billing::checkStatus @1  -> 22119", s.waitLog("Billing::checkStatus"));
		List<String> texts = s.phone.texts();
		assertTrue(texts.toString(), String.join(" ", texts).contains("Your express subscription is not paid."));

		s.server.paid = true;
		s.choose("Try again");
		s.waitScreen(1502);
		s.waitText("Refresh");

		s.server.log.clear();
		s.phone.restart();
		s.waitScreen(1502);
		s.waitLog("MobileGateway::checkSubno");
		assertTrue(new ArrayList<String>(s.server.log).stream().noneMatch(line -> line.startsWith("Anthem::getTermsOfUse")));
		s.waitText("Refresh");
	}

	/**
	 * Skip on the number page (unpaid) after the terms were read: the home shows its communities
	 * and the launcher goes on, to the community's sign-up and the menu's Help.
	 */
	@Test
	public void skipsTheNumberCheckAfterReadingTheTerms() throws Exception {
		Social s = Social.start(true);
		s.waitScreen(1528);
		s.choose("Read terms");
		s.waitScreen(1610);
		s.choose("OK");
		s.waitScreen(1528);
		s.choose("Accept");
		s.waitScreen(1535);
		s.choose("Skip");
		s.waitScreen(1502);
		assertTrue(s.page(), s.page().contains("About Lakeside"));
		s.choose("Join now");
		s.waitScreen(1671);
		s.key(Social.HOME);
		s.choose("Help");
		s.waitScreen(1512);
	}
}
