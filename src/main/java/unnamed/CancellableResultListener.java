/*
 * Wraps another result listener and forwards each batch of results and its status to it only while
 * the cancelled flag is still false.
 */
package unnamed;

final class CancellableResultListener implements ResultListener {
    boolean cancelled = false;
    private ResultListener delegate;

    public CancellableResultListener(SearchPanel searchPanel, ResultListener delegate) {
        this.delegate = delegate;
    }

    public final void onResults(SearchResult[] results, byte status) {
        if (!this.cancelled) {
            this.delegate.onResults(results, status);
        }
    }
}
