package com.evmerex.game9;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import com.evmerex.game9.gb.Globals;

import game9.grid.GameRenderer;
import sengine.Entity;
import sengine.Sys;
import sengine.graphics2d.Material;
import sengine.graphics2d.MaterialConfiguration;
import sengine.graphics2d.Renderer;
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

		// What is queued for the screen target is drawn too
		AtomicBoolean drawn = new AtomicBoolean();
		Material screen = new Material(GameRenderer.TARGET_SCREEN, GL20.GL_ALWAYS, false, GL20.GL_ONE, GL20.GL_ZERO) {
			public ShaderProgram bind() {
				drawn.set(true);
				return null;
			}
		};
		onGL(() -> {
			Renderer.renderer.addInstruction(new MaterialConfiguration() {
				{ material = screen; }
				protected void render(ShaderProgram program) {}
				protected boolean isBindingRequired(ShaderProgram program, Object prevData) { return true; }
				protected Object bind(ShaderProgram program) { return null; }
				protected void unbind(ShaderProgram program) {}
			});
			return null;
		});
		device.frames(2);
		assertTrue(drawn.get());
	}
}
