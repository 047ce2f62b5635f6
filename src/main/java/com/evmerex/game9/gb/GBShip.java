/*
 * Builds the player Ship definition. createShip loads the body, engine, propeller, driver and
 * wheel sprites and four sounds. It defines the part placements, idle animations and movement and
 * water tuning as local finals, then passes them all by position to the Ship constructor. Every
 * call runs Sprite.load and Sound.load again and returns a new Ship.
 */
package com.evmerex.game9.gb;

import com.badlogic.gdx.math.Matrix4;

import game9.grid.Constants;
import game9.grid.Ship;

import sengine.animation.Animation;
import sengine.animation.RotateAnim;
import sengine.animation.ScaleAnim;
import sengine.audio.Audio;
import sengine.audio.Sound;
import sengine.calc.ConstantGraph;
import sengine.calc.Range;
import sengine.calc.SineGraph;
import sengine.graphics2d.Sprite;

public class GBShip {
	
	/**
	 * Ship receives its arguments by position only. Any value added or reordered here must match
	 * the Ship constructor's parameter order exactly. Many floats sit side by side, so a swap
	 * would still compile.
	 */
	public static Ship createShip(){
		// Ship
		final int		 	type 					= Constants.TYPE_SHIP;
		final Sprite		bodyMaterial			= Sprite.load("sniffles/body.png.SimpleMaterial");
		// In libGDX, translate followed by scale multiplies on the right. Points are first scaled
		// by 0.54 about their own origin and then offset by (-0.30, -0.33). The propeller, driver,
		// wheel and helmet matrices follow the same order.
		final Matrix4 		engineOriginPos			= new Matrix4().translate(-0.30f, -0.33f, 0).scale(0.54f, 0.54f, 0.54f);
		final Matrix4 		engineRenderPos			= new Matrix4().translate(-0.20f, 0.00f, 0);
		final float			engineScale				= 0.54f;
		final Sprite		engineMat				= Sprite.load("sniffles/engine.png.SimpleMaterial");
		final Matrix4		propPos					= new Matrix4().translate(-0.5f, 0, 0).scale(0.22f, 0.22f, 0.22f);
		final Sprite		propMat					= Sprite.load("sniffles/propeller.png.SimpleMaterial");
		// ScaleAnim of length 1.0 in which the first graph holds at 1 and only the second, a sine
		// graph, varies.
		final Animation		propIdleAnim			= new ScaleAnim(
			1.0f,
			new ConstantGraph(1.0f, 1.0f),
			new SineGraph(1.0f, 1.0f, 0.0f, null, null, null)
		);
		final float			driverScale				= 0.55f;
		// driverScale is used on all three axes, so the driver sprite scales uniformly before
		// being moved to (-0.05, 0.26).
		final Matrix4		driverPos				= new Matrix4().translate(-0.05f, 0.26f, 0).scale(driverScale, driverScale, driverScale);
		final Sprite		driverMat				= Sprite.load("sniffles/sniffles.png.SimpleMaterial");
		final float			wheelScale				= 0.25f;
		final Matrix4 		wheelPos				= new Matrix4().translate(0.24f, 0.15f, 0).scale(wheelScale, wheelScale, wheelScale);
		final Sprite		wheelMat				= Sprite.load("sniffles/wheel.png.SimpleMaterial");
		final Animation		wheelIdleAnim			= new RotateAnim(
			3.0f,
			new SineGraph(1.0f, 1.0f, 0.0f, new ConstantGraph(30.0f, 1.0f), null, null)
		);
		final Matrix4		helmetPos				= new Matrix4().translate(-0.04255319f, 0.3478261f, 0).scale(0.9680851f, 0.9680851f, 0.9680851f);
		final float			renderScale				= 0.08f;
		final float			acceleration			= 0.0002f;
		// Derived from acceleration: 0.0002 × 3 = 0.0006, so changing acceleration also changes
		// this.
		final float 		deceleration			= acceleration * 3.0f;
		// Each of these three arrays has three entries, written in columns so that the entries at
		// one index read together. A gear added to one array needs an entry in all three.
		final float[]		gearSpeeds				= new float[]					{ 0.004f,		0.01f,		0.02f };
		final float[]		propAnimSpeeds			= new float[]					{ 1.0f,			0.5f,		0.25f };
		final float[]		tGearShiftTimes			= new float[]					{ 2.0f,			4.0f,		10.0f };
		final float			engineYSpeedAngleMult	= -1400.0f;
		final float			engineAngleMax			= 90.0f;
		final float			driverYSpeedYMult		= -20.0f;
		final float			driverYMax				= 0.3f;
		final float			shipXSpeedAngleMult		= 1000.0f;
		final float			shipAngleMax			= 25.0f;
		final float			waterResistanceYNormal	= 0.32f;
		
		final float			w						= 0.2f;
		// Derived from w: 0.2 × 0.3 = 0.06.
		final float			h						= w * 0.3f;
		final float			r						= 0.2f;
		// Depends on r: 0.06 - 0.2 = -0.14, so changing r shifts this offset too.
		final float			yOffset					= 0.06f - r;
		final float			waterDisplaced			= 0.10f;
		final float			submergedThreshold		= 0.30f;
		final float			gravity					= 0.010f;
		final float			waterResistanceX		= 0.0f;
		final float			buoyancy				= 0.048f;
		final float			spawnY					= 1f;
		final float			touchYDistance			= 0.005f;
		final float			tJumpMinInterval		= 0.5f;
		// Derived from buoyancy: 0.048 × 0.80 = 0.0384.
		final float			submergeYAcceleration	= buoyancy * 0.80f;
		final float			jumpYAcceleration		= 0.072f;
		
		// The collection point is written in unscaled sprite units and multiplied by renderScale
		// 0.08. That gives x ≈ 0.0315 here and y ≈ -0.0538 on the next line, so changing
		// renderScale moves it.
		final float			collectionX				= 0.39361703f * renderScale - 0.00f;
		final float			collectionY				= -0.67193675f * renderScale - 0.00f;
		
		final Range			submergeAmount			= new Range(4.0f, 6.0f);;
		
		final Audio.Sound	engineShiftSound		= Sound.load("sounds/engine-start.ogg");
		final Audio.Sound	waterSplashSound		= Sound.load("sounds/splash1.ogg");
		final Audio.Sound	jumpSound				= Sound.load("sounds/jump.wav");
		final Audio.Sound	submergeSound			= Sound.load("sounds/jump-reversed.wav");
		final float			tCollectionInterval		= 0.05f;
		
		// Return ship
		return new Ship(type, bodyMaterial, engineOriginPos, engineRenderPos, engineMat, propPos, propMat, propIdleAnim, driverPos, driverMat, wheelPos, wheelMat, wheelIdleAnim, helmetPos, collectionX, collectionY, renderScale, acceleration, deceleration, gearSpeeds, propAnimSpeeds, tGearShiftTimes, engineYSpeedAngleMult, engineAngleMax, driverYSpeedYMult, driverYMax, shipXSpeedAngleMult, shipAngleMax, waterResistanceYNormal, submergeYAcceleration, jumpYAcceleration, w, h, r, yOffset, waterDisplaced, submergedThreshold, gravity, waterResistanceX, buoyancy, spawnY, touchYDistance, tJumpMinInterval, tCollectionInterval, submergeAmount, engineShiftSound, waterSplashSound, jumpSound, submergeSound);
	}
}
