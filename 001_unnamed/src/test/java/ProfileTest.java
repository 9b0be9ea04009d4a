import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ProfileTest {

	/**
	 * The member's home (202) with the picture, name, headline and counts; about me (206) and the
	 * statistics (212) from the server; the comment wall (216): comments added (218) until it has a
	 * second page, paged, one deleted (220); a commenter's profile (204) from the wall, with that
	 * member's statistics (214) and wall (217).
	 */
	@Test
	public void showsTheHomeAboutMeStatisticsAndTheCommentWalls() throws Exception {
		Social s = Social.signedIn("anna", "lake1");
		List<String> texts = s.phone.texts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("anna", "Out on the water most weekends", "Network (2)", "Comments (1)")));
		assertEquals(40, s.picture().getWidth());

		s.choose("About me");
		s.waitScreen(206);
		assertTrue(s.phone.texts().containsAll(Arrays.asList("Interests", "Sailing and swimming")));
		s.choose("Back");
		s.waitScreen(202);
		s.choose("Profile");
		s.waitScreen(212);
		assertTrue(s.phone.texts().toString(), s.phone.texts().containsAll(Arrays.asList("Profile views", "0", "Friends", "1", "Comments")));
		s.choose("Back");
		s.waitScreen(202);

		s.choose("Comments (1)");
		s.waitScreen(216);
		assertTrue(s.phone.texts().contains("Page 1 of 1"));
		for (int i = 1; i <= 5; i++) {
			s.fill("Note " + i, "Post");
			s.waitScreen(216);
		}
		assertTrue(s.phone.texts().toString(), s.phone.texts().containsAll(Arrays.asList("Page 1 of 2", "\"Note 5\"")));
		s.choose("Next page");
		s.waitScreen(216);
		assertTrue(s.phone.texts().containsAll(Arrays.asList("Page 2 of 2", "\"Lovely view from your boat!\"")));
		s.choose("Previous page");
		s.waitScreen(216);
		s.choose("anna wrote:");
		s.choose("Delete");
		s.waitScreen(216);
		assertTrue(s.waitLog("Member::deleteComment @101").endsWith(" -> 0"));
		assertTrue(s.phone.texts().toString(), !s.phone.texts().contains("\"Note 5\""));

		s.choose("carla wrote:");
		s.choose("View profile");
		s.waitScreen(204);
		// carla and anna are friends already
		assertTrue(s.phone.texts().toString(), s.phone.texts().containsAll(Arrays.asList("carla", "Photos of the shore", "Send message"))
				&& !s.phone.texts().contains("Add as friend"));
		s.choose("Profile");
		s.waitScreen(214);
		assertTrue(s.phone.texts().toString(), s.phone.texts().containsAll(Arrays.asList("Profile views", "1")));
		s.choose("Back");
		s.waitScreen(204);
		s.choose("Comments (0)");
		s.waitScreen(217);
		assertTrue(s.phone.texts().contains("Page 1 of 1"));
	}
}
