/*
 * Describes one water map and produces GridMap instances for it. The constructor stores the map's
 * materials, levels, speed settings, parallax layers and starting score, and builds its splash
 * particle definition. spawn loads sounds, builds collision handlers and a light explosion type,
 * and combines them with static water, camera and scoring constants and shared objects from
 * Globals into a new GridMap. spawn then moves the parallax layers onto that map, and gameOver
 * shows the endgame UI on the grid.
 */
package com.evmerex.game9.gb;

import game9.grid.CollectionParticle;
import game9.grid.CollectorShip;
import game9.grid.Constants;
import game9.grid.Debris;
import game9.grid.EndgameUI;
import game9.grid.Grid;
import game9.grid.GridMap;
import game9.grid.GridMapParallax;
import game9.grid.IngameUI;
import game9.grid.Particle;
import game9.grid.ShaftExplosion;
import game9.grid.Ship;
import game9.grid.collisions.CollectibleCollision;
import game9.grid.collisions.ExplosionCollision;
import game9.grid.collisions.HelmetCollectCollision;
import game9.grid.collisions.MoneyCollision;
import game9.grid.collisions.PhysicalCollision;
import game9.grid.collisions.SlowShipCollision;

import sengine.animation.Animation;
import sengine.animation.FadeAnim;
import sengine.animation.MoveAnim;
import sengine.animation.ScaleAnim;
import sengine.audio.Audio;
import sengine.audio.Sound;
import sengine.calc.CompoundGraph;
import sengine.calc.ConstantGraph;
import sengine.calc.Graph;
import sengine.calc.LinearGraph;
import sengine.calc.QuadraticGraph;
import sengine.calc.Range;
import sengine.calc.VibrationGraph;
import sengine.game.CollisionTable;
import sengine.graphics2d.Material;
import sengine.graphics2d.Sprite;
import sengine.materials.ColorAttribute;

public class StandardMapHandler implements GridMap.Handler {
	
	// Static coefficients
	static final float			mapStartX				= 2.5f;
	static final float			cameraXFocusOffset		= 0.33f;
	static final float			cameraXMinAcqSpeed		= 0.2000f;
	/**
	 * Also reused by spawn as the buffer width of both bomb collision handlers.
	 */
	static final float			bufferWidth				= 0.2f;
	static final float			mapBufferSize			= 0.5f;
	/**
	 * Also sets the splash particle size range in the constructor.
	 */
	static final float			tileWidth				= 0.02f;
	static final float			waterHeight				= 0.25312498f;
	static final float			minHeight				= 0.22781248f;
	static final float			liquidity				= 0.60f;
	static final float			decay					= 0.992f;
	static final float			waterMatUScale			= 4.389575f;
	static final float			waterMatVScale			= 1f;
	static final float			refractionMatUScale		= 4.389575f;
	static final float			refractionMatVScale		= 1f;
	
	// Map-specific objects
	public final Material						waterMaterial;
	public final Material						refractionMaterial;
	public final GridMap.Level[]				levels;
	public final float							speedIncrementPerDay;
	public final float							speedStarting;
	public final float							speedMax;
	/**
	 * One layer object per handler, reused by every map this handler spawns.
	 */
	public final GridMapParallax				bgParallax;
	public final GridMapParallax				fgParallax;
	public final Particle.Base					splashParticles;
	public final int							scoreStart;
	
	// Global objects
	static final Animation						splashParticleLifeAnim	= new ScaleAnim(
		1.0f,
		new CompoundGraph(new Graph[] {
			new QuadraticGraph(0.0f, 1.0f, 0.15f, 0.0f, true),
			new QuadraticGraph(1.0f, 0.0f, 0.85f, 0.0f, false),
		}, false)
	);
	/**
	 * One-second shake given to slowShipCollision. Its vibration amplitude graph falls linearly
	 * from 0.01 to 0, and the other graph stays at 0.
	 */
	static final Animation						shortWorldShakeAnim		= new MoveAnim(
		1.0f,
		new VibrationGraph(
			1.5f,
			new LinearGraph(0.01f, 0.0f, 1.0f),
			null
		),
		new ConstantGraph(0.0f, 1.0f)
	);
	/**
	 * Three-second shake given to bombCollision. The amplitude builds from 0 to 0.01 over the
	 * first 0.60 of the graph and decays back to 0 over the remaining 0.40.
	 */
	static final Animation						explosionWorldShakeAnim	= new MoveAnim(
		3.0f,
		new VibrationGraph(
			2.0f,
			new CompoundGraph(new Graph[] {
				new LinearGraph(0.0f, 0.01f, 0.60f),
				new LinearGraph(0.01f, 0.0f, 0.40f),
			}, false),
			null
		),
		new ConstantGraph(0.0f, 1.0f)
	);
	/**
	 * Handed to each GridMap as its last argument.
	 */
	static final Graph							timeRegainGraph			= new QuadraticGraph(0.0f, 1.0f, 2.0f, 0.0f, true);
	
