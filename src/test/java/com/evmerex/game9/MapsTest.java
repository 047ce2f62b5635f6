package com.evmerex.game9;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.evmerex.game9.gb.Globals;

public class MapsTest extends GameRun {
	@Test
	public void lockedMapOnlyOffersItsLevelUnlockedMapStartsADay() {
		startHome();
		dismissAnchor();
		tapSlot(Globals.homeMenu.upgrades.length - 1);
		waitFor(() -> Globals.mapsMenu.isAttached(), 10);
		// The second map is locked at level 0: only the offer to unlock it, over a map without a day
		press(Globals.mapsMenu.mapButtons[1]);
		waitFor(() -> Globals.offerLevelUI.isAttached(), 5);
		assertTrue(onGL(() -> !Globals.mapsMenu.isAttached() && Globals.grid.map.ui == null && !Globals.ingameUI.isAttached()));
		back();
		waitFor(() -> Globals.mapsMenu.isAttached(), 5);
		// The first map is unlocked: a day starts on it, with the ship and the in-game UI
		press(Globals.mapsMenu.mapButtons[0]);
		waitFor(() -> Globals.grid.map.isAttached() && Globals.grid.map.ui == Globals.ingameUI, 10);
		assertTrue(onGL(() -> Globals.ingameUI.isAttached() && Globals.ship.isAttached() && Globals.grid.map.ship == Globals.ship
				&& !Globals.mapsMenu.isAttached()));
	}
}
