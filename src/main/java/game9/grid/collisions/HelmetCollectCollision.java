/*
 * Handles the ship hitting a helmet pickup. The obstacle rules decide whether the hit counts. On
 * success, a collection particle starts at the pickup's grid position, targets the map's ship and
 * is attached to the map's UI. The ship receives the helmet only when that particle's release
 * runs, using this handler's helmet sprite and debris. The helmet is therefore granted by the
 * particle, not at the moment of impact.
 */
package game9.grid.collisions;

import game9.grid.CollectionParticle;
import game9.grid.Constants;
import game9.grid.Debris;
import game9.grid.Grid;
import game9.grid.MapObject;
import game9.grid.Ship;
import game9.grid.StaticObject;

import sengine.audio.Audio;
import sengine.graphics2d.Sprite;

public class HelmetCollectCollision extends ObstacleCollision {
    final Sprite helmetMat;
    final Debris.Base helmetDebris;
    final CollectionParticle.Base helmetCollectionParticle;

    public HelmetCollectCollision(int tID, int uID,
        Audio.Sound collisionSound,
        Sprite helmetMat,
        Debris.Base helmetDebris,
        CollectionParticle.Base helmetCollectionParticle
    ) {
        // Passing -1 as xBuffer skips the parent's position checks, so any touch that destroys the
        // pickup counts.
        super(tID, uID == 0 ? Constants.TYPE_HELMET : uID, -1, collisionSound);
        this.helmetMat = helmetMat;
        this.helmetDebris = helmetDebris;
        this.helmetCollectionParticle = helmetCollectionParticle;
    }

    @Override protected boolean process(Ship ship, StaticObject object, Grid grid) {
        if (!super.process(ship, object, grid)) return false;
        HelmetCollectionParticle particle = new HelmetCollectionParticle(
            helmetCollectionParticle,
            object.getIX(grid),
            object.getIY(grid),
            grid.map.ship,
            0, 0
        );
        particle.attach(grid.map.ui);
        return true;
    }

    @Override public HelmetCollectCollision instantiate() {
        return new HelmetCollectCollision(tID, uID, collisionSound, helmetMat, helmetDebris, helmetCollectionParticle);
    }

    /**
     * Left non-static so that release can read the enclosing handler's helmet sprite and debris.
     */
    class HelmetCollectionParticle extends CollectionParticle {
        public HelmetCollectionParticle(
            Base base,
            float x, float y,
            MapObject target, float targetOffsetX, float targetOffsetY
        ) {
            super(base, x, y, target, targetOffsetX, targetOffsetY);
        }

        @Override
        protected void release(Grid grid) {
            if (grid.map != null) grid.map.ship.takeHelmet(helmetMat, helmetDebris);
        }
    }
}