	// Constructor
	public StandardMapHandler(Material waterMaterial, Material refractionMaterial, GridMap.Level[] levels, float speedIncrementPerDay, float speedStarting, float speedMax, GridMapParallax bgParallax, GridMapParallax fgParallax, Sprite splashParticleMat, int scoreStart) {
		this.waterMaterial				= waterMaterial;
		this.refractionMaterial			= refractionMaterial;
		this.levels						= levels;
		this.speedIncrementPerDay		= speedIncrementPerDay;
		this.speedStarting				= speedStarting;
		this.speedMax					= speedMax;
		this.bgParallax					= bgParallax;
		this.fgParallax					= fgParallax;
		// Each handler builds its own splash particle definition from the given sprite. Its first
		// range is Range(0.02, 0.015) because it is based on tileWidth.
		splashParticles					= new Particle.Base(
			splashParticleMat,
			new Range(tileWidth, 0.75f * tileWidth),
			new Range(0.30f, 0.60f),
			new Range(0.50f, 0.50f),
			-1.5f,
			new Range(0.5f, 0.5f),
			splashParticleLifeAnim,
			new Range(4.0f, 6.0f)
		);
		this.scoreStart		= scoreStart;
	}

	// GridMap.Handler methods
	@Override
	public GridMap spawn(Grid grid, boolean promoOnly) {
		// Extracting globals
		IngameUI                ui                          = Globals.ingameUI;
		Ship                    ship                        = Globals.ship;
		CollectorShip			collectorShip				= Globals.collectorShip;
		
		// Extracting objects
		final float				bombExplosionBufferWidth	= bufferWidth;
		// The sounds, the helmet sprite and the explosion type are loaded or built again on every
		// spawn call.
		final Audio.Sound		bombCollisionSound			= Sound.load("sounds/crash.ogg");
		final Audio.Sound		bombExplosionSound			= Sound.load("sounds/bomb-explode.ogg");
		final Audio.Sound		moneyCollectSound			= Sound.load("sounds/coin-bag.ogg");
		final Audio.Sound		helmetCollectSound			= Sound.load("sounds/purr.ogg");
		final ShaftExplosion.Type	shaftExplosionType		= createLightExplosion();
		final Sprite			helmetMat					= Sprite.load("sniffles/helmet.png.SimpleMaterial");
		// The helmet debris and the collection particle both use the same helmetMat loaded just
		// above.
		final Debris.Base		helmetDebris				= GBDebris.createOverturnedAnimalDebris(helmetMat, 0.1f);
		final CollectionParticle.Base helmetCollectionParticle	= GBCollectibles.createCollectionParticle(helmetMat, 0.10f, false);
		final Audio.Sound		musicStopSound				= Sound.load("sounds/vinyl-stop.ogg");
		
		// Declaring data
		final String			bgmName						= "sounds/water-ambience.ogg";
		final float				collectiblesMaxPitchAdded	= 1;
		final int				scoreAddition				= 1;
		final int				scoreDailyBonus				= 1000;
		final float				tScoreInterval				= 0.05f;
		
		// Handlers
		final CollectibleCollision                  collectiblesCollision           = new CollectibleCollision(0, 0);
		// Both bomb-related handlers share bombExplosionBufferWidth, which equals the bufferWidth
		// (0.2) also passed to GridMap.
		final SlowShipCollision                     slowShipCollision               = new SlowShipCollision(0, 0, bombExplosionBufferWidth, bombCollisionSound, shortWorldShakeAnim);
		final ExplosionCollision                    bombCollision                   = new ExplosionCollision(0, 0, bombExplosionBufferWidth, bombExplosionSound, shaftExplosionType, explosionWorldShakeAnim, musicStopSound);		
		final PhysicalCollision						betweenCollectiblesCollision	= new PhysicalCollision(Constants.TYPE_COLLECTIBLE, Constants.TYPE_COLLECTIBLE, 0.010f, 0.010f);
		// Globals.moneyParticle is read now, so it must be assigned before spawn to reach this
		// handler.
		final MoneyCollision						moneyCollision					= new MoneyCollision(0, 0, moneyCollectSound, Globals.moneyParticle);
		final HelmetCollectCollision				helmetCollectCollision			= new HelmetCollectCollision(0, 0, helmetCollectSound, helmetMat, helmetDebris, helmetCollectionParticle);
		// All six handlers are created fresh per spawn. Only betweenCollectiblesCollision is given
		// the collectible type constants.
		final CollisionTable.Handler[]				collisionHandlers				= new CollisionTable.Handler[] {
			collectiblesCollision,
			slowShipCollision,
			bombCollision,
			betweenCollectiblesCollision,
			moneyCollision,
			helmetCollectCollision
		};

		
		// Create map
		GridMap map = new GridMap(bgmName, this, cameraXFocusOffset, cameraXMinAcqSpeed, mapBufferSize, mapStartX, promoOnly ? null : ui, waterMaterial, waterMatUScale, waterMatVScale, refractionMaterial, refractionMatUScale, refractionMatVScale, tileWidth, bufferWidth, waterHeight, minHeight, liquidity, decay, splashParticles, ship, promoOnly ? null : collectorShip, levels, speedIncrementPerDay, speedStarting, speedMax, collisionHandlers, collectiblesMaxPitchAdded, scoreAddition, scoreStart, scoreDailyBonus, tScoreInterval, timeRegainGraph);
		
		// Attach to map
		bgParallax.detach();
		fgParallax.detach();
		
		bgParallax.attach(map.bg);
		fgParallax.attach(map.fg);
		
		// Return map
		return map;
	}

