/*
 * Builds the maps menu: a back button to the home menu, four map point buttons each with a
 * matching indicator sprite, a button that jumps to the next map, and a price table, all handed to
 * MapsMenu. The map buttons and ShowNextMapClickable read back through Globals.mapsMenu, so both
 * depend on the same array indices. Touching a point either plays its map or, when the point's
 * index is above the grid level, opens the offer UI priced from mapPrices. The back button and the
 * Android back key clear the grid and attach the home menu.
 */
package com.evmerex.game9.gb;

import com.badlogic.gdx.Input.Keys;

import game9.grid.Grid;
import game9.grid.GridMap;
import game9.grid.MapsMenu;

import sengine.animation.Animation;
import sengine.graphics2d.Sprite;
import sengine.ui.Clickable;
import sengine.ui.StaticSprite;
import sengine.ui.UIElement;

public class GBMapsMenu {
	static final String TAG = "GBMapsMenu";

	public static MapsMenu createMapsMenu() {
		Animation pressedAnim = GBHomeMenu.pressedAnim;
		Animation releasedAnim = GBHomeMenu.releasedAnim;
		
		// Every element below is created with root as its parent; only the back button is attached
		// here, and the rest are passed to MapsMenu.
		UIElement<?> root = new UIElement.Bridge();
		{ //go back
			Sprite homeIconTex = Sprite.load("mainui/home-icon.png.SimpleMaterial");
			new BackButton(root, new UIElement.Metrics(.6f, 0.0f, .06f, -.6f, 0.5f, -0.5f), 
					homeIconTex, homeIconTex, 
					GBHomeMenu.indicatorStartAnim, null, pressedAnim, releasedAnim, GBHomeMenu.indicatorEndAnim).attach();
		}
		Sprite bg = Sprite.load("mainui/map.png.SimpleMaterial");
		// Passed to MapsMenu as an empty array, so no extra elements are added.
		UIElement[] elms = {};
		{ //map points
			final float size = 0.08f;
			Clickable[] mapButtons = new Clickable[4];
			Sprite mapPointTex = Sprite.load("mainui/map-point.png.SimpleMaterial");
			// Each point button's last argument is its index into mapButtons, Globals.maps and
			// mapPrices, so indices 0 to 3 must match the array slots set just below.
			MapButton map1Button = new MapButton(root, new UIElement.Metrics(0.0f, 0.0f, size, 0.0f, -0.22083333f, -0.3328125f), 
					mapPointTex, mapPointTex, 
					GBHomeMenu.indicatorStartAnim, null, pressedAnim, releasedAnim, GBHomeMenu.indicatorEndAnim, 0);
			MapButton map2Button = new MapButton(root, new UIElement.Metrics(0.0f, 0.0f, size, 0.0f, -0.19166666f, 0.16875f), 
					mapPointTex, mapPointTex, 
					GBHomeMenu.indicatorStartAnim, null, pressedAnim, releasedAnim, GBHomeMenu.indicatorEndAnim, 1);
			MapButton map3Button = new MapButton(root, new UIElement.Metrics(0.0f, 0.0f, size, 0.0f, 0.20972222f, 0.3015625f), 
					mapPointTex, mapPointTex, 
					GBHomeMenu.indicatorStartAnim, null, pressedAnim, releasedAnim, GBHomeMenu.indicatorEndAnim, 2);
			MapButton map4Button = new MapButton(root, new UIElement.Metrics(0.0f, 0.0f, size, 0.0f, 0.33333334f, -0.146875f), 
					mapPointTex, mapPointTex, 
					GBHomeMenu.indicatorStartAnim, null, pressedAnim, releasedAnim, GBHomeMenu.indicatorEndAnim, 3);
			mapButtons[0] = map1Button;
			mapButtons[1] = map2Button;
			mapButtons[2] = map3Button;
			mapButtons[3] = map4Button;
		
			UIElement[] mapIndicators = new UIElement[4];
			Sprite indicatorTex = Sprite.load("mainui/current-map-arrow.png.SimpleMaterial");
			// Each indicator reuses the last two metric values of the point with the same index,
			// so indicator i sits at the position of map button i.
			StaticSprite map1Indicator = new StaticSprite(root, new UIElement.Metrics(0.0f, 0.0f, 0.1f, 0.5f, -0.22083333f, -0.3328125f), 
					indicatorTex, GBHomeMenu.indicatorStartAnim,
					GBHomeMenu.indicatorIdleAnim, GBHomeMenu.indicatorEndAnim);
			StaticSprite map2Indicator = new StaticSprite(root, new UIElement.Metrics(0.0f, 0.0f, 0.1f, 0.5f, -0.19166666f, 0.16875f), 
					indicatorTex, GBHomeMenu.indicatorStartAnim,
					GBHomeMenu.indicatorIdleAnim, GBHomeMenu.indicatorEndAnim);
			StaticSprite map3Indicator = new StaticSprite(root, new UIElement.Metrics(0.0f, 0.0f, 0.1f, 0.5f, 0.20972222f, 0.3015625f), 
					indicatorTex, GBHomeMenu.indicatorStartAnim,
					GBHomeMenu.indicatorIdleAnim, GBHomeMenu.indicatorEndAnim);
			StaticSprite map4Indicator = new StaticSprite(root, new UIElement.Metrics(0.0f, 0.0f, 0.1f, 0.5f, 0.33333334f, -0.146875f), 
					indicatorTex, GBHomeMenu.indicatorStartAnim,
					GBHomeMenu.indicatorIdleAnim, GBHomeMenu.indicatorEndAnim);
			mapIndicators[0] = map1Indicator;
			mapIndicators[1] = map2Indicator;
			mapIndicators[2] = map3Indicator;
			mapIndicators[3] = map4Indicator;
			
			Sprite promoteNowTex = Sprite.load("mainui/show-level-up-button.png.SimpleMaterial");
			Clickable<?> promoteNowButton = new ShowNextMapClickable(root, GBHomeMenu.upgradeButtonsMetrics,
					promoteNowTex, promoteNowTex,
					GBHomeMenu.upgradeButtonsStartAnim, null, GBHomeMenu.upgradePressedAnim, GBHomeMenu.upgradeReleasedAnim,
					GBHomeMenu.upgradeButtonsEndAnim);

			// Indexed by map index; slot 0 keeps Java's default of 0, and MapButton reads a price
			// only when its map index is above the grid level.
			int[] mapPrices = new int[4];
			mapPrices[1] = 200000;
			mapPrices[2] = 500000;
			mapPrices[3] = 900000;
			
			// Handed to MapsMenu as null; no unlocked-map element is built.
			UIElement<?> mapUnlockedElm = null;
			return new MapsMenu(root, bg, elms, mapButtons, mapIndicators, promoteNowButton, mapPrices, mapUnlockedElm);
		}
	}
	
