import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import testkit.Phone;

public class StartTest {

	/**
	 * Start: the logos, then the client registers, says hello, sends setup, handset and startup
	 * (asking for the theme and frames), stores the id, and draws the first page with its MENU
	 * soft key; a second start says hello with the stored id and registers no more.
	 */
	@Test
	public void registersAndDrawsTheFirstPageThenReusesTheStoredId() throws Exception {
		Reader.hold();
		Reader reader = Reader.start(true);
		Phone.waitFor("the logos", 30000, () -> Phone.get(reader.canvas(), "logoTop") != null
				&& Phone.get(reader.canvas(), "logoBottom") != null);
		Reader.release();
		reader.waitPage(1);
		String hello = reader.waitLog("hello");
		String id = reader.waitLog("register").replaceAll(".* -> ", "");
		assertTrue(hello, hello.contains("id=" + id + " product=reader"));
		assertTrue(reader.waitLog("setup"), reader.waitLog("setup").endsWith(" 2.2.6   full 1.0"));
		assertEquals("handset 176x220", reader.waitLog("handset"));
		assertEquals("startup theme frames", reader.waitLog("startup"));
		reader.waitLog("page 1 0");
		List<String> texts = reader.phone.texts();
		assertTrue(texts.toString(), texts.contains("reader home") && texts.contains("MENU"));

		reader.server.log.clear();
		reader.phone.restart();
		reader.waitPage(1);
		assertTrue(reader.server.log.toString(), reader.waitLog("hello").contains("id=" + id + " "));
		for (String line : reader.server.log) {
			assertFalse(line, line.startsWith("register"));
		}
	}
}
