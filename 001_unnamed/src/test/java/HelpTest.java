import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {

	/**
	 * E5, behind the check: Help from the menu; the FAQ pages come from the server, page by
	 * page; a help request without its e-mail address gets the server's message, and one with it is
	 * sent and thanked for.
	 */
	@Test
	public void readsTheFaqAndSendsAHelpRequest() throws Exception {
		Social s = Social.start(true);
		s.home();
		s.key(Social.HOME);
		s.choose("Help");
		s.waitScreen(1512);
		s.choose("FAQ");
		s.waitScreen(1642);
		assertTrue(s.phone.texts().containsAll(java.util.Arrays.asList("Page 1 of 3", "What is a community?")));
		s.choose("Next");
		s.waitScreen(1642);
		assertTrue(s.phone.texts().containsAll(java.util.Arrays.asList("Page 2 of 3", "How do I sign in?")));
		s.choose("Back");
		s.waitScreen(1512);

		s.choose("Contact support");
		s.waitScreen(1525);
		s.focus("[]");
		s.key(Social.DOWN);
		s.type("How do I change my password?");
		s.choose("Send");
		s.waitScreen(1602);
		assertTrue(String.join(" ", s.phone.texts()).contains("Please give your e-mail address and your question."));
		s.key(Social.BACK);
		s.waitScreen(1525);
		s.focus("[]");
		s.type("anna@example.com");
		s.key(Social.DOWN);
		s.type("How do I change my password?");
		s.server.log.clear();
		s.choose("Send");
		s.waitScreen(1645);
		assertTrue(s.waitLog("Anthem::submitHelpRequest").contains("email=anna@example.com"));
		assertTrue(s.phone.texts().toString(), String.join(" ", s.phone.texts()).contains("Thank you. Your message was sent."));
	}
}
