package sengine.animation;

import sengine.graphics2d.Animatable2D;

/**
 * Plays animations together over its own length; their own lengths are not used.
 */
public class CompoundAnim extends Animation {
	final Animation[] anims;
	
	/** Every caller passes 1 for each animation in the last argument; its meaning is unknown and it is not used. */
	public CompoundAnim(float length, Animation[] anims, float[] unused) {
		super(length);
		this.anims = anims;
	}
	
	private CompoundAnim() {
		this(0, new Animation[0], null);	// for Kryo
	}
	
	@Override
	public void apply(float renderTime, float progress, Animatable2D target) {
		for (Animation a : anims)
			a.apply(renderTime, progress, target);
	}
}
