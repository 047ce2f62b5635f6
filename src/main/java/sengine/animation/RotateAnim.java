package sengine.animation;

import sengine.calc.Graph;
import sengine.graphics2d.Animatable2D;

/**
 * Turns the target by the graph's value in degrees (positive is clockwise), about its centre or
 * about the middle of its top or bottom edge.
 */
public class RotateAnim extends Animation {
	
	/** The point turned about, in lengths up from the centre. */
	public enum Location {
		TOP(0.5f),
		BOTTOM(-0.5f);
		
		final float y;
		
		Location(float y) {
			this.y = y;
		}
	}
	
	final Location location;
	final Graph degrees;
	
	public RotateAnim(float length, Graph degrees) {
		this(length, null, degrees);
	}
	
	public RotateAnim(float length, Location location, Graph degrees) {
		super(length);
		this.location = location;
		this.degrees = degrees;
	}
	
	private RotateAnim() {
		this(0, null, null);	// for Kryo
	}
	
	@Override
	public void apply(float renderTime, float progress, Animatable2D target) {
		if (location == null) {
			target.rotate(degrees.generate(progress));
			return;
		}
		float py = location.y * target.getLength();
		target.translate(0, py);
		target.rotate(degrees.generate(progress));
		target.translate(0, -py);
	}
}
