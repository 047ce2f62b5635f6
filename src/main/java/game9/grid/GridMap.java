/*
 * Runs a side-scrolling water level in which a ring of water tiles is simulated as a
 * one-dimensional fluid, map objects are moved by gravity, buoyancy and drag, and overlapping
 * pairs go to a collision table. Each process tick eases the camera toward the focus object, steps
 * the water and objects, generates sections up to a buffer past the view, then checks the
 * level-end and score timers. Render interpolates the camera and the water heights between the
 * last two ticks. Each level sets a point quota (tankMax) from its queued sections, and
 * collectPoint fills it. endLevel then advances the day or calls the handler's gameOver, while
 * TimeControl zeroes the time multiplier when paused and ramps it back along timeRegainGraph once
 * attached.
 */
package game9.grid;

import com.evmerex.game9.Game;
import com.badlogic.gdx.graphics.GL20;

import java.util.ArrayList;
import java.util.LinkedList;

import sengine.Entity;
import sengine.Sys;
import sengine.animation.Animation;
import sengine.calc.Graph;
import sengine.calc.Range;
import sengine.calc.SetRandomizedSelector;
import sengine.game.CollisionTable;
import sengine.graphics2d.Material;
import sengine.graphics2d.Matrices;
import sengine.graphics2d.Mesh;

public class GridMap extends Entity<Grid> {
	
	static final String TAG = "GridMap";
	
	
	/**
	 * Owner callbacks; gameOver is invoked from endLevel when the level quota is missed.
	 */
	public static interface Handler {
		
		public GridMap spawn(Grid grid, boolean showIntro);
		
		public void gameOver(Grid grid);
		
	}
	
	/**
	 * Per-day settings that setLevel reads to queue sections, size the quota, schedule the level
	 * end and pick music.
	 */
	public static class Level {
		
		public final SetRandomizedSelector<Section> generator;
		public final Section.ObjectSpawner[] spawners;
		public final float tLateCollectionTime;
		public final float tFastCollectionTime;
		public final float tLevelTime;
		/**
		 * Fraction of reachable points that becomes the quota: setLevel rounds p * accuracy, so 40
		 * points at 0.75 gives tankMax 30.
		 */
		public final float accuracy;
		public final float collectibleEscapeDistance;
		public final String music;
		
		public Level(SetRandomizedSelector<Section> generator,
				Section.ObjectSpawner[] spawners,
				float tLateCollectionTime,
				float tFastCollectionTime,
				float tLevelTime,
				float accuracy,
				float collectibleEscapeDistance,
				String music) {
			this.generator = generator;
			this.spawners = spawners;
			this.tLateCollectionTime = tLateCollectionTime;
			this.tFastCollectionTime = tFastCollectionTime;
			this.tLevelTime = tLevelTime;
			this.accuracy = accuracy;
			this.collectibleEscapeDistance = collectibleEscapeDistance;
			this.music = music;
		}
		
	}
	
	/**
	 * A block of rows, one spawn count per spawner in each row, laid out width apart along x.
	 */
	public static class Section {
		
		/**
		 * Range from which selectSection draws how many times this section repeats before another
		 * is picked.
		 */
		public final Range repitations;
		public final float width;
		public final int[] sequence;
		public final int maxScore;
		
		public Section(Range repitations,
				float width,
				boolean[] scoreObject,
				int[] sequence) {
			this.repitations = repitations;
			this.width = width;
			this.sequence = sequence;
			int c, s;
			int score = 0;
			// sequence holds one spawn count per spawner for each row
			for ( c = 0; c < sequence.length; ) {
				// Each pass of the inner loop consumes one row; with scoreObject {true,false} and
				// sequence {2,1,3,0}, maxScore is 2+3 = 5.
				for ( s = 0; s < scoreObject.length; s++, c++ ) {
					if ( scoreObject[s] ) score += sequence[c];
				}
			}
			maxScore = score;
		}
		
		/**
		 * Spawns each row at startX, advances by width per row and returns the x after the last
		 * row, so three rows of width 0.5 from 2 return 3.5; with spawnScoreObjects false,
		 * spawners flagged hasScore are skipped.
		 */
		public float populate(float startX, Grid grid, ObjectSpawner[] spawners, boolean spawnScoreObjects) {
			int c, s, i;
			ObjectSpawner spawner;
			for ( c = 0; c < sequence.length; startX += width ) {
				for ( s = 0; s < spawners.length; s++, c++ ) {
					spawner = spawners[s];
					if ( spawnScoreObjects || !spawner.hasScore ) {
						for ( i = 0; i < sequence[c]; i++ ) {
							spawner.spawn(startX, grid);
						}
					}
				}
			}
			return startX;
		}
		
