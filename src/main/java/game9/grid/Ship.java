/*
 * Player boat: a MapObject whose position and water physics come from the base class, while this
 * class drives horizontal speed through an automatic gearbox, turns vertical swipes into jump and
 * submerge requests, and draws the hull, driver, wheel, tilting engine, propeller and an optional
 * helmet. Swipes in touchMove set the jumping and submerged flags, and process, run each step,
 * applies them to ySpeed once the water height allows. Process also steps up gears on a timer,
 * eases xSpeed toward the current gear's maximum, and stores current and previous angles that
 * render blends by alpha. recreate must run before the ship is used: it attaches it to the map and
 * to touch input, resets its state and starts the engine.
 */
package game9.grid;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;

import sengine.Sys;
import sengine.Touchable;
import sengine.animation.Animation;
import sengine.audio.Audio;
import sengine.calc.Range;
import sengine.graphics2d.Matrices;
import sengine.graphics2d.Sprite;

public class Ship extends MapObject implements Touchable<Grid> {

	static final String TAG = "Ship";
	
	// Ship speed angle, for rendering
	float shipAngle2;
	/**
	 * Each "1" field holds the latest step's value and the matching "2" field the step before, so
	 * render can blend the two by alpha; the engine and driver pairs below work the same way.
	 */
	float shipAngle1;

	// Engine angle, for rendering
	float engineAngle2;
	float engineAngle1;

	// Driver Y, for rendering
	float driverY2;
	float driverY1;
	
	// Time of the next gear shift
	float tShiftScheduled;
	
	// Maximum speed of the current gear
	float maxSpeed;
	
	// Current gear, -1 means stopped.
	int gear = -1;

	// Currently touched pointer
	int touchedPointer = -1;
	
	/**
	 * Stays true from touchDown until touchMove recognises a swipe, a horizontal drift or a long
	 * hold; touchUp counts a touch that is still failed as an error.
	 */
	boolean isFailedTouch = true;
	
	float touchedX = -1;
	float touchedY = -1;
	/**
	 * Carries over between touches; it is reset by a recognised vertical swipe or when it reaches
	 * touchXErrorTries.
	 */
	int touchedErrorCounter = 0;
	
	/**
	 * In Sys.getTime seconds; set to Float.MAX_VALUE once the long hold has fired, so it cannot
	 * fire again until the next touchDown.
	 */
	float tTouchStarted = -1;
	
	/**
	 * An armed jump only fires while waterHeight is above 0 and below this value.
	 */
	public final float jumpWaterHeight = 0.5f;
	public final float tMaxTouchTime = 2;
	/**
	 * Compared against horizontal drag multiplied by the screen density.
	 */
	public final float touchXDistanceError = 0.02f;
	public final int touchXErrorTries = 2;
	
	/**
	 * Sys.getTime moment before which an armed jump keeps waiting.
	 */
	float tJumpAllowedScheduled = 0;
	boolean submerged = false;
	boolean jumping = false;
	
	boolean autopilot = true;
	
	/**
	 * Render time from which acquireCollectionWindow grants the next window.
	 */
	float tCollectionScheduled = -1;
	
	/**
	 * Non-null means the ship wears a helmet; render draws it and throwHelmet turns it into
	 * debris.
	 */
	Sprite helmetMat = null;
	Debris.Base helmetDebris = null;

	final Sprite mat;
	/**
	 * The engine tilts about engineOriginPos, and engineRenderPos is applied after the tilt.
	 */
	final Matrix4 engineOriginPos, engineRenderPos;
	final Sprite engineMat;
	final Matrix4 propPos;
	final Sprite propMat;
	final Animation.Loop propIdleAnim;
	final Matrix4 driverPos;
	final Sprite driverMat;
	final Matrix4 wheelPos;
	final Sprite wheelMat;
	final Animation.Loop wheelIdleAnim;
	final Matrix4 helmetPos;
	final float collectionX, collectionY;
	
	float renderScale;

	float acceleration;
	float deceleration;

