/*
 * Holds the static theme: a key-to-number table, a colour palette and a set of text renderers, all
 * filled by load and then read by the lookup methods. findIndex and getStyle build string keys
 * from keyPrefix, an item or group id and a sub item, then fall back through less specific keys to
 * reach a palette index, a gradient code or a style index. drawGradient turns such a code into a
 * solid fill or a two-colour gradient. Before load, findIndex, getColor and getStyle return fixed
 * defaults.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

final class Theme {
	/**
	 * Prepended as decimal digits to the most specific lookup keys.
	 */
	public static int keyPrefix;

	private static TextRenderer[] styles;

	private static int[] colors;

	private static Hashtable colorIndex;

	public static void load(DataInputStream in) throws IOException {
		int i, size;
		colorIndex = new Hashtable();

		// The leading boolean is read and discarded.
		in.readBoolean();
		int[] regexpOffsetStack = new int[2];
		int regexpBufferIndex = 0;
		StringBuffer regexpBuffer = new StringBuffer();

		byte tag;
		// Tags up to -3 build keys. -1 appends the next int's decimal digits and remembers where
		// they began, and -2 cuts the buffer back to that mark. Any other tag appends its own
		// decimal digits, stores the following int under the resulting key and drops the last
		// character. E.g. -1 3, -1 42, tag 5 stores key "3425", and -2 then returns the buffer to
		// "3". The two-slot stack allows two open -1 levels.
		while ((tag = in.readByte()) != -3) {
			switch (tag) {
			case -1:
				regexpOffsetStack[regexpBufferIndex++] = regexpBuffer.length();
				regexpBuffer.append(in.readInt());
				break;

			case -2:
				regexpBufferIndex--;
				regexpBuffer.delete(regexpOffsetStack[regexpBufferIndex],
						regexpBuffer.length());
				break;

			default:
				regexpBuffer.append(tag);
				int color = in.readInt();
				colorIndex.put(regexpBuffer.toString(), new Integer(color));
				regexpBuffer.deleteCharAt(regexpBuffer.length() - 1);
			}
		}

		colors = new int[size = in.readInt()];
		for (i = 0; i < size; i++) {
			colors[i] = in.readInt();
		}

		// The first count sizes the style table, indexed by style id; the second is the number of
		// font blocks.
		styles = new TextRenderer[size = in.readInt()];

		size = in.readInt();
		for (i = 0; i < size; i++) {
			boolean bolded = in.readBoolean();

			byte[] fontData = new byte[in.readInt()];
			in.readFully(fontData);

			// Every style id in a block gets its own renderer built from the same font bytes, with
			// its own start width and the block's bold flag.
			int styleCount = in.readInt();
			for (int j = 0; j < styleCount; j++) {
				final int startWidth = in.readInt();
				final int styleId = in.readInt();

				styles[styleId] = new TextRenderer(fontData, startWidth,
						bolded);
			}
		}

		// The keymap follows the theme in the same stream, so it must be read last.
		DeviceSettings.loadKeymap(in);
	}

	// Looks the key up from the most specific combination to the most
	// generic one; 7 stands for "any sub item".
	public static int findIndex(
			int itemId, int groupId, int subItem) {
		if (colorIndex == null) {
			return -1;
		}

		// With keyPrefix 2, item 15, group 3 and sub item 5, the keys tried are "2155", "2157",
		// "235", "237", "155", "157", "35", "37", "25", "5" and "7". The result is -1 when no
		// theme is loaded and 0 when no key matches.
		StringBuffer sb = new StringBuffer();
		sb.append(keyPrefix).append(itemId).append(subItem);
		Object o = colorIndex.get(sb.toString());
		if (o == null) {
			sb.setLength(0);
			sb.append(keyPrefix).append(itemId).append(7);
			o = colorIndex.get(sb.toString());
			if (o == null) {
				sb.setLength(0);
				sb.append(keyPrefix).append(groupId).append(subItem);
				o = colorIndex.get(sb.toString());
				if (o == null) {
					sb.setLength(0);
					sb.append(keyPrefix).append(groupId).append(7);
					o = colorIndex.get(sb.toString());
					if (o == null) {
						sb.setLength(0);
						sb.append(itemId).append(subItem);
						o = colorIndex.get(sb.toString());
						if (o == null) {
							sb.setLength(0);
							sb.append(itemId).append(7);
							o = colorIndex.get(sb.toString());
							if (o == null) {
								sb.setLength(0);
								sb.append(groupId).append(subItem);
								o = colorIndex.get(sb.toString());
								if (o == null) {
									sb.setLength(0);
									sb.append(groupId).append(7);
									o = colorIndex.get(sb.toString());
									if (o == null) {
										sb.setLength(0);
										sb.append(keyPrefix).append(subItem);
										o = colorIndex.get(sb.toString());
										if (o == null) {
											sb.setLength(0);
											sb.append(subItem);
											o = colorIndex.get(sb.toString());
											if (o == null) {
												sb.setLength(0);
												sb.append(7);
												o = colorIndex.get(sb
														.toString());
												if (o == null) {
													return 0;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return ((Integer) o).intValue();
	}

	public static int getColor(int itemId, int groupId, int subItem) {
		int offset;
		// An unloaded theme gives white; an offset past the palette, such as a gradient code,
		// falls back to the first palette colour.
		if ((offset = findIndex(itemId, groupId, subItem)) == -1) {
			return 0xffffff;
		}
		if (offset < colors.length)
			return colors[offset];
		else
			return colors[0];
	}

	public static int colorAt(int index) {
		if (index >= colors.length)
			return colors[0];
		else
			return colors[index];
	}

	// Same fallback order as findIndex, with 0 as the "any sub item" key.
	public static TextRenderer getStyle(
			int itemId, int groupId, int subItem) {
		// Before load, sub item 1 gets the primary default renderer and every other sub item the
		// plain default.
		if (colorIndex == null) {
			if (subItem == 1) {
				return TextRenderer.getDefaultPrimary();
			} else {
				return TextRenderer.getDefault();
			}
		}

		StringBuffer sb = new StringBuffer();
		sb.append(keyPrefix).append(itemId).append(subItem);
		Object o = colorIndex.get(sb.toString());
		if (o == null) {
			sb.setLength(0);
			sb.append(keyPrefix).append(itemId).append(0);
			o = colorIndex.get(sb.toString());
			if (o == null) {
				sb.setLength(0);
				sb.append(keyPrefix).append(groupId).append(subItem);
				o = colorIndex.get(sb.toString());
				if (o == null) {
					sb.setLength(0);
					sb.append(keyPrefix).append(groupId).append(0);
					o = colorIndex.get(sb.toString());
					if (o == null) {
						sb.setLength(0);
						sb.append(itemId).append(subItem);
						o = colorIndex.get(sb.toString());
						if (o == null) {
							sb.setLength(0);
							sb.append(itemId).append(0);
							o = colorIndex.get(sb.toString());
							if (o == null) {
								sb.setLength(0);
								sb.append(groupId).append(subItem);
								o = colorIndex.get(sb.toString());
								if (o == null) {
									sb.setLength(0);
									sb.append(groupId).append(0);
									o = colorIndex.get(sb.toString());
									if (o == null) {
										sb.setLength(0);
										sb.append(keyPrefix).append(subItem);
										o = colorIndex.get(sb.toString());
										if (o == null) {
											sb.setLength(0);
											sb.append(subItem);
											o = colorIndex.get(sb.toString());
											if (o == null) {
												sb.setLength(0);
												sb.append(0);
												o = colorIndex.get(sb
														.toString());
												if (o == null) {
													return styles[0];
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return styles[((Integer) o).intValue()];
	}

	// An index past the palette encodes a gradient: the low byte is the
	// first colour, the next byte the second, bits 16-19 the direction.
	public static void drawGradient(Graphics g, int index, int x, int y,
			int width, int height) {

		int foreIndex = index & 0xff;
		int backIndex = (index >> 8) & 0xff;

		// A missing palette, or either byte past its end, fills the area with white.
		if (colors == null || foreIndex >= colors.length
				|| backIndex >= colors.length) {
			g.setColor(0xffffff);
			g.fillRect(x, y, width, height);
			return;
		}

		if (index >= colors.length) {
			// A zero extent returns early, which also keeps gradLength from being 0 in the
			// divisions below.
			if (width == 0 || height == 0) {
				return;
			}

			int colorRgb = colors[foreIndex];
			final int[] from = new int[] { (colorRgb >> 16) & 0xff,
					(colorRgb >> 8) & 0xff, colorRgb & 0xff };

			colorRgb = colors[backIndex];
			final int[] to = new int[] { (colorRgb >> 16) & 0xff,
					(colorRgb >> 8) & 0xff, colorRgb & 0xff };

			final int gradType = (index >> 16) & 0xf;
			final int gradLength = (gradType == 1) ? height : width;

			final int[] step = new int[3];
			final int[] stepS = new int[3];
			final int[] val = new int[3];

			// Each line moves from the second colour towards the first by the integer step.
			// Meanwhile val gathers the remainder and adds or subtracts 1 whenever it reaches a
			// whole gradLength. E.g. red from 100 to 200 over 30 lines: step 3, remainder 10, so
			// red runs 100, 103, 106, 110 and gains an extra 1 every third line.
			step[0] = (from[0] - to[0]) / gradLength;
			step[1] = (from[1] - to[1]) / gradLength;
			step[2] = (from[2] - to[2]) / gradLength;
			stepS[0] = (from[0] - to[0]) % gradLength;
			stepS[1] = (from[1] - to[1]) % gradLength;
			stepS[2] = (from[2] - to[2]) % gradLength;

			int colorR = to[0], colorG = to[1], colorB = to[2];
			for (int counter = 0; counter < gradLength; counter++) {
				if (val[0] >= gradLength) {
					colorR++;
					val[0] -= gradLength;
				} else if (val[0] <= -gradLength) {
					colorR--;
					val[0] += gradLength;
				}

				if (val[1] >= gradLength) {
					colorG++;
					val[1] -= gradLength;
				} else if (val[1] <= -gradLength) {
					colorG--;
					val[1] += gradLength;
				}

				if (val[2] >= gradLength) {
					colorB++;
					val[2] -= gradLength;
				} else if (val[2] <= -gradLength) {
					colorB--;
					val[2] += gradLength;
				}

				g.setColor((colorR << 16) | (colorG << 8) | colorB);

				// Type 1 draws horizontal lines down the height; any other type draws vertical
				// lines across the width.
				if (gradType == 1) {
					g.drawLine(x, y + counter, x + width - 1, y + counter);
				} else {
					g.drawLine(x + counter, y, x + counter, y + height - 1);
				}

				val[0] += stepS[0];
				val[1] += stepS[1];
				val[2] += stepS[2];
				colorR += step[0];
				colorG += step[1];
				colorB += step[2];
			}
		} else if (colors[index] != 1) {
			g.setColor(colors[index]);
			g.fillRect(x, y, width, height);
		}
	}
}
