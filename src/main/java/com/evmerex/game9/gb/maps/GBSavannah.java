/*
 * Builds the savannah map as a StandardMapHandler from asset loads and tuning constants. It runs
 * in createMap in a fixed order. First it loads the water and refraction materials. Next it builds
 * hippo obstacle spawners around one shared debris base and joins them with the Globals spawners.
 * Then it builds nine Levels, each drawing from its own pool of GBSections, with every level
 * sharing the same spawner array, timings and escape distance. Last it builds background and
 * foreground parallax selectors and passes everything, with the speed and score settings, to the
 * handler constructor.
 */
package com.evmerex.game9.gb.maps;

import com.evmerex.game9.gb.GBDebris;
import com.evmerex.game9.gb.GBStaticObjects;
import com.evmerex.game9.gb.Globals;
import com.evmerex.game9.gb.StandardMapHandler;

import game9.grid.Constants;
import game9.grid.Debris;
import game9.grid.GridMap.Level;
import game9.grid.GridMap.Section;
import game9.grid.GridMapParallax;
import game9.grid.GridMapParallax.Parallax;

import sengine.calc.SetRandomizedSelector;
import sengine.graphics2d.Material;
import sengine.graphics2d.Sprite;

/**
 * Holds only the static factory below and no state, so each call builds a new map from freshly
 * loaded assets.
 */
