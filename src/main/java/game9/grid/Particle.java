/*
 * Spawns and draws simple ballistic particles. A Base holds the shared sprite, the random ranges
 * and gravity, and creates particles attached to a parent entity. Each particle samples its size,
 * speed and lifetime once. At each fixed step, process applies gravity, moves the particle and
 * turns it to face its direction of travel. Both current and previous position and angle are kept,
 * so render can interpolate between steps. The life animation writes into the shared sprite just
 * before drawing, and the particle detaches when that animation ends.
 */
package game9.grid;

import com.badlogic.gdx.math.Matrix4;

import sengine.Entity;
import sengine.animation.Animation;
import sengine.calc.Range;
import sengine.graphics2d.Matrices;
import sengine.graphics2d.Sprite;

public class Particle extends Entity<Grid>
{
	public static class Base
	{
		public final Sprite			mat;
		public final Range			size;
		public final Range			xSpeed;
		public final Range			ySpeed;
		public final float			gravity;
		public final Range			tLifeTime;
		public final Range			amount;
		public final Animation		lifeAnim;
		public Base(Sprite mat, Range size, Range xSpeed, Range ySpeed, float gravity, Range tLifeTime, Animation lifeAnim,
			Range amount)
		{
			super();
			this.mat = mat;
			this.size = size;
			this.xSpeed = xSpeed;
			this.ySpeed = ySpeed;
			this.gravity = gravity;
			this.tLifeTime = tLifeTime;
			this.lifeAnim = lifeAnim;
			this.amount = amount;
		}
		public void spawn(Entity<?> parent, float x, float y, float xSpeed, float ySpeed)
		{
			// The particle count is drawn from the amount range on each call.
			spawn(parent, amount.generateInt(), x, y, xSpeed, ySpeed);
		}
		public void spawn(Entity<?> parent, int n, float x, float y, float xSpeed, float ySpeed)
		{
			// Every particle in a burst starts at the same point; only the sampled speeds make
			// them spread.
			for (int i = 0; i < n; ++i)
			{
				Particle a = new Particle(this, x, y, xSpeed, ySpeed);
				a.attach(parent);
			}
		}
	}
	public final Base		base;
	/**
	 * x1/y1 hold the position after the latest step, and x2/y2 the one before it.
	 */
	float					y1;
	float					x1;			
	float					y2;			// prev
	float					x2;			// prev
	final float				size;
	float					xSpeed;
	float					ySpeed;
	
	float					rotate1	= 0;
	
	float					rotate2	= 0;	// prev
	final Animation.Instance	lifeAnim;
	public Particle(Base base, float x, float y, float xSpeed, float ySpeed)
	{
		super();
		this.base = base;
		this.size = base.size.generate();
		// The sampled base speed adds to the caller's velocity, e.g. a range of 2..4 plus 10 gives
		// 12..14.
		this.xSpeed = base.xSpeed.generate() + xSpeed;
		this.ySpeed = base.ySpeed.generate() + ySpeed;
		// Both positions start equal, so the first render draws at the spawn point rather than
		// interpolating from zero.
		x1 = x2 = x;
		y1 = y2 = y;
		lifeAnim = base.lifeAnim.start();
		// Each particle gets its own sampled lifetime, set before the reset that starts playback.
		lifeAnim.setLength(base.tLifeTime.generate());
		lifeAnim.reset();
		processEnabled = true;
	}
	@Override
	protected boolean recreate(Grid universe)
	{
		return true;
	}
	@Override
	protected void release(Grid universe)
	{
	}
	@Override
	protected void process(Grid universe, float renderTime)
	{
		// Velocity is updated before position, so gravity already affects this step's movement.
		ySpeed += base.gravity * universe.fixedProcessInterval;
		
		x2 = x1;
		y2 = y1;
		x1 += xSpeed * universe.fixedProcessInterval;
		y1 += ySpeed * universe.fixedProcessInterval;
		
		rotate2 = rotate1;
		
		// With zero vertical speed the angle is left as it is; rotate2 already equals rotate1, so
		// the particle holds its heading for that step.
		if (ySpeed != 0)
		{
			// This is atan in degrees, measured from +y toward +x: speed (1,1) gives 45. atan only
			// covers -90..90, so downward motion adds 180; speed (0,-1) gives 180.
			rotate1 = (float) (Math.atan(xSpeed / ySpeed) / (Math.PI / 2) * 90);
			if (ySpeed < 0) rotate1 += 180;
			
			float drot = rotate1 - rotate2;
			
			// Shifting the previous angle by 360 makes the interpolation take the short way round:
			// previous 350 and current 10 (drot -340) turn previous into -10, so render sweeps -10
			// to 10.
			if (drot >= 180)
				rotate2 += 360;
			else if (drot <= -180) rotate2 -= 360;
			
		}
	}
	@Override
	protected void render(Grid universe, float interp, float renderTime)
	{
		Matrix4 m = Matrices.modelView;
		// interp blends from the previous step toward the current one.
		float x = x2 + (x1 - x2) * interp, y = y2 + (y1 - y2) * interp;
		float rotate = rotate2 + (rotate1 - rotate2) * interp;
		
		m.translate(x, y, 0);
		m.scale(size, size, size);
		// Rotating about -z by a positive angle turns the model's +y axis toward +x, which matches
		// the angle built in process.
		m.rotate(0, 0, -1, rotate);
		
		// The animation writes into the shared sprite and returns false once finished; the
		// particle still draws this last frame after detaching.
		if (!lifeAnim.updateAndApply(base.mat, getRenderDeltaTime()))
		{
			detach();
		}

		base.mat.render();
	}
	
}
