/*
 * Builds the home screen's whole user interface and defines the click and purchase handlers it
 * uses. createHomeMenu first loads sounds and sprites and builds a tree of UI elements under one
 * Bridge root: the options window, the coin counter, the corner buttons, the coin and upgrade
 * windows, twenty-one upgrade slots, nine milk-bottle slots, seven player mood anchors and three
 * guide arrows. It then passes all of them to the HomeMenu constructor, which drives them from
 * then on. The nested Clickable subclasses react to taps by calling into Globals.homeMenu,
 * Globals.grid, Globals.mapsMenu or Game.game.activity. The payment handlers act only in
 * onPaymentSuccessful, after Game.game.activity.makePayment reports back. Some elements attach or
 * detach each other from their recreate hooks, so the order in which they are attached matters.
 */
package com.evmerex.game9.gb;

import com.badlogic.gdx.Input.Keys;
import com.evmerex.game9.Game;

import game9.grid.Constants;
import game9.grid.Grid;
import game9.grid.GridMap;
import game9.grid.HomeMenu;

import sengine.Sys;
import sengine.animation.Animation;
import sengine.animation.CompoundAnim;
import sengine.animation.FadeAnim;
import sengine.animation.MoveAnim;
import sengine.animation.RotateAnim;
import sengine.animation.ScaleAnim;
import sengine.animation.SequenceAnim;
import sengine.audio.Audio;
import sengine.audio.Sound;
import sengine.calc.CompoundGraph;
import sengine.calc.ConstantGraph;
import sengine.calc.Graph;
import sengine.calc.LinearGraph;
import sengine.calc.QuadraticGraph;
import sengine.calc.Range;
import sengine.calc.SetRandomizedSelector;
import sengine.calc.SineGraph;
import sengine.graphics2d.Font;
import sengine.graphics2d.Sprite;
import sengine.materials.ColorAttribute;
import sengine.ui.Clickable;
import sengine.ui.StaticSprite;
import sengine.ui.TextBox;
import sengine.ui.UIElement;

/**
 * Every member is static: the shared animations and layouts, the single factory method, and nested
 * classes that need no enclosing instance.
 */
public class GBHomeMenu {
    
	final static String TAG = "GBHomeMenu";
    
	/**
	 * Given to purchaseConsumables when a milk payment succeeds, so a purchase always asks for
	 * this count; it equals the nine bottle slots built in createHomeMenu (three rows of three).
	 */
	public static final int MAX_CONSUMABLES = 9;
	
	/** Quick press animations */
	static final float buttonPressedSize = 0.85f;
	/**
	 * Neither this nor buttonPressedSize is read anywhere in this class.
	 */
	static final float buttonPressedTime = 0.15f;
	/**
	 * Peak scale for createWindowStartAnim, so a window grows past its final size of 1.0 and then
	 * settles back to it.
	 */
	static final float maxWindowScale = 1.15f;
	
	/**
	 * Over 0.07 seconds the first graph holds 0 while the second eases from 0 to -0.02.
	 * releasedAnim runs the same curve back from -0.02 to 0, so one press followed by one release
	 * leaves the button where it began.
	 */
	public static final Animation pressedAnim = new MoveAnim(0.07f,
			new ConstantGraph(0.0f, 1.0f),
			new QuadraticGraph(0.0f, -0.02f, 1.0f, 0.0f, true));

	/**
	 * Mirror of pressedAnim. If the two offsets stop matching, a button drifts a little further on
	 * every tap.
	 */
	public static final Animation releasedAnim = new MoveAnim(0.07f,
			new ConstantGraph(0.0f, 1.0f),
			new QuadraticGraph(-0.02f, 0.0f, 1.0f, 0.0f, true));
	
	/** Upgrade buttons animations & metrics */
	public static final Animation upgradeButtonsStartAnim = new MoveAnim(0.5f,
			new ConstantGraph(0.0f, 1.0f),
			new QuadraticGraph(-1.0f, 0.0f, 1.0f, 0.0f, true));
	
	/**
	 * Reverses upgradeButtonsStartAnim: the second graph goes from 0 to -1 in 0.5 seconds, which
	 * is the same span the start animation slides in from.
	 */
	public static final Animation upgradeButtonsEndAnim = new MoveAnim(0.5f,
			new ConstantGraph(0.0f, 1.0f),
			new QuadraticGraph(0.0f, -1.0f, 1.0f, 0.0f, false));
	
	/**
	 * The "Up" variants flip the sign of the offset (+1 instead of -1, +0.02 instead of -0.02).
	 * The achievements button uses them, so it enters, leaves and dips in the opposite direction
	 * from the buttons that use the plain variants.
	 */
	public static final Animation upgradeButtonsStartUpAnim = new MoveAnim(0.5f,
			new ConstantGraph(0.0f, 1.0f),
			new QuadraticGraph(1.0f, 0.0f, 1.0f, 0.0f, true));
	
	/**
	 * Exit for the "Up" buttons, taking the element from offset 0 out to +1 in 0.5 seconds.
	 */
	public static final Animation upgradeButtonsEndUpAnim = new MoveAnim(0.5f,
			new ConstantGraph(0.0f, 1.0f),
			new QuadraticGraph(0.0f, 1.0f, 1.0f, 0.0f, false));
	
	/**
	 * Has the same values as pressedAnim but is a separate instance. The option buttons and the
	 * corner buttons use this one, while the buttons inside the coin and upgrade windows use
	 * pressedAnim.
	 */
	public static final Animation upgradePressedAnim = new MoveAnim(0.07f,
			new ConstantGraph(0.0f, 1.0f),
			new QuadraticGraph(0.0f, -0.02f, 1.0f, 0.0f, true));

	/**
	 * Returns an upgrade-style button from -0.02 to 0 after upgradePressedAnim.
	 */
	public static final Animation upgradeReleasedAnim = new MoveAnim(0.07f,
			new ConstantGraph(0.0f, 1.0f),
			new QuadraticGraph(-0.02f, 0.0f, 1.0f, 0.0f, true));
	
	/**
	 * Press dip for the "Up" buttons, going from 0 to +0.02 in 0.07 seconds.
	 */
	public static final Animation upgradePressedUpAnim = new MoveAnim(0.07f,
			new ConstantGraph(0.0f, 1.0f),
			new QuadraticGraph(0.0f, 0.02f, 1.0f, 0.0f, true));

	/**
	 * Undoes upgradePressedUpAnim, going from +0.02 back to 0.
	 */
	public static final Animation upgradeReleasedUpAnim = new MoveAnim(0.07f,
			new ConstantGraph(0.0f, 1.0f),
			new QuadraticGraph(0.02f, 0.0f, 1.0f, 0.0f, true));
	
	/**
	 * The show, select and promotion-needed upgrade buttons all share this one layout, so all
	 * three occupy the same spot on screen.
	 */
	public static final UIElement.Metrics upgradeButtonsMetrics = new UIElement.Metrics(0.0f, 0.0f, 0.27265626f, 0.5f, -0.5f, 0.0f);
	
	/** Indicator animations */
	public static final Animation indicatorStartAnim = new ScaleAnim(0.5f,
			new CompoundGraph(new Graph[] {
					new LinearGraph(0.0f, 1.2f, 0.4f),
					new LinearGraph(1.2f, 1.0f, 0.6f),
			}, false));
	
	/**
	 * Idle motion of the guide arrows, driven by a sine graph over one second. indicatorStartAnim
	 * brings an arrow in first: its two segments split the 0.5 seconds 40/60, so the scale reaches
	 * 1.2 at 0.2 seconds and settles to 1.0 at 0.5 seconds.
	 */
	public static final Animation indicatorIdleAnim = new MoveAnim(1.0f,
			new ConstantGraph(0.0f, 1.0f),
			new SineGraph(1.0f, 1.0f, 0.0f,
			new ConstantGraph(0.25f, 1.0f),
			new ConstantGraph(0.50f, 1.0f),
			null));
	
	/**
	 * Reverse of the start pop. The scale rises from 1.0 to 1.2 in the first 0.3 seconds, then
	 * collapses to 0 in the last 0.2 seconds. The options icon also uses this as its end
	 * animation.
	 */
	public static final Animation indicatorEndAnim = new ScaleAnim(0.5f,
			new CompoundGraph(new Graph[] {
					new LinearGraph(1.0f, 1.2f, 0.6f),
					new LinearGraph(1.2f, 0.0f, 0.4f),
			}, false));
	
	/** Remove ads button */
	public static final UIElement.Metrics removeAdsButtonsMetrics = new UIElement.Metrics(0.0f, 0.0f, 0.08515625f, 0.5f, -0.5f, 0.1984375f);
	
	/** Achievements button */
	public static final UIElement.Metrics achievementsButtonsMetrics = new UIElement.Metrics(0.0f, 0.0f, 0.08515625f, -0.5f, 0.5f, 0.1984375f);
	
	/** Create a window showing animation from the given point */
	public static Animation createWindowStartAnim(float tStartDelay, ScaleAnim.Location source) {
		// The first step holds the scale at 0 for tStartDelay seconds, so the window stays
		// invisible until the delay ends. The second step grows the window from the source edge in
		// 0.25 seconds: 0 to 1.15 over the first 30% (0.075 s), then a quadratic ease down to 1.0
		// over the remaining 0.175 s. Every call in this class passes a delay of 0.
		return new SequenceAnim(new Animation[] {
				new ScaleAnim(tStartDelay, new ConstantGraph(0.0f, 1.0f)),
				new ScaleAnim(0.25f, source,
					new CompoundGraph(new Graph[] {
						new LinearGraph(0.0f, maxWindowScale, 0.3f),
						new QuadraticGraph(maxWindowScale, 1.0f, 0.7f, 0.0f, false),
				}, false)),
			});
	}
	
	/** Create a window hiding animation towards the given point */
	public static Animation createWindowEndAnim(float tStartDelay, ScaleAnim.Location source) {
		// Stays at full scale during the delay, then shrinks linearly from 1 to 0 toward the
		// source edge in 0.25 seconds. Passing the same Location as the start animation makes a
		// window shrink back to the edge it grew from.
		return new SequenceAnim(new Animation[] {
				new ScaleAnim(tStartDelay, new ConstantGraph(1.0f, 1.0f)),
				new ScaleAnim(0.25f, source,
					new LinearGraph(1.0f, 0.0f, 1.0f)),
			});
	}
	
