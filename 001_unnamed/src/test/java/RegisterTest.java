import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class RegisterTest {

	/**
	 * S1, S2: the community's sign-up from its terms through every step the style's flow lists
	 * (user name, nickname, gender, about, location by postal code from its list, an about-me
	 * answer, password). A gender left unchosen is refused by the client and a nickname already
	 * taken by the server, with a free one to pick. The new member is then on the server: Hill
	 * Runners signs in by account (this phone's, which has a member already), so the account's
	 * members are listed (118) and the one chosen is activated and reaches the home.
	 */
	@Test
	public void signsUpThroughEveryStepAndReachesTheHome() throws Exception {
		Social s = Social.start(true);
		s.home();
		s.key(Social.RIGHT);
		s.join();
		s.choose("Accept");
		s.waitScreen(165);
		s.fill("lena", "Continue");
		s.waitScreen(107);
		s.fill("dan", "Continue");
		s.waitScreen(-100);
		assertTrue(s.phone.texts().toString(), String.join(" ", s.phone.texts()).contains("That name is taken."));
		s.choose("dan1");
		s.choose("Select");
		s.waitScreen(107);
		s.focus("[dan1]");
		s.type("Lena");
		s.choose("Continue");
		s.waitScreen(108);
		s.choose("Continue");
		assertEquals(108, s.screenId());
		s.choose("Female");
		s.choose("Continue");
		s.waitScreen(109);
		s.fill("I like the lake", "Continue");
		s.waitScreen(110);
		s.fill("12345", "Search now");
		s.waitScreen(156);
		assertTrue(s.phone.texts().containsAll(java.util.Arrays.asList("Lakeside North", "Lakeside Harbour")));
		s.choose(" Next");
		s.waitScreen(156);
		s.choose("Lakeside Hills");
		s.choose("Select");
		s.waitScreen(170);
		s.fill("Sailing", "Continue");
		s.waitScreen(112);
		s.fill("hill1", "Create account");
		s.waitScreen(118);
		assertTrue(s.waitLog("Anthem::register @102").contains("registration_args=[5550100, lena, Lena, 0, I like the lake, 503, Sailing, hill1, 1, 1]"));
		String login = s.waitLog("Account::login @102");
		assertTrue(login, login.contains("account_name=5550100") && login.contains("password=hill1"));
		List<String> texts = s.phone.texts();
		assertTrue(texts.toString(), String.join(" ", texts).contains("dan") && String.join(" ", texts).contains("Lena"));
		s.choose(s.phone.texts().stream().filter(t -> t.endsWith("Lena")).findFirst().get());
		s.waitScreen(202);
		assertTrue(s.waitLog("Account::activateMember @102").endsWith(" -> 0"));
		texts = s.phone.texts();
		assertTrue(texts.toString(), texts.contains("Lena") && texts.contains("I like the lake") && texts.contains("Lakeside Hills"));
	}
}
