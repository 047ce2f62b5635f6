/*
 * Loads MD5 skeletal models and animations by filename and parses each file only once, because the
 * parsed data is stored as file hints and reused on later loads. A Model holds the parsed meshes
 * and one material per mesh. An Animation holds its frames, its length and per-source transition
 * times, whose hint names are resolved to other cached animations. An Instance owns its own
 * skeleton and meshes: update advances through frames and calls the subclass's nextAnimation when
 * a clip ends, and render interpolates joints, skins vertices, rebuilds the bounding box and
 * uploads before drawing. The Kryo serializers write only the filename and reload through the
 * caches on read.
 */
package sengine.graphics2d;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import depreciated.com.badlogic.gdx.graphics.g3d.loaders.md5.MD5Animation;
import depreciated.com.badlogic.gdx.graphics.g3d.loaders.md5.MD5Joints;
import depreciated.com.badlogic.gdx.graphics.g3d.loaders.md5.MD5Loader;
import depreciated.com.badlogic.gdx.graphics.g3d.loaders.md5.MD5Mesh;
import depreciated.com.badlogic.gdx.graphics.g3d.loaders.md5.MD5Model;

import java.util.HashMap;
import java.util.Map;

import sengine.File;
import sengine.NamedCache;

public class Model {
	final static String TAG = "Model";
	/**
	 * Entries are cleared only when the cache is released without persistent references;
	 * recreation keeps them as they are.
	 */
	final static NamedCache<Model> cache = new NamedCache<Model>(Model.class) {
		@Override protected void cacheRecreated(boolean persistentReferences) {}
		@Override protected void cacheReleased(boolean persistentReferences) { if (! persistentReferences) clear(); }
	};
	
	public static Model read(Kryo kryo, Input input) {
		return kryo.readObjectOrNull(input, Model.class);
	}
	
	public static void write(Kryo kryo, Output output, Model model) {
		kryo.writeObjectOrNull(output, model, Model.class);
	}
	
	/**
	 * No remember call is needed here because the Animation constructor registers itself in the
	 * cache.
	 */
	public static Animation loadAnimation(String filename) {
		Animation result = Animation.cache.get(filename);
		if (result != null) return result;
		return new Animation(filename);
	}
	
	/**
	 * Repeated loads of the same name return the same instance until the cache is cleared.
	 */
	public static Model load(String filename) {
		Model result = cache.get(filename);
		if (result != null) return result;
		else {
			Model newModel = new Model(filename);
			cache.remember(newModel, filename);
			return newModel;
		}
	}
	
	public final String filename;
	final MD5Model model;
	final Material[] materials;
	
	Model(String filename) {
		this.filename = filename;
		
		// When no parsed model is stored under the filename, the file is parsed and saved as
		// hints, so later constructions skip parsing.
		MD5Model model = (MD5Model)File.getHints(filename, false);
		if (model == null) {
			model = MD5Loader.loadModel(File.open(filename).read(), false);
			File.saveHints(filename, model);
		}
		this.model = model;
		
		// Materials are indexed in parallel with model.meshes, and Instance relies on that order
		// when it assigns materials.
		this.materials = new Material[this.model.meshes.length];
		for (int i = 0; i < this.model.meshes.length; i++) {
			this.materials[i] = Material.load(this.model.meshes[i].shader);
		}
	}
	
	public static class Animation {
		final static String TAG = "Model.Animation";
		public final static String DATA_EXTENSION = ".anim";
		
		/**
		 * These defaults are copied into each Hints when it is constructed, so changing them
		 * affects only Hints created afterwards.
		 */
		public static float defaultTransitionTime = 0.15f;
		public static float defaultInterruptedTransitionTime = 0.1f;
		
		final static NamedCache<Animation> cache = new NamedCache<Animation>(Animation.class) {
			@Override protected void cacheRecreated(boolean persistentReferences) {}
			@Override protected void cacheReleased(boolean persistentReferences) { if (! persistentReferences) clear(); }
		};
		
		public static Animation read(Kryo kryo, Input input) {
			return kryo.readObjectOrNull(input, Animation.class);
		}
		
