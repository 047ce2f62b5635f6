/*
 * Keeps the player's saved progress (coins, level, an ad-removal flag) and the music on/off state,
 * owns the UI and game cameras, and hosts whichever GridMap is active. Progress lives both in the
 * coins and level fields and in the savedData map: commitSaveState copies the fields into the map
 * and encodes it to save.fs, while reloadSaveState, run from recreate, rebuilds the fields from
 * that file. savedData is only created by reloadSaveState or clearSaveState, so the save, ad and
 * coin methods expect one of them to have run first. resize sets the view height that maps, menus
 * and notes read through length and the cameras.
 */
package game9.grid;

import com.evmerex.game9.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.HashMap;

import sengine.File;
import sengine.Providers;
import sengine.Sys;
import sengine.Touchable;
import sengine.Universe;
import sengine.audio.Audio;
import sengine.graphics2d.Matrices;

public class Grid extends Universe implements Touchable<Grid>, Providers.Camera {
	public final static float TIMESTEP = 0.04f;

	final static String TAG = "Grid";

	/**
	 * A value of -1 makes resize derive the view height from the screen's aspect ratio instead.
	 */
	final float lengthHint;

	Camera uiCamera;
	Camera gameCamera;
	/**
	 * View height in units where the view is 1 wide, for example 1080 / 1920 = 0.5625 on a
	 * 1920x1080 landscape screen.
	 */
	float length;

	public final FileHandle saveFile;

	/**
	 * Upper bound for level, enforced both when loading a save and in increaseLevel.
	 */
	int maxLevel = 3;

	int coins = 0;
	int level = 0;

	boolean musicEnabled = true;
	/**
	 * Remembered even while music is disabled, so enableMusic can restart the last requested
	 * track.
	 */
	String currentMusic = null;

	HashMap<String, Object> savedData;

	public GridMap map;

	public Grid(float lengthHint) {
		super(TIMESTEP, 3);

		this.lengthHint = lengthHint;
		attachTouchable(this);
		saveFile = Gdx.files.local("save.fs");

		wrapEnabled = true;
		destroyed = true;
	}

	public void playMusic(String musicPath) {
		currentMusic = musicPath;
		if (!musicEnabled)
			return;
		Audio.playMusic(musicPath, false);
	}

	public void disableMusic() {
		Audio.stopMusic();
		musicEnabled = false;
	}

	public void enableMusic() {
		Audio.playMusic(currentMusic, false);
		musicEnabled = true;
	}

	public boolean isMusicEnabled() {
		return musicEnabled;
	}

	/**
	 * The fields are copied into savedData first so the encoded file matches them; any failure is
	 * only logged, never thrown to the caller.
	 */
	public void commitSaveState() {
		try {
			savedData.put(SS_COINS, coins);
			savedData.put(SS_LEVEL, level);
			File.FileSystem.encode(saveFile, savedData);
		} catch (Throwable e) {
			Sys.error(TAG, "Failed to write save", e);
		}
	}

	public void clearSaveState() {
		savedData = new HashMap<>();
		coins = 0;
		level = 0;
	}

	/**
	 * A missing file starts a fresh state, an unreadable one is logged and also reset, and loaded
	 * values are clamped: negative coins become 0 and a level above maxLevel, say 5 with maxLevel
	 * 3, becomes 3.
	 */
	public void reloadSaveState() {
		if (!saveFile.exists()) {
			clearSaveState();
		} else {
			try {
				final File.FileSystem saveState = new File.FileSystem(saveFile, true);
				savedData = saveState.getAll();
			} catch (Throwable e) {
				Sys.error(TAG, "Failed to read save", e);
				clearSaveState();
				return;
			}

			coins = (int) savedData.get(SS_COINS);
			if (coins < 0) {
				Sys.debug(TAG, "Invalid coins: " + coins);
				coins = 0;
			}

			level = (int) savedData.get(SS_LEVEL);
			if (level > maxLevel) {
				Sys.debug(TAG, "Invalid level: " + level + " " + maxLevel);
				level = maxLevel;
			}
		}
	}

