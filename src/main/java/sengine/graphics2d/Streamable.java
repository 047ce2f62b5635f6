package sengine.graphics2d;

/**
 * Something whose resources load in the background.
 */
public interface Streamable {
	/** Starts loading without blocking. */
	void load();
	boolean isLoaded();
	/** Blocks until loaded. */
	void ensureLoaded();
}
