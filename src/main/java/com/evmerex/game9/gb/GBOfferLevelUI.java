/*
 * Builds the offer UI shown before a map is unlocked: a progress window holding a bar and two text
 * boxes, plus one of two button windows, handed to OfferLevelUI as two element sets. One set pairs
 * the progress window with a cancel button and a paid unlock button; the other pairs it with an
 * unlock button that skips payment. Unlocking raises the grid level, grants an achievement for
 * levels 1 to 3, and returns to the home menu. Cancelling returns either to the map held in
 * continueMap or to the maps menu; continueMap is the only state shared with the maps menu code.
 */
package com.evmerex.game9.gb;

import com.badlogic.gdx.Input.Keys;
import com.evmerex.game9.Game;

import game9.grid.Constants;
import game9.grid.Grid;
import game9.grid.GridMap;
import game9.grid.OfferLevelUI;
import game9.grid.ProgressBar;

import sengine.animation.Animation;
import sengine.animation.ScaleAnim;
import sengine.audio.Audio;
import sengine.audio.Sound;
import sengine.calc.CompoundGraph;
import sengine.calc.ConstantGraph;
import sengine.calc.Graph;
import sengine.calc.QuadraticGraph;
import sengine.graphics2d.Font;
import sengine.graphics2d.Sprite;
import sengine.ui.Clickable;
import sengine.ui.StaticSprite;
import sengine.ui.TextBox;
import sengine.ui.UIElement;

public class GBOfferLevelUI {
	static final String TAG = "GBOfferLevelUI";
	/**
	 * Read by CancelClickable to choose where cancel goes; MapButton sets it to null before
	 * opening this UI, and cancel clears it after use.
	 */
	static GridMap.Handler continueMap = null;
	