	/**
	 * All three arrays are read at the same gear index, so propAnimSpeeds and tGearShiftTimes need
	 * at least gearSpeeds.length entries, and gearSpeeds needs at least one.
	 */
	float[] gearSpeeds;
	float[] propAnimSpeeds;
	float[] tGearShiftTimes;

	final float engineYSpeedAngleMult;
	final float engineAngleMax;
	final float driverYSpeedYMult;
	final float driverYMax;
	final float shipXSpeedAngleMult;
	final float shipAngleMax;
	final float waterResistanceYNormal;
	final float submergeYAcceleration;
	final float jumpYAcceleration;
	
	final float spawnY;

	public final float touchYDistance;
	public final float tJumpMinInterval;
	public final float tCollectionInterval;

	public final Range splashAmount;

	public final Audio.Sound engineShiftSound;
	public final Audio.Sound waterSplashSound;
	public final Audio.Sound jumpSound;
	public final Audio.Sound submergeSound;

	/**
	 * Stores the tuning, puts the ship at x 0.5 and spawnY in all three position slots, and leaves
	 * it marked destroyed with processing enabled until recreate runs.
	 */
	public Ship(int type, 
			     // Ship matrix
			     Sprite mat,
			     // Engine position origin
			     Matrix4 engineOriginPos,
			     // Engine position render
			     Matrix4 engineRenderPos,
			     // Engine matrix
			     Sprite engineMat,
			     // Propeller position
			     Matrix4 propPos,
			     // Propeller's matrix
			     Sprite propMat,
			     // Propeller anim
			     Animation propIdleAnim,
			     // Driver position
			     Matrix4 driverPos,
			     // Driver's matrix
			     Sprite driverMat,
			     // Wheel position
			     Matrix4 wheelPos,
			     // Wheel's matrix
			     Sprite wheelMat,
			     // Wheel anim
			     Animation wheelIdleAnim,
			     // Helmet position
			     Matrix4 helmetPos,
			     // Collection position 
			     float collectionX,
			     float collectionY,
			     // The scaling at which the objects should be rendered
			     float renderScale,
			     // Acceleration, speed per step
			     float acceleration,
			     // Deceleration, speed per step
			     float deceleration,
			     // Gear speeds
			     float[] gearSpeeds,
			     // Propeller anim speeds
			     float[] propAnimSpeeds,
			     // Gear shift times
			     float[] tGearShiftTimes,
			     // Engine Y speed Angle degrees multiplication
			     float engineYSpeedAngleMult,
			     // Engine angle max degrees
			     float engineAngleMax,
			     // Driver Y speed Y multiplication
			     float driverYSpeedYMult,
			     // Driver Y max
			     float driverYMax,
			     // Ship X speed Angle degrees multiplication
			     float shipXSpeedAngleMult,
			     // Ship angle max degrees
			     float shipAngleMax,
			     // Water resistance for normal mode
			     float waterResistanceYNormal,
			     // Submerge acceleration
			     float submergeYAcceleration,
			     // Jump acceleration
			     float jumpYAcceleration,
			     // Physical constants
				  float w, float h,
				  float r,
				  float yOffset,
				  float waterDisplaced,
				  float submergedThreshold,
				  // Downward gravitational acceleration
				  float gravity,
				  // Water Resistance
				  float waterResistanceX,
				  float buoyancy,
				  // Start height
				  float spawnY,
				  // Vertical touch distance
				  float touchYDistance,
				  // Jump interval
				  float tJumpMinInterval,
				  // Collection interval
				  float tCollectionInterval,
				  Range splashAmount,
				  Audio.Sound engineShiftSound,
				  Audio.Sound waterSplashSound,
				  Audio.Sound jumpSound,
				  Audio.Sound submergeSound) {
		
		this.type = type;
		
		this.mat = mat;
		this.engineOriginPos = engineOriginPos;
		this.engineRenderPos = engineRenderPos;
		this.engineMat = engineMat;
		this.propPos = propPos;
		this.propMat = propMat;
		// Each idle animation is turned into a loop and reset so it plays from its start.
		this.propIdleAnim = propIdleAnim.loop();
		this.propIdleAnim.reset();
		this.driverPos = driverPos;
		this.driverMat = driverMat;
		this.wheelPos = wheelPos;
		this.wheelMat = wheelMat;
		this.wheelIdleAnim = wheelIdleAnim.loop();
		this.wheelIdleAnim.reset();
		this.helmetPos = helmetPos;
		this.collectionX = collectionX;
		this.collectionY = collectionY;

		this.renderScale = renderScale;

		this.acceleration = acceleration;
		this.deceleration = deceleration;
		
		this.gearSpeeds = gearSpeeds;
		this.propAnimSpeeds = propAnimSpeeds;
		this.tGearShiftTimes = tGearShiftTimes;
		
		this.engineYSpeedAngleMult = engineYSpeedAngleMult;
		this.engineAngleMax = engineAngleMax;
		this.driverYSpeedYMult = driverYSpeedYMult;
		this.driverYMax = driverYMax;
		this.shipXSpeedAngleMult = shipXSpeedAngleMult;
		this.shipAngleMax = shipAngleMax;
		this.waterResistanceYNormal = waterResistanceYNormal;
		// Starts at the normal value, but recreate sets it to 0 so the first water contact after a
		// spawn counts as a splash.
		this.waterResistanceY = waterResistanceYNormal;
		this.submergeYAcceleration = submergeYAcceleration;
		this.jumpYAcceleration = jumpYAcceleration;

		this.w = w;
		this.h = h;
		this.r = r;
		this.yOffset = yOffset;
		this.waterDisplaced = waterDisplaced;
		this.submergedThreshold = submergedThreshold;
		this.gravity = gravity;
		this.waterResistanceX = waterResistanceX;
		this.buoyancy = buoyancy;

		this.spawnY = spawnY;
		this.x2 = 0.5f;
		this.x1 = 0.5f;
		this.x0 = 0.5f;
		this.y2 = spawnY;
		this.y1 = spawnY;
		this.y0 = spawnY;
		this.ySpeed = 0;
		this.xSpeed = 0;
		
		this.touchYDistance = touchYDistance;
		this.tJumpMinInterval = tJumpMinInterval;
		this.tCollectionInterval = tCollectionInterval;
		this.splashAmount = splashAmount;
		
		this.engineShiftSound = engineShiftSound;
		this.waterSplashSound = waterSplashSound;
		this.jumpSound = jumpSound;
		this.submergeSound = submergeSound;

		this.destroyed = true;
		
		this.processEnabled = true;
	}
	