	public static final String SS_LEVEL = "level";
	public static final String SS_COINS = "coins";
	public static final String SS_ADS = "isAdsRemoved";
	public static final String SS_NUM_CONSUMABLES = "numConsumables";

	/**
	 * Ads show only when the platform reports them available and the saved flag is not true; a
	 * save without the flag counts as ads not removed.
	 */
	public boolean isAdsShown() {
		if (!Game.game.activity.isAdsAvailable())
			return false;

		final Boolean isRemoved = (Boolean) savedData.get(SS_ADS);
		if (isRemoved != null && isRemoved)
			return false;

		return true;
	}

	/**
	 * The flag is saved before the ads are hidden, so the removal persists even if hiding fails.
	 */
	public void removeAds() {
		savedData.put(SS_ADS, true);
		commitSaveState();
		Game.game.activity.hideAds();
	}

	public void showAds() {
		Game.game.activity.showAds();
	}

	public void hideAds() {
		Game.game.activity.hideAds();
	}

	/**
	 * Level stops at maxLevel, and each successful increase is written to the save file at once.
	 */
	public void increaseLevel() {
		if (level == maxLevel) {
			Sys.debug(TAG, "Cannot increase level as already max level!");
		} else {
			level++;
			commitSaveState();
		}
	}

	public int getLevel() {
		return level;
	}

	/**
	 * A negative amount is rejected and leaves both the field and the save file unchanged.
	 */
	public void setCoins(int newCoins) {
		if (newCoins < 0) {
			Sys.debug(TAG, "Invalid amount of coins: " + newCoins);
		} else {
			coins = newCoins;
			commitSaveState();
		}
	}

	public int getCoins() {
		return coins;
	}

	/**
	 * The old map is detached before the new one attaches; passing null just clears the active
	 * map.
	 */
	public void activateMap(GridMap newMap) {
		if (map != null)
			map.detach();
		map = newMap;
		if (map != null)
			map.attach(this);
	}

	/**
	 * The UI camera is centred at (0.5, length/2), so world x spans 0 to 1 and y spans 0 to
	 * length; the game camera is rebuilt at the new size but keeps its previous position, so a
	 * resize does not lose the scroll.
	 */
	@Override
	public float resize(int width, int height) {
		length = (lengthHint != -1) ? lengthHint : (float) height / (float) width;
		uiCamera = new OrthographicCamera(1, length);
		uiCamera.position.set(.5f, length / 2f, 0);
		uiCamera.update();
		Camera newGameCamera = new OrthographicCamera(1, length);
		if (gameCamera != null) {
			newGameCamera.position.set(gameCamera.position);
		} else {
			newGameCamera.position.set(.5f, length / 2f, 0);
		}
		gameCamera = newGameCamera;
		Gdx.gl.glViewport(0, 0, width, height);
		Sys.sb.enableBlending();

		return length;
	}

	@Override
	public void pause() {
		if (map != null)
			map.pause(this);
	}

	@Override
	public void resume() {
	}

	@Override
	public void stopped() {
		// Progress is written whenever the game stops.
		commitSaveState();
	}

	@Override
	protected boolean recreate(Universe universe) {
		reloadSaveState();

		return true;
	}

	@Override
	protected void process(Universe universe, float time) {

	}

	@Override
	protected void render(Universe universe, float renderRatio, float time) {
		Matrices.loadCamera(uiCamera);
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, Grid grid) {
		return false;
	}

	@Override
	public boolean touchMove(float x, float y, int pointer, Grid grid) {
		return false;
	}

	@Override
	public boolean touchUp(float x, float y, int pointer, Grid grid) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode, Grid grid) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode, Grid grid) {
		// The back key quits the activity; every other key falls through as unhandled.
		switch (keycode) {
		case Keys.BACK:
			Game.game.activity.quit();
			return true;
		}
		return false;
	}

	@Override
	public Camera getCamera() {
		return uiCamera;
	}

	public Camera getGameCamera() {
		return gameCamera;
	}
}
