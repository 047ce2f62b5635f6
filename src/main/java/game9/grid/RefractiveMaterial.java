/*
 * A material that warps the rendered screen through a texture. bind puts the game frame's color
 * buffer on unit 0 and a warp texture on unit 1, then passes the viewport size and a strength to
 * the shader. The warp texture loads in the background from textureFilename plus the TextureJET
 * extension. Until it arrives, bind uses the null shader with a blend that keeps the destination
 * unchanged. Afterwards, strength ramps up over TextureZERO.tTransitionTime. load, ensureLoaded
 * and bind refresh tLastUsed, and performGC frees the loader and texture once they have gone
 * unused for tGarbageTime.
 */
package game9.grid;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import sengine.File;
import sengine.GarbageCollector;
import sengine.Sys;
import sengine.graphics2d.Material;
import sengine.graphics2d.MaterialInstance;
import sengine.graphics2d.Shader;
import sengine.graphics2d.TextureJET;
import sengine.graphics2d.TextureZERO;
import sengine.materials.SimpleMaterial;

public class RefractiveMaterial extends Material implements GarbageCollector.Collectible
{
	public static class CompileConfig extends SimpleMaterial.CompileConfig
	{
		/**
		 * The shader is loaded when the config object is created, before any hint file changes it.
		 */
		public Shader shader = Shader.load(DEFAULT_SHADER);
		public float		strength	= DEFAULT_STRENGTH;
	}
	public static class KryoSerializer extends Serializer<RefractiveMaterial>
	{
		@Override
		public RefractiveMaterial read(Kryo kryo, Input input, Class<RefractiveMaterial> type)
		{
			return new RefractiveMaterial(input.readString(), kryo.readObject(input, Shader.class),
				Texture.TextureFilter.values()[input.readInt(true)], Texture.TextureFilter.values()[input.readInt(true)],
				Texture.TextureWrap.values()[input.readInt(true)], Texture.TextureWrap.values()[input.readInt(true)], input.readFloat(),
				input.readFloat());
		}
		@Override
		public void write(Kryo kryo, Output output, RefractiveMaterial material)
		{
			output.writeString(material.textureFilename);
			kryo.writeObject(output, material.shader);
			
			output.writeInt(material.minFilter.ordinal(), true);
			output.writeInt(material.magFilter.ordinal(), true);
			
			output.writeInt(material.uWrap.ordinal(), true);
			output.writeInt(material.vWrap.ordinal(), true);
			
			output.writeFloat(material.tGarbageTime);
			output.writeFloat(material.strength);
		}
	}
	public static class Type extends Material.Type
	{
		final CompileConfig	materialConfig	= new CompileConfig();
		/**
		 * The default config wraps the warp texture with Repeat on both axes.
		 */
		public Type()
		{
			super(ID);
			
			materialConfig.uWrap = Texture.TextureWrap.Repeat;
			materialConfig.vWrap = Texture.TextureWrap.Repeat;
		}
		@Override
		protected Material create(String filename, String hintfile)
		{
			CompileConfig config;
			if (hintfile != null)
				config = (CompileConfig) File.getHints(hintfile);
			else
				config = materialConfig;
			
			// Without a hint, every material shares the single materialConfig, which the
			// constructor compiles against each filename.
			return new RefractiveMaterial(filename, config);
		}
	}
	final public static String		u_textureScreen	= "u_textureScreen";
	final public static String		u_textureWarp		= "u_textureWarp";
	final public static String		u_viewportSize		= "u_viewportSize";
	final public static String		u_strength			= "u_strength";
	
	public static final String		ID						= "RefractiveMaterial";
	
	public static final String		DEFAULT_SHADER		= "shaders/RefractiveMaterial.glsl";
	public static final String		NULL_SHADER			= "shaders/NullMaterial.glsl";
	public static final float		DEFAULT_STRENGTH	= 0.025f;
	final public String					textureFilename;
	final public Shader				nullShader;
	final public Shader				shader;
	public final Texture.TextureFilter		minFilter;
	public final Texture.TextureFilter		magFilter;
	public final Texture.TextureWrap		uWrap;
	public final Texture.TextureWrap		vWrap;
	
	public final float				tGarbageTime;
	
	public final float				strength;
	
	final Vector2				viewportSize		= new Vector2();
	TextureJET.Loader				loader				= null;
	
	Texture							texture				= null;
	
	float								tLastUsed			= -1f;
	float								tTransitionStarted	= -1f;
	
