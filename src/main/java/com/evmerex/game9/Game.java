/*
 * Sets up the engine side of the game. The constructor publishes the instance in a static field
 * and keeps the platform callbacks. parseCommandLines reads a space-separated options file and
 * configures the sengine File layer. created starts GBMain, and destroyed saves a cached
 * filesystem before asking the platform to quit. The nested interfaces and enums are the contract
 * the platform activity implements for payments, ads, achievements, scores and mod access.
 */
package com.evmerex.game9;

import com.evmerex.game9.gb.GBMain;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import sengine.File;
import sengine.Sys;

public class Game extends Sys {
	static final String TAG = "Game";
	public final MainActivity activity;
	/**
	 * Set by the constructor and cleared in destroyed, so it is null before construction and after
	 * shutdown.
	 */
	public static Game game = null;
	
	boolean debug = false;
	String cachedFSPath = null;
	/**
	 * Stays null until the first parse, then guards against parsing twice.
	 */
	String[] commands = null;
	
	public enum IAP {
		Coins,
		Milk,
		Level,
		Ads,
	}
	
	public interface PaymentHandler {
		public void onPaymentSuccessful();
	}
	
	public interface MainActivity {
		public String getModPath();
		public boolean requestModAccess();
		public void destroyed();
		public void quit();
		public void makePayment(IAP iap, PaymentHandler paymentHandler);
		public void showAds();
		public void hideAds();
		public boolean isAdsAvailable();
		public void showPublisherButton();
		public void hidePublisherButton();
		public void unlockAchievement(Achievement achievement);
		public void postScore(int score);
		public void openAchievementsWindow();
	}
	
	public enum Achievement {
		BouncyBed,
		PhonyPlant,
		ComfyCouch,
		YellowYarn,
		DraftyDrapes,
		PrettyPicture,
		CozyCarpet,
		ScratchingPost,
		TallTV,
		BestsellingBooks,
		ClumsyClock,
		DurableDoor,
		GameConsole,
		PricelessPlant,
		FancyFan,
		PlasticPlaque,
		HardyHiFi,
		SereneSkylight,
		SergeantSniffles,
		CaptainSniffles,
		GeneralSniffles,
		KingFisher,
		FatCat,
		Day4,
		Day8,
		Day12,
		Day16,
	}
	
	public Game(MainActivity activity) {
		super();
		this.activity = activity;
		game = this;
	}
	
	public boolean isDebugMode() {
		return debug;
	}
	
	public void parseCommandLines() {
		if (commands != null) {
			debug(TAG, "Command lines already read!");
			return;
		}
		// Set before openExternal so that the external file is looked up under the mod path.
		File.externalOverridePath = activity.getModPath();
		FileHandle file = File.openExternal("commandlines.txt");
		// requestModAccess blocks until the user answers, and it is asked only when the external
		// file exists and override is not already allowed; otherwise the bundled internal file is
		// read.
		if (!file.exists() || (!File.allowExternalOverride && !activity.requestModAccess()))
			file = Gdx.files.internal("commandlines.txt");
		// Splits on single spaces, so "-run a.txt -debug" gives ["-run", "a.txt", "-debug"]; a
		// double space yields an empty token that matches no option.
		commands = file.readString().split(" ");
		int c;
		for (c = 0; c < commands.length; c++) {
			String command = commands[c];
			if (command.contentEquals("-overrideBigFile")) {
				debug(TAG, "Command line: Override enabled");
				File.allowExternalOverride = true;
			}
			else if (command.contentEquals("-debug")) {
				debug(TAG, "Command line: Debug logging enabled");
				Gdx.app.setLogLevel(Application.LOG_DEBUG);
			}
			else if (command.contentEquals("-optimizedDirectory")) {
				// Options with arguments advance c past them, so "-optimizedDirectory temp cache"
				// consumes three tokens in total.
				c++;
				String location = commands[c];
				c++;
				String path = commands[c];
				if (location.contentEquals("external")) {
					debug(TAG, "Command line: Using external optimized directory: " + path);
					File.optimizedCacheDir = File.openExternal(path);
				}
				else if (location.contentEquals("temp")) {
					debug(TAG, "Command line: Using temporary optimized directory: " + path);
					File.optimizedCacheDir = FileHandle.tempDirectory(path);
				}
				else {
					debug(TAG, "Command line: Unknown optimized directory command: " + location + " " + path);
				}
			}
			else if (command.contentEquals("-run")) {
				c++;
				String path = commands[c];
				debug(TAG, "Command line: Executing script: " + path);
				File.run(path);
			}
			else if (command.contentEquals("-loadFS")) {
				c++;
				String path = commands[c];
				debug(TAG, "Command line: Loading FS: " + path);
				File.loadFS(path);
			}
			else if (command.contentEquals("-cachedFS")) {
				c++;
				// The path is remembered even when no file exists yet, so destroyed still saves to
				// it.
				cachedFSPath = commands[c];
				debug(TAG, "Command line: Loading cached FS: " + cachedFSPath);
				if (File.existsFS(cachedFSPath))
					File.loadFS(cachedFSPath);
			}
		}
	}
	
	@Override
	protected void created() {
		// Sets the minimum time interval to one sixtieth of a second, about 16.7 ms.
		system.minTimeInterval = 1 / 60.f;
		GBMain.run();
	}
	
	@Override
	protected void destroyed() {
		game = null;
		// Runs only when -cachedFS was given; every FS is expanded before the save.
		if (cachedFSPath != null) {
			File.expandAllFS();
			File.saveFS(cachedFSPath);
		}
		activity.quit();
	}
}
