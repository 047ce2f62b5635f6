/*
 * Models a pickup that waits ahead of the ship. Once the ship comes within a set distance, it
 * plays a flip, shows a note and raises its target speed. It shows a warning if the ship passes it
 * uncollected, and on collection it spawns a particle that flies to the ship. Each instance copies
 * fixed physics values from its shared Base and samples its own scale, speeds and acceleration
 * from the Base ranges. process runs the trigger and warning checks and then eases xSpeed toward a
 * target. render draws the full or empty sprite with the current mirroring, while collected and
 * outOfMap end the object or reset it.
 */
package game9.grid;

import com.badlogic.gdx.math.Matrix4;

import sengine.animation.Animation;
import sengine.audio.Audio;
import sengine.calc.Range;
import sengine.graphics2d.Matrices;
import sengine.graphics2d.Sprite;

public class Collectible extends MapObject {
	/**
	 * Set when the ship comes within maxShipDistance or when the object is collected. It is
	 * cleared again only by outOfMap, when the object is far enough ahead of the ship.
	 */
	boolean triggered = false;
	/**
	 * Starts true, so the x scale is negated until a finished flip animation toggles it.
	 */
	boolean flipped = true;
	boolean collected = false;

	/**
	 * Becomes non-null when the warning fires, and that check gates the branch. The warning
	 * therefore appears at most once per object, even after outOfMap clears triggered.
	 */
	Note escapeNote = null;

	public final Base base;

	final Animation.Loop auxIdleAnim;
	final Animation.Instance flipAnim;
	final Animation.Loop idleAnim;
	final Animation.Loop fleeingAnim;

	/**
	 * renderScale and the speed fields are sampled once per instance in the constructor from the
	 * Base ranges.
	 */
	float renderScale;

	/**
	 * maxSpeed is the target after triggering and idleSpeed the target before it. currentMaxSpeed
	 * holds whichever one is in force and may be negated on collection.
	 */
	float maxSpeed;
	float idleSpeed;
	float currentMaxSpeed;
	float acceleration;

	public Collectible ( Base base, float x ) {
		this.base = base;
		type = base.type;
		if ( base.auxIdleAnim != null ) {
			auxIdleAnim = base.auxIdleAnim.loop ();
			auxIdleAnim.reset ();
			// A random start phase keeps instances spawned together from animating in step.
			auxIdleAnim.setProgress ( ( float ) Math.random () );
		} else {
			auxIdleAnim = null;
		}
		flipAnim = base.flipAnim.start ();
		idleAnim = base.idleAnim.loop ();
		idleAnim.reset ();
		idleAnim.setProgress ( ( float ) Math.random () );
		fleeingAnim = base.fleeingAnim.loop ();
		x2 = x1 = x0 = x;
		y2 = y1 = y0 = base.spawnY;
		renderScale = base.renderScale.generate ();
		maxSpeed = base.maxSpeed.generate ();
		idleSpeed = base.idleSpeed.generate ();
		// Speed starts at zero, and process then ramps it toward idleSpeed by at most acceleration
		// per call.
		currentMaxSpeed = idleSpeed;
		xSpeed = 0;
		acceleration = base.acceleration.generate ();
		w = base.w;
		h = base.h;
		r = base.r;
		yOffset = base.yOffset;
		waterDisplaced = base.waterDisplaced;
		submergedThreshold = base.submergedThreshold;
		gravity = base.gravity;
		waterResistanceX = base.waterResistanceX;
		waterResistanceY = base.waterResistanceY;
		buoyancy = base.buoyancy;
		destroyed = true;
		processEnabled = true;
	}

	@Override
	protected boolean recreate ( Grid grid ) {
		// Attaches to the map's object container through attachMapObject; release undoes this with
		// detachMapObject.
		grid.map.attachMapObject ( this, grid.map.map );
		return true;
	}

