package net.jalnero.gtc.ave.search;

/**
 * A search tactic over the loaded signature database.
 *
 * @see WuManberMatcher
 */
public abstract class Searcher {
	/**
	 * builds internals for searching
	 */
	public abstract void load();

	public abstract void setFilePath(String filePath);

	public abstract void setMatched(boolean state);

	public abstract void scan(byte[] data);

	public abstract void scanBlock(byte[] data, int length);

	public abstract boolean getMatched();

	public abstract String getAlgorithmName();
}
