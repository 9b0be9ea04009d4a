import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class EnterTest {

	/**
	 * E6, behind the check: a member's name and password open the community: the credentials are
	 * stored, the social splash loads the community's satellite.bin and the social part signs in
	 * and shows the member's home. A second start signs that community in by itself. Leaving for
	 * All communities (SatelliteData.reset) brings the launcher back, which works as before.
	 */
	@Test
	public void opensTheMembersHomeAndSignsInByItselfAfterwards() throws Exception {
		Social s = Social.signedIn("anna", "lake1");
		s.waitLog("GET /lakeside/176x220/satellite.bin");
		assertTrue(s.waitLog("Member::login @101").contains("member_name=anna"));
		assertTrue(s.waitLog("Member::login @101 ").contains("mobile_number=5550100"));
		assertTrue(s.waitLog("Member::getExpandedProfile @101").contains("member_id=1"));
		List<String> texts = s.phone.texts();
		assertTrue(texts.toString(), texts.contains("Out on the water most weekends") && texts.contains("anna"));

		s.server.log.clear();
		s.phone.restart();
		s.waitScreen(1502);
		assertTrue(s.waitLog("Member::login @101").contains("member_name=anna password=lake1"));
		s.waitLog("MobileGateway::getExpressMenu @101");
		assertTrue(s.phone.texts().toString(), s.phone.texts().contains("Messages"));

		s.key(Social.RIGHT);
		s.join();
		s.waitLog("Registration::getTermsOfUse @102");
		s.server.log.clear();
		s.choose("All communities");
		s.waitScreen(1502);
		s.waitLog("MobileGateway::getExpressResources");
		assertTrue(s.waitLog("Member::login @101").contains("member_name=anna password=lake1"));
	}
}
