/*
 * Builds the in-game overlay and passes every piece to IngameUI. The pieces are a pause button, a
 * coin icon with score text, a day banner, a blinking count warning, three tutorial toasts, sounds
 * for day start, count warning and music stop, and an achievement table keyed by day. Only the
 * pause button, the coin icon and the text boxes are attached here; the toasts and the count
 * overlay go to IngameUI unattached. PauseButton opens the pause UI from a tap or the back key.
 */
package com.evmerex.game9.gb;

import com.badlogic.gdx.Input.Keys;
import com.evmerex.game9.Game;

import game9.grid.Constants;
import game9.grid.Grid;
import game9.grid.IngameUI;

import java.util.HashMap;

import sengine.animation.Animation;
import sengine.animation.CompoundAnim;
import sengine.animation.FadeAnim;
import sengine.animation.MoveAnim;
import sengine.animation.ScaleAnim;
import sengine.animation.SequenceAnim;
import sengine.audio.Audio;
import sengine.audio.Sound;
import sengine.calc.CompoundGraph;
import sengine.calc.ConstantGraph;
import sengine.calc.Graph;
import sengine.calc.LinearGraph;
import sengine.calc.QuadraticGraph;
import sengine.calc.SineGraph;
import sengine.graphics2d.Font;
import sengine.graphics2d.Sprite;
import sengine.ui.Clickable;
import sengine.ui.StaticSprite;
import sengine.ui.TextBox;
import sengine.ui.Toast;
import sengine.ui.UIElement;

