// The text table of the chosen language: key=value lines read from /texts/<language>.txt (UTF-8).
package sk.minotra.soccer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class Utilities {
	private Hashtable table = new Hashtable();

	/** The text under key, or the key itself when the language file lacks it. */
	public String get(String key) {
		String text = (String) table.get(key);
		// A missing key shows the key itself on screen instead of null.
		return text == null ? key : text;
	}

	/** (Re)loads MyApplication.texts for the language Constants.languageChoice. */
	public static void refresh() {
		// The instance is kept, so refresh only swaps the table and existing references stay
		// valid.
		if (MyApplication.texts == null) {
			MyApplication.texts = new Utilities();
		}
		MyApplication.texts.table = read("/texts/" + Constants.languageChoice + ".txt");
	}

	/**
	 * Reads key=value lines. Blank lines and lines starting with '#' are skipped; "\n" in a
	 * value stands for a line break.
	 */
	private static Hashtable read(String path) {
		Hashtable result = new Hashtable();
		String content;
		try {
			InputStream in = Utilities.class.getResourceAsStream(path);
			if (in == null) {
				System.err.println("Missing text file " + path);
				return result;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// read returns -1 at the end; the > 0 test also stops on a zero-length read.
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// The bytes are decoded all at once, so a multi-byte UTF-8 character split across two
			// buffer reads stays intact.
			content = new String(bytes.toByteArray(), "UTF-8");
		} catch (IOException e) {
			System.err.println("Cannot read " + path + ": " + e);
			return result;
		}
		// A leading byte-order mark is dropped so the first key does not start with it.
		if (content.length() > 0 && content.charAt(0) == '\uFEFF') {
			content = content.substring(1);
		}
		int start = 0;
		while (start < content.length()) {
			int end = content.indexOf('\n', start);
			if (end < 0) {
				end = content.length();
			}
			String line = content.substring(start, end);
			start = end + 1;
			// Accepts CRLF line ends.
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			int eq = line.indexOf('=');
			// Lines without '=' are skipped. The key is trimmed; the value is not, so its spaces
			// are kept.
			if (line.length() == 0 || line.charAt(0) == '#' || eq < 0) {
				continue;
			}
			// A later duplicate key overwrites the earlier one.
			result.put(line.substring(0, eq).trim(), unescape(line.substring(eq + 1)));
		}
		return result;
	}

	private static String unescape(String value) {
		StringBuffer out = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Only backslash-n is an escape; any other backslash, or one at the end of the value,
			// is kept as is.
			if (c == '\\' && i + 1 < value.length() && value.charAt(i + 1) == 'n') {
				out.append('\n');
				i++;
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
