/*
 * Draws a short effect that moves from where an item was collected toward a target that may itself
 * be moving, then removes itself and can award a point. Its lifetime is sampled once per particle
 * from the Base range. All motion and expiry happen in render, while process and release do
 * nothing.
 */
package game9.grid;

import com.badlogic.gdx.math.Matrix4;

import sengine.Entity;
import sengine.animation.Animation;
import sengine.calc.Graph;
import sengine.calc.Range;
import sengine.graphics2d.Matrices;
import sengine.graphics2d.Sprite;

public class CollectionParticle extends Entity < Grid > {
	public final Base base;
	public final float tEffectTime;

	public final float xOrigin;
	public final float yOrigin;
	public final MapObject target;
	public final float targetOffsetX;
	public final float targetOffsetY;

	public CollectionParticle ( Base base, float x, float y, MapObject target, float targetOffsetX, float targetOffsetY ) {
		this.base = base;
		tEffectTime = base.tEffectTime.generate ();

		xOrigin = x;
		yOrigin = y;
		this.target = target;
		this.targetOffsetX = targetOffsetX;
		this.targetOffsetY = targetOffsetY;
	}

	@Override
	protected boolean recreate ( Grid grid ) {
		return true;
	}

	@Override
	protected void process ( Grid grid, float gameTime ) {
		// do nothing ever
	}

	@Override
	protected void render ( Grid grid, float renderRatio, float gameTime ) {
		// Expiry is checked only in render, so the point is added on the first render after
		// tEffectTime.
		if ( gameTime > tEffectTime ) {
			detach ();
			if ( base.addPoints ) {
				grid.map.collectPoint ();
			}
		} else {
			Matrix4 m = Matrices.modelView;
			// Example: tEffectTime 0.5 and gameTime 0.25 give f = 0.5. A graph value of 0.5 then
			// puts the particle halfway from its origin to the target's current position plus
			// offset. This is recomputed every frame, so the particle follows the target.
			float f = gameTime / tEffectTime;
			float x = xOrigin + ( target.getIX ( grid ) + targetOffsetX - xOrigin ) * base.approachXGraph.generate ( f );
			float y = yOrigin + ( target.getIY ( grid ) + targetOffsetY - yOrigin ) * base.approachYGraph.generate ( f );
			m.translate ( x, y, 0f );
			m.scale ( base.renderScale, base.renderScale, base.renderScale );
			base.anim.apply ( gameTime, f, base.mat );
			base.mat.render ();
		}
	}

	@Override
	protected void release ( Grid grid ) {
		// do nothing
	}

	public static class Base {
		public final Sprite mat;
		public final float renderScale;
		public final boolean addPoints;
		public final Graph approachXGraph;
		public final Graph approachYGraph;
		public final Animation anim;
		public final Range tEffectTime;

		public Base ( Sprite mat, float renderScale, boolean addPoints, Graph approachXGraph, Graph approachYGraph, Animation anim, Range tEffectTime ) {
			this.mat = mat;
			this.renderScale = renderScale;
			this.addPoints = addPoints;
			this.approachXGraph = approachXGraph;
			this.approachYGraph = approachYGraph;
			this.anim = anim;
			this.tEffectTime = tEffectTime;
		}
	}
}