	/** Creates home menu */
	public static HomeMenu createHomeMenu() {
		// Touch layer for the whole menu, handed to HomeMenu. The buttons below use
		// ui_layer_buttons, and the option buttons use Constants.TOUCHABLE_UI.
		final int touchableLayer = 0;
		// Set on the corner buttons, the upgrade buttons and the buttons inside the coin and
		// upgrade windows.
		final int ui_layer_buttons = 0x01;
		    
		/** Sounds used in UI of this window */
		final Audio.Sound snd_click = Sound.load("sounds/click.wav");
		// Played from BuyMilkAction after a milk payment succeeds.
		final Audio.Sound snd_purchase = Sound.load("sounds/glass.ogg");
		// The same Sound object also serves as playerSnd_happy for all seven player anchors.
		final Audio.Sound snd_meow = Sound.load("sounds/meow.ogg");
		// Played by CheatCoinsClickable only when a coin payment succeeds, not when the button is
		// tapped.
		final Audio.Sound snd_coins = Sound.load("sounds/coin-bag.ogg");
		// Aliased as snd_show_upgrades and also given to ShowMapAction, so one sound covers the
		// upgrade window opening, the cancel button and leaving for the maps menu.
		final Audio.Sound snd_pop = Sound.load("sounds/pop.ogg");
		
		/** PARTS OF UI THAT ARE PERMANENT */
		final Audio.Sound snd_show_upgrades = snd_pop;
		// Every permanent element hangs off this root, and it is passed to HomeMenu as the menu's
		// root.
		UIElement<?> root;
		// Root of all home menu elements
		root = new UIElement.Bridge();
		// Options window :
		final StaticSprite optionsBg;
		// Kept in a variable because cl_no_upgrade_elements lists it among the elements hidden
		// while upgrades are on screen.
		final OptionShowClickable optionShowButton;
		{
			// The options window is not attached here. OptionShowClickable attaches it when
			// tapped, and OptionCancelClickable or ShowUpgradesClickable close it with its end
			// animation. Both of its animations scale it from the centre.
			optionsBg = new StaticSprite(root, new UIElement.Metrics(0.0f, 0.0f, 0.3f, 0.0f, 0.0f, 0.0f),
					Sprite.load("mainui/options-bg.png.SimpleMaterial"),
					createWindowStartAnim(0.0f, ScaleAnim.Location.CENTER), null,
					createWindowEndAnim(0.0f, ScaleAnim.Location.CENTER));
			// Width shared by the three option buttons, so they line up in a single column.
			final float buttonSize = 0.81100476f;
			// Vertical position of the top button. Each button below it is one buttonYInterval
			// lower.
			final float buttonY = 0.28f;
			// With buttonY at 0.28, the music toggle sits at 0.28, the battery toggle at 0.28 -
			// 0.28 = 0, and the close button at 0.28 - 0.56 = -0.28.
			final float buttonYInterval = -0.28f;
			// Music toggle
			final Sprite musicEnabledTex = Sprite.load("mainui/music-on-button.png.SimpleMaterial");
			// Passed in the disabled slot. MusicOptionClickable shows it after the first tap turns
			// music off.
			final Sprite musicDisabledTex = Sprite.load("mainui/music-off-button.png.SimpleMaterial");
			// The toggle is attached to optionsBg right away, so it shows and hides together with
			// the options window and has no animations of its own.
			new MusicOptionClickable(optionsBg, new UIElement.Metrics(0.0f, 0.0f, buttonSize, 0.0f, buttonY, 0.0f), musicEnabledTex, musicDisabledTex, null, null, upgradePressedAnim, upgradeReleasedAnim, null, snd_click).attach();
			// Battery saver toggle
			final Sprite batteryEnabledTex = Sprite.load("mainui/battery-saver-on-button.png.SimpleMaterial");
			// BatteryOptionClickable starts on this disabled sprite and swaps in batteryEnabledTex
			// only once it is switched on.
			final Sprite batteryDisabledTex = Sprite.load("mainui/battery-saver-off-button.png.SimpleMaterial");
			// Sits one interval below the music toggle, which works out to a vertical offset of 0.
			new BatteryOptionClickable(optionsBg, new UIElement.Metrics(0.0f, 0.0f, buttonSize, 0.0f, buttonY + buttonYInterval, 0.0f), batteryEnabledTex, batteryDisabledTex, null, null, upgradePressedAnim, upgradeReleasedAnim, null, snd_click).attach();
			// Close button
			final Sprite closeTex = Sprite.load("mainui/close-button.png.SimpleMaterial");
			// Receives optionsBg so that its activated method can close the window it belongs to.
			// Because it lives inside the window, its recreate and release mark the time the
			// window is open.
			new OptionCancelClickable(optionsBg, new UIElement.Metrics(0.0f, 0.0f, buttonSize, 0.0f, buttonY + 2.0f * buttonYInterval, 0.0f), closeTex, closeTex, null, null, upgradePressedAnim, upgradeReleasedAnim, null, optionsBg, snd_click).attach();
			// Options icon that opens the window
			final Sprite showTex = Sprite.load("mainui/options-icon.png.SimpleMaterial");
			// Lives directly under root, not under optionsBg, so it stays visible while the window
			// is closed. It pops in and out with the indicator scale animations.
			optionShowButton = new OptionShowClickable(root, new UIElement.Metrics(0.6f, 0.0f, 0.06f, -0.6f, 0.5f, -0.5f), showTex, showTex, indicatorStartAnim, null, upgradePressedAnim, upgradeReleasedAnim, indicatorEndAnim, optionsBg, snd_click);
			// Attached at once. Its recreate then detaches optionsBg, so the options window starts
			// closed.
			optionShowButton.attach();
		}
		// Coins counter :
		// // Background texture :
		final StaticSprite coinsBg;
		{
			// Same scale as upgradeButtonsMetrics, so the coin plate and the upgrade buttons are
			// the same size.
			final float scale = 0.27265626f;
			// Background plate behind the coin count.
			final Sprite bgTex = Sprite.load("mainui/coins-bg.png.SimpleMaterial");
			// Uses the opposite anchor values (-0.5, 0.5) from the upgrade buttons (0.5, -0.5).
			final UIElement.Metrics bgMetrics = new UIElement.Metrics(0.0f, 0.0f, scale, -0.5f, 0.5f, 0.0f);
			// No animations are given, so the plate appears and disappears immediately.
			coinsBg = new StaticSprite(root, bgMetrics, bgTex, null, null, null);
			// Since this is persistent and created only once - attach now
			coinsBg.attach();
		}
		// // Text field for coins :
		final TextBox coinsText;
		{
			// The font is created here for the coin count only.
			final Font textFont = new Font("mainui/bunny");
			// The font's colour attribute is changed in place, which gives the text its tint.
			final ColorAttribute textColor = textFont.getAttribute(ColorAttribute.class);
			// Sets the base colour to 245/255, 1.0, 191/255 with full alpha, then copies it into
			// current in the same expression, so the text starts at its base tint.
			textColor.current.set(textColor.base.set(245.0f / 255.0f, 1.0f, 191.0f / 255.0f, 1.0f));
			// The vertical offset is given as the fraction 18/255.
			final UIElement.Metrics textMetrics = new UIElement.Metrics(0.0f, 0.0f, 0.6561605f, 0.0f, 18.0f / 255.0f, -0.11461318f);
			// A child of coinsBg, so it moves and hides together with the plate. It is
			// right-aligned and handed to HomeMenu as the text field that shows the coin count.
			coinsText = new TextBox(coinsBg, textMetrics, textFont, Font.Alignment.RIGHT, Font.HAlignment.CENTER, 0.20087336f, null, null, null);
			// Since this is persistent and created only once - attach now
			coinsText.attach();
		}
		// Remove ads button :
		final RemoveAdsClickable removeAdsButton;
		{
			// The same sprite is used for the up and down states. Only the press animation shows
			// that the button was touched.
			final Sprite buttonTex = Sprite.load("mainui/remove-ads-button.png.SimpleMaterial");
			// Parented to root but not attached here.
			removeAdsButton = new RemoveAdsClickable(root, removeAdsButtonsMetrics, buttonTex, buttonTex, upgradeButtonsStartAnim, null, upgradePressedAnim, upgradeReleasedAnim, upgradeButtonsEndAnim, snd_click);
			// Layer 0x01 puts this button on the same touch layer as the other corner buttons.
			removeAdsButton.setTouchableLayer(ui_layer_buttons);
			// Attached by the achievements button whenever it is recreated
		}
		// Achievements button :
		final AchievementsClickable achievementsButton;
		{
			// Same up and down sprite, like the remove-ads button.
			final Sprite buttonTex = Sprite.load("mainui/achievements-button.png.SimpleMaterial");
			// Takes removeAdsButton so that its recreate can attach it. Without that link the
			// remove-ads button would never appear.
			achievementsButton = new AchievementsClickable(root, achievementsButtonsMetrics, buttonTex, buttonTex, upgradeButtonsStartUpAnim, null, upgradePressedUpAnim, upgradeReleasedUpAnim, upgradeButtonsEndUpAnim, snd_click, removeAdsButton);
			// Shares ui_layer_buttons with the other corner buttons.
			achievementsButton.setTouchableLayer(ui_layer_buttons);
			// Attaching now runs AchievementsClickable.recreate, which attaches the remove-ads
			// button. That button's own recreate then detaches it again if the grid shows no ads.
			achievementsButton.attach();
		}
		// Show/select upgrades buttons:
		final Clickable<?> showUpgradesButton;
		{
			// One sprite for both states, as with the other upgrade buttons.
			final Sprite upgradeTex = Sprite.load("mainui/upgrade-button.png.SimpleMaterial");
			// Also holds optionsBg, so opening the upgrades closes the options window at the same
			// time.
			final Clickable<?> c = new ShowUpgradesClickable(root, upgradeButtonsMetrics, upgradeTex, upgradeTex, upgradeButtonsStartAnim, null, upgradePressedAnim, upgradeReleasedAnim, upgradeButtonsEndAnim, optionsBg, snd_click);
			// Same touch layer as the other upgrade buttons.
			c.setTouchableLayer(ui_layer_buttons);
			// None of the three upgrade buttons is attached here. They are passed to HomeMenu by
			// role, and all three share upgradeButtonsMetrics.
			showUpgradesButton = c;
		}
		final Clickable<?> selectUpgradesButton;
		{
			// Sprite for the button that SelectUpgradesClickable uses to hide the upgrades.
			final Sprite upgradeTex = Sprite.load("mainui/select-upgrade-button.png.SimpleMaterial");
			// Carries no reference to the options window, unlike the show button.
			final Clickable<?> c = new SelectUpgradesClickable(root, upgradeButtonsMetrics, upgradeTex, upgradeTex, upgradeButtonsStartAnim, null, upgradePressedAnim, upgradeReleasedAnim, upgradeButtonsEndAnim, snd_click);
			// Same layer as its siblings.
			c.setTouchableLayer(ui_layer_buttons);
			// Passed to HomeMenu as selectUpgradesButton.
			selectUpgradesButton = c;
		}
		// Third button on the shared spot. Its handler opens the offer for the next level.
		final Clickable<?> promotionNeededButton;
		{
			// Sprite for the promotion-needed button.
			final Sprite upgradeTex = Sprite.load("mainui/show-level-up-button.png.SimpleMaterial");
			// Uses the same animations as the show and select buttons.
			final Clickable<?> c = new NeedPromotionClickable(root, upgradeButtonsMetrics, upgradeTex, upgradeTex, upgradeButtonsStartAnim, null, upgradePressedAnim, upgradeReleasedAnim, upgradeButtonsEndAnim, snd_click);
			// Layer 0x01 like the others.
			c.setTouchableLayer(ui_layer_buttons);
			// Passed to HomeMenu as promotionNeededButton.
			promotionNeededButton = c;
		}
		// A quadratic curve from 0 to 1, passed to HomeMenu together with coinsText.
		final Graph coinsApproachGraph = new QuadraticGraph(0.0f, 1.0f, 1.0f, 0.0f, true);
		
		/** Price button textures */
		final Sprite price_19999_button = Sprite.load("mainui/price-19999-button.png.SimpleMaterial");
		// Each upgrade slot below is paired with the price texture that matches its price
		// argument, for example price 29999 with price_29999_button. The fridge, TV cabinet and
		// ship slots have price 0 even though the last two still receive a price texture.
		final Sprite price_29999_button = Sprite.load("mainui/price-29999-button.png.SimpleMaterial");
		final Sprite price_49999_button = Sprite.load("mainui/price-49999-button.png.SimpleMaterial");
		final Sprite price_89999_button = Sprite.load("mainui/price-89999-button.png.SimpleMaterial");
		final Sprite price_119999_button = Sprite.load("mainui/price-119999-button.png.SimpleMaterial");
		final Sprite price_149999_button = Sprite.load("mainui/price-149999-button.png.SimpleMaterial");
		final Sprite price_199999_button = Sprite.load("mainui/price-199999-button.png.SimpleMaterial");
		
		/** List of gui elements to hide when on the upgrades screen */
		final UIElement<?>[] cl_no_upgrade_elements;
		// The options icon and the remove-ads and achievements buttons, handed to HomeMenu as one
		// group that is hidden while the upgrades screen is showing.
		cl_no_upgrade_elements = new UIElement<?>[] {
			optionShowButton,
			removeAdsButton,
			achievementsButton
		};
		
		/** COINS PURCHASE WINDOW */
		final StaticSprite cheat_bg;
		{
			// Scale of the coin window, used in both its size and its offset.
			final float scale = 0.4f;
			// Worked out as 0.02 + 0.4 / 2 = 0.22. The coin window uses +0.22 in the last metrics
			// slot and the upgrade window uses -0.22, so the two 0.4-scale windows sit mirrored
			// about the centre.
			final float bgDist = (0.02f + scale / 2.0f);
			// Background sprite of the coin-purchase window.
			final Sprite bgTex = Sprite.load("mainui/fishies-bg.png.SimpleMaterial");
			// The positive bgDist puts this window on the side opposite the upgrade window.
			final UIElement.Metrics bgMetrics = new UIElement.Metrics(0.0f, 0.0f, scale, 0.0f, 0.0f, bgDist);
			
			// The window grows from the LEFT edge. The upgrade window uses RIGHT.
			final Animation windowStart = createWindowStartAnim(0.0f, ScaleAnim.Location.LEFT);
			// Shrinks back toward the LEFT edge, matching windowStart.
			final Animation windowEnd = createWindowEndAnim(0.0f, ScaleAnim.Location.LEFT);
			
			// Not attached here. It is passed to HomeMenu in one array with upgrade_bg.
			cheat_bg = new StaticSprite(root, bgMetrics, bgTex, windowStart, null, windowEnd);
			
			// Layout of the single coin button inside the coin window.
			final UIElement.Metrics buttonMetrics = new UIElement.Metrics(0.0f, 0.0f, 0.8202247f, 0.0f, -0.15157117f, 0.0f);
			// One sprite serves both button states.
			final Sprite buttonTex;
			// Typed as a plain Clickable, since only the base API is used here.
			final Clickable<?> coinsButton;
			// The only button in the coin window.
			buttonTex = Sprite.load("mainui/coins-200000-button.png.SimpleMaterial");
			// Plays snd_coins only after a successful payment, because its click sound is played
			// in onPaymentSuccessful.
			coinsButton = new CheatCoinsClickable(cheat_bg, buttonMetrics, buttonTex, buttonTex, null, null, pressedAnim, releasedAnim, null, snd_coins);
			// Same touch layer as the menu's other buttons.
			coinsButton.setTouchableLayer(ui_layer_buttons);
			// Attached to cheat_bg, so it appears whenever that window is attached.
			coinsButton.attach();
		}
		
		/** UPGRADES SETUP */
		// UPGRADE SELECTION WINDOW :
		final Clickable<?>[] cl_upgrade_choice_buttons;
		// Kept as its own variable and also stored in cl_upgrade_choice_buttons[0].
		final UpgradeClickable bUpgrade;
		// Built and attached below, but nothing else in this method uses the variable.
		final CancelClickable bCancel;
		// Passed to HomeMenu as the canvas for upgrade descriptions.
		final StaticSprite upgradeDescription;
		// Length 1. UpgradeClickable.activated always buys index 0, which is the only slot this
		// array has.
		cl_upgrade_choice_buttons = new Clickable<?>[1];
		// The upgrade window, paired with cheat_bg.
		final StaticSprite upgrade_bg;
		{
			// Same 0.4 scale as the coin window.
			final float scale = 0.4f;
			// 0.02 + 0.4 / 2 = 0.22, used negated below.
			final float bgDist = (0.02f + scale / 2.0f);
			// Background of the upgrade window.
			final Sprite bgTex = Sprite.load("mainui/upgrade-bg.png.SimpleMaterial");
			// -bgDist mirrors the coin window, which uses +0.22.
			final UIElement.Metrics bgMetrics = new UIElement.Metrics(0.0f, 0.0f, scale, 0.0f, 0.0f, -bgDist);
			
			// Grows out from the RIGHT edge.
			final Animation windowStart = createWindowStartAnim(0.0f, ScaleAnim.Location.RIGHT);
			// Shrinks back toward the RIGHT edge.
			final Animation windowEnd = createWindowEndAnim(0.0f, ScaleAnim.Location.RIGHT);
			
			// Not attached here. It is passed to HomeMenu in the window array.
			upgrade_bg = new StaticSprite(root, bgMetrics, bgTex, windowStart, null, windowEnd);
			{
				// Purchase button
				final UIElement.Metrics buttonMetrics = new UIElement.Metrics(0.0f, 0.0f, 0.64492756f, 0.0f, -0.31760436f, -0.117753625f);
				// Starts with the 119999 price sprite. Its recreate plays snd_show_upgrades each
				// time it is attached, and a tap plays snd_meow.
				bUpgrade = new UpgradeClickable(upgrade_bg, buttonMetrics, price_119999_button, price_119999_button, null, null, pressedAnim, releasedAnim, null, snd_meow, snd_show_upgrades);
				// Same touch layer as the other window buttons.
				bUpgrade.setTouchableLayer(ui_layer_buttons);
				// Attached to upgrade_bg, so it comes and goes with that window.
				bUpgrade.attach();
				// Index 0 is the one UpgradeClickable.activated buys.
				cl_upgrade_choice_buttons[0] = bUpgrade;
			}
			{
				// CANCEL button
				final UIElement.Metrics buttonMetrics = new UIElement.Metrics(0.0f, 0.0f, 0.2155797f, 0.0f, -0.31578946f, 0.32971016f);
				// Sprite for the cancel button.
				final Sprite buttonTex = Sprite.load("mainui/cancel-button.png.SimpleMaterial");
				// Its single sound argument is snd_show_upgrades, played when the window closes.
				bCancel = new CancelClickable(upgrade_bg, buttonMetrics, buttonTex, buttonTex, null, null, pressedAnim, releasedAnim, null, snd_show_upgrades);
				// Same touch layer as its neighbours.
				bCancel.setTouchableLayer(ui_layer_buttons);
				// Lives inside upgrade_bg. Besides taps, its keyUp answers the back key while it
				// is attached.
				bCancel.attach();
			}
			{
				// Upgrade description canvas
				final UIElement.Metrics canvasMetrics = new UIElement.Metrics(0.0f, 0.0f, 0.9492754f, 0.0f, 0.049001817f, 0.0f);
				// Created with no sprite. It is handed to HomeMenu as the canvas for upgrade
				// descriptions.
				upgradeDescription = new StaticSprite(upgrade_bg, canvasMetrics, null, null, null, null);
				// Attached to upgrade_bg, so it shows whenever the window does.
				upgradeDescription.attach();
			}
		}
		
		/** LIST ALL AVAILABLE UPGRADE ELEMENTS */

		/* FRIDGE */
		final HomeMenu.UpgradeSlot u_fridge;
		// Kept in a variable because it is the slot's material sprite.
		final Sprite u_fridge_cover;
		{
			// Sprite for the fridge slot's material.
			u_fridge_cover = Sprite.load("home/fridge-cover.png.SimpleMaterial");
			
			// Bound for the ramp graph below: up to 0.07 and back to 0.
			final float coverSizeVariance = 0.07f;
			// Animation for the fridge material sprite.
			final Animation anim;
			// Runs two parts for 13 seconds: a rotation with a constant graph of 4, and a
			// LEFT-anchored scale. The scale's sine graph is fed a ramp that rises from 0 to 0.07
			// over its first half and falls back over its second half, with 1.0 as its other graph
			// input.
			anim = new CompoundAnim(13.0f,
					new Animation[] {
						new RotateAnim(1.0f,
						new ConstantGraph(4.0f, 1.0f)),
						
						new ScaleAnim(1.0f, ScaleAnim.Location.LEFT,
						new SineGraph(1.0f, 7.0f, 0.0f, 
						new CompoundGraph( new Graph[] {
							new LinearGraph(0.0f, coverSizeVariance, 0.5f),
							new LinearGraph(coverSizeVariance, 0.0f, 0.5f),
						}, false),
						new ConstantGraph(1.0f, 1.0f),
						null),
						new ConstantGraph(1.0f, 1.0f)),
					}, new float[] {1.0f, 1.0f});
			
			// Has a first argument of -1, no price button, no description, price 0 and no
			// achievement. It is one of only two slots with a handler: BuyMilkAction, which buys
			// milk when the fridge is activated.
			u_fridge = new HomeMenu.UpgradeSlot(
				-1,
				new Sprite[] {
					Sprite.load("home/fridge.png.SimpleMaterial"),
				},
				// Upgrade coords :
				-0.4234375f,
				-0.13359375f,
				0.15234375f,
				// Upgrade material :
				u_fridge_cover,
				0.63076925f,
				0.11282051f,
				0.44615385f,
				// Upgrade installing animation :
				anim,
				// Upgrade purchase button, description and price :
				null, null, 0,
				null,
				// Upgrade event handler :
				new BuyMilkAction(snd_purchase));
		}
		
		/* CURTAINS */
		final HomeMenu.UpgradeSlot u_curtains;
		{
			// First argument 1, no material and no animation, so the three material numbers are
			// all 0. The price is 29999, paired with the 29999 button and the DraftyDrapes
			// achievement.
			u_curtains = new HomeMenu.UpgradeSlot(
				1,
				new Sprite[] {
					Sprite.load("home/curtains.png.SimpleMaterial"),
				},
				// Upgrade coords :
				-0.05703125f,
				0.01953125f,
				0.21953125f,
				// Upgrade material :
				null,
				0.0f, 0.0f, 0.0f,
				// Upgrade installing animation :
				null,
				// Upgrade purchase button, description and price :
				price_29999_button, Sprite.load("home/curtains-desc.png.SimpleMaterial"), 29999,
				Game.Achievement.DraftyDrapes,
				null);
		}
		
		/* BED */
		final HomeMenu.UpgradeSlot u_bed;
		{
			// First argument 0, plain sprite, costs 19999 and is tied to BouncyBed.
			u_bed = new HomeMenu.UpgradeSlot(
				0,
				new Sprite[] {
					Sprite.load("home/bed.png.SimpleMaterial"),
				},
				// Upgrade coords :
				0.1921875f,
				-0.0890625f,
				0.21640626f,
				// Upgrade material :
				null,
				0.0f, 0.0f, 0.0f,
				// Upgrade installing animation :
				null,
				// Upgrade purchase button, description and price :
				price_19999_button, Sprite.load("home/bed-desc.png.SimpleMaterial"), 19999,
				Game.Achievement.BouncyBed,
				null);
		}
		
		/* BED-PAINTING */
		final HomeMenu.UpgradeSlot u_bedPainting;
		{
			// First argument 1, plain sprite, costs 29999 and is tied to PrettyPicture.
			u_bedPainting = new HomeMenu.UpgradeSlot(
				1,
				new Sprite[] {
					Sprite.load("home/bed-painting.png.SimpleMaterial"),
				},
				// Upgrade coords :
				0.13828126f,
				0.0125f,
				0.109375f,
				// Upgrade material :
				null,
				0.0f, 0.0f, 0.0f,
				// Upgrade installing animation :
				null,
				// Upgrade purchase button, description and price :
				price_29999_button, Sprite.load("home/bed-painting-desc.png.SimpleMaterial"), 29999,
				Game.Achievement.PrettyPicture,
				null);
		}
		
		/* BIG-BONSAI */
		final HomeMenu.UpgradeSlot u_bigBonsai;
		// Material sprite for the big bonsai slot.
		final Sprite u_bigBonsai_leaves;
		{
			// Sprite for the tree part, which the rotation below animates.
			u_bigBonsai_leaves = Sprite.load("home/big-bonsai-tree.png.SimpleMaterial");
			
			// Sets up rotating animation
			final Animation anim;
			// Rotates about the BOTTOM of the sprite over 4 seconds. The sine graph takes a
			// constant 6 as its graph input and 0.33 as its third argument.
			anim = new RotateAnim(4.0f, RotateAnim.Location.BOTTOM,
						new SineGraph(1.0f, 1.0f, 0.33f, new ConstantGraph(6.0f, 1.0f),
						null,
						null));
			
			// First argument 3, costs 119999 and is tied to PricelessPlant. The three numbers
			// after the material sprite are non-zero because a material is present.
			u_bigBonsai = new HomeMenu.UpgradeSlot(
				3,
				new Sprite[] {
					Sprite.load("home/big-bonsai.png.SimpleMaterial"),
				},
				// Upgrade coords :
				0.24375f,
				-0.17109375f,
				0.1671875f,
				// Upgrade material :
				u_bigBonsai_leaves,
				-0.07009346f, 0.29439253f, 0.5420561f,
				// Upgrade installing animation :
				anim,
				// Upgrade purchase button, description and price :
				price_119999_button, Sprite.load("home/big-bonsai-desc.png.SimpleMaterial"), 119999,
				Game.Achievement.PricelessPlant,
				null);
		}
		
		/* FAN */
		final HomeMenu.UpgradeSlot u_fan;
		{
			// First argument 3, no material, costs 29999 and is tied to FancyFan.
			u_fan = new HomeMenu.UpgradeSlot(
				3,
				new Sprite[] {
					Sprite.load("home/fan.png.SimpleMaterial"),
				},
				// Upgrade coords :
				-0.11796875f,
				0.18671875f,
				0.2125f,
				// Upgrade material :
				null,
				0.0f, 0.0f, 0.0f,
				// Upgrade installing animation :
				null,
				// Upgrade purchase button, description and price :
				price_29999_button, Sprite.load("home/fan-desc.png.SimpleMaterial"), 29999,
				Game.Achievement.FancyFan,
				null);
		}
		
		/* FISH-DECOR */
		final HomeMenu.UpgradeSlot u_fishDecor;
		{
			// First argument 3, costs 49999 and is tied to PlasticPlaque.
			u_fishDecor = new HomeMenu.UpgradeSlot(
				3,
				new Sprite[] {
					Sprite.load("home/fish-decor.png.SimpleMaterial"),
				},
				// Upgrade coords :
				-0.21171875f,
				0.09609375f,
				0.18203124f,
				// Upgrade material :
				null,
				0.0f, 0.0f, 0.0f,
				// Upgrade installing animation :
				null,
				// Upgrade purchase button, description and price :
				price_49999_button, Sprite.load("home/fish-decor-desc.png.SimpleMaterial"), 49999,
				Game.Achievement.PlasticPlaque,
				null);
		}
		
		/* CLOCK */
		final HomeMenu.UpgradeSlot u_clock;
		// Material sprite of the clock slot.
		final Sprite u_clock_hand;
		{
			// Sprite for the clock hand, which the rotation below animates.
			u_clock_hand = Sprite.load("home/clock-ticker.png.SimpleMaterial");
			
			// Animation for the clock hand.
			final Animation anim;
			// One-second rotation anchored at the TOP of the sprite, with a constant 15 fed to its
			// sine graph.
			anim = new RotateAnim(1.0f, RotateAnim.Location.TOP,
					new SineGraph(1.0f, 1.0f, 0.0f, new ConstantGraph(15.0f, 1.0f),
					null,
					null));
			
			// First argument 2, costs 19999 and is tied to ClumsyClock.
			u_clock = new HomeMenu.UpgradeSlot(
				2,
				new Sprite[] {
					Sprite.load("home/clock.png.SimpleMaterial"),
				},
				// Upgrade coords :
				-0.3484375f,
				0.13671875f,
				0.07109375f,
				// Upgrade material :
				u_clock_hand,
				-0.18681319f, -1.0879121f, 0.45054945f,
				// Upgrade installing animation :
				anim,
				// Upgrade purchase button, description and price :
				price_19999_button, Sprite.load("home/clock-desc.png.SimpleMaterial"), 19999,
				Game.Achievement.ClumsyClock,
				null);
		}
		
		/* DOOR */
		final HomeMenu.UpgradeSlot u_door;
		// Material sprite of the door slot.
		final Sprite u_door_glow;
		{
			// Glow sprite that the fade below animates.
			u_door_glow = Sprite.load("home/door-glow.png.SimpleMaterial");
			
			// Animation for the door glow.
			final Animation anim;
			// A 6-second fade driven by a sine graph that takes constants 0.25 and 0.33.
			anim = new FadeAnim(6.0f, new SineGraph(1.0f, 1.0f, 0.0f,
				new ConstantGraph(0.25f, 1f),
				new ConstantGraph(0.33f, 1f),
				null));
			
			// First argument 2, costs 49999 and is tied to DurableDoor.
			u_door = new HomeMenu.UpgradeSlot(
				2,
				new Sprite[] {
					Sprite.load("home/door.png.SimpleMaterial"),
				},
				// Upgrade coords :
				0.47734374f,
				-0.03515625f,
				0.0484375f,
				// Upgrade material :
				u_door_glow,
				-0.82258064f, 0.8548387f, 2.6774194f,
				// Upgrade installing animation :
				anim,
				// Upgrade purchase button, description and price :
				price_49999_button, Sprite.load("home/door-desc.png.SimpleMaterial"), 49999,
				Game.Achievement.DurableDoor,
				null);
		}
		
		/* SCRATCH-POST */
		final HomeMenu.UpgradeSlot u_scratchPost;
		{
			// First argument 1, plain sprite, costs 29999 and is tied to ScratchingPost.
			u_scratchPost = new HomeMenu.UpgradeSlot(
				1,
				new Sprite[] {
					Sprite.load("home/scratch-post.png.SimpleMaterial"),
				},
				// Upgrade coords :
				0.053125f,
				-0.03203125f,
				0.09921875f,
				// Upgrade material :
				null,
				0.0f, 0.0f, 0.0f,
				// Upgrade installing animation :
				null,
				// Upgrade purchase button, description and price :
				price_29999_button, Sprite.load("home/scratch-post-desc.png.SimpleMaterial"), 29999,
				Game.Achievement.ScratchingPost,
				null);
		}
		
		/* CARPET */
		final HomeMenu.UpgradeSlot u_carpet;
		{
			// First argument 1, costs 29999 and is tied to CozyCarpet.
			u_carpet = new HomeMenu.UpgradeSlot(
				1,
				new Sprite[] {
					Sprite.load("home/carpet.png.SimpleMaterial"),
				},
				// Upgrade coords :
				-0.05078125f,
				-0.221875f,
				0.42265624f,
				// Upgrade material :
				null,
				0.0f, 0.0f, 0.0f,
				// Upgrade installing animation :
				null,
				// Upgrade purchase button, description and price :
				price_29999_button, Sprite.load("home/carpet-desc.png.SimpleMaterial"), 29999,
				Game.Achievement.CozyCarpet,
				null);
		}
		
		/* SKYLIGHT */
		final HomeMenu.UpgradeSlot u_skylight;
		// Material sprite of the skylight slot.
		final Sprite u_skylight_glow;
		{
			// Glow sprite that the fade below animates.
			u_skylight_glow = Sprite.load("home/skylight-glow.png.SimpleMaterial");
			
			// Animation for the skylight glow.
			final Animation anim;
			// The same kind of 6-second sine fade as the door, but with 0.33 as the third argument
			// and constants 0.25 and 0.75.
			anim = new FadeAnim(6.0f, new SineGraph(1.0f, 1.0f, 0.33f,new ConstantGraph(0.25f, 1f),new ConstantGraph(0.75f, 1f),null));
			
			// First argument 3, costs 149999 and is tied to SereneSkylight.
			u_skylight = new HomeMenu.UpgradeSlot(
				3,
				new Sprite[] {
					Sprite.load("home/skylight.png.SimpleMaterial"),
				},
				// Upgrade coords :
				0.2421875f,
				0.2375f,
				0.253125f,
				// Upgrade material :
				u_skylight_glow,
				-0.07098766f, -0.3271605f, 1.2160494f,
				// Upgrade installing animation :
				anim,
				// Upgrade purchase button, description and price :
				price_149999_button, Sprite.load("home/skylight-desc.png.SimpleMaterial"), 149999,
				Game.Achievement.SereneSkylight,
				null);
		}

		/* SMALL-BONSAI */
		final HomeMenu.UpgradeSlot u_smallBonsai;
		{
			// Local only, since no other code needs this sprite.
			final Sprite leaves = Sprite.load("home/small-bonsai-tree.png.SimpleMaterial");
			
			// Sets up rotating animation
			final Animation anim;
			// Same BOTTOM-anchored 4-second rotation as the big bonsai, but with a constant 5 and
			// a third argument of 0.
			anim = new RotateAnim(4.0f, RotateAnim.Location.BOTTOM,
						new SineGraph(1.0f, 1.0f, 0.0f, new ConstantGraph(5.0f, 1.0f),
						null,
						null));
			
			// First argument 0, costs 19999 and is tied to PhonyPlant.
			u_smallBonsai = new HomeMenu.UpgradeSlot(
				0,
				new Sprite[] {
					Sprite.load("home/small-bonsai.png.SimpleMaterial"),
				},
				// Upgrade coords :
				-0.421875f,
				0.02109375f,
				0.08359375f,
				// Upgrade material :
				leaves,
				0.07476635f, 0.41121495f, 0.93457943f,
				// Upgrade installing animation :
				anim,
				// Upgrade purchase button, description and price :
				price_19999_button, Sprite.load("home/small-bonsai-desc.png.SimpleMaterial"), 19999,
				Game.Achievement.PhonyPlant,
				null);
		}
		
		/* SOFA */
		final HomeMenu.UpgradeSlot u_sofa;
		{
			// First argument 0, plain sprite, costs 29999 and is tied to ComfyCouch.
			u_sofa = new HomeMenu.UpgradeSlot(
				0,
				new Sprite[] {
					Sprite.load("home/sofa.png.SimpleMaterial"),
				},
				// Upgrade coords :
				-0.06875f,
				-0.10078125f,
				0.19453125f,
				// Upgrade material :
				null,
				0.0f, 0.0f, 0.0f,
				// Upgrade installing animation :
				null,
				// Upgrade purchase button, description and price :
				price_29999_button, Sprite.load("home/sofa-desc.png.SimpleMaterial"), 29999,
				Game.Achievement.ComfyCouch,
				null);
		}
		
		/* TV-CABINET */
		final HomeMenu.UpgradeSlot u_tv_cabinet;
		{
			// First argument -1, price 0 and no achievement or handler. It still receives the
			// 199999 price sprite and the curtains description sprite.
			u_tv_cabinet = new HomeMenu.UpgradeSlot(
				-1,
				new Sprite[] {
					Sprite.load("home/tv-cabinet.png.SimpleMaterial"),
				},
				// Upgrade coords :
				-0.221875f,
				-0.09609375f,
				0.1359375f,
				// Upgrade material :
				null,
				0.0f, 0.0f, 0.0f,
				// Upgrade installing animation :
				null,
				// Upgrade purchase button, description and price :
				price_199999_button, Sprite.load("home/curtains-desc.png.SimpleMaterial"), 0,
				null,
				null);
		}
		
		/* TV */
		final HomeMenu.UpgradeSlot u_tv;
		// Material sprite of the TV slot.
		final Sprite u_tv_glow;
		{
			// Glow sprite that the stepped fade below drives.
			u_tv_glow = Sprite.load("home/tv-glow.png.SimpleMaterial");
			
			// Stepped flicker animation for the TV glow.
			final Animation animTVGlow;
			{
				// The five segment lengths (0.2, 0.2, 0.1, 0.4 and 0.1) add up to 1, and each
				// segment holds a constant: 0.5, 1, 0.3, 0.7 and 1 in turn.
				CompoundGraph cg = new CompoundGraph( new Graph[] {
					new ConstantGraph(0.5f, 0.2f),
					new ConstantGraph(1.f, 0.2f),
					new ConstantGraph(0.3f, 0.1f),
					new ConstantGraph(0.7f, 0.4f),
					new ConstantGraph(1.f, 0.1f),
				}, false);
				
				// Over 0.7 seconds the segments last 0.14, 0.14, 0.07, 0.28 and 0.07 seconds, so
				// the glow jumps between levels instead of blending.
				animTVGlow = new FadeAnim(0.7f, cg);
			}
			
			// First argument 1, costs 89999 and is tied to TallTV.
			u_tv = new HomeMenu.UpgradeSlot(
				1,
				new Sprite[] {
					Sprite.load("home/tv.png.SimpleMaterial"),
				},
				// Upgrade coords :
				-0.23359375f,
				-0.0359375f,
				0.109375f,
				// Upgrade material :
				u_tv_glow,
				0.40714285f, 0.042857144f, 1.65f,
				// Upgrade installing animation :
				animTVGlow,
				// Upgrade purchase button, description and price :
				price_89999_button, Sprite.load("home/tv-desc.png.SimpleMaterial"), 89999,
				Game.Achievement.TallTV,
				null);
		}
		
		/* TV-CONSOLE */
		final HomeMenu.UpgradeSlot u_tv_console;
		{
			// First argument 2, no material, costs 119999 and is tied to GameConsole.
			u_tv_console = new HomeMenu.UpgradeSlot(
				2,
				new Sprite[] {
					Sprite.load("home/tv-console.png.SimpleMaterial"),
				},
				// Upgrade coords :
				-0.18125f,
				-0.11640625f,
				0.07578125f,
				// Upgrade material :
				null,
				0.0f, 0.0f, 0.0f,
				// Upgrade installing animation :
				null,
				// Upgrade purchase button, description and price :
				price_119999_button, Sprite.load("home/tv-console-desc.png.SimpleMaterial"), 119999,
				Game.Achievement.GameConsole,
				null);
		}
		
		/* TV-HIFI */
		final HomeMenu.UpgradeSlot u_tv_hifi;
		{
			// First argument 3, costs 89999 and is tied to HardyHiFi.
			u_tv_hifi = new HomeMenu.UpgradeSlot(
				3,
				new Sprite[] {
					Sprite.load("home/tv-hifi.png.SimpleMaterial"),
				},
				// Upgrade coords :
				-0.228125f,
				-0.08828125f,
				0.17109375f,
				// Upgrade material :
				null,
				0.0f, 0.0f, 0.0f,
				// Upgrade installing animation :
				null,
				// Upgrade purchase button, description and price :
				price_89999_button, Sprite.load("home/tv-hifi-desc.png.SimpleMaterial"), 89999,
				Game.Achievement.HardyHiFi,
				null);
		}
		
		/* WALL-DECOR */
		final HomeMenu.UpgradeSlot u_wallDecor;
		{
			// Material sprite that the rotation below sways.
			final Sprite tree = Sprite.load("home/wall-decor-tree.png.SimpleMaterial");
			
			// Animation for the wall decor material.
			final Animation anim;
			// A 3-second BOTTOM-anchored rotation with a constant 8 and a third argument of 0.66.
			anim = new RotateAnim(3.0f, RotateAnim.Location.BOTTOM,
					new SineGraph(1.0f, 1.0f, 0.66f, new ConstantGraph(8.0f, 1.0f),
					null,
					null));
			
			// First argument 2, costs 49999 and is tied to BestsellingBooks.
			u_wallDecor = new HomeMenu.UpgradeSlot(
				2,
				new Sprite[] {
					Sprite.load("home/wall-decor.png.SimpleMaterial"),
				},
				// Upgrade coords :
				0.2546875f,
				0.00703125f,
				0.12265625f,
				// Upgrade material :
				tree,
				0.19745223f, 0.4713376f, 0.43312103f,
				// Upgrade installing animation :
				anim,
				// Upgrade purchase button, description and price :
				price_49999_button, Sprite.load("home/wall-decor-desc.png.SimpleMaterial"), 49999,
				Game.Achievement.BestsellingBooks,
				null);
		}
		
		/* YARN */
		final HomeMenu.UpgradeSlot u_yarn;
		{
			// First argument 0, costs 19999 and is tied to YellowYarn.
			u_yarn = new HomeMenu.UpgradeSlot(
				0,
				new Sprite[] {
					Sprite.load("home/yarn.png.SimpleMaterial"),
				},
				// Upgrade coords :
				0.05f,
				-0.15234375f,
				0.10546875f,
				// Upgrade material :
				null,
				0.0f, 0.0f, 0.0f,
				// Upgrade installing animation :
				null,
				// Upgrade purchase button, description and price :
				price_19999_button, Sprite.load("home/yarn-desc.png.SimpleMaterial"), 19999,
				Game.Achievement.YellowYarn,
				null);
		}
		
		/** ship  */
		final HomeMenu.UpgradeSlot u_ship;
		{
			// First argument -1 and price 0. Its ShowMapAction handler leaves this menu for the
			// maps menu.
			u_ship = new HomeMenu.UpgradeSlot(
				-1,
				new Sprite[] {
					Sprite.load("home/ship.png.SimpleMaterial"),
				},
				// Upgrade coords :
				0.37890625f,
				-0.16484375f,
				0.2453125f,
				// Upgrade material :
				null,
				0.0f, 0.0f, 0.0f,
				// Upgrade installing animation :
				null,
				// Upgrade purchase button, description and price :
				price_119999_button, Sprite.load("home/curtains-desc.png.SimpleMaterial"), 0,
				null,
				new ShowMapAction(snd_pop));
		}
		
		/** UPGRADE ARRAY THAT CONTAINS ALL UPGRADES */
		final HomeMenu.UpgradeSlot[] upgrades = new HomeMenu.UpgradeSlot[] { 
			u_fridge,
			u_curtains,
			u_bed,
			u_bedPainting,
			u_bigBonsai,
			u_carpet,
			u_clock,
			u_door,
			u_fan,
			u_fishDecor,
			u_scratchPost,
			u_skylight,
			u_smallBonsai,
			u_sofa,
			u_tv_cabinet,
			u_tv,
			u_tv_console,
			u_tv_hifi,
			u_wallDecor,
			u_yarn,
			
			u_ship,
		};
		
		/** Home backgrounds and music */
		final Sprite[] bg_static = new Sprite[4];
		// Sized from bg_static, so there is exactly one music path per background (four in total).
		final String[] bg_music = new String[bg_static.length];
		{
			// One background per array index, from 0 to 3.
			bg_static[0] = Sprite.load("home/bg1.png.SimpleMaterial");
			// Second background.
			bg_static[1] = Sprite.load("home/bg2.png.SimpleMaterial");
			// Third background.
			bg_static[2] = Sprite.load("home/bg3.png.SimpleMaterial");
			// Fourth and last background.
			bg_static[3] = Sprite.load("home/bg4.png.SimpleMaterial");
			
			// Every index names the same music file.
			bg_music[0] = "sounds/home-music.ogg";
			// Same track as index 0.
			bg_music[1] = "sounds/home-music.ogg";
			// Same track again.
			bg_music[2] = "sounds/home-music.ogg";
			// Same track again.
			bg_music[3] = "sounds/home-music.ogg";
		}
		// One-second sine fade with constants 0.2 and 0.5, given to HomeMenu as upgradeIdleAnim.
		final Animation upgradeIdleAnim = new FadeAnim(1.0f, new SineGraph(1.0f, 1.0f, 0.0f, new ConstantGraph(0.2f, 1.0f), new ConstantGraph(0.5f, 1.0f), null));

		/** CONSUMABLES THAT ARE ONLY VISIBLE ON HOME SCREEN */
		final HomeMenu.Consumable[] consumableSlots;
		// Played when a bottle slot appears, as a 0.1-second move from 1.2 to 0 followed by a
		// 0.5-second rotation about the BOTTOM whose graph falls linearly from 10 to 0. The whole
		// animation takes 0.6 seconds.
		final Animation consumableAppearAnim;
		// A 0.6-second linear scale from 1 to 0, so a bottle disappears in the same 0.6 seconds it
		// takes to appear.
		final Animation consumableDissapearAnim;
		// Passed to HomeMenu next to the consumable arrays.
		final int nagConsumablesAmount;
		{
			/** Milk bottle slots */
			final Sprite milkTex = Sprite.load("home/milk.png.SimpleMaterial");
			
			// All nine slots share milkTex. In every row the second and third slots are larger
			// than the first (0.0195, 0.0227 and 0.0258), and each row repeats those three sizes.
			final HomeMenu.Consumable c1r1 = new HomeMenu.Consumable(milkTex, -0.38046876f, -0.14140625f, 0.01953125f);
			// Second bottle of the first row.
			final HomeMenu.Consumable c2r1 = new HomeMenu.Consumable(milkTex, -0.4046875f, -0.14765625f, 0.02265625f);
			// Third and largest bottle of the first row.
			final HomeMenu.Consumable c3r1 = new HomeMenu.Consumable(milkTex, -0.43125f, -0.15703125f, 0.02578125f);
			
			// The second row starts with the same size as c1r1.
			final HomeMenu.Consumable c1r2 = new HomeMenu.Consumable(milkTex, -0.3765625f, -0.09140625f, 0.01953125f);
			// Same size as c2r1.
			final HomeMenu.Consumable c2r2 = new HomeMenu.Consumable(milkTex, -0.40078124f, -0.08984375f, 0.02265625f);
			// Same size as c3r1.
			final HomeMenu.Consumable c3r2 = new HomeMenu.Consumable(milkTex, -0.428125f, -0.090625f, 0.02578125f);
			
			// The third row repeats the sizes of the rows above.
			final HomeMenu.Consumable c1r3 = new HomeMenu.Consumable(milkTex, -0.37421876f, -0.04296875f, 0.01953125f);
			// Middle bottle of the third row.
			final HomeMenu.Consumable c2r3 = new HomeMenu.Consumable(milkTex, -0.4f, -0.03828125f, 0.02265625f);
			// Last of the nine bottles.
			final HomeMenu.Consumable c3r3 = new HomeMenu.Consumable(milkTex, -0.42734376f, -0.0359375f, 0.02578125f);
			
			// Listed row by row, so the array order is r1 c1-c3, then r2, then r3. Nine entries,
			// equal to MAX_CONSUMABLES.
			consumableSlots = new HomeMenu.Consumable[] {
					
					c1r1,
					c2r1,
					c3r1,
					
					c1r2,
					c2r2,
					c3r2,
					
					c1r3,
					c2r3,
					c3r3,
					
			};
			
			// SequenceAnim runs the drop first and then the wobble, so the rotation starts only
			// after the move ends.
			consumableAppearAnim = new SequenceAnim(new Animation[] {
				new MoveAnim(0.1f, 
					new ConstantGraph(0.0f, 1.0f),
					new QuadraticGraph(1.2f, 0.0f, 1.0f, 0.0f, false)),
				new RotateAnim(0.5f, RotateAnim.Location.BOTTOM,
						new SineGraph(1.0f, 3.0f, 0.0f, new LinearGraph(10.0f, 0.0f, 1.0f),
						null,
						null)),
			});
			// Shrinks a bottle from scale 1 to 0.
			consumableDissapearAnim = new ScaleAnim(0.6f, 
					new LinearGraph(1.0f, 0.0f, 1.0f));
			// Three, the value given to HomeMenu as nagConsumablesAmount.
			nagConsumablesAmount = 3;
		}
		
		/** PLAYER ANCHORS CONFIGURATION */
		final HomeMenu.PlayerAnchor a_happy, a_happy_upgrade, a_happy_leave, a_noConsumables, a_noUpgrades, a_noUpgradeAvailable, a_lowFunds;
		// All seven anchors use these times: 6 for the dialog and 12 for the anchor.
		final float tNormalDialogTime = 6.0f, tNormalAnchorTime = 12.0f;
		// Sprite for the happy anchors. The player sprite is created with it.
		final Sprite playerTex_happy = Sprite.load("mainui/sniffles/sniffles-happy.png.SimpleMaterial");
		// Sprite for the four anchors whose last argument is true.
		final Sprite playerTex_sad = Sprite.load("mainui/sniffles/sniffles-sad.png.SimpleMaterial");
		// The happy sound is the same Sound object as snd_meow. Every anchor uses these two
		// sounds.
		final Audio.Sound playerSnd_happy = snd_meow, playerSnd_leaving = Sound.load("sounds/purr.ogg");
		{
			
			// The seven anchors differ in sprite, text set, an int and a boolean. The ints 0, 1
			// and 2 match the positions of guideMilkElm, guideUpgradeElm and guideWorkElm in
			// guides, and -1 lies outside that range. The boolean is true on exactly the four
			// anchors that use playerTex_sad.
			a_happy = new HomeMenu.PlayerAnchor(
				playerTex_happy,
				new SetRandomizedSelector<Sprite>(
						new Sprite[] {
							Sprite.load("mainui/sniffles/text-happy1.png.SimpleMaterial"),
							Sprite.load("mainui/sniffles/text-happy2.png.SimpleMaterial"),
							Sprite.load("mainui/sniffles/text-happy3.png.SimpleMaterial"),
							Sprite.load("mainui/sniffles/text-happy4.png.SimpleMaterial"),
							Sprite.load("mainui/sniffles/text-happy5.png.SimpleMaterial"),
							Sprite.load("mainui/sniffles/text-happy6.png.SimpleMaterial"),
							Sprite.load("mainui/sniffles/text-happy7.png.SimpleMaterial"),
						}),
				tNormalDialogTime,
				tNormalAnchorTime,
				playerSnd_happy,
				playerSnd_leaving,
				-1,
				false);
			
			// Three text sprites, int -1, boolean false.
			a_happy_upgrade = new HomeMenu.PlayerAnchor(
				playerTex_happy,
				new SetRandomizedSelector<Sprite>(
						new Sprite[] {
							Sprite.load("mainui/sniffles/text-upgrade1.png.SimpleMaterial"),
							Sprite.load("mainui/sniffles/text-upgrade2.png.SimpleMaterial"),
							Sprite.load("mainui/sniffles/text-upgrade3.png.SimpleMaterial"),
						}),
				tNormalDialogTime,
				tNormalAnchorTime,
				playerSnd_happy,
				playerSnd_leaving,
				-1,
				false);
			
			// Seven text sprites, int 2 (the position of guideWorkElm in guides), boolean false.
			a_happy_leave = new HomeMenu.PlayerAnchor(
				playerTex_happy,
				new SetRandomizedSelector<Sprite>(
						new Sprite[] {
							Sprite.load("mainui/sniffles/text-work1.png.SimpleMaterial"),
							Sprite.load("mainui/sniffles/text-work2.png.SimpleMaterial"),
							Sprite.load("mainui/sniffles/text-work3.png.SimpleMaterial"),
							Sprite.load("mainui/sniffles/text-work4.png.SimpleMaterial"),
							Sprite.load("mainui/sniffles/text-work5.png.SimpleMaterial"),
							Sprite.load("mainui/sniffles/text-work6.png.SimpleMaterial"),
							Sprite.load("mainui/sniffles/text-work7.png.SimpleMaterial"),
						}),
				tNormalDialogTime,
				tNormalAnchorTime,
				playerSnd_happy,
				playerSnd_leaving,
				2,
				false);
			
			// Sad sprite, int 0 (the position of guideMilkElm), boolean true.
			a_noConsumables = new HomeMenu.PlayerAnchor(
				playerTex_sad,
				new SetRandomizedSelector<Sprite>(
						new Sprite[] {
							Sprite.load("mainui/sniffles/text-sad-milk1.png.SimpleMaterial"),
							Sprite.load("mainui/sniffles/text-sad-milk2.png.SimpleMaterial"),
						}),
				tNormalDialogTime,
				tNormalAnchorTime,
				playerSnd_happy,
				playerSnd_leaving,
				0,
				true);
			
			// Sad sprite, int 1 (the position of guideUpgradeElm), boolean true.
			a_noUpgrades = new HomeMenu.PlayerAnchor(
				playerTex_sad,
				new SetRandomizedSelector<Sprite>(
						new Sprite[] {
							Sprite.load("mainui/sniffles/text-sad-upgrade1.png.SimpleMaterial"),
							Sprite.load("mainui/sniffles/text-sad-upgrade2.png.SimpleMaterial"),
						}),
				tNormalDialogTime,
				tNormalAnchorTime,
				playerSnd_happy,
				playerSnd_leaving,
				1,
				true);
			
			// The only anchor with a single text sprite. Its selector can only ever return that
			// one sprite.
			a_noUpgradeAvailable = new HomeMenu.PlayerAnchor(
				playerTex_sad,
				new SetRandomizedSelector<Sprite>(
						new Sprite[] {
							Sprite.load("mainui/sniffles/text-sad-levelup1.png.SimpleMaterial"),
						}),
				tNormalDialogTime,
				tNormalAnchorTime,
				playerSnd_happy,
				playerSnd_leaving,
				1,
				true);
			
			// Sad sprite, int -1, boolean true.
			a_lowFunds = new HomeMenu.PlayerAnchor(
				playerTex_sad,
				new SetRandomizedSelector<Sprite>(
						new Sprite[] {
							Sprite.load("mainui/sniffles/text-sad-money1.png.SimpleMaterial"),
							Sprite.load("mainui/sniffles/text-sad-money2.png.SimpleMaterial"),
						}),
				tNormalDialogTime,
				tNormalAnchorTime,
				playerSnd_happy,
				playerSnd_leaving,
				-1,
				true);
			
		}
		
		/** Dialog show/hide animations */
		final float dialogAnimTime = 0.35f;
		// The dialog's scale is held at 0 for this long before it starts to grow.
		final float animBufferTime = 0.25f;
		// Overshoot of the dialog's growth before it settles back to 1.0.
		final float dialogMaxSize = 1.25f;
		// Offset that the player sprite's appear and disappear moves start and end at.
		final float snifflesHideY = -1.0f;
		// A 0.25-second hidden wait, then 0.35 seconds of growth anchored at BOTTOMLEFT. It
		// reaches 1.25 after 0.14 seconds and settles to 1.0 over the remaining 0.21 seconds, 0.6
		// seconds in all.
		final Animation dialogAppearAnim = new SequenceAnim(new Animation[] {
			new ScaleAnim(animBufferTime,
					new ConstantGraph(0.0f, 1)),
			new ScaleAnim(dialogAnimTime, ScaleAnim.Location.BOTTOMLEFT,
						new CompoundGraph(new Graph[] {
							// Grow phase (40% of time)
							new LinearGraph(0.0f, dialogMaxSize, 0.4f),
							// Settle phase (60% of time)
							new LinearGraph(dialogMaxSize, 1.0f, 0.6f),
						}, false)),
		});
		// Shrinks the dialog from 1 to 0 in 0.3 seconds from the same BOTTOMLEFT anchor it grew
		// from.
		final Animation dialogDisappearAnim = new ScaleAnim(
				0.3f, ScaleAnim.Location.BOTTOMLEFT,
				new QuadraticGraph(1.0f, 0.0f, 1.0f, 0.0f, true));
		
		// Moves the player from -1 to 0 in 0.4 seconds.
		final Animation snifflesAppear = new MoveAnim(0.4f,
				new ConstantGraph(0.0f, 1.0f),
				new QuadraticGraph(snifflesHideY, 0.0f, 1.0f, 0.0f, true));
		
		// Two-second idle scale anchored at the BOTTOM. The first graph is held at 1, and the
		// second is a sine graph fed the constants 0.04 and 1.00.
		final Animation snifflesAnim = new ScaleAnim(2.0f, ScaleAnim.Location.BOTTOM,
									new ConstantGraph(1.0f, 1.0f),
									new SineGraph(1.0f, 1.0f, 0.0f,
											new ConstantGraph(0.04f, 1.0f),
											new ConstantGraph(1.00f, 1.0f),
											null));
		// Reverse of snifflesAppear, moving from 0 back to -1 in 0.4 seconds.
		final Animation snifflesDisappear = new MoveAnim(0.4f,
				new ConstantGraph(0.0f, 1.0f),
				new QuadraticGraph(0.0f, snifflesHideY, 1.0f, 0.0f, true));
		
		// Neither sprite is attached here. Both are passed to HomeMenu, and mainMsg is a child of
		// player, so the dialog follows the player sprite.
		final StaticSprite player, mainMsg;
		{
			// Main player sprite
			player = new StaticSprite(root,
				new UIElement.Metrics(0.0f, 0.0f, 0.31953126f, 0.5f, -0.5f, -0.253125f),
				playerTex_happy, snifflesAppear, snifflesAnim, snifflesDisappear);
			
			// Player dialog sprite, aligned relative to player sprite
			mainMsg = new StaticSprite(player,
				new UIElement.Metrics(0.0f, 0.0f,
						0.8581907f, 0.0f,
						0.051569507f, 0.83374083f),
					Sprite.load("mainui/sniffles/text-happy1.png.SimpleMaterial"), dialogAppearAnim, null, dialogDisappearAnim);
		}
		
		/** Time randomizer for idle actions */
		final Range tWorkInterval = new Range(
			12.0f + 3.0f,
			8.0f + 2.0f);
		
		// Range values are written as sums: the nag range gets 2.5 + 0.5 = 3.0 and 1.5 + 0.5 =
		// 2.0, and tWorkInterval above gets 12 + 3 = 15 and 8 + 2 = 10.
		final Range tNagInterval = new Range(
				2.5f + 0.5f,
				1.5f + 0.5f);
		
		// Loaded here only to be passed to HomeMenu.
		final Audio.Sound snd_stop_music = Sound.load("sounds/vinyl-stop.ogg");
		
		/** Idle guides */
		final Sprite guideTex;
		// Three arrows that share one sprite and the indicator animations. They are not attached
		// here; HomeMenu gets them as the guides array.
		final StaticSprite guideUpgradeElm, guideMilkElm, guideWorkElm;
		// One arrow sprite for all three guides.
		guideTex = Sprite.load("mainui/current-map-arrow.png.SimpleMaterial");
		// Scale of each guide arrow.
		final float guideScale = 0.1f;
		{
			// Guide for the milk slot, at position 0 in guides.
			guideMilkElm = new StaticSprite(
					root,
					new UIElement.Metrics(0.0f, 0.0f, guideScale, 0.0f, 0.11388889f, -0.4046875f),
					guideTex,
					indicatorStartAnim,
					indicatorIdleAnim,
					indicatorEndAnim);
			// Guide for the upgrades, at position 1.
			guideUpgradeElm = new StaticSprite(
					root,
					new UIElement.Metrics(0.0f, 0.0f, guideScale, 0.0f, -0.25555557f, 0.0f),
					guideTex,
					indicatorStartAnim,
					indicatorIdleAnim,
					indicatorEndAnim);
			// Guide for work, at position 2.
			guideWorkElm = new StaticSprite(
					root,
					new UIElement.Metrics(0.0f, 0.0f, guideScale, 0.0f, -0.027777778f, 0.375f),
					guideTex,
					indicatorStartAnim,
					indicatorIdleAnim,
					indicatorEndAnim);
		}
		
		/** IDLE GUIDES IN ORDER THAT THEY SHOULD BE VISITED */
		final StaticSprite[] guides = {
				guideMilkElm,
				guideUpgradeElm,
				guideWorkElm
		};
		
		/** Time before we enable looping anchors */
		final Range tInitialAnchorDelay = new Range(0.0f, 0.0f);

		/** Initialize menu */
		return new HomeMenu(
			touchableLayer, root,
			coinsText,
			coinsApproachGraph,
			showUpgradesButton,
			selectUpgradesButton,
			promotionNeededButton,
			cl_no_upgrade_elements,
			new UIElement[] {
			cheat_bg,
			upgrade_bg
		}, cl_upgrade_choice_buttons, upgradeDescription, upgrades,
			bg_static,
			bg_music,
			upgradeIdleAnim,
			consumableSlots, consumableAppearAnim, consumableDissapearAnim,
			nagConsumablesAmount,
			tInitialAnchorDelay,
			a_happy, a_happy_upgrade, a_happy_leave,
			tWorkInterval,
			a_noConsumables, a_noUpgrades, a_noUpgradeAvailable, a_lowFunds,
			tNagInterval,
			snd_stop_music, dialogAppearAnim, dialogDisappearAnim,
			player, mainMsg, guides);

	}
	
