/*
 * Packs mipmapped images into a versioned, deflated file with one or more compressed blobs per
 * image, and loads them back into textures. `save` checks that every image is a power-of-two size
 * with a full mip chain. It then runs the compressors in order, writes an uncompressed version
 * tag, and deflates the rest: image metadata, compressor ids, and per-image blob records. The
 * constructor reads the file back, matches the ids against the static `compressors` registry and
 * picks one decompressor per image. `load()` then uploads one image per call on the GL thread.
 * `Loader` runs the constructor asynchronously and calls `load()` from `completeSync` until every
 * texture is done.
 */
package sengine.graphics2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ETC1;
import com.badlogic.gdx.utils.StreamUtils;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import sengine.File;
import sengine.Processor;
import sengine.Sys;

/**
 * Texture for JET (.jet) files.
 *
 */
public class TextureJET {
	static final String TAG = "TextureJET";
	/**
	 * Written as the four-CC header before the deflated part, and checked by `File.enforceFourCC`
	 * on read before anything else is parsed.
	 */
	private static final String VERSION = "TextureJET20130416-1754";
	
	/**
	 * The `id` is stored in the file and matched with `equals` on read, so ids must be unique
	 * within the registry and stable between save and load.
	 */
	public static abstract class TextureCompressor {
		public String id;
		
		public TextureCompressor(String id) {
			this.id = id;
		}
		
		public abstract boolean isFinalCompressor();
		public abstract boolean isSupported();
		
		public abstract byte[] compress(Pixmap[] levels);
		public abstract TextureDecompressor decompress(Input input, int numLevels, int[] wi, int[] hi, Pixmap.Format format);
	}
	
	public static interface TextureDecompressor {
		public boolean load(Texture texture);
		public void release();
	}
	
	/**
	 * A packed size holds the width exponent shifted left by 15, the height exponent in the low 15
	 * bits, and the top bit as the mipmap flag; e.g. 256x64 gives (8<<15)|6 = 262150.
	 */
	public static final int SIZE_LENGTH = 15;
	public static final int SIZE_MASK = 0x7FFF;
	public static final int SIZE_MIPMAP_MASK = 0x80000000;
	
	/**
	 * Returns log2 of a power of two by halving while even; e.g. 256 gives 8 and 1 gives 0, while
	 * 12 halves to 3, which is odd, so it gives -1, as do zero and negatives.
	 */
	public static int getSize(int value) {
		if (value > 0) {
			int i = 0;
			while (value > 1) {
				if ((value % 2) != 0) {
					// NPOT
					return -1;
				}
				value /= 2;
				i++;
			}
			return i;
		}
		return -1;
	}
	
	/**
	 * Counts mip levels by halving each side separately until both reach 1; e.g. 8x2 steps through
	 * 4x1, 2x1 and 1x1, giving 4. Both sides must be at least 1.
	 */
	public static int getLevels(int w, int h) {
		int levels = 1;
		
		for (;;) {
			if (w == 1 && h == 1) {
				break;
			}
			
			if (w > 1) {
				w /= 2;
			}
			
			if (h > 1) {
				h /= 2;
			}
			
			levels++;
		}
		
		return levels;
	}
	
	/**
	 * Inverse of `getSize`: returns 2 to the power of `value`, so 8 gives 256; zero or negative
	 * gives 1.
	 */
	public static int getPixels(int value) {
		int pixels = 1;
		while (value > 0) {
			pixels *= 2;
			value--;
		}
		return pixels;
	}
	
	/**
	 * Must be assigned before any `TextureJET` is constructed, or the constructor throws; ids read
	 * from files are looked up here.
	 */
	public static TextureCompressor[] compressors = null;
	
	ETC1.ETC1Data etc1;
	/**
	 * One per image, cleared to null once its texture is uploaded or released.
	 */
	final TextureDecompressor[] decompressors;
	public final Texture[] textures;
	
