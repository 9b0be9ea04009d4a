import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EditProfileTest {

	/**
	 * The member's name, headline, gender, birthday, an about-me answer and the location by
	 * postal code are saved, each answered by the server and read back; a birthday opened again
	 * keeps its month; the profile picture is taken with the camera and removed.
	 */
	@Test
	public void savesEachPartOfTheProfileAndReadsItBack() throws Exception {
		Social s = Social.signedIn("anna", "lake1");
		s.choose("Edit profile");
		s.waitScreen(129);
		save(s, "Display name", "[anna]", "Anna B", "Done");
		save(s, "Headline", "[Out on the water most weekends]", "Sails every Sunday", "Done");
		s.choose("Gender: Female");
		s.waitScreen(137);
		s.choose("Male");
		saved(s, "Done");
		assertTrue(s.phone.texts().contains("Gender: Male"));
		save(s, "Music", "[Music]", "Folk songs", "Save");
		assertTrue(s.waitLog("Member::getAboutMe @101").endsWith(" -> 0"));

		s.choose("Birthday");
		s.waitScreen(190);
		s.key(Social.FIRE);
		saved(s, "Done");
		String month = s.waitLog("Member::updateProfile @101").replaceAll(".*date_of_birth_month=(\\d+).*", "$1");
		s.server.log.clear();
		s.choose("Birthday");
		s.waitScreen(190);
		saved(s, "Done");
		assertTrue(s.waitLog("Member::updateProfile @101").contains("date_of_birth_month=" + month + " "));

		s.choose("Change location");
		s.waitScreen(143);
		s.fill("54321", "Search now");
		s.waitScreen(156);
		saved(s, "Select");

		s.choose("Take photo");
		s.takePhoto();
		s.server.log.clear();
		s.choose("Use photo");
		s.waitScreen(202);
		assertTrue(s.waitLog("Member::updateProfile @101").contains("image_id=C@MER@"));
		List<String> texts = s.phone.texts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Anna B", "Sails every Sunday", "Hilltop")));
		assertEquals(40, s.picture().getWidth());

		s.choose("Edit profile");
		s.waitScreen(129);
		s.server.log.clear();
		s.choose("Remove photo");
		s.waitScreen(129);
		assertTrue(s.waitLog("Member::updateProfile @101").contains("image_id= "));
	}

	/** Opens an editor from the profile menu, types the new value into its field and saves it. */
	private static void save(Social s, String item, String field, String value, String link) {
		s.choose(item);
		s.focus(field);
		s.type(value);
		saved(s, link);
	}

	/** Saves the editor with this link: the server's answer, then the profile menu again. */
	private static void saved(Social s, String link) {
		s.server.log.clear();
		s.choose(link);
		s.waitScreen(-101);
		assertTrue(String.join(" ", s.phone.texts()).contains("Your profile was saved."));
		s.choose(" OK ");
		s.waitScreen(129);
	}
}