	/** Buys a full set of milk when the fridge is activated */
	static class BuyMilkAction implements HomeMenu.InteractionHandler, Game.PaymentHandler {
		
		/**
		 * Played only from onPaymentSuccessful. Tapping the fridge alone is silent.
		 */
		final Audio.Sound clickSound;
		
		/**
		 * Only stores the sound.
		 */
		public BuyMilkAction(Audio.Sound clickSound) {
			// Receives snd_purchase from the fridge slot.
			this.clickSound = clickSound;
		}

		/**
		 * Called with the menu and grid when the fridge slot is activated.
		 */
		@Override
		public void activated(HomeMenu menu, Grid v) {
			// Read from the menu passed in, which at this point is the menu that was built with
			// nine slots.
			final int maxConsumables = menu.getMaxConsumables();
			// Number of bottles currently available.
			final int consumables = menu.getConsumablesAvailable();
			
			// With 9 of 9 bottles no payment is started. With, say, 7 of 9 the flow goes on to
			// makePayment.
			if (consumables == maxConsumables)
				return;
			
			// Passes this as the handler. Nothing else happens until the payment reports back
			// through onPaymentSuccessful.
			Game.game.activity.makePayment(Game.IAP.Milk, this);
		}
		
		/**
		 * The callback takes no arguments, so it reaches the menu and grid through Globals.
		 */
		@Override
		public void onPaymentSuccessful() {
			// Always asks for MAX_CONSUMABLES (9), whatever the current count. How any excess is
			// handled is up to purchaseConsumables.
			Globals.homeMenu.purchaseConsumables(MAX_CONSUMABLES, Globals.grid);
			// Plays after the purchase has been applied.
			clickSound.play();
		}
	}
	
