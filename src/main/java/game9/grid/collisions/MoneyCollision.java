/*
 * Handles the ship hitting a money pickup. Once the obstacle rules destroy it, a collection
 * particle targeting the map's ship is attached to the UI at the pickup's grid position. The map's
 * score then grows by its daily bonus value.
 */
package game9.grid.collisions;

import game9.grid.CollectionParticle;
import game9.grid.Constants;
import game9.grid.Grid;
import game9.grid.Ship;
import game9.grid.StaticObject;

import sengine.audio.Audio;

public class MoneyCollision extends ObstacleCollision {
    final CollectionParticle.Base moneyParticle;

    public MoneyCollision(int tID, int uID, Audio.Sound collisionSound, CollectionParticle.Base moneyParticle) {
        // A buffer of -1 turns off the parent's position checks.
        super(tID, uID == 0 ? Constants.TYPE_MONEY : uID, -1, collisionSound);
        this.moneyParticle = moneyParticle;
    }

    @Override protected boolean process(Ship ship, StaticObject object, Grid grid) {
        if (!super.process(ship, object, grid)) return false;
        CollectionParticle coinCollectionParticle = new CollectionParticle(moneyParticle,
            object.getIX(grid),
            object.getIY(grid),
            grid.map.ship,
            0, 0
        );
        coinCollectionParticle.attach(grid.map.ui);
        grid.map.addScore(grid.map.scoreDailyBonus);
        return true;
    }

    @Override public MoneyCollision instantiate() {
        return new MoneyCollision(tID, uID, collisionSound, moneyParticle);
    }
}
