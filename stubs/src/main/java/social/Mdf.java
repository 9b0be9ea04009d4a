package social;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The MDF message format the social client posts and reads (Content-Type x-application/mdf):
 * 'v' and version 1, then one value. Values are tagged: 's' string (length in UTF-8 bytes),
 * 'h' table (count, then key and value pairs), 'a' list (count, then values), 'J' a picture
 * (length, PNG bytes) and 'X' raw bytes (length, bytes). Lengths and counts are varints with the
 * high 7-bit group first and the top bit set on every group but the last (300 is 82 2C).
 * Decoded tables are Maps, lists are Lists, strings Strings and 'J'/'X' byte arrays; encoded,
 * a byte[] is 'X' and a {@link Picture} is 'J'.
 */
final class Mdf {

	/** A picture sent as 'J': the client makes an Image of it. */
	static final class Picture {
		final byte[] png;

		Picture(byte[] png) {
			this.png = png;
		}
	}

	private final byte[] in;
	private int pos;

	private Mdf(byte[] in) {
		this.in = in;
	}

	/** The value a request body carries; an empty body is an empty table. */
	static Object decode(byte[] body) throws IOException {
		if (body.length == 0) {
			return new LinkedHashMap<String, Object>();
		}
		Mdf reader = new Mdf(body);
		if (reader.next() != 'v' || reader.varint() != 1) {
			throw new IOException("not an MDF version 1 message");
		}
		return reader.value();
	}

	static byte[] encode(Object value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('v');
		varint(out, 1);
		write(out, value);
		return out.toByteArray();
	}

	private int next() throws IOException {
		if (pos >= in.length) {
			throw new IOException("message ends early");
		}
		return in[pos++] & 0xff;
	}

	private int varint() throws IOException {
		int value = 0;
		int b;
		do {
			b = next();
			value = (value << 7) | (b & 0x7f);
		} while ((b & 0x80) != 0);
		return value;
	}

	private byte[] bytes() throws IOException {
		int length = varint();
		if (length > in.length - pos) {
			throw new IOException("length past the end");
		}
		byte[] b = new byte[length];
		System.arraycopy(in, pos, b, 0, length);
		pos += length;
		return b;
	}

	private Object value() throws IOException {
		int tag = next();
		switch (tag) {
		case 's':
			return new String(bytes(), StandardCharsets.UTF_8);
		case 'J':
		case 'X':
			return bytes();
		case 'a': {
			int n = varint();
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < n; i++) {
				list.add(value());
			}
			return list;
		}
		case 'h': {
			int n = varint();
			Map<String, Object> table = new LinkedHashMap<String, Object>();
			for (int i = 0; i < n; i++) {
				table.put(String.valueOf(value()), value());
			}
			return table;
		}
		default:
			throw new IOException("unknown tag " + tag);
		}
	}

	private static void varint(ByteArrayOutputStream out, int value) {
		int shift = 28;
		while (shift > 0 && (value >>> shift) == 0) {
			shift -= 7;
		}
		for (; shift > 0; shift -= 7) {
			out.write(0x80 | ((value >>> shift) & 0x7f));
		}
		out.write(value & 0x7f);
	}

	private static void bytes(ByteArrayOutputStream out, int tag, byte[] b) {
		out.write(tag);
		varint(out, b.length);
		out.write(b, 0, b.length);
	}

	private static void write(ByteArrayOutputStream out, Object value) {
		if (value instanceof Map) {
			Map<?, ?> table = (Map<?, ?>) value;
			out.write('h');
			varint(out, table.size());
			for (Map.Entry<?, ?> e : table.entrySet()) {
				write(out, String.valueOf(e.getKey()));
				write(out, e.getValue());
			}
		} else if (value instanceof List) {
			List<?> list = (List<?>) value;
			out.write('a');
			varint(out, list.size());
			for (Object v : list) {
				write(out, v);
			}
		} else if (value instanceof byte[]) {
			bytes(out, 'X', (byte[]) value);
		} else if (value instanceof Picture) {
			bytes(out, 'J', ((Picture) value).png);
		} else {
			bytes(out, 's', String.valueOf(value).getBytes(StandardCharsets.UTF_8));
		}
	}
}