	/** Leaves the home menu for the maps menu */
	static class ShowMapAction implements HomeMenu.InteractionHandler {
		
		/**
		 * snd_pop, passed in from the ship slot.
		 */
		public final Audio.Sound clickSound;
		
		/**
		 * Only stores the sound.
		 */
		public ShowMapAction(Audio.Sound clickSound) {
			// The sound is played after the switch to the maps menu.
			this.clickSound = clickSound;
		}

		/**
		 * Runs when the ship slot is activated.
		 */
		@Override
		public void activated(HomeMenu menu, Grid v) {
			
			// The home menu is detached before the maps menu is attached to the same grid.
			menu.detach();
			// Hands the grid to the maps menu.
			Globals.mapsMenu.attach(v);
			// Played once the menus have switched.
			clickSound.play();
			
		}
	}
	
	/** Remove ADS clickable, only kept while ads are shown */
	static class RemoveAdsClickable extends Clickable<Grid> implements Game.PaymentHandler {

		/**
		 * Played once the ads have been removed.
		 */
		public final Audio.Sound clickSound;
		
		/**
		 * Parameters are passed straight to Clickable, and the sound is stored.
		 */
		public RemoveAdsClickable(UIElement<?> viewport, UIElement.Metrics metrics,
				Sprite buttonUp, Sprite buttonDown, Animation startAnim,
				Animation idleAnim,
				Animation pressedAnim, Animation releasedAnim,
				Animation endAnim, Audio.Sound clickSound) {
			// The order of the animation arguments is fixed by the Clickable constructor.
			super(viewport, metrics, buttonUp, buttonDown, startAnim, idleAnim,
					pressedAnim, releasedAnim, endAnim);
			// Kept for onPaymentSuccessful.
			this.clickSound = clickSound;
		}
		
