import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class BlogTest {

	/** anna on her blog (253). */
	static Social annasBlog() throws Exception {
		Social s = Social.signedIn("anna", "lake1");
		open(s, "Blog", 253);
		return s;
	}

	/** What the screen draws, as one text. */
	static String shown(Social s) {
		return String.join(" ", s.phone.texts());
	}

	/** Follows the link with this text and waits for the screen. */
	static void open(Social s, String label, int id) {
		s.choose(label);
		s.waitScreen(id);
	}

	/** From the network hub, a list (id), a row's menu entry to its page (page), and its blog (blog). */
	static void blogFrom(Social s, String list, int id, String row, String entry, int page, int blog) {
		open(s, list, id);
		ConnectionsTest.row(s, row, entry);
		s.waitScreen(page);
		open(s, "Blog", blog);
	}

	/**
	 * The member's own blog (253), three items a page, her link on another's post first; an
	 * item opened (260) and its body paged.
	 */
	@Test
	public void pagesTheOwnBlogAndAnItemsBody() throws Exception {
		Social s = annasBlog();
		assertTrue(s.phone.texts().containsAll(Arrays.asList("Page 1 of 2", "Shore in winter", "Shore walk", "Winter storage")));
		open(s, "Next page", 253);
		assertTrue(s.phone.texts().containsAll(Arrays.asList("Page 2 of 2", "New sail", "Boat club picnic")));
		open(s, "Regatta results", 260);
		assertTrue(s.phone.texts().contains("Page 1 of 2"));
		open(s, "Next page", 260);
		s.focus("Previous page");
		assertTrue(shown(s), shown(s).contains("Page 2 of 2") && shown(s).contains("the new buoys.\""));
	}

	/**
	 * A fan's blog (254), the first page her profile holds; her post (261) leads to its
	 * author's profile (204); the blog of a group (264), paged, where another member's post (266)
	 * names the group and offers its owner to remove it.
	 */
	@Test
	public void showsAMembersAndAGroupsBlog() throws Exception {
		Social s = ConnectionsTest.annasNetwork();
		blogFrom(s, "5 Fans", 535, "carla", "View profile", 204, 254);
		assertTrue(s.phone.texts().containsAll(Arrays.asList("Page 1 of 1", "Shore in winter", "Shore walk")));
		open(s, "Shore in winter", 261);
		open(s, "View profile", 204);
		assertTrue(s.phone.texts().contains("Photos of the shore"));

		s.key(Social.HOME);
		s.waitScreen(202);
		s.network();
		blogFrom(s, "1 Groups owned", 537, "Boat club", "View group", 222, 264);
		assertTrue(s.phone.texts().containsAll(Arrays.asList("Page 1 of 2", "Lost a rudder", "Mast for sale")));
		open(s, "Next page", 264);
		open(s, "Saturday crew", 266);
		s.focus("Group: Boat club");
		s.focus("Remove item");
	}

	/**
	 * An event rated (303, 279): its average moves from four stars of two ratings to three
	 * of three (an event is rated as an event, not as a post); a comment added (282) and deleted
	 * (283), a link added (287) and removed (288); the event's location (280).
	 */
	@Test
	public void ratesCommentsOnAndLinksToAnEvent() throws Exception {
		Social s = annasBlog();
		open(s, "Next page", 253);
		open(s, "Boat club picnic", 260);
		s.focus("Rating");
		assertTrue(shown(s), s.phone.texts().contains(" **** (2)"));
		open(s, "Rating", 303);
		open(s, " *", 260);
		s.focus("Rating");
		assertTrue(shown(s), s.phone.texts().contains(" *** (3)"));

		open(s, "Comments", 281);
		assertTrue(s.phone.texts().contains("\"I bring the cake.\""));
		remark(s, "We bring the lemonade.", 283);
		open(s, "Links", 286);
		remark(s, "Photos of last year's picnic", 288);
		open(s, "Lakeside Harbour", 280);
		assertTrue(s.phone.texts().containsAll(Arrays.asList("Harbour Street", "Lakeside, Lake County 12345", "US")));
		open(s, "OK", 260);
	}

	/** On an item's comments or links: this text posted is listed, then deleted once confirmed (on this id); back to the item. */
	private static void remark(Social s, String text, int confirm) {
		int list = s.screenId();
		s.focus("[]");
		s.type(text);
		open(s, "Post", list);
		assertTrue(s.phone.texts().contains("\"" + text + "\""));
		s.choose("anna wrote:");
		open(s, "Delete", confirm);
		open(s, "Yes", list);
		assertFalse(s.phone.texts().contains("\"" + text + "\""));
		open(s, "Back to item", 260);
	}

	/**
	 * An own post edited (802, its whole body loaded through 826 and 307) and reloaded with
	 * the new title; its sharing reached (833); the post deleted (255), gone from the blog.
	 */
	@Test
	public void editsSharesAndDeletesAPost() throws Exception {
		Social s = annasBlog();
		open(s, "Shore walk", 260);
		open(s, "Edit Post", 802);
		s.focus("[Around the north shore in two hours.]");
		s.focus("[Shore walk]");
		s.type("Shore walk in May");
		open(s, "Save post", 260);
		assertTrue(s.waitLog("Post::update").contains("title=Shore walk in May"));
		assertTrue(s.phone.texts().contains("Shore walk in May"));
		open(s, "Share Post", 833);
		s.key(Social.BACK);
		s.waitScreen(260);
		open(s, "Delete Post", 255);
		open(s, "Yes", 253);
		assertTrue(s.phone.texts().containsAll(Arrays.asList("Page 1 of 2", "Shore in winter", "Winter storage", "New sail")));
	}
}
