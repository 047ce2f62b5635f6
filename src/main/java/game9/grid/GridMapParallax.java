/*
 * Scrolls an endless strip of background pieces at a depth factor z. Each step process drifts the
 * strip by xSpeed * z, appends or prepends pieces from selector until it covers the camera view
 * plus mapBufferSize on each side, then drops end pieces that lie fully outside that span. leftX
 * and rightX are the strip's edges in parallax space, where the camera x is scaled by z, and
 * render draws the pieces left to right starting from leftX.
 */
package game9.grid;

import com.badlogic.gdx.math.Matrix4;

import java.util.LinkedList;

import sengine.Entity;
import sengine.calc.SetSelector;
import sengine.graphics2d.Matrices;
import sengine.graphics2d.Sprite;

public class GridMapParallax extends Entity<Grid> {
	public static class Parallax {
		public final Sprite mat;
		public final float y, viewportY, height, width;

		public Parallax(Sprite mat, float y, float viewportY, float height, float width) {
			this.mat = mat;
			this.y = y;
			this.viewportY = viewportY;
			this.height = height;
			this.width = width;
		}

		public Parallax(Sprite mat, float y, float viewportY, float height) {
			// Width follows from height so the sprite keeps its aspect: height 0.4 with mat.length
			// 0.5 gives width 0.8.
			this(mat, y, viewportY, height, height / mat.length);
		}
	}

	public final SetSelector<Parallax> selector;

	public final float z;
	public final float xSpeed;

	final LinkedList<Parallax> parallax = new LinkedList<>();

	/**
	 * Placeholders until recreate sets both edges.
	 */
	float leftX = -1;
	float rightX = -1;
	float xOffset = 0;

	public GridMapParallax(SetSelector<Parallax> selector, float z, float xSpeed) {
		this.selector = selector;
		this.z = z;
		this.xSpeed = xSpeed;

		this.processEnabled = true;
		this.destroyed = true;
	}

	@Override
	protected boolean recreate(Grid screen) {
		// Both edges start at the same point, leaving an empty strip that the first process call
		// fills; screen.map must already be set.
		leftX = rightX = -.5f - screen.map.mapBufferSize;
		xOffset = 0;

		return true;
	}

	@Override
	protected void process(Grid screen, float time) {
		// This local shadows the field and holds the drift for one fixed step.
		float xOffset = screen.fixedProcessInterval * xSpeed * z;
		leftX -= xOffset;
		rightX -= xOffset;

		final float currentLeftX = screen.gameCamera.position.x * z - .5f - screen.map.mapBufferSize;
		final float currentRightX = screen.gameCamera.position.x * z + .5f + screen.map.mapBufferSize;

		while (currentRightX > rightX) {
			final Parallax p = selector.select();
			parallax.addLast(p);

			rightX += p.width;
		}
		while (currentLeftX < leftX) {
			final Parallax p = selector.select();
			parallax.addFirst(p);

			leftX -= p.width;
		}

		// A piece is removed only once the covered span starts past its right edge: with leftX
		// -1.2 and width 0.5, it goes when currentLeftX reaches -0.7, so a visible piece is never
		// dropped.
		while (parallax.size() > 0) {
			final float maxLeftX = leftX + parallax.get(0).width;
			if (currentLeftX >= maxLeftX) {
				final Parallax p = parallax.removeFirst();
				leftX += p.width;
			} else {
				break;
			}
		}
		while (parallax.size() > 0) {
			final float maxRightX = rightX - parallax.getLast().width;
			if (currentRightX <= maxRightX) {
				final Parallax p = parallax.removeLast();
				rightX -= p.width;
			} else {
				break;
			}
		}
	}

	@Override
	protected void render(Grid screen, float renderRatio, float time) {
		// Converts the strip position back to world x and adds (1 - renderRatio) of one step's
		// drift, smoothing the motion between fixed steps.
		final float x = screen.gameCamera.position.x + leftX - screen.gameCamera.position.x * z
				+ (1 - renderRatio) * (xSpeed * screen.fixedProcessInterval * z);

		final Matrix4 m = Matrices.modelView;
		m.translate(x, screen.gameCamera.position.y - screen.gameCamera.viewportHeight / 2f, 0);
		for (int i = 0; i < parallax.size(); i++) {
			final Parallax p = parallax.get(i);

			Matrices.push();
			// Each piece is centred on its own width, and its vertical position is a viewportY
			// fraction of the view height plus y, measured from the view's bottom edge set above.
			m.translate(p.width / 2f, screen.gameCamera.viewportHeight * p.viewportY + p.y, 0);
			m.scale(p.width, p.height / p.mat.length, 1f);
			p.mat.render();
			Matrices.pop();

			// Advancing by the full width makes neighbouring pieces meet edge to edge.
			m.translate(p.width, 0, 0);
		}
	}

	@Override
	protected void release(Grid screen) {

	}
}
