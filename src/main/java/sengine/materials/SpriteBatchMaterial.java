/*
 * Routes instructions through the shared sprite batch Sys.sb, in the same target and blending as
 * SimpleMaterial. Type.create and the Kryo reader both hand back the one static instance, so
 * nothing is serialized. bind() sets SimpleMaterial's shader on the batch and begins it, and
 * unbind() ends it. The renderer calls unbind when the material changes, so each run of these
 * instructions is drawn as one batch.
 */
package sengine.materials;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import sengine.File;
import sengine.Sys;
import sengine.graphics2d.Material;
import sengine.graphics2d.MaterialConfiguration;
import sengine.graphics2d.MaterialInstance;

/**
 * Instructions of this material draw with {@link Sys#sb}, which is begun on bind with {@link SimpleMaterial}'s shader.
 * There is one instance; the filename is ignored.
 */
public class SpriteBatchMaterial extends Material {
	public static final String ID = "SpriteBatchMaterial";

	public static class Type extends Material.Type {
		public Type() {
			super(ID);
			File.registerSerializer(SpriteBatchMaterial.class, KryoSerializer.class);
		}
		@Override
		protected Material create(String filename, String hintfile) {
			return material;
		}
	}

	public static class KryoSerializer extends Serializer<SpriteBatchMaterial> {
		@Override
		public SpriteBatchMaterial read(Kryo kryo, Input input, Class<SpriteBatchMaterial> type) {
			return material;
		}
		@Override
		public void write(Kryo kryo, Output output, SpriteBatchMaterial object) {
		}
	}

	static final SpriteBatchMaterial material = new SpriteBatchMaterial();

	SpriteBatchMaterial() {
		super(SimpleMaterial.TARGET, GL20.GL_ALWAYS, false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void initialize(MaterialInstance m) {
		m.getAttribute(ColorAttribute.class);
	}

	@Override
	public ShaderProgram bind() {
		ShaderProgram program = SimpleMaterial.shader.bind();
		Sys.sb.setShader(program);
		Sys.sb.begin();
		return program;
	}

	@Override
	public void unbind() {
		Sys.sb.end();
	}

	@Override
	protected void configure(MaterialConfiguration config, ShaderProgram program) {
		// Each instruction's positionMatrix becomes the batch's projection, and its colour the
		// u_color uniform.
		Sys.sb.setProjectionMatrix(config.positionMatrix);
		program.setUniformf(u_color, config.color);
	}
}
