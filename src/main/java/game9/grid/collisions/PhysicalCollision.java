/*
 * Pushes one of two colliding map objects by raising its speed to at least the configured jump
 * speeds, and only when both objects have nonzero gravity.
 */
package game9.grid.collisions;

import game9.grid.Grid;
import game9.grid.MapObject;

import sengine.game.CollisionTable;

public class PhysicalCollision extends CollisionTable.Handler<MapObject, MapObject, Grid> {
    public final float xJumpSpeed;
    public final float yJumpSpeed;

    public PhysicalCollision(int tID, int uID, float xJumpSpeed, float yJumpSpeed) {
        super(tID, uID);
        this.xJumpSpeed = xJumpSpeed;
        this.yJumpSpeed = yJumpSpeed;
    }

    @Override protected boolean process(MapObject t, MapObject u, Grid grid) {
        if (t.gravity == 0 || u.gravity == 0) return false;
        // The first object is pushed only if its y0 is larger and its waterHeight is positive;
        // otherwise the second one is.
        MapObject affected = (t.y0 > u.y0 && t.waterHeight > 0) ? t : u;
        // Each speed is clamped in one direction only. With a jump speed of 5, a speed of 2
        // becomes 5 and 8 stays. With -5, -2 becomes -5. A zero jump speed caps positive speeds at
        // 0.
        if (xJumpSpeed > 0) {
            if (affected.xSpeed < xJumpSpeed) affected.xSpeed = xJumpSpeed;
        } else {
            if (affected.xSpeed > xJumpSpeed) affected.xSpeed = xJumpSpeed;
        }
        if (yJumpSpeed > 0) {
            if (affected.ySpeed < yJumpSpeed) affected.ySpeed = yJumpSpeed;
        } else {
            if (affected.ySpeed > yJumpSpeed) affected.ySpeed = yJumpSpeed;
        }
        return true;
    }

    @Override public PhysicalCollision instantiate() {
        return new PhysicalCollision(tID, uID, xJumpSpeed, yJumpSpeed);
    }
}
