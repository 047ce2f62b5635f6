/*
 * Builds and returns the beach world's configuration as one StandardMapHandler. It loads the
 * water, refraction, debris and coconut assets, then builds two obstacle spawners. Those spawners
 * are combined with the shared Globals spawners into one array that all nine levels use. Each
 * level draws its sections through a SetRandomizedSelector. Four background and four floor layers
 * are each grouped under their own randomized GridMapParallax. The levels, layers, splash sprite
 * and speed and score values are then passed to the handler constructor in its required argument
 * order.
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
 * All the sections of levels for the beach world
 */
public class GBBeach
{
	/**
	 * Every call constructs new level and parallax objects and stores none of them in a field, so
	 * two calls yield two separate handlers built from the same asset paths.
	 */
	public static StandardMapHandler createMap()
	{
		// Water and refraction are loaded as Material, while every other asset here is loaded as
		// Sprite. The refraction path is the same one the desert map loads.
		final Material waterMaterial = Material.load("maps/beach/water.png.SimpleMaterial");
		// Only the water path is specific to this world; this refraction asset is shared.
		final Material refractionMaterial = Material.load("maps/warp.png.RefractiveMaterial");

		// obstacles
		final Debris.Base debrisBase = GBDebris.createExplodyDebris(Sprite.load("maps/beach/coconut-particle.png.SimpleMaterial"));
		// The same 0.09 scale goes to both obstacle spawners, so floating and submerged coconuts
		// are drawn at one size. The desert map uses 0.13 for its crocodile.
		final float actualRenderScale = 0.09f;

		// Both spawners receive the single debrisBase built above, so changing the particle sprite
		// affects floating and submerged obstacles together. Each spawner uses its own coconut
		// sprite.
		final GridMap.Section.ObjectSpawner floatingObstacle = GBStaticObjects.createFloatingObstacle(Constants.TYPE_OBSTACLE, Sprite.load("maps/beach/coconut2.png.SimpleMaterial"), actualRenderScale, debrisBase);
		final GridMap.Section.ObjectSpawner submergedObstacle = GBStaticObjects.createSubmergedObstacle(Constants.TYPE_OBSTACLE, Sprite.load("maps/beach/coconut1.png.SimpleMaterial"), actualRenderScale, debrisBase);

		// Only the two obstacle spawners in this array are built by this map. The other nine
		// entries are Globals fields, which the desert map lists in the same order, so editing one
		// of them changes both worlds. This one array instance is handed to all nine levels.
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

		// These four values reach every level unchanged. Between levels only three things vary:
		// the section set, the sixth argument and the music string.
		final float collectibleEscapeDistance = 2;
		// Each level takes the values in this order: late collection time, fast collection time,
		// level time, sixth argument, escape distance. The first three are floats passed one after
		// another, so swapping two of them still compiles.
		final float tNormalLateCollectionTime = 10;
		final float tNormalFastCollectionTime = 3;
		// The sixth argument climbs by 0.05 per level, from 0.6 at level 1 to 0.9 at level 7.
		// Levels 8 and 9 repeat 0.9.
		final float tNormalLevelTime = 25;

		// easy to normal levels
		final String musicLow = "sounds/main-theme.ogg";
		// All three music variables hold the identical path. Which one a level passes therefore
		// changes nothing until the strings are made to differ.
		final String musicMedium = "sounds/main-theme.ogg";
		// Levels 1–3 pass musicLow, levels 4–6 pass musicMedium, and levels 7–9 pass musicHigh.
		final String musicHigh = "sounds/main-theme.ogg";

		// Normal Level Descriptions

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
					0.6f,
					collectibleEscapeDistance,
					musicLow
				);

