/*
 * Holds the last search query, a short search history and two id-to-name tables, stored together
 * as one UTF-8 text record in the searchCacheRMS record store. load rebuilds all four from that
 * record and save writes them back in the same line format, so the two methods must change
 * together. Every public method is synchronized on the instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import su.draravex.j2me.NaviMap;

public final class SearchCache {
    private String query;
    /**
     * Oldest entry first; each addHistory of a new query leaves at most ten entries.
     */
    private Vector history = new Vector();
    private Hashtable typeNames = new Hashtable();
    private Hashtable wellKnownNames = new Hashtable();

    /**
     * Clears everything first, so a missing record leaves the cache empty, and a failure partway
     * through keeps only what was read before it. Only the first record in the store is read, and
     * errors are printed, not thrown.
     */
    public final synchronized void load() {
        RecordStore cacheStore = null;
        ByteArrayInputStream byteIn = null;
        InputStreamReader reader = null;
        this.history.removeAllElements();
        this.typeNames.clear();
        this.wellKnownNames.clear();
        try {
            cacheStore = RecordStore.openRecordStore("searchCacheRMS", true);
            RecordEnumeration enumeration = cacheStore.enumerateRecords(null, null, false);
            if (enumeration.hasNextElement()) {
                try {
                    byteIn = new ByteArrayInputStream(enumeration.nextRecord());
                    reader = new InputStreamReader(byteIn, "UTF-8");
                } catch (UnsupportedEncodingException unsupportedEx) {
                    byteIn = new ByteArrayInputStream(enumeration.nextRecord());
                    reader = new InputStreamReader(byteIn, "UTF-8");
                }
                this.query = readLine(reader);
                // A blank first line, which save writes for a null query, means there is no query.
                if (this.query != null && this.query.trim().length() == 0) {
                    this.query = null;
                }

                // Each section starts with a type letter followed by its line count
                String line;
                while ((line = readLine(reader)) != null) {
                    switch (line.length() == 0 ? ' ' : line.charAt(0)) { // an empty line heads no section
                        case 'p':
                            // The number after the letter is the count of lines in the section; a
                            // malformed number ends the whole load.
                            this.readWellKnownNames(reader, Integer.parseInt(line.substring(1)));
                            break;
                        case 's':
                            this.readHistory(reader, Integer.parseInt(line.substring(1)));
                            break;
                        case 't':
                            this.readTypeNames(reader, Integer.parseInt(line.substring(1)));
                    }
                }
            }
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        } finally {
            // These run in every case, including the early returns.
            GeoUtils.closeQuietly(reader);
            NaviMap.close(cacheStore);
            GeoUtils.closeQuietly(byteIn);
        }
    }

    /**
     * Writes the query line followed by the t, p and s sections. It then replaces the first
     * record, or adds one if the store is empty, and prints errors rather than throwing them.
     */
    public final synchronized void save() {
        RecordStore cacheStore = null;
        ByteArrayOutputStream byteOut = null;
        OutputStreamWriter writer = null;
        try {
            try {
                byteOut = new ByteArrayOutputStream();
                writer = new OutputStreamWriter(byteOut, "UTF-8");
            } catch (UnsupportedEncodingException unsupportedEx) {
                byteOut = new ByteArrayOutputStream();
                writer = new OutputStreamWriter(byteOut, "UTF-8");
            }

            writeLine(writer, this.query == null ? "" : this.query);
            this.writeTypeNames(writer);
            this.writeWellKnownNames(writer);
            this.writeHistory(writer);
            // The writer is flushed before toByteArray because it may still hold buffered
            // characters.
            writer.flush();
            cacheStore = RecordStore.openRecordStore("searchCacheRMS", true);
            RecordEnumeration enumeration = cacheStore.enumerateRecords(null, null, false);
            byte[] data = byteOut.toByteArray();
            if (enumeration.hasNextElement()) {
                cacheStore.setRecord(enumeration.nextRecordId(), data, 0, data.length);
            } else {
                cacheStore.addRecord(data, 0, data.length);
            }
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        } finally {
            NaviMap.close(cacheStore);
            GeoUtils.closeQuietly(writer);
            GeoUtils.closeQuietly(byteOut);
        }
    }

    public final synchronized void setQuery(String query) {
        this.query = query;
    }

    public final synchronized String getQuery() {
        return this.query;
    }

    /**
     * A query already in the history is ignored. When ten or more entries exist, the list is
     * rebuilt from entries 1 to 9 before the append, so from ten entries the oldest is dropped and
     * ten remain.
     */
    public final synchronized void addHistory(String query) {
        if (!this.history.contains(query)) {
            int HISTORY_CAP = 10;
            if (this.history.size() >= HISTORY_CAP) {
                Vector newHistory = new Vector();

                for (int i = HISTORY_CAP - (HISTORY_CAP - 1); i < HISTORY_CAP; ++i) {
                    newHistory.addElement(this.history.elementAt(i));
                }

                this.history = newHistory;
            }

            this.history.addElement(query);
        }
    }

    /**
     * Returns entries newest first, so history [a, b, c] gives [c, b, a]; an empty history gives
     * null, not an empty array.
     */
    public final synchronized String[] getHistory() {
        String[] result = new String[this.history.size()];

        for (int i = 0; i < result.length; ++i) {
            result[i] = (String) this.history.elementAt(result.length - 1 - i);
        }

        return result.length != 0 ? result : null;
    }

    /**
     * Returns null when the id has no stored name.
     */
    public final synchronized String getTypeName(Integer key) {
        return (String) this.typeNames.get(key);
    }

    public final synchronized void setTypeName(Integer key, String value) {
        this.typeNames.put(key, value);
    }

    public final synchronized String getWellKnownName(Integer key) {
        return (String) this.wellKnownNames.get(key);
    }

    /**
     * Stores the given table itself; a later load clears and refills that same table.
     */
    public final synchronized void setWellKnownNames(Hashtable names) {
        this.wellKnownNames = names;
    }

    /**
     * Returns null only when the stream is already at its end. Otherwise it reads up to a newline
     * and drops carriage returns, so a final line without a newline is still returned and a blank
     * line comes back as an empty string.
     */
    private static String readLine(InputStreamReader reader) throws IOException {
        int ch = reader.read();
        if (ch == -1) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();

        while (ch != -1 && ch != '\n') {
            if (ch != '\r') {
                buffer.append((char) ch);
            }
            ch = reader.read();
        }

        return buffer.toString();
    }

    /**
     * Lines end with a single newline, which readLine splits on.
     */
    private static void writeLine(OutputStreamWriter writer, String line) throws IOException {
        writer.write(line, 0, line.length());
        writer.write('\n');
    }

    /**
     * Reads up to count lines shaped as save writes them, "[key, 'name']". The first character and
     * everything from the last ] are cut off, and GeoUtils.splitQuoted splits the rest. Field 0
     * becomes the Integer key and field 1 the name, with null stored as empty. Reading stops early
     * at end of stream.
     */
    private void readTypeNames(InputStreamReader reader, int count) throws IOException {
        int i = 0;

        String line;
        while (i++ < count && (line = readLine(reader)) != null) {
            String[] fields = GeoUtils.splitQuoted(line.substring(1, line.lastIndexOf(']')), 0, ',');
            this.typeNames.put(Integer.valueOf(fields[0]), fields[1] == null ? "" : fields[1]);
        }
    }

    private void writeTypeNames(OutputStreamWriter writer) throws IOException {
        writeLine(writer, new StringBuffer().append('t').append(String.valueOf(this.typeNames.size())).toString());

        Integer key;
        String value;
        // writeLine sits in the loop's update part, so it runs after each key and value have been
        // fetched.
        for (Enumeration keys = this.typeNames.keys(); keys.hasMoreElements(); writeLine(writer, new StringBuffer().append("[").append(key.toString()).append(", '").append(value).append("']").toString())) {
            key = (Integer) keys.nextElement();
            value = (String) this.typeNames.get(key);
        }
    }

    private void readWellKnownNames(InputStreamReader reader, int count) throws IOException {
        int i = 0;

        String line;
        while (i++ < count && (line = readLine(reader)) != null) {
            String[] fields = GeoUtils.splitQuoted(line.substring(1, line.lastIndexOf(']')), 0, ',');
            // The name is field 3, matching the "[key, , , 'name', ]" shape that
            // writeWellKnownNames produces.
            this.wellKnownNames.put(Integer.valueOf(fields[0]), fields[3] == null ? "" : fields[3]);
        }
    }

    private void writeWellKnownNames(OutputStreamWriter writer) throws IOException {
        writeLine(writer, new StringBuffer().append('p').append(String.valueOf(this.wellKnownNames.size())).toString());

        Integer key;
        String value;
        for (Enumeration keys = this.wellKnownNames.keys(); keys.hasMoreElements(); writeLine(writer, new StringBuffer().append("[").append(key.toString()).append(", , , '").append(value).append("', ]").toString())) {
            key = (Integer) keys.nextElement();
            value = (String) this.wellKnownNames.get(key);
        }
    }

    /**
     * Lines are appended in file order, oldest first as writeHistory wrote them; the count is not
     * capped here.
     */
    private void readHistory(InputStreamReader reader, int count) throws IOException {
        int i = 0;

        String line;
        while (i++ < count && (line = readLine(reader)) != null) {
            this.history.addElement(line);
        }
    }

    private void writeHistory(OutputStreamWriter writer) throws IOException {
        writeLine(writer, new StringBuffer().append('s').append(String.valueOf(this.history.size())).toString());

        for (int i = 0; i < this.history.size(); ++i) {
            writeLine(writer, (String) this.history.elementAt(i));
        }

    }
}
