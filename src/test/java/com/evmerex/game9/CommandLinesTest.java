package com.evmerex.game9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.badlogic.gdx.files.FileHandle;
import com.evmerex.game9.gb.Globals;

import sengine.File;

/** commandlines.txt and a BeanShell mod script on the SD card (evmerex/game9/), used only once the player allows them. */
public class CommandLinesTest extends GameRun {
	void putMod() throws IOException {
		java.io.File dir = new java.io.File(Environment.getExternalStorageDirectory(), MainActivity.MOD_PATH);
		dir.mkdirs();
		Files.write(new java.io.File(dir, "commandlines.txt").toPath(), "-debug -overrideBigFile -cachedFS mod-cache.fs -run mod.bsh".getBytes());
		Files.write(new java.io.File(dir, "mod.bsh").toPath(), "sengine.File.saveHints(\"modRan\", \"yes\");".getBytes());
	}

	/** Answers the Allow/Deny dialog, which holds the GL thread until then. */
	void answer(int button) {
		waitOnMain(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		device.idleFor(50);
	}

	// (sengine.File is first used by the game's start, which its statics need)
	@After
	public void undoMod() {
		File.allowExternalOverride = false;
		File.removeHints("modRan", String.class);
		File.optimizedCacheDir.child("mod-cache.fs").delete();
	}

	@Test
	public void allowedModRunsItsScriptAndItsCachedFSIsSavedOnExit() throws IOException {
		putMod();
		start();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "yes".equals(File.getHints("modRan", false)) && File.allowExternalOverride, 30);
		waitFor(() -> Globals.maps != null, 60);
		// Leaving the game (the activity finishing) saves the hints into the cached FS again
		controller.get().finish();
		stopGame();
		FileHandle cache = File.optimizedCacheDir.child("mod-cache.fs");
		assertTrue(cache.exists());
		assertEquals("yes", new File.FileSystem(cache, false).getAll().get("modRan"));
	}

	@Test
	public void deniedModLeavesTheAssetsCommandLines() throws IOException {
		putMod();
		start();
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> Globals.maps != null, 60);
		assertNull(onGL(() -> File.getHints("modRan", false)));
		assertFalse(File.allowExternalOverride);
	}
}