	public boolean hasHelmet() {
		return this.helmetMat != null;
	}
	
	public void takeHelmet(Sprite helmetMat, Debris.Base helmetDebris) {
		this.helmetMat = helmetMat;
		this.helmetDebris = helmetDebris;
	}
	
	public void throwHelmet(Grid grid) {
		if (this.helmetMat == null)
			return;
		
		this.helmetMat = null;
		
		if (this.helmetDebris != null) {
			// The debris starts at the ship's current position and inherits its horizontal speed.
			this.helmetDebris.spawn(this.x0, this.y0, this.xSpeed, grid);
		}
		
		this.helmetDebris = null;
	}
	
	/**
	 * Grants at most one window per tCollectionInterval of render time; a call at exactly the
	 * scheduled time succeeds and pushes the next window one interval ahead.
	 */
	public boolean acquireCollectionWindow() {
		final float renderTime = this.getRenderTime();
		
		if (renderTime < this.tCollectionScheduled)
			return false;
		
		this.tCollectionScheduled = renderTime+this.tCollectionInterval;
		
		return true;
	}
	
	/** Returns the estimated distance for given the travel time, if acceleration
	 * and gear changes were ideal. */
	public float calculateEstimatedDistance(float tTravelTime) {
		
		// Travel time in steps of 0.04
		float tSteps = tTravelTime / Grid.TIMESTEP;
		
		// Works in step units and on local copies, so the ship's own gear and speed are untouched;
		// it starts at gearSpeeds[0], not from rest. Example with gearSpeeds {1, 2}, acceleration
		// 0.5 and 10 steps: gear 0 needs 0 acceleration steps and, if its shift time equals 4
		// steps, cruises 4 steps for distance 4; gear 1 accelerates over 2 steps for (1+2)*2/2 =
		// 3, then as top gear cruises the last 4 steps at 2, giving 15.
		float distance = 0;
		
		int gear = 0;
		
		float xSpeed = this.gearSpeeds[0];
		
		// Each pass moves to the next gear and the top gear uses up all remaining steps, so the
		// loop ends; a travel time of 0 returns 0.
		while (true) {
			// Acceleration time
			float tAcceleration = (this.gearSpeeds[gear] - xSpeed) / this.acceleration;
			
			if (tAcceleration > tSteps)
				tAcceleration = tSteps;
			
			final float xNewSpeed = xSpeed + this.acceleration * tAcceleration;
			
			// Speed rises linearly while accelerating, so the distance is the trapezoid area of
			// the start and end speeds.
			distance += (xSpeed + xNewSpeed) * tAcceleration / 2;
			
			tSteps -= tAcceleration;
			
			if (tSteps <= 0)
				break;
			
			float tGear;
			
			// Gear constant time
			if (gear == this.gearSpeeds.length-1) {
				// Last gear
				tGear = tSteps;
			} else {
				// The shift timer starts when the gear is engaged, so the acceleration steps come
				// out of the gear's shift time, floored at 0.
				tGear = this.tGearShiftTimes[gear] / Grid.TIMESTEP - tAcceleration;
				if (tGear > tSteps)
					tGear = tSteps;
				else if (tGear < 0)
					tGear = 0;
			}
		
			distance += xNewSpeed * tGear;
			
			tSteps -= tGear;
			
			if (tSteps <= 0)
				break;
			
			xSpeed = xNewSpeed;
			gear++;
		}
		
		return distance;
		
	}
	
