package com.evmerex.game9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.evmerex.game9.gb.Globals;

import game9.grid.EndgameUI;
import game9.grid.Grid;
import game9.grid.GridMap;
import sengine.File;

public class FiredTest extends GameRun {
	/** Plays the day until its score passes minScore, then puts a bomb in the ship's way; returns the map once fired. */
	GridMap fire(int minScore) {
		GridMap map = onGL(() -> Globals.grid.map);
		waitFor(() -> map.ship.waterHeight > 0 && (int) get(map, "score") >= minScore, 30);
		onGL(() -> {
			Globals.floatingBomb.spawn(map.ship.x1 + 0.2f, Globals.grid);
			return null;
		});
		waitFor(() -> Globals.endgameUI.isAttached() && map.ship.isEngineStopped(), 10);
		assertEquals((int) onGL(() -> get(map, "score")), (int) onGL(() -> Globals.endgameUI.getScore()));
		return map;
	}

	Object savedBest() {
		return onGL(() -> GameRun.<HashMap<String, Object>>get(Globals.grid, "savedData").get(EndgameUI.SS_BESTSCORE));
	}

	@Test
	public void firedKeepsBestScoreAndRetryStartsTheDayAgain() {
		save = new HashMap<>();
		save.put(Grid.SS_COINS, 100);
		save.put(Grid.SS_LEVEL, 0);
		startDay();
		GridMap first = fire(100);
		int best = onGL(() -> Globals.endgameUI.getScore());
		assertEquals("0", onGL(() -> get(Globals.endgameUI.bestScoreText, "text")));
		assertEquals(best, savedBest());

		// Retry banks the score, offers the next map (too dear), and "no thanks" starts the day again
		press(onGL(() -> find(Globals.endgameUI.elements[0], "RetryButton")));
		waitFor(() -> Globals.offerLevelUI.isAttached(), 10);
		assertEquals(100 + best, (int) onGL(() -> Globals.grid.getCoins()));
		HashMap<String, Object> saved = onGL(() -> new File.FileSystem(Gdx.files.local("save.fs"), true).getAll());
		assertEquals(100 + best, saved.get(Grid.SS_COINS));
		assertEquals(best, saved.get(EndgameUI.SS_BESTSCORE));
		press(onGL(() -> find(Globals.offerLevelUI.cheatElements[1], "CancelClickable")));
		waitFor(() -> Globals.grid.map != null && Globals.grid.map != first && Globals.grid.map.isAttached(), 10);
		waitFor(() -> !Globals.endgameUI.isAttached(), 10);
		assertTrue(onGL(() -> Globals.grid.map.handler == Globals.maps[0] && (int) get(Globals.grid.map, "day") == 1));
		assertTrue(onGL(() -> !Globals.grid.map.ship.isEngineStopped() && Globals.ingameUI.isAttached()));

		// Fired again sooner: the better score is kept and shown as the best
		fire(0);
		assertTrue(onGL(() -> Globals.endgameUI.getScore() < best));
		assertEquals(String.format(Locale.US, "%,d", best), onGL(() -> get(Globals.endgameUI.bestScoreText, "text")));
		assertEquals(best, savedBest());
	}
}
