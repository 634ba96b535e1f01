/*
 * Stops a Bluetooth search: clears searchInProgress under the search lock, then cancels the
 * discovery agent's inquiry, ignoring any exception it throws.
 */
package unnamed;

final class InquiryCanceller implements Runnable {
    private final BluetoothSearch search;

    InquiryCanceller(BluetoothSearch search) {
        this.search = search;
    }

    public final void run() {
        synchronized (search) {
            search.searchInProgress = false;
        }
        try {
            search.localDevice.getDiscoveryAgent().cancelInquiry(search.listener);
        } catch (Exception e) {
            // no radio: no inquiry to cancel
        }
    }
}