	public static void save(FileHandle file, Pixmap[][] images, TextureCompressor[] compressors) {
		if (compressors == null) {
			throw new IllegalArgumentException("Compressors not specified!");
		}
		
		// Verify images
		String name = file.name();
		
		int[] sizes = new int[images.length]; // 15 bit WIDTH, 15 bit HEIGHT, 1 bit MIPMAP
		int[] formats = new int[images.length]; // Ordinal
		for (int i = 0; i < images.length; i++) {
			Pixmap[] levels = images[i];
			
			// The exponents are packed before the -1 check, but the exception below means a bad
			// size is never written.
			int w = getSize(levels[0].getWidth());
			int h = getSize(levels[0].getHeight());
			sizes[i] = ((w & SIZE_MASK) << SIZE_LENGTH) | (h & SIZE_MASK);
			if (w == -1 || h == -1) {
				throw new RuntimeException("Invalid dimensions for level-0, image-" +i+ ": " + levels[0].getWidth() +"x"+ levels[0].getHeight() + ", file: " + name);
			}
			
			// `w` and `h` switch back to pixel sizes so the loop below can walk the expected mip
			// dimensions.
			w = levels[0].getWidth();
			h = levels[0].getHeight();
			
			// With a single level the mipmap flag stays clear; otherwise the count must equal the
			// full chain down to 1x1.
			if (levels.length > 1) {
				sizes[i] = sizes[i] | SIZE_MIPMAP_MASK;
				int sl = getLevels(w, h);
				if (levels.length != sl) {
					throw new RuntimeException("Invalid number of levels for image-" +i+ ": " + levels.length + " " + sl + ", file: " + name);
				}
			}
			
			Pixmap.Format format = levels[0].getFormat();
			formats[i] = format.ordinal();
			
			// Each level must match the expected size, which then halves. An odd side above 1 is
			// reported against the next level, since that level's size cannot be derived.
			for (int l = 0; l < levels.length; l++) {
				Pixmap level = levels[l];
				if (w != level.getWidth() || h != level.getHeight()) {
					throw new RuntimeException("Invalid dimensions for level-" +l+ ", image-" +i+ ": " + level.getWidth() +"x"+ level.getHeight() + ", file: " + name);
				}
				
				if (format != level.getFormat()) {
					throw new RuntimeException("Format of level-" +l+ " differs from level-0 for image-" +i+ ": " + format + " " + level.getFormat() + ", file: " + name);
				}
				
				if (w > 1) {
					if ((w % 2) == 1) {
						throw new RuntimeException("Non POT width for level-" +(l+1)+ ", image-" +i+ ": " + w + ", file: " + name);
					}
					w /= 2;
				}
				
				if (h > 1) {
					if ((h % 2) == 1) {
						throw new RuntimeException("Non POT height for level-" +(l+1)+ ", image-" +i+ ": " + h + ", file: " + name);
					}
					h /= 2;
				}
			}
		}
		
		// Compress with each compressor in order, stopping after the first final compressor that succeeds.
		byte[][][] compressed = new byte[images.length][compressors.length][];
		// Stores each compressor's index in the `compressors` argument; the same array's ids are
		// written in order below, so the reader resolves these indices against that id list.
		int[][] usedCompressors = new int[images.length][compressors.length];
		int[] usedCompressorCount = new int[images.length];
		
		for (int i = 0; i < images.length; i++) {
			int usedC = 0;
			
			for (int c = 0; c < compressors.length; c++) {
				TextureCompressor compressor = compressors[c];
				
				byte[] data = null;
				// A throwing compressor is logged and treated like one returning null, so the next
				// compressor is still tried.
				try {
					data = compressor.compress(images[i]);
				} catch (Throwable t) {
					Sys.error(TAG, "Compressor " + compressor.id + " failed for image-" + i + ", file: " + name);
				}
				
				if (data != null) {
					Sys.debug(TAG, "Compressor " + compressor.id + " used for image-" + i + ", file: " + name);
					compressed[i][usedC] = data;
					usedCompressors[i][usedC] = c;
					usedC++;
					
					// Output from a non-final compressor is kept and the loop continues; e.g. with
					// A (non-final) then B (final), both succeeding, the image stores two blobs.
					if (compressor.isFinalCompressor()) {
						break;
					}
				}
			}
			
			if (usedC == 0) {
				throw new RuntimeException("All compressors failed for image-" + i + ", file: " + name);
			}
			
			usedCompressorCount[i] = usedC;
		}
		
		// Create file
		// DeflaterOutputStream does not end a deflater it was given, and a failed write leaves the
		// file open: both are closed here.
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		// Kept outside the `Output` wrappers so the finally block can close the file even when a
		// write fails.
		OutputStream stream = null;
		try {
			Output output = new Output(stream = file.write(false));
			File.writeFourCC(output, VERSION);
			
			// Everything after the version tag goes through the deflater, mirroring the
			// `InflaterInputStream` the constructor wraps around its input.
			output = new Output(new DeflaterOutputStream(output, deflater));
			
			// - image-count
			output.writeInt(images.length, true);
			
			// - image meta data
			for (int i = 0; i < images.length; i++) {
				// Fixed-width int, matched by the reader's plain `readInt()`; the top bit may be
				// set by the mipmap flag.
				output.writeInt(sizes[i]);
				// Format ordinal stored in one byte and read back unsigned.
				output.writeByte(formats[i]);
			}
			
			// - compressor ids
			output.writeInt(compressors.length, true);
			// Every id is written, including unused ones, because the stored indices refer to
			// positions in this full list.
			for (int c = 0; c < compressors.length; c++) {
				TextureCompressor compressor = compressors[c];
				output.writeString(compressor.id);
			}
			
			// - Write image based compressed data
			for (int i = 0; i < images.length; i++) {
				int count = usedCompressorCount[i];
				
				// Per image: the record count, then for each record the compressor index, the blob
				// length and the blob bytes, in the order they were produced.
				output.writeInt(count, true);
				
				for (int c = 0; c < count; c++) {
					output.writeInt(usedCompressors[i][c], true);
					
					byte[] data = compressed[i][c];
					output.writeInt(data.length, true);
					output.write(data);
				}
			}
			
			// End
			output.close();
		} catch (Throwable t) {
			throw new RuntimeException("Failed to write JET: "+name, t);
		} finally {
			StreamUtils.closeQuietly(stream);
			deflater.end();
		}
		
	}
	
