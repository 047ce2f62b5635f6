/*
 * Implements a two-state push button: a sprite for up and one for down, an optional set of
 * animations for appearing, idling, pressing, releasing and leaving, and touch handling that
 * reports to abstract callbacks. Touch events arrive through the Touchable methods, are hit-tested
 * against the rendered rectangle, and flip the pressed flag that render and getAttribute read to
 * choose a sprite. recreate re-instantiates the sprites and registers the button with the universe
 * at the stored touch depth. Interfaced forwards the callbacks to a Handler, and Params bundles a
 * configuration that Kryo can serialize.
 */
package sengine.ui;

import bsh.This;

import com.badlogic.gdx.graphics.Camera;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import sengine.Entity;
import sengine.Touchable;
import sengine.Universe;
import sengine.animation.Animation;
import sengine.graphics2d.MaterialAttribute;
import sengine.graphics2d.Sprite;
import sengine.utils.BSHHandlerBase;

/**
 * A basic clickable UI element with two states (button up and down)
 */
public abstract class Clickable<T extends Universe> extends UIElement<T> implements Touchable<T> {
	
	static final String TAG = "Clickable";
	
	Sprite buttonUpTex = null;
	Sprite buttonDownTex = null;
	
	boolean pressed = false;
	/**
	 * Pointer id that began the current touch, or -1 when none; touchMove and touchUp ignore every
	 * other pointer.
	 */
	int touchedPointer = -1;
	/**
	 * Depth passed to universe.attachTouchable; it is kept even while the button is not
	 * registered, so recreate can use it later.
	 */
	int touchableDepth = 0;
	
	final Animation.Instance startAnim;
	final Animation.Loop idleAnim;
	final Animation.Instance pressedAnim;
	final Animation.Instance releasedAnim;
	final Animation.Instance endAnim;
	
	public Clickable(UIElement<?> viewport, UIElement.Metrics metrics, Sprite buttonUp, Sprite buttonDown, Animation startAnim, Animation idleAnim, Animation pressedAnim, Animation releasedAnim, Animation endAnim) {
		super(viewport);
		this.metrics = metrics;
		// Each animation is turned into its own instance here, so two buttons built from one
		// Params do not share playback state.
		this.startAnim = startAnim != null ? startAnim.start() : null;
		this.idleAnim = idleAnim != null ? idleAnim.loop() : null;
		if(this.idleAnim != null) {
			this.idleAnim.reset();
		}
		this.pressedAnim = pressedAnim != null ? pressedAnim.start() : null;
		this.releasedAnim = releasedAnim != null ? releasedAnim.start() : null;
		this.endAnim = endAnim != null ? endAnim.start() : null;
		
		buttonUpTex = buttonUp;
		buttonDownTex = buttonDown;
		
		if(buttonUp != null) {
			// Height of the element comes from the up sprite; the down sprite is assumed to share
			// it.
			this.length = buttonUp.length;
		}
		
		// Starts with destroyed set; setTouchableLayer reads this flag to store a depth without
		// touching the universe until recreate registers the button.
		destroyed = true;	
	}
	
	public void setVisuals(Sprite buttonUp, Sprite buttonDown) {
		// When attached, the sprites are instantiated right away; otherwise the templates are
		// stored and recreate instantiates them later.
		if(isEffectivelyAttached()) {
			buttonUpTex = buttonUp.instantiate();
			buttonDownTex = buttonDown.instantiate();
		}else{
			buttonUpTex = buttonUp;
			buttonDownTex = buttonDown;
		}
		
		this.length = buttonUp.length;
	}
	
	public Clickable(UIElement<?> viewport, Params config) {
		this(viewport, config.metrics, config.buttonUpTex, config.buttonDownTex, config.startAnim, config.idleAnim, config.pressedAnim, config.releasedAnim, config.endAnim);
	}

	@Override
	public void attach(Entity<?> parent, int pivotIndex) {
		// Reattaching while the leave animation plays cancels it and restarts the entry animation,
		// so the button does not vanish right after being attached.
		if(endAnim != null && endAnim.isActive()) {
			endAnim.stop();
			if(startAnim != null) {
				startAnim.reset();
			}
		}
		super.attach(parent, pivotIndex);
	}
	
