/*
 * Shows a single sprite as a UI element, with optional entry, idle and leave animations applied
 * each frame before the sprite is drawn. It is built unrealized: recreate re-instantiates the
 * sprite and resets the entry animation. Leaving is driven by detachWithAnim, which starts the
 * leave animation; render detaches the element when that animation finishes. Params holds a
 * reusable configuration for the constructor.
 */
package sengine.ui;

import sengine.Entity;
import sengine.Universe;
import sengine.animation.Animation;
import sengine.graphics2d.MaterialAttribute;
import sengine.graphics2d.Sprite;

/**
 * Basic static UI element that simply displays a single texture.
 */
public class StaticSprite extends UIElement<Universe> {
	
	Sprite mat = null;
	
	public final Animation.Instance startAnim;
	public final Animation.Loop idleAnim;	
	public final Animation.Instance endAnim;
	
	public StaticSprite(UIElement<?> viewport, UIElement.Metrics metrics, Sprite mat, Animation startAnim, Animation idleAnim, Animation endAnim) {
		super(viewport);
		this.metrics = metrics;
		this.mat = mat;
		if(mat!=null) {
			this.length = mat.length;
		}
		this.startAnim = startAnim != null ? startAnim.start() : null;
		this.idleAnim = idleAnim != null ? idleAnim.loop() : null;
		if(this.idleAnim != null) {
			this.idleAnim.reset();
		}
		this.endAnim = endAnim != null ? endAnim.start() : null;
		
		// Starts flagged destroyed, so setVisuals stores the template and recreate instantiates it
		// later.
		destroyed = true;
	}
	
	public void setVisuals(Sprite mat) {
		// The sprite is instantiated at once only when the element is live; otherwise the template
		// is kept for recreate.
		if(!destroyed) {
			this.mat = mat.instantiate();
		}else{
			this.mat = mat;
		}
		this.length = mat.length;
	}
	
	public StaticSprite(UIElement<?> viewport, Params config) {
		this(viewport, config.metrics, config.mat, config.startAnim, config.idleAnim, config.endAnim);
	}

	@Override
	protected boolean recreate(Universe universe) {
		mat = mat.instantiate(); // Reacquire texture atlas region
		
		if(startAnim!=null) startAnim.reset();
		if(endAnim!=null)	endAnim.stop();
		
		return true;
	}

	@Override
	protected void process(Universe universe, float renderTime) {		
	}

	@Override
	protected void render(Universe universe, float r, float renderTime) {
		calculateWindow();
		
		// Unlike Clickable, the idle animation also runs during the entry animation, and it is
		// applied first, before the entry and leave animations.
		if(idleAnim != null) {
			idleAnim.updateAndApply(this, getRenderDeltaTime());	
		}
		
		if(startAnim != null && startAnim.isActive()) {
			startAnim.updateAndApply(this, getRenderDeltaTime());
		}		
		
		if(endAnim != null && endAnim.isActive()) {
			// When the leave animation's update returns false it has finished, and the element
			// detaches itself.
			if(!endAnim.updateAndApply(this, getRenderDeltaTime())) {
				detach();
			}
		}
		
		applyMatrix();
		mat.render();
	}
	
	@Override
	public void attach(Entity<?> parent, int index) {
		// Reattaching while leaving cancels the leave animation and replays the entry animation.
		if(endAnim!=null && endAnim.isActive()) {
			endAnim.stop();
			if(startAnim!=null) {
				startAnim.reset();
			}
		}
		super.attach(parent, index);
	}
	
	@Override
	public void detachWithAnim() {
		// A leave animation that is already running is not restarted, so repeated calls do not
		// extend the exit; without one the element detaches at once.
		if(endAnim!=null) {
			if(!endAnim.isActive()) {
				endAnim.reset();
			}
		}else{
			detach();
		}
	}

	@Override
	protected void release(Universe universe) {
		if(endAnim!=null && endAnim.isActive()) {
			detach();
		}
	}
	
	@Override
	public <T extends MaterialAttribute> T getAttribute(Class<T> type) {
		return mat.getAttribute(type);
	}
	
	@Override
	public void load() {
		mat.load();
	}
	
	@Override
	public boolean isLoaded() {
		// A missing sprite counts as loaded.
		return mat!=null ? mat.isLoaded() : true;
	}
	
	@Override
	public void ensureLoaded() {
		mat.ensureLoaded();		
	}
	
	/**
	 * Plain holder of constructor arguments, letting several sprites share one configuration.
	 */
	public static class Params {
		public final Sprite mat;
		public final Animation startAnim;
		public final Animation idleAnim;
		public final Animation endAnim;
		public final Metrics metrics;
		
		public Params(Sprite mat, Animation startAnim, Animation idleAnim, Animation endAnim, Metrics metrics) {
			this.mat = mat;
			this.startAnim = startAnim;
			this.idleAnim = idleAnim;
			this.endAnim = endAnim;
			this.metrics = metrics;
		}
	}
}
