package unnamed;

/**
 * One search result (or search history entry): a ResultRecord whose type templates and
 * well-known names come from the search service's cache.
 */
public final class SearchResult extends ResultRecord {
    /**
     * Parsing of rawData is left to ResultRecord; this class supplies only the two id lookups.
     */
    public SearchResult(String rawData) {
        super(rawData);
    }

    protected final String loadTypeName(int typeId) {
        return SearchService.typeName(typeId);
    }

    protected final String loadWellKnownName(int wellKnownId) {
        return SearchService.wellKnownName(wellKnownId);
    }
}
