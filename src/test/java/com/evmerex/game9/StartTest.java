package com.evmerex.game9;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.evmerex.game9.gb.Globals;

public class StartTest extends GameRun {
	@Test
	public void introPlaysWhileLoadingThenHomeMenu() {
		start();
		waitFor(() -> Globals.maps != null, 60);
		assertFalse(onGL(() -> Globals.homeMenu.isAttached()));
		int w = device.app.getGraphics().getWidth(), h = device.app.getGraphics().getHeight();
		device.tap(w / 2, h / 2);
		waitFor(() -> Globals.homeMenu.isAttached(), 30);
		assertTrue(onGL(() -> Globals.grid.isAttached() || Globals.homeMenu.isAttached()));
	}
}
