package unnamed;

/**
 * One search result (or search history entry): a ResultRecord whose type templates and
 * well-known names come from the search service's cache.
 */
public final class RangeList extends ResultRecord {
    public RangeList(String rawData) {
        super(rawData);
    }

    protected final String loadTemplate(int templateId) {
        return SearchService.nameForType(templateId);
    }

    protected final String loadTitle(int titleId) {
        return SearchService.cachedName(titleId);
    }
}
