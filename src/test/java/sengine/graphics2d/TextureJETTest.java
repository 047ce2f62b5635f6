/*
 * Checks TextureJET's save-and-load round trip and Material.load's name parsing, on the game's GL
 * thread once the game has started. The first test swaps Gdx.gl and Gdx.gl20 for a proxy that
 * records each glTexSubImage2D tile and each glCompressedTexImage2D payload. It saves images with
 * one list of compressors and reloads them with another through load. It then rebuilds each mip
 * level from the recorded tiles with assemble and compares the result with the source pixels. Each
 * load clears tiles and etc1, so they hold only the uploads of the last load.
 */
package sengine.graphics2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.ETC1;
import com.badlogic.gdx.utils.BufferUtils;
import com.evmerex.game9.GameRun;
import com.evmerex.game9.gb.Globals;

import game9.grid.RefractiveMaterial;
import sengine.File;
import sengine.graphics2d.TextureJET.TextureCompressor;
import sengine.graphics2d.compressors.ETC1RGB;
import sengine.graphics2d.compressors.Mosaic;
import sengine.materials.SimpleMaterial;

public class TextureJETTest extends GameRun {
	/** Texture uploads the GL got: tiles as level, x, y, width, height, bytes; ETC1 data of level 0. */
	final List<Object[]> tiles = new ArrayList<Object[]>();
	final List<byte[]> etc1 = new ArrayList<byte[]>();

	/**
	 * Reads from index 0 of a duplicate, so the caller's buffer keeps its position; a length past
	 * the buffer's limit throws BufferUnderflowException.
	 */
	static byte[] bytes(Buffer buffer, int length) {
		byte[] b = new byte[length];
		ByteBuffer copy = ((ByteBuffer) buffer).duplicate();
		copy.position(0);
		copy.get(b);
		return b;
	}

	static byte[] bytes(Pixmap p) { return bytes(p.getPixels(), p.getPixels().capacity()); }

	/** RGBA pixels, some transparent; the first 2x2 tile is of one colour, the rest varies. */
	static Pixmap image(int size, int seed) {
		Pixmap p = new Pixmap(size, size, Pixmap.Format.RGBA8888);
		ByteBuffer pixels = p.getPixels();
		for (int i = 0; i < pixels.capacity(); i++) {
			// i counts bytes, four per pixel. With size 4, i = 20 is pixel 5 at x 1, y 1, inside
			// the flat 0x7f tile. i = 8 is pixel 2 at x 2, y 0, giving 106 + seed, cut to a byte.
			int x = i / 4 % size, y = i / 4 / size;
			pixels.put(i, (byte) (x < 2 && y < 2 ? 0x7f : x * 53 + y * 17 + i % 4 * 29 + seed));
		}
		return p;
	}

	/**
	 * Places each recorded tile of one level, row by row, into a size by size image, and pixels
	 * that no tile covers stay zero. With size 4 and bpp 4, row 1 of a tile at x 2, y 0 lands at
	 * byte 24.
	 */
	byte[] assemble(int level, int size, int bpp) {
		byte[] out = new byte[size * size * bpp];
		for (Object[] t : tiles) {
			if ((Integer) t[0] != level)
				continue;
			int x = (Integer) t[1], y = (Integer) t[2], w = (Integer) t[3], h = (Integer) t[4];
			for (int r = 0; r < h; r++)
				System.arraycopy((byte[]) t[5], r * w * bpp, out, ((y + r) * size + x) * bpp, w * bpp);
		}
		return out;
	}

	/**
	 * Calls load until it returns true, so the count is the number of steps the loading took. The
	 * compressors given here are the reader's, which may differ from those used to save.
	 */
	int load(TextureCompressor... compressors) {
		tiles.clear();
		etc1.clear();
		TextureJET.compressors = compressors;
		TextureJET jet = new TextureJET("rules.jet");
		int calls = 1;
		while (!jet.load())
			calls++;
		jet.release();
		return calls;
	}

