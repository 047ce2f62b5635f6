package sengine.graphics2d;

import com.badlogic.gdx.graphics.Mesh.VertexDataType;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import sengine.utils.ArrayStack;

/**
 * Vertices of 6 floats: x, y, z, u, v and a packed colour. Indices default to 0..n-1.
 */
public class Mesh extends MaterialInstance implements Animatable2D, Streamable {
	public final boolean modifiable;
	final int primitiveType;
	public final float[] vertices;
	public short[] indices;
	/** Client-side arrays: creating and filling them needs no GL thread. */
	final com.badlogic.gdx.graphics.Mesh mesh;

	/**
	 * @param n number of vertices (and of indices)
	 * @param primitiveType GL primitive, e.g. GL_TRIANGLES or GL_TRIANGLE_STRIP
	 * @param modifiable whether instances must be copied instead of shared
	 */
	public Mesh(int n, int primitiveType, boolean modifiable) {
		this.primitiveType = primitiveType;
		this.modifiable = modifiable;
		vertices = new float[n * 6];
		indices = new short[n];
		for (int i = 0; i < n; i++)
			indices[i] = (short) i;
		mesh = new com.badlogic.gdx.graphics.Mesh(VertexDataType.VertexArray, false, n, n,
				new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
				new VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"),
				new VertexAttribute(Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE));
		mesh.setIndices(indices);
		upload();
	}

	public int indexX(int vertex) {
		return vertex * 6;
	}

	public int indexY(int vertex) {
		return vertex * 6 + 1;
	}

	public int indexU(int vertex) {
		return vertex * 6 + 3;
	}

	public int indexV(int vertex) {
		return vertex * 6 + 4;
	}

	/** Copies the given vertices in and uploads them. */
	public void replace(float[] vertices) {
		System.arraycopy(vertices, 0, this.vertices, 0, vertices.length);
		upload();
	}

	public void replaceIndices(short[] indices) {
		this.indices = indices.clone();
		mesh.setIndices(this.indices);
	}

	/** Sends the current vertices to the mesh drawn. */
	public void upload() {
		mesh.setVertices(vertices);
	}

	/** Queues this mesh with its material, the current matrix and attributes. */
	public void render() {
		MeshInstruction ri = MeshInstruction.cache.size() == 0 ? new MeshInstruction() : MeshInstruction.cache.pop();
		ri.mesh = this;
		ri.material = material;
		ri.color.set(1, 1, 1, 1);
		configure(ri);
		Renderer.renderer.addInstruction(ri);
	}

	protected void readMeshData(Kryo kryo, Input input) {
		replace(input.readFloats(input.readInt(true)));
		replaceIndices(input.readShorts(input.readInt(true)));
	}

	protected void writeMeshData(Kryo kryo, Output output) {
		output.writeInt(vertices.length, true);
		output.writeFloats(vertices);
		output.writeInt(indices.length, true);
		output.writeShorts(indices);
	}

	@Override
	public void load() {
		material.load();
	}

	@Override
	public boolean isLoaded() {
		return material.isLoaded();
	}

	@Override
	public void ensureLoaded() {
		material.ensureLoaded();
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

	/** Height over width of the vertices' bounds. */
	@Override
	public float getLength() {
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (int i = 0; i < vertices.length; i += 6) {
			minX = Math.min(minX, vertices[i]);
			maxX = Math.max(maxX, vertices[i]);
			minY = Math.min(minY, vertices[i + 1]);
			maxY = Math.max(maxY, vertices[i + 1]);
		}
		return (maxY - minY) / (maxX - minX);
	}

	static class MeshInstruction extends MaterialConfiguration {
		static final ArrayStack<MeshInstruction> cache = new ArrayStack<MeshInstruction>(MeshInstruction.class);

		Mesh mesh;

		@Override
		protected void render(ShaderProgram program) {
			mesh.mesh.render(program, mesh.primitiveType, 0, mesh.indices.length, false);
			cache.push(this);
		}
		@Override
		protected boolean isBindingRequired(ShaderProgram program, Object prevData) {
			return prevData != mesh.mesh;
		}
		@Override
		protected Object bind(ShaderProgram program) {
			mesh.mesh.bind(program);
			return mesh.mesh;
		}
		@Override
		protected void unbind(ShaderProgram program) {
			mesh.mesh.unbind(program);
		}
	}
}