		public static abstract class ObjectSpawner {
			
			public final boolean hasScore;
			
			public ObjectSpawner(boolean hasScore) {
				this.hasScore = hasScore;
			}
			
			public abstract void spawn(float startX, Grid grid);
			
		}
	}
	
	public final Handler handler;
	
	/**
	 * Offset added to the focus object's x to get the camera target.
	 */
	public final float cameraXFocusOffset;
	/**
	 * Base easing factor per tick, to which the focus object's xSpeed is added.
	 */
	public final float cameraXMinAcqSpeed;
	/**
	 * Distance beyond the right view edge that processMapGeneration keeps filled.
	 */
	public final float mapBufferSize;
	public final String musicName; 
	
	public final Group bg;
	public final Group map;
	public final Group fg;
	
	public final IngameUI ui;
	
	public final int numTiles;
	public final float waterMatUScale, waterMatVScale;
	public final float refractionMatUScale, refractionMatVScale;
	/**
	 * cCameraX1 is this tick's camera x and cCameraX2 the previous tick's; render blends between
	 * them.
	 */
	public float cCameraX1 = 0.5f, cCameraX2 = 0.5f;
	/**
	 * startX and endX bound the water strip in world x; startU grows with scrolling so the texture
	 * stays fixed to the world.
	 */
	float startX = 0, endX = 0, startU = 0;
	/**
	 * Ring index of the leftmost tile; scrolling rotates this index instead of shifting the
	 * arrays.
	 */
	int firstTileIndex = 0;

	/**
	 * volume is water above minVolume, v the flow from each tile to the next, floatingVolume and
	 * submergedVolume decaying displacement from objects, height1 this tick's heights and height2
	 * last tick's.
	 */
	final float[] volume, v, floatingVolume, submergedVolume, height1, height2;
	final float widthHalf;
	public final float minVolume, tileWidth;
	public final Mesh mat, refractionMat;
	float liquidity, decay;
	
	final ArrayList<MapObject> objs = new ArrayList<MapObject>();
	final CollisionTable collisionTable = new CollisionTable();
	MapObject cameraFocus;
	
	float tLevelEndScheduled;
	float tFastCollectionTime, tLateCollectionTime;
	float collectibleEscapeDistance;
	float generatedX = 0;
	Level level;
	Section section;
	/**
	 * Sections populated before generation falls back to repeating the current section.
	 */
	final LinkedList<Section> queue = new LinkedList<Section>();
	int repitations = 0, maxRepitations = 0;
	
	public final Particle.Base splashParticles;
	public final Ship ship;
	public final CollectorShip collectorShip;
	
	public final Level[] levels;
	public final float speedIncrementPerDay, speedStarting, speedMax;
	public final float collectiblesMaxPitchAdded;
	public final int scoreAddition;
	public final int scoreStart;
	public final int scoreDailyBonus;
	public final float tScoreInterval;
	
	public final Graph timeRegainGraph;
	
	int score = 0;
	int totalPoints = 0;
	
	/**
	 * levelPoints counts points this level; currentTank mirrors it and triggers the collector ship
	 * at tankMax.
	 */
	int levelPoints = 0;
	int currentTank = 0;
	int tankMax = 0;
	
	int day = 0;
	float tScoreScheduled = 0;
	
	/**
	 * Multiplier the map should run at; timeMultiplier differs from it only while a TimeControl
	 * exists.
	 */
	float expectedTimeMultiplier = 1f;
	TimeControl timeControl = null;
	
	public Animation.Handler worldTransformAnim = null;
	
