/*
 * After the obstacle rules accept a hit, the ship throws its helmet if it has one, or otherwise
 * drops a gear. A restarted world-transform animation is then installed on the map. A zero target
 * ID defaults to the obstacle type.
 */
package game9.grid.collisions;

import game9.grid.Constants;
import game9.grid.Grid;
import game9.grid.Ship;
import game9.grid.StaticObject;

import sengine.animation.Animation;
import sengine.audio.Audio;

public class SlowShipCollision extends ObstacleCollision {
    public final Animation worldTransformAnim;

    public SlowShipCollision(int tID, int uID,
        float xBuffer,
        Audio.Sound collisionSound,
        Animation worldTransformAnim
    ) {
        super(tID, uID == 0 ? Constants.TYPE_OBSTACLE : uID, xBuffer, collisionSound);
        this.worldTransformAnim = worldTransformAnim;
    }

    @Override protected boolean process(Ship ship, StaticObject object, Grid grid) {
        if (!super.process(ship, object, grid)) return false;
        if (ship.hasHelmet()) ship.throwHelmet(grid);
        else ship.reduceGear(grid);
        grid.map.worldTransformAnim = worldTransformAnim.start();
        grid.map.worldTransformAnim.reset();
        return true;
    }

    @Override public SlowShipCollision instantiate() {
        return new SlowShipCollision(tID, uID, xBuffer, collisionSound, worldTransformAnim);
    }
}
