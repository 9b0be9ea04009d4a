import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import testkit.Phone;

public class HomeTest {

	/**
	 * E2, behind the check (the subscription paid): the carousel holds the conf file's
	 * communities with their pictures and LEFT/RIGHT move it; a wrong password shows the server's
	 * message; a member signed in to a community stores the credentials, and each refresh signs in
	 * again and shows the counts the server computes for that member.
	 */
	@Test
	public void carouselMovesAndSignedInCommunitiesShowTheirCounts() throws Exception {
		Social s = Social.start(true);
		s.home();
		Object carousel = Phone.get(s.screen(), "selector");
		List<?> entries = (List<?>) Phone.get(carousel, "entries");
		assertEquals(2, entries.size());
		for (Object entry : entries) {
			assertTrue(Phone.get(entry, "image") != null);
		}
		assertTrue(s.phone.texts().contains("Lakeside"));
		s.key(Social.RIGHT);
		assertTrue(s.phone.texts().contains("Hill Runners"));
		s.key(Social.LEFT);
		assertTrue(s.phone.texts().contains("Lakeside"));

		s.server.log.clear();
		s.signIn("anna", "lake2", "Sign in");
		assertTrue(s.waitLog("MobileGateway::getExpressResources").endsWith("/lakeside/176x220/express/stringsExpress.bin -> 0"));
		s.waitScreen(1602);
		assertTrue(s.phone.texts().toString(), String.join(" ", s.phone.texts()).contains("The member name or the password is wrong."));
		s.key(Social.BACK);
		s.waitScreen(1513);
		s.focus("[]");
		s.type("lake1");
		s.server.log.clear();
		s.choose("Sign in");
		s.waitScreen(1502);
		assertTrue(s.waitLog("Member::login @101").contains("member_name=anna password=lake1 "));
		assertEquals("MobileGateway::getExpressMenu @101  -> 0", s.waitLog("MobileGateway::getExpressMenu"));
		List<String> texts = s.phone.texts();
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Comments", "Messages", " (2)", "Friend requests")));

		s.server.log.clear();
		s.key(Social.BACK);
		s.waitScreen(1502);
		assertEquals("Billing::checkExpressSubscription  -> 0", s.waitLog("Billing::checkExpressSubscription"));
		assertTrue(s.waitLog("Member::login @101").contains("member_name=anna password=lake1 "));
		s.waitLog("MobileGateway::getExpressMenu @101");
		assertTrue(s.phone.texts().contains(" (2)"));
		Object lakeside = entries.get((Integer) Phone.get(carousel, "centerSlot"));
		assertEquals("2", Phone.get(lakeside, "messageCount"));
		assertEquals("2", Phone.get(lakeside, "requestCount"));
	}
}
