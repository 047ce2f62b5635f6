/*
 * Checks GridMap's row generation and its day-to-day progression against the four loaded maps. The
 * first test populates every section of every level with Counter spawners that only count calls,
 * each copying the hasScore of the level's spawner at the same index. It then checks how far a
 * section advances, how many scoring objects it yields and how many non-scoring ones. The second
 * test opens the first map, fills the tank and calls endLevel twice: once to pass into day 2, then
 * with an empty tank to reach game over. All game state is read and changed inside onGL.
 */
package game9.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.evmerex.game9.GameRun;
import com.evmerex.game9.gb.Globals;
import com.evmerex.game9.gb.StandardMapHandler;

public class GridMapTest extends GameRun {
	/** Counts what a section spawns, standing in for a level's spawner of the same scoring. */
	static class Counter extends GridMap.Section.ObjectSpawner {
		int spawned = 0;

		Counter(boolean hasScore) {
			super(hasScore);
		}

		/**
		 * Counting only lets populate be observed without creating any game objects.
		 */
		public void spawn(float startX, Grid grid) {
			spawned++;
		}
	}

	/**
	 * Sums spawned over the counters whose hasScore equals scoring; e.g. scoring counters at 2 and
	 * 3 and a non-scoring one at 4 give 5 for true and 4 for false.
	 */
	static int count(Counter[] counters, boolean scoring) {
		int n = 0;
		for (Counter c : counters)
			n += c.hasScore == scoring ? c.spawned : 0;
		return n;
	}

	@Test
	public void everyLevelPoolYieldsFishInWholeRows() {
		start();
		waitFor(() -> Globals.maps != null, 60);
		onGL(() -> {
			assertEquals(4, Globals.maps.length);
			for (StandardMapHandler handler : Globals.maps) {
				for (GridMap.Level level : handler.levels) {
					assertEquals(11, level.spawners.length);
					int fish = 0;
					for (GridMap.Section s : level.generator.set) {
						assertTrue(s.width > 0);
						// The sequence must split into whole rows of one entry per spawner, 11
						// here.
						assertEquals(0, s.sequence.length % level.spawners.length);
						Counter[] counters = new Counter[level.spawners.length];
						for (int i = 0; i < counters.length; i++)
							counters[i] = new Counter(level.spawners[i].hasScore);
						// each row moves on by the width; without score objects only the others spawn
						float end = s.populate(10, Globals.grid, counters, false);
						// Example: a 22-entry sequence with width 5, populated from 10, ends at 10
						// + 2 * 5 = 20.
						assertEquals(10 + s.sequence.length / 11 * s.width, end, 1e-4f);
						assertEquals(0, count(counters, true));
						int others = count(counters, false);
						// The counters are not reset, so this second pass adds exactly maxScore
						// scoring spawns and doubles the non-scoring total.
						s.populate(0, Globals.grid, counters, true);
						assertEquals(s.maxScore, count(counters, true));
						assertEquals(2 * others, count(counters, false));
						fish += s.maxScore;
					}
					// GridMap.setLevel queues sections until it has a point to collect
					assertTrue(fish > 0);
				}
			}
			return null;
		});
	}

	@Test
	public void fullTankPassesToNextDayElseGameOver() {
		startHome();
		onGL(() -> Globals.mapsMenu.mapButtons[0].activated(Globals.grid));
		waitFor(() -> Globals.grid.map != null && Globals.grid.map.day == 1, 30);
		onGL(() -> {
			Grid grid = Globals.grid;
			GridMap map = grid.map;
			assertTrue(map.tankMax > 0);
			// The loop stops on the first pass; the extra collectPoint after it checks that
			// levelPoints stays capped at tankMax.
			while (!map.isLevelPassed())
				map.collectPoint();
			map.collectPoint();
			assertEquals(map.tankMax, map.levelPoints);
			float speed = map.expectedTimeMultiplier;
			// Ending a passed day moves to day 2, empties the tank and raises the speed by the
			// per-day increment.
			map.endLevel(grid);
			assertEquals(2, map.day);
			assertEquals(0, map.levelPoints);
			assertTrue(map.tankMax > 0);
			assertEquals(speed + map.speedIncrementPerDay, map.expectedTimeMultiplier, 1e-4f);
			assertFalse(Globals.endgameUI.isAttached());

			// With levelPoints back at 0 the day isn't passed, so the day stays 2, the endgame
			// screen opens and no further level end is scheduled.
			map.endLevel(grid);
			assertEquals(2, map.day);
			assertTrue(Globals.endgameUI.isAttached());
			assertEquals(Float.MAX_VALUE, map.tLevelEndScheduled, 0);
			return null;
		});
	}
}
