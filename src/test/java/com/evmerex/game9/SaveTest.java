package com.evmerex.game9;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import com.evmerex.game9.gb.Globals;

import game9.grid.EndgameUI;
import game9.grid.Grid;
import game9.grid.HomeMenu;

public class SaveTest extends GameRun {
	/** What the running game holds of its progress: coins, level, upgrades, milk, best score. */
	String progress() {
		return onGL(() -> Globals.grid.getCoins() + " " + Globals.grid.getLevel() + " " + Arrays.toString((int[]) get(Globals.homeMenu, "upgradeStates"))
			+ " " + Globals.homeMenu.getConsumablesAvailable() + " " + GameRun.<HashMap<String, Object>>get(Globals.grid, "savedData").get(EndgameUI.SS_BESTSCORE));
	}

	@Test
	public void progressSurvivesARestart() {
		int[] upgrades = new int[21];
		Arrays.fill(upgrades, -1);
		upgrades[2] = 0;
		upgrades[13] = 0;
		save = new HashMap<>();
		save.put(Grid.SS_COINS, 12345);
		save.put(Grid.SS_LEVEL, 2);
		save.put(HomeMenu.SS_UPGRADE_STATES, upgrades);
		save.put(Grid.SS_NUM_CONSUMABLES, 3);
		save.put(EndgameUI.SS_BESTSCORE, 777);
		// Two bottles from the daily notification wait for the next home: the game adds and saves them
		HomeMenu.queuedConsumables = 2;
		try {
			startHome();
			waitFor(() -> HomeMenu.queuedConsumables == 0, 10);
			String progress = progress();
			assertEquals("12345 2 " + Arrays.toString(upgrades) + " 5 777", progress);

			// The activity is stopped and a new one started on the same files: the same progress
			stopGame();
			save = null;
			startHome();
			waitFor(() -> get(Globals.homeMenu, "upgradeStates") != null, 10);
			assertEquals(progress, progress());
		}
		finally {
			HomeMenu.queuedConsumables = 0;
		}
	}
}