public class GBIngameUI
{
	public static IngameUI createIngameUI()
	{
		Animation pressedAnim = GBHomeMenu.pressedAnim;
		Animation releasedAnim = GBHomeMenu.releasedAnim;
		
		UIElement<?> root = new UIElement.Bridge();
		
		Sprite pauseButtonTex = Sprite.load("mainui/home-icon.png.SimpleMaterial");
		PauseButton pauseButton = new PauseButton(
				root, 
				new UIElement.Metrics(0.6f, 0.f, 0.06f, -0.6f, 0.5f, -0.5f), 
				pauseButtonTex, 
				pauseButtonTex,
				null, null, pressedAnim, releasedAnim, null);
		pauseButton.attach();
		
		Font scoreFont = new Font("mainui/bunny");
		
		Sprite scoreIconMat = Sprite.load("mainui/coin-small.png.SimpleMaterial");
		StaticSprite scoreIcon = new StaticSprite(
				root, 
				new UIElement.Metrics(0.7f, 0.f, 0.045f, 0.7f, -0.5f, -0.5f), 
				scoreIconMat, 
				null, null, null);
		scoreIcon.attach();

		float scoreTextWidth = 6;
		float scoreTextHeight = 0.6f;
		
		// With width 6 and height 0.6 this is a tenth of the icon sprite's length; for example, an
		// icon length of 1.2 gives 0.12.
		float scoreTextLength = scoreIconMat.length * scoreTextHeight / scoreTextWidth;
		
		TextBox scoreText = new TextBox(
				scoreIcon, 
				new UIElement.Metrics(0.6f, 0.f, scoreTextWidth, 0.f, 0.f, 0.5f),
				scoreFont, 
				Font.Alignment.LEFT, 
				Font.HAlignment.CENTER, 
				scoreTextLength, 
				null, null, null);
		scoreText.attach();
		
		// Scale pulse anchored at the bottom-left that rises quadratically from 1 to 2 in the
		// first quarter, then falls linearly back to 1 over the remaining three quarters of 0.5
		// seconds.
		Animation scoreAttentionAnim = new ScaleAnim(0.5f, 
				ScaleAnim.Location.BOTTOMLEFT, 
				new CompoundGraph(new Graph[] {
						new QuadraticGraph(1, 2, 0.25f, 0, true), 
						new LinearGraph(2, 1, 0.75f)}, false));
		
		float overlayY = -0.36f;
		float overlayX = 0.f;
		
		// Both overlay moves hold the first axis at 0. On the second axis, the start curve runs
		// from -2 to 0 and the end curve from 0 to -10. The day banner and the count overlay with
		// its text share these animations.
		Animation overlayStartAnim = new MoveAnim(0.5f, new ConstantGraph(0, 1), new QuadraticGraph(-2, 0, 1, 0, true));
		Animation overlayEndAnim = new MoveAnim(0.5f, new ConstantGraph(0, 1), new QuadraticGraph(0, -10, 1, 0, false));
		
		Sprite dayOverlayMat = Sprite.load("mainui/day-text.png.SimpleMaterial");
		Toast dayOverlay = new Toast(
				root, 
				new UIElement.Metrics(-0.7f, 0.f, 0.1f, 0.f, overlayY, overlayX), 
				dayOverlayMat, 3, 
				overlayStartAnim, null, overlayEndAnim);
		TextBox dayOverlayText = new TextBox(
				dayOverlay, 
				new UIElement.Metrics(0.5f, 0.f, 1.2f, 0.f, 0.f, 0.5f), 
				scoreFont, 
				Font.Alignment.CENTER, Font.HAlignment.CENTER, 0.5f, null, null, null);
		dayOverlayText.attach();
		
		// The segments total 1.0 (six of 0.125 plus a final 0.25), matching the 1-second length,
		// so the overlay flashes on and off three times and ends at full scale.
		Animation countOverlayStartAnim = new ScaleAnim(1, new CompoundGraph(new Graph[] {
				new ConstantGraph(1, 0.125f),
				new ConstantGraph(0, 0.125f),
				new ConstantGraph(1, 0.125f),
				new ConstantGraph(0, 0.125f),
				new ConstantGraph(1, 0.125f),
				new ConstantGraph(0, 0.125f),
				new ConstantGraph(1, 0.25f),
		}, false));

		Animation countOverlayIdleAnim = new ScaleAnim(1.5f, new SineGraph(1, 1, 0.75f, 
				new ConstantGraph(0.05f, 1),
				new ConstantGraph(1, 1), null));
		
		Sprite countOverlayMat = Sprite.load("mainui/collect-more-text.png.SimpleMaterial");
		StaticSprite countOverlay = new StaticSprite(
				root, 
				new UIElement.Metrics(0.f, 0.f, 0.35f, 0.f, overlayY, overlayX), 
				countOverlayMat, 
				countOverlayStartAnim, 
				countOverlayIdleAnim, 
				overlayEndAnim);
		// The text takes overlayEndAnim as its own end animation, the same instance the count
		// overlay uses.
		TextBox countOverlayText = new TextBox(
				countOverlay, 
				new UIElement.Metrics(0.f, 0.f, 0.22339028f, 0.f, 0.f, 0.042049933f), 
				scoreFont, 
				Font.Alignment.CENTER, Font.HAlignment.CENTER, 0.62941176f, null, null, overlayEndAnim);
		countOverlayText.attach();

		Audio.Sound countSound = Sound.load("sounds/warning-beep.ogg");
		Audio.Sound daySound = Sound.load("sounds/engine-start.ogg");
		
		int adDayInterval = 1;
		
		float tutorialX = 0;
		
		Animation tutorialArrowStartAnim = new FadeAnim(0.5f, new LinearGraph(0, 1, 1));
		Animation tutorialArrowEndAnim = new FadeAnim(0.5f, new LinearGraph(1, 0, 1));
	
		// The arrow and the text are offset by -0.1 and +0.15 from tutorialX, with the finger at
		// tutorialX itself; arrow and text share the same fade-in and fade-out.
		Toast tutorialArrow = new Toast(
				root, 
				new UIElement.Metrics(0.f, 0.f, 0.11093750f, 0.f, 0.f, tutorialX - 0.1f), 
				Sprite.load("mainui/flick-tutorial-arrow.png.SimpleMaterial"), 5, 
				tutorialArrowStartAnim, null, tutorialArrowEndAnim);
		
		Toast tutorialText = new Toast(
				root, 
				new UIElement.Metrics(0.f, 0.f, 0.14218750f, 0.f, 0.f, tutorialX + 0.15f), 
				Sprite.load("mainui/flick-tutorial-text.png.SimpleMaterial"), 5, 
				tutorialArrowStartAnim, null, tutorialArrowEndAnim);
		
		float flickYDistance = 1.2f;
		float tFlickTime = 0.6f;
		// Over each 0.6-second flick, the finger scales from 0 to 1 in the first 40 percent and
		// then holds, while the fade below keeps it opaque until the final 10 percent.
		Animation tutorialFlickAppearAnim = new ScaleAnim(1, 
				new CompoundGraph(new Graph[] {
						new LinearGraph(0, 1, 0.4f),
						new ConstantGraph(1, 0.6f)
				}, false));
		Animation tutorialFlickDisappearAnim = new FadeAnim(1, new CompoundGraph(new Graph[] {
				new ConstantGraph(1, 0.9f),
				new LinearGraph(1, 0, 0.1f),
		}, false));
		// Each flick moves the finger by flickYDistance, 1.2, on the second axis, upward here and
		// downward in the mirrored animation below. It combines the move with the appear and fade
		// animations, all weighted 1.
		Animation tutorialFlickUpAnim = new CompoundAnim(
				tFlickTime,
				new Animation[] {
						new MoveAnim(1, new ConstantGraph(0, 1), new QuadraticGraph(0, flickYDistance, 1, 0, false)),
						tutorialFlickAppearAnim,
						tutorialFlickDisappearAnim
				},
				new float[] {1, 1, 1});
		Animation tutorialFlickDownAnim = new CompoundAnim(
				tFlickTime,
				new Animation[] {
						new MoveAnim(1, new ConstantGraph(0, 1), new QuadraticGraph(0, -flickYDistance, 1, 0, false)),
						tutorialFlickAppearAnim,
						tutorialFlickDisappearAnim
				},
				new float[] {1, 1, 1});
		// A zero scale held for 0.3 seconds hides the finger between flicks.
		Animation flickDelay = new ScaleAnim(0.3f, new ConstantGraph(0, 1));
		
		// Four flicks and three pauses run up, down, up, down, for 4 times 0.6 plus 3 times 0.3,
		// which is 3.3 seconds.
		Animation tutorialFingerLifeAnim = new SequenceAnim(new Animation[] {
				tutorialFlickUpAnim,
				flickDelay,
				tutorialFlickDownAnim,
				flickDelay,
				tutorialFlickUpAnim,
				flickDelay,
				tutorialFlickDownAnim,
		});
		
		
		// The whole finger sequence goes in the last animation slot, with 0 where the other two
		// toasts pass 5.
		Toast tutorialFinger = new Toast(
				root, 
				new UIElement.Metrics(0.f, 0.f, 0.12265625f, 0.f, 0.f, tutorialX), 
				Sprite.load("mainui/flick-tutorial-finger.png.SimpleMaterial"), 0, 
				null, null, tutorialFingerLifeAnim);
		
		// Keys 4, 8, 12 and 16 map to the matching day achievements that IngameUI receives.
		HashMap<Integer, Game.Achievement> achievements = new HashMap<>();
		achievements.put(4, Game.Achievement.Day4); 
		achievements.put(8, Game.Achievement.Day8);
		achievements.put(12, Game.Achievement.Day12);
		achievements.put(16, Game.Achievement.Day16);
		
		Audio.Sound stopMusicSound = Sound.load("sounds/vinyl-stop.ogg");
		
		return new IngameUI(
				root, 
				scoreText, 
				scoreAttentionAnim, 
				dayOverlay, dayOverlayText, 
				countOverlay, countOverlayText, 
				pauseButton, 
				new UIElement[] {tutorialArrow, tutorialFinger, tutorialText}, 
				daySound, 
				countSound, 
				adDayInterval,
				achievements,
				stopMusicSound);
	}
	