	/**
	 * A maxSpeed of 0 makes process slow the ship by deceleration each step, the maximum shift
	 * time stops automatic gear changes, and the maximum loop length all but freezes the
	 * propeller.
	 */
	public void stopEngine(Grid grid) {
		this.gear = -1;
		this.maxSpeed = 0;
		
		this.tShiftScheduled = Float.MAX_VALUE;
		
		this.propIdleAnim.setLength(Float.MAX_VALUE);
	}
	
	public boolean isEngineStopped() {
		return gear == -1;
	}
	
	/**
	 * Does nothing while a gear is engaged. The shift sound is skipped when tShiftScheduled is 0,
	 * which recreate sets just before calling this, so only a restart after stopEngine plays it.
	 */
	public void startEngine() {
		if (this.gear != -1)
			return;
		
		this.gear = 0;
		this.maxSpeed = this.gearSpeeds[this.gear];
		this.propIdleAnim.setLength(this.propAnimSpeeds[this.gear]);
		
		if (this.tShiftScheduled != 0)
			this.engineShiftSound.play();
		
		this.tShiftScheduled = this.getRenderTime()+this.tGearShiftTimes[this.gear];
	}
	
	/**
	 * Drops one gear and caps xSpeed at once instead of decelerating; restarting the shift timer
	 * lets process climb back up after that gear's shift time. Does nothing in the lowest gear or
	 * when stopped.
	 */
	public void reduceGear(Grid grid) {
		if (this.gear <= 0)
			return;
		
		this.gear--;
		this.maxSpeed = this.gearSpeeds[this.gear];
		if (this.xSpeed > this.maxSpeed)
			this.xSpeed = this.maxSpeed;
		
		this.tShiftScheduled = this.getRenderTime()+this.tGearShiftTimes[this.gear];
		
		this.propIdleAnim.setLength(this.propAnimSpeeds[this.gear]);
	}