		public static void write(Kryo kryo, Output output, Animation animation) {
			kryo.writeObjectOrNull(output, animation, Animation.class);
		}
		
		/**
		 * Keyed by the animation being transitioned from, and filled from the names in the hints.
		 */
		final HashMap<Animation, Float> transitionTimes = new HashMap<Animation, Float>();
		final HashMap<Animation, Float> interruptedTransitionTimes = new HashMap<Animation, Float>();
		public final String filename;
		final MD5Animation anim;
		public final float length;
		public final Hints hints;
		
		Animation(String filename) {
			this.filename = filename;
			// Frame data is stored under filename plus ".anim", separately from the Hints stored
			// under the plain filename.
			MD5Animation anim = (MD5Animation)File.getHints(filename + DATA_EXTENSION, false);
			if (anim == null) {
				anim = MD5Loader.loadAnimation(File.open(filename).read());
				// At least two frames are required because startCurrentAnim reads frames[1] and
				// the length counts frames minus one intervals.
				if (anim.frames.length < 2) throw new RuntimeException("Not enough frames for animation in: " + filename);
				File.saveHints(filename + DATA_EXTENSION, anim);
			}
			this.anim = anim;
			// For example, 11 frames at 0.1 seconds per frame gives a length of 1.0 seconds.
			this.length = this.anim.secondsPerFrame * (this.anim.frames.length - 1);
			
			// The instance is registered before transition times are compiled, so a reference
			// cycle between hint files resolves to this instance from the cache instead of
			// constructing it again.
			cache.remember(this, filename);
			
			Hints hints = (Hints)File.getHints(filename, false);
			// Without stored hints, a default Hints with null maps is saved, carrying the current
			// static default times.
			if (hints == null) {
				this.hints = new Hints();
				File.saveHints(filename, this.hints);
			} else {
				this.hints = hints;
				if (this.hints.transitionTimes != null)
					compileTransitionTimes(this.hints.transitionTimes, this.transitionTimes);
				if (this.hints.interruptedTransitionTimes != null)
					compileTransitionTimes(this.hints.interruptedTransitionTimes, this.interruptedTransitionTimes);
			}
		}
		
		/**
		 * Each name is resolved through loadAnimation, which may construct further animations
		 * recursively.
		 */
		static void compileTransitionTimes(HashMap<String, Float> transitionTimes, HashMap<Animation, Float> compiled) {
			for (Map.Entry<String, Float> entry : transitionTimes.entrySet()) {
				String referenced = entry.getKey();
				Animation referencedAnim = loadAnimation(referenced);
				compiled.put(referencedAnim, entry.getValue());
			}
		}
		
		/**
		 * Example: if the hints map "walk" to 0.3, then from walk this returns 0.3, while from any
		 * unmapped or null animation it returns the hints' default. A null fromAnimation always
		 * falls back to the default, because compiled keys come from loadAnimation and are never
		 * null.
		 */
		public float getTransitionTime(Animation fromAnimation, boolean interrupted) {
			float time;
			
			if (interrupted) {
				Float transitionTime = this.interruptedTransitionTimes.get(fromAnimation);
				time = transitionTime == null
						? this.hints.defaultInterruptedTransitionTime
						: transitionTime;
			}
			else {
				Float transitionTime = this.transitionTimes.get(fromAnimation);
				time = transitionTime == null
						? this.hints.defaultTransitionTime
						: transitionTime;
			}
			
			return time;
		}
		
		public float getLength() {
			return this.length;
		}
		
		public static class Hints {
			public float defaultTransitionTime = Animation.defaultTransitionTime;
			public HashMap<String, Float> transitionTimes;
			public float defaultInterruptedTransitionTime = Animation.defaultInterruptedTransitionTime;
			public HashMap<String, Float> interruptedTransitionTimes;
			public sengine.animation.Animation animOverlay;
			
			/**
			 * read must consume fields in exactly the order write emits them: default time, map or
			 * null, interrupted default, map or null, overlay.
			 */
			public static class KryoSerializer extends Serializer<Hints> {