		/**
		 * Runs whenever the button is attached, which AchievementsClickable.recreate triggers.
		 */
		@Override
		public boolean recreate(Grid v) {
			// If the grid is no longer showing ads, the button removes itself.
			if (!v.isAdsShown()) {
				// Detaches the button from inside its own recreate.
				detach();
			}
			// super.recreate is always called, whether or not the button detached itself.
			return super.recreate(v);
		}

		/**
		 * Starts the ads purchase.
		 */
		@Override
		public boolean activated(Grid v) {
			// No sound here. The sound plays only once the purchase succeeds.
			Game.game.activity.makePayment(Game.IAP.Ads, this);
			// Returns false, like every activated method in this class.
			return false;
		}

		/**
		 * Empty override, so nothing happens on touch-down.
		 */
		@Override
		public void touchPressed(Grid v) {
		}
		
		/**
		 * Empty override, so nothing happens on touch-up.
		 */
		@Override
		public void touchReleased(Grid v) {
		}

		/**
		 * Runs after a successful ads payment.
		 */
		@Override
		public void onPaymentSuccessful() {
			// Ads are removed first, so the next recreate sees isAdsShown false and keeps the
			// button detached.
			Globals.grid.removeAds();
			// Confirmation sound.
			clickSound.play();
			// Runs the end animation before detaching.
			detachWithAnim();
		}
	}
	
