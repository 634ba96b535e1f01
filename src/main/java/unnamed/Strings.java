/*
 * Loads per-language UI strings from a bundled resource and maps source text to its translation,
 * returning the source text when none is found. initLocale picks a stored or device language and
 * calls setLanguage, which fills the shared table under its lock; translate reads that table under
 * the same lock.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import su.draravex.j2me.NaviMap;

public final class Strings {
	private static String currentLang;

	private final static String[] languages = { "en", "ru" };

	private static RecordStoreStorage prefs = new RecordStoreStorage("auto");

	private static Hashtable table = new Hashtable();

	/**
	 * Reads "/" + name + upper-cased language (for example "/wordsRU") line by line; returns null
	 * if absent, and keeps the lines read so far if a read fails.
	 */
	private static String[] loadWords(String name) {
		InputStream in = NaviMap.getMidlet().getClass().getResourceAsStream(
				"/" + name + currentLang.toUpperCase());
		if (in != null) {
			Vector v = new Vector();
			InputStreamReader r = null;
			try {
				// Falls back to the platform default encoding when UTF-8 is unsupported.
				r = new InputStreamReader(in, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				r = new InputStreamReader(in);
			}
			try {
				String s;
				while ((s = readLine(r)) != null) {
					v.addElement(s);
				}
			} catch (IOException ignore) {
			} finally {
				GeoUtils.closeQuietly(r);
			}
			String[] list = new String[v.size()];
			v.copyInto(list);
			return list;
		}
		return null;
	}

	public final static void initLocale() {
		String pref = "auto";
		try {
			pref = prefs.readText("locale");
		} catch (IOException e) {}
		// "auto" takes the first two characters of the device locale, so "ru-RU" gives "ru".
		if (pref.equals("auto")) {
			String locale = System.getProperty("microedition.locale");
			if (locale != null && locale.length() > 1) {
				pref = locale.substring(0, 2);
			}
		}
		setLanguage(pref);
	}

	public final static void setLanguage(String lang) {
		synchronized (table) {
			// Any value other than "ru", in any case, becomes "en"; loading runs only when the
			// language changes.
			lang = lang.toLowerCase().equals("ru") ? "ru" : "en";
			if (!lang.equals(currentLang)) {
				currentLang = lang;

				String[] lines = loadWords("words");
				for (int i = 0; i < lines.length; i++) {
					String s = lines[i];
					if (s != null) {
						int n = s.indexOf('|');
						if (n >= 0) {
							// Splits at the first '|', so "a|b|c" maps "a" to "b|c"; lines without
							// '|' are skipped.
							table.put(s.substring(0, n), s.substring(n + 1));
						}
					}
				}
			}
		}
	}

	public final static String getLanguage() {
		return currentLang;
	}

	public final static String[] getLanguages() {
		return languages;
	}

	public final static String translate(String source) {
		synchronized (table) {
			String s = (String) table.get(source);
			return s != null ? s : source;
		}
	}

	public final static void saveLocale() {
		try {
			// Stores the current language so the next initLocale uses it instead of "auto".
			prefs.writeText("locale", currentLang);
		} catch (IOException ignore) {}
	}

	/**
	 * Returns the line without '\n' or '\r', and null only at end of stream.
	 */
	private static String readLine(InputStreamReader input) throws IOException {
		int n = input.read();
		if (n == -1)
			return null;
		StringBuffer buf = new StringBuffer();
		while (n != -1 && n != '\n') {
			if (n != '\r') buf.append((char) n);
			n = input.read();
		}
		return buf.toString();
	}
}