	@Test
	public void jetRoundTripThroughEtc1AndMosaic() {
		start();
		waitFor(() -> Globals.maps != null, 60);
		onGL(() -> {
			GLCommon gl = Gdx.gl;
			GL20 gl20 = Gdx.gl20;
			TextureCompressor[] compressors = TextureJET.compressors;
			FileHandle file = File.optimizedCacheDir.child("rules.jet");
			// The argument indexes follow GL20: level, x, y, width, height and pixels for
			// glTexSubImage2D, and byte size and data for glCompressedTexImage2D. Every call still
			// goes on to the saved gl20.
			Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, (p, m, a) -> {
				if (m.getName().equals("glTexSubImage2D"))
					tiles.add(new Object[] { a[1], a[2], a[3], a[4], a[5], bytes((Buffer) a[8], ((Buffer) a[8]).capacity()) });
				else if (m.getName().equals("glCompressedTexImage2D"))
					etc1.add(bytes((Buffer) a[7], (Integer) a[6]));
				return m.invoke(gl20, a);
			});
			// opaque: four flat 4x4 blocks, as ETC1 keeps them closely
			Pixmap opaque = new Pixmap(8, 8, Pixmap.Format.RGB888);
			for (int q = 0; q < 4; q++) {
				opaque.setColor(q * 0.3f, 1 - q * 0.2f, q % 2 * 0.8f, 1);
				opaque.fillRectangle(q % 2 * 4, q / 2 * 4, 4, 4);
			}
			// Three mip levels 4, 2 and 1 pixels wide, so level l is 4 >> l wide when passed to
			// assemble.
			Pixmap[] alpha = { image(4, 1), image(2, 2), image(1, 3) };
			try {
				// as the game sets them: ETC1 takes opaque images, Mosaic the rest
				TextureJET.save(file, new Pixmap[][] { { opaque }, alpha }, new TextureCompressor[] { new ETC1RGB(true), new Mosaic(1, 3) });
				assertTrue(load(new ETC1RGB(true), new Mosaic(1, 3)) > 1);
				assertEquals(1, etc1.size());
				ByteBuffer buffer = BufferUtils.newByteBuffer(ETC1.getCompressedDataSize(8, 8));
				buffer.put(etc1.get(0)).position(0);
				Pixmap decoded = ETC1.decodeImage(new ETC1.ETC1Data(8, 8, buffer, 0), Pixmap.Format.RGB888);
				byte[] original = bytes(opaque), lossy = bytes(decoded);
				decoded.dispose();
				// ETC1 is lossy, so each byte may differ from the source by at most 15.
				for (int i = 0; i < original.length; i++)
					assertTrue("ETC1 pixel byte " + i, Math.abs((original[i] & 0xff) - (lossy[i] & 0xff)) < 16);
				for (int l = 0; l < alpha.length; l++)
					assertArrayEquals("level " + l, bytes(alpha[l]), assemble(l, 4 >> l, 4));
				// a reader without ETC1 finds no data it can use
				try {
					load(new Mosaic(1, 3));
					fail("an image stored only as ETC1 needs ETC1RGB");
				}
				catch (RuntimeException e) {
				}

				// a non-final ETC1 leaves a lossless copy, which a reader without ETC1 takes
				TextureJET.save(file, new Pixmap[][] { { opaque } }, new TextureCompressor[] { new ETC1RGB(false), new Mosaic(1, 3) });
				load(new Mosaic(1, 3));
				assertArrayEquals(bytes(opaque), assemble(0, 8, 3));

				// Two bad inputs: an RGBA image offered only to ETC1, and a 6 by 4 image.
				for (Pixmap[][] bad : new Pixmap[][][] { { { alpha[0] } }, { { new Pixmap(6, 4, Pixmap.Format.RGB888) } } }) {
					try {
						TextureJET.save(file, bad, new TextureCompressor[] { new ETC1RGB(true) });
						fail("ETC1 takes no alpha, and sizes must be powers of two");
					}
					catch (RuntimeException e) {
					}
				}
			}
			finally {
				// Restores the globals so that later tests get the real GL, the real compressors
				// and no leftover file.
				Gdx.gl = gl;
				Gdx.gl20 = gl20;
				TextureJET.compressors = compressors;
				file.delete();
				opaque.dispose();
				for (Pixmap p : alpha)
					p.dispose();
			}
			return null;
		});
	}

	@Test
	public void materialLoadUsesTheTypeAfterTheLastDot() {
		start();
		waitFor(() -> Globals.maps != null, 60);
		onGL(() -> {
			List<String> created = new ArrayList<String>();
			new Material.Type("RulesMaterial") {
				protected Material create(String filename, String hintfile) {
					created.add(filename + " " + hintfile);
					return null;
				}
			};
			// The type is the part after the last dot and the filename is everything before it. No
			// hints are saved for this name, so the hint file is null.
			Material.load("maps/a.b.png.RulesMaterial");
			File.saveHints("maps/c.png.RulesMaterial", "config");
			try {
				Material.load("maps/c.png.RulesMaterial");
			}
			finally {
				// Removed in finally, so the saved hint does not outlive the test even if the load
				// throws.
				File.removeHints("maps/c.png.RulesMaterial", String.class);
			}
			assertEquals(Arrays.asList("maps/a.b.png null", "maps/c.png maps/c.png.RulesMaterial"), created);
			assertTrue(Material.load("maps/beach/water.png.SimpleMaterial") instanceof SimpleMaterial);
			assertTrue(Material.load("maps/warp.png.RefractiveMaterial") instanceof RefractiveMaterial);
			return null;
		});
	}
}
