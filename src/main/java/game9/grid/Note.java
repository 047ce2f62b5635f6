/*
 * Shows a short-lived sprite placed near a point, with offset, size and rotation drawn from a
 * Base's ranges, that lasts as long as its life animation runs. Coordinates are kept relative to
 * the game camera's centre: when a camera is given, the world point is converted and clamped so
 * the whole sprite stays inside the view, and without one the point is taken as already relative.
 * render reapplies the animation each frame and detaches the note when the animation ends.
 */
package game9.grid;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Matrix4;

import sengine.Entity;
import sengine.animation.Animation;
import sengine.calc.Range;
import sengine.graphics2d.Matrices;
import sengine.graphics2d.Sprite;

public class Note extends Entity<Grid> {
	public static class Base {
		public final Sprite mat;
		public final Range xOffset, yOffset;
		public final Range size;
		public final Range rotate;
		public final Animation lifeAnim;

		public Base(Sprite mat, Range offsetX, Range offsetY, Range size, Range rotate, Animation lifeAnim) {
			this.mat = mat;
			this.xOffset = offsetX;
			this.yOffset = offsetY;
			this.size = size;
			this.rotate = rotate;
			this.lifeAnim = lifeAnim;
		}
	}

	public final Base base;
	public final float size;
	public final float rotate;
	public final float x, y;
	final Animation.Instance lifeAnim;

	public Note(Base base, float x, float y, Camera camera) {
		this.base = base;
		this.size = base.size.generate();
		this.rotate = base.rotate.generate();

		if (camera == null) {
			this.x = base.xOffset.generate() + x;
			this.y = base.yOffset.generate() + y;
		} else {
			float nx = base.xOffset.generate() + x - camera.position.x;
			float ny = base.yOffset.generate() + y - camera.position.y;

			// size is the width and base.mat.length * size the height; with a view height of 1,
			// size 0.2 and length 1, an ny of 0.45 is pulled down to 0.4.
			final float widthHalf = size / 2f;
			final float heightHalf = base.mat.length * size / 2f;
			final float viewportLengthHalf = camera.viewportHeight / 2;
			if (ny + heightHalf > viewportLengthHalf) {
				ny = viewportLengthHalf - heightHalf;
			} else if (ny - heightHalf < -viewportLengthHalf) {
				ny = -viewportLengthHalf + heightHalf;
			}
			// The view is 1 wide, so it spans -0.5 to 0.5 around the camera.
			if (nx + widthHalf > .5f) {
				nx = .5f - widthHalf;
			} else if (nx - widthHalf < -.5f) {
				nx = -.5f + widthHalf;
			}

			this.x = nx;
			this.y = ny;
		}

		this.lifeAnim = base.lifeAnim.start();
		lifeAnim.reset();

		// Nothing runs per step; the note's life is driven entirely by render.
		processEnabled = false;
	}

	@Override
	protected boolean recreate(Grid screen) {
		return true;
	}

	@Override
	protected void process(Grid screen, float time) {

	}

	@Override
	protected void render(Grid screen, float renderRatio, float time) {
		final Matrix4 m = Matrices.modelView;
		final Camera camera = screen.gameCamera;
		m.translate(camera.position.x + x, camera.position.y + y, 0);
		m.scale(size, size, size);
		m.rotate(0, 0, -1, rotate);
		// The animation advances by the render delta, and the note still draws this final frame
		// after detaching.
		if (!lifeAnim.updateAndApply(base.mat, getRenderDeltaTime()))
			detach();
		base.mat.render();
	}

	@Override
	protected void release(Grid screen) {

	}
}