	@Override
	protected boolean recreate(Grid grid) {
		grid.map.attachMapObject(this, grid.map.map);
		// Registers the ship as a background touchable so swipes anywhere reach touchDown,
		// touchMove and touchUp.
		grid.attachTouchable(this, Constants.TOUCHABLE_BG);
		
		this.shipAngle2 = this.shipAngle1 = 0;
		this.engineAngle2 = this.engineAngle1 = 0;
		this.driverY2 = this.driverY1 = 0;
		this.tShiftScheduled = 0;
		this.gear = -1;
		
		this.touchedPointer = -1;
		this.touchedX = this.touchedY = -1;
		this.touchedErrorCounter = 0;
		this.tJumpAllowedScheduled = 0;
		this.submerged = false;
		// Using the current render time lets the first collection window open at once.
		this.tCollectionScheduled = this.getRenderTime();
		
		this.waterResistanceY = 0;
		
		this.x2 = 0.5f; this.x1 = 0.5f; this.x0 = 0.5f;
		this.y2 = spawnY; this.y1 = spawnY; this.y0 = spawnY;
		this.ySpeed = 0;
		this.xSpeed = 0;
		
		this.startEngine();
		
		return true;
	}

	@Override
	protected void process(Grid grid, float renderTime) {
		
		/// Submerge
		
		if (this.jumping) {
			// Uses Sys.getTime rather than renderTime; the jump flag stays armed until the water
			// height lands in range, then sets an upward speed, boosts xSpeed to the top gear
			// speed and clears waterResistanceY so the next landing splashes.
			if (Sys.getTime() > this.tJumpAllowedScheduled && this.waterHeight > 0 && this.waterHeight < this.jumpWaterHeight) {
				this.ySpeed = this.jumpYAcceleration;
				this.xSpeed = this.gearSpeeds[this.gearSpeeds.length-1];
				this.tJumpAllowedScheduled = Sys.getTime()+this.tJumpMinInterval;
				this.waterResistanceY = 0;
				this.jumping = false;
			}
		} else if (this.submerged) {
			// Pushes down by submergeYAcceleration every step while in water, until an upward
			// swipe clears submerged.
			if (this.waterHeight > 0) {
				this.ySpeed -= this.submergeYAcceleration;
			}
		}

		/// Engine gear acceleration
		
		if (renderTime > this.tShiftScheduled) {
			// In the top gear only the timer is renewed. After stopEngine the timer holds
			// Float.MAX_VALUE, so this block never runs while gear is -1.
			if (this.gear < this.gearSpeeds.length-1) {
				this.gear++;
				this.maxSpeed = this.gearSpeeds[this.gear];
				this.propIdleAnim.setLength(this.propAnimSpeeds[this.gear]);
				
				this.engineShiftSound.play();
			}
			
			this.tShiftScheduled = this.tGearShiftTimes[this.gear]+renderTime;
		}

		/// Speed
		
		float diff = this.maxSpeed - xSpeed;
		
		// Moves toward maxSpeed by at most acceleration up or deceleration down per step; with
		// maxSpeed 1, xSpeed 0.9 and acceleration 0.05, xSpeed becomes 0.95. This also brings the
		// top gear jump boost back down after a reduceGear.
		if (diff != 0) {
			if (diff > 0) {
				if (diff > this.acceleration)
					diff = this.acceleration;
			} else {
				if (diff < -this.deceleration)
					diff = -this.deceleration;
			}

			this.xSpeed += diff;
		}

		// Vertical movement over the last step taken from positions, not ySpeed, so it reflects
		// what buoyancy and resistance actually did.
		float actualYSpeed = y1-y2;
		
		/// Ship angle
		
		this.shipAngle2 = this.shipAngle1;
		this.shipAngle1 = this.xSpeed*this.shipXSpeedAngleMult;
		if (this.shipAngle1 > 0) {
			if (this.shipAngle1 > this.shipAngleMax)
				this.shipAngle1 = this.shipAngleMax;
		} else {
			if (this.shipAngle1 < -this.shipAngleMax)
				this.shipAngle1 = -this.shipAngleMax;
		}
		
		/// Engine angle
		
		this.engineAngle2 = this.engineAngle1;
		this.engineAngle1 = this.engineYSpeedAngleMult*actualYSpeed;
		if (this.engineAngle1 > 0) {
			if (this.engineAngle1 > this.engineAngleMax)
				this.engineAngle1 = this.engineAngleMax;
		} else {
			if (this.engineAngle1 < -this.engineAngleMax)
				this.engineAngle1 = -this.engineAngleMax;
		}
	
		/// Driver Y
		
		this.driverY2 = this.driverY1;
		
		// The driver offset only follows downward movement and is reset to 0 otherwise; it is
		// capped at driverYMax.
		if (actualYSpeed < 0) {
			this.driverY1 = this.driverYSpeedYMult*actualYSpeed;
			if (this.driverY1 > this.driverYMax)
				this.driverY1 = this.driverYMax;
		} else {
			this.driverY1 = 0;
		}
		
		/// Splash
		
		if (this.waterResistanceY == 0 && this.ySpeed < 0 && this.waterHeight > 0) {
			this.waterResistanceY = this.waterResistanceYNormal;
			
			this.waterSplashSound.play();
			
			grid.map.splashParticles.spawn(
					grid.map.fg,
					this.splashAmount.generateInt(),
					this.x1, this.y1+this.yOffset-this.mat.length*this.renderScale/2, xSpeed, 0);
		}

	}

