import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GalleryTest {

	/**
	 * E4, behind the check: the phone's own gallery as a grid, paged; a picture opens full size; a
	 * picture taken with the camera is uploaded and leads the grid; one is deleted.
	 */
	@Test
	public void pagesOpensUploadsFromTheCameraAndDeletes() throws Exception {
		Social s = Social.start(true);
		s.home();
		s.choose("My photos");
		s.waitScreen(1510);
		assertTrue(s.phone.texts().contains("1 - 6 of 7"));
		for (int i = 0; i < 6 && !s.phone.texts().contains("7 - 7 of 7"); i++) {
			s.key(Social.DOWN);
			s.waitScreen(1510);
		}
		assertTrue(s.phone.texts().contains("7 - 7 of 7"));

		s.key(Social.FIRE);
		s.choose("View");
		s.waitScreen(1611);
		assertTrue(s.waitLog("Image::get").contains("spec_type=FULL"));
		assertEquals(176, s.picture().getWidth());
		s.choose("Back");
		s.waitScreen(1510);

		s.key(Social.HOME);
		s.choose("Take photo");
		s.takePhoto();
		s.choose("Use photo");
		s.waitScreen(1510);
		assertTrue(s.waitLog("Anthem::importImage").contains("image_data=<"));
		assertTrue(s.phone.texts().contains("1 - 6 of 8"));

		s.key(Social.FIRE);
		s.choose("Delete");
		s.waitScreen(1612);
		s.choose("Yes");
		s.waitScreen(1510);
		assertTrue(s.waitLog("Gallery::deleteImage").endsWith(" -> 0"));
		assertTrue(s.phone.texts().contains("1 - 6 of 7"));
	}
}