	/**
	 * Skips ahead by forwarding to the point button one past the current level.
	 */
	static class ShowNextMapClickable extends Clickable<Grid> {
		public ShowNextMapClickable(UIElement<?> viewport, Metrics metrics, Sprite buttonUp, Sprite buttonDown,
				Animation buttonsStartAnim, Animation buttonsIdleAnim, Animation buttonsPressedAnim,
				Animation buttonsReleasedAnim, Animation buttonsEndAnim) {
			super(viewport, metrics, buttonUp, buttonDown, buttonsStartAnim, buttonsIdleAnim,
					buttonsPressedAnim, buttonsReleasedAnim, buttonsEndAnim);
		}

		@Override
		public boolean activated(Grid v) {
			// Clamped to the last slot so the top level cannot index past mapButtons: with four
			// buttons, level 0 gives 1, while level 3 gives 4, which is clamped to 3, and
			// MapButton 3 then plays its map because 3 is not above 3.
			int index = v.getLevel() + 1;
			if (index >= Globals.mapsMenu.mapButtons.length) {
				index = Globals.mapsMenu.mapButtons.length - 1;
			}
			// Delegates so that the choice between buying and playing lives only in
			// MapButton.activated.
			Globals.mapsMenu.mapButtons[index].activated(v);
			return false;
		}

		@Override
		public void touchPressed(Grid v) {
			
		}

		@Override
		public void touchReleased(Grid v) {
		}
	}
	
	static class BackButton extends Clickable<Grid> {
		public BackButton(UIElement<?> viewport, Metrics metrics, Sprite buttonUp, Sprite buttonDown,
				Animation buttonsStartAnim, Animation buttonsIdleAnim, Animation buttonsPressedAnim,
				Animation buttonsReleasedAnim, Animation buttonsEndAnim) {
			super(viewport, metrics, 
					buttonUp, buttonDown, 
					buttonsStartAnim, buttonsIdleAnim, 
					buttonsPressedAnim, buttonsReleasedAnim, buttonsEndAnim);
		}

		@Override
		public boolean activated(Grid v) {
			// Clears the grid's children before attaching the home menu, so the maps menu is
			// detached when the home menu appears.
			v.detachChilds();
			Globals.homeMenu.attach(v);
			return false;
		}

		@Override
		public void touchPressed(Grid v) {}

		@Override
		public void touchReleased(Grid v) {
		}
		
		@Override
		public boolean keyUp(int keyCode, Grid v) {
			switch (keyCode) {
			case Keys.BACK: //android back button
				activated(v);
				return true;
			default:
				return false;
			}
		}
	}

	/**
	 * A map point whose mapIndex picks the map, its price, and whether it must be bought first.
	 */
	static class MapButton extends Clickable<Grid> {
		public final int mapIndex;
		
		public MapButton(UIElement<?> viewport, Metrics metrics, Sprite buttonUp, Sprite buttonDown,
				Animation buttonsStartAnim, Animation buttonsIdleAnim, Animation buttonsPressedAnim,
				Animation buttonsReleasedAnim, Animation buttonsEndAnim, int mapIndex) {
			super(viewport, metrics, 
					buttonUp, buttonDown, 
					buttonsStartAnim, buttonsIdleAnim, 
					buttonsPressedAnim, buttonsReleasedAnim, buttonsEndAnim);
			this.mapIndex = mapIndex;
		}

		@Override
		public boolean activated(Grid v) {
			// Compared with getLevel, so a map counts as unlocked once the level reaches its
			// index: at level 1, maps 0 and 1 play and maps 2 and 3 go to the offer UI.
			if (mapIndex > v.getLevel()) { //offer to buy
				int cost = Globals.mapsMenu.mapPrices[mapIndex];
				// The map is spawned and shown only when initialize returns true; otherwise
				// nothing changes.
				if (Globals.offerLevelUI.initialize(v, cost, mapIndex)) {
					// Cleared so that CancelClickable in the offer UI returns to the maps menu
					// instead of to a remembered map.
					GBOfferLevelUI.continueMap = null;
					GridMap map = Globals.maps[mapIndex].spawn(v, true);
					// Clears the menu before activating the map, then attaches the offer UI to the
					// grid after the map.
					v.detachChilds();
					v.activateMap(map);
					Globals.offerLevelUI.attach(v);
				}
			} else { //map already unlocked, let user play it
				GridMap map = Globals.maps[mapIndex].spawn(v, false);
				v.detachChilds();
				v.activateMap(map);
			}
			
			return false;
		}

		@Override
		public void touchPressed(Grid v) {}

		@Override
		public void touchReleased(Grid v) {}
	}
}
