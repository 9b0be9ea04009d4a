/*
 * Signs in to a community from the launcher and works through its inbox against the test server: a
 * message is read, given a gallery picture, answered and deleted, then one friend request is
 * accepted and one declined. Each step checks the screen id, the texts shown and the matching call
 * in the server's log.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class InboxTest {

	/**
	 * E3, behind the check: the inbox lists the member's messages; one is opened (and read, so
	 * the count drops), answered, and deleted; the friend requests list the waiting ones, and one
	 * is accepted (the two are then friends) and one declined.
	 */
	@Test
	public void readsAnswersDeletesAndAnswersFriendRequests() throws Exception {
		Social s = Social.start(true);
		s.home();
		s.signIn("anna", "lake1", "Sign in");
		s.waitScreen(1502);
		assertTrue(s.phone.texts().containsAll(java.util.Arrays.asList(" (2)", " (2)")));
		s.choose("Messages");
		s.waitScreen(1514);
		assertTrue(s.phone.texts().containsAll(java.util.Arrays.asList("Photos", "Sunday")));

		s.choose("Photos");
		s.choose("Read");
		s.waitScreen(1515);
		assertTrue(s.phone.texts().contains("I put the shore photos up."));
		s.choose("Choose photo");
		s.waitScreen(1511);
		s.key(Social.FIRE);
		s.choose("Attach");
		s.waitScreen(1515);
		// The message is left and opened again before the reply is typed, so the reply goes from a
		// freshly loaded message screen.
		s.key(Social.BACK);
		s.waitScreen(1514);
		s.choose("Photos");
		s.choose("Read");
		s.waitScreen(1515);
		s.focus("[]");
		s.type("Thanks, they are lovely.");
		s.choose("Send");
		s.waitScreen(1629);
		String sent = s.waitLog("Message::send");
		// The reply is addressed by the sender's member id, and its subject is the original's with
		// "Re: " in front.
		assertTrue(sent, sent.contains("member_id=3") && sent.contains("subject=Re: Photos") && sent.contains("body=Thanks, they are lovely."));
		s.choose("Back");
		s.waitScreen(1514);
		s.choose("Photos");
		s.choose("Delete");
		s.waitScreen(1514);
		assertFalse(s.phone.texts().contains("Photos"));
		s.choose("Back");
		s.waitScreen(1502);
		// Back here loads the launcher again, so the messages count drops from two to one.
		s.key(Social.BACK);
		s.waitScreen(1502);
		assertTrue(s.phone.texts().toString(), s.phone.texts().contains(" (1)"));

		s.choose("Friend requests");
		s.waitScreen(1508);
		s.choose("Friends?");
		s.choose("View");
		s.waitScreen(1509);
		s.choose("Accept");
		s.waitScreen(1630);
		// A log line ending in " -> 0" is the server's result for that call.
		assertTrue(s.waitLog("Message::approveFriendRequest").endsWith(" -> 0"));
		s.choose("Back");
		s.waitScreen(1508);
		List<String> texts = s.phone.texts();
		assertFalse(texts.contains("Friends?"));
		s.choose("Hello");
		s.choose("View");
		s.waitScreen(1509);
		s.choose("Decline");
		s.waitScreen(1631);
		assertTrue(s.waitLog("Message::denyFriendRequest").endsWith(" -> 0"));
		s.choose("Back");
		s.waitScreen(1508);
		assertFalse(s.phone.texts().contains("Hello"));
	}
}
