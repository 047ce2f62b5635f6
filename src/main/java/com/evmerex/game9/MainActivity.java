/*
 * Android host for the game. It creates Game, embeds the libGDX view in a RelativeLayout next to a
 * banner ad, and implements Game.MainActivity and the PSGN billing callbacks. Calls from game code
 * are moved to the UI thread with runOnUiThread, and purchase success is posted back to the game
 * thread with Gdx.app.postRunnable. The static running flag tracks onStart/onStop for
 * NotificationService. A pending purchase is held in paymentHandler and paymentIAP, which
 * makePayment sets and the billing callbacks clear.
 */
package com.evmerex.game9;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evmerex.game9.Game.Achievement;
import com.evmerex.game9.Game.IAP;
import com.evmerex.game9.Game.PaymentHandler;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.quabelia.keepfishin.R;
import com.quabelia.psgn.PSGN;
import com.quabelia.psgn.PSGNBillingInterface;
import com.quabelia.psgn.PSGNConst;
import com.quabelia.psgn.PSGNHandler;

import java.util.HashMap;

public class MainActivity extends AndroidApplication implements Game.MainActivity, PSGNBillingInterface {
	static final String TAG = "AndroidActivity";
	static final String ADMOB_ID = "YOUR_ADMOB_ID";
	static final String PSGN_KEY = "YOUR_PSGN_SECRET_KEY";

    /** Whether the context is running (desired to run). */
	static boolean running = false;
	
	/**
	 * While false, showAds returns at once and isAdsAvailable reports false.
	 */
	static boolean ADMOB_ALLOWED = false;
	
	RelativeLayout layout;
	
	static final int DIALOG_MOD_WARNING = 10;
	/**
	 * Written by the dialog buttons on the UI thread and read by requestModAccess after its wait
	 * returns.
	 */
	boolean modsAllowed = false;
	public static final String MOD_PATH = "evmerex/game9/";
	
	AdView adView = null;
	boolean isAdShown = false;
	/**
	 * Flipped on every show, so the banner alternates between the bottom and top edges.
	 */
	boolean isAdAtTop = false;
	
