// Stands in for libGDX's removed MD5 loader (g3d.loaders.md5): a parsed .md5mesh, as Model.java uses it.
package depreciated.com.badlogic.gdx.graphics.g3d.loaders.md5;

public class MD5Model {
	public MD5Joints baseSkeleton;
	public MD5Mesh[] meshes;
}
