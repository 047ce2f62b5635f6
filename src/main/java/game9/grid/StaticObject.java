/*
 * Floating scenery object placed at a given x by its shared Base spawner, which holds the look,
 * physics and debris settings; each instance copies them into the MapObject fields and draws its
 * own render scale from the Base range. Process tilts it in proportion to vertical speed, keeping
 * the previous value so render can blend by alpha. destroy turns it into debris, and outOfMap
 * drops it once it is behind the ship.
 */
package game9.grid;

import com.badlogic.gdx.math.Matrix4;

import sengine.calc.Range;
import sengine.graphics2d.Matrices;
import sengine.graphics2d.Sprite;

public class StaticObject extends MapObject {

	/**
	 * ySpeedRotate1 holds the latest tilt and ySpeedRotate2 the previous step's.
	 */
	float ySpeedRotate1 = 0;
	float ySpeedRotate2 = 0;
	
	final Base base;
	
	final float renderScale;

	/**
	 * The render scale is drawn from the Base range once here, so each instance keeps one size for
	 * its whole life.
	 */
	public StaticObject(
			Base base,
			float x) {
		this.base = base;
		
		this.type = base.type;

		this.x2 = x; this.x1 = x; this.x0 = x;
		this.y2 = base.spawnY; this.y1 = base.spawnY; this.y0 = base.spawnY;
		this.renderScale = base.renderScale.generate();
		this.w = base.w;
		this.h = base.h;
		this.r = base.r;
		this.yOffset = base.yOffset;
		this.waterDisplaced = base.waterDisplaced;
		this.submergedThreshold = base.submergedThreshold;
		this.gravity = base.gravity;
		this.waterResistanceX = base.waterResistanceX;
		this.waterResistanceY = base.waterResistanceY;
		this.buoyancy = base.buoyancy;

		this.destroyed = true;
		
		this.processEnabled = true;
	}
	
	/**
	 * Returns false without spawning debris when the object is not in the map; otherwise spawns
	 * the Base debris, if any, with the given horizontal speed and detaches.
	 */
	public boolean destroy(float xSpeed, Grid grid) {
		if (!this.isInMap)
			return false;
		
		if (this.base.debrisBase != null) {
			this.base.debrisBase.spawn(this.x0, this.y0, xSpeed, grid);
		}
		
		this.detach();
		
		return true;
	}

	/**
	 * Shared template that builds a new StaticObject each time its section asks for a spawn at
	 * some x.
	 */
	public static class Base extends GridMap.Section.ObjectSpawner {
		
		final public int type;
		
		final public Sprite mat;
		final public Debris.Base debrisBase;
		final public Range renderScale;
		
		final public float w;
		final public float h;
		final public float r;
		final public float yOffset;
		final public float waterDisplaced;
		final public float submergedThreshold;
		final public float gravity;
		final public float waterResistanceX;
		final public float waterResistanceY;
		final public float buoyancy;
		final public float spawnY;

		final public float ySpeedRotateMult;

		public Base(
				boolean score,
				int type,
				Sprite mat,
				Debris.Base debrisBase,
				Range renderScale,
				float w,
				float h,
				float r,
				float yOffset,
				float waterDisplaced,
				float submergedThreshold,
				float gravity,
				float waterResistanceX,
				float waterResistanceY,
				float buoyancy,
				float spawnY,
				float ySpeedRotateMult) {
			super(score);

			this.type = type;

			this.mat = mat;
			this.debrisBase = debrisBase;
			this.renderScale = renderScale;
			this.w = w;
			this.h = h;
			this.r = r;
			this.yOffset = yOffset;
			this.waterDisplaced = waterDisplaced;
			this.submergedThreshold = submergedThreshold;
			this.gravity = gravity;
			this.waterResistanceX = waterResistanceX;
			this.waterResistanceY = waterResistanceY;
			this.buoyancy = buoyancy;
			this.spawnY = spawnY;

			this.ySpeedRotateMult = ySpeedRotateMult;
		}

		@Override
		public void spawn(float x, Grid grid) {
			StaticObject staticObject = new StaticObject(this, x);
			// Attaching the new instance to the map list is all the spawner does; recreate later
			// registers it with the map.
			staticObject.attach(grid.map.map);
		}
	}

	@Override
	protected boolean recreate(Grid grid) {
		grid.map.attachMapObject(this, grid.map.map);
		return true;
	}

	@Override
	protected void process(Grid grid, float renderTime) {
		
		/// Y speed angle
		
		this.ySpeedRotate2 = this.ySpeedRotate1;
		// The tilt is ySpeed times the Base multiplier with no clamp, so faster vertical motion
		// gives a steeper tilt.
		this.ySpeedRotate1 = this.ySpeed*this.base.ySpeedRotateMult;

	}

	@Override
	protected void render(Grid grid, float alpha, float renderTime) {

		Matrix4 modelView = Matrices.modelView;
		
		{
			float x = this.getIX(grid);
			float y = this.getIY(grid);
			
			modelView.translate(x, y, 0);
			modelView.scale(this.renderScale, this.renderScale, this.renderScale);
		}

		{		
			// Blends the previous and latest tilt by alpha so the rotation stays smooth between
			// steps.
			float ySpeedRotate = this.ySpeedRotate2+(this.ySpeedRotate1-this.ySpeedRotate2)*alpha;
			modelView.rotate(0, 0, -1, ySpeedRotate);
		}
		
		this.base.mat.render(); 

	}

	@Override
	protected void release(Grid grid) {
		
		grid.map.detachMapObject(grid, this);

	}

	@Override
	protected void outOfMap(Grid grid) {
		// Only objects behind the ship's x are dropped; an object leaving the map ahead of the
		// ship stays attached.
		if (this.x0 < grid.map.ship.x0) {
			this.detach();
		}
	}


}
