package sengine.animation;

import sengine.calc.Graph;
import sengine.graphics2d.Animatable2D;
import sengine.materials.ColorAttribute;

/**
 * Sets the target's drawn alpha to its base alpha times the graph's value (0 to 1). Targets
 * without a colour, such as Matrices.model, are left alone.
 */
public class FadeAnim extends Animation {
	final Graph alpha;
	
	public FadeAnim(float length, Graph alpha) {
		super(length);
		this.alpha = alpha;
	}
	
	private FadeAnim() {
		this(0, null);	// for Kryo
	}
	
	@Override
	public void apply(float renderTime, float progress, Animatable2D target) {
		ColorAttribute color = target.getAttribute(ColorAttribute.class);
		if (color != null)
			color.current.a = color.base.a * alpha.generate(progress);
	}
}
