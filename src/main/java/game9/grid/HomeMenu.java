/*
 * Runs a home screen that draws a level-dependent background, upgrade icons, a row of consumable
 * icons and an animated coin counter, and sends taps on upgrade icons either to a purchase window
 * or to a per-slot handler. recreate loads the chosen upgrades and the consumable count from
 * grid.savedData, applies any queued consumables, and attaches this menu plus an overlay
 * touchable; release detaches them again. Each render frame eases the shown coin total toward
 * grid.getCoins(), animates consumables by comparing consumablesShown with consumables, and picks
 * timed player anchors (a sprite, a dialog, sounds and a guide) from the upgrade and stock state.
 * Purchases and consumable changes are written back into grid.savedData.
 */
package game9.grid;

import com.evmerex.game9.Game;
import com.evmerex.game9.Game.Achievement;
import com.badlogic.gdx.math.Matrix4;

import java.text.NumberFormat;
import java.util.Locale;

import sengine.Sys;
import sengine.Touchable;
import sengine.animation.Animation;
import sengine.animation.Animation.Instance;
import sengine.animation.Animation.Loop;
import sengine.audio.Audio;
import sengine.audio.Audio.Sound;
import sengine.calc.Graph;
import sengine.calc.Range;
import sengine.calc.SetSelector;
import sengine.graphics2d.Matrices;
import sengine.graphics2d.Sprite;
import sengine.ui.Clickable;
import sengine.ui.Menu;
import sengine.ui.StaticSprite;
import sengine.ui.TextBox;
import sengine.ui.UIElement;

/**
 * Serves as the menu and as its own touchable on touchableLayer, so taps that no other element
 * takes reach touchUp here.
 */
public class HomeMenu extends Menu<Grid> implements Touchable<Grid> {
	static final String TAG = "HomeMenu";

	/**
	 * One fixed position for a consumable icon; render draws slot i-1 for every i from 1 up to the
	 * held count, so slots fill from index 0 upward.
	 */
	public static class Consumable {
		public final Sprite mat;
		public final float x;
		public final float y;
		public final float scale;

		public Consumable(Sprite mat, float x, float y, float scale) {
			this.mat = mat;
			this.x = x;
			this.y = y;
			this.scale = scale;
		}
	}

	public static interface InteractionHandler {
		public void activated(HomeMenu home, Grid grid);
	}

	/**
	 * tDialogTime and tAnchorTime are offsets added to the render time when showAnchor runs, and a
	 * dialog sprite is picked from dialogs each time the anchor is shown.
	 */
	public static class PlayerAnchor {
		public final Sprite mat;
		public final SetSelector<Sprite> dialogs;
		public final float tDialogTime;
		public final float tAnchorTime;
		public final Sound entrySound;
		public final Sound exitSound;
		public final int guideIndex;
		public final boolean stopMusic;

		public PlayerAnchor(Sprite mat, SetSelector<Sprite> dialogs,
			float tDialogTime, float tAnchorTime, Sound entrySound,
			Sound exitSound, int guideIndex, boolean stopMusic) {

			this.mat = mat;
			this.dialogs = dialogs;
			this.tDialogTime = tDialogTime;
			this.tAnchorTime = tAnchorTime;
			this.entrySound = entrySound;
			this.exitSound = exitSound;
			this.guideIndex = guideIndex;
			this.stopMusic = stopMusic;
		}
	}

	/**
	 * A slot with level -1 is always drawn with mat[0] and can never be bought; any other slot
	 * becomes buyable once the player's level reaches level, and mat holds one sprite per purchase
	 * choice.
	 */
	public static class UpgradeSlot {
		public final int level;
		public final Sprite[] mat;
		public final float x;
		public final float y;
		public final float size;
		public final Sprite auxMat;
		public final float auxX;
		public final float auxY;
		public final float auxSize;
		public final Loop auxMatAnim;
		public final Sprite buyButtonMat;
		public final Sprite buyDescMat;
		public final int cost;
		public final Achievement achievement;
		public final InteractionHandler handler;

