import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SettingsTest {

	/**
	 * S22, S5: the member's settings from the server; each toggle saved and read back; the
	 * password changed (a wrong current one refused), the phone number changed, the saved password
	 * forgotten; the account's other member switched to; exit ends the MIDlet, and so does the full
	 * website, handing its address to the phone.
	 */
	@Test
	public void savesAndReadsBackTheSettingsSwitchesMemberAndExits() throws Exception {
		Social s = Social.signedIn("anna", "lake1");
		s.choose("Settings");
		s.waitScreen(706);
		toggle(s, "Show when online: Yes", "No");
		toggle(s, "Who can comment: Everyone", "Friends only");
		toggle(s, "Comment alerts: Yes", "No");
		toggle(s, "Link alerts: Yes", "No");
		toggle(s, "Picture messages: Everyone", "Friends only");
		toggle(s, "Camera photos: Don't save", "Save");
		s.choose("Done");
		s.waitScreen(202);
		s.choose("Settings");
		s.waitScreen(706);
		assertTrue(s.phone.texts().toString(), s.phone.texts().containsAll(Arrays.asList("Show when online: No",
				"Who can comment: Friends only", "Comment alerts: No", "Link alerts: No", "Picture messages: Friends only")));

		s.choose("Change password");
		s.waitScreen(707);
		s.fill("lake2", "Done");
		s.waitScreen(-100);
		s.choose(" OK ");
		s.waitScreen(707);
		s.focus("[]");
		s.type("lake1");
		s.focus("[]");
		s.type("lake7");
		s.server.log.clear();
		s.choose("Done");
		s.waitScreen(706);
		assertTrue(s.waitLog("Member::updateSettings @101").contains("password=lake7"));

		s.choose("Change phone number");
		s.waitScreen(716);
		s.focus("[" + Social.NUMBER + "]");
		s.type("5550199");
		s.choose("Done");
		s.waitScreen(706);
		assertTrue(s.waitLog("Member::updateSettings @101 mobile_number=5550199").endsWith(" -> 0"));
		s.choose("Forget saved password");
		s.waitScreen(710);
		s.choose("OK");
		s.waitScreen(706);

		s.choose("Switch profile");
		s.waitScreen(132);
		s.choose("Profile skipper");
		s.waitScreen(202);
		assertTrue(s.phone.texts().containsAll(Arrays.asList("skipper", "Anna's sailing club page")));
		s.choose("Settings");
		s.waitScreen(706);
		s.chooseToEnd("Exit All communities");

		s.phone.restart();
		s.waitScreen(1502);
		assertTrue(s.waitLog("Member::login @101").contains("password=lake7"));
		s.choose("Enter");
		s.waitScreen(202);
		s.choose("Settings");
		s.waitScreen(706);
		s.choose("Full website");
		s.waitScreen(719);
		assertEquals("http://127.0.0.1:18701/account/1", s.chooseToOpen("Yes"));
	}

	/** A setting's screen: the choice, then OK, back to the settings. */
	static void toggle(Social s, String row, String choice) {
		s.choose(row);
		s.choose(choice);
		s.choose("OK");
		s.waitScreen(706);
	}
}
