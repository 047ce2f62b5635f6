// Stands in for libGDX's removed MD5 loader (g3d.loaders.md5): a skeleton pose, as Model.java uses it.
package depreciated.com.badlogic.gdx.graphics.g3d.loaders.md5;

public class MD5Joints {
	public int numJoints;
	/** parent, x, y, z, qx, qy, qz, qw for each joint, in model space */
	public float[] joints;
}