		public UpgradeSlot(int level, Sprite[] mat, float x, float y,
			float size, Sprite auxMat, float auxX, float auxY,
			float auxSize, Animation auxMatAnim, Sprite buyButtonMat,
			Sprite buyDescMat, int cost, Achievement achievement,
			InteractionHandler handler) {

			this.level = level;
			this.mat = mat;
			this.x = x;
			this.y = y;
			this.size = size;
			this.auxMat = auxMat;
			this.auxX = auxX;
			this.auxY = auxY;
			this.auxSize = auxSize;
			// Each slot gets its own looping instance, reset so its time starts at zero.
			this.auxMatAnim = (auxMatAnim != null? auxMatAnim.loop() : null);
			if (this.auxMatAnim != null) this.auxMatAnim.reset();
			this.buyButtonMat = buyButtonMat;
			this.buyDescMat = buyDescMat;
			this.cost = cost;
			this.achievement = achievement;
			this.handler = handler;
		}
	}

	/**
	 * Added at the next recreate, then reset to 0.
	 */
	public static int queuedConsumables = 0; // Accessible globally by setting
		//this variable before transitioning to HomeMenu

	public static final String SS_UPGRADE_STATES = "upgradeStates";

	/**
	 * Parallel to upgrades: -1 means not bought, any other value is the mat index chosen at
	 * purchase; persisted under SS_UPGRADE_STATES.
	 */
	int[] upgradeStates;

	/**
	 * Coin total already folded into the display; the part still easing in is held separately.
	 */
	int coins;
	/**
	 * Coins still to be eased into the display.
	 */
	int coinsDelta = 0;
	/**
	 * Render time at which the current easing began, or -1 when none is running.
	 */
	float tCoinsModifiedStarted = -1;

	int level;

	boolean upgradesShowing = false;
	/**
	 * Index of the slot whose purchase window is open, or -1 when no window is open.
	 */
	int selectedUpgrade = -1;

	int consumables;
	/**
	 * Count drawn as settled; it differs from consumables while an appear or disappear animation
	 * runs. -1 marks that recreate has never run.
	 */
	int consumablesShown = -1;

	/**
	 * Render time at which the dialog is hidden; with -1 the check in render passes on every
	 * frame.
	 */
	float tDialogEndScheduled = -1;

	/**
	 * Render time at which render picks the next anchor.
	 */
	float tAnchorEndScheduled = -1;

	/**
	 * Render times after which a nag anchor, and the going-to-work anchor, may be chosen.
	 */
	float tNagScheduled;
	float tWorkScheduled;

	/**
	 * Flags that rotate which nag render picks.
	 */
	boolean insufficientConsumableAnchorsShown = false;
	boolean progressAnchorsShown = false;

	public boolean anchorsEnabled = true;

	PlayerAnchor currentAnchor;
	int guideIndexShown = -1;
	/**
	 * Pointer that began the current press, or -1 when there is none.
	 */
	int touchPointer = -1;

	public final int touchableLayer;

	public final TextBox coinsText;
	public final Graph coinsApproachGraph;
	public final Clickable<?> showUpgradesButton;
	public final Clickable<?> selectUpgradesButton;
	public final Clickable<?> promotionNeededButton;
	public final UIElement<?>[] hiddenElmsOnUpgradeScreen;
	public final UIElement<?>[] upgradeElms;
	public final Clickable<?>[] upgradeChoiceElms;
	public final StaticSprite upgradeDescElm;
	public final UpgradeSlot[] upgrades;
	public final Sprite[] bg;
	public final String[] bgMusic;
	final Loop upgradeIdleAnim;
	public final Consumable[] consumableSlots;
	final Instance consumableAppearAnim;
	final Instance consumableDissapearAnim;
	public final int nagConsumablesAmount;
	public final Range tInitialAnchorDelay;
	public final PlayerAnchor happyAnchors;
	public final PlayerAnchor happyPurchaseAnchors;
	public final PlayerAnchor goingToWorkAnchors;
	public final Range tWorkInterval;
	public final PlayerAnchor insufficientConsumableAnchors;
	public final PlayerAnchor needUpgradeAnchors;
	public final PlayerAnchor needPromotionAnchors;
	public final PlayerAnchor needMoneyAnchors;
	public final Range tNagInterval;
	public final Sound stopMusicSound;
	public final StaticSprite playerElm;
	public final StaticSprite playerDialogElm;
	public final StaticSprite[] guides;
	final PlayerAnchorBanishTouchable anchorBanishTouchable =
		new PlayerAnchorBanishTouchable();

