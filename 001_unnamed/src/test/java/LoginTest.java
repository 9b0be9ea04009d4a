import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest {

	/**
	 * S2, S3: a session the server ends (9998) brings back the member sign-in (115); a wrong
	 * password shows the server's message; a forgotten password is asked for and the server's
	 * answer shown; the right one signs in, and the community's notice (243) comes before the home.
	 */
	@Test
	public void signsInAgainAfterTheServerEndsTheSession() throws Exception {
		Social s = Social.signedIn("anna", "lake1");
		s.restartServer();
		s.choose("About me");
		s.waitScreen(-100);
		assertTrue(s.phone.texts().toString(), String.join(" ", s.phone.texts()).contains("Please sign in again."));
		s.choose(" OK ");
		s.waitScreen(115);

		s.focus("[lake1]");
		s.type("lake5");
		s.choose("Sign in");
		s.waitScreen(-100);
		assertTrue(String.join(" ", s.phone.texts()).contains("The member name or the password is wrong."));
		s.choose(" OK ");
		s.waitScreen(115);

		s.choose("Forgot password?");
		s.waitScreen(-101);
		assertTrue(s.waitLog("CustomerService::recoverMemberPassword @101").contains("member_name=anna"));
		assertTrue(String.join(" ", s.phone.texts()).contains("The password of anna was sent to the account's phone."));
		s.choose(" OK ");
		s.waitScreen(115);

		s.focus("[lake5]");
		s.type("lake1");
		s.choose("Sign in");
		s.waitScreen(243);
		assertTrue(String.join(" ", s.phone.texts()).contains("The boat club meets on Saturday at ten."));
		s.choose("Done");
		s.waitScreen(202);
		assertTrue(s.phone.texts().contains("Out on the water most weekends"));
	}
}
