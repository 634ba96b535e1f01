/*
 * Reads and writes single long or text values through streams that subclasses supply. Every public
 * call opens a stream, moves one value with DataInputStream or DataOutputStream, and then closes
 * it in a finally block, so the matching close runs even when the read or write throws.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A named value store: each value is read from and written to its own stream. */
public abstract class BaseStorage {

    protected abstract InputStream openInput(String name) throws IOException;

    /**
     * Takes no name, so the subclass alone decides where writeText and writeLong land.
     */
    protected abstract OutputStream openOutput() throws IOException;

    protected abstract void closeInput();

    protected abstract void closeOutput();

    public String readText(String name) throws IOException {
        try {
            // readUTF expects the two-byte length prefix that writeUTF puts before the modified
            // UTF-8 bytes.
            return new DataInputStream(openInput(name)).readUTF();
        } finally {
            closeInput();
        }
    }

    public long readLong(String name) throws IOException {
        try {
            return new DataInputStream(openInput(name)).readLong();
        } finally {
            closeInput();
        }
    }

    public void writeText(String name, String value) throws IOException {
        try {
            DataOutputStream out = new DataOutputStream(openOutput());
            out.writeUTF(value);
            // Passes the written bytes on to the underlying stream before closeOutput runs.
            out.flush();
        } finally {
            closeOutput();
        }
    }

    public void writeLong(String name, long value) throws IOException {
        try {
            DataOutputStream out = new DataOutputStream(openOutput());
            out.writeLong(value);
            out.flush();
        } finally {
            closeOutput();
        }
    }
}
