/*
 * Builds the configuration objects for the small fish, large fish and pelican pickups, and for the
 * particle effects shown when something is collected. Tuning values and animations are static
 * fields shared across the bases the factories return, so every fish built here points at the same
 * swim, flip and note animation objects. Each fish and pelican factory loads its sprites and
 * sounds, derives size and collision values from one render scale, and passes everything by
 * position into Collectible.Base. The particle factories read the public approach graphs at the
 * moment they are called.
 */
package com.evmerex.game9.gb;

import com.badlogic.gdx.math.Matrix4;

import game9.grid.Collectible;
import game9.grid.CollectionParticle;
import game9.grid.Constants;
import game9.grid.Note;

import sengine.animation.Animation;
import sengine.animation.CompoundAnim;
import sengine.animation.FadeAnim;
import sengine.animation.MoveAnim;
import sengine.animation.NullAnim;
import sengine.animation.RotateAnim;
import sengine.animation.ScaleAnim;
import sengine.animation.SequenceAnim;
import sengine.audio.Audio;
import sengine.audio.Sound;
import sengine.calc.CompoundGraph;
import sengine.calc.ConstantGraph;
import sengine.calc.Graph;
import sengine.calc.LinearGraph;
import sengine.calc.QuadraticGraph;
import sengine.calc.Range;
import sengine.calc.SineGraph;
import sengine.graphics2d.Sprite;

public class GBCollectibles {
	static final float actualMaxSpeed = 0.016f;
	static final float actualIdleSpeed = -0.004f;
	static final float actualAcceleration = 0.0032f;
	
	/**
	 * Each Range pairs a base value with a spread a twentieth as large: 0.016 and 0.0008 for
	 * speed, and -0.004 and -0.0002 for idle speed, so the idle spread keeps the negative sign.
	 */
	static final Range maxSpeed = new Range(actualMaxSpeed, actualMaxSpeed/20);
	static final Range idleSpeed = new Range(actualIdleSpeed,actualIdleSpeed/20);
	/**
	 * Acceleration is split 60/40: 0.0032 × 0.6 = 0.00192 and 0.0032 × 0.4 = 0.00128, which add
	 * back up to 0.0032.
	 */
	static final Range acceleration = new Range(actualAcceleration*0.6f,actualAcceleration*0.4f);
	
	/**
	 * The same two sine scale graphs are rebuilt as separate objects inside swimmingAnim, so
	 * editing these values does not change the swimming stretch.
	 */
	static final Animation swimIdleAnim = new ScaleAnim(0.7f, 
			new SineGraph(1,1,0, 
					new ConstantGraph(0.20f, 1), 
					new ConstantGraph(1.0f, 1), null), 
			new SineGraph(1,1,0.5f, 
					new ConstantGraph(0.35f, 1), 
					new ConstantGraph(1.0f, 1), null));
	
	/**
	 * Length 0.55 with equal weights: the X offset rises quadratically from 0 to 0.7 over the
	 * first 0.4 of the graph, then falls linearly back to 0 over the remaining 0.6 (0.4 + 0.6 =
	 * 1), while Y stays at 0.
	 */
	static final Animation swimmingAnim = new CompoundAnim(0.55f, new Animation[] {
			new MoveAnim(1, 
					new CompoundGraph(new Graph[] {
							new QuadraticGraph(0, 0.7f, 0.4f, 0, true),
							new LinearGraph(0.7f, 0, 0.6f)}, false), 
					new ConstantGraph(0, 1)), 
			new ScaleAnim(1, 
					new SineGraph(1,1,0, 
							new ConstantGraph(0.20f, 1), 
							new ConstantGraph(1.0f, 1), null), 
					new SineGraph(1,1,0.5f, 
							new ConstantGraph(0.35f, 1), 
							new ConstantGraph(1.0f, 1), null))
	}, new float[] {1, 1});	
	
