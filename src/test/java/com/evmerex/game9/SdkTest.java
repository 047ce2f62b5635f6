package com.evmerex.game9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.evmerex.game9.gb.Globals;
import com.quabelia.psgn.PSGN;
import com.quabelia.psgn.PSGNConst;

import game9.grid.GridMap;

public class SdkTest extends GameRun {
	static PSGN.Action posted() {
		for (PSGN.Action a : PSGN.actions)
			if (a.action.equals(PSGNConst.PSGN_ADD_LEADERBOARD_SCORE))
				return a;
		return null;
	}

	@Test
	public void scoreGoesToLeaderboardIconOnlyAtHomeNoAds() {
		PSGN.actions.clear();
		PSGN.iconShown = false;
		startHome();
		waitOnMain(() -> PSGN.iconShown, 10);
		assertFalse(onGL(() -> Globals.grid.isAdsShown()));

		// A day: the icon goes, and the ads the in-game UI asks for stay out (ADMOB_ALLOWED is false)
		openMap(0);
		waitFor(() -> Globals.grid.map != null && Globals.ingameUI.isAttached(), 10);
		GridMap map = onGL(() -> Globals.grid.map);
		waitOnMain(() -> !PSGN.iconShown, 10);
		waitFor(() -> (int) get(map, "score") > 20, 10);
		MainActivity activity = controller.get();
		assertFalse(activity.isAdShown);
		assertEquals(null, activity.adView.getParent());
		assertEquals(1, activity.layout.getChildCount());

		// Leaving the day (pause, home) posts its score to the leaderboard; the icon is back home
		back();
		press(onGL(() -> find(Globals.pauseUI.elements[0], "HomeButton")));
		waitFor(() -> Globals.homeMenu.isAttached() && !map.isAttached(), 10);
		int score = onGL(() -> get(map, "score"));
		waitOnMain(() -> PSGN.iconShown && posted() != null, 10);
		PSGN.Action posted = posted();
		assertEquals(score, posted.values.get(PSGNConst.HASH_VALUES_LEADERBOARD_SCORE));
		assertEquals(281, posted.values.get(PSGNConst.HASH_VALUES_LEADERBOARD_ID));
	}
}
