/*
 * Integer codes tagging map objects by kind through their type field, plus indices naming the
 * background, UI and overlay touch layers.
 */
package game9.grid;

public class Constants {
	public static final int TYPE_SHIP = 1;
	public static final int TYPE_COLLECTIBLE = 2;
	public static final int TYPE_OBSTACLE = 3;
	public static final int TYPE_BOMB = 4;
	public static final int TYPE_DEBRIS = 5;
	public static final int TYPE_COLLECTOR = 6;
	public static final int TYPE_MONEY = 7;
	public static final int TYPE_HELMET = 8;

	public static final int TOUCHABLE_BG = 0, TOUCHABLE_UI = 1, TOUCHABLE_OVERLAY = 2;
}
