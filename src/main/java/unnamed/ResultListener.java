package unnamed;

public interface ResultListener {
    void onResults(RangeList aresultlist[], byte byte0);
}
