/*
 * Turns a PNG into a texture that loads in the background and draws it alpha-blended in target 2.
 * CompileConfig.compile reads the PNG's aspect ratio and writes the compressed ".jet" file when
 * none exists yet. Type.create runs that step, then builds the material from the config's
 * settings. At draw time bind() starts loading, and it returns null until the texture is ready.
 * Every load() refreshes tLastUsed, so a material drawn each frame stays alive; performGC frees
 * the loader and texture once it has gone unused for tGarbageTime seconds.
 */
package sengine.materials;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.DataInputStream;
import java.io.IOException;

import sengine.File;
import sengine.GarbageCollector;
import sengine.Sys;
import sengine.graphics2d.Material;
import sengine.graphics2d.MaterialInstance;
import sengine.graphics2d.Shader;
import sengine.graphics2d.TextureJET;

/**
 * A texture read from filename + ".jet", drawn in the colour of the instance's {@link ColorAttribute}. Nothing is drawn
 * until the texture has loaded; it is released by the GarbageCollector after tGarbageTime seconds unused.
 */
public class SimpleMaterial extends Material implements GarbageCollector.Collectible {
	public static final String ID = "SimpleMaterial";
	/** Drawn into the framebuffer in the order queued. */
	public static final int TARGET = 2;
	public static final String u_texture = "u_texture";
	public static final Shader shader = Shader.load("shaders/SimpleMaterial.glsl");

	public static class CompileConfig {
		public Texture.TextureFilter minFilter = Texture.TextureFilter.Linear;
		public Texture.TextureFilter magFilter = Texture.TextureFilter.Linear;
		public Texture.TextureWrap uWrap = Texture.TextureWrap.ClampToEdge;
		public Texture.TextureWrap vWrap = Texture.TextureWrap.ClampToEdge;
		public float tGarbageTime = 20f;
		/** Height over width of the image last compiled */
		public float length = 1f;

		/**
		 * Reads the size of the PNG filename. If no filename + ".jet" exists, writes it into File.optimizedCacheDir with
		 * TextureJET.compressors, the image scaled up to power-of-two sides.
		 */
		public void compile(String filename) {
			FileHandle png = File.open(filename);
			DataInputStream header = new DataInputStream(png.read());
			try {
				// A PNG starts with a 8-byte signature, a 4-byte chunk length and the 4-byte
				// "IHDR" type, so the big-endian width and height come next; for example 512 wide
				// and 256 high gives length 0.5.
				header.skipBytes(16);
				int width = header.readInt();
				length = (float) header.readInt() / width;
				header.close();
			} catch (IOException e) {
				throw new RuntimeException("Failed to read PNG header: " + filename, e);
			}
			// When a compiled texture is already found, only length has been updated.
			if (File.open(filename + TextureJET.EXTENSION, false, true).exists())
				return;
			Pixmap image = new Pixmap(png);
			// The image is stretched, not padded, to power-of-two sides: 300x200 becomes 512x256,
			// so its look depends on length and not on the texture's size.
			int width = MathUtils.nextPowerOfTwo(image.getWidth());
			int height = MathUtils.nextPowerOfTwo(image.getHeight());
			if (width != image.getWidth() || height != image.getHeight()) {
				Pixmap scaled = new Pixmap(width, height, image.getFormat());
				// Without blending the source pixels, alpha included, replace the empty ones;
				// blending is a global Pixmap setting, so it is put back right after.
				Pixmap.setBlending(Pixmap.Blending.None);
				scaled.drawPixmap(image, 0, 0, image.getWidth(), image.getHeight(), 0, 0, width, height);
				Pixmap.setBlending(Pixmap.Blending.SourceOver);
				image.dispose();
				image = scaled;
			}
			TextureJET.save(File.optimizedCacheDir.child(filename + TextureJET.EXTENSION), new Pixmap[][] { { image } }, TextureJET.compressors);
			image.dispose();
		}
	}

	public static class Type extends Material.Type {
		final CompileConfig materialConfig = new CompileConfig();

		public Type() {
			super(ID);
			File.registerSerializer(SimpleMaterial.class, KryoSerializer.class);
		}

		/** The hint file must hold a SimpleMaterial.CompileConfig. */
		@Override
		protected Material create(String filename, String hintfile) {
			// Without a hint file the shared default config is used; compile rewrites its length,
			// which is read straight after into the new material.
			CompileConfig config = hintfile != null ? (CompileConfig) File.getHints(hintfile) : materialConfig;
			config.compile(filename);
			return new SimpleMaterial(filename, config.minFilter, config.magFilter, config.uWrap, config.vWrap, config.tGarbageTime, config.length);
		}
	}