	public GridMap(String musicName, 
			Handler handler,
			
			float cameraXFocusOffset,
			float cameraXMinAcqSpeed,
			float mapBufferSize,
			float mapStartX,
			
			IngameUI ui,
			
			Material waterMaterial,
			float waterMatUScale,
			float waterMatVScale,
			
			Material refractionMaterial,
			float refractionMatUScale,
			float refractionMatVScale,
			
			float tileWidth,
			float bufferWidth,
			float waterHeight,
			float minHeight,
			float liquidity,
			float decay,
			
			Particle.Base splashParticles,
			Ship ship,
			CollectorShip collectorShip,
			Level[] levels,
			float speedIncrementPerDay,
			float speedStarting,
			float speedMax,
			
			CollisionTable.Handler<?, ?, ?>[] handlers,
			float collectiblesMaxPitchAdded,
			int scoreAddition,
			int scoreStart,
			int scoreDailyBonus,
			float tScoreInterval,
			
			Graph timeRegainGraph) {
		
		this.musicName = musicName;
		this.handler = handler;
		
		this.cameraXFocusOffset = cameraXFocusOffset;
		this.cameraXMinAcqSpeed = cameraXMinAcqSpeed;
		this.mapBufferSize = mapBufferSize;
		
		generatedX = mapStartX;
		
		bg = new Group();
		bg.attach(this);
		
		map = new Group();
		map.attach(this);
		
		fg = new Group();
		fg.attach(this);
		
		WaterRenderer waterRenderer = new WaterRenderer();
		waterRenderer.attach(this);
		
		this.ui = ui;
		if ( this.ui != null ) ui.attach(this);
		
		// Tiles cover the unit view plus bufferWidth, plus one; tileWidth 0.25 and bufferWidth 0.5
		// give 1.5/0.25 + 1 = 7 tiles.
		numTiles = (int)( (1f + bufferWidth) / tileWidth ) + 1;
		this.waterMatUScale = waterMatUScale;
		this.waterMatVScale = waterMatVScale;
		this.refractionMatUScale = refractionMatUScale;
		this.refractionMatVScale = refractionMatVScale;

		volume = new float[numTiles];
		v = new float[numTiles];
		floatingVolume = new float[numTiles];
		submergedVolume = new float[numTiles];
		height1 = new float[numTiles];
		height2 = new float[numTiles];
		// The strip is centred on x 0.5; widthHalf 0.75 gives startX -0.25 and endX 1.25.
		widthHalf = ( 1f + bufferWidth ) * 0.5f;
		minVolume = minHeight;
		this.tileWidth = tileWidth;
		float x = 0.5f - widthHalf;
		startX = x;
		endX = startX + widthHalf * 2f;
		int c, i;
		// Volume is stored above minHeight, so each height is minHeight plus volume.
		float realWaterVolume = waterHeight - minHeight;
		for ( c = 0; c < numTiles; c++ ) {
			volume[c] = realWaterVolume;
			float f = volume[c] + minHeight;
			height1[c] = f;
			height2[c] = f;
			
			x += tileWidth;
		}
		
		// Two vertices per tile in a triangle strip: the even one is the surface, whose y
		// WaterRenderer sets each frame, and the odd one sits at y 0.
		mat = new Mesh(numTiles * 2, GL20.GL_TRIANGLE_STRIP, false);
		mat.setMaterial(waterMaterial);
		refractionMat = new Mesh(numTiles * 2, GL20.GL_TRIANGLE_STRIP, false);
		refractionMat.setMaterial(refractionMaterial);
		
		i = 0;
		for ( c = 0; c < numTiles; c++ ) {
			refractionMat.vertices[refractionMat.indexV(i)]
					= mat.vertices[mat.indexV(i)]
					= 0;
				i++;
			refractionMat.vertices[refractionMat.indexY(i)]
					= mat.vertices[mat.indexY(i)]
					= 0;
			// The bottom vertex takes the full v scale and the surface vertex v 0, so the texture
			// spans the column vertically.
			mat.vertices[mat.indexV(i)] = waterMatVScale;
			refractionMat.vertices[refractionMat.indexV(i)] = refractionMatVScale;
				i++;
		}
		
		this.liquidity = liquidity;
		this.decay = decay;
		
		// Fills x and u for the initial, unscrolled strip.
		updateWaterTileMeshesX();
		
		this.splashParticles = splashParticles;
		this.ship = ship;
		if ( this.ship != null ) {
			this.ship.detach();
			// Reparents the ship under the map group.
			this.ship.attach(this.map);
		}
		this.collectorShip = collectorShip;
		
		this.levels = levels;
		this.speedIncrementPerDay = speedIncrementPerDay;
		this.speedStarting = speedStarting;
		this.speedMax = speedMax;
		
		// collide later dispatches on the pair of object types through these handlers.
		for ( CollisionTable.Handler<?, ?, ?> h : handlers ) {
			this.collisionTable.registerHandler(h);
		}
		
		this.collectiblesMaxPitchAdded = collectiblesMaxPitchAdded;
		this.scoreAddition = scoreAddition;
		this.scoreStart = scoreStart;
		this.scoreDailyBonus = scoreDailyBonus;
		this.tScoreInterval = tScoreInterval;
		
		this.timeRegainGraph = timeRegainGraph;
		
		processEnabled = true;
		wrapEnabled = true;
		destroyed = true;
		
	}
	