				@Override
				public Hints read(Kryo kryo, Input input, Class<Hints> type) {
					Hints hints = new Hints();
					
					hints.defaultTransitionTime = input.readFloat();
					hints.transitionTimes = kryo.readObjectOrNull(input, HashMap.class);
					hints.defaultInterruptedTransitionTime = input.readFloat();
					hints.interruptedTransitionTimes = kryo.readObjectOrNull(input, HashMap.class);
					hints.animOverlay = sengine.animation.Animation.read(kryo, input);
					
					return hints;
				}

				@Override
				public void write(Kryo kryo, Output output, Hints hints) {
					output.writeFloat(hints.defaultTransitionTime);
					kryo.writeObjectOrNull(output, hints.transitionTimes, HashMap.class);
					output.writeFloat(hints.defaultInterruptedTransitionTime);
					kryo.writeObjectOrNull(output, hints.interruptedTransitionTimes, HashMap.class);
					sengine.animation.Animation.write(kryo, output, hints.animOverlay);
				}
				
			}
		}
		
		/**
		 * Only the filename is written, and reading reloads through the cache, so deserialized
		 * references share one instance.
		 */
		public static class KryoSerializer extends Serializer<Animation> {

			@Override
			public Animation read(Kryo kryo, Input input, Class<Animation> type) {
				String filename = input.readString();
				return loadAnimation(filename);
			}

			@Override
			public void write(Kryo kryo, Output output, Animation animation) {
				output.writeString(animation.filename);
			}
			
		}
	}
	
	/**
	 * Subclasses supply nextAnimation, which decides what plays once a clip or blend finishes.
	 */
	public static abstract class Instance implements Animatable2D, Streamable {
		public final BoundingBox boundingBox = new BoundingBox();
		
		final Model model;
		/**
		 * A private copy of the base skeleton, so that interpolation never writes into the shared
		 * model. Each joint takes 8 floats: position at offsets 1 to 3 and a rotation quaternion
		 * at 4 to 7.
		 */
		final MD5Joints skeleton;
		public final Mesh[] meshes;
		
		/**
		 * These are the interpolation endpoints; a null nextFrame means idle, and update then
		 * returns early.
		 */
		MD5Joints prevFrame = null;
		MD5Joints nextFrame = null;
		
		Animation cAnim = null;
		/**
		 * animFrames is 1 during a transition blend and the clip's frame count otherwise.
		 * frameTime is one segment's duration, animTime is the whole current run, and the two
		 * progress fields measure time within the segment and within the run.
		 */
		int animFrames = 0;
		float frameTime = 0.0f;
		public float timeCompression = 1;
		float animTime = 0.0f;
		float cFrameProgress = 0.0f;
		float cAnimProgress = 0.0f;
		boolean skeletonUpdated = false;
		sengine.animation.Animation cAnimOverlay = null;
		/**
		 * The overlay's fractional progress when a transition began, so the overlay continues from
		 * there up to 1 across the blend.
		 */
		float transitionOverlayStartProgress = 0.0f;
		
		public Instance(Model model) {
			this.model = model;
			// Holds a snapshot of the pose at the moment of an interruption, sized like the base
			// skeleton.
			this.cutoffBuffer = new MD5Joints();
			this.cutoffBuffer.numJoints = this.model.model.baseSkeleton.numJoints;
			this.cutoffBuffer.joints = new float[this.model.model.baseSkeleton.joints.length];
			this.skeleton = new MD5Joints();
			this.skeleton.joints = new float[this.model.model.baseSkeleton.joints.length];
			System.arraycopy(this.model.model.baseSkeleton.joints, 0, this.skeleton.joints, 0, this.model.model.baseSkeleton.joints.length);
			this.prevFrame = this.skeleton;
			
			this.meshes = new Mesh[this.model.model.meshes.length];
			for (int i = 0; i < this.model.model.meshes.length; i++) {
				MD5Mesh m = this.model.model.meshes[i];
					float[] vertices = m.vertices;
					short[] indices = m.indices;
					Mesh mesh = new Mesh(m.indices.length, GL20.GL_TRIANGLES, true);
					mesh.setMaterial(this.model.materials[i]);
					mesh.replaceIndices(indices);
					// Texture coordinates come from the first two of four floats per source
					// vertex; indices may repeat, which just rewrites the same values.
					for (int idx=0; idx<indices.length; idx++) {
						short vertex = indices[idx];
						int vidx = vertex * 4;
						mesh.vertices[mesh.indexU(vertex)] = vertices[vidx];
						mesh.vertices[mesh.indexV(vertex)] = vertices[vidx+1];
				}
				this.meshes[i] = mesh;
			}
			
			// The forced update gives the meshes bind-pose positions and a bounding box before the
			// first render.
			this.updateMeshes(true);
		}
		
