import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommentsTest {

	/**
	 * E3, behind the check: the Comments link lists the comments on the member's profile; a
	 * comment is posted (an empty one is refused) and shows in the list the server sends next, is
	 * deleted again, and a comment is reported with a reason.
	 */
	@Test
	public void listsPostsDeletesAndReportsComments() throws Exception {
		Social s = Social.start(true);
		s.home();
		s.signIn("anna", "lake1", "Sign in");
		s.waitScreen(1502);
		s.choose("Comments");
		s.waitScreen(1504);
		assertTrue(s.waitLog("Member::getCommentList @101 ").contains("member_id=1"));
		assertTrue(s.phone.texts().contains("Lovely view from your boat!"));

		s.choose("Lovely view from your boat!");
		s.choose("Add comment");
		s.waitScreen(1505);
		s.server.log.clear();
		s.choose("Post");
		assertEquals(1505, s.screenId());
		s.focus("[]");
		s.type("Thank you, Carla");
		s.choose("Post");
		s.waitScreen(1628);
		assertTrue(s.waitLog("Member::addComment @101 ").contains("comment=Thank you, Carla"));
		s.choose("Back");
		s.waitScreen(1504);
		assertTrue(s.phone.texts().contains("Thank you, Carla"));

		s.choose("Thank you, Carla");
		s.choose("Delete");
		s.waitScreen(1504);
		assertTrue(s.waitLog("Member::deleteComment").endsWith(" -> 0"));
		assertFalse(s.phone.texts().contains("Thank you, Carla"));

		s.choose("Lovely view from your boat!");
		s.choose("Report abuse");
		s.waitScreen(1523);
		s.choose("Send");
		s.waitScreen(1634);
		assertTrue(s.waitLog("CustomerService::reportAbuse").contains("item_type=comment"));
		assertTrue(String.join(" ", s.phone.texts()).contains("Thank you: your report was received"));
	}
}
