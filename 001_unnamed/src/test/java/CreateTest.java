import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CreateTest {

	/** anna on Create (801). */
	private static Social create() throws Exception {
		Social s = Social.signedIn("anna", "lake1");
		s.choose("Create");
		s.waitScreen(801);
		return s;
	}

	/** A group created (803, Group::create) opens as its creator's (222) and is among the groups she owns (537). */
	@Test
	public void createsAGroup() throws Exception {
		Social s = create();
		s.choose("Create group");
		s.waitScreen(803);
		s.focus("[]");
		s.type("Kayakers");
		s.fill("Paddling round the islands.", "Create group");
		s.waitScreen(222);
		assertTrue(s.page(), s.page().contains("Kayakers Paddling round the islands. Member: anna Group members (1)"));
		s.key(Social.HOME);
		s.waitScreen(202);
		s.network();
		s.choose("2 Groups owned");
		s.waitScreen(537);
		assertTrue(s.phone.texts().contains("Kayakers"));
	}

	/**
	 * A place found by its name (805 → 813, Place::findMatching) is shown (814, Place::get)
	 * and joined (819); a name no place has leads to the form (806), and the place added
	 * (Place::create, 807) opens as its creator's (231).
	 */
	@Test
	public void joinsAPlaceFoundAndAddsOne() throws Exception {
		Social s = create();
		s.choose("Add place");
		s.waitScreen(805);
		s.fill("light", "Continue");
		s.waitScreen(813);
		s.choose("Lighthouse");
		s.waitScreen(814);
		assertTrue(s.page(), s.page().contains("Hill Lane Lakeside Lake County 12345 US"));
		s.choose("Join");
		s.waitScreen(232);
		assertTrue(s.page(), s.page().contains("Lighthouse") && s.page().contains("Place members (3)") && !s.page().contains("Join"));

		s.key(Social.HOME);
		s.waitScreen(202);
		s.choose("Create");
		s.waitScreen(801);
		s.choose("Add place");
		s.waitScreen(805);
		s.fill("Boathouse", "Continue");
		s.waitScreen(806);
		s.fill("Dock Lane", "Add place");
		s.waitScreen(807);
		s.choose("No, go to place");
		s.waitScreen(231);
		assertTrue(s.page(), s.page().contains("Boathouse Dock Lane Member: anna Place members (1)"));
	}
}