public class GBSavannah {
	/**
	 * Returns a new handler on each call; nothing is cached, so calling it twice loads and builds
	 * every asset and level twice.
	 */
	public static StandardMapHandler createMap() {
		
		// ---- Base Map Materials ----
		Material waterMaterial = Material.load("maps/savannah/water.png.SimpleMaterial");
		// This refraction material comes from the shared maps folder, not the savannah one, so
		// other maps may load the same file.
		Material refractionMaterial = Material.load("maps/warp.png.RefractiveMaterial");
		
		// ---- Obstacles ----
		Sprite hippoMat = Sprite.load("maps/savannah/hippo.png.SimpleMaterial");
		// One scale is used for the debris and for both obstacle spawners, so the hippo sprite
		// keeps one size whether it is floating, submerged or overturned.
		float actualRenderScale = 0.13f;
		// The debris base must be built before the two spawners because both take it as an
		// argument and share this single instance.
		Debris.Base debrisBase = GBDebris.createOverturnedAnimalDebris(hippoMat, actualRenderScale);
		Section.ObjectSpawner floatingObstacle = GBStaticObjects.createFloatingObstacle(Constants.TYPE_OBSTACLE, hippoMat, actualRenderScale, debrisBase);
		Section.ObjectSpawner submergedObstacle = GBStaticObjects.createSubmergedObstacle(Constants.TYPE_OBSTACLE, hippoMat, actualRenderScale, debrisBase);
		// Every level below gets this same array, so adding or removing a spawner here changes all
		// nine levels at once.
		Section.ObjectSpawner[] objectSpawners = new Section.ObjectSpawner[] {
				Globals.pelican,
				Globals.smallFish, Globals.largeFish,
				floatingObstacle, submergedObstacle,
				Globals.floatingBomb, Globals.submergedBomb,
				Globals.floatingMoney, Globals.submergedMoney,
				Globals.floatingHelmet, Globals.submergedHelmet };
		
		/**
		 * How close the collectibles are spawned to a player that has escaped to the left of the screen before being
		 * despawned
		 */
		float collectibleEscapeDistance = 2.0f; // In gridmap widths
		// These three times go unchanged to every Level constructor; to tune one level alone, pass
		// a literal in that call instead.
		float tNormalLateCollectionTime = 10.0f;
		float tNormalFastCollectionTime = 3.0f;
		float tNormalLevelTime = 25.0f;
		
		// Music paths for each difficulty
		final String musicLow = "sounds/savannah-theme.ogg";
		// All three difficulty tracks name the same file, so swapping one path changes only the
		// levels that pass that variable: musicLow for levels 1 to 3, musicMedium for 4 to 6,
		// musicHigh for 7 to 9.
		final String musicMedium = "sounds/savannah-theme.ogg";
		final String musicHigh = "sounds/savannah-theme.ogg";
		
		// --- Gameplay Levels ---
		Level level1Tutorial = new Level(
				new SetRandomizedSelector<>(new Section[] {
						GBSections.easyGroundFishing,
						GBSections.easyFlyFishing,
						GBSections.easySubmergedFishing,
						GBSections.easyWaterFishing,
				}),
				objectSpawners,
				tNormalLateCollectionTime, tNormalFastCollectionTime, tNormalLevelTime, .7f, collectibleEscapeDistance, musicLow);
		
		// The sixth constructor argument grows by 0.05 per level, from 0.7 in the tutorial to 0.95
		// in level 6, and stays at 1 for levels 7 to 9.
		Level level2FirstObstacles = new Level(
				new SetRandomizedSelector<>(new Section[] {
						GBSections.easyFloatingObstacles,
						GBSections.easySubmergedObstacles,
						GBSections.easyJumpObstacleFishing,
						GBSections.easySubmergedObstacles,
						GBSections.easyZigZagFishing,
				}),
				objectSpawners,
				tNormalLateCollectionTime, tNormalFastCollectionTime, tNormalLevelTime, .75f, collectibleEscapeDistance, musicLow);
		
		Level level3ObstaclesTricky = new Level(
				new SetRandomizedSelector<>(new Section[] {
						GBSections.easyFloatingTrickyFishing,
						GBSections.easySubmergedTrickyFishing,
						GBSections.easyZigZagTrickyFishing,
				}),
				objectSpawners,
				tNormalLateCollectionTime, tNormalFastCollectionTime, tNormalLevelTime, .8f, collectibleEscapeDistance, musicLow);
		
		Level level4MediumObstacles = new Level(
				new SetRandomizedSelector<>(new Section[] {
						GBSections.mediumObstacleFloor,
						GBSections.mediumObstacleRoof,
						GBSections.mediumObstacleWallJump,
						GBSections.mediumZigZag,
						GBSections.mediumZigZagObstacleFishing,
						GBSections.mediumGroundDangerObstacleFishing,
				}),
				objectSpawners,
				tNormalLateCollectionTime, tNormalFastCollectionTime, tNormalLevelTime, .85f, collectibleEscapeDistance, musicMedium);
		
		Level level5MediumObstacleBombs = new Level(
				new SetRandomizedSelector<>(new Section[] {
						GBSections.mediumObstacleBombFloor,
						GBSections.mediumObstacleBombCashRoofRare,
						GBSections.mediumObstacleBombCashWallJumpRare,
						GBSections.mediumObstacleBombZigZag,
						GBSections.mediumTopAndWallObstacleFishing,
						GBSections.mediumElevatorObstacles,
						GBSections.mediumObstacleBombZigZagTricky,
						GBSections.mediumObstacleTriples,
				}),
				objectSpawners,
				tNormalLateCollectionTime, tNormalFastCollectionTime, tNormalLevelTime, .9f, collectibleEscapeDistance, musicMedium);
		
		// Pools from level 6 onward mix medium and hard sections, so some sections appear in more
		// than one level's selector.
		Level level6MediumBombs = new Level(
				new SetRandomizedSelector<>(new Section[] {
						GBSections.mediumFloatingBombs,
						GBSections.mediumSubmergedBombsCashRare,
						GBSections.mediumJumpBombCashFishingRare,
						GBSections.mediumZigZagObstacleFishing,
						GBSections.mediumGroundDangerObstacleFishing,
						GBSections.hardObstacleBombWallsTricky,
						GBSections.hardBombObstacleWallsRamp,
						GBSections.hardWindingBombObstacle, }),
				objectSpawners,
				tNormalLateCollectionTime, tNormalFastCollectionTime, tNormalLevelTime, .95f, collectibleEscapeDistance, musicMedium);
		
		Level level7TrickyBombs = new Level(
				new SetRandomizedSelector<>(new Section[] {
						GBSections.hardSmashObstacleWallsRare,
						GBSections.hardObstacleQuickZigZag,
						GBSections.hardObstaclePyramids,
						GBSections.hardObstacleRapidBottomZigZag,
						GBSections.mediumTopAndWallObstacleFishing,
						GBSections.mediumObstacleBombZigZagTricky,
						GBSections.hardObstacleBombWallsTricky,
						GBSections.mediumObstacleTriples,
						GBSections.hardObstacleBombWells,
						GBSections.hardBombObstacleWallsRamp,
						GBSections.hardWindingBombObstacle,
						GBSections.hardBombCastleJumping,
						GBSections.hardBombBumpyJumping,
				}),
				objectSpawners,
				tNormalLateCollectionTime, tNormalFastCollectionTime, tNormalLevelTime, 1f, collectibleEscapeDistance, musicHigh);
		
		Level level8SmashObstacles = new Level(
				new SetRandomizedSelector<>(new Section[] {
						GBSections.hardBombPyramidTricky,
						GBSections.hardBombPyramidRoofTricky,
						GBSections.hardBombWellTricky,
						GBSections.hardFloorBombLong,
						GBSections.hardSmashObstacleWallsRare,
						GBSections.mediumZigZagObstacleFishing,
						GBSections.mediumGroundDangerObstacleFishing,
						GBSections.mediumElevatorObstacles,
						GBSections.hardBombObstacleWallsRamp,
						GBSections.hardLongBombRoof,
						GBSections.hardBombBumpyJumping,
						GBSections.hardBombRoofWell, }),
				objectSpawners,
				tNormalLateCollectionTime, tNormalFastCollectionTime, tNormalLevelTime, 1f, collectibleEscapeDistance, musicHigh);
		
		Level level9SmashBombs = new Level(
				new SetRandomizedSelector<>(new Section[] {
						GBSections.hardSmashBombRoofRare,
						GBSections.hardFreeHelmetRare,
						GBSections.hardVeryQuickZigZagLong,
						GBSections.hardSmashBombWallCaveInRare,
						GBSections.mediumTopAndWallObstacleFishing,
						GBSections.mediumElevatorObstacles,
						GBSections.hardObstacleBombWallsTricky,
						GBSections.mediumObstacleTriples,
						GBSections.hardObstacleBombWells,
						GBSections.hardLongBombRoof,
						GBSections.hardBombCastleJumping,
						GBSections.hardBombRoofWell, }),
				objectSpawners,
				tNormalLateCollectionTime, tNormalFastCollectionTime, tNormalLevelTime, 1f, collectibleEscapeDistance, musicHigh);
		
		// The array order is the order the levels are handed to the handler; reordering these
		// entries reorders progression without touching the Level objects.
		Level[] levels = new Level[] {
			level1Tutorial,
			level2FirstObstacles,
			level3ObstaclesTricky,
			level4MediumObstacles,
			level5MediumObstacleBombs,
			level6MediumBombs,
			level7TrickyBombs,
			level8SmashObstacles,
			level9SmashBombs,
		};
		
		
		// --- Background ---
		Parallax bg1 = new Parallax(Sprite.load("maps/savannah/bg1.png.SimpleMaterial"), 0.0f, 0.5f, 0.5625f);
		Parallax bg2 = new Parallax(Sprite.load("maps/savannah/bg2.png.SimpleMaterial"), 0.0f, 0.5f, 0.5625f);
		Parallax bg3 = new Parallax(Sprite.load("maps/savannah/bg3.png.SimpleMaterial"), 0.0f, 0.5f, 0.5625f);
		// The three backgrounds share the same offsets and size, so the randomized selector can
		// swap between them without visible jumps in placement.
		GridMapParallax bgParallax = new GridMapParallax(new SetRandomizedSelector<>(new Parallax[] {bg1, bg2,bg3}), 0.125f, 0);
		
	// --- Foreground ---
		float floorHeight = 0.07f;
		// Passing half the floor height as the second argument gives 0.07 / 2 = 0.035, half of the
		// 0.07 passed as the fourth; changing floorHeight keeps the two in step.
		Parallax floor1 = new Parallax(Sprite.load("maps/savannah/fg1.png.SimpleMaterial"), floorHeight/2, 0f, floorHeight);
		Parallax floor2 = new Parallax(Sprite.load("maps/savannah/fg2.png.SimpleMaterial"), floorHeight/2, 0f, floorHeight);
		Parallax floor3 = new Parallax(Sprite.load("maps/savannah/fg3.png.SimpleMaterial"), floorHeight/2, 0f, floorHeight);
		Parallax floor4 = new Parallax(Sprite.load("maps/savannah/fg4.png.SimpleMaterial"), floorHeight/2, 0f, floorHeight);
		// The foreground uses 2 where the background uses 0.125, the only differing argument
		// between the two GridMapParallax calls.
		GridMapParallax fgParallax = new GridMapParallax(
				new SetRandomizedSelector<>(new Parallax[] {floor1, floor2,floor3,floor4})
		, 2, 0);
		
		// --- Misc. ---
		Sprite splashParticleMat = Sprite.load("maps/savannah/droplet.png.SimpleMaterial");
		// From 1.3 up to the cap of 1.8 is a gap of 0.5, which is exactly ten increments of 0.05.
		float speedIncrementPerDay = 0.05f;
		float speedStarting = 1.3f;
		float speedMax = 1.8f;
		// An int, unlike the float tuning values above, and passed as the last constructor
		// argument.
		int scoreStart = 3;
		
		// The argument order must match the StandardMapHandler constructor; the three speed floats
		// sit next to each other, so swapping two of them would still compile.
		StandardMapHandler map = new StandardMapHandler(
				waterMaterial,
				refractionMaterial,
				levels,
				speedIncrementPerDay, speedStarting, speedMax,
				bgParallax, fgParallax,
				splashParticleMat,
				scoreStart);
		// The caller receives a fully built handler; this method keeps no reference to it.
		return map;
	}
}
