package sengine.animation;

import sengine.graphics2d.Animatable2D;

/**
 * Plays animations one after another, applying only the current one; the length is the sum of
 * theirs. Animations of length 0 are skipped.
 */
public class SequenceAnim extends Animation {
	final Animation[] anims;
	
	public SequenceAnim(Animation... anims) {
		super(lengthOf(anims));
		this.anims = anims;
	}
	
	private SequenceAnim() {
		this(new Animation[0]);	// for Kryo
	}
	
	static float lengthOf(Animation[] anims) {
		float length = 0;
		for (Animation a : anims)
			length += a.length;
		return length;
	}
	
	@Override
	public void apply(float renderTime, float progress, Animatable2D target) {
		float t = progress * length;
		int last = anims.length - 1;
		for (int c = 0; c < last; c++) {
			Animation a = anims[c];
			if (t < a.length) {
				a.apply(renderTime, t / a.length, target);
				return;
			}
			t -= a.length;
		}
		Animation a = anims[last];
		a.apply(renderTime, t >= a.length ? 1 : t / a.length, target);
	}
}