	@Override
	protected void process ( Grid grid, float gameTime ) {
		// first special triggering behavior and warning messages
		if ( !triggered ) {
			// Positive while the collectible is ahead of the ship. Example: maxShipDistance 5, x0
			// 12 and a ship at 8 give 4 < 5, so it triggers. A collectible already behind the ship
			// also passes this test.
			float xDelta = x0 - grid.map.ship.x0;
			if ( xDelta < base.maxShipDistance ) {
				// set state for change
				triggered = true;
				flipAnim.reset ();
				// trigger sound
				base.flipSound.play ();
				// fire off the big bad note
				alertedNote: {
					Note n = new Note ( base.alertedNote, x0, y0 + yOffset, grid.gameCamera );
					n.attach ( grid.map );
					// change for new behavior
					idleAnim.stop ();
					// Together with the idleAnim.stop above, this switches the animation and the
					// speed target at the same time. render uses fleeingAnim whenever idleAnim is
					// inactive.
					fleeingAnim.reset ();
					currentMaxSpeed = maxSpeed;
				}
			}
		} else if ( !collected && escapeNote == null ) {
			float xDelta = x0 - grid.map.ship.x0;
			// Becomes negative once the ship has moved past the collectible.
			if ( xDelta < 0 ) {
				escapeNote = new Note ( base.warningNote, x0, y0 + yOffset, grid.gameCamera );
				escapeNote.attach ( grid.map );
				// trigger noting sound
				base.warningSound.play ();
				// hide tutorials
				if ( grid.map.ui != null ) {
					// ui can be null, hence the guard before hiding tutorials.
					grid.map.ui.showTutorials ( false );
				}
			}
		}

		// then normal behavior
		float speedDelta = currentMaxSpeed - xSpeed;
		// Moves xSpeed toward currentMaxSpeed from either side by at most acceleration per call.
		// Example: xSpeed 0, target 3 and acceleration 1 give 1, 2, 3 and then no change. If the
		// target then becomes -3, xSpeed drops by 1 per call.
		if ( speedDelta != 0 ) {
			if ( speedDelta > 0 ) {
				if ( speedDelta > acceleration ) {
					speedDelta = acceleration;
				}
			} else {
				if ( speedDelta < -acceleration ) {
					speedDelta = -acceleration;
				}
			}
			xSpeed += speedDelta;
		}
	}

	@Override
	protected void render ( Grid grid, float renderRatio, float gameTime ) {
		Matrix4 m = Matrices.modelView;
		float x = getIX ( grid );
		float y = getIY ( grid );

		// base position
		Sprite mat;
		// An object kept in place after collection draws matEmpty instead of mat.
		if ( collected ) {
			mat = base.matEmpty;
		} else {
			mat = base.mat;
		}

		m.translate ( x, y, 0f );
		// A negative x scale mirrors the sprite horizontally while flipped is true.
		m.scale ( flipped ? -renderScale : renderScale, renderScale, renderScale );
		if ( flipAnim.isActive () ) {
			// A false return marks the flip's last frame. flipped toggles only then, so the
			// mirroring changes as the animation ends.
			if ( !flipAnim.updateAndApply ( mat, getRenderDeltaTime () ) ) { // last frame of flipping
				flipped = !flipped;
			}
		}
		if ( idleAnim.isActive () ) {
			idleAnim.updateAndApply ( mat, getRenderDeltaTime () );
		} else {
			fleeingAnim.updateAndApply ( mat, getRenderDeltaTime () );
		}
		mat.render ();

		// special case for top part such as pelican head
		if ( base.auxMat != null ) {
			// Multiplied after the translate and scale, so the auxiliary part inherits position
			// and mirroring. This branch also needs auxIdleAnim, which is built only when
			// base.auxIdleAnim is non-null.
			m.mul ( base.auxPosition );
			auxIdleAnim.updateAndApply ( base.auxMat, getRenderDeltaTime () );
			base.auxMat.render ();
		}
	}

	@Override
	protected void release ( Grid grid ) {
		grid.map.detachMapObject ( grid, this );
	}

	/**
	 * Does nothing if already collected or if the ship refuses the collection window. A refused
	 * call leaves the object uncollected for a later attempt.
	 */
	public void collected ( Grid grid ) {
		if ( !collected ) {
			// try to get the collection window
			if ( grid.map.ship.acquireCollectionWindow () ) {
				// trigger collection particle
				CollectionParticle p = new CollectionParticle ( base.collectionParticleBase, getIX ( grid ), getIY ( grid ), grid.map.ship, grid.map.ship.collectionX, grid.map.ship.collectionY );
				p.attach ( grid.map.map );
				// cleanup
				if ( escapeNote != null ) {
					escapeNote.detach ();
				}
				// Without an empty sprite the object is removed at once. With one it stays on the
				// map, marked collected.
				if ( base.matEmpty == null ) {
					detach ();
				} else {
					collected = true;
					if ( base.flipOnCollected ) {
						// If it was already fleeing, it flips back, reverses its speed target
						// (maxSpeed 4 becomes -4) and returns to the idle animation. If it was not
						// yet triggered, setting triggered keeps process from triggering it later.
						if ( triggered ) {
							flipAnim.reset ();
							currentMaxSpeed = -currentMaxSpeed;
							idleAnim.reset ();
							fleeingAnim.stop ();
						} else {
							triggered = true;
						}
					} else {
						triggered = true;
					}
				}
				// in all cases trigger the sounds
				base.collectedSound.play ( 1f, grid.map.getCollectiblesPitch () + 1 );
			}
		}
	}

