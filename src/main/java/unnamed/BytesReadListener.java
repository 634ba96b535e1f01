/*
 * Progress callback giving the bytes read so far and the expected total.
 */
package unnamed;

public interface BytesReadListener {
    void onBytesRead(int read, int total);
}
