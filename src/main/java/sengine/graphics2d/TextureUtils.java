package sengine.graphics2d;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;

public class TextureUtils {
	
	/**
	 * Texture data that uploads nothing and is not managed. A Texture made from it only gets its GL
	 * handle; the TextureJET decompressors then upload the levels themselves. Such a texture
	 * reports a size of 0x0.
	 */
	public static final TextureData manualTextureData = new TextureData() {
		@Override public TextureDataType getType() { return TextureDataType.Compressed; }
		@Override public boolean isPrepared() { return true; }
		@Override public void prepare() {}
		@Override public Pixmap consumePixmap() { return null; }
		@Override public boolean disposePixmap() { return false; }
		@Override public void consumeCompressedData(int target) {}
		@Override public int getWidth() { return 0; }
		@Override public int getHeight() { return 0; }
		@Override public Pixmap.Format getFormat() { return Pixmap.Format.RGBA8888; }
		@Override public boolean useMipMaps() { return false; }
		@Override public boolean isManaged() { return false; }
	};
	
	/**
	 * Returns the power of two at or below value, or the next one up when that gains more than
	 * threshold of it: with 0.5 this rounds to the nearest, e.g. 800 gives 1024 and 700 gives 512.
	 */
	public static int nearestPowerOfTwo(int value, float threshold) {
		int lower = 1;
		while (lower * 2 <= value) {
			lower *= 2;
		}
		if ((float)(value - lower) / lower > threshold) {
			return lower * 2;
		}
		return lower;
	}
}
