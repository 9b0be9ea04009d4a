import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import testkit.Phone;

/** Media and live items (J7, J8). */
public class MediaTest {
	static final Reader reader = Reader.started();

	/** The status the media item or video row shows: Loading, Stopped, Playing, Paused. */
	private static String status(int child) {
		Object item = ((Object[]) Phone.get(reader.list(), "children"))[child];
		return (String) Phone.get(Phone.get(item, child == 1 ? "player" : "painter"), "text");
	}

	private static void waitStatus(int child, String status) {
		Phone.waitFor(status, 30000, () -> status.equals(status(child)));
	}

	private static int volume() {
		Object item = ((Object[]) Phone.get(reader.list(), "children"))[1];
		return ((VolumeControl) Phone.get(Phone.get(item, "player"), "volumeControl")).getLevel();
	}

	/**
	 * J7: the media item plays and stops with FIRE, * and # change its volume, the server stops it
	 * (50) and vibrates the phone (51); the video row plays its stream through a VideoControl.
	 */
	@Test
	public void mediaPlaysStopsAndObeysTheServer() {
		reader.home();
		reader.go("Media", 7);
		waitStatus(1, "Stopped");
		waitStatus(3, "Playing");
		Object video = Phone.get(((Object[]) Phone.get(reader.list(), "children"))[3], "painter");
		assertTrue((Boolean) Phone.get(Phone.get(video, "videoControl"), "visible"));
		reader.phone.key(Reader.FIRE);
		waitStatus(1, "Playing");
		reader.phone.key('*');
		reader.phone.key('*');
		assertEquals(60, volume());
		reader.phone.key('#');
		assertEquals(80, volume());
		reader.phone.key(Reader.FIRE);
		waitStatus(1, "Paused");
		reader.phone.key(Reader.FIRE);
		waitStatus(1, "Playing");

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
			waitStatus(1, "Paused");
			Phone.waitFor("the vibration", 30000, () -> vibrations.contains(1000));
		} finally {
			DeviceFactory.setDevice(device);
		}
	}

	/**
	 * J8: the ticker's headline (ti, 114), the scrolling text, the image block's refreshed labels
	 * and bar (c, 114) and the animated image, which the server replaces when it asks for the page
	 * again (109).
	 */
	@Test
	public void liveItemsUpdateFromTheServer() {
		reader.home();
		reader.go("Live", 5);
		Object[] children = (Object[]) Phone.get(reader.list(), "children");
		Object anim = children[4];
		int ax = (Integer) Phone.get(anim, "x") + 12;
		int ay = (Integer) Phone.get(anim, "y") + 12;
		int red = reader.phone.screen().getRGB(ax, ay) & 0xffffff;
		assertTrue(reader.phone.texts().contains("Scores, weather and news all day long"));
		Phone.waitFor("a new headline and label", 30000, () -> reader.phone.texts().stream().filter(
				text -> text.startsWith("Headline ") && !text.equals("Headline 0") || text.startsWith("Update ")).count() == 2);
		Object block = ((Object[]) Phone.get(reader.list(), "children"))[3];
		int[] ids = (int[]) Phone.get(block, "itemIds");
		int bar = ids[0] == 503 ? 0 : ids[1] == 503 ? 1 : 2;
		int x = (Integer) Phone.get(block, "x") + ((short[]) Phone.get(block, "itemXs"))[bar] + 2;
		int y = (Integer) Phone.get(block, "y") + ((short[]) Phone.get(block, "itemYs"))[bar] + 2;
		assertEquals(0x808080, reader.phone.screen().getRGB(x, y) & 0xffffff);
		reader.waitLog("page 5 0  -> Live");
		reader.server.log.clear();
		reader.waitLog("page 5 0  -> Live");
		Phone.waitFor("the new animation", 30000, () -> (reader.phone.screen().getRGB(ax, ay) & 0xffffff) != red);
	}
}
