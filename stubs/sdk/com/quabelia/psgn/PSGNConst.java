// Stand-in for the publisher SDK's constants (billing, achievements, leaderboard, floating icon).
package com.quabelia.psgn;

public class PSGNConst {
	public static final String PROPERTY_ICON_GRAVITY = "icon_gravity";
	public static final String PROPERTY_SECRET_KEY = "secret_key";

	public static final String PSGN_PURCHASE = "purchase";
	public static final String PSGN_SHOW_ICON = "show_icon";
	public static final String PSGN_HIDE_ICON = "hide_icon";
	public static final String PSGN_ADD_ACHIEVEMENT = "add_achievement";
	public static final String PSGN_ADD_LEADERBOARD_SCORE = "add_leaderboard_score";
	public static final String PSGN_DASHBOARD_MYPLAY = "dashboard_myplay";

	public static final String HASH_VALUES_PURCHASE_PSGN_ITEM_ID = "psgn_item_id";
	public static final String HASH_VALUES_ACHIEVEMENT_ID = "achievement_id";
	public static final String HASH_VALUES_LEADERBOARD_ID = "leaderboard_id";
	public static final String HASH_VALUES_LEADERBOARD_SCORE = "leaderboard_score";
}
