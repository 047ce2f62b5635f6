/*
 * Draws a burst of light shafts followed by a central explosion at a fixed point in game camera
 * space. The constructor samples everything random: shaft count, sizes, angles and the explosion
 * size. render does all the timing. Shafts appear one at a time, spaced by the interval graph
 * times a random factor, and each plays its own life animation. When the last shaft's animation
 * reaches full progress, every shaft switches to the shared end animation and the explosion plays.
 * The entity detaches when that animation ends, or at once when the grid has no map. The
 * projection matrix is saved and restored around the drawing.
 */
package game9.grid;

import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.Matrix4;

import sengine.Entity;
import sengine.animation.Animation;
import sengine.calc.Graph;
import sengine.calc.Range;
import sengine.graphics2d.Matrices;
import sengine.graphics2d.Sprite;

public class ShaftExplosion extends Entity<Grid>
{
	public static class Type
	{
		public final Sprite						shaftMat;
		public final Range						numShafts;
		public final Range						shaftSize;
		/**
		 * Sampled with the fraction of shafts shown so far, giving the delay before the next
		 * shaft.
		 */
		public final Graph						tShaftInterval;
			
		public final Range						tShaftIntervalRandomness;
		public final Animation						shaftLifeAnim;
		
		public final Sprite						explosionMat;
		public final Range						explosionSize;
		public final Animation					explosionLifeAnim;
		public final Animation					shaftEndAnim;
		
		public Type(Sprite shaftMat, Range numShafts, Range shaftSize, Graph tShaftInterval,
			
			Range tShaftIntervalRandomness, Animation shaftLifeAnim,
			Sprite explosionMat, Range explosionSize, Animation explosionLifeAnim,Animation shaftEndAnim)
		{
			super();
			this.shaftMat = shaftMat;
			this.numShafts = numShafts;
			this.shaftSize = shaftSize;
			this.tShaftInterval = tShaftInterval;
		
			this.tShaftIntervalRandomness = tShaftIntervalRandomness;
			this.shaftLifeAnim = shaftLifeAnim;
			this.explosionMat = explosionMat;
			this.explosionSize = explosionSize;
			this.explosionLifeAnim = explosionLifeAnim;
			this.shaftEndAnim = shaftEndAnim;
		}
	}
	
	final Type					type;
	
	int							currentShafts		= 0;
	/**
	 * Starting at -1 lets the first render at any later time show the first shaft immediately.
	 */
	float							tShaftScheduled	= -1f;
	
	final int					numShafts;
	/**
	 * Parallel per-shaft arrays indexed alike, each holding numShafts entries.
	 */
	final float					shaftSize[];
	final float					shaftRotate[];
	final Animation.Instance	shaftLifeAnims[];
	final Animation.Instance	shaftEndAnim;
	
	boolean						ending				= false;
	
	final Sprite			 	explosionMat;
	final Animation.Instance	explosionLifeAnim;
	final float					explosionSize;
	
	final float					x;
	final float					y;
	
	public ShaftExplosion(Type type, float x, float y)
	{
		super();
		this.type = type;
		// render reads the last shaft's animation at numShafts-1, so the range must produce at
		// least 1.
		numShafts = type.numShafts.generateInt();
		
		
		shaftSize = new float[numShafts];
		shaftRotate = new float[numShafts];
		shaftLifeAnims = new Animation.Instance[numShafts];
		
		for (int i = 0; i < numShafts; ++i)
		{
			shaftSize[i] = type.shaftSize.generate();
			shaftRotate[i] = (float) Math.random() * 360;
			shaftLifeAnims[i] = type.shaftLifeAnim.start();
			shaftLifeAnims[i].reset();
		}
		
		shaftEndAnim = type.shaftEndAnim.start();
		shaftEndAnim.reset();
		
		// The explosion gets its own sprite instance, while every shaft draws through the shared
		// type.shaftMat, with its animation applied just before it renders.
		explosionMat = type.explosionMat.instantiate(true);
		
		explosionLifeAnim = type.explosionLifeAnim.start();
		explosionLifeAnim.reset();
		explosionSize = type.explosionSize.generate();
		
		this.x = x;
		this.y = y;
	}
	@Override
	protected boolean recreate(Grid universe)
	{
		return false;
	}
	@Override
	protected void release(Grid universe)
	{
	}
	@Override
	protected void process(Grid universe, float renderTime)
	{

	}
	@Override
	protected void render(Grid universe, float interp, float renderTime)
	{
		if (universe.map == null)
		{
			detach();
			return;
		}
		
		// Projection is pushed here and popped at the end, and the model-view is replaced by the
		// game camera, so the effect is placed in world coordinates.
		Matrices.stackMode(GL10.GL_PROJECTION);
		Matrices.push();
		
		Matrices.stackMode(GL10.GL_MODELVIEW);
		Matrices.loadCamera(universe.gameCamera);
		
		Matrix4 m = Matrices.modelView;
				
		m.translate(x, y, 0);
		
		// The switch to the ending phase waits for the last shaft, the final one revealed, to
		// finish its life animation.
		if(shaftLifeAnims[numShafts-1].getProgress() == 1){
			
			// Updated once per frame and then applied to every shaft, so all shafts end in step.
			shaftEndAnim.update(getRenderDeltaTime());
			
			for (int i = 0; i < numShafts; ++i)
			{
				Matrices.push();
				m.rotate(0, 0, -1, shaftRotate[i]);
				m.scale(shaftSize[i], shaftSize[i], shaftSize[i]);
				// Translating by half the sprite length after the scale puts each shaft's base at
				// the centre, so it points outward along its angle.
				m.translate(0, type.shaftMat.length / 2, 0);
				shaftEndAnim.apply(type.shaftMat);
				type.shaftMat.render();
				
				Matrices.pop();
			}
			
			m.scale(explosionSize, explosionSize, explosionSize);
			// The explosion still draws this final frame after detaching.
			if (!explosionLifeAnim.updateAndApply(explosionMat, getRenderDeltaTime()))
			{
				detach();
			}
			explosionMat.render();
		}else
		{

			if (renderTime > tShaftScheduled)
			{
				// With 4 shafts, the first pass shows shaft 1 and schedules the next at renderTime
				// + graph(0.25) × random factor. The pass that reveals shaft 4 sets the schedule
				// to Float.MAX_VALUE, so no more appear.
				++currentShafts;
				if (currentShafts == numShafts)
				{
					tShaftScheduled = Float.MAX_VALUE;
					
				}
				else
				{
					tShaftScheduled = type.tShaftInterval.generate(currentShafts / (float) numShafts);
					tShaftScheduled *= type.tShaftIntervalRandomness.generate();
					tShaftScheduled += renderTime;
					
				}
			}
			// Only shafts revealed so far are drawn, and each advances its own life animation from
			// the frame it appeared.
			for (int i = 0; i < currentShafts; ++i)
			{
				
				Matrices.push();
				m.rotate(0, 0, -1, shaftRotate[i]);
				m.scale(shaftSize[i], shaftSize[i], shaftSize[i]);
				m.translate(0, type.shaftMat.length / 2, 0);
				shaftLifeAnims[i].updateAndApply(type.shaftMat, getRenderDeltaTime());
				type.shaftMat.render();
				
				Matrices.pop();
			}
		}
		
		Matrices.stackMode(GL10.GL_PROJECTION);
		Matrices.pop();
		Matrices.stackMode(GL10.GL_MODELVIEW);
	}
	
	
}