		public float getJointX(int joint) {
			return this.skeleton.joints[joint*8+1];
		}
		
		public float getJointY(int joint) {
			return this.skeleton.joints[joint*8+2];
		}
		
		public float getJointZ(int joint) {
			return this.skeleton.joints[joint*8+3];
		}
		
		/**
		 * Each source vertex stores its first weight index and weight count at offsets 2 and 3.
		 * Each weight takes 5 floats: joint index, bias, and an x, y, z offset. The offset is
		 * rotated by the joint quaternion (q·v·q⁻¹), added to the joint position, and summed in
		 * proportion to bias.
		 */
		static final void calculateVertices(MD5Joints skeleton, float[] weights, float[] vertices, float[] verts, int vstride, int wstride, BoundingBox bbox) {		
			// Output vertices are 6 floats apart; positions fill the first 3
			for (int i = 0, k = 2; k < vertices.length; i += 6, k += vstride) {
				float finalX, finalY, finalZ;
				finalX = finalY = finalZ = 0;
				int l = (int)vertices[k];
				int c = (int)vertices[k + 1];
				// Multiplies by 5 to reach the weight's first float; for example, weight start 3
				// becomes float 15.
				l += (l << 2);

				for (int j = 0; j < c; j++, l += 5) {
						// Joint index times 8 gives the start of that joint's block in
						// skeleton.joints.
						int offset = (int)weights[l] * 8;
						float bias = weights[l + 1];
						float vx = weights[l + 2];
						float vy = weights[l + 3];
						float vz = weights[l + 4];

						float qx = skeleton.joints[offset + 4];	// rotation
						float qy = skeleton.joints[offset + 5]; // quaternions
						float qz = skeleton.joints[offset + 6];
						float qw = skeleton.joints[offset + 7];

						float ix = qw * vx + qy * vz - qz * vy; // rotation
						float iy = qw * vy + qz * vx - qx * vz; // of
						float iz = qw * vz + qx * vy - qy * vx; // position
						float iw = -qx * vx - qy * vy - qz * vz; // quaternions
						vx = ix * qw + iw * -qx + iy * -qz - iz * -qy;
						vy = iy * qw + iw * -qy + iz * -qx - ix * -qz;
						vz = iz * qw + iw * -qz + ix * -qy - iy * -qx;
						finalX += (skeleton.joints[offset + 1] + vx) * bias; // translation
						finalY += (skeleton.joints[offset + 2] + vy) * bias; // translation
						finalZ += (skeleton.joints[offset + 3] + vz) * bias; // translation
				}
				
				bbox.ext(finalX, finalY, finalZ);
				verts[i] = finalX;
				verts[i + 1] = finalY;
				verts[i + 2] = finalZ;
			}
		}
		
		/**
		 * Skipped unless update has marked the skeleton dirty or forced is set. The blend factor
		 * is cFrameProgress over frameTime, for example 0.05 / 0.1 = 0.5, the halfway point.
		 */
		public void updateMeshes(boolean forced) {
			if (this.skeletonUpdated && ! forced) return;
			
			if (prevFrame != null && nextFrame != null)
				MD5Animation.interpolate(prevFrame, nextFrame, this.skeleton, this.cFrameProgress / this.frameTime);
			
			// The box is cleared and then rebuilt from every skinned vertex of every mesh.
			this.boundingBox.clr();
			for (int i = 0; i < this.meshes.length; i++) {
				MD5Mesh m = this.model.model.meshes[i];
				Mesh mesh = this.meshes[i];
				calculateVertices(this.skeleton, m.weights, m.vertices, mesh.vertices, m.floatsPerVertex, m.floatsPerWeight, this.boundingBox);
				mesh.upload();
			}
			this.skeletonUpdated = true;
		}
		
