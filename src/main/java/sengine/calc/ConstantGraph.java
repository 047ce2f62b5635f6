/*
 * Returns one fixed value for any t; its length matters only when graphs are chained one after
 * another.
 */
package sengine.calc;

public class ConstantGraph extends Graph {
	final float value;
	
	public ConstantGraph(float value, float length) {
		super(length);
		this.value = value;
	}
	
	private ConstantGraph() {
		this(0, 0);	// for Kryo
	}
	
	@Override
	public float generate(float t) {
		return value;
	}
}
