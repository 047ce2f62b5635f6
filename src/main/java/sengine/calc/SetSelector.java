package sengine.calc;

/**
 * Picks elements from a set.
 */
public abstract class SetSelector<T> {
	public final T[] set;
	
	public SetSelector(T[] set) {
		this.set = set;
	}
	
	public abstract T select();
	
	/** A selector over the same set with its own selection state. */
	public abstract SetSelector<T> instantiate();
	
	/** Clears any selection state. */
	public abstract void reset();
}
