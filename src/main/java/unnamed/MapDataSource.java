package unnamed;

public interface MapDataSource {
	public CellPosition getFirstNode();

	public CellPosition getLastNode();

	public int indexOf(CellPosition startPos);

	public int lastIndexOf(CellPosition prev);

	public long getStartTime();

	public long getEndTime();

	public int getCount();

	public int getFlags();

	public int getSize();
}
