import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {

	/**
	 * Every exit the launcher offers ends the MIDlet: Decline on the terms; Sign up on the number
	 * page and on the page for a phone without a number, which also hand the sign-up page to the
	 * phone; Exit in the menu once confirmed (No goes back).
	 */
	@Test
	public void everyExitEndsTheMidlet() throws Exception {
		Social s = Social.start(true);
		s.waitScreen(1528);
		s.chooseToEnd("Decline");

		s.phone.restart();
		s.waitScreen(1528);
		s.choose("Accept");
		s.waitScreen(1535);
		assertEquals("http://127.0.0.1:18701/signup", s.chooseToOpen("Sign up"));

		s.phone.restart();
		s.waitScreen(1535);
		s.choose("Skip");
		s.waitScreen(1502);
		s.choose("Join now");
		s.waitScreen(1671);
		s.chooseToOpen("Sign up");

		s.server.paid = true;
		s.phone.restart();
		s.waitScreen(1502);
		s.key(Social.HOME);
		s.choose("Exit");
		s.waitScreen(1643);
		s.choose("No");
		s.waitScreen(1502);
		s.key(Social.HOME);
		s.choose("Exit");
		s.waitScreen(1643);
		s.chooseToEnd("Yes");
	}
}
