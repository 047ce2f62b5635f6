package sengine.calc;

/**
 * From one value to another on a quadratic curve: eased (true) slows down into the end value,
 * otherwise it speeds up away from the start value.
 */
public class QuadraticGraph extends Graph {
	final float from;
	final float to;
	final boolean eased;
	
	/** Every caller passes 0 for the fourth argument; its meaning is unknown and it is not used. */
	public QuadraticGraph(float from, float to, float length, float unused, boolean eased) {
		super(length);
		this.from = from;
		this.to = to;
		this.eased = eased;
	}
	
	private QuadraticGraph() {
		this(0, 0, 0, 0, false);	// for Kryo
	}
	
	@Override
	public float generate(float t) {
		float f = t >= length ? 1 : t / length;
		if (eased)
			f = 1 - (1 - f) * (1 - f);
		else
			f = f * f;
		return from + (to - from) * f;
	}
}
