package com.evmerex.game9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import android.view.MotionEvent;

import com.evmerex.game9.gb.Globals;

import game9.grid.Collectible;
import game9.grid.GridMap;
import game9.grid.MapObject;
import game9.grid.Ship;

public class DayTest extends GameRun {
	@Test
	public void dayRunsPassesAndNextDayIsFaster() {
		startDay();
		GridMap map = onGL(() -> Globals.grid.map);
		Ship ship = map.ship;
		assertTrue(onGL(() -> map.handler == Globals.maps[0] && Globals.ingameUI.isAttached() && ship.isAttached()));
		assertEquals(1, (int) onGL(() -> get(map, "day")));
		// The distance a day's sections cover, with ideal shifts (GBShip: speeds 0.004, 0.01, 0.02 a step of 0.04 s,
		// shifts after 2 and 4 s, acceleration 0.0002): 0.2 + 0.21 + 0.7 in the first two gears, 0.75 up to the third, 26 in it
		assertEquals(27.86f, onGL(() -> ship.calculateEstimatedDistance(60)), 1e-3f);

		// Sections are generated ahead of the ship, with fish in them
		waitFor(() -> {
			for (MapObject o : GameRun.<List<MapObject>>get(map, "objs"))
				if (o instanceof Collectible && o.x1 > ship.x1 + 0.5f)
					return true;
			return false;
		}, 15);

		// A finger flicked up makes the ship jump once it floats
		waitFor(() -> ship.waterHeight > 0 && ship.ySpeed > -0.01f && ship.ySpeed < 0.01f, 10);
		float y = onGL(() -> ship.y1);
		int w = device.app.getGraphics().getWidth(), h = device.app.getGraphics().getHeight();
		device.touch(MotionEvent.ACTION_DOWN, w / 2, h / 2);
		device.frames(2);
		device.touch(MotionEvent.ACTION_MOVE, w / 2, h / 2 - h / 8);
		device.frames(2);
		device.touch(MotionEvent.ACTION_UP, w / 2, h / 2 - h / 8);
		waitFor(() -> ship.y1 > y + 0.1f, 3);

		// Once the collector ship has shown itself and gone, fish met by the ship fill the tank, which calls it back
		waitFor(() -> !Globals.collectorShip.isAttached(), 15);
		int tankMax = onGL(() -> get(map, "tankMax"));
		for (int i = 0; i < 60 && onGL(() -> (int) get(map, "levelPoints") < tankMax); i++) {
			onGL(() -> {
				Globals.smallFish.spawn(ship.x1, Globals.grid);
				return null;
			});
			device.idleFor(250);
		}
		assertTrue(onGL(() -> map.isLevelPassed() && Globals.collectorShip.isAttached()));
		assertEquals(1, (int) onGL(() -> get(map, "day")));

		// The collector empties the tank, pays the daily bonus and the next day starts, faster
		waitFor(() -> (int) get(map, "day") == 2, 20);
		assertTrue(onGL(() -> (int) get(map, "score") >= map.scoreDailyBonus));
		assertEquals(map.speedStarting + map.speedIncrementPerDay, onGL(() -> map.timeMultiplier), 1e-6f);
		assertTrue(onGL(() -> (float) get(map, "tLevelEndScheduled") > map.getRenderTime() + 20));
		assertTrue(onGL(() -> !Globals.endgameUI.isAttached()));
	}
}