	/**
	 * A paused map has a TimeControl that is not attached; an attached one (mid-ramp) is replaced
	 * by a fresh detached one, and an already detached one is left as is. Constructing TimeControl
	 * zeroes timeMultiplier.
	 */
	public void pauseTime() {
		if ( timeControl != null ) {
			if ( timeControl.isAttached() ) {
				this.timeControl.detach();
				timeControl = new TimeControl();
			}
		} else {
			timeControl = new TimeControl();
		}
	}
	
	public boolean isPaused() {
		return ( this.timeControl != null && !this.timeControl.isAttached() );
	}
	
	/**
	 * Attaching starts the ramp back to expectedTimeMultiplier; with no TimeControl nothing
	 * happens.
	 */
	public void resumeTime(Grid grid) {
		if ( this.timeControl != null ) {
			this.timeControl.attach(grid);
		}
	}
	
	/**
	 * While a TimeControl exists, the new value is applied by it during or at the end of the ramp
	 * instead of here.
	 */
	public void setExpectedTimeMultiplier(float newTimeMultiplier) {
		expectedTimeMultiplier = newTimeMultiplier;
		if ( timeControl == null ) {
			this.timeMultiplier = this.expectedTimeMultiplier;
		}
	}
	
	public int countNumObjects(int type) {
		int c;
		int n = 0;
		for ( c = 0; c < objs.size(); c++ ) {
			if ( objs.get(c).type == type ) n++;
		}
		return n;
	}
	
	/**
	 * Picks a section and draws its repeat count; the counter restarts at zero.
	 */
	public void selectSection(Level level) {
		this.section = level.generator.select();
		this.repitations = 0;
		this.maxRepitations = this.section.repitations.generateInt();
	}
	
	public void setLevel(Grid grid, Level level) {
		// a becomes the distance the ship will travel during the level, minus what is already
		// generated ahead of it.
		float a = this.ship.calculateEstimatedDistance(level.tLevelTime);
		a -= this.generatedX - this.ship.x0;
		int p, sp = countNumObjects(Constants.TYPE_COLLECTIBLE);
		p = sp;
		
		selectSection(level);
		
		// Queues sections until that distance is covered and at least one point is available; rows
		// per section are sequence.length / spawners.length in integer division.
		while ( a > 0 || p == 0 ) {
			this.queue.add(this.section);
			p += this.section.maxScore;
			a -= this.section.sequence.length / level.spawners.length * this.section.width;
			repitations++;
			if ( repitations >= maxRepitations ) selectSection(level);
		}
		// Drops leading queued sections whose points are covered by collectibles already in the
		// map. With sp 7 and sections of 3, two are popped (7-3 = 4, 4-3 = 1) and the third stops
		// the loop (1-3 = -2), so p falls by 6.
		if ( sp > 0 ) {
			while ( !this.queue.isEmpty() ) {
				int d = this.queue.peek().maxScore;
				sp -= d;
				if ( sp <= 0 ) break;
				this.queue.pop();
				p -= d;
			}
		}
		p = Math.round(p * level.accuracy);
		
		this.tLevelEndScheduled = getRenderTime() + level.tLevelTime * expectedTimeMultiplier;
		this.tFastCollectionTime = level.tFastCollectionTime;
		this.tLateCollectionTime = level.tLateCollectionTime;
		this.collectibleEscapeDistance = level.collectibleEscapeDistance;
		
		this.currentTank = 0;
		this.levelPoints = 0;
		this.tankMax = p;
		
		grid.playMusic(level.music);
	}
	
	public void setLevel(Grid grid, int newLevel) {
		if ( newLevel < 0 ) newLevel = 0;
		else if ( newLevel >= this.levels.length ) newLevel = this.levels.length - 1;
		this.level = this.levels[newLevel];
		setLevel(grid, this.level);
	}
	
