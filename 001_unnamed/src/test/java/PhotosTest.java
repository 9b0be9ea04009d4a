import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import testkit.Phone;

public class PhotosTest {

	/**
	 * The member's albums (301), a grid paged (259), a picture full size (300) with its title,
	 * views, rating and comments; a comment posted and deleted on its list (306); a rating, which
	 * the picture opened again shows as its average.
	 */
	@Test
	public void pagesAGridViewsCommentsOnAndRatesAPicture() throws Exception {
		Social s = albums(Social.signedIn("anna", "lake1"));
		s.choose("Lake shots");
		s.waitScreen(259);
		assertTrue(s.phone.texts().contains("1 - 6 of 8"));
		for (int i = 0; i < 6 && !s.phone.texts().contains("7 - 8 of 8"); i++) {
			s.key(Social.DOWN);
			s.waitScreen(259);
		}
		view(s, "North shore 1 views");
		assertEquals(":  (0)", value(s, "Comments"));
		s.key(Social.FIRE);
		s.waitScreen(306);
		s.focus("[]");
		s.type("Lovely light");
		s.choose("Post");
		s.waitScreen(300);
		assertEquals(":  (1)", value(s, "Comments"));
		s.key(Social.FIRE);
		s.waitScreen(306);
		assertTrue(s.phone.texts().contains("\"Lovely light\""));
		s.choose("anna wrote:");
		s.choose("Delete");
		s.waitScreen(283);
		s.choose("Yes");
		s.waitScreen(306);
		assertFalse(s.phone.texts().contains("\"Lovely light\""));

		s.choose("Back");
		s.waitScreen(300);
		s.choose("Rating");
		s.waitScreen(303);
		s.choose(" ***");
		s.waitScreen(300);
		s.choose("Back to photos");
		s.waitScreen(259);
		view(s, "North shore 2 views");
		assertEquals(": *** (3)", value(s, "Rating"));
	}

	/**
	 * A picture of the second album becomes the profile picture (295), which the home shows;
	 * another is deleted from that album (293) and is gone from its grid.
	 */
	@Test
	public void setsTheProfilePictureAndDeletesFromTheSecondAlbum() throws Exception {
		Social s = albums(Social.signedIn("anna", "lake1"));
		s.choose("Sailing days");
		s.waitScreen(259);
		s.key(Social.FIRE);
		s.choose("Use as profile photo");
		s.waitScreen(202);
		Image picture = s.picture();
		int[] centre = new int[1];
		picture.getRGB(centre, 0, 1, picture.getWidth() / 2, picture.getHeight() / 2, 1, 1);
		assertEquals(0xff30a050, centre[0]);

		albums(s).choose("Sailing days");
		s.waitScreen(259);
		assertTrue(s.phone.texts().contains("1 - 2 of 2"));
		s.key(Social.FIRE);
		s.choose("Delete");
		s.waitScreen(293);
		s.choose("Yes");
		s.waitScreen(259);
		assertTrue(s.phone.texts().contains("1 - 1 of 1"));
	}

	/**
	 * With camera photos saved (settings), a picture taken (-6000, FIRE), taken again,
	 * dropped, then taken and used as the profile picture (295) is in the member's album Camera
	 * photos.
	 */
	@Test
	public void uploadsACameraPictureIntoTheAlbumCameraPhotos() throws Exception {
		Social s = Social.signedIn("anna", "lake1");
		s.choose("Settings");
		s.waitScreen(706);
		SettingsTest.toggle(s, "Camera photos: Don't save", "Save");
		s.choose("Done");
		s.waitScreen(202);
		s.choose("Edit profile");
		s.waitScreen(129);
		// the still's menu: take it again (the camera runs on), drop it, then take one and use it
		for (String answer : new String[] {"Take photo", "Cancel", "Use photo"}) {
			if (!answer.equals("Cancel")) {
				s.choose("Take photo");
			}
			s.takePhoto();
			s.choose(answer);
		}
		s.waitScreen(202);
		albums(s);
		assertTrue(s.phone.texts().contains("Camera photos"));
		s.choose("Camera photos");
		s.waitScreen(259);
		assertTrue(s.phone.texts().contains("1 - 1 of 1"));
		view(s, "Camera photo 1 views");
	}

	/** A group's albums (304) from its page, an album's grid (267) and a picture full size (300). */
	@Test
	public void showsAGroupsAlbum() throws Exception {
		Social s = ConnectionsTest.annasNetwork();
		BlogTest.open(s, "1 Groups owned", 537);
		ConnectionsTest.row(s, "Boat club", "View group");
		s.waitScreen(222);
		BlogTest.open(s, "Photos", 304);
		BlogTest.open(s, "Club boats", 267);
		assertTrue(s.phone.texts().contains("1 - 2 of 2"));
		s.key(Social.FIRE);
		s.waitScreen(300);
		assertTrue(s.page().startsWith("Our boathouse 1 views"));
	}

	/** From the home, anna's albums (301). */
	private static Social albums(Social s) {
		s.choose("Photos");
		s.waitScreen(301);
		assertTrue(s.phone.texts().containsAll(Arrays.asList("Lake shots", "Sailing days")));
		return s;
	}

	/** The grid's focused picture full size (300), which shows these texts. */
	private static void view(Social s, String texts) {
		s.key(Social.FIRE);
		s.choose("View full size");
		s.waitScreen(300);
		assertTrue(s.page().startsWith(texts));
	}

	/** The value the row with this label shows beside it, once focused. */
	private static String value(Social s, String label) {
		s.focus(label);
		return (String) Phone.get(s.focused(), "secondaryText");
	}
}
