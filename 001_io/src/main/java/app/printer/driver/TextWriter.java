package app.printer.driver;

import app.printer.connection.ConnectionFactory;

import java.io.UnsupportedEncodingException;

/**
 * Writes text to the printer in an encoding, or in VISCII, the 8-bit character set for Vietnamese.
 */
public class TextWriter {
	/**
	 * The printer's code table that holds VISCII, selected with ESC t.
	 */
	public static final int VISCII_CODE_TABLE = 27;

	/**
	 * The characters of VISCII's bytes 0x80 to 0xFF.
	 */
	static final String VISCII_HIGH = "\u1EA0\u1EAE\u1EB0\u1EB6\u1EA4\u1EA6\u1EA8\u1EAC\u1EBC\u1EB8\u1EBE\u1EC0\u1EC2\u1EC4\u1EC6\u1ED0\u1ED2\u1ED4\u1ED6\u1ED8\u1EE2\u1EDA\u1EDC\u1EDE\u1ECA\u1ECE\u1ECC\u1EC8\u1EE6\u0168\u1EE4\u1EF2\u00D5\u1EAF\u1EB1\u1EB7\u1EA5\u1EA7\u1EA9\u1EAD\u1EBD\u1EB9\u1EBF\u1EC1\u1EC3\u1EC5\u1EC7\u1ED1\u1ED3\u1ED5\u1ED7\u1EE0\u01A0\u1ED9\u1EDD\u1EDF\u1ECB\u1EF0\u1EE8\u1EEA\u1EEC\u01A1\u1EDB\u01AF\u00C0\u00C1\u00C2\u00C3\u1EA2\u0102\u1EB3\u1EB5\u00C8\u00C9\u00CA\u1EBA\u00CC\u00CD\u0128\u1EF3\u0110\u1EE9\u00D2\u00D3\u00D4\u1EA1\u1EF7\u1EEB\u1EED\u00D9\u00DA\u1EF9\u1EF5\u00DD\u1EE1\u01B0\u00E0\u00E1\u00E2\u00E3\u1EA3\u0103\u1EEF\u1EAB\u00E8\u00E9\u00EA\u1EBB\u00EC\u00ED\u0129\u1EC9\u0111\u1EF1\u00F2\u00F3\u00F4\u00F5\u1ECF\u1ECD\u1EE5\u00F9\u00FA\u0169\u1EE7\u00FD\u1EE3\u1EEE";

	/**
	 * The six control codes that VISCII gives to letters, each byte followed by its letter; the other bytes
	 * below 0x80 are ASCII.
	 */
	static final String VISCII_LOW = "\u0002\u1EB2\u0005\u1EB4\u0006\u1EAA\u0014\u1EF6\u0019\u1EF8\u001E\u1EF4";

	private final String encoding;
	private final ConnectionFactory connection;

	public TextWriter(ConnectionFactory connection) {
		this("ISO-8859-1", connection);
	}

	public TextWriter(String encoding, ConnectionFactory connection) {
		this.encoding = encoding;
		this.connection = connection;
	}

	public void print(String text) throws UnsupportedEncodingException {
		this.connection.write(text.getBytes(this.encoding));
	}

	/**
	 * Prints the text in the printer's VISCII code table, then selects its first table again.
	 */
	public void printViscii(String text) {
		byte[] bytes = toViscii(text);
		byte[] data = new byte[bytes.length + 6];
		data[0] = 0x1b;
		data[1] = 0x74;
		data[2] = VISCII_CODE_TABLE;
		System.arraycopy(bytes, 0, data, 3, bytes.length);
		data[bytes.length + 3] = 0x1b;
		data[bytes.length + 4] = 0x74;
		this.connection.write(data);
	}

	/**
	 * The text's VISCII bytes; a character that VISCII lacks becomes '?'.
	 */
	static byte[] toViscii(String text) {
		byte[] bytes = new byte[text.length()];
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int high = VISCII_HIGH.indexOf(c);
			int low = VISCII_LOW.indexOf(c);
			if (high >= 0)
				bytes[i] = (byte) (0x80 + high);
			else if (low >= 0 && low % 2 == 1)
				bytes[i] = (byte) VISCII_LOW.charAt(low - 1);
			else if (c < 0x80 && low < 0)
				bytes[i] = (byte) c;
			else
				bytes[i] = '?';
		}
		return bytes;
	}
}
