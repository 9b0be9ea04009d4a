import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FriendRequestTest {

	/**
	 * A friend request from a member's profile (204) goes at once where the community asks no
	 * note, the server's answer shown (502); it waits in the other member's Friend requests folder.
	 */
	@Test
	public void sendsAtOnceAndTheOtherMemberHasIt() throws Exception {
		Social s = Social.signedIn("anna", "lake1");
		s.choose("Network (2)");
		s.waitScreen(530);
		s.choose("Messages");
		s.waitScreen(531);
		s.choose("2 Inbox");
		s.choose("Open Inbox");
		s.waitScreen(546);
		s.choose("Sunday");
		s.choose("View profile");
		s.waitScreen(204);
		s.choose("Add as friend");
		s.waitScreen(502);
		assertTrue(s.phone.texts().toString(), String.join(" ", s.phone.texts()).contains("Your friend request was sent to ben."));
		s.choose("OK");
		s.waitScreen(204);

		s.signInAgain("anna", "ben", "lake2");
		s.choose("Network (0)");
		s.waitScreen(530);
		s.choose("Messages");
		s.waitScreen(531);
		s.choose("1 Friend requests");
		s.waitScreen(546);
		s.choose("anna");
		s.choose("Open");
		s.waitScreen(581);
		assertTrue(s.phone.texts().contains("From: anna"));
	}

	/** Where the community asks for a note (style 0/30 flag 4), the form (578) sends it with the request. */
	@Test
	public void sendsTheNoteOfTheForm() throws Exception {
		Social s = Social.start(true);
		s.home();
		s.key(Social.RIGHT);
		s.signIn("dan", "hill1", "Sign in and open Hill Runners");
		s.waitScreen(202);
		s.choose("Comments (1)");
		s.waitScreen(216);
		s.choose("eve wrote:");
		s.choose("View profile");
		s.waitScreen(204);
		s.choose("Add as friend");
		s.waitScreen(578);
		s.focus("[]");
		s.type("Run with me on Saturday?");
		s.choose("Send");
		s.waitScreen(502);
		assertTrue(s.waitLog("Message::sendFriendRequest").contains("message=Run with me on Saturday?"));
		assertTrue(s.phone.texts().toString(), String.join(" ", s.phone.texts()).contains("Your friend request was sent to eve."));
	}
}