	/**
	 * Home-icon button on the UI touch layer that opens the pause screen.
	 */
	static class PauseButton extends Clickable<Grid>
	{	
		public PauseButton(UIElement<?> viewport, Metrics metrics, Sprite buttonUp, Sprite buttonDown, Animation spawnAnim, Animation idleAnim,
				Animation mouseEnterAnim, Animation mouseExitAnim, Animation despawnAnim)
		{
			super(viewport, metrics, buttonUp, buttonDown, spawnAnim, idleAnim, mouseEnterAnim, mouseExitAnim, despawnAnim);
			
			setTouchableLayer(Constants.TOUCHABLE_UI);
		}

		@Override
		public boolean activated(Grid grid)
		{
			// Opens the pause UI only while the map is not paused and the endgame panel is not
			// attached, so a tap while paused, or one over the game-over screen, does nothing.
			if (!grid.map.isPaused() && !Globals.endgameUI.isAttached())
			{
				Globals.pauseUI.attach(grid);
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
		
		@Override
		public boolean keyUp(int keyCode, Grid grid)
		{
			// The back key is routed through activated, so it is subject to the same pause and
			// endgame checks as a tap.
			if (keyCode == Keys.BACK)
			{
				activated(grid);
				// Returns true for the back key even when activated opened nothing.
				return true;
			}
			
			return false;
		}
	}
}