	/**
	 * Parses the whole file and prepares decompressors, but creates no GL texture, so it can run
	 * off the GL thread.
	 */
	public TextureJET(String path) {
		Sys.debug(TAG, "Loading JET: " + path);
		if (compressors == null) {
			throw new IllegalArgumentException("TextureJET.compressors not set!");
		}
		
		FileHandle file = File.open(path);
		
		// Open file
		Input input = null;
		
		// The file length sizes the read buffer; a zero or unknown length falls back to the
		// default buffer size.
		int length = (int)file.length();
		
		BufferedInputStream baseInput = null;
		if (length <= 0) {
			baseInput = new BufferedInputStream(file.read());
		} else {
			baseInput = new BufferedInputStream(file.read(), length);
		}
		input = new Input(baseInput);
		
		try {
			File.enforceFourCC(input, VERSION);
			
			input = new Input(new InflaterInputStream(input));
			
			// - read image-count
			int imageCount = input.readInt(true);
			textures = new Texture[imageCount];
			decompressors = new TextureDecompressor[imageCount];
					
			int[] requiredLevels = new int[imageCount];
			int[][] requiredWidths = new int[imageCount][];
			int[][] requiredHeights = new int[imageCount][];
			Pixmap.Format[] formats = new Pixmap.Format[imageCount];
			
			// - Read image meta data
			for (int i = 0; i < imageCount; i++) {
				int size = input.readInt();
				// Reverses the packing in `save`; e.g. 262150 gives exponents 8 and 6, which
				// `getPixels` turns into 256x64.
				int w = (size >> SIZE_LENGTH) & SIZE_MASK;
				int h = size & SIZE_MASK;
				boolean mipmaps = (size & SIZE_MIPMAP_MASK) == SIZE_MIPMAP_MASK;
				
				w = getPixels(w);
				h = getPixels(h);
				
				requiredLevels[i] = mipmaps ? getLevels(w, h) : 1;
				requiredWidths[i] = new int[requiredLevels[i]];
				requiredHeights[i] = new int[requiredLevels[i]];
				
				formats[i] = Pixmap.Format.values()[input.readByteUnsigned()];
				
				// Builds the expected size of each level, halving as `save` verified, for the
				// decompressor to check against.
				for (int l = 0; l < requiredLevels[i]; l++) {
					requiredWidths[i][l] = w;
					requiredHeights[i][l] = h;
					
					if (w > 1) {
						w /= 2;
					}
					
					if (h > 1) {
						h /= 2;
					}
				}
			}
			
			// - Read compressor ids and match them against the registered compressors
			int usedCompressorCount = input.readInt(true);
			TextureCompressor[] usedCompressors = new TextureCompressor[usedCompressorCount];
			// Ids are resolved by name against the registry; an unknown id leaves a null slot, and
			// records that point to it are skipped.
			for (int c = 0; c < usedCompressorCount; c++) {
				String id = input.readString();
				
				for (int j = 0; j < compressors.length; j++) {
					if (compressors[j].id.equals(id)) {
						usedCompressors[c] = compressors[j];
						break;
					}
				}
				
				if (usedCompressors[c] == null) {
					Sys.debug(TAG, "Failed to find compressor: " + id + " for JET: " + path);
				}
			}
			
			// - Read image based compressed data
			Input dataInput = new Input();
			
			for (int i = 0; i < imageCount; i++) {
				// Get tex compressor for image
				int count = input.readInt(true);
				TextureDecompressor decompressor = null;
				
				// Every record is read even after a decompressor is chosen, so the stream stays
				// aligned for the next image.
				for (int c = 0; c < count; c++) {
					TextureCompressor compressor = usedCompressors[input.readInt(true)];
					
					int dataLength = input.readInt(true);
					byte[] data = input.readBytes(dataLength);
					
					if (decompressor == null) {
						if (compressor == null) {
							continue;
						}
						
						// Chooses the first resolved compressor that reports `isSupported`, or the
						// last record as a fallback; e.g. two records with the first unsupported
						// leaves the second tried anyway. A failure leaves `decompressor` null, so
						// later records still get a chance.
						if (compressor.isSupported() || (c == (count-1))) {
							dataInput.setBuffer(data);
							
							try {
								decompressor = compressor.decompress(dataInput, requiredLevels[i], requiredWidths[i], requiredHeights[i], formats[i]);
							} catch (Throwable t) {
								Sys.error(TAG, "Compressor " + compressor.id + " failed for image-" + i + ", file: " + path, t);
							}
							
							if (decompressor == null) {
								Sys.error(TAG, "Compressor " + compressor.id + " failed to provide decompressor for image-" + i + ", file: " + path);
							}
						}
					}
				}
				
				if (decompressor == null) {
					throw new RuntimeException("All compressors failed to provide a decompressor for image-" + i + ", file: " + path);
				}
				
				decompressors[i] = decompressor;
			}
			
			// End
			input.close();
		} catch (Throwable t) {
			// Closes the inflating input, and the file under it, before rethrowing with the path
			// attached.
			input.close();
			throw new RuntimeException("Failed to read JET: "+path, t);
		}
	}
	
