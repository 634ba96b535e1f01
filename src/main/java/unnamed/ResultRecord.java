package unnamed;

public abstract class ResultRecord {
    public int number;
    public long timestamp; // x
    public long size; // y
    public String text;
    private String link;
    public int templateId;
    public int titleId;
    public String rawData;

    protected abstract String loadTemplate(int templateId);
    protected abstract String loadTitle(int titleId);

    public ResultRecord(String rawData) {
        try {
            this.rawData = rawData;
            String[] fields = GeoUtils.splitQuoted(rawData, 0, ',');
            this.number = Integer.parseInt(fields[0]);
            this.timestamp = GeoUtils.microToX(GeoUtils.parseMicro(fields[1]));
            this.size = GeoUtils.microToY(GeoUtils.parseMicro(fields[2]));
            this.text = fields[3];
            this.templateId = fields[4] != null ? Integer.parseInt(fields[4]) : -1;
            this.titleId = fields[5] != null ? Integer.parseInt(fields[5]) : -1;
            this.link = fields[6];
        } catch (Exception ex) {
            throw new IllegalArgumentException();
        }
    }

    public final String getText() {
        // The template's "%n" placeholder is replaced by the record's text
        String template = this.templateId != -1 ? this.loadTemplate(this.templateId) : null;
        if (template != null && template.length() != 0) {
            int pos = template.indexOf("%n");
            if (pos != -1) {
                return new StringBuffer().append(template.substring(0, pos)).append(this.text).append(template.substring(pos + 2)).toString();
            }
        }

        return this.text;
    }

    public final String getLink() {
        return link != null ? link : this.titleId != -1 ? this.loadTitle(this.titleId) : null;
    }
}