	public static OfferLevelUI createOfferLevelUI() {
		Animation pressedAnim = GBHomeMenu.pressedAnim;
		Animation releasedAnim = GBHomeMenu.releasedAnim;
		// One sound shared by both unlock buttons and played on every successful unlock.
		Audio.Sound meowSound = Sound.load("sounds/meow.ogg");
		
		//main element
		//which holds all the other sub ui elements
		UIElement<?> root = new UIElement.Bridge();
		
		//progress ui
		StaticSprite progressBg;
		ProgressBar progressBar;
		TextBox haveText;
		TextBox needText;
		float progressSize = 0.3f;
		float progressPadding = 0.02f;
		{
			// The Y offset is -(0.3 / 2 + 0.02) = -0.17, while both button windows use +0.17, so
			// they sit at the same distance on the opposite side of zero.
			progressBg = new StaticSprite(
					root, 
					new UIElement.Metrics(0.0f, 0.0f, progressSize, 0.0f, 0.0f, -(progressSize/2.0f + progressPadding)),
					Sprite.load("mainui/progress-bg.png.SimpleMaterial"),
					GBHomeMenu.createWindowStartAnim(0.0f, ScaleAnim.Location.RIGHT), null,
					GBHomeMenu.createWindowEndAnim(0.2f, ScaleAnim.Location.RIGHT));
			
			Sprite progressBarMat = Sprite.load("mainui/progress-bar.png.SimpleMaterial");
			// A ConstantGraph followed by a QuadraticGraph, combined into the one curve the
			// progress bar is given.
			Graph approachGraph = new CompoundGraph(new Graph[] {
				new ConstantGraph(0.0f, 0.8f),
				new QuadraticGraph(0.0f, 1.0f, 1.0f, 0.0f, true)
			}, false);
			Font font = new Font("mainui/bunny");
			Font.Style textStyle = new Font.Style(0.0f, 0.0f, 0.20642202f, 0.37777779f, Font.Alignment.CENTER);
			progressBar = new ProgressBar(	progressBg, 
					new UIElement.Metrics(0.0f, 0.0f, 0.97607654f, 0.0f, 0.01891253f, 0.0f),
					progressBarMat, 0.10294118f,
					approachGraph, 
					font, textStyle);
			// The children built on progressBg are attached here; progressBg itself reaches
			// OfferLevelUI through both element sets.
			progressBar.attach();
			
			haveText = new TextBox(	progressBg, new UIElement.Metrics(0.0f, 0.0f, 0.430622f, 0.0f, 0.17021276f, 0.062200956f),
					font, Font.Alignment.RIGHT, Font.HAlignment.CENTER, 0.23888889f, null, null, null);
			haveText.attach();
			
			needText = new TextBox( progressBg, new UIElement.Metrics(0.0f, 0.0f, 0.430622f, 0.0f, -0.14184397f, 0.062200956f),
					font, Font.Alignment.RIGHT, Font.HAlignment.CENTER, 0.23888889f, null, null, null);
			needText.attach();
		}
		
		// cheat ui
		Sprite cancelButtonMat;
		// Loaded in the first button window and reused by the second, so this block must run
		// before the normal buy block.
		Sprite promoteButtonMat;
		StaticSprite cheatBg;
		{
			cheatBg = new StaticSprite(
					root, 
					new UIElement.Metrics(0.0f, 0.0f, progressSize, 0.0f, 0.0f, progressSize/2.0f + progressPadding),
					Sprite.load("mainui/promotion-bg.png.SimpleMaterial"),
					GBHomeMenu.createWindowStartAnim(0.2f, ScaleAnim.Location.LEFT), null,
					GBHomeMenu.createWindowEndAnim(0.0f, ScaleAnim.Location.LEFT));
			
			//cancel button
			cancelButtonMat = Sprite.load("mainui/no-thanks-button.png.SimpleMaterial");
			new CancelClickable(cheatBg, new UIElement.Metrics(0.0f, 0.0f, 0.81100476f, 0.0f, -0.0023640662f, 0.0f),
					cancelButtonMat, cancelButtonMat, 
					null, null, 
					pressedAnim, releasedAnim, null).attach();
			
			//activation button
			promoteButtonMat = Sprite.load("mainui/level-up-button.png.SimpleMaterial");
			// Passes false, so this button goes through payment.
			new UnlockLevelClickable(cheatBg,  
					new UIElement.Metrics(0.0f, 0.0f, 0.81100476f, 0.0f, -0.29787233f, 0.0f),
					promoteButtonMat, promoteButtonMat,
					null, null, 
					pressedAnim, releasedAnim, null, meowSound, false).attach();
		}
		
		//normal buy UI
		StaticSprite normalUnlockBg;
		{
			// Shares the position of cheatBg; the unlock button built on it passes true and so
			// unlocks without payment.
			normalUnlockBg = new StaticSprite(
					root, 
					new UIElement.Metrics(0.0f, 0.0f, progressSize, 0.0f, 0.0f, progressSize/2.0f + progressPadding),
					Sprite.load("mainui/unlock-level-bg.png.SimpleMaterial"),
					GBHomeMenu.createWindowStartAnim(0.2f, ScaleAnim.Location.LEFT), null,
					GBHomeMenu.createWindowEndAnim(0.0f, ScaleAnim.Location.LEFT));
			
			//activation button
			new UnlockLevelClickable(normalUnlockBg,  
					new UIElement.Metrics(0.0f, 0.0f, 0.81100476f, 0.0f, -0.29787233f, 0.0f),
					promoteButtonMat, promoteButtonMat,
					null, null, 
					pressedAnim, releasedAnim, null, meowSound, true).attach();
		}

		// Both sets include progressBg and differ only in which button window comes with it.
		final UIElement[] cheatElements = new UIElement[] {progressBg, cheatBg};
		final UIElement[] normalElements = new UIElement[] {progressBg, normalUnlockBg};
		return new OfferLevelUI(root, cheatElements, normalElements, progressBar, haveText, needText);
	}
	
