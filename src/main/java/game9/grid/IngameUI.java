/*
 * Runs the in-game HUD: score text, a day banner, a countdown overlay with a looping sound, flick
 * tutorials and alternating ads. render polls screen.map each frame for the score and for tankMax
 * - levelPoints, updating text only on change, and closes the countdown when it reaches zero.
 * setDay, first called by recreate with day 1, unlocks the achievement mapped to that day and
 * toggles ads every adDayInterval days. showCountOverlay and hideCountOverlay pair up starting and
 * stopping the count loop and pausing and resuming music.
 */
package game9.grid;

import com.evmerex.game9.Game;

import java.util.HashMap;

import sengine.animation.Animation;
import sengine.audio.Audio;
import sengine.audio.Stream;
import sengine.ui.Clickable;
import sengine.ui.Menu;
import sengine.ui.TextBox;
import sengine.ui.UIElement;

public class IngameUI extends Menu<Grid> {
	final TextBox scoreText;
	final Animation scoreAttentionAnim;

	final UIElement<?> dayOverlay;
	final TextBox dayOverlayText;

	final UIElement<?> countOverlay;
	final TextBox countOverlayText;

	final Clickable<Grid> pauseButton;

	final UIElement[] flickTutorials;

	public final int adDayInterval;

	public final HashMap<Integer, Game.Achievement> achievements;

	public final Audio.Sound daySound, countSound, stopMusicSound;

	/**
	 * -1 marks that no value has been shown yet.
	 */
	int currentScore = -1;
	int currentCount = -1;

	int currentAdInterval = 0;
	boolean adsShown = false;

	boolean isTutorialsNeeded = true;

	Stream countStream = null;

	public IngameUI(UIElement<?> viewport, TextBox scoreText, Animation scoreAttentionAnim, UIElement<?> dayOverlay,
			TextBox dayOverlayText, UIElement<?> countOverlay, TextBox countOverlayText, Clickable<Grid> pauseButton,
			UIElement[] flickTutorials, Audio.Sound daySound, Audio.Sound countSound, int adDayInterval,
			HashMap<Integer, Game.Achievement> achievements, Audio.Sound stopMusicSound) {
		this.scoreText = scoreText;
		this.scoreAttentionAnim = scoreAttentionAnim;

		this.dayOverlay = dayOverlay;
		this.dayOverlayText = dayOverlayText;
		this.countOverlay = countOverlay;
		this.countOverlayText = countOverlayText;
		this.pauseButton = pauseButton;

		this.flickTutorials = flickTutorials;

		this.daySound = daySound;
		this.countSound = countSound;

		this.adDayInterval = adDayInterval;
		this.achievements = achievements;

		this.stopMusicSound = stopMusicSound;

		viewport.setViewport(this.viewport);
		viewport.attach();

		this.processEnabled = true;
		this.destroyed = true;
	}

	public void setDay(int day, Grid screen) {
		// A new day replaces any running countdown and lets music resume.
		hideCountOverlay(true);

		dayOverlayText.setText(Integer.toString(day));
		dayOverlay.attach();

		final Game.Achievement achievement = achievements.get(day);
		if (achievement != null)
			Game.game.activity.unlockAchievement(achievement);

		// With adDayInterval 3, recreate leaves ads on for days 1 to 3; day 4 brings the counter
		// to 0 and hides them, and day 7 shows them again.
		currentAdInterval--;
		if (currentAdInterval <= 0) {
			if (adsShown)
				screen.hideAds();
			else
				screen.showAds();
			adsShown = !adsShown;
			currentAdInterval = adDayInterval;
		}
	}

	public void announceScore() {
		scoreText.windowAnim = scoreAttentionAnim.start();
		scoreText.windowAnim.reset();
	}

	public void showCountOverlay(Grid screen) {
		// Repeated calls while the overlay is up are ignored, so the count loop is never started
		// twice.
		if (countOverlay.isAttached())
			return;

		if (dayOverlay.isAttached())
			dayOverlay.detach();
		currentCount = screen.map.tankMax - screen.map.levelPoints;
		countOverlayText.setText(Integer.toString(currentCount));
		countOverlay.attach();

		if (countStream == null)
			countStream = countSound.loop();

		// The stop sound plays only when music was actually playing, but music is paused either
		// way.
		if (Audio.isMusicPlaying())
			stopMusicSound.play();
		Audio.pauseMusic();
	}

	public void disableTutorials() {
		isTutorialsNeeded = false;
	}

	/**
	 * reattach forces the tutorials back on even after they were shown or disabled; either way
	 * they are then marked as done.
	 */
	public void showTutorials(boolean reattach) {
		if (!isTutorialsNeeded && !reattach)
			return;

		for (int i = 0; i < flickTutorials.length; i++)
			flickTutorials[i].attach();
		isTutorialsNeeded = false;
	}

	public void hideCountOverlay(boolean playMusic) {
		if (countOverlay.isAttached()) {
			countOverlay.detachWithAnim();
			// The stream is cleared so the next showCountOverlay starts a fresh loop; music
			// resumes only when the caller asks, which release does not.
			if (countStream != null) {
				countStream.stop();
				countStream = null;
			}

			if (playMusic)
				Audio.resumeMusic(true);
		}
	}

	@Override
	public void detachWithAnim() {
		detach();
	}

	@Override
	protected boolean recreate(Grid screen) {
		// The extra 1 offsets the decrement in the setDay(1) call below.
		currentAdInterval = adDayInterval + 1;
		screen.showAds();
		adsShown = true;

		setDay(1, screen);

		currentScore = -1;
		currentCount = -1;

		isTutorialsNeeded = true;
		for (int i = 0; i < flickTutorials.length; i++)
			flickTutorials[i].detach();

		if (dayOverlay.isAttached())
			dayOverlay.detach();

		if (countOverlay.isAttached())
			countOverlay.detach();

		return true;
	}

	@Override
	protected void process(Grid screen, float time) {
	}

	@Override
	protected void render(Grid screen, float renderRatio, float time) {
		if (currentScore != screen.map.score) {
			currentScore = screen.map.score;
			scoreText.setText(Integer.toString(currentScore));
		}

		if (countOverlay.isAttached()) {
			final int count = screen.map.tankMax - screen.map.levelPoints;
			if (count != currentCount) {
				currentCount = count;
				countOverlayText.setText(Integer.toString(currentCount));
			}
			// Reaching zero or below closes the countdown and resumes music.
			if (count <= 0) {
				hideCountOverlay(true);
			}
		}
	}

	@Override
	protected void release(Grid screen) {
		// Stops the count loop without resuming music, then hides ads.
		hideCountOverlay(false);
		if (dayOverlay.isAttached())
			dayOverlay.detach();
		screen.hideAds();
	}
}