		public void clearFrameset() {
			// Keeps the last target as prevFrame so that the next blend starts from where this run
			// ended.
			if (this.nextFrame != null) this.prevFrame = this.nextFrame;
			this.cAnim = null;
			this.animFrames = 0;
			this.frameTime = 0;
			this.animTime = 0;
			this.cAnimProgress = 0;
			this.nextFrame = null;
		}
		
		final MD5Joints cutoffBuffer;
		void cutoffFrameset() {
				// Snapshots the pose last computed by updateMeshes, not the progress made by any
				// later update calls.
				System.arraycopy(this.skeleton.joints, 0, this.cutoffBuffer.joints, 0, this.cutoffBuffer.joints.length);
				this.nextFrame = this.cutoffBuffer;
				this.cFrameProgress = 0.0f;
		}
		
		public void discardOverlay() {
			this.cAnimOverlay = null;
			this.transitionOverlayStartProgress = 0.0f;
		}
		
		public void overrideAnimation(Animation anim) {
			// The switch counts as interrupted when animTime is nonzero, meaning a clip or blend
			// is still running.
			overrideAnimation(anim, anim.getTransitionTime(this.cAnim, this.animTime != 0));
		}
		
		public void overrideAnimation(Animation anim, float transition) {
			if (transition > 0.0f) {
				// Must run before clearFrameset resets the progress fields. For example, progress
				// 0.5 of an animTime of 2 records a start of 0.25.
				if (this.cAnimOverlay != null && this.animTime != 0.0f) transitionOverlayStartProgress = this.cAnimProgress / this.animTime;
				else {
					cAnimOverlay = null;
					transitionOverlayStartProgress = 0.0f;
				}
			}
			// The cutoff must come first, because clearFrameset then moves the snapshot from
			// nextFrame into prevFrame, so the blend starts from the visible pose.
			cutoffFrameset();
			clearFrameset();
			
			this.cAnim = anim;
			// A positive transition plays a single segment from the snapshot to the clip's first
			// frame; update then calls startCurrentAnim.
			if (transition > 0.0f) {
				this.animFrames = 1;
				this.frameTime = transition;
				this.animTime = transition;
				this.nextFrame = this.cAnim.anim.frames[0];
			}
			else startCurrentAnim();
		}
		
		protected abstract void nextAnimation();
		
		/**
		 * The clip starts by blending frame 0 toward frame 1, and picks up the overlay from the
		 * clip's hints.
		 */
		void startCurrentAnim() {
			this.cAnimOverlay = this.cAnim.hints.animOverlay;
			this.animFrames = this.cAnim.anim.frames.length;
			this.frameTime = this.cAnim.anim.secondsPerFrame;
			this.animTime = this.cAnim.length;
			this.prevFrame = this.cAnim.anim.frames[0];
			this.nextFrame = this.cAnim.anim.frames[1];
		}
		
		/**
		 * Example: with frameTime 0.1 and progress 0.35, cFrame is 3 and cFrameProgress is 0.05,
		 * so the blend runs from frame 3 to frame 4.
		 */
		void calcFrameSet() {
			int cFrame = (int)(this.cAnimProgress / this.frameTime);
			this.cFrameProgress = this.cAnimProgress % this.frameTime;
			this.prevFrame = this.cAnim.anim.frames[cFrame];
			this.nextFrame = this.cAnim.anim.frames[cFrame+1];
		}
		
		/**
		 * During a blend the remaining length also includes the following clip. Example: a 0.2
		 * blend plus a 1.0 clip at progress 0.1 with an intended time of 0.55 gives (1.2 − 0.1) /
		 * 0.55 = 2.0.
		 */
		public void compressTime(float intendedRemainingTime) {
			float remainingLength = this.animTime;
			if (this.animFrames == 1 && this.cAnim != null)
				remainingLength += this.cAnim.length;
			this.timeCompression = (remainingLength - this.cAnimProgress) / intendedRemainingTime; 
		}
		
