package unnamed;

public interface ProgressListener {
	public void onProgress(long read, long total, int max);

	public void onComplete();
}
