package sengine.graphics2d;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.HashMap;

import sengine.File;

/**
 * A shader file: the vertex shader, then a line holding only {@link #FRAGMENT}, then the fragment shader.
 * The program is compiled on the first bind (GL thread).
 */
public class Shader {
	static final String FRAGMENT = "[fragment]";

	static final HashMap<String, Shader> shaders = new HashMap<String, Shader>();

	/** Shaders are shared by filename. */
	public static synchronized Shader load(String filename) {
		Shader shader = shaders.get(filename);
		if (shader == null)
			shaders.put(filename, shader = new Shader(filename));
		return shader;
	}

	final String filename;
	final String vertex;
	final String fragment;
	ShaderProgram program = null;

	Shader(String filename) {
		this.filename = filename;
		String source = File.open(filename).readString();
		int split = source.indexOf(FRAGMENT);
		vertex = source.substring(0, split);
		fragment = source.substring(split + FRAGMENT.length());
	}

	/** Compiles if needed, makes the program current and returns it. */
	public ShaderProgram bind() {
		if (program == null) {
			program = new ShaderProgram(vertex, fragment);
			if (!program.isCompiled())
				throw new RuntimeException("Failed to compile shader " + filename + ": " + program.getLog());
		}
		program.begin();
		return program;
	}

	/** Writes only the filename. */
	public static class KryoSerializer extends Serializer<Shader> {
		@Override
		public Shader read(Kryo kryo, Input input, Class<Shader> type) {
			return load(input.readString());
		}
		@Override
		public void write(Kryo kryo, Output output, Shader shader) {
			output.writeString(shader.filename);
		}
	}
}
