/*
 * Draws one sprite as a UI element rotated by angle degrees, delegating loading to the sprite and
 * taking its height from the sprite's length; recreate resets the angle to 0.
 */
package game9.grid;

import com.badlogic.gdx.math.Matrix4;

import sengine.Universe;
import sengine.graphics2d.MaterialAttribute;
import sengine.graphics2d.Matrices;
import sengine.graphics2d.Sprite;
import sengine.ui.UIElement;

public class IndicatorUI extends UIElement<Universe> {
	public final Sprite mat;

	public float angle = 0;

	public IndicatorUI(UIElement<?> viewport, Metrics metrics, Sprite mat) {
		super(viewport);
		this.metrics = metrics;
		this.mat = mat;

		this.length = mat.length;
	}

	@Override
	public void ensureLoaded() {
		mat.ensureLoaded();
	}

	@Override
	public boolean isLoaded() {
		return mat.isLoaded();
	}

	@Override
	public void load() {
		mat.load();
	}

	@Override
	protected void process(Universe screen, float time) {

	}

	@Override
	protected boolean recreate(Universe screen) {
		angle = 0;

		return true;
	}

	@Override
	protected void release(Universe screen) {

	}

	@Override
	protected void render(Universe screen, float renderRatio, float time) {
		calculateWindow();
		applyMatrix();

		final Matrix4 m = Matrices.modelView;
		// Moving down, rotating and moving back up pivots the sprite about its bottom-centre, like
		// a needle; rotating about -z makes positive angles turn clockwise.
		m.translate(0, -mat.length / 2f, 0);

		m.rotate(0, 0, -1f, angle);

		m.translate(0, mat.length / 2f, 0);

		mat.render();
	}

	@Override
	public <T extends MaterialAttribute> T getAttribute(Class<T> attribType) {
		return mat.getAttribute(attribType);
	}
}
