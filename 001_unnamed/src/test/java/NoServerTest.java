import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import testkit.Phone;

public class NoServerTest {

	/** Error path: with the server stopped the boot strings fail: the alert with its code and Exit, which ends the MIDlet. */
	@Test
	public void showsTheErrorAlertAndExitEndsTheMidlet() throws Exception {
		Social s = Social.start(false);
		Phone.waitFor("the alert", 30000, () -> s.phone.current() instanceof Alert);
		Alert alert = (Alert) s.phone.current();
		assertTrue(alert.getString(), alert.getString().equals("The service cannot be reached [C-0001]"));
		s.phone.command("Exit");
		Phone.waitFor("the end", 10000, s.phone::destroyed);
	}
}