	public HomeMenu(
		int touchableLayer, UIElement<?> root, TextBox coinsText,
		Graph coinsApproachGraph, Clickable<?> showUpgradesButton,
		Clickable<?> selectUpgradesButton, Clickable<?> promotionNeededButton,
		UIElement<?>[] hiddenElmsOnUpgradeScreen, UIElement<?>[] upgradeElms,
		Clickable<?>[] upgradeChoiceElms, StaticSprite upgradeDescElm,
		UpgradeSlot[] upgrades, Sprite[] bg, String[] bgMusic,
		Animation upgradeIdleAnim, Consumable[] consumableSlots,
		Animation consumableAppearAnim, Animation consumableDissapearAnim,
		int nagConsumablesAmount, Range tInitialAnchorDelay,
		PlayerAnchor happyAnchors, PlayerAnchor happyPurchaseAnchors,
		PlayerAnchor goingToWorkAnchors, Range tWorkInterval,
		PlayerAnchor insufficientConsumableAnchors,
		PlayerAnchor needUpgradeAnchors, PlayerAnchor needPromotionAnchors,
		PlayerAnchor needMoneyAnchors, Range tNagInterval,
		Sound stopMusicSound, Animation dialogAppearAnim,
		Animation dialogDisappearAnim, StaticSprite playerElm,
		StaticSprite playerDialogElm, StaticSprite[] guides) {

		// The root is attached once here, using this menu's viewport.
		this.touchableLayer = touchableLayer;

		root.setViewport(viewport);
		root.attach();

		this.coinsText = coinsText;
		this.coinsApproachGraph = coinsApproachGraph;
		this.showUpgradesButton = showUpgradesButton;
		this.selectUpgradesButton = selectUpgradesButton;
		this.promotionNeededButton = promotionNeededButton;
		this.hiddenElmsOnUpgradeScreen = hiddenElmsOnUpgradeScreen;
		this.upgradeElms = upgradeElms;
		this.upgradeChoiceElms = upgradeChoiceElms;
		this.upgradeDescElm = upgradeDescElm;
		this.upgrades = upgrades;
		this.bg = bg;
		this.bgMusic = bgMusic;
		// Animations are turned into running instances once here and only reset or stopped later.
		this.upgradeIdleAnim = upgradeIdleAnim.loop();
		this.upgradeIdleAnim.reset();
		this.consumableSlots = consumableSlots;
		this.consumableAppearAnim = consumableAppearAnim.start();
		this.consumableDissapearAnim = consumableDissapearAnim.start();
		this.nagConsumablesAmount = nagConsumablesAmount;
		this.tInitialAnchorDelay = tInitialAnchorDelay;
		this.happyAnchors = happyAnchors;
		this.happyPurchaseAnchors = happyPurchaseAnchors;
		this.goingToWorkAnchors = goingToWorkAnchors;
		this.tWorkInterval = tWorkInterval;
		this.insufficientConsumableAnchors = insufficientConsumableAnchors;
		this.needUpgradeAnchors = needUpgradeAnchors;
		this.needPromotionAnchors = needPromotionAnchors;
		this.needMoneyAnchors = needMoneyAnchors;
		this.tNagInterval = tNagInterval;
		this.stopMusicSound = stopMusicSound;
		this.playerElm = playerElm;
		this.playerDialogElm = playerDialogElm;
		this.guides = guides;

		destroyed = true;
	}

	/**
	 * Attaches only guides[guideIndex] and detaches all others with animation, so any index
	 * outside the array, such as -1, hides every guide.
	 */
	public void showGuide(int guideIndex) {
		for (int c = 0; c < guides.length; c++) {
			if (c == guideIndex) {
				guides[c].attach();
			} else {
				guides[c].detachWithAnim();
			}
		}

		guideIndexShown = guideIndex;
	}

	/**
	 * Hides every guide but keeps guideIndexShown, so that showGuide(guideIndexShown) in
	 * showUpgrades(false) brings the same guide back later.
	 */
	public void hideGuide() {
		int guideIndex = guideIndexShown;
		showGuide(-1);
		guideIndexShown = guideIndex;
	}