	@Override
	public void detachWithAnim() {
		if(!isAttached()) return;
		// Does nothing if the leave animation is already running. Otherwise the entry animation is
		// stopped and the leave animation restarted; render then plays it and detaches once it
		// ends. With no leave animation the button detaches at once.
		if(endAnim==null || !endAnim.isActive()) {
			if(startAnim!=null) {
				startAnim.stop();
			}			
			if(endAnim!=null) {
				endAnim.reset();
			}else{
				detach();
			}
		}
	}
	
	/**
	 * Hit-tests in world space by adding the camera position to the touch point, then checks a box
	 * centred on childX, childY that is childScaleX wide and childLength high. For example, childX
	 * 0 and childScaleX 1 accept x strictly between -0.5 and 0.5, so a point exactly on an edge
	 * misses.
	 */
	boolean checkTouched(T universe, float x, float y) {
		Camera cam = universe.getCamera();
		if(cam!=null) {
			x += cam.position.x;
			y += cam.position.y;
		}
		
		return x > childX - childScaleX/2 &&
				 x < childX + childScaleX/2 &&
				 y > childY - childLength/2 &&
				 y < childY + childLength/2;
	}
	
	/**
	 * Changes the depth only when no universe call is needed: either the button is still flagged
	 * destroyed, or the depth is unchanged. A false return means the caller must use the overload
	 * that takes the universe.
	 */
	public boolean setTouchableLayer(int depth) {
		boolean result;
		
		if(destroyed || touchableDepth == depth) {
			touchableDepth = depth;
			result = true;
		}else{
			result = false;
		}
		return result;		
	}

	public void setTouchableLayer(T universe, int depth) {
		if(!destroyed) {
			// A live button is re-registered only when the depth actually changes; the depth is
			// stored in both cases.
			if(touchableDepth != depth) {
				universe.attachTouchable(this, depth);
			}
		}
		touchableDepth = depth;		
	}
	
	@Override
	protected boolean recreate(T universe) {
		// Re-acquire the textures
		buttonDownTex = buttonDownTex.instantiate();
		buttonUpTex = buttonUpTex.instantiate();
		
		if(startAnim!=null)  startAnim.reset();
		if(endAnim!=null) 	 endAnim.stop();
		if(pressedAnim!=null)  pressedAnim.stop();
		if(releasedAnim!=null) releasedAnim.stop();
		
		// Clears any touch left over from before, so no stale pointer can later deliver touchMove
		// or touchUp events.
		pressed = false;
		touchedPointer = -1;
		
		universe.attachTouchable(this, touchableDepth);
		return true;
	}
	
	@Override
	protected void process(T universe, float renderTime) {
	}

	@Override
	protected void render(T universe, float r, float renderTime) {
		calculateWindow();
		// The sprite is chosen before the animations run, so a press that arrives this frame shows
		// up on the next frame.
		Sprite tex = pressed ? buttonDownTex : buttonUpTex;
		
		// While the entry animation runs, the idle and leave animations are held back; the leave
		// animation detaches the button on the frame its update returns false.
		if(startAnim != null && startAnim.isActive()) {
			startAnim.updateAndApply(this, getRenderDeltaTime());
		}else{
			if(idleAnim != null) {
				idleAnim.updateAndApply(this, getRenderDeltaTime());	
			}			
			
			if(endAnim != null && endAnim.isActive()) {
				if(!endAnim.updateAndApply(this, getRenderDeltaTime())) {
					detach();
				}
			}
		}		
		
		// The press animation runs for as long as the button is held; once it is let go, the
		// release animation plays until it is no longer active.
		if(pressedAnim != null && pressed) {
			pressedAnim.updateAndApply(this, getRenderDeltaTime());
		}else if(releasedAnim != null && releasedAnim.isActive()) {
			releasedAnim.updateAndApply(this, getRenderDeltaTime());
		}
		
		applyMatrix();
		tex.render();
	}

