/*
 * Callback that receives an array of search results with a status byte.
 */
package unnamed;

public interface ResultListener {
    void onResults(SearchResult results[], byte status);
}
