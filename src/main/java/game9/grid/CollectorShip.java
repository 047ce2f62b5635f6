/*
 * Drives a ship spawned at an offset from the camera that drains the map ship's tank and then pays
 * out rewards or ends the level. recreate places it, picks intro or collection mode and queues a
 * dialog. process steers it toward the map's ship with a stopping-distance test and, while within
 * effectiveDistance, fires timed collection and reward ticks. render draws the tilted body, two
 * propellers and the dialog bubble. The schedule fields hold Float.MAX_VALUE when nothing is
 * pending, and process, render and outOfMap all read them to decide what to do.
 */
package game9.grid;

import com.badlogic.gdx.math.Matrix4;

import sengine.animation.Animation;
import sengine.audio.Audio;
import sengine.calc.SetSelector;
import sengine.graphics2d.Matrices;
import sengine.graphics2d.Sprite;

public class CollectorShip extends MapObject {
	/**
	 * Render times of the next collection and reward tick; Float.MAX_VALUE means none is pending,
	 * which process treats as idle.
	 */
	float tCollectionScheduled = Float.MAX_VALUE, tRewardScheduled = Float.MAX_VALUE;
	int rewardsRemaining = 0;
	float tIntroEndScheduled = Float.MAX_VALUE;
	Sprite dialogMat = null;
	boolean playDialogSound = true;
	/**
	 * -1 means the current dialog has not yet appeared on screen; render sets its end time once it
	 * scrolls into view.
	 */
	float tDialogEndScheduled = -1;
	/**
	 * Only the first recreate shows the intro dialog; each later one starts collecting at once.
	 */
	public boolean showIntro = true;
	
	final Sprite mat;
	final Sprite prop1Mat, prop2Mat;
	final Matrix4 prop1Matrix, prop2Matrix;
	final Animation.Loop prop1IdleAnim, prop2IdleAnim, idleAnim;
	
	final CollectionParticle.Base collectionParticleBase, rewardParticleBase;
	final float tRewardInterval;
	final float originX, originY, renderScale;
	
	float maxSpeed, acceleration, collectedAcceleration, effectiveDistance;
	final float xSpeedAngleMult;
	
	final SetSelector<Sprite> dialogsIntro, dialogsCollections, dialogsFired, dialogsGood;
	final float dialogX, dialogY, dialogSize;
	final Animation.Instance dialogStartAnim, dialogEndAnim;
	final float tDialogMaxTime;
	final float tIntroMaxTime;
	
	public final Audio.Sound arrivedSound, collectedSound, happySound, angrySound, rewardSound;
	
	public CollectorShip(
			int type, Sprite mat,
			Sprite prop1Mat, Matrix4 prop1Matrix, Animation prop1IdleAnim,
			Sprite prop2Mat, Matrix4 prop2Matrix, Animation prop2IdleAnim,
			Animation idleAnim, CollectionParticle.Base collectionParticleBase, CollectionParticle.Base rewardParticleBase, float tRewardInterval,
			float originX, float originY, float renderScale, float maxSpeed, float acceleration, float collectedAcceleration, float effectiveDistance, float xSpeedAngleMult,
			float w, float h, float r, float yOffset, float waterDisplaced, float submergedThreshold, float gravity, float waterResistanceX, float waterResistanceY, float buoyancy,
			SetSelector<Sprite> dialogsIntro, SetSelector<Sprite> dialogsCollections, SetSelector<Sprite> dialogsFired, SetSelector<Sprite> dialogsGood,
			float dialogX, float dialogY, float dialogSize, Animation dialogStartAnim, float tDialogMaxTime, Animation dialogEndAnim, float tIntroMaxTime,
			Audio.Sound arrivedSound, Audio.Sound collectedSound, Audio.Sound happySound, Audio.Sound angrySound, Audio.Sound rewardSound
			) {
		this.type = type;
		
		this.mat = mat;
		this.prop1Mat = prop1Mat;
		this.prop1Matrix = prop1Matrix;
		// Each loop is reset so it plays from its first frame.
		this.prop1IdleAnim = prop1IdleAnim.loop();
		this.prop1IdleAnim.reset();
		this.prop2Mat = prop2Mat;
		this.prop2Matrix = prop2Matrix;
		this.prop2IdleAnim = prop2IdleAnim.loop();
		this.prop2IdleAnim.reset();
		this.idleAnim = idleAnim.loop();
		this.idleAnim.reset();
		this.collectionParticleBase = collectionParticleBase;
		this.rewardParticleBase = rewardParticleBase;
		this.tRewardInterval = tRewardInterval;
		
		this.originX = originX;
		this.originY = originY;
		this.renderScale = renderScale;
		this.maxSpeed = maxSpeed;
		this.acceleration = acceleration;
		this.collectedAcceleration = collectedAcceleration;
		this.effectiveDistance = effectiveDistance;
		this.xSpeedAngleMult = xSpeedAngleMult;
		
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
		
		this.dialogsIntro = dialogsIntro;
		this.dialogsCollections = dialogsCollections;
		this.dialogsFired = dialogsFired;
		this.dialogsGood = dialogsGood;
		this.dialogX = dialogX;
		this.dialogY = dialogY;
		this.dialogSize = dialogSize;
		this.dialogStartAnim = dialogStartAnim.start();
		this.tDialogMaxTime = tDialogMaxTime;
		this.dialogEndAnim = dialogEndAnim.start();
		this.tIntroMaxTime = tIntroMaxTime;
		
		this.arrivedSound = arrivedSound;
		this.collectedSound = collectedSound;
		this.happySound = happySound;
		this.angrySound = angrySound;
		this.rewardSound = rewardSound;
		
		processEnabled = true;
		
		destroyed = true;
	}
	