	@Override
	protected void release(T universe) {
		// Removes the button from the universe's touch list; if the leave animation was still
		// playing, the detach is completed here.
		universe.detachTouchable(this);
		if(endAnim!=null && endAnim.isActive()) {
			detach();
		}
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, T universe) {
		// Touches are refused while detached or leaving. A hit claims the pointer, and
		// touchPressed fires only on the change from up to down.
		if(!isAttached() || (endAnim != null && endAnim.isActive()))  return false;
		
		if(checkTouched(universe, x, y)) {
			touchedPointer = pointer;
			if(!pressed) {
				pressed = true;
				touchPressed(universe);
			}
			
			if(pressedAnim!=null) {
				pressedAnim.reset();
			}
			if(releasedAnim!=null) {
				releasedAnim.stop();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean touchMove(float x, float y, int pointer, T universe) {
		if(!isAttached() || (endAnim != null && endAnim.isActive()))	 return false;
		// Only the pointer that started the press is tracked. Moving off the box releases the
		// visual state and moving back on presses it again, without calling touchPressed or
		// touchReleased. The event is always consumed.
		if(touchedPointer != pointer)  return false;
		
		if(checkTouched(universe, x, y)) {			
			if(!pressed) {
				pressed = true;
				if(pressedAnim!=null) {
					pressedAnim.reset();
				}
				if(releasedAnim!=null) {
					releasedAnim.stop();
				}
			}
		}else{
			if(pressed) {
				pressed = false;
				if(releasedAnim!=null) {
					releasedAnim.reset();
				}
				if(pressedAnim!=null) {
					pressedAnim.stop();
				}
			}
		}
		return true;
	}

	@Override
	public boolean touchUp(float x, float y, int pointer, T universe) {
		if(!isAttached() || (endAnim != null && endAnim.isActive())) return false;
		if(touchedPointer != pointer) return false;
		
		// The pointer is freed before the hit test, so a release outside the box also ends the
		// touch.
		touchedPointer = -1;
		
		if(checkTouched(universe, x, y)) { 
			if(pressed) {
				// touchReleased fires only if the button was still pressed, but activated is asked
				// on any release inside the box; a true result starts the leave sequence.
				touchReleased(universe);
			}
			if(releasedAnim!=null) {
				releasedAnim.reset();
			}
			if(pressedAnim!=null) {
				pressedAnim.stop();
			}
			if(activated(universe)) {
				detachWithAnim();
			}
		}
		pressed = false;
		return true;
	}

	@Override
	public boolean keyDown(int keycode, T universe) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode, T universe) {
		return false;
	}
	
	public abstract boolean activated(T universe);
	public abstract void touchPressed(T universe);
	public abstract void touchReleased(T universe);
	
	@Override
	public <U extends MaterialAttribute> U getAttribute(Class<U> type) {
		// Attributes follow whichever sprite is currently shown.
		return pressed ? buttonDownTex.getAttribute(type) : buttonUpTex.getAttribute(type);
	}
	
	@Override
	public void load() {
		buttonUpTex.load();
		buttonDownTex.load();
	}
	
	@Override
	public boolean isLoaded() {
		return buttonUpTex.isLoaded() && buttonDownTex.isLoaded();
	}
	
	@Override
	public void ensureLoaded() {
		buttonUpTex.ensureLoaded();
		buttonDownTex.ensureLoaded();
	}
	
	public static class Interfaced<T extends Universe> extends Clickable<T> {
		
		/**
		 * Callbacks invoked by Interfaced, with the button passed as sender.
		 */
		public interface Handler<T extends Universe> {
			boolean onActivated(Interfaced<T> sender, T universe);
			void onTouchPressed(Interfaced<T> sender, T universe);
			void onTouchReleased(Interfaced<T> sender, T universe);
			void onDetached(Interfaced<T> sender, T universe);
		}
		
		public Handler<T> handler = null;
		
		public Interfaced(UIElement<?> viewport, UIElement.Metrics metrics, Sprite buttonUp, Sprite buttonDown, Animation startAnim, Animation idleAnim, Animation pressedAnim, Animation releasedAnim, Animation endAnim, Handler<T> handler) {
			super(viewport, metrics, buttonUp, buttonDown, startAnim, idleAnim, pressedAnim, releasedAnim, endAnim);
			this.handler = handler;
		}

		public Interfaced(UIElement<?> viewport, Params params, Handler<T> handler) {
			super(viewport, params);
			this.handler = handler;
		}

		@Override
		public boolean activated(T universe) {
			// With no handler, activated returns false, so the button never detaches itself on a
			// click.
			return handler!=null ? handler.onActivated(this, universe) : false;
		}

		@Override
		public void touchPressed(T universe) {
			if(handler!=null) handler.onTouchPressed(this, universe);			
		}

		@Override
		public void touchReleased(T universe) {
			if(handler!=null) handler.onTouchReleased(this, universe);			
		}
		
		@Override
		public void release(T universe) {
			super.release(universe);
			// onDetached runs after the base release has removed the button from the touch list.
			if(handler!=null) handler.onDetached(this, universe);
		}
		
		public static class BSHHandler<T extends Universe> extends BSHHandlerBase implements Interfaced.Handler<T> {
			
			public BSHHandler(This context) {
				super(context);
			}
			
			public BSHHandler() {
				super();
			}
			
			@Override
			public boolean onActivated(Interfaced<T> sender, T universe) {
				// Calls the script method of the same name with only the sender; the universe is
				// not passed on, and the result is unboxed to boolean.
				return (boolean)invoke("onActivated", sender);
			}

			@Override
			public void onTouchPressed(Interfaced<T> sender, T universe) {
				invoke("onTouchPressed", sender);				
			}

			@Override
			public void onTouchReleased(Interfaced<T> sender, T universe) {
				invoke("onTouchReleased", sender);
			}
			
			@Override
			public void onDetached(Interfaced<T> sender, T universe) {
				invoke("onDetached", sender);				
			}			
		}
	}
		
	/**
	 * Convenience class for storing textures and animations together.
	 */
	public static class Params {
		public final Sprite buttonDownTex;
		public final Sprite buttonUpTex;
		public final Animation startAnim;
		public final Animation idleAnim;
		public final Animation pressedAnim;
		public final Animation releasedAnim;
		public final Animation endAnim;		
		public final Metrics metrics;
		
		public static Params read(Kryo kryo, Input input) {
			// Null is allowed on both read and write, so an absent configuration round-trips as
			// null.
			return kryo.readObjectOrNull(input, Params.class);			
		}
		
		public static void write(Kryo kryo, Output output, Params params) {
			kryo.writeObjectOrNull(output, params, Params.class);
		}
		
		public Params(Sprite buttonDownTex, Sprite buttonUpTex, Animation startAnim, Animation idleAnim, Animation pressedAnim, Animation releasedAnim, Animation endAnim) {
			this(buttonDownTex, buttonUpTex, startAnim, idleAnim, pressedAnim, releasedAnim, endAnim, null);
		}		

		public Params(Sprite buttonDownTex, Sprite buttonUpTex, Animation startAnim, Animation idleAnim, Animation pressedAnim, Animation releasedAnim, Animation endAnim, UIElement.Metrics metrics) {
			this.buttonDownTex = buttonDownTex;
			this.buttonUpTex = buttonUpTex;
			this.startAnim = startAnim;
			this.idleAnim = idleAnim;
			this.pressedAnim = pressedAnim;
			this.releasedAnim = releasedAnim;
			this.endAnim = endAnim;			
			this.metrics = metrics;
		}
		
		public static class KryoSerializer extends Serializer<Params> {			
			
			@Override
			public Params read(Kryo kryo, Input input, Class<Params> type) {
				// Fields are read in exactly the order write emits them. Sprites and animations
				// carry their class so subclasses and nulls survive, while metrics are read as a
				// fixed class that may be null.
				Sprite buttonDownTex = (Sprite)kryo.readClassAndObject(input);
				Sprite buttonUpTex = (Sprite)kryo.readClassAndObject(input);
				Animation startAnim = (Animation)kryo.readClassAndObject(input);
				Animation idleAnim = (Animation)kryo.readClassAndObject(input);
				Animation pressedAnim = (Animation)kryo.readClassAndObject(input);
				Animation releasedAnim = (Animation)kryo.readClassAndObject(input);
				Animation endAnim = (Animation)kryo.readClassAndObject(input);
				Metrics metrics = kryo.readObjectOrNull(input, Metrics.class);
				
				return new Params(buttonDownTex, buttonUpTex, startAnim, idleAnim, pressedAnim, releasedAnim, endAnim, metrics);
			}

			@Override
			public void write(Kryo kryo, Output output, Params object) {
				kryo.writeClassAndObject(output, object.buttonDownTex);
				kryo.writeClassAndObject(output, object.buttonUpTex);
				kryo.writeClassAndObject(output, object.startAnim);
				kryo.writeClassAndObject(output, object.idleAnim);
				kryo.writeClassAndObject(output, object.pressedAnim);
				kryo.writeClassAndObject(output, object.releasedAnim);
				kryo.writeClassAndObject(output, object.endAnim);
				kryo.writeObjectOrNull(output, object.metrics, Metrics.class);
			}
			
		}
	}
}