	public void showAnchor(Grid grid, PlayerAnchor anchor) {
		// Showing the anchor that is already current does nothing, so repeated calls restart
		// neither the timers nor the sounds.
		if (currentAnchor != anchor) {

			showGuide(anchor.guideIndex);

			playerElm.setVisuals(anchor.mat);
			playerDialogElm.setVisuals(anchor.dialogs.select());

			// Both times are relative to now: at render time 10 with tDialogTime 3 and tAnchorTime
			// 8, the dialog hides at 13 and the next anchor is chosen at 18.
			tDialogEndScheduled = getRenderTime() + anchor.tDialogTime;
			tAnchorEndScheduled = getRenderTime() + anchor.tAnchorTime;

			playerElm.attach();
			playerDialogElm.attach();

			currentAnchor = anchor;
			
			// Lets the overlay touchable take the next tap and dismiss the anchor.
			anchorBanishTouchable.active = true;

			anchor.entrySound.play();
			// Anchors that do not stop music resume it; the others pause it, playing
			// stopMusicSound only if music was actually playing.
			if (!anchor.stopMusic) {
				Audio.resumeMusic(true);
			} else {
				if (Audio.isMusicPlaying()) {
					stopMusicSound.play();
				}
				Audio.pauseMusic();
			}
		}
	}
	
	public void hideAnchor() {
		// The exit sound plays only when an anchor was showing; tAnchorEndScheduled is kept, so
		// the next anchor still comes at its planned time.
		if (currentAnchor != null) currentAnchor.exitSound.play();

		tDialogEndScheduled = -1;
		currentAnchor = null;

		playerElm.detachWithAnim();
		playerDialogElm.detachWithAnim();
		
		anchorBanishTouchable.active = false;
	}

	public void purchaseUpgrade(int choiceIndex, Grid grid) {
		// A purchase needs an open window, a slot that is not yet bought and a choice index inside
		// that slot's mat array; otherwise it only logs and returns.
		if (selectedUpgrade == -1) {
			Sys.debug(TAG, "Upgrade window now showing!");
			return;
		} else if (upgradeStates[selectedUpgrade] != -1) {
			Sys.debug(TAG, "Upgrade already bought: " +
				upgradeStates[selectedUpgrade] + " " + selectedUpgrade);
			return;
		} else if (choiceIndex >= upgrades[selectedUpgrade].mat.length) {
			Sys.debug(TAG, "Invalid choice index: " +
				choiceIndex + " " + selectedUpgrade);
			return;
		}

		int coins = grid.getCoins();
		// With too few coins the window stays open and the need-money anchor is shown.
		if (coins < upgrades[selectedUpgrade].cost) {
			showAnchor(grid, needMoneyAnchors);
		} else {
			// The choice is stored and saved, then the coins are taken through grid; render eases
			// the counter down to the new total on later frames.
			upgradeStates[selectedUpgrade] = choiceIndex;
			grid.savedData.put(SS_UPGRADE_STATES, upgradeStates);
			grid.setCoins(coins - upgrades[selectedUpgrade].cost);

			if (upgrades[selectedUpgrade].achievement != null) {
				Game.game.activity.unlockAchievement(upgrades[selectedUpgrade].achievement);
			}

			showAnchor(grid, happyPurchaseAnchors);
			// Closes the window and goes back to upgrade selection with its button attached.
			cancelUpgradeWindow(true);
		}
	}

	public int getConsumablesAvailable() {
		return consumables;
	}

	public int getMaxConsumables() {
		return consumableSlots.length;
	}

	/**
	 * Adds to the stock but caps it at the slot count: with 4 slots, 3 held and 2 bought, the
	 * total is clamped to 4 and the achievement is unlocked.
	 */
	public void purchaseConsumables(int amount, Grid grid) {
		consumables += amount;
		if (consumables >= consumableSlots.length) {
			consumables = consumableSlots.length;
			Game.game.activity.unlockAchievement(Achievement.FatCat);
		}

		grid.savedData.put(Grid.SS_NUM_CONSUMABLES, consumables);
		grid.commitSaveState();
		// Restarting the appear animation and stopping the disappear one makes render draw the
		// slots between consumablesShown and consumables as appearing.
		consumableAppearAnim.reset();
		consumableDissapearAnim.stop();
	}

	/**
	 * All or nothing: when amount exceeds the stock, returns false and changes nothing; otherwise
	 * saves the new count and starts the disappear animation.
	 */
	public boolean consumeConsumables(Grid grid, int amount) {
		boolean consumed;
		if (amount > consumables) {
			consumed = false;
		} else {
			consumables -= amount;
			grid.savedData.put(Grid.SS_NUM_CONSUMABLES, consumables);
			grid.commitSaveState();
			consumableAppearAnim.stop();
			consumableDissapearAnim.reset();
			consumed = true;
		}
		return consumed;
	}

