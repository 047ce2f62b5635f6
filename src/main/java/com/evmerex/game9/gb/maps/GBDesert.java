/*
 * Builds and returns the desert world's StandardMapHandler through the same sequence the beach map
 * uses. One crocodile sprite supplies both obstacle spawners and the overturned-animal debris they
 * share. The shared Globals spawners complete the spawner array, and nine levels draw sections
 * from randomized selectors. Three background layers and five floor layers feed two
 * GridMapParallax groups. Compared with the beach values, the sixth level argument runs 0.05
 * higher, the starting and maximum speeds are 0.2 higher, and scoreStart is 2.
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
 * All the sections of levels for the desert world
 */
public class GBDesert
{
	/**
	 * Each call builds fresh level and parallax objects and keeps nothing in a field. Asset
	 * loading follows the same path pattern as the beach map, with desert in place of beach.
	 */
	public static StandardMapHandler createMap()
	{
		// The water Material is world-specific. The refraction Material on the next line reuses
		// the beach map's path.
		final Material waterMaterial = Material.load("maps/desert/water.png.SimpleMaterial");
		final Material refractionMaterial = Material.load("maps/warp.png.RefractiveMaterial");

		// obstacles (crocs)
		final Sprite crocMat = Sprite.load("maps/desert/croc.png.SimpleMaterial");
		// The 0.13 scale goes both to the debris factory and to both obstacle spawners, so the
		// crocodile debris and the live crocodiles share one size.
		final float actualRenderScale = 0.13f;
		// Unlike the beach map, this debris is built from the obstacle sprite itself and also
		// takes the render scale.
		final Debris.Base debrisBase = GBDebris.createOverturnedAnimalDebris(crocMat, actualRenderScale);

		// Floating and submerged crocodiles differ only in the factory method, since the sprite,
		// scale and debris are shared.
		final GridMap.Section.ObjectSpawner floatingObstacle = GBStaticObjects.createFloatingObstacle(Constants.TYPE_OBSTACLE, crocMat, actualRenderScale, debrisBase);
		final GridMap.Section.ObjectSpawner submergedObstacle = GBStaticObjects.createSubmergedObstacle(Constants.TYPE_OBSTACLE, crocMat, actualRenderScale, debrisBase);

		// The Globals entries and their order match the beach array. Only the two local obstacle
		// spawners differ, and all nine levels receive this same array instance.
		final GridMap.Section.ObjectSpawner[] spawners = new GridMap.Section.ObjectSpawner[] {
				Globals.pelican,
				Globals.smallFish,
				Globals.largeFish,
				floatingObstacle,
				submergedObstacle,
				Globals.floatingBomb,
				Globals.submergedBomb,
				Globals.floatingMoney,
				Globals.submergedMoney,
				Globals.floatingHelmet,
				Globals.submergedHelmet,
		};

		// These four values pass unchanged into every level. The sixth argument, section set and
		// music string are the only per-level differences.
		final float collectibleEscapeDistance = 2;
		final float tNormalLateCollectionTime = 10;
		final float tNormalFastCollectionTime = 3;
		final float tNormalLevelTime = 25;
		// Only level 1 reads accuracy. Levels 2 to 9 pass literals in the same argument
		// position, so changing this value alters level 1 alone.
		final float accuracy = 0.65f;

		// easy to normal levels
		final String musicLow = "sounds/main-theme.ogg";
		// All three music strings are the same path, so no level's track changes whichever
		// variable it passes.
		final String musicMedium = "sounds/main-theme.ogg";
		final String musicHigh = "sounds/main-theme.ogg";

		// Normal - Level Descriptions

		// Level 1 - Tutorial
		final GridMap.Level level1Tutorial = new GridMap.Level
				(
						new SetRandomizedSelector<GridMap.Section>(
								new GridMap.Section[] {
										GBSections.easyGroundFishing,
										GBSections.easyFlyFishing,
										GBSections.easySubmergedFishing,
										GBSections.easyWaterFishing
								}),
						spawners,
						tNormalLateCollectionTime,
						tNormalFastCollectionTime,
						tNormalLevelTime,
						accuracy,
						collectibleEscapeDistance,
						musicLow
				);

		// The sixth argument rises from level 1's accuracy of 0.65 in steps of 0.05. This is 0.7
		// here and reaches 0.95 at level 7.
		final GridMap.Level level2FirstObstacles		= new GridMap.Level
				(
						new SetRandomizedSelector<GridMap.Section>(
								new GridMap.Section[] {
										GBSections.easyFloatingObstacles,
										GBSections.easySubmergedObstacles,
										GBSections.easyJumpObstacleFishing,
										GBSections.easySubmergedObstacles,
										GBSections.easyZigZagFishing
								}),
						spawners,
						tNormalLateCollectionTime,
						tNormalFastCollectionTime,
						tNormalLevelTime,
						0.7f,
						collectibleEscapeDistance,
						musicLow
				);

		// Level 3 has the smallest section set in this map, with three entries.
		final GridMap.Level level3ObstaclesTricky 		= new GridMap.Level
				(
						new SetRandomizedSelector<GridMap.Section>(
								new GridMap.Section[] {
										GBSections.easyFloatingTrickyFishing,
										GBSections.easySubmergedTrickyFishing,
										GBSections.easyZigZagTrickyFishing

								}),
						spawners,
						tNormalLateCollectionTime,
						tNormalFastCollectionTime,
						tNormalLevelTime,
						0.75f,
						collectibleEscapeDistance,
						musicLow
				);

		// Level 4 is the first to pass musicMedium. Its value is the same path as musicLow.
		final GridMap.Level level4MediumObstacles		= new GridMap.Level
				(
						new SetRandomizedSelector<GridMap.Section>(
								new GridMap.Section[] {
										GBSections.mediumObstacleFloor,
										GBSections.mediumObstacleRoof,
										GBSections.mediumObstacleWallJump,
										GBSections.mediumZigZag,
										GBSections.mediumZigZagObstacleFishing,
										GBSections.mediumGroundDangerObstacleFishing
								}),
						spawners,
						tNormalLateCollectionTime,
						tNormalFastCollectionTime,
						tNormalLevelTime,
						0.8f,
						collectibleEscapeDistance,
						musicMedium
				);

		// Level 5 is where bomb sections first appear in the selector, alongside the obstacle
		// ones.
		final GridMap.Level level5MediumObstacleBombs	= new GridMap.Level
				(
						new SetRandomizedSelector<GridMap.Section>(
								new GridMap.Section[] {
										GBSections.mediumObstacleBombFloor,
										GBSections.mediumObstacleBombCashRoofRare,
										GBSections.mediumObstacleBombCashWallJumpRare,
										GBSections.mediumObstacleBombZigZag,
										GBSections.mediumTopAndWallObstacleFishing,
										GBSections.mediumElevatorObstacles,
										GBSections.mediumObstacleBombZigZagTricky,
										GBSections.mediumObstacleTriples
								}),
						spawners,
						tNormalLateCollectionTime,
						tNormalFastCollectionTime,
						tNormalLevelTime,
						0.85f,
						collectibleEscapeDistance,
						musicMedium
				);

		// Three hard sections from level 7's set already appear here: hardObstacleBombWallsTricky,
		// hardBombObstacleWallsRamp and hardWindingBombObstacle.
		final GridMap.Level level6MediumBombs			= new GridMap.Level
				(
						new SetRandomizedSelector<GridMap.Section>(
								new GridMap.Section[] {
										GBSections.mediumFloatingBombs,
										GBSections.mediumSubmergedBombsCashRare,
										GBSections.mediumJumpBombCashFishingRare,
										GBSections.mediumZigZagObstacleFishing,
										GBSections.mediumGroundDangerObstacleFishing,
										GBSections.hardObstacleBombWallsTricky,
										GBSections.hardBombObstacleWallsRamp,
										GBSections.hardWindingBombObstacle
								}),
						spawners,
						tNormalLateCollectionTime,
						tNormalFastCollectionTime,
						tNormalLevelTime,
						0.9f,
						collectibleEscapeDistance,
						musicMedium
				);

		// From level 7 onward the sixth argument holds at 0.95, the highest value in this map. The
		// beach map caps at 0.9.
		final GridMap.Level level7TrickyBombs			= new GridMap.Level
				(
						new SetRandomizedSelector<GridMap.Section>(
								new GridMap.Section[] {
										GBSections.hardSmashObstacleWallsRare,
										GBSections.hardObstacleQuickZigZag,
										GBSections.hardObstaclePyramids,
										GBSections.hardObstacleRapidBottomZigZag,
										GBSections.mediumTopAndWallObstacleFishing,
										GBSections.mediumObstacleBombZigZagTricky,
										GBSections.hardObstacleBombWallsTricky,
										GBSections.mediumObstacleTriples,
										GBSections.hardObstacleBombWells,

										// bombs
										GBSections.hardBombObstacleWallsRamp,
										GBSections.hardWindingBombObstacle,
										GBSections.hardBombCastleJumping,
										GBSections.hardBombBumpyJumping
								}),
						spawners,
						tNormalLateCollectionTime,
						tNormalFastCollectionTime,
						tNormalLevelTime,
						0.95f,
						collectibleEscapeDistance,
						musicHigh
				);

		// Level 8 shares hardSmashObstacleWallsRare with level 7 and hardBombRoofWell with level
		// 9. An edit to those sections reaches each level that lists them.
		final GridMap.Level level8SmashObstacles		= new GridMap.Level
				(
						new SetRandomizedSelector<GridMap.Section>(
								new GridMap.Section[] {
										// explosive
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
										GBSections.hardBombRoofWell
								}),
						spawners,
						tNormalLateCollectionTime,
						tNormalFastCollectionTime,
						tNormalLevelTime,
						0.95f,
						collectibleEscapeDistance,
						musicHigh
				);

		// Level 9 passes musicLow where levels 7 and 8 pass musicHigh. Because the strings are
		// identical, the same track plays.
		final GridMap.Level level9SmashBombs			= new GridMap.Level
				(
						new SetRandomizedSelector<GridMap.Section>(
								new GridMap.Section[] {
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
										GBSections.hardBombRoofWell
								}),
						spawners,
						tNormalLateCollectionTime,
						tNormalFastCollectionTime,
						tNormalLevelTime,
						0.95f,
						collectibleEscapeDistance,
						musicLow
				);

		// Array position fixes each level's index, running from level1Tutorial at 0 to
		// level9SmashBombs at 8.
		final GridMap.Level[] levels = new GridMap.Level[] {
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

		// background layers
		final GridMapParallax.Parallax bg1 = new GridMapParallax.Parallax(Sprite.load("maps/desert/bg1.png.SimpleMaterial"), 0, 0.5f, 0.5625f);
		// The desert has three backgrounds to the beach's four. All three share the same numbers
		// and differ only by sprite.
		final GridMapParallax.Parallax bg2 = new GridMapParallax.Parallax(Sprite.load("maps/desert/bg2.png.SimpleMaterial"), 0, 0.5f, 0.5625f);
		final GridMapParallax.Parallax bg3 = new GridMapParallax.Parallax(Sprite.load("maps/desert/bg3.png.SimpleMaterial"), 0, 0.5f, 0.5625f);

		// The background group's second argument, 0.125, matches the beach map. The floor group
		// below passes 2.
		final GridMapParallax bgParallax = new GridMapParallax(new SetRandomizedSelector<GridMapParallax.Parallax>(new GridMapParallax.Parallax[] {
				bg1,
				bg2,
				bg3
		}), 0.125f, 0);

		// floor layers
		float floorHeight = 0.07f;
		// Each floor passes floorHeight/2 first, which is 0.035 for 0.07. Changing floorHeight
		// shifts both numbers on all five floor lines.
		final GridMapParallax.Parallax floor1 = new GridMapParallax.Parallax(Sprite.load("maps/desert/fg1.png.SimpleMaterial"), floorHeight/2, 0, floorHeight);
		final GridMapParallax.Parallax floor2 = new GridMapParallax.Parallax(Sprite.load("maps/desert/fg2.png.SimpleMaterial"), floorHeight/2, 0, floorHeight);
		final GridMapParallax.Parallax floor3 = new GridMapParallax.Parallax(Sprite.load("maps/desert/fg3.png.SimpleMaterial"), floorHeight/2, 0, floorHeight);
		final GridMapParallax.Parallax floor4 = new GridMapParallax.Parallax(Sprite.load("maps/desert/fg4.png.SimpleMaterial"), floorHeight/2, 0, floorHeight);
		// The desert floor assets are named fg rather than floor. A fifth layer, which the beach
		// map lacks, is added here.
		final GridMapParallax.Parallax floor5 = new GridMapParallax.Parallax(Sprite.load("maps/desert/fg5.png.SimpleMaterial"), floorHeight/2, 0, floorHeight);

		// This selector covers five floor layers, so a new layer must be added both as a Parallax
		// and in this array.
		final GridMapParallax fgParallax = new GridMapParallax(new SetRandomizedSelector<GridMapParallax.Parallax>(new GridMapParallax.Parallax[] {
				floor1,
				floor2,
				floor3,
				floor4,
				floor5
		}), 2, 0);

		// The splash sprite comes from the desert folder and is passed straight to the handler.
		final Sprite splashParticleMat = Sprite.load("maps/desert/droplet.png.SimpleMaterial");

		// Starting at 1.2 and capped at 1.7, the range is ten increments of 0.05, the same span as
		// the beach's 1.0 to 1.5.
		final float speedIncrementPerDay = 0.05f;
		final float speedStarting = 1.2f;
		final float speedMax = 1.7f;
		// This world passes 2 where the beach map passes 0.
		final int scoreStart = 2;

		// The argument order matches the beach call, with the three speed floats in adjacent
		// positions. Swapping any of them would compile without error.
		return new StandardMapHandler(waterMaterial, refractionMaterial, levels, speedIncrementPerDay, speedStarting, speedMax, bgParallax, fgParallax, splashParticleMat, scoreStart);
	}
}
