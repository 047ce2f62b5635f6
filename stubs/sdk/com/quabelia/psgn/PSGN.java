// Stand-in for the publisher SDK (billing, achievements, leaderboard, dashboard, floating icon).
// It reaches no server: it records what the game sent, and billing answers unpaid.
// Only a test's own call to answerPaid(true) makes a purchase report success.
package com.quabelia.psgn;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class PSGN {
	public static class Action {
		public final String action;
		public final HashMap<String,Object> values;

		Action(String action, HashMap<String,Object> values) {
			this.action = action;
			this.values = values;
		}
	}

	public static final HashMap<String,String> properties = new HashMap<String,String>();
	public static final ArrayList<Action> actions = new ArrayList<Action>();
	public static int activityCount = 0;
	public static boolean initialized = false;
	public static boolean iconShown = false;

	static PSGNBillingInterface billing = null;
	static boolean paid = false;

	/** For tests only: makes the next purchases answer paid (true) or unpaid (false, the default). */
	public static void answerPaid(boolean paid) {
		PSGN.paid = paid;
	}

	public static void setBilling(PSGNBillingInterface billing) {
		PSGN.billing = billing;
	}

	public static void setProperty(String key, String value, Activity activity) {
		properties.put(key, value);
	}

	public static void init(Activity activity, PSGNHandler handler) {
		initialized = true;
		handler.onComplete(new HashMap());
	}

	public static void incrementActivity(Activity activity) {
		activityCount++;
	}

	public static void decrementActivity(Activity activity) {
		activityCount--;
	}

	public static void doAction(String action) {
		doAction(action, new HashMap<String,Object>());
	}

	public static void doAction(String action, HashMap<String,Object> values) {
		actions.add(new Action(action, values));
		if (action.equals(PSGNConst.PSGN_SHOW_ICON))
			iconShown = true;
		else if (action.equals(PSGNConst.PSGN_HIDE_ICON))
			iconShown = false;
		else if (action.equals(PSGNConst.PSGN_PURCHASE) && billing != null) {
			if (paid)
				billing.onSuccess(values);
			else
				billing.onFail(values);
		}
	}
}