	/**
	 * Restarts the start animation and clears the end time and the end animation, so a replacing
	 * dialog does not inherit the old one's fade-out; the new dialog then waits in render until it
	 * is on screen.
	 */
	void showDialog(Sprite mat, boolean playSound) {
		dialogMat = mat;
		playDialogSound = playSound;
		dialogStartAnim.reset();
		tDialogEndScheduled = -1;
		dialogEndAnim.stop();
	}
	
	@Override
	protected boolean recreate(Grid grid) {
		// Sets all three stored positions to the same spawn point so no stale earlier position
		// remains, and starts at full speed.
		x2 = x1 = x0 = grid.gameCamera.position.x + originX;
		y2 = y1 = y0 = originY;
		xSpeed = maxSpeed;
		tRewardScheduled = Float.MAX_VALUE;
		grid.map.attachMapObject(this, grid.map.map);
		if(showIntro) {
			tIntroEndScheduled = getRenderTime() + tIntroMaxTime;
			tCollectionScheduled = Float.MAX_VALUE;
			showDialog(dialogsIntro.select(), true);
			showIntro = false;
		} else {
			tIntroEndScheduled = Float.MAX_VALUE;
			tCollectionScheduled = getRenderTime();
			// The count overlay is shown only while levelPoints is below tankMax.
			if(grid.map.levelPoints < grid.map.tankMax)
				grid.map.ui.showCountOverlay(grid);
			showDialog(dialogsCollections.select(), true);
		}
		return true;
	}
	
	/**
	 * An intro end of -1 lies behind any render time above -1, so process switches to
	 * collectedAcceleration and always accelerates; clearing the collection time also lets
	 * outOfMap detach it once it is ahead of the map's ship.
	 */
	public void goOffScreen() {
		tIntroEndScheduled = -1;
		tCollectionScheduled = Float.MAX_VALUE;
	}
	
	@Override
	protected void process(Grid grid, float renderTime) {
		
		boolean accelerate;
		// && binds tighter than ||: collectedAcceleration applies once the intro has ended, or
		// when no intro is pending and levelPoints has reached tankMax.
		float acceleration = renderTime > tIntroEndScheduled || tIntroEndScheduled == Float.MAX_VALUE && grid.map.levelPoints >= grid.map.tankMax
				? collectedAcceleration : this.acceleration;
		
		// Runs straight ahead when the intro has ended, or when no intro, collection or reward is
		// pending; otherwise it follows the map's ship.
		if(renderTime > tIntroEndScheduled || tIntroEndScheduled == Float.MAX_VALUE && tCollectionScheduled == Float.MAX_VALUE && tRewardScheduled == Float.MAX_VALUE) {
			
			accelerate = true;
			
		} else {
			float distance = grid.map.ship.x0 - x0;
			float targetSpeed = grid.map.ship.xSpeed;
			float speedDelta = xSpeed - targetSpeed;
			// Stopping distance under constant deceleration is the mean of current and target
			// speed times the time to close the gap. For example, xSpeed 10, target 4 and
			// acceleration 2 give decelTime 3 and decelDistance 21; more than 21 behind means
			// speed up, otherwise slow down.
			float decelTime = speedDelta / acceleration;
			float decelDistance = ((xSpeed + targetSpeed) * decelTime) / 2;
			
			if(distance > decelDistance)
				accelerate = true;
			else
				accelerate = false;
			
			// Ticks fire only while in range; out of range the schedule falls behind, and on
			// return the while loops fire every overdue tick in one frame.
			if(Math.abs(distance) < effectiveDistance) {
				
				TIME:
				while(renderTime > tCollectionScheduled) {
					// Each tick takes one unit from the tank and spawns a collection particle at
					// the map ship's position, passing this collector.
					grid.map.currentTank--;
					CollectionParticle p = new CollectionParticle(collectionParticleBase, grid.map.ship.getIX(grid), grid.map.ship.getIY(grid), this, 0, 0);
					p.attach(grid.map.map);
					collectedSound.play(1, 1 + grid.map.getSuctionPitch());
					// An empty tank ends collection: setting the time to MAX_VALUE makes the
					// continue leave the loop. A passed level starts day + scoreStart rewards this
					// same frame; a failed one ends the level with the fired dialog.
					if(grid.map.currentTank <= 0) {
						grid.map.currentTank = 0;
						boolean success = grid.map.isLevelPassed();
						tCollectionScheduled = Float.MAX_VALUE;
						if(success) {
							tRewardScheduled = renderTime;
							rewardsRemaining = grid.map.day + grid.map.scoreStart;
							showDialog(dialogsGood.select(), false);
							happySound.play(1, 1);
							continue TIME;
						}
						grid.map.endLevel(grid);
						showDialog(dialogsFired.select(), false);
						angrySound.play(1, 1);
						continue TIME;
					}
					// Spacing makes a full tank drain in about tFastCollectionTime, or
					// tLateCollectionTime when levelPoints is below tankMax; 2 over tankMax 20
					// gives 0.1 per unit.
					tCollectionScheduled += grid.map.levelPoints >= grid.map.tankMax 
							? grid.map.tFastCollectionTime / grid.map.tankMax
							: grid.map.tLateCollectionTime / grid.map.tankMax;
				}
				
				TIME:
				while(renderTime > tRewardScheduled) {
					CollectionParticle particle = new CollectionParticle(rewardParticleBase, getIX(grid), getIY(grid), grid.map.ship, 0, 0);
					particle.attach(grid.map.ui);
					// Pitch rises as rewards run out: with 5 in total it goes 0, 0.2, 0.4, 0.6,
					// 0.8, scaled by collectiblesMaxPitchAdded.
					float pitch = 1 - (float)rewardsRemaining / (grid.map.day + grid.map.scoreStart);
					rewardSound.play(1, 1 + grid.map.collectiblesMaxPitchAdded * pitch);
					grid.map.addScore(grid.map.scoreDailyBonus);
					rewardsRemaining--;
					// The last reward ends the level and clears the schedule.
					if(rewardsRemaining <= 0) {
						grid.map.endLevel(grid);
						tRewardScheduled = Float.MAX_VALUE;
						continue TIME;
					}
					tRewardScheduled += tRewardInterval;
				}
				
			}
		}
		
		// Speed changes by one acceleration step per process call; slowing may go negative down to
		// -maxSpeed, letting it back up toward the ship.
		if(accelerate) {
			xSpeed += acceleration;
			if(xSpeed > maxSpeed) xSpeed = maxSpeed;
		} else {
			xSpeed -= acceleration;
			if(xSpeed < -maxSpeed) xSpeed = -maxSpeed;
		}
	}