	/** Opens the achievements window and brings the remove ads button along */
	static class AchievementsClickable extends Clickable<Grid> {

		/**
		 * Played when the achievements window is opened.
		 */
		public final Audio.Sound clickSound;
		/**
		 * The remove-ads button that this button attaches on every recreate.
		 */
		public final RemoveAdsClickable adsButton;
		
		/**
		 * Same parameters as the other clickables, plus the ads button.
		 */
		public AchievementsClickable(UIElement<?> viewport, UIElement.Metrics metrics,
				Sprite buttonUp, Sprite buttonDown, Animation startAnim,
				Animation idleAnim,
				Animation pressedAnim, Animation releasedAnim,
				Animation endAnim, Audio.Sound clickSound,
				RemoveAdsClickable adsButton) {
			// Parameters are passed straight to Clickable.
			super(viewport, metrics, buttonUp, buttonDown, startAnim, idleAnim,
					pressedAnim, releasedAnim, endAnim);
			// Stores the sound.
			this.clickSound = clickSound;
			// Stores the ads button.
			this.adsButton = adsButton;
		}
		
		/**
		 * Every time this button appears, the ads button is attached as well.
		 */
		@Override
		public boolean recreate(Grid v) {
			// Attaching runs RemoveAdsClickable.recreate, which detaches it again if no ads are
			// shown.
			adsButton.attach();
			// The ads button is attached before super.recreate runs for this button.
			return super.recreate(v);
		}

