import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.microemu.device.impl.Rectangle;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import testkit.Phone;

/** Pause and resume, rotation, exit, platform requests and product switch, RMS (J10-J14). */
public class SessionTest {
	static final Reader reader = Reader.started();

	private static void lifecycle(boolean pause) {
		MIDletAccess access = MIDletBridge.getMIDletAccess(reader.phone.midlet());
		reader.phone.onEventThread(() -> {
			try {
				if (pause) {
					access.pauseApp();
				} else {
					access.startApp();
				}
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/**
	 * Paused during the intro the reader starts again on resume; paused on a page it drops
	 * the connection and on resume says hello again with the same session and keeps its page.
	 */
	@Test
	public void pauseDropsTheConnectionAndResumeResumesTheSession() {
		reader.home();
		reader.phone.restart();
		lifecycle(true);
		lifecycle(false);
		reader.waitPage(1);

		reader.go("Articles", 2);
		String session = reader.lastLog("hello").replaceAll(".* -> ", "");
		reader.server.log.clear();
		lifecycle(true);
		reader.waitLog("gone");
		lifecycle(false);
		String hello = reader.waitLog("hello");
		assertTrue(hello, hello.contains(" resume ") && hello.endsWith(session));
		reader.waitPage(2);
		reader.go("Article 1", 21);
	}

	/** Turning the phone sends the new size and the page comes again, laid out for it. */
	@Test
	public void rotationSendsTheSizeAndFetchesThePageAgain() {
		reader.home();
		reader.go("More", 8);
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		Rectangle screen = display.getDisplayRectangle();
		try {
			reader.server.log.clear();
			display.setDisplayRectangle(new Rectangle(screen.x, screen.y, screen.height, screen.width));
			reader.phone.onEventThread(() -> reader.phone.display().sizeChanged());
			assertEquals("size 220x176", reader.waitLog("size"));
			reader.waitLog("page 8");
			Phone.waitFor("the wide page", 30000, () -> (Integer) Phone.get(reader.list(), "viewWidth") == 220);
			assertTrue(reader.phone.texts().contains("More"));
		} finally {
			display.setDisplayRectangle(screen);
			reader.phone.onEventThread(() -> reader.phone.display().sizeChanged());
		}
		reader.waitLog("size 176x220");
	}

	/** The exit option shows the outro, then the MIDlet ends. */
	@Test
	public void exitShowsTheOutroAndEnds() {
		reader.home();
		reader.choose("Exit");
		Phone.waitFor("the outro", 30000, () -> {
			List<String> texts = reader.phone.texts();
			return texts.contains("(c) 2008 Example") && texts.contains("Thanks for reading");
		});
		reader.waitLog("close");
		Phone.waitFor("the end", 30000, reader.phone::destroyed);
	}

	/**
	 * A call and a web page go to the phone (platform requests), a link switches to another
	 * product and back, and a last one opens a web page and ends the MIDlet.
	 */
	@Test
	public void callsWebPagesAndProductSwitch() {
		reader.home();
		reader.go("More", 8);
		reader.follow("Call us");
		Reader.waitRequest("tel:5550100");
		reader.follow("Website");
		Reader.waitRequest("http://localhost/reader");
		assertFalse(reader.phone.destroyed());

		reader.go("News", 1);
		reader.waitText("news home");
		assertTrue(reader.waitLog("hello"), reader.server.log.stream().anyMatch(line -> line.contains("product=news")));
		reader.go("Back to reader", -9990);
		reader.waitText("Back in reader");
		assertTrue(reader.phone.texts().contains("From product=reader|home"));

		reader.home();
		reader.go("More", 8);
		reader.focus("Website and exit");
		reader.keyToEnd(Reader.FIRE);
		Reader.waitRequest("http://localhost/reader/bye");
	}

	/**
	 * A page the server lets the client keep comes from RMS the second time; opcode 103
	 * frees space (the kept page goes) and deletes every store (a new start registers again and
	 * fetches the theme and frames, which it otherwise keeps per version).
	 */
	@Test
	public void rmsKeepsPagesAndStoresUntilTheServerFreesThem() {
		reader.home();
		reader.go("More", 8);
		reader.go("Saved page", 84);
		String saved = reader.phone.texts().get(0);
		reader.phone.key(Reader.BACK);
		reader.waitPage(8);
		reader.server.log.clear();
		reader.go("Saved page", 84);
		assertEquals(saved, reader.phone.texts().get(0));
		assertFalse(reader.server.log.toString(), reader.server.log.stream().anyMatch(line -> line.startsWith("page 84")));

		reader.phone.key(Reader.BACK);
		reader.waitPage(8);
		reader.go("Free space", 85);
		reader.phone.key(Reader.BACK);
		reader.waitPage(8);
		reader.follow("Saved page");
		reader.waitLog("page 84");

		reader.server.log.clear();
		reader.phone.restart();
		reader.waitPage(1);
		assertFalse(reader.server.log.toString(), reader.server.log.stream().anyMatch(line -> line.startsWith("startup")));
		reader.go("More", 8);
		reader.go("Clear all", 86);
		reader.phone.restart();
		reader.waitPage(1);
		reader.waitLog("register");
		assertEquals("startup theme frames", reader.waitLog("startup"));
	}
}