		public void update(float delta) {
			if (delta < 0.0f) return;
			if (this.nextFrame == null)
				return;
			delta *= this.timeCompression;
				this.cFrameProgress += delta;
				this.cAnimProgress += delta;
				if (this.cFrameProgress >= this.frameTime) {
					// The loop absorbs overshoot that spans several runs. A finished blend starts
					// its clip; a finished clip asks nextAnimation for more, and if nextFrame is
					// still null afterwards, playback stops.
					if (this.cAnimProgress >= this.animTime)
						do {
							this.cAnimProgress -= this.animTime;
							// The leftover time carries into the new run, so no elapsed time is
							// lost.
							this.cFrameProgress = this.cAnimProgress;
							
							if (this.animFrames == 1 && this.cAnim != null) {
								startCurrentAnim();
							} else {
								this.animTime = 0;
								this.nextFrame = null;
								nextAnimation();
								if (this.nextFrame == null) {
									clearFrameset();
									return;
								}
							}
						} while (this.cAnimProgress >= this.animTime);
					// Frames are recomputed only when progress has passed the current segment.
					if (this.cFrameProgress >= this.frameTime) calcFrameSet();
				}
			// Marks the skeleton dirty so that the next render recomputes the meshes.
			this.skeletonUpdated = false;
		}
		
		public void render(float renderTime) {
			if (this.cAnimOverlay != null) {
				if (this.nextFrame == null) {
					// When idle the overlay is held at its end, progress 1.
					this.cAnimOverlay.apply(renderTime, 1.0f, this);
				}
				else if (this.animFrames == 1) this.cAnimOverlay.apply(renderTime, this.transitionOverlayStartProgress + (this.cAnimProgress / this.animTime) * (1.0f - this.transitionOverlayStartProgress), this);
				else this.cAnimOverlay.apply(renderTime, (this.cAnimProgress / this.animTime), this);
			}
			
			// Copies mesh 0's attributes to every other mesh, so attributes changed through
			// getAttribute, which reads mesh 0, apply to all meshes.
			int i = 1;
			for (; i < this.meshes.length; i++) {
				this.meshes[i].copyAttributes(this.meshes[0]);
			}
			this.updateMeshes(false);
			for (i = 0; i < this.meshes.length; i++) {
				this.meshes[i].render();
			}
		}
		
		@Override
		public void translate(float x, float y) {
			Matrices.modelView.translate(x, y, 0);
		}
		
		@Override
		public void rotate(float rotate) {
			Matrices.modelView.rotate(0, 0, -1, rotate);
		}
		
		@Override
		public void scale(float x, float y) {
			Matrices.modelView.scale(x, y, 1);
		}
		
		@Override
		public <T extends MaterialAttribute> T getAttribute(Class<T> attribType) {
			return this.meshes[0].getAttribute(attribType);
		}
		
		/**
		 * Returns the bounding box's height over its width; for example, width 2 and height 4
		 * gives 2.
		 */
		@Override
		public float getLength() {
			Vector3 dimensions = this.boundingBox.getDimensions();
			return dimensions.y / dimensions.x;
		}
		
		@Override
		public void load() {
			for (int i = 0; i < meshes.length; i++)
				meshes[i].load();
		}
		
		@Override
		public boolean isLoaded() {
			for (int i = 0; i < meshes.length; i++)
				if (! meshes[i].isLoaded()) return false;
			return true;
		}
		
		@Override
		public void ensureLoaded() {
			for (int i = 0; i < meshes.length; i++)
				meshes[i].ensureLoaded();
		}
	}

	/**
	 * Only the filename is written, and reading reloads through the Model cache.
	 */
	public static class KryoSerializer extends Serializer<Model> {

		@Override
		public Model read(Kryo kryo, Input input, Class<Model> type) {
			String filename = input.readString();
			return load(filename);
		}

		@Override
		public void write(Kryo kryo, Output output, Model model) {
			output.writeString(model.filename);
		}

	}
}