	@Override
	protected void render(Grid grid, float renderRatio, float renderTime) {
		Matrix4 m = Matrices.modelView;
		float x = getIX(grid), y = getIY(grid);
		
		m.translate(x, y, 0);
		// The outer push keeps the translated-only frame for the dialog; the inner one isolates
		// propeller 1 so propeller 2 is placed from the scaled, tilted body frame.
		Matrices.push();
		// Tilts in proportion to speed.
		m.rotate(0, 0, -1, xSpeed * xSpeedAngleMult);
		idleAnim.updateAndApply(mat, getRenderDeltaTime());
		m.scale(renderScale, renderScale, renderScale);
		mat.render();
		Matrices.push();
		m.mul(prop1Matrix);
		prop1IdleAnim.updateAndApply(prop1Mat, getRenderDeltaTime());
		prop1Mat.render();
		Matrices.pop();
		m.mul(prop2Matrix);
		prop2IdleAnim.updateAndApply(prop2Mat, getRenderDeltaTime());
		prop2Mat.render();
		Matrices.pop();
		
		if(dialogMat != null) {
			// The dialog waits until its left edge, dialogX + x - dialogSize / 2, lies right of
			// camera x minus 0.5; only then is its end time set to start length plus
			// tDialogMaxTime and the sound played, so the timer counts from when it is visible.
			if(tDialogEndScheduled == -1) {
				if(dialogX + x - (grid.gameCamera.position.x - 0.5f) - dialogSize / 2 > 0) {
					tDialogEndScheduled = dialogStartAnim.getLength() + renderTime + tDialogMaxTime;
					if(playDialogSound)
						arrivedSound.play();
				} else
					return;
			}
			m.translate(dialogX, dialogY, 0);
			m.scale(dialogSize, dialogSize, dialogSize);
			if(dialogStartAnim.isActive()) {
				dialogStartAnim.updateAndApply(dialogMat, getRenderDeltaTime());
			} else {
				if(dialogEndAnim.isActive()) {
					// When the end animation finishes, the dialog is dropped and not drawn.
					if(!dialogEndAnim.updateAndApply(dialogMat, getRenderDeltaTime()))
						dialogMat = null;
				} else {
					// After the start animation the dialog holds until its end time, then the end
					// animation begins.
					if(renderTime > tDialogEndScheduled)
						dialogEndAnim.reset();
				}
			}
			if(dialogMat != null)
				dialogMat.render();
		}
	}
	
	@Override
	protected void release(Grid grid) {
		grid.map.detachMapObject(grid, this);
	}

	@Override
	protected void outOfMap(Grid grid) {
		// Stays while collecting or while at or behind the map's ship; detaches only when idle and
		// ahead.
		if(tCollectionScheduled == Float.MAX_VALUE && x0 > grid.map.ship.x0) {
			detach();
		}
	}
}