	@Override
	protected void render(Grid grid, float alpha, float renderTime) {

		Matrix4 modelView = Matrices.modelView;
		
		modelView.translate(this.getIX(grid), this.getIY(grid), 0);
		
		modelView.scale(this.renderScale, this.renderScale, this.renderScale);

		float shipAngle = this.shipAngle2+(this.shipAngle1-this.shipAngle2)*alpha;
		// Every part below inherits this tilt about the negative Z axis.
		modelView.rotate(0, 0, -1, shipAngle);
		
		Matrices.push();
			modelView.mul(this.driverPos);
			float driverY = this.driverY2+(this.driverY1-this.driverY2)*alpha;
			// driverY is declared in method scope and reused for the helmet, so the helmet bobs
			// with the driver.
			modelView.translate(0, driverY, 0);
			this.driverMat.render();
		Matrices.pop();
		
		Matrices.push();
			modelView.mul(this.wheelPos);
			this.wheelIdleAnim.updateAndApply(this.wheelMat, this.getRenderDeltaTime());
			this.wheelMat.render();
		Matrices.pop();
		
		Matrices.push();
			
			this.mat.render();
			
			modelView.mul(this.engineOriginPos);

			// Subtracting shipAngle cancels the hull tilt inherited from the parent matrix, so the
			// engine angle depends only on vertical movement.
			modelView.rotate(0, 0, -1,
					this.engineAngle2+(this.engineAngle1-this.engineAngle2)*alpha-
					shipAngle);

			modelView.mul(this.engineRenderPos);
			this.engineMat.render();
			
			// The propeller is placed relative to the tilted engine.
			modelView.mul(this.propPos);
			this.propIdleAnim.updateAndApply(this.propMat, this.getRenderDeltaTime());
			this.propMat.render();
		Matrices.pop();
		
		if (this.helmetMat != null) {
			// Applied without push and pop, so modelView stays changed after render returns.
			modelView.mul(this.helmetPos);
			modelView.translate(0, driverY, 0);
			this.helmetMat.render();
		}
	}

	@Override
	protected void release(Grid grid) {
		
		// Positions are reset so a released ship sits at its spawn point until recreate attaches
		// it again.
		grid.map.detachMapObject(grid, this);
		grid.detachTouchable(this);
		
		this.x2 = 0.5f; this.x1 = 0.5f; this.x0 = 0.5f;
		this.y2 = spawnY; this.y1 = spawnY; this.y0 = spawnY;
		this.ySpeed = 0;
		this.xSpeed = 0;

	}

