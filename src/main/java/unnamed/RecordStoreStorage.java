/*
 * Keeps one setting per RMS record store, and the store is named after the setting. openInput
 * reads the first record, creating the store and seeding it with the constructor's default when it
 * has no records. writeText and writeLong call the BaseStorage write and then copy the openOutput
 * buffer into that single record. The store opened for reading stays open until closeInput, while
 * each save opens and closes its own handle. Failures come out as a bare IOException, rethrown
 * unchecked through sneakyThrow.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import su.draravex.j2me.NaviMap;

public final class RecordStoreStorage extends BaseStorage {

    /**
     * Store opened by the latest openInput and closed by closeInput.
     */
    private RecordStore store;
    private String defaultText;
    /**
     * Each constructor sets only one of defaultText and defaultLong; when seeding, defaultLong is
     * checked first.
     */
    private Long defaultLong;
    /**
     * Buffer created by openOutput; saveRecord copies its bytes, so it is null until openOutput
     * has run.
     */
    private ByteArrayOutputStream buffer;
    private InputStream input;

    public RecordStoreStorage(String defaultText) {
        this.defaultText = defaultText;
    }

    public RecordStoreStorage(long defaultValue) {
        this.defaultLong = new Long(defaultValue);
    }

    protected final InputStream openInput(String name) {
        try {
            try {
                byte[] data;
                // The store is created if missing, and an empty store gets a default written first
                // so the read below finds a record.
                if ((this.store = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
                    // an empty store is seeded with the default value first
                    if (this.defaultLong != null) {
                        this.writeLong(name, this.defaultLong.longValue());
                    } else if (this.defaultText != null) {
                        this.writeText(name, this.defaultText);
                    } else {
                        // With no default of either kind, a single zero byte is stored as the
                        // value.
                        data = new byte[]{0};
                        this.store.addRecord(data, 0, 1);
                    }
                }

                // Only the first id of an unordered, unfiltered enumeration is read, matching
                // saveRecord, which keeps one record per store.
                RecordEnumeration records = this.store.enumerateRecords(null, null, false);
                data = this.store.getRecord(records.nextRecordId());
                this.input = new ByteArrayInputStream(data);
            } catch (Exception e) {
                if (this.input != null) {
                    try {
                        this.input.close();
                    } catch (IOException closeError) {
                    }
                }

                // Any failure, including an RMS exception, is replaced by an IOException that
                // carries no cause.
                throw new IOException();
            }
            // The store is left open here, and closeInput must be called to release it.
            return this.input;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    protected final OutputStream openOutput() {
        return this.buffer = new ByteArrayOutputStream();
    }

    /**
     * Adds the buffered bytes as a record when the store is empty and otherwise overwrites the
     * first enumerated record, so saves never add a second record.
     */
    private void saveRecord(String name) {
        try {
            byte[] data = this.buffer.toByteArray();
            RecordStore recordStore = null;

            try {
                if ((recordStore = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
                    recordStore.addRecord(data, 0, data.length);
                } else {
                    recordStore.setRecord(recordStore.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
                }
            } catch (Exception e) {
                throw new IOException();
            } finally {
                // Runs even when opening failed, so NaviMap.close can receive null here.
                NaviMap.close(recordStore);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Each write is persisted at once, with one record-store open and close per call.
     */
    public final void writeText(String name, String value) throws IOException {
        super.writeText(name, value);
        this.saveRecord(name);
    }

    public final void writeLong(String name, long value) throws IOException {
        super.writeLong(name, value);
        this.saveRecord(name);
    }

    /**
     * Close errors are swallowed so both the stream and the store get a close attempt.
     */
    protected final void closeInput() {
        if (this.input != null) {
            try {
                this.input.close();
            } catch (Exception e) {
            }
        }

        if (this.store != null) {
            try {
                this.store.closeRecordStore();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Only the buffer is closed; bytes already copied by saveRecord stay in the store.
     */
    protected final void closeOutput() {
        if (this.buffer != null) {
            try {
                this.buffer.close();
            } catch (Exception e) {
            }
        }

    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
