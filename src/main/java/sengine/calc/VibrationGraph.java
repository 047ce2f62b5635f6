package sengine.calc;

/**
 * A random value between -amplitude and amplitude on every call, for shakes. The amplitude is a
 * graph sampled at t.
 */
public class VibrationGraph extends Graph {
	final Graph amplitude;
	
	/**
	 * The first argument is taken as the length, as SineGraph's is. Every caller passes null for
	 * the last argument; its meaning is unknown and it is not used.
	 */
	public VibrationGraph(float length, Graph amplitude, Graph unused) {
		super(length);
		this.amplitude = amplitude;
	}
	
	private VibrationGraph() {
		this(0, null, null);	// for Kryo
	}
	
	@Override
	public float generate(float t) {
		return amplitude.generate(t) * ((float)Math.random() * 2 - 1);
	}
}