	public void nextLevel(Grid grid) {
		this.day++;
		if ( this.ui != null ) this.ui.setDay(this.day, grid);
		// day starts at 0, so the first call sets day 1 and loads levels[0].
		setLevel(grid, day - 1);
		
		// Speed grows linearly per day and is capped: starting 1, increment 0.1 and max 1.5 give
		// 1.2 on day 3 and 1.5 from day 6.
		float s = this.speedStarting + ( this.day - 1 ) * this.speedIncrementPerDay;
		if ( s > this.speedMax ) s = this.speedMax;
		setExpectedTimeMultiplier(s);
		
		this.tScoreScheduled = getRenderTime() + this.tScoreInterval * expectedTimeMultiplier;
	}

	public void stopLevel() {
		// Float.MAX_VALUE keeps both timer checks in process from ever firing.
		this.tLevelEndScheduled = Float.MAX_VALUE;
		this.tScoreScheduled = Float.MAX_VALUE;
		this.collectorShip.goOffScreen();
	}
	
	public boolean isLevelPassed() {
		return levelPoints >= tankMax;
	}
	
	public void endLevel(Grid grid) {
		if ( this.levelPoints < this.tankMax ) {
			this.tLevelEndScheduled = Float.MAX_VALUE;
			Sys.debug(TAG, "Level failed: " + levelPoints + " " + tankMax);
			
			this.handler.gameOver(grid);
			this.ui.hideCountOverlay(false);
		} else {
			this.nextLevel(grid);
			this.ui.hideCountOverlay(true);
		}
	}
	
	public void addScore(int addition) {
		this.score += addition;
		if (this.ui != null)
			this.ui.announceScore();
	}
	
	/**
	 * Points beyond the quota are ignored; filling the tank attaches the collector ship.
	 */
	public void collectPoint() {
		if ( levelPoints < tankMax ) {
			currentTank++;
			levelPoints++;
			totalPoints++;
			if ( currentTank >= tankMax ) {
				currentTank = tankMax;
				if ( this.collectorShip != null ) this.collectorShip.attach(this.map, 0);
			}
		}
	}
	
	public float getCollectiblesPitch() {
		// Rises from 0 to the maximum as the quota fills, so 15 of 30 points at a maximum of 0.5
		// gives 0.25.
		return this.collectiblesMaxPitchAdded * levelPoints / tankMax;
	}
	
	public float getSuctionPitch() {
		int i = ( currentTank > tankMax ) ? tankMax : currentTank;
		return this.collectiblesMaxPitchAdded * i / tankMax;
	}
	
	public void attachMapObject(MapObject o, Entity<?> parent) {
		// isInMap prevents adding the same object twice.
		if ( !o.isInMap ) {
			objs.add(o);
			o.isInMap = true;
		}
	}
	
	/**
	 * Removal is posted rather than done here. Collision handlers and outOfMap run while
	 * processWaterTilesAndObjects indexes objs by a size captured up front.
	 */
	public void detachMapObject(Grid grid, final MapObject o) {
		// isInMap clears at once, but the object stays in objs, and in any pass already running,
		// until the posted message runs.
		o.isInMap = false;
		if ( objs.contains(o) ) grid.postMessage(new Runnable() {
			@Override
			public void run() {
				objs.remove(o);
			}
		});
	}
	
	public void pause(Grid grid) {
		if ( this.ui != null ) {
			this.ui.pauseButton.activated(grid);
		}
	}
	
	@Override
	protected boolean recreate(Grid grid) {
		// Setup runs only on the first creation; later recreate calls return false.
		if ( day == 0 ) {
			
			if ( this.cameraFocus == null ) this.cameraFocus = this.ship;
			// Snaps both camera samples to the target so the first frame does not interpolate from
			// a stale position.
			grid.gameCamera.position.x
					= this.cCameraX1
					= this.cCameraX2
					= this.cameraFocus.x1 + this.cameraXFocusOffset;
			
			if ( collectorShip != null ) {
				this.collectorShip.detach();
				this.collectorShip.showIntro = true;
				this.collectorShip.attach(this.map, 0);
			}
			
			this.nextLevel(grid);
			grid.map = this;
			return true;
		}
		return false;
	}
	