		/**
		 * Opens the platform's achievements window.
		 */
		@Override
		public boolean activated(Grid v) {
			// Delegates to the game activity.
			Game.game.activity.openAchievementsWindow();
			// Played right after the window is asked to open.
			clickSound.play();
			// Returns false, like the other handlers.
			return false;
		}

		/**
		 * Empty override.
		 */
		@Override
		public void touchPressed(Grid v) {
		}
		
		/**
		 * Empty override.
		 */
		@Override
		public void touchReleased(Grid v) {
		}
	}
	
	/** Closes the upgrade window */
	static class CancelClickable extends Clickable<Grid> {
		
		/**
		 * snd_show_upgrades, played when the window is cancelled.
		 */
		public final Audio.Sound clickSound;
		
		/**
		 * Only stores the sound besides calling the base constructor.
		 */
		public CancelClickable(UIElement<?> viewport, UIElement.Metrics metrics,
				Sprite buttonUp, Sprite buttonDown, Animation startAnim,
				Animation idleAnim,
				Animation pressedAnim, Animation releasedAnim, Animation endAnim,
				Audio.Sound clickSound) {
			// Parameters are passed straight to Clickable.
			super(viewport, metrics, buttonUp, buttonDown, startAnim, idleAnim, pressedAnim, releasedAnim, endAnim);
		
			// Stores the sound.
			this.clickSound = clickSound;
		}

		/**
		 * Closes the upgrade window through the global menu.
		 */
		@Override
		public boolean activated(Grid v) {
			// The true argument is passed on to cancelUpgradeWindow.
			Globals.homeMenu.cancelUpgradeWindow(true);
			
			// Played after the window has been asked to close.
			clickSound.play();
			
			// Returns false.
			return false;
		}

		/**
		 * Empty override.
		 */
		@Override
		public void touchPressed(Grid v) {
		}

		/**
		 * Empty override.
		 */
		@Override
		public void touchReleased(Grid v) {
		}
		
		/**
		 * Handles the back key only while the button is attached, that is, while the upgrade
		 * window is open.
		 */
		@Override
		public boolean keyUp(int key, Grid v) {
			// Back key (keycode 4) closes the window
			if (key == Keys.BACK) {
				// Calls activated directly, so the back key closes the window and plays the sound
				// exactly as a tap would.
				activated(v);
				// Returning true marks the key as handled.
				return true;
			}
			// Any other key goes to the base Clickable.
			return super.keyUp(key, v);
		}
		
	}

	/** Purchases the upgrade shown in the upgrade window */
	static class UpgradeClickable extends Clickable<Grid> {
		
		/**
		 * clickSound plays on purchase. showSound plays whenever the button is attached.
		 */
		public final Audio.Sound clickSound, showSound;
		
		/**
		 * Two sounds are taken, unlike the other buttons.
		 */
		public UpgradeClickable(UIElement<?> viewport, UIElement.Metrics metrics,
				Sprite buttonUp, Sprite buttonDown, Animation startAnim,
				Animation idleAnim,
				Animation pressedAnim, Animation releasedAnim, Animation endAnim,
				Audio.Sound clickSound, Audio.Sound showSound) {
			// Parameters are passed straight to Clickable.
			super(viewport, metrics, buttonUp, buttonDown, startAnim, idleAnim, pressedAnim, releasedAnim, endAnim);
		
			// snd_meow in this menu.
			this.clickSound = clickSound;
			// snd_pop in this menu.
			this.showSound = showSound;
		}

		/**
		 * Runs each time the upgrade window, and this button with it, is attached.
		 */
		@Override
		protected boolean recreate(Grid v) {
			// Plays the show sound before the base class recreates the button.
			showSound.play();
			// The result of the base recreate is returned unchanged.
			return super.recreate(v);
		}
		
		/**
		 * Buys the upgrade currently shown.
		 */
		@Override
		public boolean activated(Grid v) {
		
			// Reached through Globals.homeMenu, not through a stored field.
			final HomeMenu menu = Globals.homeMenu;
			// Index 0 is the only entry in cl_upgrade_choice_buttons.
			menu.purchaseUpgrade(0, v);
			
			// Played after the purchase call.
			clickSound.play();
			
			// Returns false.
			return false;
		}

		/**
		 * Empty override.
		 */
		@Override
		public void touchPressed(Grid v) {
		}

		/**
		 * Empty override.
		 */
		@Override
		public void touchReleased(Grid v) {
		}
	}
	
	/** Closes the options window and shows the upgrades */
	static class ShowUpgradesClickable extends Clickable<Grid> {
		
		/**
		 * The options window, closed when the upgrades are shown.
		 */
		public final StaticSprite optionBg;
		/**
		 * Played when the upgrades are opened.
		 */
		public final Audio.Sound clickSound;
		
		/**
		 * Takes the options window as an extra parameter.
		 */
		public ShowUpgradesClickable(UIElement<?> viewport,
				UIElement.Metrics metrics, Sprite buttonUp, Sprite buttonDown,
				Animation startAnim, Animation idleAnim, Animation pressedAnim,
				Animation releasedAnim, Animation endAnim,
				StaticSprite optionBg, Audio.Sound clickSound) {
			// Parameters are passed straight to Clickable.
			super(viewport, metrics, buttonUp, buttonDown, startAnim, idleAnim,
					pressedAnim, releasedAnim, endAnim);

			// Stores the options window.
			this.optionBg = optionBg;
			// Stores the sound.
			this.clickSound = clickSound;
		}

		/**
		 * Closes options first, then shows the upgrades.
		 */
		@Override
		public boolean activated(Grid v) {
			// The options window is animated closed, so the two panels are never open together.
			optionBg.detachWithAnim();
			// The true argument asks HomeMenu to show the upgrades.
			Globals.homeMenu.showUpgrades(true);
			// Played after the state change.
			clickSound.play();
			// Returns false.
			return false;
		}

		/**
		 * Empty override.
		 */
		@Override
		public void touchPressed(Grid v) {
		}
		
		/**
		 * Empty override.
		 */
		@Override
		public void touchReleased(Grid v) {
		}
	}
	
	/** Hides the upgrades again */
	static class SelectUpgradesClickable extends Clickable<Grid> {
		
		/**
		 * Played when the upgrades are hidden again.
		 */
		public final Audio.Sound clickSound;
		
		/**
		 * Same shape as the show button, without the options window.
		 */
		public SelectUpgradesClickable(UIElement<?> viewport,
				UIElement.Metrics metrics, Sprite buttonUp, Sprite buttonDown,
				Animation startAnim, Animation idleAnim, Animation pressedAnim,
				Animation releasedAnim, Animation endAnim,
				Audio.Sound clickSound) {
			// Parameters are passed straight to Clickable.
			super(viewport, metrics, buttonUp, buttonDown, startAnim, idleAnim,
					pressedAnim, releasedAnim, endAnim);

			// Stores the sound.
			this.clickSound = clickSound;
		}

		/**
		 * Counterpart of ShowUpgradesClickable.
		 */
		@Override
		public boolean activated(Grid v) {
			// Passes false where the show button passes true.
			Globals.homeMenu.showUpgrades(false);
			// Played after the call.
			clickSound.play();
			// Returns false.
			return false;
		}

		/**
		 * Empty override.
		 */
		@Override
		public void touchPressed(Grid v) {
		}
		
		/**
		 * Empty override.
		 */
		@Override
		public void touchReleased(Grid v) {
		}
		
		/**
		 * Listens for the back key only while this button is attached.
		 */
		@Override
		public boolean keyUp(int key, Grid v) {
			// Back key (keycode 4) hides the upgrades
			if (key == Keys.BACK) {
				// Goes through activated, so the back key hides the upgrades and plays the sound
				// just as a tap does.
				activated(v);
				// Returning true marks the key as handled.
				return true;
			}
			// Other keys go to the base class.
			return super.keyUp(key, v);
		}
	}
	
	/** Offers the next level when a promotion is needed to unlock more upgrades */
	static class NeedPromotionClickable extends Clickable<Grid> {
		
		/**
		 * Played on every tap, whether or not the offer opens.
		 */
		public final Audio.Sound clickSound;
		
		/**
		 * Same shape as the select button.
		 */
		public NeedPromotionClickable(UIElement<?> viewport,
				UIElement.Metrics metrics, Sprite buttonUp, Sprite buttonDown,
				Animation startAnim, Animation idleAnim, Animation pressedAnim,
				Animation releasedAnim, Animation endAnim,
				Audio.Sound clickSound) {
			// Parameters are passed straight to Clickable.
			super(viewport, metrics, buttonUp, buttonDown, startAnim, idleAnim,
					pressedAnim, releasedAnim, endAnim);
			
			// Stores the sound.
			this.clickSound = clickSound;
		}

