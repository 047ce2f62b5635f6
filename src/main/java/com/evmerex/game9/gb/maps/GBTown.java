/*
 * Builds the town map's handler in one static call. It loads the water and wave materials and
 * makes two barrel obstacle spawners that share one sprite, scale and exploding-debris base. It
 * joins those with the shared global spawners in one array and builds nine levels whose section
 * pools move from easy-named to medium- and hard-named sections. It then puts three background and
 * three foreground layers into randomized selectors and hands everything, with speed and score
 * settings, to a new StandardMapHandler. Nothing is kept in fields, so each call builds new
 * spawner, level and parallax objects.
 */
package com.evmerex.game9.gb.maps;

import com.evmerex.game9.gb.GBDebris;
import com.evmerex.game9.gb.GBStaticObjects;
import com.evmerex.game9.gb.Globals;
import com.evmerex.game9.gb.StandardMapHandler;

import game9.grid.Constants;
import game9.grid.Debris;
import game9.grid.GridMap;
import game9.grid.GridMapParallax;

import sengine.calc.SetRandomizedSelector;
import sengine.graphics2d.Material;
import sengine.graphics2d.Sprite;

/**
 * Holds no state of its own; the static factory below is its only member.
 */
public class GBTown {

	/**
	 * The handler gets the levels in the order of the array built below, with level one first.
	 */
	public static StandardMapHandler createMap ( ) {

        Material waterMaterial = Material.load ( "maps/town/water.png.SimpleMaterial" );
        Material wavesMaterial = Material.load ( "maps/warp.png.RefractiveMaterial" );

		// debris
		Debris.Base barrelDebrisBase = GBDebris.createExplodyDebris ( Sprite.load ( "maps/town/barrel-particle.png.SimpleMaterial" ) );
		// One scale value is shared by both barrel spawners, so floating and submerged barrels get
		// the same scale.
		float barrelScale = 0.13f;
		Sprite barrelMat = Sprite.load ( "maps/town/barrel.png.SimpleMaterial" );
        // The two barrel variants differ only in the factory used; the obstacle type, sprite,
        // scale and debris base are the same objects.
        GridMap.Section.ObjectSpawner barrelWeak = GBStaticObjects.createFloatingObstacle ( Constants.TYPE_OBSTACLE, barrelMat, barrelScale, barrelDebrisBase );
        GridMap.Section.ObjectSpawner barrelStrong = GBStaticObjects.createSubmergedObstacle ( Constants.TYPE_OBSTACLE, barrelMat, barrelScale, barrelDebrisBase );

        // This one array instance is passed to all nine levels, so each level receives the same
        // eleven spawners. Giving one level a different set needs a separate array.
        GridMap.Section.ObjectSpawner[] objectSpawners = new GridMap.Section.ObjectSpawner[] { Globals.pelican, Globals.smallFish, Globals.largeFish, barrelWeak, barrelStrong, Globals.floatingBomb, Globals.submergedBomb, Globals.floatingMoney, Globals.submergedMoney, Globals.floatingHelmet, Globals.submergedHelmet };

        // These three timings go unchanged to every level. Levels differ only in their section
        // pool, the sixth Level argument and the music path.
        float tNormalLateCollectionTime = 10f;
        float tNormalFastCollectionTime = 3f;
        float tNormalLevelTime = 25f;
        // Levels one to three pass mediumMusic, four to six highMusic, and seven to nine
        // extraMusic. Each variable therefore controls its own group of three levels, even though
        // all three hold the same path.
        String mediumMusic = "sounds/mister-capone-sample-artist.ogg";
        String highMusic = "sounds/mister-capone-sample-artist.ogg";
        String extraMusic = "sounds/mister-capone-sample-artist.ogg";
        // The same value 2 is passed to every level.
        float collectibleEscapeDistance = 2f;

        // full set of sections for the map
        SetRandomizedSelector < GridMap.Section > sections1 = new SetRandomizedSelector < > ( new GridMap.Section[] { GBSections.easyGroundFishing, GBSections.easyFlyFishing, GBSections.easySubmergedFishing, GBSections.easyWaterFishing } );
        // The sixth argument rises by 0.05 per level: 0.60 here, then 0.65, 0.70, 0.75, 0.8 and
        // 0.85, reaching 0.9 at level seven. It stays at 0.9 for levels eight and nine.
        GridMap.Level seaLevel1 = new GridMap.Level ( sections1, objectSpawners, tNormalLateCollectionTime, tNormalFastCollectionTime, tNormalLevelTime, 0.60f, collectibleEscapeDistance, mediumMusic );

        SetRandomizedSelector < GridMap.Section > sections2 = new SetRandomizedSelector < > ( new GridMap.Section[] { GBSections.easyFloatingObstacles, GBSections.easySubmergedObstacles, GBSections.easyJumpObstacleFishing, GBSections.easySubmergedObstacles, GBSections.easyZigZagFishing } );
        GridMap.Level seaLevel2 = new GridMap.Level ( sections2, objectSpawners, tNormalLateCollectionTime, tNormalFastCollectionTime, tNormalLevelTime, 0.65f, collectibleEscapeDistance, mediumMusic );

        SetRandomizedSelector < GridMap.Section > sections3 = new SetRandomizedSelector < > ( new GridMap.Section[] { GBSections.easyFloatingTrickyFishing, GBSections.easySubmergedTrickyFishing, GBSections.easyZigZagTrickyFishing } );
        GridMap.Level seaLevel3 = new GridMap.Level ( sections3, objectSpawners, tNormalLateCollectionTime, tNormalFastCollectionTime, tNormalLevelTime, 0.70f, collectibleEscapeDistance, mediumMusic );

        // Several sections recur in later pools. For example, mediumZigZagObstacleFishing and
        // mediumGroundDangerObstacleFishing appear in pools four, six and eight.
        SetRandomizedSelector < GridMap.Section > sections4 = new SetRandomizedSelector < > ( new GridMap.Section[] { GBSections.mediumObstacleFloor, GBSections.mediumObstacleRoof, GBSections.mediumObstacleWallJump, GBSections.mediumZigZag, GBSections.mediumZigZagObstacleFishing, GBSections.mediumGroundDangerObstacleFishing } );
        GridMap.Level seaLevel4 = new GridMap.Level ( sections4, objectSpawners, tNormalLateCollectionTime, tNormalFastCollectionTime, tNormalLevelTime, 0.75f, collectibleEscapeDistance, highMusic );

        SetRandomizedSelector < GridMap.Section > sections5 = new SetRandomizedSelector < > ( new GridMap.Section[] { GBSections.mediumObstacleBombFloor, GBSections.mediumObstacleBombCashRoofRare, GBSections.mediumObstacleBombCashWallJumpRare, GBSections.mediumObstacleBombZigZag, GBSections.mediumTopAndWallObstacleFishing, GBSections.mediumElevatorObstacles, GBSections.mediumObstacleBombZigZagTricky, GBSections.mediumObstacleTriples } );
        GridMap.Level seaLevel5 = new GridMap.Level ( sections5, objectSpawners, tNormalLateCollectionTime, tNormalFastCollectionTime, tNormalLevelTime, 0.8f, collectibleEscapeDistance, highMusic );

        SetRandomizedSelector < GridMap.Section > sections6 = new SetRandomizedSelector < > ( new GridMap.Section[] { GBSections.mediumFloatingBombs, GBSections.mediumSubmergedBombsCashRare, GBSections.mediumJumpBombCashFishingRare, GBSections.mediumZigZagObstacleFishing, GBSections.mediumGroundDangerObstacleFishing, GBSections.hardObstacleBombWallsTricky, GBSections.hardBombObstacleWallsRamp, GBSections.hardWindingBombObstacle } );
        GridMap.Level seaLevel6 = new GridMap.Level ( sections6, objectSpawners, tNormalLateCollectionTime, tNormalFastCollectionTime, tNormalLevelTime, 0.85f, collectibleEscapeDistance, highMusic );

        // At thirteen sections this is the largest pool. It mixes hard sections with ones carried
        // over from pool five (mediumTopAndWallObstacleFishing, mediumObstacleTriples) and from
        // pool six (hardBombObstacleWallsRamp, hardWindingBombObstacle).
        SetRandomizedSelector < GridMap.Section > sections7 = new SetRandomizedSelector < > ( new GridMap.Section[] { GBSections.hardSmashObstacleWallsRare, GBSections.hardObstacleQuickZigZag, GBSections.hardObstaclePyramids, GBSections.hardObstacleRapidBottomZigZag, GBSections.mediumTopAndWallObstacleFishing, GBSections.mediumObstacleBombZigZagTricky, GBSections.hardObstacleBombWallsTricky, GBSections.mediumObstacleTriples, GBSections.hardObstacleBombWells, GBSections.hardBombObstacleWallsRamp, GBSections.hardWindingBombObstacle, GBSections.hardBombCastleJumping, GBSections.hardBombBumpyJumping } );
        GridMap.Level seaLevel7 = new GridMap.Level ( sections7, objectSpawners, tNormalLateCollectionTime, tNormalFastCollectionTime, tNormalLevelTime, 0.9f, collectibleEscapeDistance, extraMusic );

        SetRandomizedSelector < GridMap.Section > sections8 = new SetRandomizedSelector < > ( new GridMap.Section[] { GBSections.hardBombPyramidTricky, GBSections.hardBombPyramidRoofTricky, GBSections.hardBombWellTricky, GBSections.hardFloorBombLong, GBSections.hardSmashObstacleWallsRare, GBSections.mediumZigZagObstacleFishing, GBSections.mediumGroundDangerObstacleFishing, GBSections.mediumElevatorObstacles, GBSections.hardBombObstacleWallsRamp, GBSections.hardLongBombRoof, GBSections.hardBombBumpyJumping, GBSections.hardBombRoofWell } );
        // Levels eight and nine reuse level seven's timings, sixth argument and music. Only their
        // section pools differ.
        GridMap.Level seaLevel8 = new GridMap.Level ( sections8, objectSpawners, tNormalLateCollectionTime, tNormalFastCollectionTime, tNormalLevelTime, 0.9f, collectibleEscapeDistance, extraMusic );

        SetRandomizedSelector < GridMap.Section > sections9 = new SetRandomizedSelector < > ( new GridMap.Section[] { GBSections.hardSmashBombRoofRare, GBSections.hardFreeHelmetRare, GBSections.hardVeryQuickZigZagLong, GBSections.hardSmashBombWallCaveInRare, GBSections.mediumTopAndWallObstacleFishing, GBSections.mediumElevatorObstacles, GBSections.hardObstacleBombWallsTricky, GBSections.mediumObstacleTriples, GBSections.hardObstacleBombWells, GBSections.hardLongBombRoof, GBSections.hardBombCastleJumping, GBSections.hardBombRoofWell } );
        GridMap.Level seaLevel9 = new GridMap.Level ( sections9, objectSpawners, tNormalLateCollectionTime, tNormalFastCollectionTime, tNormalLevelTime, 0.9f, collectibleEscapeDistance, extraMusic );

        // Array position sets level order. A level built above but left out of this array is never
        // handed to the map handler.
        GridMap.Level[] levels = new GridMap.Level[] { seaLevel1, seaLevel2, seaLevel3, seaLevel4, seaLevel5, seaLevel6, seaLevel7, seaLevel8, seaLevel9 };

        // now set up the two sets of parallaxes randomly from a fixed set
        String prefix = "maps/town/";
        // 9 / 16 = 0.5625, passed as the last Parallax argument of each of the three background
        // layers.
        float heightFactor = 9f / 16f;
        // 0.125, passed as the second GridMapParallax argument for the background. The foreground
        // fills that same slot with foreMinParallaxSpeed.
        float bgFloor = 1 / 8f;
        float foreNormalHeight = 0.04f;
        float foreMinParallaxSpeed = 2f;
        // Zero here, and the foreground passes a literal 0 in the same slot, so neither parallax
        // set gets a nonzero value there.
        float parallaxRandomVariance = 0;

        // create a set of background parallaxes
        GridMapParallax.Parallax parallaxBack1 = new GridMapParallax.Parallax ( Sprite.load ( prefix + "bg1.png.SimpleMaterial" ), 0, 0.5f, heightFactor );
        GridMapParallax.Parallax parallaxBack2 = new GridMapParallax.Parallax ( Sprite.load ( prefix + "bg2.png.SimpleMaterial" ), 0, 0.5f, heightFactor );
        GridMapParallax.Parallax parallaxBack3 = new GridMapParallax.Parallax ( Sprite.load ( prefix + "bg3.png.SimpleMaterial" ), 0, 0.5f, heightFactor );
        // All three background layers go into one randomized selector. The foreground set below is
        // built the same way, with its own three sprites.
        GridMapParallax backgroundParallax = new GridMapParallax ( new SetRandomizedSelector < > ( new GridMapParallax.Parallax[] { parallaxBack1, parallaxBack2, parallaxBack3 } ), bgFloor, parallaxRandomVariance );

        // create a set of foreground parallaxes
        GridMapParallax.Parallax parallaxFront1 = new GridMapParallax.Parallax ( Sprite.load ( prefix + "fg1.png.SimpleMaterial" ), foreNormalHeight / 2f, 0, foreNormalHeight );
        // Each foreground layer gets 0.04 / 2 = 0.02 as its second argument, 0 as its third and
        // 0.04 as its last.
        GridMapParallax.Parallax parallaxFront2 = new GridMapParallax.Parallax ( Sprite.load ( prefix + "fg2.png.SimpleMaterial" ), foreNormalHeight / 2f, 0, foreNormalHeight );
        GridMapParallax.Parallax parallaxFront3 = new GridMapParallax.Parallax ( Sprite.load ( prefix + "fg3.png.SimpleMaterial" ), foreNormalHeight / 2f, 0, foreNormalHeight );

        // Receives foreMinParallaxSpeed (2) where the background received bgFloor (0.125), and 0
        // in the last slot.
        GridMapParallax foregroundParallax = new GridMapParallax ( new SetRandomizedSelector < > ( new GridMapParallax.Parallax[] { parallaxFront1, parallaxFront2, parallaxFront3 } ), foreMinParallaxSpeed, 0 );

        // Uses the same prefix as the layers, so the path becomes
        // maps/town/droplet.png.SimpleMaterial.
        Sprite splashParticleMat = Sprite.load ( prefix + "droplet.png.SimpleMaterial" );

        float speedIncrement = 0.05f;
        float speedStarting = 1.1f;
        // speedMax (1.6) is 0.5 above speedStarting (1.1), and speedIncrement is 0.05.
        float speedMax = 1.6f;
        int scoreStart = 1;

		// The argument order must follow the StandardMapHandler constructor: the two materials,
		// the levels, the increment, starting and maximum speeds, both parallax sets, the splash
		// sprite and the starting score.
		return new StandardMapHandler ( waterMaterial, wavesMaterial, levels, speedIncrement, speedStarting, speedMax, backgroundParallax, foregroundParallax, splashParticleMat, scoreStart );
	}

}