		// Level 2 - First Obstacles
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
						0.65f,
						collectibleEscapeDistance,
						musicLow
				);

		// Level 3 - Harder Obstacles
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
						0.7f,
						collectibleEscapeDistance,
						musicLow
				);

		// Level 4 - medium obstacles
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
						0.75f,
						collectibleEscapeDistance,
						musicMedium
				);

		// Level 5 - medium obstacles and bombs - first bombs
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
						0.8f,
						collectibleEscapeDistance,
						musicMedium
				);

		// Level 6 - Medium Bombs - Hey, cash - come get it quick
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
						0.85f,
						collectibleEscapeDistance,
						musicMedium
				);

		// Level 7 - Tricky Level with Bombs - Quick jammed spots, balance collection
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
						0.9f,
						collectibleEscapeDistance,
						musicHigh
				);

		// Level 8 - Destructible Obstacles - add more bombs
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
						0.9f,
						collectibleEscapeDistance,
						musicHigh
				);

		//Level 9 - Smash Obstacles and time bombs and falling time bombs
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
						0.9f,
						collectibleEscapeDistance,
						musicHigh
				);

		// The array order sets each level's index, from level1Tutorial at 0 to level9SmashBombs at
		// 8. Section constants are shared between levels, not copied. For example,
		// hardBombObstacleWallsRamp is listed in levels 6, 7 and 8, so editing it in GBSections
		// changes all three.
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
		final GridMapParallax.Parallax bg1 = new GridMapParallax.Parallax(Sprite.load("maps/beach/bg1.png.SimpleMaterial"), 0, 0.5f, 0.5625f);
		// The four background layers pass identical numbers and differ only in their sprite.
		// Adding another means creating a Parallax here and listing it in the selector array
		// below.
		final GridMapParallax.Parallax bg2 = new GridMapParallax.Parallax(Sprite.load("maps/beach/bg2.png.SimpleMaterial"), 0, 0.5f, 0.5625f);
		final GridMapParallax.Parallax bg3 = new GridMapParallax.Parallax(Sprite.load("maps/beach/bg3.png.SimpleMaterial"), 0, 0.5f, 0.5625f);
		// Only the sprite path changes from bg1 to bg4.
		final GridMapParallax.Parallax bg4 = new GridMapParallax.Parallax(Sprite.load("maps/beach/bg4.png.SimpleMaterial"), 0, 0.5f, 0.5625f);

		// The background selector chooses among the four layers. This group passes 0.125 as its
		// second argument, where the floor group passes 2, a factor of 16 between the two.
		final GridMapParallax bgParallax = new GridMapParallax(new SetRandomizedSelector<GridMapParallax.Parallax>(new GridMapParallax.Parallax[] {
				bg1,
				bg2,
				bg3,
				bg4
		}), 0.125f, 0);

		// floor layers
		float floorHeight = 0.07f;
		// The first argument is always half the third. With floorHeight at 0.07 that gives 0.035
		// and 0.07, so editing floorHeight moves both values together for all four floors.
		final GridMapParallax.Parallax floor1 = new GridMapParallax.Parallax(Sprite.load("maps/beach/floor1.png.SimpleMaterial"), floorHeight/2, 0, floorHeight);
		final GridMapParallax.Parallax floor2 = new GridMapParallax.Parallax(Sprite.load("maps/beach/floor2.png.SimpleMaterial"), floorHeight/2, 0, floorHeight);
		final GridMapParallax.Parallax floor3 = new GridMapParallax.Parallax(Sprite.load("maps/beach/floor3.png.SimpleMaterial"), floorHeight/2, 0, floorHeight);
		// As with the backgrounds, only the sprite distinguishes the floor layers.
		final GridMapParallax.Parallax floor4 = new GridMapParallax.Parallax(Sprite.load("maps/beach/floor4.png.SimpleMaterial"), floorHeight/2, 0, floorHeight);

		// The floor layers get their own selector, separate from the background one.
		final GridMapParallax fgParallax = new GridMapParallax(new SetRandomizedSelector<GridMapParallax.Parallax>(new GridMapParallax.Parallax[] {
				floor1,
				floor2,
				floor3,
				floor4
		}), 2, 0);

		// The droplet sprite is the only particle asset passed to the handler directly. The
		// coconut particle reaches play only through debrisBase inside the obstacle spawners.
		final Sprite splashParticleMat = Sprite.load("maps/beach/droplet.png.SimpleMaterial");

		// The gap from 1.0 to 1.5 is exactly ten increments of 0.05.
		final float speedIncrementPerDay = 0.05f;
		final float speedStarting = 1.0f;
		final float speedMax = 1.5f;
		// scoreStart is the one int among the scalar settings. The desert map passes 2 here.
		final int scoreStart = 0;

		// The handler constructor takes three floats in a row: speedIncrementPerDay, speedStarting
		// and speedMax. Reordering them compiles silently, so keep this order.
		return new StandardMapHandler(waterMaterial, refractionMaterial, levels, speedIncrementPerDay, speedStarting, speedMax, bgParallax, fgParallax, splashParticleMat, scoreStart);
	}
}
