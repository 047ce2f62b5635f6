/*
 * Short-lived map pieces spawned in groups. Base holds the shared sprite, animation, physics
 * values and ranges, and spawn creates a random number of Debris. Each piece rolls its own
 * animation length, scale, rotation and speeds from those ranges. It then attaches to the map and
 * does nothing in process. It draws its sprite mirrored to face the source's direction and
 * detaches when it leaves the map.
 */
package game9.grid;

import com.badlogic.gdx.math.Matrix4;

import sengine.animation.Animation;
import sengine.calc.Range;
import sengine.graphics2d.Matrices;
import sengine.graphics2d.Sprite;

public class Debris extends MapObject {
	final Base base;
	
	final Animation.Instance anim;
	final float renderScale;
	final float rotate;
	final float xScale;
	
	/**
	 * xSpeed is the source's speed: the piece gets multiplier × xSpeed + addXSpeed, so multiplier
	 * 0.5, xSpeed 4 and add 1 give 3; ySpeed comes only from addYSpeed.
	 */
	public Debris(Base base, float x, float y, float xSpeed) {
		this.base = base;
		type = base.type;
		anim = base.anim.start();
		anim.reset();
		// Each piece rolls its own animation length, scale and rotation, so pieces from one spawn
		// differ.
		anim.setLength(base.animLength.generate());
		x2 = x1 = x0 = x;
		y2 = y1 = y0 = y;
		renderScale = base.renderScale.generate();
		rotate = base.rotate.generate();
		w = base.w;
		h = base.h;
		r = base.r;
		yOffset = base.yOffset;
		waterDisplaced = base.waterDisplaced;
		submergedThreshold = base.submergedThreshold;
		gravity = base.gravity;
		waterResistanceX = base.waterResistanceX;
		waterResistanceY = base.waterResistanceY;
		buoyancy = base.buoyancy;
		this.xSpeed = base.xSpeedMultiplier.generate() * xSpeed + base.addXSpeed.generate();
		this.ySpeed = base.addYSpeed.generate();
		// Facing uses the xSpeed parameter, which shadows the field, so it follows the source's
		// direction rather than the rolled speed; a zero source speed mirrors the sprite.
		xScale = xSpeed > 0 ? renderScale : -renderScale;
		destroyed = true;
	}
	
	@Override
	protected boolean recreate(Grid grid) {
		grid.map.attachMapObject(this, grid.map.map);
		return true;
	}

	@Override
	protected void process(Grid grid, float renderTime) {}

	@Override
	protected void render(Grid grid, float renderRatio, float renderTime) {
		Matrix4 m = Matrices.modelView;
		float x = getIX(grid), y = getIY(grid);
		m.translate(x, y, 0);
		// Rotation is applied inside the scaled frame, so on mirrored pieces it turns the other
		// way on screen.
		m.scale(xScale, renderScale, renderScale);
		m.rotate(0, 0, -1, rotate);
		anim.updateAndApply(base.mat, getRenderDeltaTime());
		base.mat.render();
	}
	
	@Override
	protected void release(Grid grid) {
		grid.map.detachMapObject(grid, this);
	}

	@Override
	protected void outOfMap(Grid grid) {
		// Unlike CollectorShip, leaving the map always removes a piece.
		detach();
	}
	
	public static class Base {
		public final int type;
		public final Sprite mat;
		public final Animation anim;
		public final Range animLength;
		public final Range xSpeedMultiplier;
		public final Range addXSpeed;
		public final Range addYSpeed;
		public final Range renderScale;
		public final Range rotate;
		public final float w, h, r, yOffset;
		public final float waterDisplaced;
		public final float submergedThreshold;
		public final float gravity;
		public final float waterResistanceX, waterResistanceY;
		public final float buoyancy;
		/**
		 * Range for how many pieces one spawn call creates.
		 */
		public final Range amount;
		
		public Base(
				int type, Sprite mat, Animation anim, Range animLength,
				Range xSpeedMultiplier, Range addXSpeed, Range addYSpeed,
				Range renderScale, Range rotate,
				float w, float h, float r, float yOffset, float waterDisplaced, float submergedThreshold, float gravity,
				float waterResistanceX, float waterResistanceY, float buoyancy, 
				Range amount
		) {
			this.type = type;
			this.mat = mat;
			this.anim = anim;
			this.animLength = animLength;
			this.xSpeedMultiplier = xSpeedMultiplier;
			this.addXSpeed = addXSpeed;
			this.addYSpeed = addYSpeed;
			this.renderScale = renderScale;
			this.rotate = rotate;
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
			this.amount = amount;
		}
		
		public void spawn(float x, float y, float xSpeed, Grid grid) {
			// A count of zero or below creates nothing; each piece is attached to the map layer at
			// once.
			int n = amount.generateInt();
			for(int c = 0; c < n; c++) {
				Debris d = new Debris(this, x, y, xSpeed);
				d.attach(grid.map.map);
			}
		}
	}
}