	public void cancelUpgradeWindow(boolean showUpgrades) {
		// Does nothing when no window is open.
		if (selectedUpgrade != -1) {
			selectedUpgrade = -1;

			for (UIElement<?> e: upgradeElms) e.detachWithAnim();
			for (Clickable<?> c: upgradeChoiceElms) c.detachWithAnim();
			if (showUpgrades) {
				upgradesShowing = true;
				selectUpgradesButton.attach();
			}
		}
	}

	/**
	 * Rejects slots with level -1 or a level above the player's, then opens the purchase window
	 * for upgradeIndex.
	 */
	public void showUpgradeWindow(int upgradeIndex) {
		UpgradeSlot u = upgrades[upgradeIndex];
		if (u.level == -1 || u.level > level) {
			Sys.debug(TAG, "Invalid upgrade index: " + upgradeIndex);
			return;
		}

		upgradesShowing = false;
		selectedUpgrade = upgradeIndex;

		int c;
		// Attaches one choice button per sprite in the slot's mat array, all showing buyButtonMat,
		// and detaches the rest; upgradeChoiceElms needs at least that many entries.
		for (c = 0; c < u.mat.length; c++) {
			upgradeChoiceElms[c].setVisuals(u.buyButtonMat, u.buyButtonMat);
			upgradeChoiceElms[c].attach();
		}
		for (c = u.mat.length; c < upgradeChoiceElms.length; c++) {
			upgradeChoiceElms[c].detach();
		}
		upgradeDescElm.setVisuals(u.buyDescMat);

		for (UIElement<?> e: upgradeElms) e.attach();
		selectUpgradesButton.detachWithAnim();
	}

	public boolean isUpgradeWindowShowing() {
		return selectedUpgrade != -1;
	}

	public boolean isUpgradesShowing() {
		return upgradesShowing;
	}

	public void showUpgrades(boolean show) {
		// n is a count of buyable upgrades, 0 when nothing remains, or -1 when every remaining
		// upgrade needs a higher level; -1 shows only the promotion button.
		int n = countUpgradesAvailable();
		if (n == 0) {
			upgradesShowing = false;
			showUpgradesButton.detachWithAnim();
			selectUpgradesButton.detachWithAnim();
			promotionNeededButton.detachWithAnim();
		} else if (n == -1) {
			upgradesShowing = false;
			showUpgradesButton.detachWithAnim();
			selectUpgradesButton.detachWithAnim();
			promotionNeededButton.attach();
		} else {
			if (show) {
				// Entering selection hides the anchor and the guide; leaving it restores the guide
				// and closes any open purchase window without reopening selection.
				hideAnchor();
				hideGuide();
				showUpgradesButton.detachWithAnim();
				promotionNeededButton.detachWithAnim();
				selectUpgradesButton.attach();
			} else {
				showGuide(guideIndexShown);
				if (isUpgradeWindowShowing()) cancelUpgradeWindow(false);
				selectUpgradesButton.detachWithAnim();
				promotionNeededButton.detachWithAnim();
				showUpgradesButton.attach();
			}
			upgradesShowing = show;
		}

		// These elements follow show whatever n is, so even with nothing to buy, show=true still
		// hides them.
		if (show) {
			for (int c = 0; c < hiddenElmsOnUpgradeScreen.length; c++) {
				hiddenElmsOnUpgradeScreen[c].detachWithAnim();
			}
		} else {
			for (int c = 0; c < hiddenElmsOnUpgradeScreen.length; c++) {
				hiddenElmsOnUpgradeScreen[c].attach();
			}
		}
	}

	/**
	 * Counts unbought slots at or below the player's level. With slot levels {-1, 1, 2}, player
	 * level 1 and nothing bought, the result is 1; once slot 1 is bought, n is 0 and slot 2
	 * exists, so it returns -1.
	 */
	public int countUpgradesAvailable() {
		int n = 0;
		boolean existsMore = false;
		for (int c = 0; c < upgrades.length; c++) {
			UpgradeSlot u = upgrades[c];
			if (u.level != -1 && upgradeStates[c] == -1) {
				if (u.level > level) { // Cannot upgrade because level too low
					existsMore = true;
				} else { // Upgrades available now
					n++;
				}
			}
		}

		if (n == 0 && existsMore) n = -1;
		return n;
	}

	@Override
	public void detachWithAnim() {
		detach();
	}