	/**
	 * Writes x and u left to right in screen order; WaterRenderer fills slot c with the height of
	 * ring tile firstTileIndex + c.
	 */
	void updateWaterTileMeshesX() {
		int c;
		float x = startX, u = startU;
		int i = 0;
		for ( c = 0; c < numTiles; c++ ) {
			refractionMat.vertices[refractionMat.indexX(i)]
					= mat.vertices[mat.indexX(i)]
					= x;
			mat.vertices[mat.indexU(i)] = waterMatUScale * u;
			refractionMat.vertices[refractionMat.indexU(i)] = refractionMatUScale * u;
			i++;
			refractionMat.vertices[refractionMat.indexX(i)]
					= mat.vertices[mat.indexX(i)]
					= x;
			mat.vertices[mat.indexU(i)] = waterMatUScale * u;
			refractionMat.vertices[refractionMat.indexU(i)] = refractionMatUScale * u;
			i++;
			x += tileWidth;
			u += tileWidth;
		}
	}
	
	void processWaterTilesAndObjects(Grid grid) {
		boolean requireMeshXUpdate = false;
		
		// Shifts the strip one tile at a time until it reaches the view's right edge; the tile
		// wrapping round keeps its water state.
		while ( grid.gameCamera.position.x + widthHalf > endX ) {
			firstTileIndex = ( firstTileIndex + 1 ) % numTiles;
			startX += tileWidth;
			endX += tileWidth;
			startU += tileWidth;
			requireMeshXUpdate = true;
		}
		
		if ( requireMeshXUpdate ) {
			updateWaterTileMeshesX();
		}
		
		int c;
		for ( c = 0; c < numTiles; c++ ) {
			// Keeps last tick's heights for render-time interpolation.
			this.height2[c] = this.height1[c];
		}
		
		MapObject o, t, u;
		int a, b;
		float xDelta, yDelta;
		// Size is taken once, so objects added during this pass are handled next tick.
		int size = objs.size();
		
		for ( c = 0; c < size; c++ ) {
			o = objs.get(c);
			
			o.x2 = o.x1;
			o.y2 = o.y1;
			
			// Below a multiplier of 1 the object moves only partway from x1 toward its target x0.
			if ( o.timeMultiplier < 1 ) {
				o.x1 += ( o.x0 - o.x1 ) * o.timeMultiplier;
				o.y1 += ( o.y0 - o.y1 ) * o.timeMultiplier;
			} else {
				o.x1 = o.x0;
				o.y1 = o.y0;
			}
		}
		
		for ( c = 0; c < size; c++ ) {
			o = objs.get(c);
			
			float diff, zratio, cvol = 0, vrat, crat, waterVolumeLeft, samples = 0;
			// leftEdge is advanced before use, so the first sample lies half a tile right of
			// startX.
			float leftEdge = startX - tileWidth / 2;
			
			float x = o.x1, objectR;
			// At least one tile wide, so small objects still sample the water.
			if ( o.r < tileWidth ) objectR = tileWidth;
			else objectR = o.r;
			// Keeps the sampling x inside the strip near the right edge.
			if ( o.r + x > endX ) x = endX - o.r; 
			for ( b = 0; b < numTiles; b++ ) {
				a = ( firstTileIndex + b ) % numTiles;
				
				leftEdge += tileWidth;
				
				vrat = height1[a];
				
				xDelta = x - leftEdge;
				if ( xDelta < 0 ) xDelta = -xDelta;
				yDelta = vrat - ( o.y1 - o.r );
				// Skips tiles beyond horizontal reach and tiles whose surface is below the
				// object's bottom, y1 - r.
				if ( xDelta > objectR || yDelta < 0 ) continue;
				
				cvol += vrat;
				samples++;
				
				// Displacement falls off linearly with distance, from the full waterDisplaced at
				// the centre to zero at r.
				waterVolumeLeft = (( o.r - xDelta ) / o.r) * o.waterDisplaced;
				// Depth of water above the object's bottom as a fraction of its diameter, capped
				// at 1.
				zratio = yDelta / ( o.r * 2 );
				
				if (zratio >  1) zratio = 1;
				crat = 0;
				// Past the threshold the share is split: threshold 0.5 and zratio 0.75 remap to
				// 0.5, so half goes to submergedVolume, which raises the surface, and half to
				// floatingVolume.
				if ( zratio > o.submergedThreshold ) {
					diff = zratio - o.submergedThreshold;
					zratio = diff / ( 1 - o.submergedThreshold );
					
					crat = (( o.r - xDelta ) / o.r) * o.waterDisplaced * zratio;
					waterVolumeLeft = (( o.r - xDelta ) / o.r) * o.waterDisplaced * ( 1 - zratio );
				}
				
				// Takes the maximum over objects, so overlapping objects do not stack
				// displacement.
				if ( floatingVolume[a] < waterVolumeLeft ) floatingVolume[a] = waterVolumeLeft;
				if ( submergedVolume[a] < crat ) submergedVolume[a] = crat;
			}
			
			o.ySpeed -= o.gravity;
			
			if ( samples > 0 ) {
				cvol /= samples;
				// Mean depth above the bottom in diameters: mean height 1.2, bottom 1.0 and r 0.1
				// give 1.0, which scales buoyancy.
				cvol = ( cvol - ( o.y1 - o.r ) ) / ( 2 * o.r );
				
				o.waterHeight = cvol;
				o.xSpeed *= 1f - o.waterResistanceX;
				o.ySpeed *= 1f - o.waterResistanceY;
				o.ySpeed += o.buoyancy * cvol;
			} else {
				o.waterHeight = 0;
			}
			
			o.y1 += o.ySpeed;
			o.x1 += o.xSpeed;
			// x0 and y0 carry the integrated position as next tick's target.
			o.x0 = o.x1;
			o.y0 = o.y1;
		}
		
		int tidx, uidx;
		// Each unordered pair is tested once, as overlapping boxes of half-extents w and h shifted
		// by yOffset.
		for ( tidx = 0; tidx < size; tidx++ ) {
			t = objs.get(tidx); 
			for ( uidx = tidx + 1; uidx < size; uidx++ ) {
				u = objs.get(uidx);
				
				xDelta = Math.abs(t.x1 - u.x1);
				yDelta = Math.abs(t.y1 + t.yOffset - (u.y1 + u.yOffset));
				float w = t.w + u.w;
				float h = t.h + u.h;
				
				if ( xDelta < w && yDelta < h ) {
					this.collisionTable.collide(t, t.type, u, u.type, grid);
				}
			}
			
			// Uses x0 and the half-width, so an object counts as out only once it is wholly
			// outside the strip.
			if ( t.x0 + t.w < startX || t.x0 - t.w > endX ) {
				t.outOfMap(grid);
			}
		}
		
		for ( c = 0; c < numTiles; c++ ) {
			v[c] *= decay;
			floatingVolume[c] *= decay;
			submergedVolume[c] *= decay;
		}
		
		// Flow to the next tile grows by the pressure difference times liquidity and is capped at
		// the tile's volume; tiles of 1.0 and 0.6 with liquidity 0.1 add 0.04. Neighbours wrap
		// round the ring.
		for ( c = 0; c < numTiles; c++ ) {
			b = ( c + 1 ) % numTiles;
			float cvol = this.volume[c] + this.submergedVolume[c] + this.floatingVolume[c];
			float crat = this.volume[b] + this.submergedVolume[b] + this.floatingVolume[b];
			
			v[c] += ( cvol - crat ) * liquidity; 
			if ( volume[c] < v[c] ) v[c] = volume[c];
			v[b] += ( v[c] - v[b] ) * liquidity;
		}
		
		// Each flow leaves one tile and enters the next, so the total volume is unchanged.
		for ( c = 0; c < numTiles; c++ ) {
			b = ( c + 1 ) % numTiles;
			volume[b] += v[c];
			volume[c] -= v[c];
		}
		
		for ( c = 0; c < numTiles; c++ ) {
			// Floating displacement affects flow only; submerged displacement also raises the
			// drawn surface.
			this.height1[c] = this.minVolume + this.volume[c] + this.submergedVolume[c];
		}
		
	}
	
