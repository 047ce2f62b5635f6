package com.evmerex.game9;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.evmerex.game9.gb.Globals;

import sengine.audio.Audio;
import sengine.ui.UIElement;

public class PauseTest extends GameRun {
	@Test
	public void pauseButtonAndBackPauseTheDayContinueResumesHomeLeavesItMusicToggles() {
		startDay();
		// The pause button opens the pause window and stops the day's time; continue resumes it
		press(onGL(() -> get(Globals.ingameUI, "pauseButton")));
		waitFor(() -> Globals.pauseUI.isAttached() && Globals.grid.map.isPaused(), 5);
		press(onGL(() -> find(Globals.pauseUI.elements[0], "ContinueButton")));
		waitFor(() -> !Globals.pauseUI.isAttached() && !Globals.grid.map.isPaused(), 5);
		// BACK opens it too; home leaves the day for the home menu
		back();
		waitFor(() -> Globals.pauseUI.isAttached() && Globals.grid.map.isPaused(), 5);
		press(onGL(() -> find(Globals.pauseUI.elements[0], "HomeButton")));
		waitFor(() -> Globals.homeMenu.isAttached() && Globals.grid.map == null, 5);
		// The options' music switch stops the music and starts it again
		dismissAnchor();
		UIElement<?> options = onGL(() -> find(Globals.homeMenu, "OptionShowClickable"));
		press(options);
		UIElement<?> music = onGL(() -> find(get(options, "optionBg"), "MusicOptionClickable"));
		press(music);
		waitFor(() -> !Globals.grid.isMusicEnabled(), 5);
		assertTrue(onGL(() -> !Audio.isMusicPlaying()));
		tap(music);
		waitFor(() -> Globals.grid.isMusicEnabled() && Audio.isMusicPlaying(), 5);
	}
}
