import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CacheTest {

	/**
	 * With icc-cache 1 the launcher keeps its conf file and express.bin with their versions: a
	 * second start sends the stored version and, while the server's is the same, goes on with the
	 * stored files; once the server publishes new ones, the next start takes them and their version.
	 */
	@Test
	public void reusesTheStoredResourcesUntilTheServerVersionChanges() throws Exception {
		Social s = Social.start(true, "icc-cache: 1");
		s.waitScreen(1528);
		assertTrue(s.waitLog("MobileGateway::getExpressResources ").startsWith("MobileGateway::getExpressResources file_name="));

		s.server.log.clear();
		s.phone.restart();
		s.waitScreen(1528);
		assertTrue(s.server.log.toString(), s.waitLog("MobileGateway::getExpressResources ").contains(" version=1 "));
		assertTrue(s.phone.texts().contains("Read terms"));

		s.server.publish("2");
		s.server.log.clear();
		s.phone.restart();
		s.waitScreen(1528);
		assertTrue(s.waitLog("MobileGateway::getExpressResources ").contains(" version=1 "));
		s.server.log.clear();
		s.phone.restart();
		s.waitScreen(1528);
		assertTrue(s.server.log.toString(), s.waitLog("MobileGateway::getExpressResources ").contains(" version=2 "));
	}
}
