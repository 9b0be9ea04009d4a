import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class MessagesTest {

	/**
	 * The network hub (530) and the folders with their counts (531); the inbox paged (546); a
	 * long message opened (579) and its body paged; one deleted; a notification's body paged, not
	 * the list, and the member it is about opened (577); the unread count follows what was read.
	 */
	@Test
	public void pagesTheInboxAndTheBodiesDeletesAndOpensTheItem() throws Exception {
		Social s = carla();
		assertTrue(s.phone.texts().containsAll(Arrays.asList("6 Inbox", " (6)", "2 Friend requests", " (2)", "0 Sent")));
		s.choose("6 Inbox");
		s.choose("Open Inbox");
		s.waitScreen(546);
		assertTrue(s.phone.texts().contains("Page 1 of 2"));
		s.choose("Next page");
		s.waitScreen(546);
		assertTrue(s.phone.texts().toString(), s.phone.texts().containsAll(Arrays.asList("Page 2 of 2", "Boat trip")));
		s.choose("Previous page");
		s.waitScreen(546);

		s.choose("Lake news");
		s.choose("Open");
		s.waitScreen(579);
		assertTrue(s.phone.texts().containsAll(Arrays.asList("From: ben", "Page 1 of 2")));
		s.choose("Next page");
		s.waitScreen(579);
		assertTrue(s.phone.texts().contains("Page 2 of 2") && String.join(" ", s.phone.texts()).contains("end of September.\""));
		s.choose("Delete");
		s.waitScreen(546);
		assertTrue(s.waitLog("Message::delete").endsWith(" -> 0"));
		assertFalse(s.phone.texts().toString(), String.join(" ", s.phone.texts()).contains("Lake news"));

		s.choose("Club page");
		s.choose("Open");
		s.waitScreen(587);
		s.choose("Next page");
		s.waitScreen(587);
		assertTrue(s.phone.texts().toString(), s.phone.texts().contains("Page 2 of 2") && String.join(" ", s.phone.texts()).contains("about a boat.\""));
		s.choose("View profile");
		s.waitScreen(204);
		assertTrue(s.phone.texts().contains("Anna's sailing club page"));
		s.key(Social.HOME);
		s.waitScreen(202);
		assertTrue(s.phone.texts().toString(), s.phone.texts().contains("Network (4)"));
	}

	/**
	 * Friend requests accepted (555; the two are friends) and declined from their messages
	 * (581); a message answered (547), its answer in the Sent folder with what it answers (580);
	 * the Sent folder emptied (598).
	 */
	@Test
	public void answersFriendRequestsRepliesAndEmptiesTheSentFolder() throws Exception {
		Social s = carla();
		s.choose("2 Friend requests");
		s.waitScreen(546);
		s.choose("Hi Carla");
		s.choose("Open");
		s.waitScreen(581);
		s.choose("Accept");
		s.waitScreen(555);
		assertTrue(s.phone.texts().contains("You and ben are friends now."));
		s.choose("OK");
		s.waitScreen(546);
		s.choose("Boat club");
		s.choose("Open");
		s.waitScreen(581);
		s.choose("Decline");
		s.waitScreen(546);
		assertTrue(s.waitLog("Message::denyFriendRequest").endsWith(" -> 0"));
		assertFalse(String.join(" ", s.phone.texts()).contains("Hi Carla") || String.join(" ", s.phone.texts()).contains("Boat club"));
		hub(s, 6);
		assertTrue(s.phone.texts().contains("3 Friends"));

		messages(s);
		s.choose("6 Inbox");
		s.choose("Open Inbox");
		s.waitScreen(546);
		s.choose("Swim");
		s.choose("Open");
		s.waitScreen(579);
		s.focus("[]");
		s.type("Yes, at six.");
		s.choose("Send");
		s.waitScreen(546);
		String sent = s.waitLog("Message::send");
		assertTrue(sent, sent.contains("body=Yes, at six. reply_to_id=") && sent.contains("subject=Re: Swim member_id=6"));
		hub(s, 5);
		messages(s);
		s.choose("1 Sent");
		s.choose("Open Sent");
		s.waitScreen(546);
		s.choose("Re: Swim");
		s.choose("Open");
		s.waitScreen(580);
		assertTrue(s.phone.texts().toString(), s.phone.texts().containsAll(Arrays.asList("To: dora", "\"Yes, at six.\""))
				&& String.join(" ", s.phone.texts()).contains("\"Re: Dawn swim at the jetty tomorrow?\""));
		hub(s, 5);
		messages(s);
		s.choose("1 Sent");
		s.choose("Empty folder");
		s.waitScreen(598);
		s.choose("Yes");
		s.waitScreen(531);
		assertTrue(s.waitLog("MessageFolder::deleteAllMessages").endsWith(" -> 0"));
		s.choose("0 Sent");
		s.choose("Open Sent");
		s.waitScreen(546);
		assertFalse(String.join(" ", s.phone.texts()).contains("Re: Swim"));
	}

	/** Home reloads the member's home (202), where the Network row shows the unread count; it opens the hub (530). */
	private static void hub(Social s, int unread) {
		s.key(Social.HOME);
		s.waitScreen(202);
		s.choose("Network (" + unread + ")");
		s.waitScreen(530);
	}

	/** The hub's Messages row: the folders (531). */
	private static void messages(Social s) {
		s.choose("Messages");
		s.waitScreen(531);
	}

	/** Carla signed in, from the home through the hub to her message folders (531). */
	private static Social carla() throws Exception {
		Social s = Social.signedIn("carla", "lake3");
		hub(s, 6);
		assertTrue(s.phone.texts().containsAll(Arrays.asList("Messages", " (6)")));
		messages(s);
		return s;
	}
}