	static class CancelClickable extends Clickable<Grid> {
		public CancelClickable(UIElement<?> viewport, Metrics metrics, Sprite buttonUp, Sprite buttonDown,
				Animation buttonsStartAnim, Animation buttonsIdleAnim, Animation buttonsPressedAnim,
				Animation buttonsReleasedAnim, Animation buttonsEndAnim) {
			super(viewport, metrics, buttonUp, buttonDown, buttonsStartAnim, buttonsIdleAnim,
					buttonsPressedAnim, buttonsReleasedAnim, buttonsEndAnim);
			// Puts the button on the UI touch layer, as the unlock button does too.
			this.setTouchableLayer(Constants.TOUCHABLE_UI);
		}

		@Override
		public boolean activated(Grid v) {
			// Starts the exit animation first, then reparents the UI under the destination before
			// the grid is cleared; the else branch follows the same order with the maps menu as
			// parent.
			Globals.offerLevelUI.detachWithAnim();
			if (continueMap != null) {
				GridMap map = continueMap.spawn(v, false);
				// Kept under the new map so its exit animation plays on after the grid is cleared.
				Globals.offerLevelUI.attach(map);
				v.detachChilds();
				v.activateMap(map);
				// Cleared so that a later cancel with no stored map returns to the maps menu.
				continueMap = null;
			} else {
				Globals.offerLevelUI.attach(Globals.mapsMenu);
				v.detachChilds();
				Globals.mapsMenu.attach(v);
			}
			
			return false;
		}

		@Override
		public void touchPressed(Grid v) {
			
		}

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
	 * Unlocks the next level either at once or by passing itself as the handler to the payment
	 * request.
	 */
	static class UnlockLevelClickable extends Clickable<Grid> implements Game.PaymentHandler {
		public final Audio.Sound clickSound;
		/**
		 * Set at construction: true for the normal buy window, false for the other.
		 */
		public boolean unlockWithoutPayment;
		
		public UnlockLevelClickable(UIElement<?> viewport, Metrics metrics, Sprite buttonUp, Sprite buttonDown,
				Animation buttonsStartAnim, Animation buttonsIdleAnim, Animation buttonsPressedAnim,
				Animation buttonsReleasedAnim, Animation buttonsEndAnim, Audio.Sound clickSound, boolean unlockWithoutPayment) {
			super(viewport, metrics, 
					buttonUp, buttonDown, 
					buttonsStartAnim, buttonsIdleAnim, 
					buttonsPressedAnim, buttonsReleasedAnim, buttonsEndAnim);
			this.clickSound = clickSound;
			this.unlockWithoutPayment = unlockWithoutPayment;
			this.setTouchableLayer(Constants.TOUCHABLE_UI);
		}

		@Override
		public boolean activated(Grid v) {
			// Both paths end in onPaymentSuccessful, so the unlock steps are written only once.
			if (unlockWithoutPayment) {
				onPaymentSuccessful();
			} else {
				Game.game.activity.makePayment(Game.IAP.Level, this);
			}
			
			return false;
		}

		@Override
		public void touchPressed(Grid v) {
			
		}

		@Override
		public void touchReleased(Grid v) {
		}

		@Override
		public void onPaymentSuccessful() {
			clickSound.play();
			
			// Takes the grid from Globals because this method receives no Grid argument.
			Grid v = Globals.grid;
			v.increaseLevel();
			// Switches on the level after the increase: level 0 becomes 1 and unlocks
			// SergeantSniffles, reaching 2 or 3 unlocks the next two, and any other level unlocks
			// nothing.
			switch (v.getLevel()) {
			case 1:
				Game.game.activity.unlockAchievement(Game.Achievement.SergeantSniffles);
				break;
			case 2:
				Game.game.activity.unlockAchievement(Game.Achievement.CaptainSniffles);
				break;
			case 3:
				Game.game.activity.unlockAchievement(Game.Achievement.GeneralSniffles);
				break;
			}
			
			// Same order as cancel: animate out, reparent under the home menu, then clear the grid
			// and attach the home menu.
			Globals.offerLevelUI.detachWithAnim();
			
			Globals.offerLevelUI.attach(Globals.homeMenu);
			v.detachChilds();
			Globals.homeMenu.attach(v);
		}
	}
}
