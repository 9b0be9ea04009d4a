import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import testkit.Phone;

public class StartTest {

	/**
	 * Start: the splash with its picture while the boot strings come, the launcher's splash with
	 * its loading bar through every step (its conf file and express.bin fetched through the
	 * server), then the terms page on a first start.
	 */
	@Test
	public void loadsEveryStepAndOpensTheTerms() throws Exception {
		Social s = Social.start(true);
		List<Displayable> seen = new ArrayList<Displayable>();
		List<String> splashTexts = new ArrayList<String>();
		Phone.waitFor("the launcher", 30000, () -> {
			Displayable d = s.phone.current();
			if (d != null && !seen.contains(d)) {
				seen.add(d);
			}
			if (d != null && d.getClass().getName().equals("unnamed.SplashCanvas") && splashTexts.isEmpty()) {
				splashTexts.addAll(s.phone.texts());
			}
			return s.screenId() == 1528;
		});
		assertEquals("unnamed.MainMenu", seen.get(0).getClass().getName());
		assertNotNull(Phone.get(seen.get(0), "splashImage"));
		Displayable splash = seen.get(1);
		assertEquals("unnamed.SplashCanvas", splash.getClass().getName());
		assertTrue(splashTexts.toString(), splashTexts.contains("Loading..."));
		assertEquals(22, Phone.get(splash, "step"));
		assertEquals("GET /sprint_express_emulator_strings.bin", s.server.log.get(1));
		assertTrue(s.waitLog("MobileGateway::getExpressResources file_name").endsWith("/conf.bin -> 0"));
		assertTrue(s.server.log.get(3).endsWith("/express/176x220/express.bin -> 0"));
		s.waitScreen(1528);
		List<String> texts = s.phone.texts();
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Welcome!", "Read terms", "Accept", "Decline")));
		// the start's waited-for request, once answered, leaves the sender's table
		Object sender = Phone.get(Phone.get(s.phone.type("com.brivonix.satellite.SatelliteMidlet"), "cache"), "requestSender");
		assertEquals(0, ((java.util.Hashtable<?, ?>) Phone.get(Phone.get(sender, "worker"), "pendingRequests")).size());
	}
}
