package sengine.graphics2d.compressors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ETC1;
import com.badlogic.gdx.utils.BufferUtils;
import com.esotericsoftware.kryo.io.Input;

import java.nio.ByteBuffer;

import sengine.graphics2d.TextureJET;

/**
 * ETC1 for images without alpha (RGB565 or RGB888); returns null for any other format, so that a
 * later compressor takes the image. The data is each level's ETC1 blocks in turn, without headers.
 * When the GL lacks ETC1, the levels are decoded to Pixmaps of the image's format and uploaded as
 * those.
 */
public class ETC1RGB extends TextureJET.TextureCompressor {
	static final String EXTENSION = "GL_OES_compressed_ETC1_RGB8_texture";
	
	final boolean isFinal;
	// Asked here, on the GL thread; isSupported() is also called from the loading threads.
	final boolean supported;
	
	/**
	 * @param isFinal when true, no later compressor also stores the images this one takes, so a
	 * GL without ETC1 gets them decoded from ETC1 instead of from a lossless copy.
	 */
	public ETC1RGB(boolean isFinal) {
		super("ETC1RGB");
		this.isFinal = isFinal;
		this.supported = Gdx.graphics.supportsExtension(EXTENSION);
	}
	
	@Override
	public boolean isFinalCompressor() {
		return isFinal;
	}
	
	@Override
	public boolean isSupported() {
		return supported;
	}
	
	@Override
	public byte[] compress(Pixmap[] levels) {
		Pixmap.Format format = levels[0].getFormat();
		if (format != Pixmap.Format.RGB565 && format != Pixmap.Format.RGB888) {
			return null;
		}
		
		ETC1.ETC1Data[] encoded = new ETC1.ETC1Data[levels.length];
		int size = 0;
		for (int l = 0; l < levels.length; l++) {
			encoded[l] = ETC1.encodeImage(levels[l]);
			size += encoded[l].compressedData.capacity();
		}
		
		byte[] data = new byte[size];
		int offset = 0;
		for (int l = 0; l < levels.length; l++) {
			ByteBuffer buffer = encoded[l].compressedData;
			int length = buffer.capacity();
			buffer.position(0);
			buffer.get(data, offset, length);
			offset += length;
			encoded[l].dispose();
		}
		return data;
	}
	
	@Override
	public TextureJET.TextureDecompressor decompress(Input input, int numLevels, final int[] wi, final int[] hi, Pixmap.Format format) {
		final ByteBuffer[] compressed = new ByteBuffer[numLevels];
		final Pixmap[] decoded = supported ? null : new Pixmap[numLevels];
		
		for (int l = 0; l < numLevels; l++) {
			int length = ETC1.getCompressedDataSize(wi[l], hi[l]);
			ByteBuffer buffer = BufferUtils.newByteBuffer(length);
			buffer.put(input.readBytes(length));
			buffer.position(0);
			if (supported) {
				compressed[l] = buffer;
			} else {
				decoded[l] = ETC1.decodeImage(new ETC1.ETC1Data(wi[l], hi[l], buffer, 0), format);
			}
		}
		
		return new TextureJET.TextureDecompressor() {
			@Override
			public boolean load(Texture texture) {
				texture.bind();
				for (int l = 0; l < compressed.length; l++) {
					if (decoded == null) {
						Gdx.gl.glCompressedTexImage2D(GL10.GL_TEXTURE_2D, l, ETC1.ETC1_RGB8_OES, wi[l], hi[l], 0, compressed[l].capacity(), compressed[l]);
					} else {
						Pixmap pixmap = decoded[l];
						Gdx.gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
						Gdx.gl.glTexImage2D(GL10.GL_TEXTURE_2D, l, pixmap.getGLInternalFormat(), wi[l], hi[l], 0, pixmap.getGLFormat(), pixmap.getGLType(), pixmap.getPixels());
					}
				}
				return true;
			}
			
			@Override
			public void release() {
				for (int l = 0; l < compressed.length; l++) {
					compressed[l] = null;
					if (decoded != null && decoded[l] != null) {
						decoded[l].dispose();
						decoded[l] = null;
					}
				}
			}
		};
	}
}
