/*
 * Holds shared state for objects moving in a GridMap: the current position (x1, y1), the previous
 * step's (x2, y2), speeds and water physics values, with getIX and getIY interpolating between the
 * two positions.
 */
package game9.grid;

import sengine.Entity;

public abstract class MapObject extends Entity<Grid> {
	public float r, x0, y0, x1, y1, x2, y2, w, h;

	boolean isInMap = false;

	public float ySpeed = 0, xSpeed = 0;

	public float yOffset = 0;

	public float waterHeight = 0;
	float waterDisplaced = 0.1f;

	float submergedThreshold = .3f;

	public float gravity = 0.006f, waterResistanceX = 0, waterResistanceY = 0.32f, buoyancy = .028f;

	int type;

	protected abstract void outOfMap(Grid scr);

	@Override
	public void detach() {
		super.detach();

		isInMap = false;
		// Setting the previous position onto the current one stops interpolation from sweeping the
		// object across the map.
		x2 = x1;
		y2 = y1;
	}

	public float getIY(Grid screen) {
		// With y2 1, y1 2 and a render ratio of 0.25 this gives 1.25 plus yOffset.
		return y2 + (y1 - y2) * screen.map.getRenderTimeR() + yOffset;
	}

	public float getIX(Grid screen) {
		return x2 + (x1 - x2) * screen.map.getRenderTimeR();
	}
}
