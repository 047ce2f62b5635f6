/*
 * Checks the order in which File resolves a path, and how the Grid saves and reloads progress,
 * inside a started game. The first test writes copies of one asset to the optimized cache and the
 * external directory and toggles allowExternalOverride. It then saves hints as an image with
 * saveFS, removes them, and loads the image back to see it take precedence. Its finally block
 * restores the flag, expands the filesystems and deletes everything written, so later tests see
 * only the packaged asset. The second test round-trips save.fs through File.FileSystem and
 * reloadSaveState, including out-of-range values and an unreadable file.
 */
package sengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.esotericsoftware.kryo.io.Input;
import com.evmerex.game9.GameRun;
import com.evmerex.game9.gb.Globals;

import game9.grid.Grid;

public class FileTest extends GameRun {
	/**
	 * A real packaged asset, so the first and last reads can be compared against the internal
	 * bytes.
	 */
	static final String NAME = "home/carpet.png";

	/**
	 * Goes through File.open with its default lookup and decodes with the platform charset.
	 */
	static String read(String name) {
		return new String(File.open(name).readBytes());
	}

	@Test
	public void openResolvesImageExternalCacheThenAssets() {
		startHome();
		onGL(() -> {
			FileHandle cached = File.optimizedCacheDir.child(NAME), external = File.openExternal(NAME);
			boolean allowed = File.allowExternalOverride;
			try {
				assertArrayEquals(Gdx.files.internal(NAME).readBytes(), File.open(NAME).readBytes());
				cached.writeString("cache", false);
				external.writeString("external", false);
				// With the override off, the cache copy wins over the external one; with it on,
				// the external copy wins.
				File.allowExternalOverride = false;
				assertEquals("cache", read(NAME));
				File.allowExternalOverride = true;
				assertEquals("external", read(NAME));

				// an image saved with saveFS and loaded back serves its bytes and objects ahead of every file
				File.saveHints(NAME, "image".getBytes());
				File.saveHints("rules/object", new int[] { 3, 1, 4 });
				File.saveFS("rules.fs");
				File.removeHints(NAME, byte[].class);
				File.removeHints("rules/object", int[].class);
				// Once the hints are removed, and before the image is loaded, lookup falls back to
				// the external file.
				assertEquals("external", read(NAME));
				assertNull(File.getHints("rules/object", false));
				File.loadFS("rules.fs");
				assertEquals("image", read(NAME));
				assertArrayEquals(new int[] { 3, 1, 4 }, (int[]) File.getHints("rules/object"));
				// This overload, called with (true, false), still reaches the external file while
				// the loaded image serves NAME to the plain form.
				assertEquals("external", new String(File.open(NAME, true, false).readBytes()));
				// hints saved in this run shadow the image's
				File.saveHints("rules/object", new int[] { 2 });
				assertArrayEquals(new int[] { 2 }, (int[]) File.getHints("rules/object"));
			}
			finally {
				File.allowExternalOverride = allowed;
				// Expanding the filesystems, together with removing the hints, lets NAME resolve
				// to the packaged asset again, as checked right after this block.
				File.expandAllFS();
				File.removeHints(NAME, byte[].class);
				File.removeHints("rules/object", int[].class);
				cached.delete();
				external.delete();
				File.optimizedCacheDir.child("rules.fs").delete();
			}
			assertArrayEquals(Gdx.files.internal(NAME).readBytes(), File.open(NAME).readBytes());

			// With these flags a missing path yields a handle that doesn't exist instead of an
			// exception.
			assertFalse(File.open("rules/missing.txt", false, true).exists());
			try {
				File.open("rules/missing.txt");
				fail("a missing required file must throw");
			}
			catch (RuntimeException e) {
				// The exception message must name the missing path.
				assertTrue(e.getMessage(), e.getMessage().contains("rules/missing.txt"));
			}
			// Passes because the first four bytes match; the next call differs only in the fourth
			// byte.
			File.enforceFourCC(new Input("JET1data".getBytes()), "JET1");
			try {
				File.enforceFourCC(new Input("JETXdata".getBytes()), "JET1");
				fail("a wrong header must be rejected");
			}
			catch (RuntimeException e) {
			}
			return null;
		});
	}

	@Test
	public void saveStateRoundTripAndCoinsFromTheSave() {
		startHome();
		onGL(() -> {
			Grid grid = Globals.grid;
			// a new game (no save.fs) starts with 0 coins
			assertEquals(0, grid.getCoins());
			assertEquals(0, grid.getLevel());

			grid.setCoins(250);
			grid.increaseLevel();
			// setCoins and increaseLevel write save.fs at once, as reading the file back shows.
			HashMap<String, Object> saved = new File.FileSystem(grid.saveFile, true).getAll();
			assertEquals(250, saved.get(Grid.SS_COINS));
			assertEquals(1, saved.get(Grid.SS_LEVEL));

			saved.put(Grid.SS_COINS, 1234);
			saved.put(Grid.SS_LEVEL, 99);
			saved.put(Grid.SS_ADS, true);
			File.FileSystem.encode(grid.saveFile, saved);
			grid.reloadSaveState();
			assertEquals(1234, grid.getCoins());
			// Coins load as saved, but a saved level of 99 comes back as 3.
			assertEquals(3, grid.getLevel());
			// keys other than coins and level survive the next commit
			grid.setCoins(-5);
			assertEquals(1234, grid.getCoins());
			grid.setCoins(7);
			assertEquals(7, grid.getCoins());
			assertEquals(true, new File.FileSystem(grid.saveFile, true).getAll().get(Grid.SS_ADS));

			saved.put(Grid.SS_COINS, -40);
			File.FileSystem.encode(grid.saveFile, saved);
			grid.reloadSaveState();
			// Negative coins in the file load as 0.
			assertEquals(0, grid.getCoins());

			// an unreadable save falls back to a new game
			grid.saveFile.writeString("not a save", false);
			grid.reloadSaveState();
			assertEquals(0, grid.getCoins());
			assertEquals(0, grid.getLevel());
			// Deleting the save lets later runs start from a new game.
			grid.saveFile.delete();
			return null;
		});
	}
}
