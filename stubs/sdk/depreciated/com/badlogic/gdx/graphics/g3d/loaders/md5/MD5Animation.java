// Stands in for libGDX's removed MD5 loader (g3d.loaders.md5): a parsed .md5anim, as Model.java uses it.
package depreciated.com.badlogic.gdx.graphics.g3d.loaders.md5;

public class MD5Animation {
	public MD5Joints[] frames;
	public float secondsPerFrame;
	
	/**
	 * Blends pose a towards pose b by t (0 gives a, 1 gives b) into out: positions linearly,
	 * orientations along the shorter arc. out needs a joints array of the same length.
	 */
	public static void interpolate(MD5Joints a, MD5Joints b, MD5Joints out, float t) {
		float[] ja = a.joints, jb = b.joints, jo = out.joints;
		for (int i = 0; i < jo.length; i += 8) {
			jo[i] = ja[i];
			jo[i + 1] = ja[i + 1] + (jb[i + 1] - ja[i + 1]) * t;
			jo[i + 2] = ja[i + 2] + (jb[i + 2] - ja[i + 2]) * t;
			jo[i + 3] = ja[i + 3] + (jb[i + 3] - ja[i + 3]) * t;
			
			float dot = ja[i + 4] * jb[i + 4] + ja[i + 5] * jb[i + 5] + ja[i + 6] * jb[i + 6] + ja[i + 7] * jb[i + 7];
			float sb = dot < 0 ? -1 : 1;
			dot *= sb;
			float s0 = 1 - t, s1 = t;
			if (dot < 0.999f) {
				float angle = (float)Math.acos(dot);
				float sin = (float)Math.sin(angle);
				s0 = (float)Math.sin(s0 * angle) / sin;
				s1 = (float)Math.sin(s1 * angle) / sin;
			}
			s1 *= sb;
			for (int k = 4; k < 8; k++) {
				jo[i + k] = ja[i + k] * s0 + jb[i + k] * s1;
			}
		}
	}
}
