/*
 * Extends the obstacle rules for a deadly hit. Once the parent accepts and destroys the object,
 * and only if the ship's engine is not stopped, it places an explosion at the object's position
 * and freezes map time. It then pauses the music, playing a stop sound first if music was on, and
 * starts a fresh world-transform animation. When the nested explosion is released and the map
 * still exists, the ship throws its helmet and music resumes, or, with no helmet, the game ends;
 * either way map time resumes there.
 */
package game9.grid.collisions;

import game9.grid.Constants;
import game9.grid.Grid;
import game9.grid.ShaftExplosion;
import game9.grid.Ship;
import game9.grid.StaticObject;

import sengine.animation.Animation;
import sengine.audio.Audio;

public class ExplosionCollision extends ObstacleCollision {
    public final ShaftExplosion.Type explosionType;
    public final Animation worldTransformAnim;
    public final Audio.Sound stopMusicSound;

    public ExplosionCollision(int tID, int uID,
        float xBuffer,
        Audio.Sound collisionSound,
        ShaftExplosion.Type explosionType,
        Animation worldTransformAnim,
        Audio.Sound stopMusicSound
    ) {
        super(tID, uID == 0 ? Constants.TYPE_BOMB : uID, xBuffer, collisionSound);
        this.explosionType = explosionType;
        this.worldTransformAnim = worldTransformAnim;
        this.stopMusicSound = stopMusicSound;
    }

    @Override protected boolean process(Ship ship, StaticObject object, Grid grid) {
        // The engine check runs after the parent call, so a stopped ship still destroys the object
        // and plays its sound but triggers no explosion.
        if (!super.process(ship, object, grid) || ship.isEngineStopped()) return false;
        GameOverExplosion explosion = new GameOverExplosion(explosionType,
            object.x2,
            object.y2 + object.yOffset
        );
        explosion.attach(grid);
        grid.map.pauseTime();
        if (Audio.isMusicPlaying()) stopMusicSound.play();
        Audio.pauseMusic();
        grid.map.worldTransformAnim = worldTransformAnim.start();
        grid.map.worldTransformAnim.reset();
        return true;
    }

    @Override public ExplosionCollision instantiate() {
        return new ExplosionCollision(tID, uID, xBuffer, collisionSound, explosionType, worldTransformAnim, stopMusicSound);
    }

    static class GameOverExplosion extends ShaftExplosion {
        public GameOverExplosion(Type type, float x, float y) {
            super(type, x, y);
        }

        @Override
        protected void release(Grid grid) {
            if (grid.map != null) {
                if (grid.map.ship.hasHelmet()) {
                    grid.map.ship.throwHelmet(grid);
                    Audio.resumeMusic(true);
                } else grid.map.handler.gameOver(grid);
                grid.map.resumeTime(grid);
            }
        }
    }
}
