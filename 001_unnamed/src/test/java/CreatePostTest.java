import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CreatePostTest {

	/** From the member's home (202), Create (801) and this entry of it. */
	private static void create(Social s, String entry, int form) {
		BlogTest.open(s, "Create", 801);
		BlogTest.open(s, entry, form);
	}

	/** anna signed in, on this entry of Create. */
	private static Social create(String entry, int form) throws Exception {
		Social s = Social.signedIn("anna", "lake1");
		create(s, entry, form);
		return s;
	}

	/** Types into the form's first empty field, then its next. */
	private static void fill(Social s, String title, String body) {
		s.focus("[]");
		s.type(title);
		s.focus("[]");
		s.type(body);
	}

	/**
	 * After reading a fan's blog (254), a post (802) with a picture of the member's gallery
	 * (301, 291, 292) is created and first in the member's blog (253), whose pages it counts (the
	 * reply's paging is the member's, not that of the fan's blog shown last); opened (260), it
	 * shows the picture.
	 */
	@Test
	public void createsAPostWithAGalleryPictureAfterReadingAnotherBlog() throws Exception {
		Social s = ConnectionsTest.annasNetwork();
		BlogTest.blogFrom(s, "5 Fans", 535, "carla", "View profile", 204, 254);
		s.key(Social.HOME);
		s.waitScreen(202);
		create(s, "Create post", 802);
		BlogTest.open(s, "Choose photo", 301);
		BlogTest.open(s, "Lake shots", 291);
		s.key(Social.FIRE);
		BlogTest.open(s, "Attach this photo", 802);
		fill(s, "Jetty at dawn", "The jetty before the swimmers came.");
		BlogTest.open(s, "Create post", 253);
		assertTrue(s.waitLog("Member::createPost").contains("image_id=9"));
		assertTrue(BlogTest.shown(s), s.phone.texts().containsAll(Arrays.asList("Page 1 of 3", "Jetty at dawn")));
		BlogTest.open(s, "Jetty at dawn", 260);
		assertEquals(176, s.picture().getWidth());
	}

	/**
	 * An event (815): a date with month 13 is refused (816), then a date and a time (840)
	 * given; the event created (804) is first in the blog with its start.
	 */
	@Test
	public void createsAnEventWithADateAndATime() throws Exception {
		Social s = create("Create event", 815);
		s.key(Social.FIRE);
		s.waitScreen(816);
		s.type("13");
		BlogTest.open(s, "Continue", -100);
		assertTrue(BlogTest.shown(s).contains("Please enter a month from 1 to"));
		BlogTest.open(s, " OK ", 816);
		for (String part : new String[] {"7", "4", "2030"}) {
			s.type(part);
			s.key(Social.RIGHT);
		}
		BlogTest.open(s, "Continue", 840);
		s.type("2");
		s.key(Social.RIGHT);
		s.type("30");
		s.choose("PM");
		BlogTest.open(s, "Continue", 804);
		fill(s, "Night sail", "Lights on the water.");
		BlogTest.open(s, "Create event", 253);
		assertTrue(s.waitLog("Member::createEvent").contains("start_date=20300704T1430"));
		assertTrue(s.phone.texts().containsAll(Arrays.asList("Page 1 of 3", "Night sail", "07/04/2030 02:30 PM")));
	}

	/** A bulletin (841) lands in the Inbox of the member's friend as a BULLETIN message (582). */
	@Test
	public void postsABulletinToFriends() throws Exception {
		Social s = create("Post bulletin", 841);
		fill(s, "Regatta", "Sign up by Friday.");
		BlogTest.open(s, "Post bulletin", 202);
		s.signInAgain("anna", "carla", "lake3");
		s.network();
		BlogTest.open(s, "Messages", 531);
		s.choose("7 Inbox");
		BlogTest.open(s, "Open Inbox", 546);
		s.choose("Regatta");
		BlogTest.open(s, "Open", 582);
		assertTrue(s.phone.texts().containsAll(Arrays.asList("Bulletin", "From: anna", "\"Sign up by Friday.\"")));
	}

	/**
	 * A post's privacy (844), who may comment (843) and category (842) picked, sent with it;
	 * the post then has its comments turned off (281).
	 */
	@Test
	public void picksWhoSeesAndWhoCommentsAndTheCategory() throws Exception {
		Social s = create("Create post", 802);
		s.focus("[]");
		s.type("Quiet day");
		BlogTest.open(s, "Privacy: Default", 844);
		BlogTest.open(s, "Friends only", 802);
		BlogTest.open(s, "Comments: Default", 843);
		BlogTest.open(s, "Nobody", 802);
		BlogTest.open(s, "Category: Default", 842);
		BlogTest.open(s, "News", 802);
		s.focus("Privacy: Friends only");
		s.focus("Comments: Nobody");
		s.focus("Category: News");
		BlogTest.open(s, "Create post", 253);
		String sent = s.waitLog("Member::createPost");
		assertTrue(sent, sent.contains("classification_id=1") && sent.contains("commenter_id=0 privacy_id=1"));
		BlogTest.open(s, "Quiet day", 260);
		BlogTest.open(s, "Comments", 281);
		assertTrue(s.phone.texts().contains("Comments are turned off."));
	}
}