	void processMapGeneration(Grid grid) {
		// The view's right edge (camera x + 0.5) plus the buffer.
		float requiredX = grid.gameCamera.position.x + 0.5f + grid.map.mapBufferSize;
		
		while ( generatedX < requiredX ) {
			// Once the quota is met, x advances in 0.2 steps without spawning anything.
			if ( grid.map.levelPoints == grid.map.tankMax ) {
				generatedX += 0.2f;
			} else {
				Section s = queue.poll();
				boolean populateScoreObjects;
				// With the queue empty, the current section repeats and counts toward its repeat
				// limit.
				if ( s == null ) {
					
					s = this.section;
					this.repitations++;
					if ( this.repitations >= this.maxRepitations ) selectSection(this.level);
					populateScoreObjects = grid.map.levelPoints == grid.map.tankMax;
				
				} else populateScoreObjects = true;
				this.generatedX = s.populate(this.generatedX, grid, this.level.spawners, populateScoreObjects);
			}
		}
	}
	
	@Override
	protected void process(Grid grid, float renderTime) {
		this.cCameraX2 = this.cCameraX1;
		// Eases toward the target; target 5, current 4 and factor 0.05 + 0.05 give 4.1.
		this.cCameraX1 += ( this.cameraFocus.x1 + this.cameraXFocusOffset - this.cCameraX1 ) 
				* ( this.cameraXMinAcqSpeed + this.cameraFocus.xSpeed );
		processWaterTilesAndObjects(grid);
		processMapGeneration(grid);
		
		// Missing the deadline reschedules a full level time and sends the collector ship.
		if ( renderTime >= this.tLevelEndScheduled ) {
			Sys.debug(TAG, "Late collection");
			this.tLevelEndScheduled = this.level.tLevelTime + renderTime;
			if ( this.collectorShip != null ) this.collectorShip.attach(this.map, 0);
		}
		// Loops so a long frame awards every interval it crossed.
		while ( renderTime >= this.tScoreScheduled ) {
			this.tScoreScheduled += this.tScoreInterval * this.expectedTimeMultiplier;
			score += scoreAddition;
		}
	}
	
