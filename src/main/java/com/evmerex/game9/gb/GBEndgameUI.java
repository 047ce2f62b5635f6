/*
 * Builds the game-over panel and the two buttons on it. createEndgameUI puts score and best-score
 * text boxes, a retry button and a continue button on a background sprite, then hands the root,
 * the background and both text boxes to EndgameUI. Both buttons act through Globals. Retry credits
 * the shown score as coins and then either offers the next map or respawns the current one.
 * Continue spends consumables, or starts a purchase when there are too few, before moving the
 * current map on.
 */
package com.evmerex.game9.gb;

import com.evmerex.game9.Game;

import game9.grid.Constants;
import game9.grid.EndgameUI;
import game9.grid.Grid;
import game9.grid.GridMap;

import sengine.animation.Animation;
import sengine.animation.ScaleAnim;
import sengine.audio.Audio;
import sengine.audio.Sound;
import sengine.graphics2d.Font;
import sengine.graphics2d.Sprite;
import sengine.ui.Clickable;
import sengine.ui.StaticSprite;
import sengine.ui.TextBox;
import sengine.ui.UIElement;

public class GBEndgameUI
{	
	/**
	 * Number of retries needed before the next map is offered. retries starts at 1 and is reset to
	 * 1, so a value of 1 makes the offer on every retry that is not on the last map.
	 */
	static final int offerInterval = 1;
	
	public static EndgameUI createEndgameUI()
	{
		Animation pressedAnim = GBHomeMenu.pressedAnim;
		Animation releasedAnim = GBHomeMenu.releasedAnim;
		
		UIElement<?> root = new UIElement.Bridge();
		
		// Every text box and button below has this background as its parent, and only the
		// background goes into EndgameUI's element array.
		StaticSprite bgElm = new StaticSprite(
				root, 
				new UIElement.Metrics(0.f, 0.f, 0.4171875f, 0.f, 0.f, 0.f), 
				Sprite.load("mainui/fired-bg.png.SimpleMaterial"), 
				GBHomeMenu.createWindowStartAnim(0, ScaleAnim.Location.CENTER), 
				null, 
				GBHomeMenu.createWindowEndAnim(0, ScaleAnim.Location.CENTER));
		
		Font font = new Font("mainui/bunny");
		
		float textX = 0.11610487f;
		
		float scoreTextSize = 0.39513108f;
		float scoreTextLength = 0.2085308f;
		
		TextBox scoreText = new TextBox(
				bgElm, 
				new UIElement.Metrics(0.f, 0.f, scoreTextSize, 0.f, 0.15341960f, textX), 
				font, 
				Font.Alignment.RIGHT, 
				Font.HAlignment.CENTER, 
				scoreTextLength, 
				null, null, null);
		scoreText.attach();
		
		TextBox bestScoreText = new TextBox(
				bgElm, 
				new UIElement.Metrics(0.f, 0.f, scoreTextSize, 0.f, -0.036968578f, textX), 
				font, 
				Font.Alignment.RIGHT, 
				Font.HAlignment.CENTER, 
				scoreTextLength, 
				null, null, null);
		bestScoreText.attach();
		
		float buttonsY = -0.35489833f;
		
		Sprite retryButtonTex = Sprite.load("mainui/retry-button.png.SimpleMaterial");
		RetryButton retryButton = new RetryButton(
				bgElm, 
				new UIElement.Metrics(0.f, 0.f, 0.19288389f, 0.f, buttonsY, 0.33895132f), 
				retryButtonTex, 
				retryButtonTex, 
				null, null, pressedAnim, releasedAnim, null);
		retryButton.attach();
		
		Sprite cheatButtonTex = Sprite.load("mainui/next-day-button.png.SimpleMaterial");
		Audio.Sound consumptionSound = Sound.load("sounds/glass.ogg");
		// Consumables spent per continue; when the home menu cannot supply this many, the button
		// requests a purchase instead.
		int consumablesRequired = 2;
		ContinueButton continueButton = new ContinueButton(
				bgElm, 
				new UIElement.Metrics(0.f, 0.f, 0.63483149f, 0.f, buttonsY, -0.11797753f), 
				cheatButtonTex, 
				cheatButtonTex, 
				null, null, pressedAnim, releasedAnim, null, 
				consumptionSound, consumablesRequired);
		continueButton.attach();
		
		return new EndgameUI(
				root, 
				new UIElement[] {bgElm}, 
				scoreText, 
				bestScoreText,
				false);
	}
	
