/*
 * Handles a ship touching a collectible by calling the collectible's collected method with the
 * grid. A zero in either constructor ID falls back to the ship or collectible type constant.
 */
package game9.grid.collisions;

import game9.grid.Collectible;
import game9.grid.Constants;
import game9.grid.Grid;
import game9.grid.Ship;

import sengine.game.CollisionTable;

public class CollectibleCollision extends CollisionTable.Handler<Ship, Collectible, Grid> {
    public CollectibleCollision(int tID, int uID) {
        super(tID == 0 ? Constants.TYPE_SHIP : tID, uID == 0 ? Constants.TYPE_COLLECTIBLE : uID);
    }

    @Override protected boolean process(Ship ship, Collectible collectible, Grid grid) {
        collectible.collected(grid);
        return true;
    }

    @Override public CollectibleCollision instantiate() {
        return new CollectibleCollision(tID, uID);
    }
}
