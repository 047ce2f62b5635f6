/*
 * Boots the game by parsing command-line options, setting the global texture compressors and
 * renderer, building the intro loading menu, placing it in a Universe2D whose lifecycle hooks do
 * nothing, and activating that universe. The menu handler's load fills Globals with every game
 * object. complete then activates the grid, attaches the home menu, moves the loading menu onto
 * the grid and detaches it with its exit animation, so complete relies on load having set
 * Globals.grid and Globals.homeMenu first.
 */
package com.evmerex.game9.gb;

import com.evmerex.game9.Game;
import com.evmerex.game9.gb.maps.GBBeach;
import com.evmerex.game9.gb.maps.GBDesert;
import com.evmerex.game9.gb.maps.GBSavannah;
import com.evmerex.game9.gb.maps.GBTown;

import game9.grid.GameRenderer;

import sengine.Sys;
import sengine.Universe;
import sengine.graphics2d.Renderer;
import sengine.graphics2d.TextureJET;
import sengine.graphics2d.compressors.ETC1RGB;
import sengine.graphics2d.compressors.Mosaic;
import sengine.utils.LoadingMenu;
import sengine.utils.Universe2D;

public class GBMain {
	public static void run() {
		// Parse command-line by default
		Game.game.parseCommandLines();

		// Texture compressors
		TextureJET.compressors = new TextureJET.TextureCompressor[] {
			new ETC1RGB(true),
			new Mosaic(6, 5)
		};

		// Use the game renderer
		Renderer.renderer = new GameRenderer();

		// Create the loading menu on the Universe2D
		final LoadingMenu loadingMenu = GBLoadingMenu.createLoadingMenu();
		// The third argument is GBLoadingMenu.length, 9/16 = 0.5625. recreate returns true and
		// every other override is empty.
		final Universe2D universe = new Universe2D(0.1f, 1, GBLoadingMenu.length) {
			@Override
			protected void pause() {}
			@Override
			protected void resume() {}
			@Override
			protected void stopped() {}
			@Override
			protected void process(Universe v, float renderTime) {}
			@Override
			protected boolean recreate(Universe v) { return true; }
		};
		loadingMenu.setHandler(new LoadingMenu.Handler() {
			@Override
			public void load() {
				Globals.grid = GBGrid.createGrid();
				Globals.homeMenu = GBHomeMenu.createHomeMenu();
				Globals.mapsMenu = GBMapsMenu.createMapsMenu();
				Globals.ingameUI = GBIngameUI.createIngameUI();
				Globals.endgameUI = GBEndgameUI.createEndgameUI();
				Globals.pauseUI = GBPauseUI.createPauseUI();
				Globals.offerLevelUI = GBOfferLevelUI.createOfferLevelUI();
				Globals.pelican = GBCollectibles.createPelican();
				Globals.smallFish = GBCollectibles.createSmallFish();
				Globals.largeFish = GBCollectibles.createLargeFish();
				Globals.floatingBomb = GBStaticObjects.createFloatingBomb();
				Globals.submergedBomb = GBStaticObjects.createSubmergedBomb();
				Globals.floatingMoney = GBStaticObjects.createFloatingMoney();
				Globals.submergedMoney = GBStaticObjects.createSubmergedMoney();
				Globals.floatingHelmet = GBStaticObjects.createFloatingHelmet();
				Globals.submergedHelmet = GBStaticObjects.createSubmergedHelmet();
				Globals.moneyParticle = GBCollectibles.createCoinBagParticle();
				Globals.ship = GBShip.createShip();
				Globals.collectorShip = GBCollectorShip.createCollectorShip();
				// Maps are stored in this fixed order: beach, town, desert and savannah at indices
				// 0 to 3.
				Globals.maps = new StandardMapHandler[]{
					GBBeach.createMap(),
					GBTown.createMap(),
					GBDesert.createMap(),
					GBSavannah.createMap()
				};
			}
			@Override
			public void exception(LoadingMenu menu, Throwable e) {
				// A loading failure is rethrown as a RuntimeException with the original as its
				// cause.
				throw new RuntimeException("Exception occured while loading: " + e, e);
			}
			@Override
			public void complete(LoadingMenu menu) {
				// Activate the grid
				Sys.system.activate(Globals.grid);

				// Before detaching the loading-menu, we attach the first
				// viewport of the game - the home-menu
				Globals.homeMenu.attach(Globals.grid);

				// Then detach the loading menu
				menu.attach(Globals.grid);
				// This runs after the home menu was attached to the grid, so the home menu is
				// already in place while the loading menu animates out.
				menu.detachWithAnim();
			}
		});

		loadingMenu.attach(universe);

		// Activation comes last, after the loading menu is attached to the universe.
		Sys.system.activate(universe);
	}
}
