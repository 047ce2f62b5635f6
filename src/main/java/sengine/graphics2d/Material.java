package sengine.graphics2d;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.HashMap;

import sengine.File;
import sengine.materials.ColorAttribute;
import sengine.materials.SimpleMaterial;
import sengine.materials.SpriteBatchMaterial;

public abstract class Material implements Streamable {

	/**
	 * Creates materials for names ending in "." + id. Constructing a Type registers it.
	 */
	public static abstract class Type {
		public Type(String id) {
			types.put(id, this);
		}

		/**
		 * @param filename the name without the type suffix
		 * @param hintfile hints key holding the type's CompileConfig, or null
		 */
		protected abstract Material create(String filename, String hintfile);
	}

	static final HashMap<String, Type> types = new HashMap<String, Type>();

	// The engine's own types, and the serializers of the graphics objects that hints hold
	static {
		File.registerSerializer(Shader.class, Shader.KryoSerializer.class);
		File.registerSerializer(Sprite.class, Sprite.KryoSerializer.class);
		File.registerSerializer(Font.class, Font.KryoSerializer.class);
		File.registerSerializer(DefaultMaterial.class, DefaultMaterial.KryoSerializer.class);
		new SimpleMaterial.Type();
		new SpriteBatchMaterial.Type();
	}

	/**
	 * "path.png.SimpleMaterial" has the type "SimpleMaterial" create the material of "path.png". A CompileConfig
	 * saved in the hints under the full name is handed to the type.
	 */
	public static Material load(String name) {
		int dot = name.lastIndexOf('.');
		Type type = types.get(name.substring(dot + 1));
		String hintfile = File.getHints(name, false) != null ? name : null;
		return type.create(name.substring(0, dot), hintfile);
	}

	static final Material defaultMaterial = new DefaultMaterial();

	/** The untextured material, drawn in the colour of its {@link ColorAttribute}. */
	public static Material getDefaultMaterial() {
		return defaultMaterial;
	}

	public static final String u_projTrans = "u_projTrans";
	public static final String u_color = "u_color";

	/** Index into {@link Renderer}'s targets */
	public final int target;
	public final int depthFunc;
	public final boolean depthMask;
	public final int srcBlendFunc;
	public final int destBlendFunc;

	public Material(int target, int depthFunc, boolean depthMask, int srcBlendFunc, int destBlendFunc) {
		this.target = target;
		this.depthFunc = depthFunc;
		this.depthMask = depthMask;
		this.srcBlendFunc = srcBlendFunc;
		this.destBlendFunc = destBlendFunc;
	}

	/** Height of the material when one unit wide. */
	public float getLength() {
		return 1f;
	}

	@Override
	public void load() {
	}

	@Override
	public boolean isLoaded() {
		return true;
	}

	@Override
	public void ensureLoaded() {
	}

	/** Adds the material's attributes to a fresh instance. */
	public void initialize(MaterialInstance m) {
	}

	/**
	 * Called by the {@link Renderer} after it set the blend and depth state. A null program skips the
	 * instructions of this material (not loaded yet).
	 */
	public abstract ShaderProgram bind();

	public void unbind() {
	}

	/** Sets an instruction's own state before it renders. */
	protected void configure(MaterialConfiguration config, ShaderProgram program) {
		program.setUniformMatrix(u_projTrans, config.positionMatrix);
		program.setUniformf(u_color, config.color);
	}

	static class DefaultMaterial extends Material {
		static final Shader shader = Shader.load("shaders/NullMaterial.glsl");

		DefaultMaterial() {
			super(SimpleMaterial.TARGET, GL20.GL_ALWAYS, false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}

		@Override
		public void initialize(MaterialInstance m) {
			m.getAttribute(ColorAttribute.class);
		}

		@Override
		public ShaderProgram bind() {
			return shader.bind();
		}

		public static class KryoSerializer extends Serializer<Material> {
			@Override
			public Material read(Kryo kryo, Input input, Class<Material> type) {
				return defaultMaterial;
			}
			@Override
			public void write(Kryo kryo, Output output, Material material) {
			}
		}
	}
}