	/** Field order: filename, min/mag filter, u/v wrap (ordinals), tGarbageTime, length. */
	public static class KryoSerializer extends Serializer<SimpleMaterial> {
		@Override
		public SimpleMaterial read(Kryo kryo, Input input, Class<SimpleMaterial> type) {
			// Fields must be read in the same order write() emits them; filters and wraps travel
			// as enum ordinals.
			return new SimpleMaterial(input.readString(),
				Texture.TextureFilter.values()[input.readInt(true)], Texture.TextureFilter.values()[input.readInt(true)],
				Texture.TextureWrap.values()[input.readInt(true)], Texture.TextureWrap.values()[input.readInt(true)],
				input.readFloat(), input.readFloat());
		}
		@Override
		public void write(Kryo kryo, Output output, SimpleMaterial material) {
			output.writeString(material.textureFilename);
			output.writeInt(material.minFilter.ordinal(), true);
			output.writeInt(material.magFilter.ordinal(), true);
			output.writeInt(material.uWrap.ordinal(), true);
			output.writeInt(material.vWrap.ordinal(), true);
			output.writeFloat(material.tGarbageTime);
			output.writeFloat(material.length);
		}
	}

	public final String textureFilename;
	public final Texture.TextureFilter minFilter;
	public final Texture.TextureFilter magFilter;
	public final Texture.TextureWrap uWrap;
	public final Texture.TextureWrap vWrap;
	public final float tGarbageTime;
	public final float length;

	/**
	 * Non-null while a load is running, and taken over as texture once it completes; both are null
	 * again after performGC.
	 */
	TextureJET.Loader loader = null;
	Texture texture = null;
	float tLastUsed = -1f;

	public SimpleMaterial(String filename, Texture.TextureFilter minFilter, Texture.TextureFilter magFilter,
		Texture.TextureWrap uWrap, Texture.TextureWrap vWrap, float tGarbageTime, float length) {
		super(TARGET, GL20.GL_ALWAYS, false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		textureFilename = filename;
		this.minFilter = minFilter;
		this.magFilter = magFilter;
		this.uWrap = uWrap;
		this.vWrap = vWrap;
		this.tGarbageTime = tGarbageTime;
		this.length = length;
	}

	@Override
	public float getLength() {
		return length;
	}

	@Override
	public boolean performGC(boolean forceDispose) {
		// For example with tGarbageTime 20 and a last use at 100 s, a call at 115 s keeps
		// everything; forceDispose skips the wait. Returning true lets a later load() start over.
		if (Sys.getTime() - tLastUsed < tGarbageTime && !forceDispose)
			return false;
		if (loader != null) {
			loader.release();
			loader = null;
		}
		if (texture != null) {
			texture.dispose();
			texture = null;
		}
		return true;
	}

	@Override
	public void load() {
		tLastUsed = Sys.getTime();
		// A new loader starts only when there is neither a texture nor a running load, and the
		// material then registers for collection.
		if (texture == null && loader == null) {
			loader = new TextureJET.Loader(textureFilename + TextureJET.EXTENSION);
			loader.start();
			GarbageCollector.add(this);
		}
	}

	@Override
	public boolean isLoaded() {
		// Polling without blocking: the finished loader's texture is taken on the caller's thread.
		if (texture == null && loader != null && loader.isComplete())
			takeTexture();
		return texture != null;
	}

	@Override
	public void ensureLoaded() {
		load();
		// load() has just made sure a loader exists, so finish() can block on it.
		if (texture == null) {
			loader.finish();
			takeTexture();
		}
	}

	void takeTexture() {
		texture = loader.get()[0];
		texture.setFilter(minFilter, magFilter);
		texture.setWrap(uWrap, vWrap);
	}

	@Override
	public void initialize(MaterialInstance m) {
		// Each instance is asked for its ColorAttribute, whose configure copies the current colour
		// into the configuration.
		m.getAttribute(ColorAttribute.class);
	}

	@Override
	public ShaderProgram bind() {
		load();
		// A null program makes the renderer skip this material's instructions for the frame; the
		// texture sits on unit 0, which the sampler uniform points at.
		if (!isLoaded())
			return null;
		texture.bind(0);
		ShaderProgram program = shader.bind();
		program.setUniformi(u_texture, 0);
		return program;
	}
}
