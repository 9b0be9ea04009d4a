package social;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The files the social client fetches, made when the server starts, in the layouts the client
 * parses: the boot string table, the carousel conf file, express.bin (the launcher's style,
 * strings, pictures and fonts), each community's stringsExpress.bin, appstyleExpress.bin,
 * version.txt and satellite.bin (the social part's). The texts and style values come from the
 * plain text files beside this class (resources social/*.txt); the pictures are flat-colour
 * placeholders at the sizes and frame counts the client cuts them into, and the .bmf fonts are
 * drawn from a system font with AWT.
 */
final class ClientFiles {

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The release these files are. */
	final String version;

	/** Files under their path with the resolution folder left out, e.g. /express/express.bin. */
	ClientFiles(Site site, String version) throws IOException {
		this.version = version;
		List<String> launcher = lines("launcher.txt");
		byte[] plain = font(Font.PLAIN), bold = font(Font.BOLD);
		files.put("/sprint_express_strings.bin", strings(lines("boot.txt")));
		files.put("/conf.bin", conf(site));
		files.put("/express/express.bin", blocks(style(lines("express-style.txt")), strings(launcher),
				png(16, 16, 1, 0xff3060a0), png(16, 8, 2, 0xff303030), png(12 * 13, 12, 13, 0xff3060a0),
				png(15 * 8, 15, 8, 0xff3060a0), png(8, 8, 1, 0xff303030), png(48, 24, 2, 0xffa0a0a0),
				plain, bold));
		// the same for every community: the launcher's texts from 103 on, which a community's own
		// replace, its style and the social part's texts
		byte[] launcherTexts = strings(launcher.subList(103, 122)), appstyle = style(lines("appstyle.txt"));
		byte[] socialTexts = strings(lines("social.txt"));
		for (Site.Community c : site.communities.values()) {
			String folder = "/" + c.folder + "/";
			files.put(folder + "express/stringsExpress.bin", launcherTexts);
			files.put(folder + "express/appstyleExpress.bin", appstyle);
			files.put(folder + "version.txt", version.getBytes(StandardCharsets.UTF_8));
			files.put(folder + "satellite.bin", blocks(png(48, 48, 1, c.color), style(socialStyle(c)),
					socialTexts, png(16, 16, 1, c.color), png(16, 8, 2, 0xff303030),
					png(12 * 23, 12, 23, 0xff3060a0), png(15 * 8, 15, 8, 0xff3060a0), png(40, 40, 1, c.color),
					png(80, 40, 2, 0xffa0a0a0), plain, bold));
		}
	}

	/** The file a URL path names, whatever its resolution folder and device type; null if none. */
	byte[] find(String path) {
		return files.get(path.replaceFirst("/\\d+x\\d+/", "/").replaceFirst("sprint_express_.*_strings", "sprint_express_strings"));
	}

	static List<String> lines(String name) throws IOException {
		List<String> lines = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				ClientFiles.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				lines.add(line);
			}
		}
		return lines;
	}

	/** One writeUTF string a line, in the order of the lines. */
	private static byte[] strings(List<String> texts) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		for (String s : texts) {
			out.writeUTF(s);
		}
		return b.toByteArray();
	}

	/** A community's style records: social-style.txt, then the community's own. */
	static List<String> socialStyle(Site.Community c) throws IOException {
		List<String> lines = lines("social-style.txt");
		lines.addAll(Arrays.asList(c.style.split(";")));
		return lines;
	}

	/** A style record's values: texts split at |, the others at blanks. */
	static String[] values(String type, String values) {
		return type.equals("texts") ? values.split("\\|") : values.split("\\s+");
	}

	/**
	 * A style stream from the lines of its text file: `group key type values`, # starting a
	 * comment. Types: int, long, text (UTF), ints, shorts, bools and texts (a byte count, then each
	 * value; texts are split by |), and page (a page's id, then the length and bytes of its layout
	 * from Pages).
	 */
	private static byte[] style(List<String> lines) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		for (String line : lines) {
			line = line.replaceFirst("\\s*#.*", "");
			if (line.isEmpty()) {
				continue;
			}
			String[] f = line.split("\\s+", 4);
			out.writeByte(Integer.parseInt(f[0]));
			out.writeByte(Integer.parseInt(f[1]));
			String type = f[2];
			if (type.equals("text")) {
				out.writeUTF(f.length > 3 ? f[3] : "");
				continue;
			} else if (type.equals("long")) {
				out.writeLong(Long.parseLong(f[3]));
				continue;
			} else if (type.equals("page")) {
				byte[] page = Pages.layout(Integer.parseInt(f[3]));
				out.writeInt(Integer.parseInt(f[3]));
				out.writeInt(page.length);
				out.write(page);
				continue;
			}
			String[] values = values(type, f[3]);
			if (!type.equals("int")) {
				out.writeByte(values.length);
			}
			for (String v : values) {
				if (type.equals("texts")) {
					out.writeUTF(v);
				} else if (type.equals("bools")) {
					out.writeBoolean(v.equals("1"));
				} else if (type.equals("shorts")) {
					out.writeShort(Long.decode(v).intValue());
				} else {
					out.writeInt(Long.decode(v).intValue());
				}
			}
		}
		return b.toByteArray();
	}

	/**
	 * The carousel conf file: a byte, an int, ten UTF header lines the client skips, the count as
	 * decimal text, each community's title, folder, description and id, then each picture.
	 */
	private static byte[] conf(Site site) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeByte(1);
		out.writeInt(site.communities.size());
		for (int i = 0; i < 10; i++) {
			out.writeUTF("");
		}
		out.writeUTF(Integer.toString(site.communities.size()));
		for (Site.Community c : site.communities.values()) {
			out.writeUTF(c.title);
			out.writeUTF(c.folder);
			out.writeUTF(c.description);
			out.writeUTF(c.id);
		}
		for (Site.Community c : site.communities.values()) {
			byte[] png = png(32, 32, 1, c.color);
			out.writeInt(png.length);
			out.write(png);
		}
		return b.toByteArray();
	}

	/** A byte, then each block as an int length and its bytes. */
	private static byte[] blocks(byte[]... blocks) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeByte(1);
		for (byte[] block : blocks) {
			out.writeInt(block.length);
			out.write(block);
		}
		return b.toByteArray();
	}

	/** A PNG of frames side by side, each a flat square of colour inset by one pixel. */
	static byte[] png(int width, int height, int frames, int argb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(argb, true));
		int w = width / frames;
		for (int i = 0; i < frames; i++) {
			g.fillRect(i * w + 1, 1, w - 2, height - 2);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * A .bmf font: case-sensitive flag, the characters it draws (printable ASCII), each one's
	 * advance as a byte, then a PNG strip of the glyphs in that order, black on transparent.
	 */
	private static byte[] font(int style) throws IOException {
		StringBuilder chars = new StringBuilder();
		for (char c = ' '; c < 127; c++) {
			chars.append(c);
		}
		Font font = new Font(Font.SANS_SERIF, style, 11);
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		FontMetrics metrics = probe.createGraphics().getFontMetrics(font);
		int width = 0;
		for (int i = 0; i < chars.length(); i++) {
			width += metrics.charWidth(chars.charAt(i));
		}
		BufferedImage strip = new BufferedImage(width, metrics.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = strip.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setFont(font);
		g.setColor(Color.BLACK);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeBoolean(true);
		out.writeUTF(chars.toString());
		int x = 0;
		for (int i = 0; i < chars.length(); i++) {
			g.drawString(String.valueOf(chars.charAt(i)), x, metrics.getAscent());
			out.writeByte(metrics.charWidth(chars.charAt(i)));
			x += metrics.charWidth(chars.charAt(i));
		}
		g.dispose();
		ImageIO.write(strip, "png", out);
		return b.toByteArray();
	}
}