	@Override
	protected boolean recreate(Grid grid) {
		// Resetting the shown total to 0 makes the first render ease the counter up from 0 to the
		// grid's coins.
		coins = 0;
		coinsText.setText("0");

		level = grid.getLevel();
		grid.playMusic(bgMusic[level]);

		int[] savedUpgrades = (int[])grid.savedData.get(SS_UPGRADE_STATES);
		// A missing saved array, or one whose length differs from upgrades, is replaced by a new
		// array with every slot not bought.
		if (savedUpgrades == null || savedUpgrades.length != upgrades.length) {
			Sys.debug(TAG, "Saved upgrade states unavailable");
			savedUpgrades = new int[upgrades.length];
			for (int c = 0; c < savedUpgrades.length; c++) savedUpgrades[c] = -1;
		}
		upgradeStates = savedUpgrades;

		Integer savedConsumables = (Integer)grid.savedData.get(Grid.SS_NUM_CONSUMABLES);
		// A missing or out-of-range saved count falls back to 1.
		if (savedConsumables == null ||
			savedConsumables > consumableSlots.length ||
			savedConsumables < 0) {

			Sys.debug(TAG, "Saved amount of consumables unavailable");
			savedConsumables = 1;
		}
		consumables = savedConsumables;
		// consumablesShown is -1 only before the first recreate. On later entries release has set
		// it to the count at exit. Queued consumables are applied on every entry.
		if (consumablesShown == -1) {
			consumablesShown = consumables;
		}
		if (queuedConsumables > 0) {
			purchaseConsumables(queuedConsumables, grid);
			queuedConsumables = 0;
		}
		consumableAppearAnim.stop();
		consumableDissapearAnim.stop();

		// Picks which animation render plays by comparing the count last shown with the current
		// one.
		if (consumablesShown > consumables) {
			consumableDissapearAnim.reset();
		} else if (consumablesShown < consumables) {
			consumableAppearAnim.reset();
		}

		hideAnchor();
		// The first anchor comes after a delay generated from tInitialAnchorDelay, and nags become
		// due at once.
		tAnchorEndScheduled = tInitialAnchorDelay.generate();
		tNagScheduled = 0;
		// tWorkScheduled is regenerated only once it is positive; while it is still 0, the first
		// anchor check after render time 0 chooses goingToWorkAnchors and sets it.
		if (tWorkScheduled > 0) tWorkScheduled = tWorkInterval.generate();

		showUpgrades(false);
		
		Game.game.activity.showPublisherButton();
		
		grid.attachTouchable(this, touchableLayer);
		// The banish touchable sits on the overlay layer so it can take taps before the menu's own
		// layer.
		grid.attachTouchable(anchorBanishTouchable, Constants.TOUCHABLE_OVERLAY);

		return true;
	}

	@Override
	protected void process(Grid grid, float renderTime) {
	}

