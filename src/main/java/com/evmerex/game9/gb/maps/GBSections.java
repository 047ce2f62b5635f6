/*
 * Builds the level sections as static constants. The section method expands each row of spawn
 * flags into one 0 or 1 per spawner and lays the rows end to end. It hands that array to a Section
 * along with the repetition range, the width and the shared score flags. A row is a single flag,
 * GAP for an empty x, or flags joined with | to spawn several objects at one x. All sections are
 * built once, when the class loads.
 */
package com.evmerex.game9.gb.maps;

import game9.grid.GridMap.Section;

import sengine.calc.Range;

/**
 * The sections every map draws its levels from. Each row is a bit mask over the spawner order all
 * four maps share, and every set bit spawns one object of that spawner at the row's x. Floating
 * and submerged objects spawn at the same height and part by buoyancy, so a "wall" is both at
 * one x, a "roof" floats and a "floor" sinks.
 */
public class GBSections {
	
	// spawner order: pelican, small fish, large fish, floating obstacle, submerged obstacle,
	// floating bomb, submerged bomb, floating money, submerged money, floating helmet, submerged helmet
	static final int			GAP				= 0;
	/**
	 * Each flag's shift is its spawner's index in the shared order, so section reads bit s as the
	 * count for spawner s. HELMET at bit 9 is the floating helmet, and no flag here sets bit 10.
	 */
	static final int			PELICAN			= 1 << 0;
	static final int			SMALL_FISH		= 1 << 1;
	static final int			LARGE_FISH		= 1 << 2;
	static final int			OBSTACLE		= 1 << 3;
	static final int			LOW_OBSTACLE	= 1 << 4;
	static final int			BOMB			= 1 << 5;
	static final int			LOW_BOMB		= 1 << 6;
	static final int			CASH			= 1 << 7;
	static final int			LOW_CASH		= 1 << 8;
	static final int			HELMET			= 1 << 9;
	/**
	 * WALL is 8 | 16 = 24, so one row sets indices 3 and 4 and spawns a floating and a submerged
	 * obstacle at the same x. BOMB_WALL does the same with bits 5 and 6.
	 */
	static final int			WALL			= OBSTACLE | LOW_OBSTACLE;
	static final int			BOMB_WALL		= BOMB | LOW_BOMB;
	/**
	 * section reads only bits 0 to 10 of a row, so this count must match the spawner order and the
	 * length of scoreObject. A flag above bit 10 would be dropped silently.
	 */
	static final int			NUM_SPAWNERS	= 11;
	
	// Matches each spawner's hasScore: only the pelican and the two fish score.
	static final boolean[]		scoreObject		= { true, true, true, false, false, false, false, false, false, false, false };
	
	// How many times a section runs in a row before another is picked. Rare sections run once.
	static final Range			normal			= new Range(1, 2);
	/**
	 * The ranges and scoreObject must stay declared above the section fields. Static fields
	 * initialize in textual order, so a section declared earlier would be built with null.
	 */
	static final Range			rare			= new Range(1, 0);
	
	/**
	 * Lays the rows out row-major, NUM_SPAWNERS ints per row. For rows (WALL, SMALL_FISH) the
	 * array has 22 ints: row 0 (24) sets indices 3 and 4, row 1 (2) sets index 11 + 1 = 12, and
	 * the rest stay 0. Passing no rows gives an empty array.
	 */
	static Section section(Range repitations, float width, int ... rows) {
		int[] sequence = new int[rows.length * NUM_SPAWNERS];
		int r, s;
		for ( r = 0; r < rows.length; r++ ) {
			for ( s = 0; s < NUM_SPAWNERS; s++ ) {
				// Shifting right by s and masking with 1 yields 1 only when spawner s's flag is
				// set, so a GAP row leaves eleven zeros.
				sequence[r * NUM_SPAWNERS + s] = ( rows[r] >> s ) & 1;
			}
		}
		return new Section(repitations, width, scoreObject, sequence);
	}
	
