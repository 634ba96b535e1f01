/*
 * One search result parsed from a comma-separated line; subclasses look up type and well-known
 * names by id for its text and subtitle.
 */
package unnamed;

public abstract class ResultRecord {
    public int zoom;
    public long x;
    public long y;
    public String text;
    private String link;
    public int typeId;
    public int wellKnownId;
    public String rawData;

    protected abstract String loadTypeName(int typeId);
    protected abstract String loadWellKnownName(int wellKnownId);

    /**
     * The fields are zoom, two coordinates converted through GeoUtils, text, type id, well-known
     * id and link, and an absent id becomes -1. Any parsing failure, such as a bad number, is
     * rethrown as a bare IllegalArgumentException.
     */
    public ResultRecord(String rawData) {
        try {
            this.rawData = rawData;
            String[] fields = GeoUtils.splitQuoted(rawData, 0, ',');
            this.zoom = Integer.parseInt(fields[0]);
            this.x = GeoUtils.microToX(GeoUtils.parseMicro(fields[1]));
            this.y = GeoUtils.microToY(GeoUtils.parseMicro(fields[2]));
            this.text = fields[3];
            this.typeId = fields[4] != null ? Integer.parseInt(fields[4]) : -1;
            this.wellKnownId = fields[5] != null ? Integer.parseInt(fields[5]) : -1;
            this.link = fields[6];
        } catch (Exception ex) {
            throw new IllegalArgumentException();
        }
    }

    public final String getText() {
        // The template's "%n" placeholder is replaced by the record's text
        String template = this.typeId != -1 ? this.loadTypeName(this.typeId) : null;
        // Only the first %n is replaced, so template "Cafe %n" with text "Rose" gives "Cafe Rose".
        // A missing or empty template, or one without %n, leaves the plain text.
        if (template != null && template.length() != 0) {
            int pos = template.indexOf("%n");
            if (pos != -1) {
                return new StringBuffer().append(template.substring(0, pos)).append(this.text).append(template.substring(pos + 2)).toString();
            }
        }

        return this.text;
    }

    public final String getSubtitle() {
        // The link takes priority over the well-known name; with neither, the result is null.
        return link != null ? link : this.wellKnownId != -1 ? this.loadWellKnownName(this.wellKnownId) : null;
    }
}