	/**
	 * ONLY CALL IN GL THREAD
	 */
	int loadIndex = 0;
	/**
	 * Uploads at most one image per call. A decompressor returning false is called again on the
	 * same texture next time; on true it is released and the index advances. Returns true only
	 * once every image is done, and returns true at once when there are none.
	 */
	public boolean load() {
		boolean complete = true;
		
		if (loadIndex < textures.length) {
			if (textures[loadIndex] == null) {
				Texture texture = new Texture(TextureUtils.manualTextureData);
				texture.setWrap(texture.getUWrap(), texture.getVWrap());
				textures[loadIndex] = texture;
			}
			
			if (decompressors[loadIndex].load(textures[loadIndex])) {
				decompressors[loadIndex].release();
				decompressors[loadIndex] = null;
				loadIndex++; // Done. ONE image at a time.
			}
			
			if (loadIndex < textures.length) {
				complete = false;
			}
		}
		
		return complete;
	}
	
	/**
	 * ONLY CALL IN GL THREAD
	 */
	public void release() {
		// Disposes any uploaded textures and releases any decompressors still pending, so it is
		// safe to call midway through loading.
		for (int i = 0; i < textures.length; i++) {
			if (textures[i] != null) {
				textures[i].dispose();
				textures[i] = null;
			}
			
			if (decompressors[i] != null) {
				decompressors[i].release();
				decompressors[i] = null;
			}
		}
	}
	
	/**
	 * <h1>Async processing is used when creating the Texture.<br>
	 * Note that if {@link Loader#release()} is called before Task is complete, Task will
	 * automatically release.<br>
	 * It is best to manually check if the task has been a success based on the return
	 * value of {@link Loader#get()}.</h1>
	 *
	 */
	public static class Loader extends Processor.Task {
		static final String TAG = "TextureJET.Loader";
		
		public final String filename;
		TextureJET jet = null;
		boolean released = false;
		
		public Loader(String filename) {
			this.filename = filename;
		}
		
		/**
		 * Null until the async construction has finished, and again after release.
		 */
		public Texture[] get() {
			return jet == null ? null : jet.textures;
		}
		
		/**
		 * If the task is still running, the flag makes `completeSync` do the release on its next
		 * call.
		 */
		public void release() {
			released = true;
			if (isComplete()) {
				unsafeRelease();
			}
		}
		
		@Override
		protected void prepareSync() {
			// Marks the task as asynchronous: file parsing runs in `processAsync`, and GL uploads
			// run in `completeSync`.
			async = true;
		}
		@Override
		protected void processAsync() {
			ignoreException = true;
			jet = new TextureJET(filename);
			ignoreException = false;
		}
		private void unsafeRelease() {
			if (jet != null) {
				jet.release();
				jet = null;
			}
		}
		/**
		 * Returning false makes the processor call this again, so each call uploads one more image
		 * until `jet.load()` finishes.
		 */
		@Override
		protected boolean completeSync() {
			boolean complete = false;
			
			if (released) {
				unsafeRelease();
				complete = true;
			} else {
				complete = jet.load();
			}
			
			return complete;
		}
	}
	
	static final int copyBufferSize = 4*1024;
	/**
	 * Each thread lazily gets its own 4096-byte array on first `get`.
	 */
	public static final ThreadLocal<byte[]> copyBuffer = new ThreadLocal<byte[]>() {
	    protected byte[] initialValue() { return new byte[copyBufferSize]; };
	};
	
	public static final String EXTENSION = ".jet";
}