	// easy
	static final Section easyGroundFishing = section(normal, 0.4f, LARGE_FISH, GAP, LARGE_FISH, GAP, LARGE_FISH);
	static final Section easyFlyFishing = section(normal, 0.4f, PELICAN, GAP, PELICAN, GAP);
	static final Section easySubmergedFishing = section(normal, 0.4f, LARGE_FISH, SMALL_FISH, LARGE_FISH, GAP);
	static final Section easyWaterFishing = section(normal, 0.4f, SMALL_FISH, GAP, SMALL_FISH, GAP, SMALL_FISH);
	static final Section easyFloatingObstacles = section(normal, 0.5f, OBSTACLE, GAP, OBSTACLE, GAP);
	static final Section easySubmergedObstacles = section(normal, 0.5f, LOW_OBSTACLE, GAP, LOW_OBSTACLE, GAP);
	static final Section easyJumpObstacleFishing = section(normal, 0.4f, WALL, SMALL_FISH, GAP, SMALL_FISH);
	static final Section easyZigZagFishing = section(normal, 0.4f, OBSTACLE, LARGE_FISH, LOW_OBSTACLE, SMALL_FISH);
	static final Section easyFloatingTrickyFishing = section(normal, 0.3f, OBSTACLE, SMALL_FISH, OBSTACLE, SMALL_FISH);
	static final Section easySubmergedTrickyFishing = section(normal, 0.3f, LOW_OBSTACLE, LARGE_FISH, LOW_OBSTACLE, LARGE_FISH);
	static final Section easyZigZagTrickyFishing = section(normal, 0.3f, OBSTACLE, LARGE_FISH, LOW_OBSTACLE, SMALL_FISH, OBSTACLE, LARGE_FISH);
	
	// medium
	static final Section mediumObstacleFloor = section(normal, 0.3f, LOW_OBSTACLE, LOW_OBSTACLE, LOW_OBSTACLE, GAP);
	static final Section mediumObstacleRoof = section(normal, 0.3f, OBSTACLE, OBSTACLE, OBSTACLE, GAP);
	static final Section mediumObstacleWallJump = section(normal, 0.4f, WALL, GAP, WALL, GAP);
	static final Section mediumZigZag = section(normal, 0.3f, OBSTACLE, LOW_OBSTACLE, OBSTACLE, LOW_OBSTACLE);
	static final Section mediumZigZagObstacleFishing = section(normal, 0.3f, OBSTACLE, SMALL_FISH, LOW_OBSTACLE, LARGE_FISH, OBSTACLE, SMALL_FISH);
	/**
	 * LOW_OBSTACLE | SMALL_FISH is 16 | 2 = 18, which sets indices 1 and 4: a small fish and a
	 * submerged obstacle at one x.
	 */
	static final Section mediumGroundDangerObstacleFishing = section(normal, 0.35f, LOW_OBSTACLE | SMALL_FISH, GAP, LOW_OBSTACLE | SMALL_FISH, GAP);
	static final Section mediumObstacleBombFloor = section(normal, 0.3f, LOW_OBSTACLE, LOW_BOMB, LOW_OBSTACLE, GAP);
	static final Section mediumObstacleBombCashRoofRare = section(rare, 0.3f, OBSTACLE, BOMB, CASH, OBSTACLE);
	/**
	 * BOMB | LOW_OBSTACLE is 32 | 16 = 48, setting indices 4 and 5: a floating bomb over a
	 * submerged obstacle.
	 */
	static final Section mediumObstacleBombCashWallJumpRare = section(rare, 0.4f, WALL, CASH, BOMB | LOW_OBSTACLE, GAP);
	static final Section mediumObstacleBombZigZag = section(normal, 0.3f, OBSTACLE, LOW_BOMB, BOMB, LOW_OBSTACLE);
	static final Section mediumTopAndWallObstacleFishing = section(normal, 0.35f, OBSTACLE, LARGE_FISH, WALL, SMALL_FISH);
	static final Section mediumElevatorObstacles = section(normal, 0.3f, LOW_OBSTACLE, WALL, OBSTACLE, GAP);
	static final Section mediumObstacleBombZigZagTricky = section(normal, 0.25f, OBSTACLE, LOW_BOMB, BOMB, LOW_OBSTACLE, OBSTACLE, LOW_BOMB);
	static final Section mediumObstacleTriples = section(normal, 0.15f, LOW_OBSTACLE, LOW_OBSTACLE, LOW_OBSTACLE, GAP, GAP, GAP);
	static final Section mediumFloatingBombs = section(normal, 0.4f, BOMB, GAP, BOMB, GAP);
	static final Section mediumSubmergedBombsCashRare = section(rare, 0.4f, LOW_BOMB, LOW_CASH, LOW_BOMB, GAP);
	static final Section mediumJumpBombCashFishingRare = section(rare, 0.4f, BOMB_WALL, CASH, SMALL_FISH, GAP);
	
