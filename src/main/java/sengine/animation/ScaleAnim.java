package sengine.animation;

import sengine.calc.Graph;
import sengine.graphics2d.Animatable2D;

/**
 * Scales the target about a point of it that stays still. One graph scales both axes.
 */
public class ScaleAnim extends Animation {
	
	/** The point that stays still, in widths across and lengths up from the centre. */
	public enum Location {
		CENTER(0, 0),
		LEFT(-0.5f, 0),
		RIGHT(0.5f, 0),
		BOTTOM(0, -0.5f),
		BOTTOMLEFT(-0.5f, -0.5f),
		BOTTOMRIGHT(0.5f, -0.5f);
		
		final float x;
		final float y;
		
		Location(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}
	
	final Location location;
	final Graph x;
	final Graph y;
	
	public ScaleAnim(float length, Graph scale) {
		this(length, Location.CENTER, scale, scale);
	}
	
	public ScaleAnim(float length, Graph x, Graph y) {
		this(length, Location.CENTER, x, y);
	}
	
	public ScaleAnim(float length, Location location, Graph scale) {
		this(length, location, scale, scale);
	}
	
	public ScaleAnim(float length, Location location, Graph x, Graph y) {
		super(length);
		this.location = location;
		this.x = x;
		this.y = y;
	}
	
	private ScaleAnim() {
		this(0, Location.CENTER, null, null);	// for Kryo
	}
	
	@Override
	public void apply(float renderTime, float progress, Animatable2D target) {
		float px = location.x;
		float py = location.y * target.getLength();
		target.translate(px, py);
		target.scale(x.generate(progress), y.generate(progress));
		target.translate(-px, -py);
	}
}
