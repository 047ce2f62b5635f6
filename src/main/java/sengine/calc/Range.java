package sengine.calc;

/**
 * A random value of min plus up to spread, e.g. Range(2, 1) generates values from 2 to 3.
 */
public class Range {
	/** The first constructor argument. */
	public final float min;
	/** The smallest value generate() returns before any sign flip, the same as min. */
	public final float minValue;
	final float spread;
	/** If true, each generated value gets a random sign. */
	final boolean randomSign;
	
	public Range(float min, float spread) {
		this(min, spread, false);
	}
	
	public Range(float min, float spread, boolean randomSign) {
		this.min = min;
		this.minValue = min;
		this.spread = spread;
		this.randomSign = randomSign;
	}
	
	public float generate() {
		float value = min + (float)Math.random() * spread;
		if (randomSign && Math.random() < 0.5)
			return -value;
		return value;
	}
	
	/** The generated value with its fraction dropped, e.g. Range(1, 2) gives 1 or 2. */
	public int generateInt() {
		return (int)generate();
	}
}
