/*
 * Factories for surface and underwater obstacle definitions: helmets, money bags and mines. Each
 * public create method loads its sprite and picks a render scale. Only the mine methods also build
 * an exploding debris definition. Each then hands off to createFloatingObstacle or
 * createSubmergedObstacle, which build a StaticObject.Base from the shared static coefficients
 * plus sizes computed from the render scale.
 */
package com.evmerex.game9.gb;

import game9.grid.Constants;
import game9.grid.Debris;
import game9.grid.StaticObject;

import sengine.calc.Range;
import sengine.graphics2d.Sprite;

public class GBStaticObjects {
	
	// static coefficients
	static final boolean		hasScore				= false;
	static final float			r						= 0.15f;
	static final float			yOffset					= -0.105000004f;
	static final float			waterDisplaced			= 0.05f;
	static final float			submergedThreshold		= 0.30f;
	static final float			gravity					= 0.006f;
	static final float			waterResistanceX		= 0.0f;
	static final float			waterResistanceY		= 0.32f;
	
	/**
	 * The helmet and money factories pass a null debris base. Only the mine factories supply
	 * debris, through GBDebris.createExplodyDebris.
	 */
	public static StaticObject.Base createFloatingHelmet() {
		// helmet
		final Sprite			mat						= Sprite.load("sniffles/helmet.png.SimpleMaterial");
		final float				actualRenderScale		= 0.10f;
		final Debris.Base		debrisBase				= null;
		
		// Return helmet
		return createFloatingObstacle(Constants.TYPE_HELMET, mat, actualRenderScale, debrisBase);
	}

	public static StaticObject.Base createSubmergedHelmet() {
		// helmet
		final Sprite			mat						= Sprite.load("sniffles/helmet.png.SimpleMaterial");
		final float				actualRenderScale		= 0.10f;
		final Debris.Base		debrisBase				= null;
		
		// Return helmet
		return createSubmergedObstacle(Constants.TYPE_HELMET, mat, actualRenderScale, debrisBase);
	}

	public static StaticObject.Base createFloatingMoney() {
		// money bag sign
		final Sprite			mat						= Sprite.load("maps/coin-bag.png.SimpleMaterial");
		// Money renders at 0.07, against 0.10 for helmets and 0.13 for mines. The value also sets
		// the collision width through w in the builders.
		final float				actualRenderScale		= 0.07f;
		final Debris.Base		debrisBase				= null;
		
		// Return money bag
		return createFloatingObstacle(Constants.TYPE_MONEY, mat, actualRenderScale, debrisBase);
	}

	public static StaticObject.Base createSubmergedMoney() {
		// money bag sign
		final Sprite			mat						= Sprite.load("maps/coin-bag.png.SimpleMaterial");
		final float				actualRenderScale		= 0.07f;
		final Debris.Base		debrisBase				= null;
		
		// Return money bag
		return createSubmergedObstacle(Constants.TYPE_MONEY, mat, actualRenderScale, debrisBase);
	}

	public static StaticObject.Base createFloatingBomb() {
		// floating mine
		final Sprite			mat						= Sprite.load("maps/mine.png.SimpleMaterial");
		final float				actualRenderScale		= 0.13f;
		final Sprite			debrisMat				= Sprite.load("maps/mine-particle.png.SimpleMaterial");
		// Each call builds a separate debris definition from the mine particle sprite.
		final Debris.Base		debrisBase				= GBDebris.createExplodyDebris(debrisMat);
		
		// Return floating mine
		return createFloatingObstacle(Constants.TYPE_BOMB, mat, actualRenderScale, debrisBase);
	}
	
	public static StaticObject.Base createSubmergedBomb() {
		// submerged mine
		final Sprite			mat						= Sprite.load("maps/mine.png.SimpleMaterial");
		final float				actualRenderScale		= 0.13f;
		final Sprite			debrisMat				= Sprite.load("maps/mine-particle.png.SimpleMaterial");
		final Debris.Base		debrisBase				= GBDebris.createExplodyDebris(debrisMat);
		
		// Return submerged mine
		return createSubmergedObstacle(Constants.TYPE_BOMB, mat, actualRenderScale, debrisBase);
	}
	
	/**
	 * Public, so callers may pass any type and sprite. renderScale becomes Range(s, 0.04 × s); for
	 * example, a helmet at 0.10 gives Range(0.10, 0.004).
	 */
	public static StaticObject.Base createFloatingObstacle(int type, Sprite mat, float actualRenderScale, Debris.Base debrisBase) {
		// obstacle that stays on the surface
		final Range				renderScale				= new Range(actualRenderScale, 0.04f * actualRenderScale);
		// Width is half the render scale, and height multiplies it by the sprite's length field. A
		// 0.13 mine with length 1 gets w = h = 0.065.
		final float				w						= actualRenderScale / 2.0f;
		final float				h						= w * mat.length;
		// This buoyancy, 0.028, is about 5.8 times the submerged builder's 0.0048. It is the only
		// value that differs between the two builders.
		final float				buoyancy				= 0.027999999f;
		final float				spawnY					= 0.28125f;
		final float				ySpeedRotateMult		= 5000.0f;
		
		// Return obstacle
		return new StaticObject.Base(hasScore, type, mat, debrisBase, renderScale, w, h, r, yOffset, waterDisplaced, submergedThreshold, gravity, waterResistanceX, waterResistanceY, buoyancy, spawnY, ySpeedRotateMult);
	}
	
	/**
	 * Identical to createFloatingObstacle except for the lower buoyancy. Edits to sizes, spawn
	 * height or rotation need making in both.
	 */
	public static StaticObject.Base createSubmergedObstacle(int type, Sprite mat, float actualRenderScale, Debris.Base debrisBase) {
		// obstacle that floats below the surface
		final Range				renderScale				= new Range(actualRenderScale, 0.04f * actualRenderScale);
		final float				w						= actualRenderScale / 2.0f;
		final float				h						= w * mat.length;
		final float				buoyancy				= 0.0047999998f;
		final float				spawnY					= 0.28125f;
		final float				ySpeedRotateMult		= 5000.0f;
		
		// Return obstacle
		return new StaticObject.Base(hasScore, type, mat, debrisBase, renderScale, w, h, r, yOffset, waterDisplaced, submergedThreshold, gravity, waterResistanceX, waterResistanceY, buoyancy, spawnY, ySpeedRotateMult);
	}
}