	static final float waterResistanceX = 0.04f,
			waterResistanceY = 0.32f;
	static final float swimmingStretchX = 0.20f, swimmingStretchY = 0.35f,
	 			swimmingMaxX = 0.7f, submergedThreshold = 0.3f;
	static final float waterDisplaced = 0.05f;
	static final boolean hasScore = true;
	/**
	 * Runs for 0.25 + 0.6 + 0.3 = 1.15 in total. Opacity reaches 1 in the first quarter and scale
	 * overshoots to 1.5 before settling at 1, then the note holds, then it fades linearly to 0.
	 */
	static final Animation alertNoteLifeAnim = new SequenceAnim(
			new CompoundAnim(0.25f, new Animation[] {
				new FadeAnim(1, new CompoundGraph(new Graph[] {
						new LinearGraph(0,1,0.25f),
						new ConstantGraph(1,0.75f)}, false)),
				new ScaleAnim(1, 
						new CompoundGraph(new Graph[] {
								new QuadraticGraph(0, 1.5f, 0.25f, 0, true),
								new LinearGraph(1.5f,1.0f, 0.75f)}, false))
			}, new float[] {1, 1}),
			new NullAnim(0.6f),
			new FadeAnim(0.3f, new LinearGraph(1,0,1))
	);
	/**
	 * Eight constant segments of 0.2 alternate the scale between 1 and 0, so the note blinks
	 * before the same hold and fade used by the alert note.
	 */
	static final Animation ecapeNoteLifeAnim = new SequenceAnim(
			new ScaleAnim(1, 
					new CompoundGraph(new Graph[] {
							new ConstantGraph(1, 0.2f),
							new ConstantGraph(0, 0.2f),
							new ConstantGraph(1, 0.2f),
							new ConstantGraph(0, 0.2f),
							new ConstantGraph(1, 0.2f),
							new ConstantGraph(0, 0.2f),
							new ConstantGraph(1, 0.2f),
							new ConstantGraph(0, 0.2f)
							}, false)),
			new NullAnim(0.6f),
			new FadeAnim(0.3f, new LinearGraph(1,0,1)
	));
	/**
	 * The two note bases share three of their ranges and differ in the third range and in the life
	 * animation: 0.01 and 0.005 for the alert note, 0.03 and 0.01 for the warning note.
	 */
	static final Note.Base alertedNote = new Note.Base(Sprite.load("mainui/alert-note.png.SimpleMaterial"), 
			new Range(-0.05f,-0.1f), new Range(0,0.07f),
			new Range(0.01f, 0.005f), new Range(0, 20), alertNoteLifeAnim);
	static final Note.Base warningNote = new Note.Base(Sprite.load("mainui/escape-note.png.SimpleMaterial"), 
			new Range(-0.05f,-0.1f), new Range(0,0.07f),
			new Range(0.03f, 0.01f), new Range(0, 20), ecapeNoteLifeAnim);

	final static float flipJumpHeight = 0.6f;
	final static float flyingMaxX = 0.2f;
	static final float noteFlickerInterval = 0.2f;
	static final float noteSizeMax = 1.5f;
	/**
	 * X stays at 0, so only the vertical sine movement plays. The pelican uses this animation for
	 * both idle and fleeing.
	 */
	static final Animation flyingAnim = new MoveAnim(1, 
			new ConstantGraph(0, 1), 
			new SineGraph(1,1,0, 
					new ConstantGraph(0.20f, 1), null, null));
	/**
	 * These fields are public and mutable. The particle factories read them when they build a
	 * base, so reassigning them affects only bases created afterwards. Both axes start as equal
	 * quadratic curves from 0 to 1, but they are separate objects.
	 */
	public static Graph approachXGraph = new QuadraticGraph(0,1,1,0,true);
	public static Graph approachYGraph = new QuadraticGraph(0,1,1,0,true);
	
	static final float maxShipDistance = 0.6f;
	
