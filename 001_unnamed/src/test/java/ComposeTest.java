import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ComposeTest {

	/**
	 * A message written to a commenter of the wall (501) with a picture of the member's gallery
	 * (301, 291, 292), and one with the camera's; both in the sender's Sent folder, and in the
	 * other member's inbox with their pictures.
	 */
	@Test
	public void sendsWithAGalleryAndACameraPictureToTheOtherMembersInbox() throws Exception {
		Social s = Social.signedIn("anna", "lake1");
		s.choose("Comments (1)");
		s.waitScreen(216);
		compose(s, "Boat photo", "Here is the boat.");
		s.choose("Attach photo");
		s.waitScreen(301);
		s.choose("Lake shots");
		s.waitScreen(291);
		s.key(Social.FIRE);
		s.choose("Attach this photo");
		s.waitScreen(501);
		assertTrue(s.phone.texts().toString(), s.phone.texts().containsAll(Arrays.asList("Boat photo", "Here is the boat.", "Remove photo")));
		s.choose("Send");
		s.waitScreen(216);
		assertTrue(s.waitLog("Message::send").contains("gallery_type=SNS image_id=9"));

		compose(s, "Jetty", "The jetty this morning.");
		s.choose("Take photo");
		s.takePhoto();
		s.choose("Use photo");
		s.waitScreen(501);
		s.server.log.clear();
		s.choose("Send");
		s.waitScreen(216);
		String sent = s.waitLog("Message::send");
		assertTrue(sent, sent.contains("image_data=<") && sent.contains("image_id=C@MER@"));

		s.key(Social.HOME);
		s.waitScreen(202);
		s.choose("Network (2)");
		s.waitScreen(530);
		s.choose("Messages");
		s.waitScreen(531);
		assertTrue(s.phone.texts().contains("2 Sent"));

		s.signInAgain("anna", "carla", "lake3");
		s.choose("Network (8)");
		s.waitScreen(530);
		s.choose("Messages");
		s.waitScreen(531);
		s.choose("8 Inbox");
		s.choose("Open Inbox");
		s.waitScreen(546);
		for (String subject : new String[] {"Jetty", "Boat photo"}) {
			s.choose(subject);
			s.choose("Open");
			s.waitScreen(579);
			assertTrue(s.phone.texts().contains("From: anna"));
			assertEquals(176, s.picture().getWidth());
			s.choose("Delete");
			s.waitScreen(546);
		}
	}

	/** The wall's commenter carla: the message form (501) to her, with a subject and a text. */
	private static void compose(Social s, String subject, String text) {
		s.choose("carla wrote:");
		s.choose("Send message");
		s.waitScreen(501);
		assertTrue(s.phone.texts().contains("To carla"));
		s.focus("[]");
		s.type(subject);
		s.focus("[]");
		s.type(text);
	}
}
