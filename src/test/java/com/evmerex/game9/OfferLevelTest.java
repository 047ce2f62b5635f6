/*
 * Drives the level-unlock offer through the game's screens from a seeded save. With 200000 coins,
 * the coin unlock raises the level from 0 to 1, writes it to save.fs and records an achievement.
 * At the next map only the purchase group is shown, and an unpaid answer leaves the level at 1
 * until cancel returns to the maps menu. sent searches the recorded PSGN actions, offer opens a
 * map and waits for the offer window, and savedLevel reads the level back from disk. The actions
 * are cleared and answerPaid(false) is set before the game starts, so only this run's actions
 * count.
 */
package com.evmerex.game9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.evmerex.game9.gb.Globals;
import com.quabelia.psgn.PSGN;
import com.quabelia.psgn.PSGNConst;

import game9.grid.Grid;
import sengine.File;

public class OfferLevelTest extends GameRun {
	/**
	 * True when some recorded action has this action name and holds value under key; value.equals
	 * is called on the argument, so a missing key simply doesn't match.
	 */
	static boolean sent(String action, String key, Object value) {
		for (PSGN.Action a : PSGN.actions)
			if (a.action.equals(action) && value.equals(a.values.get(key)))
				return true;
		return false;
	}

	/** A locked map's point: its offer to unlock the next level. */
	void offer(int map) {
		openMap(map);
		waitFor(() -> Globals.offerLevelUI.isAttached(), 10);
	}

	int savedLevel() {
		// Decodes save.fs afresh instead of asking the Grid, so the assertions check what actually
		// reached disk.
		return onGL(() -> (Integer) new File.FileSystem(Gdx.files.local("save.fs"), true).getAll().get(Grid.SS_LEVEL));
	}

	@Test
	public void coinsUnlockTheNextLevelAndAnUnpaidPurchaseUnlocksNothing() {
		PSGN.actions.clear();
		PSGN.answerPaid(false);
		save = new HashMap<>();
		save.put(Grid.SS_COINS, 200000);
		save.put(Grid.SS_LEVEL, 0);
		startHome();
		assertEquals(200000, (int) onGL(() -> Globals.grid.getCoins()));

		// Enough coins for the second map: the coin unlock is offered, and promotes
		offer(1);
		// currentGroup is private and is read by reflection; being the very normalElements array
		// means the coin-unlock group is the one shown.
		assertSame(Globals.offerLevelUI.normalElements, onGL(() -> get(Globals.offerLevelUI, "currentGroup")));
		assertEquals(1f, onGL(() -> Globals.offerLevelUI.progressBar.progress), 0);
		press(onGL(() -> find(Globals.offerLevelUI.normalElements[1], "UnlockLevelClickable")));
		waitFor(() -> Globals.grid.getLevel() == 1 && Globals.homeMenu.isAttached(), 10);
		assertEquals(1, savedLevel());
		// The achievement is posted asynchronously, so this polls the action list for up to 5
		// seconds rather than checking once.
		waitOnMain(() -> sent(PSGNConst.PSGN_ADD_ACHIEVEMENT, PSGNConst.HASH_VALUES_ACHIEVEMENT_ID, 1138), 5);

		// Too few coins for the third: only the purchase is offered, and it is answered unpaid
		offer(2);
		assertSame(Globals.offerLevelUI.cheatElements, onGL(() -> get(Globals.offerLevelUI, "currentGroup")));
		press(onGL(() -> find(Globals.offerLevelUI.cheatElements[1], "UnlockLevelClickable")));
		waitOnMain(() -> sent(PSGNConst.PSGN_PURCHASE, PSGNConst.HASH_VALUES_PURCHASE_PSGN_ITEM_ID, 2290), 5);
		// Ten frames give the unpaid answer time to take effect before checking that nothing
		// changed and the offer is still open.
		device.frames(10);
		assertTrue(onGL(() -> Globals.grid.getLevel() == 1 && Globals.offerLevelUI.isAttached()));
		// The file on disk still holds level 1, not only the running Grid.
		assertEquals(1, savedLevel());
		press(onGL(() -> find(Globals.offerLevelUI.cheatElements[1], "CancelClickable")));
		waitFor(() -> Globals.mapsMenu.isAttached(), 10);
		assertEquals(1, (int) onGL(() -> Globals.grid.getLevel()));
	}
}
