import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import testkit.Phone;

public class InviteTest {

	/**
	 * S19, behind the check: Create's Invite friends with no address is refused (2005) and goes
	 * back to the form; the phone book's contacts are imported, a number and an e-mail address
	 * ticked, a message written and the invitation sent; the server records one for each and 824
	 * shows its answer.
	 */
	@Test
	public void refusesNoAddressAndInvitesTheContactsTicked() throws Exception {
		File book = File.createTempFile("contacts", ".txt");
		book.deleteOnExit();
		Files.write(book.toPath(), Arrays.asList("Ann Baker;mobile:5550101;ann@example.com", "Ben Carter;5550103",
				"Cleo Dunn;cleo@example.com"));
		System.setProperty("microedition.pim.version", "1.0");
		System.setProperty("pim.contacts.file", book.getPath());
		Social s = Social.signedIn("anna", "lake1");
		s.choose("Create");
		s.waitScreen(801);
		s.choose("Invite friends");
		s.waitScreen(808);
		s.choose("Continue");
		s.waitScreen(809);
		s.choose("Send");
		s.waitScreen(-100);
		assertTrue(s.waitLog("Mail::sendInvitation @101").endsWith(" -> 2005"));
		s.choose(" OK ");
		s.waitScreen(808);

		s.choose("Import from phone book");
		s.waitScreen(829);
		assertTrue(s.phone.texts().containsAll(Arrays.asList("Ann Baker", "5550101", "ann@example.com", "Ben Carter")));
		tick(s, 2);
		tick(s, -3);
		s.choose("Use selected");
		s.waitScreen(809);
		s.focus("[]");
		s.type("Come sailing with us");
		s.server.log.clear();
		s.choose("Send");
		s.waitScreen(824);
		assertTrue(s.waitLog("Mail::sendInvitation @101").contains("mail_list=5550103,cleo@example.com"));
		assertEquals(Arrays.asList("anna to 5550103: Come sailing with us", "anna to cleo@example.com: Come sailing with us"),
				Phone.get(Phone.get(s.server, "site"), "invitations"));
		assertTrue(s.phone.texts().contains("Your invitation was sent to 2"));
	}

	/** Moves the focus down to the check box of this id (an entry's first number, or minus its second) and ticks it. */
	private static void tick(Social s, int id) {
		for (int i = 0; i < 20 && ((int[]) Phone.get(s.focused(), "attributes"))[0] != id; i++) {
			s.key(Social.DOWN);
		}
		s.key(Social.FIRE);
	}
}
