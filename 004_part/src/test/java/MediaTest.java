import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import testkit.Phone;

/** Media and live items. */
public class MediaTest {
	static final Reader reader = Reader.started();

	/** The status the media item or video row shows: Loading, Stopped, Playing, Paused. */
	private static String status(int child) {
		Object item = ((Object[]) Phone.get(reader.list(), "children"))[child];
		return (String) Phone.get(Phone.get(item, child == 2 ? "player" : "painter"), "text");
	}

	private static void waitStatus(int child, String status) {
		Phone.waitFor(status, 30000, () -> status.equals(status(child)));
	}

	private static int volume() {
		Object item = ((Object[]) Phone.get(reader.list(), "children"))[2];
		return ((VolumeControl) Phone.get(Phone.get(item, "player"), "volumeControl")).getLevel();
	}

	/**
	 * The media item plays and stops with FIRE, * and # change its volume, the server stops it
	 * (50) and vibrates the phone (51); the video row plays its stream through a VideoControl.
	 */
	@Test
	public void mediaPlaysStopsAndObeysTheServer() {
		reader.home();
		reader.go("Media", 7);
		waitStatus(2, "Stopped");
		waitStatus(4, "Playing");
		Object video = Phone.get(((Object[]) Phone.get(reader.list(), "children"))[4], "painter");
		// The player's thread tells "Playing" a moment before it shows the picture.
		Phone.waitFor("the picture shown", 30000, () -> (Boolean) Phone.get(Phone.get(video, "videoControl"), "visible"));
		reader.phone.key(Reader.FIRE);
		waitStatus(2, "Playing");
		reader.phone.key('*');
		reader.phone.key('*');
		assertEquals(60, volume());
		reader.phone.key('#');
		assertEquals(80, volume());
		reader.phone.key(Reader.FIRE);
		waitStatus(2, "Paused");
		reader.phone.key(Reader.FIRE);
		waitStatus(2, "Playing");

		List<Object> vibrations = new Vector<Object>();
		Device device = DeviceFactory.getDevice();
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class },
				(proxy, method, args) -> {
					if (method.getName().equals("vibrate")) {
						vibrations.add(args[0]);
					}
					return method.invoke(device, args);
				}));
		try {
			reader.follow("Stop from the server");
			reader.waitText("Media: stopped by the server");
			waitStatus(2, "Paused");
			Phone.waitFor("the vibration", 30000, () -> vibrations.contains(1000));
		} finally {
			DeviceFactory.setDevice(device);
		}
	}

	/**
	 * The ticker's headline (ti, 114), the scrolling text, the image block's refreshed labels
	 * and bar (c, 114) and the animated image, which the server replaces when it asks for the page
	 * again (109).
	 */
	@Test
	public void liveItemsUpdateFromTheServer() {
		reader.home();
		reader.go("Live", 5);
		Object[] children = (Object[]) Phone.get(reader.list(), "children");
		Object anim = children[5];
		int ax = (Integer) Phone.get(anim, "x") + 12;
		int ay = (Integer) Phone.get(anim, "y") + 12;
		int red = reader.phone.screen().getRGB(ax, ay) & 0xffffff;
		assertTrue(reader.phone.texts().contains("Scores, weather and news all day long"));
		Phone.waitFor("a new headline and label", 30000, () -> reader.phone.texts().stream().filter(
				text -> text.startsWith("Headline ") && !text.equals("Headline 0") || text.startsWith("Update ")).count() == 2);
		// Each update, read on the connection's thread, moves the bar 10 px: one look and its paint must agree.
		Phone.waitFor("the bar where the block puts it", 30000, () -> {
			Object block = ((Object[]) Phone.get(reader.list(), "children"))[4];
			int[] ids = (int[]) Phone.get(block, "itemIds");
			short[] xs = (short[]) Phone.get(block, "itemXs"), ys = (short[]) Phone.get(block, "itemYs");
			if (ids == null || xs == null || ys == null) {
				return false;
			}
			int bar = ids[0] == 503 ? 0 : ids[1] == 503 ? 1 : 2;
			int x = (Integer) Phone.get(block, "x") + xs[bar] + 2, y = (Integer) Phone.get(block, "y") + ys[bar] + 2;
			return (reader.phone.screen().getRGB(x, y) & 0xffffff) == 0x808080;
		});
		reader.waitLog("page 5 0  -> Live");
		reader.server.log.clear();
		reader.waitLog("page 5 0  -> Live");
		Phone.waitFor("the new animation", 30000, () -> (reader.phone.screen().getRGB(ax, ay) & 0xffffff) != red);
	}

	/**
	 * The phone's outgoing queue with a hold in it: the tick that queues the ticker's request
	 * (ti) goes on only once the ticker shows the reply, so the reply comes before the tick is
	 * done. Only while no page is on its way, as a new page brings a new ticker; a reply that has
	 * the page fetched again (109) does not count, and the next request is held then.
	 */
	private static final class ReplyFirst extends Vector<Object> {
		/** The headline of the reply that came first. */
		volatile String headline;

		public void addElement(Object message) {
			super.addElement(message);
			byte[] bytes = (byte[]) message;
			Object page = reader.list();
			if (headline != null || bytes.length != 15 || bytes[9] != 't' || bytes[10] != 'i' || !(Boolean) Phone.get(page, "hasFocus")) {
				return;
			}
			synchronized (this) {
				notifyAll(); // the writer sends it
			}
			Object ticker = ((Object[]) Phone.get(page, "children"))[2];
			String before = (String) Phone.get(ticker, "text");
			Phone.waitFor("the reply", 30000, () -> !before.equals(Phone.get(ticker, "text")));
			String text = (String) Phone.get(ticker, "text");
			if (!Phone.waitLine(reader.server.log, "ti 502 -> " + text).endsWith("refresh 5")) {
				headline = text;
			}
		}
	}

	/**
	 * The ticker asks again after a run in which the reply came before the tick that sent
	 * the request was done; when the server has the live page fetched again (109), the new page's
	 * video row plays and the old one's player is stopped, also once the reader is home.
	 */
	@Test
	public void liveItemsKeepUpdatingAndTheRefreshTakesOverTheVideo() {
		reader.home();
		// Put in while the writer waits in the old queue, which it leaves for the new one once woken;
		// on the idle home page no one else uses the queue.
		ReplyFirst hold = new ReplyFirst();
		Object connection = Phone.get(reader.phone.midlet(), "connection");
		Vector<?> queue = (Vector<?>) Phone.get(connection, "queue");
		Thread writer = (Thread) Phone.get(connection, "writerThread");
		Phone.waitFor("the writer waiting", 30000, () -> {
			synchronized (queue) {
				if (writer.getState() != Thread.State.TIMED_WAITING) {
					return false;
				}
				hold.addAll(queue);
				Phone.set(connection, "queue", hold);
				queue.notifyAll();
				return true;
			}
		});
		reader.go("Live", 5);
		Phone.waitFor("a reply before its tick was done", 30000, () -> hold.headline != null);
		reader.waitLog("ti 502 -> Headline " + (Integer.parseInt(hold.headline.substring(9)) + 1));

		Object[] old = new Object[2]; // a page whose video plays, and its player
		Phone.waitFor("the video playing", 30000, () -> {
			old[0] = reader.list();
			Object video = Phone.get(((Object[]) Phone.get(old[0], "children"))[6], "painter");
			old[1] = Phone.get(video, "player");
			return "Playing".equals(Phone.get(video, "text"));
		});
		Phone.waitFor("the page again", 30000, () -> reader.list() != old[0]);
		waitStatus(6, "Playing");
		reader.home();
		assertNotEquals(Player.STARTED, ((Player) old[1]).getState());
	}
}