	@Override
	public boolean touchDown(float x, float y, int pointer, Grid grid) {
		this.touchedPointer = pointer;
		this.touchedX = x;
		this.touchedY = y;
		this.isFailedTouch = true;
		
		// The long-hold check in touchMove measures from this time.
		this.tTouchStarted = Sys.getTime();
		
		return true;
	}

	@Override
	public boolean touchMove(float x, float y, int pointer, Grid grid) {
		if (this.touchedPointer == pointer) {
			// Holding past tMaxTouchTime shows the tutorials and ends the gesture, so touchUp then
			// disables them.
			if (Sys.getTime()-this.tTouchStarted > this.tMaxTouchTime) {
				if (grid.map.ui != null)
					grid.map.ui.showTutorials(true);
				
				this.tTouchStarted = Float.MAX_VALUE;
				
				this.isFailedTouch = false;
				
				return true;
			}
			
			// Only the first gesture per touch is acted on; later moves are consumed and ignored.
			if (!this.isFailedTouch)
				return true;
			
			// A horizontal drift past the density-scaled threshold counts as an error and ends the
			// gesture; after touchXErrorTries errors the tutorials are shown and the count
			// restarts.
			if (((x - this.touchedX) * Gdx.graphics.getDensity() < -touchXDistanceError) ||
				((x - this.touchedX) * Gdx.graphics.getDensity() > touchXDistanceError)) {
				
				this.touchedErrorCounter++;
				if (this.touchedErrorCounter >= this.touchXErrorTries) {
					if (grid.map.ui != null)
						grid.map.ui.showTutorials(true);
					
					this.touchedErrorCounter = 0;
				}
				
				this.isFailedTouch = false;
				
				return true;
			}
			
			// With density 2 and touchYDistance 0.05, a Y change of -0.03 scales to -0.06 and
			// counts. A negative swipe cancels an armed jump or else starts submerging; a positive
			// one cancels submerging or else arms a jump.
			if ((y - this.touchedY) * Gdx.graphics.getDensity() < -this.touchYDistance) {
				if (this.jumping) {
					this.jumping = false;
				} else if (!this.submerged) {
					this.submerged = true;
				}
				
				this.submergeSound.play();
			} else {
				if ((y - this.touchedY) * Gdx.graphics.getDensity() > this.touchYDistance) {
					if (this.submerged) {
						this.submerged = false;
					} else if (!this.jumping) {
						this.jumping = true;
					}
					
					this.jumpSound.play();
				} else {
					// Inside the threshold the touch stays failed and later moves are checked
					// again.
					return true;
				}
			}
			
			this.isFailedTouch = false;
			this.touchedErrorCounter = 0;

			return true;
		}

		return false;
	}

	@Override
	public boolean touchUp(float x, float y, int pointer, Grid grid) {
		if (this.touchedPointer == pointer) {
			this.touchedPointer = -1;
			
			if (grid.map.ui != null) {
				// A touch that never formed a gesture hides the tutorials and counts as an error,
				// showing them again after touchXErrorTries errors; a recognised gesture disables
				// tutorials.
				if (this.isFailedTouch) {
					grid.map.ui.showTutorials(false);
					
					this.touchedErrorCounter++;
					if (this.touchedErrorCounter >= this.touchXErrorTries) {
						if (grid.map.ui != null)
							grid.map.ui.showTutorials(true);
						
						this.touchedErrorCounter = 0;
					}
				} else {
					grid.map.ui.disableTutorials();
				}
			}
			
			return true;
		}

		return false;	
	}

	@Override
	public boolean keyDown(int keycode, Grid grid) {
		// Keys are never consumed.
		return false;
	}

	@Override
	public boolean keyUp(int keycode, Grid grid) {
		return false;
	}

	@Override
	protected void outOfMap(Grid grid) {
		Sys.debug(TAG, "Ship out of map!");
	}
}