	@Override
	protected void render(Grid grid, float r, float renderTime) {
		Matrix4 matrix = Matrices.modelView;

		// Update text for showing coins
		int delta = grid.getCoins() - (coins + coinsDelta);
		float elapsed;
		if (delta != 0) {
			if (tCoinsModifiedStarted != -1) {
				elapsed = renderTime - tCoinsModifiedStarted;
				if (elapsed >= coinsApproachGraph.getLength()) {
					coins += coinsDelta;
					coinsDelta = 0;
				} else {
					int modifiedCoins =
						Math.round(coinsDelta * coinsApproachGraph.generate(elapsed));
					coins += modifiedCoins;
					coinsDelta -= modifiedCoins;
				}
			}
			tCoinsModifiedStarted = renderTime;
			coinsDelta += delta;
		}
		if (tCoinsModifiedStarted != -1) {
			elapsed = renderTime - tCoinsModifiedStarted;
			if (elapsed >= coinsApproachGraph.getLength()) {
				coins += coinsDelta;
				coinsDelta = 0;
				coinsText.setText(NumberFormat.getNumberInstance(Locale.US).format(coins));
				tCoinsModifiedStarted = -1;
			} else {
				int currentCoins = coins +
					Math.round(coinsDelta * coinsApproachGraph.generate(elapsed));
				coinsText.setText(
					NumberFormat.getNumberInstance(Locale.US).format(currentCoins));
			}
		}

		// Background
		matrix.translate(0.5f, grid.length/2f, 0);
		matrix.scale(1, grid.length/bg[level].length, 1);
		bg[level].render();

		// Prepare for upgrade icons
		if (upgradesShowing) upgradeIdleAnim.update(getRenderDeltaTime());

		// Upgrade icons
		for (int c = 0; c < upgrades.length; c++) {
			UpgradeSlot u = upgrades[c];
			int index;
			boolean isUpgradeable = false;
			// Level -1 slots always draw mat[0]; unbought slots are drawn only in selection mode
			// and only once their level is reached; bought slots draw their chosen sprite.
			if (u.level == -1) {
				index = 0;
			} else if (upgradeStates[c] == -1) {
				index = 0;
				if (upgradesShowing && u.level != -1 && u.level <= level) {
					isUpgradeable = true;
				} else {
					continue;
				}
			} else {
				index = upgradeStates[c];
			}

			Matrices.push();
			matrix.translate(u.x, u.y, 0);
			matrix.scale(u.size, u.size, u.size);
			if (isUpgradeable) upgradeIdleAnim.apply(u.mat[index]);
			u.mat[index].render();
			if (u.auxMat != null) {
				// The aux sprite is placed on top of the icon's transform, so auxX, auxY and
				// auxSize are in icon units.
				matrix.translate(u.auxX, u.auxY, 0);
				matrix.scale(u.auxSize, u.auxSize, u.auxSize);
				if (isUpgradeable) upgradeIdleAnim.apply(u.auxMat);
				u.auxMatAnim.updateAndApply(u.auxMat, getRenderDeltaTime());
				u.auxMat.render();
			}
			Matrices.pop();
		}

		// Consumables. Run appearance and/or disappearance animations if needed
		int i;
		// Appearing slots are indices consumablesShown to consumables-1: with 2 shown and 4 held,
		// slots 3 and 2 animate and the loop below draws slots 1 and 0 still. When update returns
		// false, consumablesShown catches up and every slot is drawn still.
		if (consumableAppearAnim.isActive()) {
			if (!consumableAppearAnim.update(getRenderDeltaTime())) {
				consumablesShown = consumables;
			}

			for (i = consumables; i > consumablesShown; i--) {
				Consumable c = consumableSlots[i - 1];
				Matrices.push();
				matrix.translate(c.x, c.y, 0);
				matrix.scale(c.scale, c.scale, c.scale);

				consumableAppearAnim.apply(c.mat);
				c.mat.render();

				Matrices.pop();
			}

			i = consumablesShown;
		} else if (consumableDissapearAnim.isActive()) {
			// Disappearing slots are indices consumables to consumablesShown-1, drawn fading with
			// the disappear animation; the still loop then starts at consumables.
			if (!consumableDissapearAnim.update(getRenderDeltaTime())) {
				consumablesShown = consumables;
			}

			for (i = consumablesShown; i > consumables; i--) {
				Consumable c = consumableSlots[i - 1];
				Matrices.push();
				matrix.translate(c.x, c.y, 0);
				matrix.scale(c.scale, c.scale, c.scale);

				consumableDissapearAnim.apply(c.mat);
				c.mat.render();

				Matrices.pop();
			}

			i = consumables;
		} else {
			i = consumables;
		}

		// Remaining, non-animating consumables
		for (; i > 0; i--) {
			Consumable c = consumableSlots[i - 1];
			Matrices.push();
			matrix.translate(c.x, c.y, 0);
			matrix.scale(c.scale, c.scale, c.scale);

			c.mat.render();

			Matrices.pop();
		}

		// Hide dialog if needed
		if (renderTime >= tDialogEndScheduled) {
			hideAnchor();
		}

		if (renderTime >= tAnchorEndScheduled) {
			// While upgrade UI is open or anchors are disabled, the choice is put off by
			// happyAnchors.tAnchorTime; otherwise work comes first, then nags, then the happy
			// anchor.
			if (isUpgradesShowing() || isUpgradeWindowShowing() || !anchorsEnabled) {
				tAnchorEndScheduled = happyAnchors.tAnchorTime + renderTime;
			} else if (renderTime > tWorkScheduled) {
				showAnchor(grid, goingToWorkAnchors);
				tWorkScheduled = tWorkInterval.generate() + renderTime;
			} else if (renderTime > tNagScheduled) {
				int n;
				// Nags show need-upgrade (n > 0) or need-promotion (n == -1) unless nothing is
				// available or progressAnchorsShown is set. In that case a low stock shows the
				// insufficient anchor; only this branch changes
				// insufficientConsumableAnchorsShown, so once it has been shown later passes show
				// happyAnchors.
				if ((n = countUpgradesAvailable()) == 0 || progressAnchorsShown) {
					if (insufficientConsumableAnchorsShown ||
						consumables > nagConsumablesAmount) {

						showAnchor(grid, happyAnchors);
					} else {
						showAnchor(grid, insufficientConsumableAnchors);
						insufficientConsumableAnchorsShown =
							!insufficientConsumableAnchorsShown;
						progressAnchorsShown = !progressAnchorsShown;
					}
				} else {
					if (n > 0) {
						showAnchor(grid, needUpgradeAnchors);
					} else {
						showAnchor(grid, needPromotionAnchors);
					}
				}
				// Toggled on every nag pass; the insufficient branch also toggles it, so that pass
				// leaves it unchanged.
				progressAnchorsShown = !progressAnchorsShown;
				tNagScheduled = tNagInterval.generate() + renderTime;
			} else {
				showAnchor(grid, happyAnchors);
			}
		}
	}

