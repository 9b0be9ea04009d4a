import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import testkit.Phone;

public class NoServerTest {

	/** Error path: with no server listening the intro shows its logos and the connection error with YES/NO to resume. */
	@Test
	public void showsTheConnectionErrorAndOffersToResume() throws Exception {
		Reader reader = Reader.start(false);
		Phone.waitFor("the logos", 30000, () -> Phone.get(reader.canvas(), "logoTop") != null
				&& Phone.get(reader.canvas(), "logoBottom") != null);
		Phone.waitFor("the dialog", 30000, () -> (Boolean) Phone.get(reader.canvas(), "bottomMenuShown"));
		List<String> texts = reader.phone.texts();
		assertTrue(texts.toString(), String.join(" ", texts).contains("No connection Try to resume?")
				&& texts.contains("YES") && texts.contains("NO"));
	}
}
