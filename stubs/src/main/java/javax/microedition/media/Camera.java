package javax.microedition.media;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the phone's camera (Manager.createPlayer("capture://video")), a device that can't
 * be had here: a video player whose VideoControl shows the frame the camera sees, here a picture it
 * makes (a sky over a hill, the sun's place by the time it is taken), and whose getSnapshot answers
 * that frame encoded as asked: "encoding=png", "encoding=jpeg" (any format ImageIO writes), or PNG
 * for null.
 */
final class Camera extends StreamPlayer {

	Camera() {
		super("video/camera");
	}

	public byte[] getSnapshot(String imageType) throws MediaException {
		String format = imageType == null ? "png" : imageType.replaceFirst("^encoding=", "").replaceFirst("&.*", "");
		BufferedImage frame = new BufferedImage(getDisplayWidth(), getDisplayHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = frame.createGraphics();
		int w = frame.getWidth(), h = frame.getHeight();
		g.setPaint(new GradientPaint(0, 0, new Color(0x4a90d0), 0, h, new Color(0xc0e0ff)));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0xf0c040));
		int x = (int) (System.currentTimeMillis() / 1000 % w);
		g.fillOval(x, h / 6, h / 5, h / 5);
		g.setColor(new Color(0x408040));
		g.fillOval(-w / 4, h * 2 / 3, w * 3 / 2, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (!ImageIO.write(frame, format, out)) {
				throw new MediaException("no " + format + " snapshots");
			}
		} catch (IOException e) {
			throw new MediaException(e.getMessage());
		}
		return out.toByteArray();
	}
}
