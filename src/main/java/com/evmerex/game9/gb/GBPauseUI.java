/*
 * Builds the pause window as an EndgameUI made of a background with score and best score text and
 * two buttons. The home button adds the score from Globals.pauseUI to the grid's coins and returns
 * to the home menu; the continue button only closes the window. Music is paused when the continue
 * button is recreated and resumed when it is pressed.
 */
package com.evmerex.game9.gb;

import game9.grid.Constants;
import game9.grid.EndgameUI;
import game9.grid.Grid;

import sengine.animation.Animation;
import sengine.animation.ScaleAnim;
import sengine.audio.Audio;
import sengine.graphics2d.Font;
import sengine.graphics2d.Sprite;
import sengine.ui.Clickable;
import sengine.ui.StaticSprite;
import sengine.ui.TextBox;
import sengine.ui.UIElement;

public class GBPauseUI {
	public static EndgameUI createPauseUI() {
		Animation pressedAnim = GBHomeMenu.pressedAnim;
		Animation releasedAnim = GBHomeMenu.releasedAnim;
		
		// main container
		UIElement<?> root = new UIElement.Bridge();

		// main bg
		StaticSprite bgElm;
		{
			bgElm = new StaticSprite(root, 
					new UIElement.Metrics(0.0f, 0.0f, 0.4171875f, 0.0f, 0.0f, 0.0f), 
					Sprite.load("mainui/go-home-bg.png.SimpleMaterial"), 
					GBHomeMenu.createWindowStartAnim(0.0f, ScaleAnim.Location.CENTER), null, 
					GBHomeMenu.createWindowEndAnim(0.0f, ScaleAnim.Location.CENTER));
		}

		// make the score and best score text
		TextBox scoreText;
		TextBox bestScoreText;
		{
			// Both score boxes share these two values and differ only in one offset.
			final float size = 0.2085308f;
			final float relSize = 0.39513108f;
			Font font = new Font("mainui/bunny");
			scoreText = new TextBox(bgElm, new UIElement.Metrics(0.0f, 0.0f, relSize, 0.0f, 0.1534196f, 0.11610487f), font, Font.Alignment.RIGHT,
					Font.HAlignment.CENTER, size, null, null, null);
			scoreText.attach();

			bestScoreText = new TextBox(bgElm, new UIElement.Metrics(0.0f, 0.0f, relSize, 0.0f, -0.036968578f, 0.11610487f), font, Font.Alignment.RIGHT,
					Font.HAlignment.CENTER, size, null, null, null);
			bestScoreText.attach();
		}
		
		//create buttons
		{
			// Shared by both buttons, which differ in size and in the last metric value.
			float buttonsY = -0.35489833f;
			
			//go home button
			Sprite homeButtonTex = Sprite.load("mainui/home-button.png.SimpleMaterial");
			float relSize = 0.1928839f;
			new HomeButton(bgElm, new UIElement.Metrics(0.0f, 0.0f, relSize, 0.0f, buttonsY, 0.33895132f),
					homeButtonTex, homeButtonTex, null, null, pressedAnim, releasedAnim, null)
					.attach();
			
			//continue button
			Sprite continueButtonTex = Sprite.load("mainui/continue-button.png.SimpleMaterial");
			// relSize is reassigned here and reused for the continue button.
			relSize = 0.6348315f;
			new ContinueButton(bgElm, new UIElement.Metrics(0.0f, 0.0f, relSize, 0.0f, buttonsY, -0.11797753f), continueButtonTex,
					continueButtonTex, null, null, pressedAnim, releasedAnim, null).attach();
		}

		// bgElm is the only element passed in; the text boxes and buttons are already attached to
		// it as children.
		return new EndgameUI(root, new UIElement[] {bgElm}, scoreText, bestScoreText, true);
	}

	static class HomeButton extends Clickable<Grid> {
		public HomeButton(UIElement<?> viewport, Metrics metrics, Sprite buttonUp, Sprite buttonDown,
				Animation buttonsStartAnim, Animation buttonsIdleAnim, Animation buttonsPressedAnim,
				Animation buttonsReleasedAnim, Animation buttonsEndAnim) {
			super(viewport, metrics, buttonUp, buttonDown, buttonsStartAnim, buttonsIdleAnim, buttonsPressedAnim,
					buttonsReleasedAnim, buttonsEndAnim);
			this.setTouchableLayer(Constants.TOUCHABLE_UI);
		}

		@Override
		public boolean activated(Grid v) {
			// Detaches first, then reparents the pause UI under the home menu so its exit
			// animation can go on after the grid is cleared.
			Globals.pauseUI.detachWithAnim();

			// Adds the shown score to the coin total, so 100 coins and a score of 40 give 140.
			v.setCoins(v.getCoins() + Globals.pauseUI.getScore());
			Globals.pauseUI.attach(Globals.homeMenu);
			v.detachChilds();
			Globals.homeMenu.attach(v);
			return false;
		}

		@Override
		public void touchPressed(Grid v) {
		}

		@Override
		public void touchReleased(Grid v) {
		}
	}

	static class ContinueButton extends Clickable<Grid> {
		public ContinueButton(UIElement<?> viewport, Metrics metrics, Sprite buttonUp, Sprite buttonDown,
				Animation buttonsStartAnim, Animation buttonsIdleAnim, Animation buttonsPressedAnim,
				Animation buttonsReleasedAnim, Animation buttonsEndAnim) {
			super(viewport, metrics, buttonUp, buttonDown, buttonsStartAnim, buttonsIdleAnim, buttonsPressedAnim,
					buttonsReleasedAnim, buttonsEndAnim);
			this.setTouchableLayer(Constants.TOUCHABLE_UI);
		}

		@Override
		protected boolean recreate(Grid v) { //pause background music while the pause window is shown
			Audio.pauseMusic();
			// Returns the parent's result unchanged; only the music pause is added.
			return super.recreate(v);
		}

		@Override
		public boolean activated(Grid v) {
			// Unlike the home button, this leaves the grid's children and coins as they are, so
			// whatever was under the pause window stays.
			Globals.pauseUI.detachWithAnim();

			Audio.resumeMusic();
			
			return false;
		}

		@Override
		public void touchPressed(Grid v) {
		}

		@Override
		public void touchReleased(Grid v) {
		}
	}
}