	/**
	 * Scale pops from 1 to 1.2 in the first 0.1, then shrinks linearly to 0 over the last 0.9. At
	 * the same time, rotation sweeps from 0 to 1080 degrees (three turns) on a quadratic curve.
	 */
	public static CollectionParticle.Base createCollectionParticle(Sprite mat, float renderScale,
			boolean addPoints){
		Animation animation = new CompoundAnim(1, new Animation[] {
						new ScaleAnim(1, 
								new CompoundGraph(new Graph[] {
										new QuadraticGraph(1, 1.2f,0.1f, 0, true),
										new LinearGraph(1.2f,0, 0.9f)
										}, false)
								),
						new RotateAnim(1, 
								new QuadraticGraph(0, 360*3, 1, 0, false)
						)}, new float[] {1, 1});
		Range tEffectTime = new Range(0.4f, 0.2f);
		CollectionParticle.Base base = new CollectionParticle.Base(mat, 
				renderScale, addPoints,
				approachXGraph, approachYGraph, animation, tEffectTime);
		return base;
	}
	/**
	 * Unlike createCollectionParticle, this always passes addPoints as false. The scale grows over
	 * 0.15, holds for 0.7 and shrinks over 0.15, for a total of 1, with no rotation.
	 */
	public static CollectionParticle.Base createCoinParticle(Sprite mat, float renderScale){
		Animation animation = new ScaleAnim(1, 
				new CompoundGraph(new Graph[] {
						new QuadraticGraph(0, 1, 0.15f, 0, true),
						new ConstantGraph(1, 0.7f),
						new QuadraticGraph(1, 0, 0.15f, 0, false)
						}, false));
		Range tEffectTime = new Range(1f, 0);
		CollectionParticle.Base base = new CollectionParticle.Base(mat, 
				renderScale, false,
				approachXGraph, approachYGraph, animation, tEffectTime);
		return base;
	}
	/**
	 * Reuses the small fish sprite at scale 0.07. The collector ship calls this with false; the
	 * small fish and the pelican call it with true.
	 */
	public static CollectionParticle.Base createGenericCollectionParticle(boolean addPoints){
		return createCollectionParticle(Sprite.load("maps/small-fish.png.SimpleMaterial"), 
				0.07f, addPoints);
	}
	public static CollectionParticle.Base createCoinBagParticle(){
		return createCoinParticle(Sprite.load("maps/coin-bag.png.SimpleMaterial"), 
				0.07f);
	}
	
	/**
	 * X scale runs quadratically from 1 to -1 over 0.4 while Y holds at 1, which mirrors the
	 * sprite horizontally. All three collectible bases share this object.
	 */
	static final Animation flipAnim = new SequenceAnim(
			new ScaleAnim(0.4f, 
					new QuadraticGraph(1, -1,1, 0, true), 
					new ConstantGraph(1.0f, 1.0f)
					)
			);
	
