/*
 * Builds Debris.Base configurations for a burst of spinning pieces and for an overturned animal.
 * Physics, radius and type are static constants shared by both factories; each factory sets only
 * the spin, speed ranges, scale and amount.
 */
package com.evmerex.game9.gb;

import game9.grid.Constants;
import game9.grid.Debris;

import sengine.animation.Animation;
import sengine.animation.RotateAnim;
import sengine.calc.QuadraticGraph;
import sengine.calc.Range;
import sengine.graphics2d.Sprite;

public class GBDebris {
	static final float
			submergedThreshold = 0.3f, buoyancy = 0.028f,
			waterResistanceX = 0.12f, waterResistanceY = 0.12f,
			waterDisplaced = 0.05f, gravity = 0.006f;
	
	static final float r = 0.15f, yOffset = -r;
	
	static final int type = Constants.TYPE_DEBRIS;
	
	public static Debris.Base createExplodyDebris(Sprite mat){
		
		// Six turns (2160 degrees) on a quadratic curve.
		Animation anim = new RotateAnim(1, 
				new QuadraticGraph(0, 360*6, 1, 0, true));
		Range animLength = new Range(3, 2);
		Range xSpeedMultiplier = new Range(1, 2);
		Range addXSpeed = new Range(0.012f, 0.008f, true);
		Range addYSpeed = new Range(0.04f, 0.04f);
		Range rotate = new Range(0, 360);
		Range renderScale = new Range(0.03f, 0.03f);
		// w and h use only the range minimum: 0.03 / 2 = 0.015.
		float w = renderScale.min/2; 
		float h = w * mat.length;
		Range amount = new Range(3, 3);
		
		Debris.Base base = new Debris.Base(type, mat, anim, animLength, xSpeedMultiplier, addXSpeed, addYSpeed, 
				renderScale, rotate, w, h, r, yOffset, 
				waterDisplaced, submergedThreshold, gravity, waterResistanceX, waterResistanceY, buoyancy, 
				amount);
		return base;
	}
	
	public static Debris.Base createOverturnedAnimalDebris(Sprite mat, float actualRenderScale){
		
		// Two and a half turns (900 degrees), with a rotate range of 0 and 10 instead of the
		// explody debris's 0 and 360.
		Animation anim = new RotateAnim(1, 
				new QuadraticGraph(0, 360*2.5f, 1, 0, true));
		Range animLength = new Range(1, 1);
		Range xSpeedMultiplier = new Range(1, 2);
		Range addXSpeed = new Range(0.012f, 0.008f);
		Range addYSpeed = new Range(0.04f, 0.04f);
		Range rotate = new Range(0, 10, true);
		// The spread is 4% of the caller's scale, and w again uses only the minimum.
		Range renderScale = new Range(actualRenderScale, actualRenderScale*0.04f);
		float w = renderScale.min/2; 
		float h = w * mat.length;
		Range amount = new Range(1, 0);
		
		Debris.Base base = new Debris.Base(type, mat, anim, animLength, xSpeedMultiplier, addXSpeed, addYSpeed, 
				renderScale, rotate, w, h, r, yOffset, 
				waterDisplaced, submergedThreshold, gravity, waterResistanceX, waterResistanceY, buoyancy, amount);
		return base;
	}

}