	@Override
	protected void release(Grid grid) {
		grid.detachTouchable(this);
		grid.detachTouchable(anchorBanishTouchable);
		// Remembering the count at exit lets the next recreate animate only the changes made while
		// the menu was away.
		consumablesShown = consumables;
		
		Game.game.activity.hidePublisherButton();
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, Grid grid) {
		// Every press is claimed, and only that pointer's moves and release are followed.
		touchPointer = pointer;
		return true;
	}

	@Override
	public boolean touchMove(float x, float y, int pointer, Grid grid) {
		return touchPointer == pointer;
	}

	@Override
	public boolean touchUp(float x, float y, int pointer, Grid grid) {
		if (touchPointer != pointer) return false;

		// Conversion of grid coordinates to UI coordinates
		x = x + (grid.uiCamera.position.x - 0.5f);
		y = (grid.uiCamera.position.y - grid.length/2.0f) +
			y / (grid.length / bg[level].length);

		// Detect upgrade icon touches
		int c;
		// Scans from the last slot to the first so later-drawn icons on top win. The hit box is
		// u.size wide and the sprite's length times u.size tall.
		for (c = upgrades.length - 1; c >= 0; c--) {
			UpgradeSlot u = upgrades[c];
			int index;
			boolean isUpgradeable = false;
			if (u.level == -1) {
				index = 0;
			} else if (upgradeStates[c] == -1) {
				index = 0;
				if (upgradesShowing && u.level != -1 && u.level <= level) {
					isUpgradeable = true;
				} else {
					continue;
				}
			} else {
				index = upgradeStates[c];
			}

			float xDelta = Math.abs(x - u.x);
			float yDelta = Math.abs(y - u.y);
			if (xDelta < u.size/2 && yDelta < u.mat[index].length*u.size/2) {
				Sys.debug(TAG, "touched: " + u.mat[index]);
				// A tap on a buyable icon in selection mode opens its window; otherwise a slot
				// with a handler leaves selection mode and runs the handler. Icons with neither
				// let the scan go on to earlier slots.
				if (upgradesShowing && isUpgradeable) {
					// Opens up a dialog if we touch this upgrade
					showUpgradeWindow(c);
					break;
				} else if (u.handler != null) {
					// Otherwise, process touch with the associated handler
					showUpgrades(false);
					u.handler.activated(this, grid);
					break;
				}
			}
		}

		touchPointer = -1;
		return true;
	}

	@Override
	public boolean keyDown(int key, Grid grid) {
		// Keys are never consumed.
		return false;
	}

	@Override
	public boolean keyUp(int key, Grid grid) {
		return false;
	}
	
	/**
	 * Only while an anchor is showing, it claims the first press on the overlay and dismisses the
	 * anchor when that same pointer is released; other pointers are ignored until then.
	 */
	class PlayerAnchorBanishTouchable implements Touchable<Grid> {
		boolean active = false;
		int touchPointer = -1;
		
		@Override
		public boolean touchDown(float x, float y, int pointer, Grid grid) {
			boolean handled;
			if (active && touchPointer == -1) {
				touchPointer = pointer;
				handled = true;
			} else {
				handled = false;
			}
			return handled;
		}

		@Override
		public boolean touchMove(float x, float y, int pointer, Grid grid) {
			return touchPointer == pointer;
		}

		@Override
		public boolean touchUp(float x, float y, int pointer, Grid grid) {
			boolean handled;
			if (touchPointer != pointer) {
				handled = false;
			} else {
				hideAnchor();
				touchPointer = -1;
				handled = true;
			}
			return handled;
		}

		@Override
		public boolean keyDown(int key, Grid grid) {
			return false;
		}

		@Override
		public boolean keyUp(int key, Grid grid) {
			return false;
		}
	}
}
