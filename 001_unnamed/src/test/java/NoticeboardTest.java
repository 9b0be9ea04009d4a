import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class NoticeboardTest {

	/**
	 * S24, behind the check: the settings' Noticeboard link asks the server and opens its page
	 * 2000, laid out by the style's record and filled with the notes the server answers; an empty
	 * note is refused on a message page, whose OK opens the board again; a note posted through
	 * the page's field is in the page the server sends back.
	 */
	@Test
	public void opensTheBoardFromTheSettingsRefusesAnEmptyNoteAndPostsOne() throws Exception {
		Social s = Social.signedIn("anna", "lake1");
		s.choose("Settings");
		s.waitScreen(706);
		s.choose("Noticeboard");
		s.waitScreen(2000);
		assertTrue(s.waitLog("Anthem::generic @101").contains("generic_id=706"));
		assertTrue(s.phone.texts().containsAll(Arrays.asList("Noticeboard", "carla", "Lost: a blue paddle.")));

		s.choose("Post note");
		s.waitScreen(-100);
		assertTrue(s.phone.texts().toString(), s.phone.texts().contains("There is nothing to post."));
		s.choose(" OK ");
		s.waitScreen(2000);

		s.focus("[]");
		s.type("Boat for sale, ask at the club");
		s.server.log.clear();
		s.choose("Post note");
		s.waitText("Boat for sale, ask at the club");
		s.waitScreen(2000);
		assertTrue(s.waitLog("Anthem::generic @101").contains("generic_id=2000"));
		assertTrue(s.phone.texts().containsAll(Arrays.asList("anna", "carla", "Lost: a blue paddle.")));
		s.choose("Settings");
		s.waitScreen(706);
	}
}
