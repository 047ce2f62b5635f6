/*
 * Assembles a CollectorShip from a body sprite and two propeller sprites, each with a placement
 * matrix and an idle animation. It adds motion and physics tuning, four randomized dialog sprite
 * sets with their show and hide animations, and sounds. Each call constructs new matrices,
 * animations and selectors. The reward particle is taken from Globals, and the collection particle
 * is built through GBCollectibles with addPoints false. All values go by position into the
 * CollectorShip constructor, so their order must match it.
 */
package com.evmerex.game9.gb;

import com.badlogic.gdx.math.Matrix4;

import game9.grid.CollectionParticle;
import game9.grid.CollectorShip;
import game9.grid.Constants;

import sengine.animation.Animation;
import sengine.animation.MoveAnim;
import sengine.animation.RotateAnim;
import sengine.animation.ScaleAnim;
import sengine.audio.Audio;
import sengine.audio.Sound;
import sengine.audio.SoundsSet;
import sengine.calc.ConstantGraph;
import sengine.calc.LinearGraph;
import sengine.calc.SetRandomizedSelector;
import sengine.calc.SetSelector;
import sengine.calc.SineGraph;
import sengine.graphics2d.Sprite;

public class GBCollectorShip {
	
	public static CollectorShip createCollectorShip(){
		int type = Constants.TYPE_COLLECTOR;
		Sprite mat = Sprite.load("sharkfin/body.png.SimpleMaterial");
		Sprite prop1Mat = Sprite.load("sharkfin/top-prop.png.SimpleMaterial");
		Matrix4 prop1Matrix = new Matrix4();
		// Matrix4 calls post-multiply, so the top prop is rotated, then scaled, then translated.
		// The scale is uniform, so swapping the scale and rotate calls would give the same result.
		prop1Matrix.translate(-0.21774194f, 0.190f/0.93f, 0);
		float auxMatScale = 0.55f/0.93f;
		prop1Matrix.scale(auxMatScale,auxMatScale,auxMatScale);
		prop1Matrix.rotate(0,0,-1, -6.5f);

		// The top prop scales on a sine loop of 0.25, half of propSpeed, while the back prop makes
		// one full 360-degree turn every 0.5.
		float propSpeed = 0.5f;
		Animation prop1IdleAnim = new ScaleAnim(propSpeed/2, 
				new SineGraph(1,1,0,null,null,null), 
				new ConstantGraph(1,1));
		
		Sprite prop2Mat = Sprite.load("sharkfin/back-prop.png.SimpleMaterial");
		Matrix4 prop2Matrix = new Matrix4();
		prop2Matrix.translate(-0.48924732f, -0.045698926f, 0);
		// auxMatScale is reused here. prop1Matrix has already applied the earlier value, so this
		// new value affects only the back prop.
		auxMatScale = 0.25f/0.93f;
		prop2Matrix.scale(auxMatScale,auxMatScale,auxMatScale);
		Animation prop2IdleAnim = new RotateAnim(propSpeed, 
				new LinearGraph(0,360, 1));

		// A vertical sine movement with X fixed at 0, using a 0.02 constant graph.
		Animation idleAnim = new MoveAnim(1, 
				new ConstantGraph(0,1),
				new SineGraph(1f, 1, 0, 
						new ConstantGraph(0.02f, 1),
						null, null));
		
		
		CollectionParticle.Base collectionParticleBase = GBCollectibles.createGenericCollectionParticle(false);
		CollectionParticle.Base rewardParticleBase =  Globals.moneyParticle;
		
		float tRewardInterval = 0.3f;
		
		float renderScale = 0.20f;
		// originX = -0.5 - 0.1 = -0.6, which is half a render scale further left.
		float originX = -0.5f - renderScale/2;
		float originY = 0.478125f;
		// Both accelerations scale with maxSpeed: 0.04 × 0.028 = 0.00112 normally, and 0.00224 for
		// collectedAcceleration, twice as much.
		float maxSpeed = 0.028f,
				acceleration = 0.04f * maxSpeed * 1.0f,
				collectedAcceleration = 0.04f * maxSpeed * 2.0f;
		float effectiveDistance = 0.15f;
		float xSpeedAngleMult = 500;
		// w = 0.1 and r = 0.2, while h follows the sprite's length.
		float w = renderScale/2;
		float h = renderScale/2 * mat.length;
		float r = renderScale;
		// All water and gravity terms are zero for the ship, whereas both fish and the debris use
		// non-zero values.
		float yOffset = 0,
				waterDisplaced = 0,
				submergedThreshold = 0.3f,
				gravity = 0,
				waterResistanceX = 0, waterResistanceY = 0,
				buoyancy = 0;
		
		// Each dialog set draws from its sprites through a randomized selector: five intro, five
		// collection, two fired and ten good images.
		SetSelector<Sprite> dialogsIntro = new SetRandomizedSelector<>(
				Sprite.load("sharkfin/text-start1.png.SimpleMaterial"), 
				Sprite.load("sharkfin/text-start2.png.SimpleMaterial"),
				Sprite.load("sharkfin/text-start3.png.SimpleMaterial"),
				Sprite.load("sharkfin/text-start4.png.SimpleMaterial"),
				Sprite.load("sharkfin/text-start5.png.SimpleMaterial"));
		SetSelector<Sprite> dialogsCollections = new SetRandomizedSelector<>(
				Sprite.load("sharkfin/text-collection1.png.SimpleMaterial"), 
				Sprite.load("sharkfin/text-collection2.png.SimpleMaterial"),
				Sprite.load("sharkfin/text-collection3.png.SimpleMaterial"),
				Sprite.load("sharkfin/text-collection4.png.SimpleMaterial"),
				Sprite.load("sharkfin/text-collection5.png.SimpleMaterial"));
		SetSelector<Sprite> dialogsFired = new SetRandomizedSelector<>(
				Sprite.load("sharkfin/text-fired1.png.SimpleMaterial"), 
				Sprite.load("sharkfin/text-fired2.png.SimpleMaterial"));
		SetSelector<Sprite> dialogsGood = new SetRandomizedSelector<>(
				Sprite.load("sharkfin/text-good1.png.SimpleMaterial"), 
				Sprite.load("sharkfin/text-good2.png.SimpleMaterial"),
				Sprite.load("sharkfin/text-good3.png.SimpleMaterial"),
				Sprite.load("sharkfin/text-good4.png.SimpleMaterial"),
				Sprite.load("sharkfin/text-good5.png.SimpleMaterial"),
				Sprite.load("sharkfin/text-good6.png.SimpleMaterial"),
				Sprite.load("sharkfin/text-good7.png.SimpleMaterial"),
				Sprite.load("sharkfin/text-good8.png.SimpleMaterial"),
				Sprite.load("sharkfin/text-good9.png.SimpleMaterial"),
				Sprite.load("sharkfin/text-good10.png.SimpleMaterial"));
		float dialogX = 0.25f, dialogY = 0, dialogSize = 0.16f;
		// Dialogs grow from the bottom-left corner over 0.4 and shrink back toward it over 0.3.
		Animation dialogStartAnim = new ScaleAnim(0.4f, ScaleAnim.Location.BOTTOMLEFT,
				new LinearGraph(0, 1, 1));
		Animation dialogEndAnim = new ScaleAnim(0.3f, ScaleAnim.Location.BOTTOMLEFT,
				new LinearGraph(1, 0 ,1));
		float tDialogMaxTime = 6, tIntroMaxTime = 5;
		
		Audio.Sound arrivedSound = Sound.load("sounds/jet-arrived.ogg"),
				collectedSound = Sound.load("sounds/drip3.wav"),
				angrySound = Sound.load("sounds/grrr.ogg"),
				rewardSound = Sound.load("sounds/coin-bag.ogg");
		
		// The three laughs are wrapped into one sound set, so the happy sound is drawn from them
		// through a randomized selector.
		Audio.Sound happySound = SoundsSet.create("sounds/laugh.SoundSet", 
				new SetRandomizedSelector<Audio.Sound>(
						Sound.load("sounds/laugh1.ogg"), 
						Sound.load("sounds/laugh2.ogg"),
						Sound.load("sounds/laugh3.ogg")));
		CollectorShip collectorShip = new CollectorShip(type, 
				mat, prop1Mat, prop1Matrix,prop1IdleAnim, prop2Mat, prop2Matrix,prop2IdleAnim, idleAnim,
				collectionParticleBase, 
				rewardParticleBase,
				tRewardInterval,
				originX, originY, renderScale, 
				maxSpeed, acceleration, collectedAcceleration,				 
				effectiveDistance, xSpeedAngleMult, 
				w, h, r, yOffset, 
				waterDisplaced, submergedThreshold, 
				gravity, waterResistanceX, waterResistanceY, buoyancy,
				dialogsIntro, dialogsCollections, dialogsFired, dialogsGood,
				dialogX, dialogY, dialogSize,
				dialogStartAnim,tDialogMaxTime,dialogEndAnim,
				tIntroMaxTime,
				arrivedSound, collectedSound,happySound, angrySound, rewardSound);
		
		
		return collectorShip;
	}
	
}