	// hard
	static final Section hardObstacleBombWallsTricky = section(normal, 0.3f, WALL, BOMB, WALL, LOW_BOMB);
	static final Section hardBombObstacleWallsRamp = section(normal, 0.3f, LOW_OBSTACLE, LOW_OBSTACLE | BOMB, WALL, GAP);
	static final Section hardWindingBombObstacle = section(normal, 0.25f, BOMB, LOW_OBSTACLE, OBSTACLE, LOW_BOMB, BOMB, LOW_OBSTACLE);
	/**
	 * HELMET is 512 and sets only index 9, so the first row spawns a floating helmet ahead of
	 * three walls.
	 */
	static final Section hardSmashObstacleWallsRare = section(rare, 0.3f, HELMET, WALL, WALL, WALL);
	static final Section hardObstacleQuickZigZag = section(normal, 0.2f, OBSTACLE, LOW_OBSTACLE, OBSTACLE, LOW_OBSTACLE, OBSTACLE, LOW_OBSTACLE);
	static final Section hardObstaclePyramids = section(normal, 0.25f, LOW_OBSTACLE, WALL, LOW_OBSTACLE, GAP);
	static final Section hardObstacleRapidBottomZigZag = section(normal, 0.2f, LOW_OBSTACLE, GAP, LOW_OBSTACLE, GAP, LOW_OBSTACLE, GAP);
	static final Section hardObstacleBombWells = section(normal, 0.3f, WALL, LOW_BOMB, WALL, GAP);
	static final Section hardBombCastleJumping = section(normal, 0.3f, BOMB_WALL, LOW_OBSTACLE, BOMB_WALL, GAP);
	static final Section hardBombBumpyJumping = section(normal, 0.3f, LOW_BOMB, LOW_OBSTACLE, LOW_BOMB, LOW_OBSTACLE);
	static final Section hardBombPyramidTricky = section(normal, 0.25f, LOW_BOMB, BOMB_WALL, LOW_BOMB, GAP);
	/**
	 * LOW_BOMB | OBSTACLE is 64 | 8 = 72, setting indices 3 and 6: a floating obstacle above a
	 * submerged bomb.
	 */
	static final Section hardBombPyramidRoofTricky = section(normal, 0.25f, LOW_BOMB | OBSTACLE, BOMB_WALL, LOW_BOMB | OBSTACLE, GAP);
	static final Section hardBombWellTricky = section(normal, 0.25f, BOMB, LOW_BOMB, BOMB, GAP);
	/**
	 * Seven rows give 7 * 11 = 77 ints. Rows need not come in fours, and the trailing GAP leaves
	 * an empty x after the six bombs.
	 */
	static final Section hardFloorBombLong = section(normal, 0.3f, LOW_BOMB, LOW_BOMB, LOW_BOMB, LOW_BOMB, LOW_BOMB, LOW_BOMB, GAP);
	static final Section hardLongBombRoof = section(normal, 0.3f, BOMB, BOMB, BOMB, BOMB, BOMB, BOMB, GAP);
	static final Section hardBombRoofWell = section(normal, 0.3f, BOMB, BOMB, LOW_BOMB, BOMB, BOMB, GAP);
	static final Section hardSmashBombRoofRare = section(rare, 0.3f, HELMET, BOMB, BOMB, BOMB);
	static final Section hardFreeHelmetRare = section(rare, 0.4f, HELMET, GAP);
	/**
	 * Ten rows alternate the floating and submerged obstacle, 110 ints in all.
	 */
	static final Section hardVeryQuickZigZagLong = section(normal, 0.15f, OBSTACLE, LOW_OBSTACLE, OBSTACLE, LOW_OBSTACLE, OBSTACLE, LOW_OBSTACLE, OBSTACLE, LOW_OBSTACLE, OBSTACLE, LOW_OBSTACLE);
	static final Section hardSmashBombWallCaveInRare = section(rare, 0.3f, HELMET, BOMB_WALL, BOMB, BOMB_WALL);
}