	static class RetryButton extends Clickable<Grid>
	{

		/**
		 * Counts retries since the last offer; it starts at 1, so the first retry already reaches
		 * offerInterval.
		 */
		int retries = 1;
		
		public RetryButton(UIElement<?> viewport, Metrics metrics, Sprite buttonUp, Sprite buttonDown, Animation spawnAnim, Animation idleAnim,
				Animation mouseEnterAnim, Animation mouseExitAnim, Animation despawnAnim)
		{
			super(viewport, metrics, buttonUp, buttonDown, spawnAnim, idleAnim, mouseEnterAnim, mouseExitAnim, despawnAnim);
			
			setTouchableLayer(Constants.TOUCHABLE_UI);
		}

		@Override
		public boolean activated(Grid grid)
		{
			Globals.endgameUI.detachWithAnim();
			// The endgame score is added to the coins before either branch, so it is credited
			// whether the player moves on or replays.
			grid.setCoins(grid.getCoins() + Globals.endgameUI.getScore());
			
			int level = grid.getLevel();
			
			// Example with 5 maps: levels 0 to 3 take the offer branch, while level 4, the last,
			// always respawns and increments retries.
			if (retries >= offerInterval && level < Globals.maps.length - 1)
			{
				retries = 1;
				level++;
				
				final int price = Globals.mapsMenu.mapPrices[level];
				// The price is the next level's entry in mapPrices; when initialize returns false,
				// nothing is spawned or activated in this branch.
				if (Globals.offerLevelUI.initialize(grid, price, level))
				{
					GridMap gridMap = Globals.maps[level].spawn(grid, true);
					Globals.endgameUI.attach(gridMap);
					
					grid.detachChilds();
					// The handler is read before activateMap is called and kept in
					// GBOfferLevelUI.continueMap.
					GBOfferLevelUI.continueMap = grid.map.handler;
					grid.activateMap(gridMap);
					
					Globals.offerLevelUI.attach(grid);
				}
			}
			else
			{
				retries++;
				
				// Spawns a fresh map from the handler of the map just played, passing false where
				// the offer branch passes true.
				GridMap gridMap = grid.map.handler.spawn(grid, false);

				grid.detachChilds();
				grid.activateMap(gridMap);
			}
			
			return false;
		}

		@Override
		public void touchPressed(Grid t)
		{
		}

		@Override
		public void touchReleased(Grid t)
		{
		}
	}
	
	static class ContinueButton extends Clickable<Grid> implements Game.PaymentHandler
	{
		final Audio.Sound consumptionSound;
		final int consumablesRequired;

		public ContinueButton(UIElement<?> viewport, Metrics metrics, Sprite buttonUp, Sprite buttonDown, Animation spawnAnim, Animation idleAnim,
				Animation mouseEnterAnim, Animation mouseExitAnim, Animation despawnAnim, 
				Audio.Sound consumptionSound, int consumablesRequired)
		{
			super(viewport, metrics, buttonUp, buttonDown, spawnAnim, idleAnim, mouseEnterAnim, mouseExitAnim, despawnAnim);
			
			this.consumptionSound = consumptionSound;
			this.consumablesRequired = consumablesRequired;
			
			setTouchableLayer(Constants.TOUCHABLE_UI);
		}

		@Override
		public boolean activated(Grid grid)
		{
			// Spends consumablesRequired through the home menu and continues at once; otherwise it
			// requests the Milk purchase with this button as handler, so onPaymentSuccessful
			// continues later.
			if (Globals.homeMenu.consumeConsumables(grid, consumablesRequired))
				continueMap(grid);
			else
				Game.game.activity.makePayment(Game.IAP.Milk, this);

			return false;
		}
		
		@Override
		public void onPaymentSuccessful()
		{
			// Uses Globals.grid because the payment callback carries no grid; 9 consumables are
			// added before continueMap runs.
			final Grid grid = Globals.grid;
			Globals.homeMenu.purchaseConsumables(9, grid);
			continueMap(grid);
		}

		void continueMap(Grid grid)
		{
			consumptionSound.play();
			
			Globals.endgameUI.detachWithAnim();
	
			// nextLevel advances the map in place, and grid.map is read again afterwards to start
			// that map's ship engine.
			grid.map.nextLevel(grid);
	
			GridMap map = grid.map;
			map.ship.startEngine();
		}

		@Override
		public void touchPressed(Grid t)
		{
		}

		@Override
		public void touchReleased(Grid t)
		{
		}
	}
}
