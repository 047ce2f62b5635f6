/*
 * Sets up a 2D universe whose orthographic camera shows a view one unit wide and `length` units
 * tall. On each resize it resets the GL viewport and blending and reports that height, and on each
 * render it updates the camera and loads its matrices.
 */
package sengine.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.OrthographicCamera;

import sengine.Sys;
import sengine.Universe;
import sengine.graphics2d.Matrices;

public abstract class Universe2D extends Universe {
	/** Length of Y-axis */
	public final float length;
	/** Orthographic camera */
	public final Camera camera;

	public Universe2D(float fixedProcessInterval, int inputDepth, float lengthHint) {this(fixedProcessInterval, inputDepth, null, lengthHint);}

	/**
	 * A positive lengthHint is used as is; otherwise its magnitude is scaled by screen height over
	 * width, e.g. -1 on an 800x480 screen gives 0.6.
	 */
	public Universe2D(float fixedProcessInterval, int inputDepth, LoopIterator loopIterator, float lengthHint) {
		super(fixedProcessInterval, inputDepth, loopIterator);

		// Calculate units per screen height:
		// - Use as is if positive
		this.length = lengthHint > 0f ? lengthHint
		// - Otherwise scale by the screen's aspect ratio
		: -lengthHint * ((float) Sys.system.getHeight() / Sys.system.getWidth());

		// Prepare camera
		this.camera = new OrthographicCamera(1, this.length);
		// Centering the camera makes the view span x from 0 to 1 and y from 0 to length.
		this.camera.position.set(.5f, this.length / 2, 0);

		// Enable wrapping
		wrapEnabled = true;
	}

	@Override
	protected float resize(int width, int height) {
		GLCommon gl = Gdx.gl;
		gl.glViewport(0, 0, width, height);
		gl.glEnable(GL20.GL_TEXTURE_2D);
		gl.glEnable(GL20.GL_BLEND);
		Sys.sb.enableBlending();
		return this.length;
	}

	@Override
	public Camera getCamera() {return camera;}

	@Override
	protected void render(Universe universe, float r, float renderTime) {
		// Update first so the loaded matrices reflect any camera change made since the last frame.
		camera.update();
		Matrices.loadCamera(camera);
	}
}
