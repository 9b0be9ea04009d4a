import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import testkit.Phone;

/** Browsing and bookmarks on a phone whose menu offers BACK: no left soft key. */
public class NavigationTest {
	static final Reader reader = Reader.started("Device-LSK: 0");

	/**
	 * A link shows the loading frame until its page comes, which slides in; the back key and
	 * the menu's BACK entry go back.
	 */
	@Test
	public void followsLinksAndGoesBack() {
		reader.home();
		reader.waitText("reader home"); // the first page is current a moment before the intro gives way to it
		assertEquals(0xfff8d0, reader.phone.screen().getRGB(170, 5) & 0xffffff);
		reader.focus("Articles");
		Reader.hold();
		reader.phone.key(Reader.FIRE);
		assertTrue((Boolean) Phone.get(reader.canvas(), "frameOverlayShown"));
		assertFalse((Boolean) Phone.get(reader.canvas(), "frameHidden"));
		Reader.release();
		Phone.waitFor("the slide", 30000, () -> (Boolean) Phone.get(reader.canvas(), "sliding"));
		reader.waitPage(2);
		assertTrue(reader.phone.texts().contains("Article 1"));
		reader.phone.key(Reader.BACK);
		reader.waitPage(1);
		reader.go("Articles", 2);
		reader.choose("BACK");
		reader.waitPage(1);
	}

	/**
	 * A page shorter than the screen covers every pixel that the longer page before it, its
	 * menu and the loading frame left on the display.
	 */
	@Test
	public void shortPageCoversWhatWasShownBefore() {
		reader.home();
		reader.phone.shown();
		reader.phone.key(Reader.RIGHT_SOFT);
		Phone.waitFor("the menu", 30000, () -> (Boolean) Phone.get(reader.canvas(), "selectionOpen"));
		reader.phone.shown();
		reader.phone.key(Reader.RIGHT_SOFT);
		Phone.waitFor("the menu closed", 30000, () -> !(Boolean) Phone.get(reader.canvas(), "selectionOpen"));
		reader.focus("Articles");
		Reader.hold();
		reader.phone.key(Reader.FIRE);
		reader.phone.shown();
		Reader.release();
		reader.waitPage(2);
		BufferedImage shown = reader.phone.shown();
		int w = shown.getWidth(), h = shown.getHeight();
		assertArrayEquals(reader.phone.screen().getRGB(0, 0, w, h, null, 0, w), shown.getRGB(0, 0, w, h, null, 0, w));
	}

	/**
	 * Bookmark a page with a menu and one without (its images come with 112), list them,
	 * open one offline, replace one of the same name, delete one.
	 */
	@Test
	public void bookmarksPagesAndOpensThemOffline() throws Exception {
		reader.home();
		reader.go("Live", 5);
		reader.choose("Bookmark page");
		save("Live");
		reader.waitLog("image 5");
		reader.waitDialog("Page Bookmarked Successfully");
		reader.phone.key(Reader.RIGHT_SOFT);

		reader.home();
		reader.go("Articles", 2);
		reader.go("Article 1", 21);
		reader.follow("Bookmark this");
		save("");
		reader.waitDialog("Page Bookmarked Successfully");
		reader.phone.key(Reader.RIGHT_SOFT);

		reader.home();
		// The server logs a page after sending it: the home page can be on screen first.
		Phone.waitFor("the home page logged", 30000, () -> reader.lastLog("page").startsWith("page 1 "));
		reader.server.log.clear();
		reader.choose("Bookmarks");
		ChoiceGroup list = (ChoiceGroup) reader.form("Get Bookmark").get(0);
		assertEquals(Arrays.asList("Live", "21"), Arrays.asList(list.getString(0), list.getString(1)));
		list.setSelectedIndex(0, true);
		reader.phone.command("OK");
		reader.waitPage(5);
		List<String> texts = reader.phone.texts();
		assertTrue(texts.toString(), texts.contains("Scores, weather and news all day long") && texts.contains("Live now"));
		assertFalse(reader.server.log.toString(), reader.server.log.stream().anyMatch(line -> line.startsWith("page")));
		// The saved image block keeps its period: it asks for new labels again and again.
		Phone.waitFor("two updates", 30000, () -> reader.server.log.stream().filter(line -> line.startsWith("c 504")).count() >= 2);

		reader.choose("Bookmark page");
		save("Live");
		reader.form("REPLACE");
		reader.phone.command("YES");
		reader.waitDialog("Page Bookmarked Successfully");
		reader.phone.key(Reader.RIGHT_SOFT);

		reader.choose("Bookmarks");
		list = (ChoiceGroup) reader.form("Get Bookmark").get(0);
		list.setSelectedIndex(list.getString(0).equals("21") ? 0 : 1, true);
		reader.phone.command("DELETE");
		reader.form("DELETE");
		reader.phone.command("YES");
		list = (ChoiceGroup) reader.form("Get Bookmark").get(0);
		assertEquals(1, list.size());
		assertEquals("Live", list.getString(0));
		reader.phone.command("BACK");
		reader.waitPage(5);

		// A bookmark whose store the phone has lost says so rather than doing nothing.
		reader.choose("Bookmarks");
		Form picker = reader.form("Get Bookmark");
		RecordStore.deleteRecordStore("reader_B_Live_1");
		reader.phone.command("OK");
		Phone.waitFor("another screen", 30000, () -> reader.phone.current() != picker);
		assertEquals("Get Bookmark", reader.phone.current().getTitle());
		Form failed = reader.form("Get Bookmark");
		assertEquals("Could not load selected bookmark.  Please try again later.", ((StringItem) failed.get(0)).getText());
		reader.phone.command("OK");
		Phone.waitFor("the list", 30000, () -> reader.phone.current() != failed);
		reader.phone.command("BACK");
		reader.waitPage(5);
	}

	/** Names the bookmark in the form (the page's tag when name is empty) and saves it. */
	private static void save(String name) {
		Form form = reader.form("Add Bookmark");
		if (name.length() > 0) {
			((TextField) form.get(0)).setString(name);
		}
		reader.phone.command("SAVE");
		Phone.waitFor("saved", 30000, () -> reader.phone.current() != form);
	}
}
