import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import testkit.Phone;

/** The form items; each value the user gives comes back on the page that follows. */
public class FormsTest {
	/** The site's map cells: green where row and column add up to an even number, else blue. */
	static final int GREEN = 0x30a030, BLUE = 0x3060c0;
	static final Reader reader = Reader.started();

	private static void open(String form, int tag) {
		reader.home();
		reader.go("Forms", 3);
		reader.follow(form);
		reader.waitPage(tag);
	}

	private static void type(String keys) {
		for (char c : keys.toCharArray()) {
			reader.phone.key(c);
		}
	}

	/**
	 * A text field with multitap and word completion (its own word list, then the server's),
	 * the phone's masked text box, whose text is kept in RMS for the next visit, a check box and
	 * a star rating: submitted, their values come back.
	 */
	@Test
	public void textFieldsCheckBoxAndStars() {
		open("Text", 30);
		type("66");
		assertTrue(reader.phone.texts().contains("n"));
		type("33");
		List<String> texts = reader.phone.texts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("ne", "network", "new", "news", "newspaper")));
		reader.waitLog("wordlist 3003 ne -> [network, new, news, newspaper]");
		// The reply is read on the connection's thread; it replaces the list and clears its choice.
		Phone.waitFor("the server's words", 30000, () -> Phone.get(reader.phone.midlet(), "wordList") == null);
		reader.phone.texts();
		reader.phone.key(Reader.UP);
		reader.phone.key(Reader.UP);
		reader.phone.key(Reader.FIRE);
		assertTrue(reader.phone.texts().contains("news"));
		reader.phone.key(Reader.FIRE);
		reader.waitPage(35);
		assertTrue(reader.phone.texts().containsAll(Arrays.asList("form=word", "3003=news", "3005=false")));

		reader.phone.key(Reader.BACK);
		reader.waitPage(30);
		reader.phone.key(Reader.DOWN);
		reader.phone.key(Reader.FIRE);
		Phone.waitFor("the text box", 30000, () -> reader.phone.current() instanceof TextBox);
		((TextBox) reader.phone.current()).setString("secret");
		reader.phone.command("OK");
		reader.waitPage(30);
		reader.phone.key(Reader.DOWN);
		reader.phone.key(Reader.FIRE);
		reader.phone.key(Reader.DOWN);
		reader.phone.key(Reader.RIGHT);
		reader.phone.key(Reader.RIGHT);
		reader.phone.key(Reader.RIGHT);
		reader.go("Send", 35);
		assertTrue(reader.phone.texts().toString(),
				reader.phone.texts().containsAll(Arrays.asList("form=text", "3004=secret", "3005=true", "3006=3")));

		reader.phone.key(Reader.BACK);
		reader.waitPage(30);
		reader.go("Send", 35);
		assertTrue(reader.phone.texts().toString(), reader.phone.texts().contains("3004=secret"));
	}

	/** A tab selector, a choice table and a live table the server refreshes (t, 114). */
	@Test
	public void tabsAndTables() {
		open("Choices", 31);
		reader.phone.key(Reader.RIGHT);
		reader.waitPage(31);
		assertTrue(reader.phone.texts().contains("Choices: Month"));
		reader.phone.key(Reader.DOWN);
		reader.phone.key(Reader.FIRE);
		reader.waitPage(35);
		assertTrue(reader.phone.texts().containsAll(Arrays.asList("item 1", "form=table")));
		reader.phone.key(Reader.BACK);
		reader.waitPage(31);
		reader.waitLog("t 3104 -> round");
		Phone.waitFor("new scores", 30000, () -> {
			List<String> texts = reader.phone.texts();
			return texts.contains("Team 2") && !texts.contains("0");
		});
		reader.focus("ChoiceGridItem");
		reader.phone.key(Reader.DOWN);
		reader.phone.key(Reader.FIRE);
		reader.waitPage(35);
		assertTrue(reader.phone.texts().containsAll(Arrays.asList("item 1", "form=scores")));
	}

	/** A date picker sends year, month and day; the map loads its cells, pans, scrolls and sends its centre. */
	@Test
	public void datePickerAndMap() {
		open("Date", 32);
		reader.phone.key(Reader.RIGHT);
		reader.phone.key(Reader.DOWN);
		reader.phone.key(Reader.RIGHT);
		assertTrue(reader.phone.texts().containsAll(Arrays.asList("2009", "February")));
		reader.phone.key(Reader.FIRE);
		reader.waitPage(35);
		assertTrue(reader.phone.texts().containsAll(Arrays.asList("form=date", "2009", "1")));

		reader.home();
		reader.go("Forms", 3);
		reader.go("Map", 33);
		Object map = ((Object[]) Phone.get(reader.list(), "children"))[3];
		int x = (Integer) Phone.get(map, "x") + 48;
		int y = (Integer) Phone.get(map, "y") + 48;
		assertEquals(GREEN, reader.phone.screen().getRGB(x, y) & 0xffffff);
		reader.phone.key(Reader.RIGHT);
		reader.waitLog("2pass 33 ");
		Phone.waitFor("the new cells", 30000, () -> (reader.phone.screen().getRGB(x, y) & 0xffffff) == BLUE);
		reader.phone.display().pointerPressed(x, y);
		reader.phone.display().pointerDragged(x, y - 30);
		reader.phone.display().pointerReleased(x, y - 30);
		reader.phone.settle();
		assertEquals(BLUE, reader.phone.screen().getRGB(x, y - 30) & 0xffffff);
		reader.phone.key(Reader.FIRE);
		reader.waitPage(35);
		assertTrue(reader.phone.texts().containsAll(Arrays.asList("form=map", "1,0")));
	}
}
