package com.evmerex.game9;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.evmerex.game9.gb.Globals;

import sengine.Entity;
import sengine.Sys;
import sengine.ui.SequencedGroup;

public class StartTest extends GameRun {
	@Test
	public void introPlaysWhileLoadingThenHomeMenu() {
		start();
		waitFor(() -> Globals.maps != null, 60);
		// The intro movie (in the loading menu) has played through the loading and plays on, the home menu not yet shown
		SequencedGroup intro = onGL(() -> find((Entity<?>) get(Sys.system, "universe"), "SequencedGroup"));
		float t = onGL(() -> intro.getRenderTime());
		assertTrue(t > 0);
		device.idleFor(300);
		assertTrue(onGL(() -> intro.isAttached() && intro.getRenderTime() > t + 0.1f && !Globals.homeMenu.isAttached()));
		// Once loaded a tap skips it (else it lasts 15 s), then the home menu
		int w = device.app.getGraphics().getWidth(), h = device.app.getGraphics().getHeight();
		device.tap(w / 2, h / 2);
		waitFor(() -> Globals.homeMenu.isAttached() && get(Sys.system, "universe") == Globals.grid, 12);
		waitFor(() -> !intro.isAttached(), 5);
	}
}