		/**
		 * Builds the offer for the level after the current one.
		 */
		@Override
		public boolean activated(Grid v) {
			// One level ahead: at level 2 this is 3, which is then used as the index into both
			// mapPrices and maps.
			int questionLevel = v.getLevel() + 1;
			// Reads the price of the next level from the maps menu.
			int price = Globals.mapsMenu.mapPrices[questionLevel];
			
			// The map switch happens only if initialize returns true. Otherwise only the click
			// sound plays.
			if (Globals.offerLevelUI.initialize(v, price, questionLevel)) {
				// Cleared before the new map is spawned.
				GBOfferLevelUI.continueMap = null;
				
				// Spawns the next level's map on the grid. The true argument goes to spawn.
				GridMap map = Globals.maps[questionLevel].spawn(v, true);
				// Existing children are detached before the new map is activated, which removes
				// the home screen.
				v.detachChilds();
				// Activates the spawned map.
				v.activateMap(map);
				
				// The offer UI is attached last, once the map is active.
				Globals.offerLevelUI.attach(v);
			}
			
			// Played whether or not the offer was shown.
			clickSound.play();
			// Returns false.
			return false;
		}

		/**
		 * Empty override.
		 */
		@Override
		public void touchPressed(Grid v) {
		}
		
		/**
		 * Empty override.
		 */
		@Override
		public void touchReleased(Grid v) {
		}
	}
	
	/** Opens the options window unless upgrades are showing */
	static class OptionShowClickable extends Clickable<Grid> {
		
		/**
		 * The options window this icon opens.
		 */
		public final StaticSprite optionBg;
		/**
		 * Played when the window opens.
		 */
		public final Audio.Sound clickSound;
		
		/**
		 * Takes the options window and the sound.
		 */
		public OptionShowClickable(UIElement<?> viewport, UIElement.Metrics metrics,
				Sprite buttonUp, Sprite buttonDown, Animation startAnim,
				Animation idleAnim,
				Animation pressedAnim, Animation releasedAnim, Animation endAnim,
				StaticSprite optionBg, Audio.Sound clickSound) {
			// Parameters are passed straight to Clickable.
			super(viewport, metrics, buttonUp, buttonDown, startAnim, idleAnim, pressedAnim, releasedAnim, endAnim);
			// Stores the options window.
			this.optionBg = optionBg;
			// Stores the sound.
			this.clickSound = clickSound;

			// Uses Constants.TOUCHABLE_UI rather than the 0x01 layer of the other buttons.
			setTouchableLayer(Constants.TOUCHABLE_UI);
		}

		/**
		 * Runs whenever the icon is attached.
		 */
		@Override
		protected boolean recreate(Grid v) {
			// Closes the options window without animation, so it never stays open when the icon
			// reappears.
			optionBg.detach();
			// The base recreate result is returned.
			return super.recreate(v);
		}
		
		/**
		 * Opens the options window.
		 */
		@Override
		public boolean activated(Grid v) {
			
			// If the upgrades or the upgrade window are on screen, the tap does nothing, not even
			// the sound.
			if (Globals.homeMenu.isUpgradesShowing() ||
				Globals.homeMenu.isUpgradeWindowShowing()) {
				// Returns early without opening anything.
				return false;
			}
			
			// Attaching the window also attaches its three children, including the close button
			// whose recreate pauses the anchors.
			optionBg.attach();
			
			// Played only when the window actually opens.
			clickSound.play();
			// Returns false.
			return false;
		}

		/**
		 * Empty override.
		 */
		@Override
		public void touchPressed(Grid v) {
		}
		
		/**
		 * Empty override.
		 */
		@Override
		public void touchReleased(Grid v) {
		}
	}
	
	/** Closes the options window; anchors are paused while it is open */
	static class OptionCancelClickable extends Clickable<Grid> {
		
		/**
		 * The window that this button closes.
		 */
		public final StaticSprite optionBg;
		/**
		 * Played on close.
		 */
		public final Audio.Sound clickSound;
		
		/**
		 * Same shape as OptionShowClickable.
		 */
		public OptionCancelClickable(UIElement<?> viewport, UIElement.Metrics metrics,
				Sprite buttonUp, Sprite buttonDown, Animation startAnim,
				Animation idleAnim,
				Animation pressedAnim, Animation releasedAnim, Animation endAnim,
				StaticSprite optionBg, Audio.Sound clickSound) {
			// Parameters are passed straight to Clickable.
			super(viewport, metrics, buttonUp, buttonDown, startAnim, idleAnim, pressedAnim, releasedAnim, endAnim);
			// Stores the options window.
			this.optionBg = optionBg;
			// Stores the sound.
			this.clickSound = clickSound;
			// Same touch layer as the options icon.
			setTouchableLayer(Constants.TOUCHABLE_UI);
		}
		
		/**
		 * Runs when the options window, and this button with it, is attached.
		 */
		@Override
		protected boolean recreate(Grid v) {
			// Anchors stay paused until release turns them back on.
			Globals.homeMenu.anchorsEnabled = false;
			// The base recreate follows the flag change.
			return super.recreate(v);
		}
		
		/**
		 * Runs when the button is released along with the window.
		 */
		@Override
		protected void release(Grid v) {
			// Turns the anchors back on, the counterpart of the recreate above.
			Globals.homeMenu.anchorsEnabled = true;
			// The base release runs after the flag is restored.
			super.release(v);
		}
		
		/**
		 * Closes the options window.
		 */
		@Override
		public boolean activated(Grid v) {
			// Runs the window's end animation, which leads to this button being released.
			optionBg.detachWithAnim();
			// Played on close.
			clickSound.play();
			
			// Returns false.
			return false;
		}

		/**
		 * Empty override.
		 */
		@Override
		public void touchPressed(Grid v) {
		}
		
		/**
		 * Empty override.
		 */
		@Override
		public void touchReleased(Grid v) {
		}
	}

	/** Buys a bag of coins */
	static class CheatCoinsClickable extends Clickable<Grid> implements Game.PaymentHandler {
		
		/**
		 * Added to the grid's coins on each successful payment.
		 */
		public static final int CHEAT_COINS_AMOUNT = 200000;
		
		/**
		 * snd_coins, played after the payment succeeds.
		 */
		public final Audio.Sound clickSound;
		
		/**
		 * Only stores the sound besides calling the base constructor.
		 */
		public CheatCoinsClickable(UIElement<?> viewport, UIElement.Metrics metrics,
				Sprite buttonUp, Sprite buttonDown, Animation startAnim,
				Animation idleAnim,
				Animation pressedAnim, Animation releasedAnim, Animation endAnim,
				Audio.Sound clickSound) {
			// Parameters are passed straight to Clickable.
			super(viewport, metrics, buttonUp, buttonDown, startAnim, idleAnim, pressedAnim, releasedAnim, endAnim);
			// Stores the sound.
			this.clickSound = clickSound;
		}

		/**
		 * Starts the coin purchase.
		 */
		@Override
		public boolean activated(Grid v) {
			
			// Passes this as the callback. Nothing else happens on the tap.
			Game.game.activity.makePayment(Game.IAP.Coins, this);
			// Returns false.
			return false;
		}

		/**
		 * Empty override.
		 */
		@Override
		public void touchPressed(Grid v) {
		}
		
		/**
		 * Empty override.
		 */
		@Override
		public void touchReleased(Grid v) {
		}

		/**
		 * Runs after a successful coin payment.
		 */
		@Override
		public void onPaymentSuccessful() {
			// Reads the grid from Globals, since the callback takes no arguments.
			final Grid v = Globals.grid;
			// Reads the coins, adds 200000 and writes them back, so 1500 coins become 201500.
			v.setCoins(v.getCoins() + CHEAT_COINS_AMOUNT);
			// Played after the coins are added.
			clickSound.play();
		}
	}
	
	/** Battery saver toggle that limits the frame rate */
	static class BatteryOptionClickable extends Clickable<Grid> {
		
		/**
		 * Starts false, matching the disabled sprite given to the constructor. The flag is kept
		 * only on this instance.
		 */
		boolean isEnabled = false;
		/**
		 * Works out to 1 / 30, about 0.0333, and is written to Sys.system.minTimeInterval while
		 * saving is on.
		 */
		public static final float LOW_POWER_FRAMERATE = 1 / 30.0f;
		
		/**
		 * The two sprites the button swaps between.
		 */
		public final Sprite buttonEnabled, buttonDisabled;
		/**
		 * Stored but never played.
		 */
		public final Audio.Sound clickSound;
		
		/**
		 * Takes both toggle sprites.
		 */
		public BatteryOptionClickable(UIElement<?> viewport, UIElement.Metrics metrics,
				Sprite buttonEnabled, Sprite buttonDisabled, Animation startAnim, Animation idleAnim,
				Animation pressedAnim, Animation releasedAnim, Animation endAnim,
				Audio.Sound clickSound) {
			
			// Passes the disabled sprite for both states, so the starting look matches isEnabled
			// being false.
			super(viewport, metrics, buttonDisabled, buttonDisabled, startAnim, idleAnim, pressedAnim, releasedAnim, endAnim);
			// Stores the enabled sprite.
			this.buttonEnabled = buttonEnabled;
			// Stores the disabled sprite.
			this.buttonDisabled = buttonDisabled;
			// Stores the sound.
			this.clickSound = clickSound;
			// Same touch layer as the other option buttons.
			setTouchableLayer(Constants.TOUCHABLE_UI);
		}
		
		/**
		 * Each tap flips between the two states.
		 */
		@Override
		public boolean activated(Grid v) {
			
			// Checks the current state.
			if (isEnabled) {
				// Switches back to the disabled sprite.
				setVisuals(buttonDisabled, buttonDisabled);
				// Zero removes the minimum interval.
				Sys.system.minTimeInterval = 0.0f;
				// Records the new state.
				isEnabled = false;
			}
			else {
				// Switches to the enabled sprite.
				setVisuals(buttonEnabled, buttonEnabled);
				// Sets the minimum interval to the low-power value.
				Sys.system.minTimeInterval = LOW_POWER_FRAMERATE;
				// Records the new state.
				isEnabled = true;
			}
			// Returns false.
			return false;

		}
		
		/**
		 * Empty override.
		 */
		@Override
		public void touchPressed(Grid v) {
		}
		
		/**
		 * Empty override.
		 */
		@Override
		public void touchReleased(Grid v) {
		}
	}
	
	/** Music on/off toggle */
	static class MusicOptionClickable extends Clickable<Grid> {
		
		/**
		 * Starts true, matching the enabled sprite given to the constructor. The flag lives only
		 * on this instance.
		 */
		boolean isEnabled = true;
		
		/**
		 * The two sprites the button swaps between.
		 */
		public final Sprite buttonEnabled, buttonDisabled;
		/**
		 * Stored but never played.
		 */
		public final Audio.Sound clickSound;
		
		/**
		 * Same shape as the battery toggle.
		 */
		public MusicOptionClickable(UIElement<?> viewport, UIElement.Metrics metrics,
				Sprite buttonEnabled, Sprite buttonDisabled, Animation startAnim, Animation idleAnim,
				Animation pressedAnim, Animation releasedAnim, Animation endAnim,
				Audio.Sound clickSound) {
			
			// Passes the enabled sprite for both states, in line with isEnabled starting true.
			super(viewport, metrics, buttonEnabled, buttonEnabled, startAnim, idleAnim, pressedAnim, releasedAnim, endAnim);
			// Stores the enabled sprite.
			this.buttonEnabled = buttonEnabled;
			// Stores the disabled sprite.
			this.buttonDisabled = buttonDisabled;
			// Stores the sound.
			this.clickSound = clickSound;
			// Same touch layer as the other option buttons.
			setTouchableLayer(Constants.TOUCHABLE_UI);
		}
		
		/**
		 * Each tap flips between music on and off.
		 */
		@Override
		public boolean activated(Grid v) {
			
			// Checks the current state.
			if (isEnabled) {
				// Shows the disabled sprite.
				setVisuals(buttonDisabled, buttonDisabled);
				// Tells the grid to turn music off.
				v.disableMusic();
				// Records the new state.
				isEnabled = false;
			}
			else {
				// Shows the enabled sprite.
				setVisuals(buttonEnabled, buttonEnabled);
				// Tells the grid to turn music on.
				v.enableMusic();
				// Records the new state.
				isEnabled = true;
			}
			// Returns false.
			return false;

		}
		
		/**
		 * Empty override.
		 */
		@Override
		public void touchPressed(Grid v) {
		}
		
		/**
		 * Empty override.
		 */
		@Override
		public void touchReleased(Grid v) {
		}
	}
}
