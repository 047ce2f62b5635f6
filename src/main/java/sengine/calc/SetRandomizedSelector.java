package sengine.calc;

/**
 * Picks any set element with equal chance, so an element listed twice comes up twice as often.
 */
public class SetRandomizedSelector<T> extends SetSelector<T> {
	
	public SetRandomizedSelector(T... set) {
		super(set);
	}
	
	@Override
	public T select() {
		return set[(int)(Math.random() * set.length)];
	}
	
	@Override
	public SetSelector<T> instantiate() {
		return new SetRandomizedSelector<T>(set);
	}
	
	@Override
	public void reset() {
		// Does nothing! The selector is stateless.
	}
}