	@Override
	protected void outOfMap ( Grid grid ) {
		// An object that is behind the ship, or already collected, is removed for good.
		if ( x0 < grid.map.ship.x0 || collected ) {
			detach ();
		} else {
			// got out behind too far, reset state
			float distance = x0 - grid.map.ship.x0;
			// Example: with an escape distance of 2, an object 3 ahead returns to its untriggered,
			// unflipped idle speed so it can trigger again; at 1.5 ahead nothing changes.
			if ( distance > grid.map.collectibleEscapeDistance ) {
				triggered = false;
				flipped = true;
				xSpeed = currentMaxSpeed = idleSpeed;
			}
		}
	}

	/**
	 * Shared template and spawner. Range fields are sampled per instance; the rest are copied into
	 * each Collectible.
	 */
	public static class Base extends GridMap.Section.ObjectSpawner {
		// animation and particle stuff
		public final int type;
		public final Sprite mat;
		public final Sprite matEmpty;
		public final Sprite auxMat;
		public final Matrix4 auxPosition;
		public final Animation auxIdleAnim;
		public final Animation flipAnim;
		public final Animation idleAnim;
		public final Animation fleeingAnim;
		public final CollectionParticle.Base collectionParticleBase;
		public final boolean flipOnCollected;
		public final float maxShipDistance;
		// variation
		public final Range renderScale;
		public final Range maxSpeed;
		public final Range idleSpeed;
		public final Range acceleration;
		// regular stuff
		public final float w;
		public final float h;
		public final float r;
		public final float yOffset;
		public final float waterDisplaced;
		public final float submergedThreshold;
		public final float gravity;
		public final float waterResistanceX;
		public final float waterResistanceY;
		public final float buoyancy;

		/**
		 * Every instance spawns at this y, whatever its spawn x.
		 */
		public final float spawnY;

		public final Note.Base alertedNote;
		public final Note.Base warningNote;
		public final Audio.Sound warningSound;
		public final Audio.Sound collectedSound;
		public final Audio.Sound flipSound;

		public Base ( boolean hasScore, int type, Sprite mat, Sprite matEmpty, Sprite auxMat, Matrix4 auxPosition, Animation auxIdleAnim, Animation flipAnim, Animation idleAnim, Animation fleeingAnim, CollectionParticle.Base collectionParticleBase, boolean flipOnCollected, float maxShipDistance, Range renderScale, Range maxSpeed, Range idleSpeed, Range acceleration, float w, float h, float r, float yOffset, float waterDisplaced, float submergedThreshold, float gravity, float waterResistanceX, float waterResistanceY, float buoyancy, float spawnY, Note.Base alertedNote, Note.Base warningNote, Audio.Sound warningSound, Audio.Sound collectedSound, Audio.Sound flipSound ) {
			// hasScore is only passed on to ObjectSpawner.
			super ( hasScore );
			this.type = type;
			this.mat = mat;
			this.matEmpty = matEmpty;
			this.auxMat = auxMat;
			this.auxPosition = auxPosition;
			this.auxIdleAnim = auxIdleAnim;
			this.flipAnim = flipAnim;
			this.idleAnim = idleAnim;
			this.fleeingAnim = fleeingAnim;
			this.collectionParticleBase = collectionParticleBase;
			this.flipOnCollected = flipOnCollected;
			this.maxShipDistance = maxShipDistance;
			this.renderScale = renderScale;
			this.maxSpeed = maxSpeed;
			this.idleSpeed = idleSpeed;
			this.acceleration = acceleration;
			this.w = w;
			this.h = h;
			this.r = r;
			this.yOffset = yOffset;
			this.waterDisplaced = waterDisplaced;
			this.submergedThreshold = submergedThreshold;
			this.gravity = gravity;
			this.waterResistanceX = waterResistanceX;
			this.waterResistanceY = waterResistanceY;
			this.buoyancy = buoyancy;
			this.spawnY = spawnY;
			this.alertedNote = alertedNote;
			this.warningNote = warningNote;
			this.warningSound = warningSound;
			this.collectedSound = collectedSound;
			this.flipSound = flipSound;
		}

		@Override
		public void spawn ( float x, Grid grid ) {
			// Each spawn builds a new instance and attaches it directly to grid.map.map.
			Collectible c = new Collectible ( this, x );
			c.attach ( grid.map.map );
		}
	}
}
