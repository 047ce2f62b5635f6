package sengine.calc;

public class LinearGraph extends Graph {
	final float from;
	final float to;
	
	public LinearGraph(float from, float to, float length) {
		super(length);
		this.from = from;
		this.to = to;
	}
	
	private LinearGraph() {
		this(0, 0, 0);	// for Kryo
	}
	
	@Override
	public float generate(float t) {
		// Holds the end value from length on.
		float f = t >= length ? 1 : t / length;
		return from + (to - from) * f;
	}
}
