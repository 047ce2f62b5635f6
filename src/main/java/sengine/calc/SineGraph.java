package sengine.calc;

/**
 * base + amplitude * sin(2 pi (cycles * t / length + phase)), with phase a fraction of a cycle.
 * Amplitude and base are graphs sampled at t; a null amplitude is 1 and a null base is 0.
 */
public class SineGraph extends Graph {
	final float cycles;
	final float phase;
	final Graph amplitude;
	final Graph base;
	
	/** Every caller passes null for the last argument; its meaning is unknown and it is not used. */
	public SineGraph(float length, float cycles, float phase, Graph amplitude, Graph base, Graph unused) {
		super(length);
		this.cycles = cycles;
		this.phase = phase;
		this.amplitude = amplitude;
		this.base = base;
	}
	
	private SineGraph() {
		this(0, 0, 0, null, null, null);	// for Kryo
	}
	
	@Override
	public float generate(float t) {
		float value = (float)Math.sin(2 * Math.PI * (cycles * t / length + phase));
		if (amplitude != null)
			value *= amplitude.generate(t);
		if (base != null)
			value += base.generate(t);
		return value;
	}
}
