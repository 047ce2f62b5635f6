/*
 * Shows a sprite for a limited time: attaching resets the elapsed counter, each render adds the
 * frame's render delta to it, and once tTime seconds have passed it calls detachWithAnim, still
 * drawing that frame.
 */
package sengine.ui;

import sengine.Entity;
import sengine.Universe;
import sengine.animation.Animation;
import sengine.graphics2d.Sprite;

/**
 * A sprite that leaves with its end animation tTime seconds after it is attached.
 */
public class Toast extends StaticSprite {
	
	final float tTime;
	
	float tElapsed = 0;
	
	public Toast(UIElement<?> viewport, UIElement.Metrics metrics, Sprite mat, float tTime, Animation startAnim, Animation idleAnim, Animation endAnim) {
		super(viewport, metrics, mat, startAnim, idleAnim, endAnim);
		this.tTime = tTime;
	}
	
	@Override
	public void attach(Entity<?> parent, int index) {
		// Resetting here gives a toast that is attached again its full tTime.
		tElapsed = 0;
		super.attach(parent, index);
	}
	
	@Override
	protected void render(Universe universe, float r, float renderTime) {
		tElapsed += getRenderDeltaTime();
		if(tElapsed >= tTime) {
			detachWithAnim();
		}
		super.render(universe, r, renderTime);
	}
}
