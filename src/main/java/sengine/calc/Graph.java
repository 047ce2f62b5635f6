package sengine.calc;

/**
 * A value over time. Animations sample their graphs at their progress, 0 to 1.
 */
public abstract class Graph {
	final float length;
	
	Graph(float length) {
		this.length = length;
	}
	
	public abstract float generate(float t);
	
	public float getLength() {
		return length;
	}
}
