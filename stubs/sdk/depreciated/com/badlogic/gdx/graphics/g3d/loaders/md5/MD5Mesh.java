// Stands in for libGDX's removed MD5 loader (g3d.loaders.md5): one mesh of a .md5mesh, as Model.java uses it.
package depreciated.com.badlogic.gdx.graphics.g3d.loaders.md5;

public class MD5Mesh {
	public String shader;
	/** u, v, first weight, weight count for each vertex */
	public float[] vertices;
	/** joint, bias, x, y, z for each weight */
	public float[] weights;
	/** three vertex numbers for each triangle */
	public short[] indices;
	public int floatsPerVertex;
	public int floatsPerWeight;
}