	/**
	 * Null means no purchase is in progress, and a success callback then only logs an error.
	 */
	PaymentHandler paymentHandler = null;
	IAP paymentIAP = null;
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_MOD_WARNING:
			// The dialog cannot be cancelled and swallows the search key, so only Allow or Deny
			// can end it; both buttons wake the thread waiting in requestModAccess.
			dialog = new AlertDialog.Builder(this).setTitle("Allow Game Modification?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage("Modified game files were found on your SD card (" + MOD_PATH + "). Allowing modified files to run may corrupt your system and reveal your personal information to others.")
				.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						modsAllowed = true;
						// notifyAll needs the activity's monitor, which is the same one the
						// synchronized requestModAccess waits on.
						synchronized (MainActivity.this) {
							MainActivity.this.notifyAll();
						}
					};
				})
				.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						modsAllowed = false;
						synchronized (MainActivity.this) {
							MainActivity.this.notifyAll();
						}
					};
				}).create();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
					// Returning true consumes the search key so it cannot close the dialog without
					// an answer.
					if (keyCode == android.view.KeyEvent.KEYCODE_SEARCH)
						return true;
					return false;
				};
			});
			break;
		}
		return dialog;
	}
	
	public void onCreate(Bundle savedInstanceState) {  
		Toast.makeText(this, "更多游戏请访问：http://android.d.cn/", Toast.LENGTH_LONG).show(); 
		
		super.onCreate(savedInstanceState);
		
		running = true;
		// Each launch pushes the notification alarm a full offerInterval into the future.
		NotificationService.reschedule(this);
		
		layout = new RelativeLayout(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useGL20 = true;
		cfg.depth = 0;
		cfg.hideStatusBar = true;
		Game game = new Game(this);
		// initializeForView returns the GL view instead of setting it as content, so it can share
		// the layout with the ad.
		View gameView = initializeForView(game.applicationListener, cfg);
		layout.addView(gameView);
		
		// The ad is loaded here but joins the layout only in showAds.
		adView = new AdView(this, AdSize.BANNER, ADMOB_ID);
		adView.loadAd(new AdRequest());
		
		setContentView(layout);
		
		PSGN.setBilling(this);
		// The gravity flags are combined with a bitwise OR and passed as a string.
		PSGN.setProperty(PSGNConst.PROPERTY_ICON_GRAVITY, String.valueOf(Gravity.TOP | Gravity.RIGHT), this);
		PSGN.setProperty(PSGNConst.PROPERTY_SECRET_KEY, PSGN_KEY, this);
		PSGN.init(this, new PSGNHandler() {
			public void onComplete(HashMap valuesIn) {
			}

			public void onFail(HashMap valuesIn) {
			}
		});
		
		placeHomescreenIcon();
    }
	
	/**
	 * Asks the launcher to add a home-screen shortcut that opens this activity; the "duplicate"
	 * extra is false.
	 */
	void placeHomescreenIcon() {
		Intent shortcutIntent = new Intent(getApplicationContext(), MainActivity.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra("duplicate", false);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher));
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);
	}
	
	protected void onResume() {
		Gdx.graphics.setContinuousRendering(true);
		super.onResume();
		PSGN.incrementActivity(this);
	}
	
	protected void onPause() {
		// Continuous rendering is switched off while the activity is paused and back on in
		// onResume.
		Gdx.graphics.setContinuousRendering(false);
		super.onPause();
		PSGN.decrementActivity(this);
	}
	
	@Override
	public void onStart() {
		running = true;
		super.onStart();
	}
	
	@Override
	public void onStop() {
		running = false;
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
	
	public String getModPath() {
		return MOD_PATH;
	}
	
	// Blocks the calling thread until the user answers the dialog
	public synchronized boolean requestModAccess() {
		// wait releases this monitor so the dialog listener can take it and notify. The method
		// must not run on the UI thread, because blocking that thread would stop the dialog from
		// ever being answered.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialog(DIALOG_MOD_WARNING);
			}
		});
		try {
			wait();
		}
		catch (InterruptedException e) {}
		return modsAllowed;
	}
	
	public void quit() {
		Gdx.app.exit();
	}
	
	public void destroyed() {}

	void finalizePayment() {
		if (paymentHandler == null) {
			Log.e(TAG, "paymentHandler not specified for finalizePayment()");
			return;
		}
		// Copied to a final local because the field is cleared below, before the runnable runs on
		// the game thread.
		final PaymentHandler handler = paymentHandler;
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				handler.onPaymentSuccessful();
			}
		});
		paymentHandler = null;
	}
	
	public void makePayment(IAP iap, PaymentHandler paymentHandler) {
		this.paymentHandler = paymentHandler;
		this.paymentIAP = iap;
		// A second call before a result arrives replaces the earlier handler.
		quabeliaMakePayment();
	}
	
	public void showAds() {
		if (!ADMOB_ALLOWED || isAdShown)
			return;
		runOnUiThread(new Runnable() {
			public void run() {
				RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// First show: isAdAtTop is false, so the ad goes to the bottom, and the next show
				// places it at the top.
				adParams.addRule(isAdAtTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
				isAdAtTop = !isAdAtTop;
				adView.setVisibility(View.VISIBLE);
				layout.addView(adView, adParams);
			}
		});
		// Set before the UI runnable runs, so a repeated call in between does not add the view
		// twice.
		isAdShown = true;
	}
	
	public void hideAds() {
		if (!isAdShown)
			return;
		runOnUiThread(new Runnable() {
			public void run() {
				adView.setVisibility(View.GONE);
				layout.removeView(adView);
			}
		});
    	isAdShown = false;
	}
	
	public boolean isAdsAvailable() {
		return ADMOB_ALLOWED;
	}
	
	void quabeliaMakePayment() {
		if (paymentHandler == null) {
			Log.e(TAG, "paymentHandler not specified for quabeliaMakePayment()");
			return;
		}
		Log.d(TAG, "Making QuabeLia payment: " + paymentIAP);
		int id;
		// Maps each IAP to a fixed PSGN item id; Ads and any other value share the default id.
		switch (paymentIAP) {
		case Coins:
			id = 2289;
			break;
		case Level:
			id = 2290;
			break;
		case Milk:
			id = 2291;
			break;
		case Ads:
		default:
			id = 2295;
			break;
		}
		final int itemId = id;
		// The result arrives later through onSuccess, onFail, onCancel or onRestore.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String,Object> values = new HashMap<String,Object>();
				values.put(PSGNConst.HASH_VALUES_PURCHASE_PSGN_ITEM_ID, itemId);
				PSGN.doAction(PSGNConst.PSGN_PURCHASE, values);
			}
		});
	}

	public void onCancel(HashMap<String,Object> values) {
		// Cancel, fail and restore all drop the handler, so onPaymentSuccessful is never called
		// for that purchase.
		paymentHandler = null;
	}

	public void onFail(HashMap<String,Object> values) {
		paymentHandler = null;
	}

	public void onRestore(HashMap<String,Object> values) {
		paymentHandler = null;
	}

	public void onSuccess(HashMap<String,Object> values) {
		finalizePayment();
	}
	
	public void showPublisherButton() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PSGN.doAction(PSGNConst.PSGN_SHOW_ICON);
			}
		});
	}
	
	public void hidePublisherButton() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PSGN.doAction(PSGNConst.PSGN_HIDE_ICON);
			}
		});
	}
	
	public void unlockAchievement(Achievement achievement) {
		Integer id;
		// Each listed constant maps to a fixed PSGN achievement id; any other value is logged and
		// nothing is sent.
		switch (achievement) {
		case BouncyBed: id = 1121; break;
		case PhonyPlant: id = 1122; break;
		case ComfyCouch: id = 1123; break;
		case YellowYarn: id = 1124; break;
		case DraftyDrapes: id = 1125; break;
		case PrettyPicture: id = 1126; break;
		case CozyCarpet: id = 1127; break;
		case ScratchingPost: id = 1128; break;
		case TallTV: id = 1129; break;
		case BestsellingBooks: id = 1130; break;
		case ClumsyClock: id = 1131; break;
		case DurableDoor: id = 1132; break;
		case GameConsole: id = 1133; break;
		case PricelessPlant: id = 1134; break;
		case FancyFan: id = 1135; break;
		case PlasticPlaque: id = 1136; break;
		case HardyHiFi: id = 1137; break;
		case SereneSkylight: id = 1147; break;
		case SergeantSniffles: id = 1138; break;
		case CaptainSniffles: id = 1139; break;
		case GeneralSniffles: id = 1140; break;
		case KingFisher: id = 1141; break;
		case FatCat: id = 1142; break;
		case Day4: id = 1143; break;
		case Day8: id = 1144; break;
		case Day12: id = 1145; break;
		case Day16: id = 1146; break;
		default: Log.e(TAG, "Unexpected achievement: " + achievement); return;
		}
		final Integer achievementId = id;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String,Object> values = new HashMap<String,Object>();
				values.put(PSGNConst.HASH_VALUES_ACHIEVEMENT_ID, achievementId);
				PSGN.doAction(PSGNConst.PSGN_ADD_ACHIEVEMENT, values);
			}
		});
	}
	
	public void postScore(final int score) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String,Object> values = new HashMap<String,Object>();
				// Scores always go to the same leaderboard id, unchanged from the caller.
				values.put(PSGNConst.HASH_VALUES_LEADERBOARD_ID, 281);
				values.put(PSGNConst.HASH_VALUES_LEADERBOARD_SCORE, score);
				PSGN.doAction(PSGNConst.PSGN_ADD_LEADERBOARD_SCORE, values);
			}
		});
	}
	
	public void openAchievementsWindow() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PSGN.doAction(PSGNConst.PSGN_DASHBOARD_MYPLAY);
			}
		});
	}
}
