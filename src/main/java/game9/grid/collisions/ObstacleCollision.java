/*
 * Base handler for the ship striking a static object. It optionally filters by relative position,
 * then asks the object to destroy itself at the ship's horizontal speed, and plays the sound only
 * if it did.
 */
package game9.grid.collisions;

import game9.grid.Constants;
import game9.grid.Grid;
import game9.grid.Ship;
import game9.grid.StaticObject;

import sengine.audio.Audio;
import sengine.game.CollisionTable;

public class ObstacleCollision extends CollisionTable.Handler<Ship, StaticObject, Grid> {
    public final float xBuffer;
    public final Audio.Sound collisionSound;

    public ObstacleCollision(
        int tID, int uID,
        float xBuffer,
        Audio.Sound collisionSound
    ) {
        super(tID == 0 ? Constants.TYPE_SHIP : tID, uID);
        this.xBuffer = xBuffer;
        this.collisionSound = collisionSound;
    }

    @Override protected boolean process(Ship ship, StaticObject object, Grid grid) {
        // With a positive buffer, a hit counts only if the ship is not past the object, at most
        // object.h above it, and close enough. For example, x0 values 10 and 12 with buffer 3 give
        // xSpace 5, which is rejected when the two widths sum below 5.
        if (xBuffer > 0) {
            if (ship.x0 > object.x0) return false;
            float height = ship.y0 - object.y0;
            if (height > object.h) return false;
            float xSpace = Math.abs(ship.x0 - object.x0) + xBuffer;
            if (xSpace > ship.w + object.w) return false;
        }
        if (object.destroy(ship.xSpeed, grid)) {
            collisionSound.play();
            return true;
        } else return false;
    }

    @Override public ObstacleCollision instantiate() {
        return new ObstacleCollision(tID, uID, xBuffer, collisionSound);
    }
}
