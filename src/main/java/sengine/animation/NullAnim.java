package sengine.animation;

import sengine.graphics2d.Animatable2D;

/**
 * Changes nothing for its length; a wait inside a SequenceAnim.
 */
public class NullAnim extends Animation {
	
	public NullAnim(float length) {
		super(length);
	}
	
	private NullAnim() {
		this(0);	// for Kryo
	}
	
	@Override
	public void apply(float renderTime, float progress, Animatable2D target) {
	}
}