	@Override
	protected void render(Grid grid, float r, float renderTime) {
		grid.gameCamera.position.x = cCameraX2 + ( cCameraX1 - cCameraX2 ) * r;
		grid.gameCamera.update();
		
		Matrices.loadCamera(grid.gameCamera);
		// The animation is dropped once updateAndApply returns false.
		if ( worldTransformAnim != null && !worldTransformAnim.updateAndApply(Matrices.model, grid.getRenderDeltaTime()) ) worldTransformAnim = null;
	}

	@Override
	protected void release(Grid grid) {
		if ( grid.map == this ) grid.map = null;
		if ( this.ui != null ) {
			Game.game.activity.postScore(score);
		}
	}
	
	class WaterRenderer extends Entity<Grid> {
		
		public WaterRenderer() {
		}
		
		@Override
		protected boolean recreate(Grid grid) {
			return true;
		}

		@Override
		protected void process(Grid grid, float renderTime) {
		}

		@Override
		protected void render(Grid grid, float r, float renderTime) {
			float renderTimeR = getRenderTimeR();
			float cHeight;
			int i, idx, c;
			idx = 0;
			for ( c = 0; c < numTiles; c++ ) {
				i = ( firstTileIndex + c ) % numTiles;
				
				// Blends last and current heights by the fraction of the tick elapsed, writing
				// only the surface vertices.
				cHeight = height2[i] + ( height1[i] - height2[i] ) * renderTimeR;
				refractionMat.vertices[refractionMat.indexY(idx)]
						= mat.vertices[mat.indexY(idx)]
						= cHeight;
				
				idx += 2;
			}
			mat.upload();
			refractionMat.upload();
			
			mat.render();
			refractionMat.render();
		}
		
		@Override
		protected void release(Grid grid) {
		}
		
	}
	
	/**
	 * Created with processing off, it zeroes the map's multiplier; once attached, its render
	 * scales timeRegainGraph by expectedTimeMultiplier using its own render time, then restores
	 * the full value and detaches at the graph's end.
	 */
	class TimeControl extends Entity<Grid> {
		
		public TimeControl() {
			GridMap.this.timeMultiplier = 0;
			this.processEnabled = false;
		}
		
		@Override
		protected boolean recreate(Grid grid) {
			return true;
		}

		@Override
		protected void process(Grid grid, float renderTime) {
		}

		@Override
		protected void render(Grid grid, float r, float renderTime) {
			if ( grid.map != null && GridMap.this.timeControl == this ) {
				
				if ( renderTime > GridMap.this.timeRegainGraph.getLength() ) {
					grid.map.timeMultiplier = GridMap.this.expectedTimeMultiplier;
					detach();
				} else {
					grid.map.timeMultiplier = GridMap.this.timeRegainGraph.generate(renderTime)
							* GridMap.this.expectedTimeMultiplier;
				}
				
			} else {
				// A TimeControl that was replaced, or whose map is gone, removes itself.
				detach();
			}
		}
		
		@Override
		protected void release(Grid grid) {
			// Clearing the reference makes isPaused false and lets setExpectedTimeMultiplier apply
			// directly.
			if ( GridMap.this.timeControl == this ) {
				GridMap.this.timeControl = null;
			}
		}
		
	}
	
}
