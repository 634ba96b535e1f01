package unnamed;

public interface EventListener {
    void onBytesRead(int read, int total);
}
