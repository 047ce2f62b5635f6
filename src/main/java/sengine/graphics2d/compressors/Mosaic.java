package sengine.graphics2d.compressors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.nio.ByteBuffer;

import sengine.graphics2d.TextureJET;

/**
 * Lossless, for images of any format. Each level is cut into square tiles; a tile of one colour
 * is stored as that pixel, any other as its raw pixels. Data: one byte holding the tile size's
 * exponent, then for each level, tile rows top to bottom, tiles left to right: a byte TILE_FLAT
 * and one pixel, or TILE_RAW and the tile's pixels row by row, in the image's own pixel format.
 * Loading uploads a few tiles per call, so a large texture is spread over several frames.
 */
public class Mosaic extends TextureJET.TextureCompressor {
	static final byte TILE_FLAT = 0;
	static final byte TILE_RAW = 1;
	
	final int tileSize;
	final int tilesPerLoad;
	
	/**
	 * @param tileSize exponent of the tile side, e.g. 6 for 64x64 tiles
	 * @param tilesPerLoad tiles uploaded per call of the decompressor's load
	 */
	public Mosaic(int tileSize, int tilesPerLoad) {
		super("Mosaic");
		this.tileSize = tileSize;
		this.tilesPerLoad = tilesPerLoad;
	}
	
	@Override
	public boolean isFinalCompressor() {
		return true;
	}
	
	@Override
	public boolean isSupported() {
		return true;
	}
	
	@Override
	public byte[] compress(Pixmap[] levels) {
		int tile = 1 << tileSize;
		Output output = new Output(4096, -1);
		output.writeByte(tileSize);
		
		for (int l = 0; l < levels.length; l++) {
			int w = levels[l].getWidth();
			int h = levels[l].getHeight();
			ByteBuffer pixels = levels[l].getPixels();
			byte[] bytes = new byte[pixels.capacity()];
			pixels.position(0);
			pixels.get(bytes);
			pixels.position(0);
			int bpp = bytes.length / (w * h);
			
			for (int ty = 0; ty < h; ty += tile) {
				for (int tx = 0; tx < w; tx += tile) {
					int tw = Math.min(tile, w - tx);
					int th = Math.min(tile, h - ty);
					int first = (ty * w + tx) * bpp;
					
					boolean flat = true;
					for (int y = 0; y < th && flat; y++) {
						for (int i = (ty + y) * w * bpp + tx * bpp, end = i + tw * bpp; i < end; i++) {
							if (bytes[i] != bytes[first + (i % bpp)]) {
								flat = false;
								break;
							}
						}
					}
					
					if (flat) {
						output.writeByte(TILE_FLAT);
						output.writeBytes(bytes, first, bpp);
					} else {
						output.writeByte(TILE_RAW);
						for (int y = 0; y < th; y++) {
							output.writeBytes(bytes, ((ty + y) * w + tx) * bpp, tw * bpp);
						}
					}
				}
			}
		}
		
		return output.toBytes();
	}
	
	@Override
	public TextureJET.TextureDecompressor decompress(Input input, final int numLevels, final int[] wi, final int[] hi, Pixmap.Format format) {
		final int tile = 1 << input.readByte();
		final byte[] data = input.readBytes(input.limit() - input.position());
		// One tile's worth of pixels in the image's format, refilled for every upload
		final Pixmap pixmap = new Pixmap(Math.min(tile, wi[0]), Math.min(tile, hi[0]), format);
		final int bpp = pixmap.getPixels().capacity() / (pixmap.getWidth() * pixmap.getHeight());
		
		return new TextureJET.TextureDecompressor() {
			boolean allocated = false;
			int level = 0;
			int tx = 0;
			int ty = 0;
			int position = 0;
			
			@Override
			public boolean load(Texture texture) {
				texture.bind();
				Gdx.gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
				
				if (!allocated) {
					for (int l = 0; l < numLevels; l++) {
						Gdx.gl.glTexImage2D(GL10.GL_TEXTURE_2D, l, pixmap.getGLInternalFormat(), wi[l], hi[l], 0, pixmap.getGLFormat(), pixmap.getGLType(), null);
					}
					allocated = true;
				}
				
				for (int n = 0; n < tilesPerLoad && level < numLevels; n++) {
					int tw = Math.min(tile, wi[level] - tx);
					int th = Math.min(tile, hi[level] - ty);
					ByteBuffer pixels = pixmap.getPixels();
					pixels.position(0);
					
					if (data[position++] == TILE_FLAT) {
						for (int i = tw * th; i > 0; i--) {
							pixels.put(data, position, bpp);
						}
						position += bpp;
					} else {
						pixels.put(data, position, tw * th * bpp);
						position += tw * th * bpp;
					}
					
					pixels.position(0);
					Gdx.gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, level, tx, ty, tw, th, pixmap.getGLFormat(), pixmap.getGLType(), pixels);
					
					// Next tile, next row of tiles, or next level
					tx += tile;
					if (tx >= wi[level]) {
						tx = 0;
						ty += tile;
						if (ty >= hi[level]) {
							ty = 0;
							level++;
						}
					}
				}
				
				return level == numLevels;
			}
			
			@Override
			public void release() {
				pixmap.dispose();
			}
		};
	}
}
