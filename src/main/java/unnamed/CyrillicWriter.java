/*
 * Writes text through the inherited stream writer, but first replaces each Cyrillic character with
 * its Windows-1251 code value; array and string writes go one character at a time through the int
 * overload, which does the mapping.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public final class CyrillicWriter extends OutputStreamWriter {
    public CyrillicWriter(OutputStream output) {
        super(output);
    }

    public final void write(char[] source, int start, int length) throws IOException {
        // A null array, or one too short for start plus length, writes nothing and throws nothing.
        if (source != null && source.length >= start + length) {
            for (int i = start; i < start + length; ++i) {
                write(source[i]);
            }

        }
    }

    // Maps Cyrillic Unicode characters to their Windows-1251 byte values.
    public final void write(int value) throws IOException {
        int character = value;
        int translatedValue = value;
        switch (character) {
            case 1025:
                translatedValue = 168;
                break;
            case 1105:
                translatedValue = 184;
                break;
            default:
                // Example: 'А' (1040) becomes 192 and 'я' (1103) becomes 255; Ё and ё are handled
                // above, and any other character passes through unchanged.
                if (character >= 1040 && character <= 1103) {
                    translatedValue = ((character - 1040) + 192);
                }
                break;
        }

        super.write(translatedValue);
    }

    public final void write(String str, int start, int length) throws IOException {
        write(str.toCharArray(), start, length);
    }
}