	public static Collectible.Base createSmallFish(){
		Sprite mat = Sprite.load("maps/small-fish.png.SimpleMaterial");
		Sprite matEmpty = null;
		Sprite auxMat = null;
		Matrix4 auxPosition = null;
		Animation auxIdleAnim = null;
		boolean flipOnCollected = false;
		float actualRenderScale = 0.05f;
		// The spread is 5% of the base scale: 0.05 with 0.0025.
		Range renderScale = new Range(actualRenderScale,actualRenderScale*0.05f);
		// Sizes follow from the base scale: w = 0.025, h = w times the sprite's length, r = 0.05
		// and yOffset = -0.05.
		float w = actualRenderScale/2;
		float h = w * mat.length;
		float r = actualRenderScale;
		float yOffset = -r;
		float buoyancy = 0.028f, gravity = 0.006f;
		float spawnY = 0.534375f;
		CollectionParticle.Base collectionParticleBase = createGenericCollectionParticle(true);
		Animation fleeingAnim = swimmingAnim;
		Animation idleAnim = swimIdleAnim;
		Audio.Sound collectedSound = Sound.load("sounds/pop.ogg"), 
				flipSound = Sound.load("sounds/bubbles.ogg"),
				warningSound = Sound.load("sounds/warning-beep.ogg");
		
		
		// The arguments are positional and many of them are floats, so swapping two compiles
		// without error. Keep this order the same as in the large fish and pelican calls.
		Collectible.Base base = new Collectible.Base(hasScore, type, 
				mat, matEmpty, auxMat, auxPosition, auxIdleAnim, flipAnim, idleAnim, fleeingAnim, 
				collectionParticleBase, flipOnCollected, 
				maxShipDistance, renderScale, 
				maxSpeed, idleSpeed, acceleration, 
				w, h, r, yOffset, 
				waterDisplaced, submergedThreshold, 
				gravity, waterResistanceX, waterResistanceY, buoyancy, spawnY, 
				alertedNote, warningNote, 
				warningSound, collectedSound, flipSound);
		return base;
	}
	public static Collectible.Base createLargeFish(){
		Sprite mat = Sprite.load("maps/large-fish.png.SimpleMaterial");
		Sprite matEmpty = null;
		Sprite auxMat = null;
		Matrix4 auxPosition = null;
		Animation auxIdleAnim = null;
		boolean flipOnCollected = false;
		// A scale of 0.08 gives w = 0.04, r = 0.08 and a render scale spread of 0.004.
		float actualRenderScale = 0.08f;
		Range renderScale = new Range(actualRenderScale,actualRenderScale*0.05f);
		float w = actualRenderScale/2;
		float h = w * mat.length;
		float r = actualRenderScale;
		float yOffset = -r;
		// Buoyancy here is 0.0028, a tenth of the small fish's value, against the same gravity of
		// 0.006.
		float buoyancy = 0.0028f, gravity = 0.006f;
		float spawnY = 0.534375f;
		// Unlike the small fish, the collection effect reuses this fish's own sprite at its own
		// 0.08 scale.
		CollectionParticle.Base collectionParticleBase = createCollectionParticle(mat, actualRenderScale, true);
		Animation fleeingAnim = swimmingAnim;
		Animation idleAnim = swimIdleAnim;
		Audio.Sound collectedSound = Sound.load("sounds/pop.ogg"), 
				flipSound = Sound.load("sounds/bubbles.ogg"),
				warningSound = Sound.load("sounds/warning-beep.ogg");
		
		Collectible.Base base = new Collectible.Base(hasScore, type, 
				mat, matEmpty, auxMat, auxPosition, auxIdleAnim, flipAnim, idleAnim, fleeingAnim, 
				collectionParticleBase, flipOnCollected, 
				maxShipDistance, renderScale, 
				maxSpeed, idleSpeed, acceleration, 
				w, h, r, yOffset, 
				waterDisplaced, submergedThreshold, 
				gravity, waterResistanceX, waterResistanceY, buoyancy, spawnY, 
				alertedNote, warningNote, 
				warningSound, collectedSound, flipSound);
		return base;
	}
	public static Collectible.Base createPelican(){
		Sprite mat = Sprite.load("maps/pelican-body.png.SimpleMaterial");
		Sprite matEmpty = Sprite.load("maps/pelican-body-empty.png.SimpleMaterial");
		Sprite auxMat = Sprite.load("maps/pelican-wings.png.SimpleMaterial");
		float auxScale = 0.52238804f,
				auxX = -0.3557214f, auxY = 0.104477614f, 
				auxRotate = -17.1f;
		// Each Matrix4 call post-multiplies, so when drawn the wing is scaled first, then rotated,
		// then translated. Rotating -17.1 degrees about the -Z axis is the same as rotating 17.1
		// degrees about +Z.
		Matrix4 auxPosition = new Matrix4();
		
		auxPosition.translate(auxX, auxY, 0);
		auxPosition.rotate(0, 0, -1, auxRotate);
		auxPosition.scale(auxScale, auxScale, auxScale);
		// The wings stretch vertically from the bottom edge on a sine loop of length 0.5, with X
		// fixed at 1.
		Animation auxIdleAnim = 
				new ScaleAnim(0.5f, ScaleAnim.Location.BOTTOM, 
						new ConstantGraph(1, 1), new SineGraph(1,1,0,null, null, null));
		// Only the pelican sets this to true, and it is also the only factory that supplies a
		// matEmpty sprite and a wing overlay.
		boolean flipOnCollected = true;
		float actualRenderScale = 0.10f;
		Range renderScale = new Range(actualRenderScale,actualRenderScale*0.05f);
		float w = actualRenderScale/2;
		float h = w * mat.length;
		float r = actualRenderScale;
		float yOffset = -r;
		// Zero buoyancy and gravity, unlike both fish. spawnY 0.601875 sits above the fish's
		// 0.534375.
		float buoyancy = 0, gravity = 0;
		float spawnY = 0.601875f;
		
		CollectionParticle.Base collectionParticleBase = createGenericCollectionParticle(true);
		Animation fleeingAnim = flyingAnim;
		Animation idleAnim = flyingAnim;
		Audio.Sound collectedSound = Sound.load("sounds/pop.ogg"), 
				flipSound = Sound.load("sounds/quack.ogg"),
				warningSound = Sound.load("sounds/warning-beep.ogg");
		
		return new Collectible.Base(hasScore, type, 
				mat, matEmpty, auxMat, auxPosition, auxIdleAnim, flipAnim, idleAnim, fleeingAnim, 
				collectionParticleBase, flipOnCollected, 
				maxShipDistance, renderScale, 
				maxSpeed, idleSpeed, acceleration, 
				w, h, r, yOffset, 
				waterDisplaced, submergedThreshold, 
				gravity, waterResistanceX, waterResistanceY, buoyancy, spawnY, 
				alertedNote, warningNote, 
				warningSound, collectedSound, flipSound);
	}
	
	/**
	 * Static fields initialize in textual order, but type is read only inside the factory methods,
	 * which run after class initialization finishes, so its place at the end is harmless.
	 */
	static final int type = Constants.TYPE_COLLECTIBLE;
}
