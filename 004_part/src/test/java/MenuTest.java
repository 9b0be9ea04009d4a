import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import testkit.Phone;

/** The options menu, confirm links, hidden screens, notices and errors. */
public class MenuTest {
	static final Reader reader = Reader.started();

	/** The right soft key opens the menu; a digit chooses an option, so do DOWN and FIRE. */
	@Test
	public void menuChoosesByDigitAndByArrowsAndFire() {
		reader.home();
		reader.phone.key(Reader.RIGHT_SOFT);
		List<String> texts = reader.phone.texts();
		assertTrue(texts.toString(), texts.contains("3. ") && texts.contains("Forms") && texts.contains("CLOSE"));
		reader.phone.key('3');
		reader.waitPage(3);
		reader.home();
		reader.phone.key(Reader.RIGHT_SOFT);
		reader.phone.key(Reader.DOWN);
		reader.phone.key(Reader.FIRE);
		reader.waitPage(2);
	}

	/**
	 * A link with confirm text asks YES/NO; NO stays, YES follows it, to a page that clears the
	 * history (103): nothing is left to go back to.
	 */
	@Test
	public void confirmLinkAsksYesOrNo() {
		reader.home();
		reader.go("More", 8);
		reader.follow("Clear history");
		reader.waitDialog("Clear the history?");
		assertTrue(reader.phone.texts().containsAll(java.util.Arrays.asList("NO", "YES")));
		reader.phone.key(Reader.LEFT_SOFT);
		reader.waitPage(8);
		reader.phone.key(Reader.FIRE);
		reader.waitDialog("Clear the history?");
		reader.phone.key(Reader.RIGHT_SOFT);
		reader.waitPage(81);
		assertTrue(reader.phone.texts().contains("History cleared"));
		assertFalse((Boolean) Phone.call(reader.canvas(), "hasHistory"));
	}

	/** With the menu open, #**# shows INFO and #***#*# shows CREDITS; BACK returns. */
	@Test
	public void hiddenKeySequencesShowInfoAndCredits() {
		reader.home();
		reader.phone.key(Reader.RIGHT_SOFT);
		for (char c : "#**#".toCharArray()) {
			reader.phone.key(c);
		}
		Form info = (Form) reader.phone.current();
		assertEquals("INFO", info.getTitle());
		assertTrue(reader.phone.texts().toString(), reader.phone.texts().containsAll(java.util.Arrays.asList("reader", "2.2.6", "emu-default")));
		reader.phone.command("BACK");
		for (char c : "#***#*#".toCharArray()) {
			reader.phone.key(c);
		}
		assertEquals("CREDIT", ((Form) reader.phone.current()).getTitle());
		reader.phone.command("BACK");
		Phone.waitFor("the page", 30000, () -> reader.phone.current() == reader.canvas());
		reader.phone.key(Reader.RIGHT_SOFT);
	}

	/**
	 * A server notice (105) and notices 8193 with code 11 (back) and 10 (a web link that EXIT
	 * opens, ending the MIDlet); a dropped connection offers to resume and resumes the session.
	 */
	@Test
	public void noticesAndADroppedConnection() {
		reader.home();
		reader.go("More", 8);
		reader.follow("Notice");
		reader.waitDialog("Notice from the server:");
		reader.phone.key(Reader.RIGHT_SOFT);
		reader.waitPage(8);

		// The link pushes the page on screen onto the history; the notice takes it off again.
		int history = ((Vector<?>) Phone.get(reader.canvas(), "history")).size();
		reader.follow("Moved page");
		reader.waitDialog("This page has moved; back you go.");
		reader.phone.key(Reader.RIGHT_SOFT);
		reader.waitPage(8);
		assertEquals(history, ((Vector<?>) Phone.get(reader.canvas(), "history")).size());

		String session = reader.lastLog("hello").replaceAll(".* -> ", "");
		reader.follow("Drop connection");
		reader.waitDialog("Connection lost! Try to resume?");
		reader.phone.key(Reader.RIGHT_SOFT);
		Phone.waitFor("the resumed session", 30000, () -> reader.server.log.stream()
				.anyMatch(line -> line.startsWith("hello") && line.contains(" resume ") && line.endsWith(session)));
		reader.waitPage(8);
		reader.follow("Notice");
		reader.waitDialog("Notice from the server:");
		reader.phone.key(Reader.RIGHT_SOFT);

		reader.follow("Web notice");
		reader.waitDialog("Read more on the web:");
		assertTrue(reader.phone.texts().contains("EXIT"));
		reader.keyToEnd(Reader.RIGHT_SOFT);
		Reader.waitRequest("http://localhost/reader");
	}
}
