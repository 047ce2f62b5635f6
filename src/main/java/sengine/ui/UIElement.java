package sengine.ui;

import com.badlogic.gdx.math.Matrix4;

import sengine.Entity;
import sengine.Sys;
import sengine.Universe;
import sengine.animation.Animation;
import sengine.graphics2d.Animatable2D;
import sengine.graphics2d.MaterialAttribute;
import sengine.graphics2d.Matrices;

/**
 * An element placed inside the window of its viewport, the element it attaches to. Windows are in
 * world units of the universe's UI camera: the screen is the window centred at (0.5, length/2), 1
 * wide and length high, where length is the universe's height over width.
 */
public abstract class UIElement<T extends Universe> extends Entity<T> implements Animatable2D {
	
	/**
	 * Places an element in its viewport's window. Offsets are from the window's centre, in the
	 * element's own width (x, y) or height (yLength), and in the viewport's width (anchorX) or height
	 * (anchorY). scale is the width as a fraction of the viewport's width. For example (0.6, 0,
	 * 0.06, -0.6, 0.5, -0.5) puts an element 0.06 wide just inside the top-left corner.
	 */
	public static class Metrics {
		public float x, y, scale, yLength, anchorY, anchorX;
		
		public Metrics(float x, float y, float scale, float yLength, float anchorY, float anchorX) {
			this.x = x;
			this.y = y;
			this.scale = scale;
			this.yLength = yLength;
			this.anchorY = anchorY;
			this.anchorX = anchorX;
		}
		
		/** For Kryo. */
		private Metrics() {
		}
	}
	
	/**
	 * An element without metrics or visuals: its window is its viewport's, or the whole screen
	 * without a viewport.
	 */
	public static class Bridge extends UIElement<Universe> {
		public Bridge() {
			super(null);
		}
		
		@Override
		protected boolean recreate(Universe universe) {
			return true;
		}
		
		@Override
		protected void process(Universe universe, float renderTime) {
		}
		
		@Override
		protected void render(Universe universe, float r, float renderTime) {
			calculateWindow();
		}
	}
	
	UIElement<?> viewport;
	public Metrics metrics = null;
	/** Height over width. */
	public float length = 1f;
	/** The window computed by calculateWindow(): centre, width and height in world units. */
	public float childX, childY, childScaleX, childLength;
	/** Applied to the window every frame, before the element's own animations. */
	public Animation.Instance windowAnim = null;
	
	/** Collects the animations' transforms until applyMatrix(). */
	final Matrix4 animMatrix = new Matrix4();
	
	public UIElement(UIElement<?> viewport) {
		this.viewport = viewport;
	}
	
	/**
	 * Attaches to the viewport, through attach(parent, index).
	 */
	public void attach() {
		attach(viewport);
	}
	
	public void setViewport(UIElement<?> viewport) {
		this.viewport = viewport;
		if(isAttached()) {
			attach(viewport);
		}
	}
	
	/**
	 * Subclasses with an end animation play it first.
	 */
	public void detachWithAnim() {
		detach();
	}
	
	/**
	 * Computes the window from the viewport's, which renders first, and starts the frame's
	 * animation transform with windowAnim.
	 */
	public void calculateWindow() {
		if(viewport == null) {
			childX = 0.5f;
			childScaleX = 1f;
			childLength = Sys.system.getLength();
			childY = childLength / 2f;
		}else if(metrics == null) {
			childX = viewport.childX;
			childY = viewport.childY;
			childScaleX = viewport.childScaleX;
			childLength = viewport.childLength;
		}else{
			childScaleX = viewport.childScaleX * metrics.scale;
			childLength = childScaleX * length;
			childX = viewport.childX + viewport.childScaleX * metrics.anchorX + childScaleX * metrics.x;
			childY = viewport.childY + viewport.childLength * metrics.anchorY + childLength * metrics.yLength + childScaleX * metrics.y;
		}
		animMatrix.idt();
		if(windowAnim != null) {
			windowAnim.updateAndApply(this, getRenderDeltaTime());
		}
	}
	
	/**
	 * Moves the model-view matrix into the window, scaled so the element is one unit wide and
	 * length high, then applies the animations' transform.
	 */
	public void applyMatrix() {
		Matrix4 m = Matrices.modelView;
		m.translate(childX, childY, 0);
		m.scale(childScaleX, childScaleX, 1);
		m.mul(animMatrix);
	}
	
	@Override
	public void translate(float x, float y) {
		animMatrix.translate(x, y, 0);
	}
	
	@Override
	public void rotate(float degrees) {
		animMatrix.rotate(0, 0, -1, degrees);
	}
	
	@Override
	public void scale(float x, float y) {
		animMatrix.scale(x, y, 1);
	}
	
	@Override
	public float getLength() {
		return length;
	}
	
	@Override
	public <U extends MaterialAttribute> U getAttribute(Class<U> type) {
		return null;
	}
	
	public void load() {
	}
	
	public boolean isLoaded() {
		return true;
	}
	
	public void ensureLoaded() {
	}
}