	public RefractiveMaterial(String filename, CompileConfig config)
	{
		super(GameRenderer.TARGET_REFRACTIVE, GL20.GL_ALWAYS, false, GL20.GL_ONE, GL20.GL_ZERO);
		textureFilename = filename;
		config.compile(filename);
		shader = config.shader;
		minFilter = config.minFilter;
		magFilter = config.magFilter;
		uWrap = config.uWrap;
		vWrap = config.vWrap;
		tGarbageTime = config.tGarbageTime;
		strength = config.strength;
		// Both constructors load the null shader that bind falls back to while the texture is
		// pending.
		nullShader = Shader.load(NULL_SHADER);
	}
	public RefractiveMaterial(String filename, Shader shader, Texture.TextureFilter minFilter, Texture.TextureFilter magFilter,
		Texture.TextureWrap uWrap, Texture.TextureWrap vWrap, float tGarbageTime, float strength)
	{
		super(GameRenderer.TARGET_REFRACTIVE, GL20.GL_ALWAYS, false, GL20.GL_ONE, GL20.GL_ZERO);
		textureFilename = filename;
		this.shader = shader;
		this.minFilter = minFilter;
		this.magFilter = magFilter;
		this.uWrap = uWrap;
		this.vWrap = vWrap;
		this.tGarbageTime = tGarbageTime;
		this.strength = strength;
		nullShader = Shader.load(NULL_SHADER);
	}
	@Override
	public float getLength()
	{
		
		// Reports the system's length rather than a texture size, so the value doesn't depend on
		// the warp texture having loaded.
		return Sys.system.getLength();
	}
	@Override
	public boolean performGC(boolean forceDispose)
	{
		boolean reply = false;
		// tLastUsed starts at -1, so before first use this is the current time plus one.
		float dtLastUsed = Sys.getTime() - tLastUsed;
		
		// With tGarbageTime 10 and a last use at 5, a call at time 15 frees everything;
		// forceDispose frees regardless of idle time. The method returns true only when it freed.
		if (dtLastUsed >= tGarbageTime || forceDispose)
		{
			if (loader != null)
			{
				loader.release();
				loader = null;
			}
			if (texture != null)
			{
				texture.dispose();
				texture = null;
			}
			
			reply = true;
			// Clears the ramp so the next load starts it again from bind's pending path.
			tTransitionStarted = -1;
		}
		
		return reply;
	}
	@Override
	public void load()
	{
		tLastUsed = Sys.getTime();
		// Starts a loader only when neither a texture nor a loader exists, and registers with the
		// garbage collector each time one starts.
		if (texture == null && loader == null)
		{
			loader = new TextureJET.Loader(textureFilename + TextureJET.EXTENSION);
			loader.start();
			GarbageCollector.add(this);
		}
	}
	@Override
	public boolean isLoaded()
	{
		return texture != null;
	}
	@Override
	public void ensureLoaded()
	{
		tLastUsed = Sys.getTime();
		if (texture == null)
		{
			load();
			// load above guarantees a loader whenever the texture is null, and finish blocks until
			// it completes.
			loader.finish();
			
			texture = loader.get()[0];
			texture.setFilter(minFilter, magFilter);
			texture.setWrap(uWrap, vWrap);
		}
	}
	@Override
	public void initialize(MaterialInstance m)
	{

	}
	@Override
	public ShaderProgram bind()
	{
		tLastUsed = Sys.getTime();
		ShaderProgram res;
		// A local copy, so the ramp scaling never changes the configured strength.
		float strength = this.strength;
		
		if (texture == null)
		{
			if (loader == null)
			{
				loader = new TextureJET.Loader(textureFilename + TextureJET.EXTENSION);
				loader.start();
				GarbageCollector.add(this);
			}
			// Once the loader completes, the texture is taken, but this frame still goes through
			// the null shader; the warp first shows on the next bind.
			if (loader.isComplete())
			{
				texture = loader.get()[0];
				texture.setFilter(minFilter, magFilter);
				texture.setWrap(uWrap, vWrap);
			}
			// Blending with ZERO/ONE keeps the destination color, so nothing visible is drawn
			// while the texture is pending.
			Gdx.gl.glBlendFunc(GL20.GL_ZERO, GL20.GL_ONE);
			// Each pending frame moves the start of the ramp forward, so the ramp begins from the
			// last frame without a texture; unbind relies on this value equalling tLastUsed.
			tTransitionStarted = tLastUsed;
			res = nullShader.bind();
		}
		else
		{
			if (tTransitionStarted != -1)
			{
				float dt = tLastUsed - tTransitionStarted;
				if (dt > TextureZERO.tTransitionTime)
				{
					tTransitionStarted = -1;
				}
				else
				{
					// With a transition time of 0.5 and dt of 0.25, the shader gets half the
					// strength.
					strength *= dt / TextureZERO.tTransitionTime;
				}
			}
			
			// Unit 0 holds the screen and unit 1 the warp texture, matching the sampler uniforms
			// set below.
			GameRenderer.renderer.frame.getColorBufferTexture().bind(0);
			texture.bind(1);
			res = shader.bind();
			viewportSize.x = Sys.system.getWidth();
			viewportSize.y = Sys.system.getHeight();
			res.setUniformf(u_viewportSize, viewportSize);
			res.setUniformi(u_textureScreen, 0);
			res.setUniformi(u_textureWarp, 1);
			res.setUniformf(u_strength, strength);
			
		
		}
		return res;
	}
	@Override
	public void unbind()
	{
		// The values match after a bind that took the pending path, and then the material's own
		// blend functions are restored over the ZERO/ONE blend.
		if (tTransitionStarted == tLastUsed) Gdx.gl.glBlendFunc(srcBlendFunc, destBlendFunc);
	}
	
	
}