	/**
	 * Only attaches the endgame UI, so Globals.endgameUI must be set before the game ends.
	 */
	@Override
	public void gameOver(Grid grid) {
		// Extracting globals
		EndgameUI	endgameUI	= Globals.endgameUI;
				
		// Attach endgame UI
		endgameUI.attach(grid);
	}	
	
	// Misc methods
	static public ShaftExplosion.Type createLightExplosion() {
		// shaft material
		final Range			shaftSize					= new Range(0.07f, 0.15f);
		// The sprite is built with 1 / 0.07 ≈ 14.29, the reciprocal of the smallest shaft size in
		// shaftSize.
		final Sprite		shaftMat					= new Sprite(1.0f / shaftSize.minValue, false);
		final ColorAttribute	shaftColor				= shaftMat.getAttribute(ColorAttribute.class);
		// Base is set to opaque red and current is copied from it, so the shaft starts in that
		// colour.
		shaftColor.base.set(1.0f, 0.0f, 0.0f, 1.0f);
		shaftColor.current.set(shaftColor.base);
		// The X coordinates of vertices 0 and 1 are zeroed before upload. Upload comes after all
		// vertex edits so that it sends the changed values.
		shaftMat.vertices[shaftMat.indexX(0)] = shaftMat.vertices[shaftMat.indexX(1)] = 0.0f;
		shaftMat.upload();
		
		// shaft properties
		final Range			numShafts					= new Range(14f, 0f);
		// The interval graph runs quadratically from 0.18 down to 0.02 over a length of 1.0.
		final Graph			tShaftInterval				= new QuadraticGraph(0.18f, 0.02f, 1.0f, 0.0f, false);
		final Range			tShaftIntervalRandomness	= new Range(0.70f, 0.30f);
		// Over 0.20, the first graph grows linearly from 0 to 1 while the second holds at 1.
		final Animation		shaftLifeAnim				= new ScaleAnim(
			0.20f,
			new LinearGraph(0.0f, 1.0f, 1.0f),
			new ConstantGraph(1.0f, 1.0f)
		);
		
		// explosion material
		final Sprite	explosionMat				= new Sprite(1.0f, false);
		final ColorAttribute	explosionColor			= explosionMat.getAttribute(ColorAttribute.class);
		explosionColor.base.set(1.0f, 0.0f, 0.0f, 1.0f);
		explosionColor.current.set(explosionColor.base);
		
		// explosion properties
		final Range			explosionSize				= new Range(2.0f, 0.0f);
		// The segments 0.30 + 0.40 + 0.30 add up to 1.0: a rise from 0 to 1, a hold at 1, then a
		// fall to 0, on a 3.0 length.
		final Animation		explosionLifeAnim			= new FadeAnim(
			3.0f,
			new CompoundGraph(new Graph[] {
				new LinearGraph(0.0f, 1.0f, 0.30f),
				new ConstantGraph(1.0f, 0.40f),
				new LinearGraph(1.0f, 0.0f, 0.30f),
			}, false)
		);
		// Holds at 1 for the first 0.70 of its graph, then falls linearly to 0 over the last 0.30.
		final Animation		shaftEndAnim				= new FadeAnim(
			3.0f,
			new CompoundGraph(new Graph[] {
				new ConstantGraph(1.0f, 0.70f),
				new LinearGraph(1.0f, 0.0f, 0.30f)
			}, false)
		);
		
		// Return explosion type
		return new ShaftExplosion.Type(
			shaftMat,
			numShafts,
			shaftSize,
			tShaftInterval,
			tShaftIntervalRandomness,
			shaftLifeAnim,
			explosionMat,
			explosionSize,
			explosionLifeAnim,
			shaftEndAnim
		);
	}
}
