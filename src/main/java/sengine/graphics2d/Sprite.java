package sengine.graphics2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import sengine.File;

/**
 * 4 vertices.
 * 0------1<br>
 * |    / |<br>
 * |  /   |<br>
 * |/     |<br>
 * 2------3
 *
 */
public class Sprite extends Mesh {
	static final String TAG = "Sprite";
	
	/**
	 * Read hinted {@link Sprite}
	 */
	public static Mesh read(Kryo kryo, Input input) {
		return readSprite(kryo, input);
	}
	
	/**
	 * Read hinted {@link Sprite}
	 */
	public static Sprite readSprite(Kryo kryo, Input input) {
		return kryo.readObjectOrNull(input, Sprite.class);
	}
	
	/**
	 * Write hinted {@link Sprite}
	 */
	public static void write(Kryo kryo, Output output, Sprite sprite) {
		kryo.writeObjectOrNull(output, sprite, Sprite.class);
	}
	
	public final float length;
	
	/**
	 * Load {@link Material} using {@link Material#load(String)} and wrap it in a non-modifiable Sprite.<br>
	 * The value is cached for multiple returns.<br>
	 * <b>Internally this uses "filename".Sprite as hint.</b><br>
	 * 
	 * @param filename name of file(s)
	 * @return Sprite of "filename" file(s)
	 */
	public static Sprite load(String filename) {
		// The cache key is filename plus the .Sprite suffix; a miss loads the material and stores
		// the new sprite under the same key.
		Sprite sprite = (Sprite)File.getHints(filename+EXTENSION, false);
		if (sprite == null) {
			Material m = Material.load(filename);
			sprite = new Sprite(m, false);
			File.saveHints(filename+EXTENSION, sprite);
		}
		return sprite;
	}
	
	/**
	 * Create non-modifiable instance and use same Material
	 */
	public Sprite instantiate() {
		return instantiate(false);
	}
	
	/**
	 * Create modifiable instance and use same Material
	 * @param modifiable
	 */
	public Sprite instantiate(boolean modifiable) {
		Sprite sprite = this;
		// Shares this instance when neither side is modifiable; a modifiable source is always
		// copied, even when a non-modifiable instance is requested.
		if (modifiable || this.modifiable) {
			sprite = new Sprite(length, material, modifiable);
			sprite.replace(vertices);
			sprite.replaceIndices(indices);
			sprite.copyAttributes(this);
		}
		return sprite;
	}
	
	public Sprite(Material material, boolean modifiable) {
		this(material.getLength(), material, modifiable);
	}
	
	public Sprite(float length, boolean modifiable) {
		this(length, Material.getDefaultMaterial(), modifiable);
	}
	
	public Sprite(float length, Material material, boolean modifiable) {
		super(4, GL20.GL_TRIANGLE_STRIP, modifiable);
		
		this.length = length;
		
		// Each vertex is x, y, z, u, v and a packed white color. The quad is one unit wide and
		// length tall, centred on the origin, so length 2 gives y from -1 to 1. Texture v is 1 at
		// the -y edge.
		float[] vertices = {
				-0.5f,-length/2, 0f, 0f,1f,Color.toFloatBits(255, 255, 255, 255),
				 0.5f,-length/2, 0f, 1f,1f,Color.toFloatBits(255, 255, 255, 255),
				-0.5f, length/2, 0f, 0f,0f,Color.toFloatBits(255, 255, 255, 255),
				 0.5f, length/2, 0f, 1f,0f,Color.toFloatBits(255, 255, 255, 255),
		};
		replace(vertices);
		
		setMaterial(material);
	}
		
	/**
	 * Delegate KryoSerializer
	 *
	 */
	public static class KryoSerializer extends Serializer<Sprite> {
		@Override
		public Sprite read(Kryo kryo, Input input, Class<Sprite> type) {
			// Field order must mirror write(): length, modifiable flag, mesh data, then material
			// information.
			float length = input.readFloat();
			boolean modifiable = input.readBoolean();
			Sprite sprite = new Sprite(length, modifiable);
			sprite.readMeshData(kryo, input);
			sprite.readMaterialInformation(kryo, input);
			return sprite;
		}
		@Override
		public void write(Kryo kryo, Output output, Sprite sprite) {
			output.writeFloat(sprite.length);
			output.writeBoolean(sprite.modifiable);
			sprite.writeMeshData(kryo, output);
			sprite.writeMaterialInformation(kryo, output);
		}
		
	}
	
	public static final String EXTENSION = ".Sprite";
}
