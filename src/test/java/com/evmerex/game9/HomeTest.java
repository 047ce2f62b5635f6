/*
 * Drives the home menu from a fresh start with a save of 50000 coins at level 0: it opens the
 * upgrades, taps the bed slot, answers the coins purchase beside it unpaid, then buys the bed.
 * sent() searches PSGN.actions, which the test clears first, for an action of the given name whose
 * value under key is the given integer.
 */
package com.evmerex.game9;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.evmerex.game9.gb.Globals;
import com.quabelia.psgn.PSGN;
import com.quabelia.psgn.PSGNConst;

import game9.grid.Grid;
import game9.grid.HomeMenu;
import sengine.File;

public class HomeTest extends GameRun {
	/**
	 * BED is both the slot tapped and the index into the saved upgrade states; buying it should
	 * leave 50000 - 19999 = 30001 coins.
	 */
	static final int BED = 2, BED_PRICE = 19999, BOUNCY_BED_ID = 1121, COINS_IAP_ID = 2289;

	boolean sent(String action, String key, int value) {
		// Comparing through Integer.valueOf(value).equals means a missing key or a non-Integer
		// value never matches.
		for (PSGN.Action a : PSGN.actions)
			if (a.action.equals(action) && Integer.valueOf(value).equals(a.values.get(key)))
				return true;
		return false;
	}

	@Test
	public void upgradeBoughtWithCoinsUnlocksItsAchievementAndUnpaidPurchaseGrantsNothing() {
		PSGN.actions.clear();
		start();
		waitFor(() -> Globals.maps != null, 60);
		// A saved game with 50000 coins at level 0, there before the intro ends (sengine.File needs the started game)
		HashMap<String, Object> save = new HashMap<>();
		save.put(Grid.SS_COINS, 50000);
		save.put(Grid.SS_LEVEL, 0);
		File.FileSystem.encode(Globals.grid.saveFile, save);
		int w = device.app.getGraphics().getWidth(), h = device.app.getGraphics().getHeight();
		device.tap(w / 2, h / 2);
		waitFor(() -> Globals.homeMenu.isAttached(), 30);
		assertEquals(50000, (int) onGL(() -> Globals.grid.getCoins()));
		HomeMenu home = Globals.homeMenu;
		int available = onGL(() -> home.countUpgradesAvailable());
		dismissAnchor();
		press(home.showUpgradesButton);
		waitFor(() -> home.isUpgradesShowing(), 5);
		tapSlot(BED);
		waitFor(() -> home.isUpgradeWindowShowing(), 5);
		// The coins purchase beside it is answered unpaid: nothing is granted
		press(onGL(() -> find(home.upgradeElms[0], "CheatCoinsClickable")));
		waitOnMain(() -> sent(PSGNConst.PSGN_PURCHASE, PSGNConst.HASH_VALUES_PURCHASE_PSGN_ITEM_ID, COINS_IAP_ID), 5);
		// A few frames pass so that any coins granted for the purchase would show before the
		// check.
		device.frames(3);
		assertEquals(50000, (int) onGL(() -> Globals.grid.getCoins()));
		// Buying the bed takes its price, marks it bought in the save and unlocks its achievement
		press(home.upgradeChoiceElms[0]);
		waitFor(() -> !home.isUpgradeWindowShowing(), 5);
		assertEquals(50000 - BED_PRICE, (int) onGL(() -> Globals.grid.getCoins()));
		assertEquals(available - 1, (int) onGL(() -> home.countUpgradesAvailable()));
		// Reads the save file itself, so the purchase must have been written out, not only held by
		// the grid.
		Map<String, Object> saved = new File.FileSystem(Globals.grid.saveFile, true).getAll();
		assertEquals(50000 - BED_PRICE, saved.get(Grid.SS_COINS));
		assertEquals(0, ((int[]) saved.get(HomeMenu.SS_UPGRADE_STATES))[BED]);
		waitOnMain(() -> sent(PSGNConst.PSGN_ADD_ACHIEVEMENT, PSGNConst.HASH_VALUES_ACHIEVEMENT_ID, BOUNCY_BED_ID), 5);
	}
}
