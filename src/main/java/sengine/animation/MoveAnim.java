package sengine.animation;

import sengine.calc.Graph;
import sengine.graphics2d.Animatable2D;

/**
 * Moves the target by the graphs' values, in the target's own units.
 */
public class MoveAnim extends Animation {
	final Graph x;
	final Graph y;
	
	public MoveAnim(float length, Graph x, Graph y) {
		super(length);
		this.x = x;
		this.y = y;
	}
	
	private MoveAnim() {
		this(0, null, null);	// for Kryo
	}
	
	@Override
	public void apply(float renderTime, float progress, Animatable2D target) {
		target.translate(x.generate(progress), y.generate(progress));
	}
}
