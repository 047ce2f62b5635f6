/*
 * Draws text with a BitmapFont that is shared per filename and loaded lazily. getBitmapFont hands
 * out one wrapper per filename from a synchronized cache; the wrapper loads its files on use() and
 * registers with the GarbageCollector, which unloads it after an idle period. To draw,
 * positionMatrix measures the text, picks a scale that fits it into a box one unit wide and at
 * most length high, and stores that scale and height in sbScale and sbLength. render then applies
 * that scale and queues a pooled FontRenderInstruction, which draws through Sys.sb and returns
 * itself to the pool. render(String) reuses those two fields from the last positionMatrix call, so
 * the order of calls matters.
 */
package sengine.graphics2d;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.ArrayList;

import sengine.File;
import sengine.GarbageCollector;
import sengine.NamedCache;
import sengine.Sys;
import sengine.utils.ArrayStack;

public class Font extends MaterialInstance implements Animatable2D {
	static final String TAG = "Font";
	

	
	
	
	// ================================ LOADING ================================ \\
	
	
	
	/** Garbage-collected BitmapFont cache. */
	static final NamedCache<BitmapFontWrapper> cache = new NamedCache<BitmapFontWrapper>(BitmapFontWrapper.class) {
		@Override protected void cacheRecreated(boolean refs) {}
		// Every wrapper loses its BitmapFont, and the entries themselves are cleared only when
		// refs is false; a kept wrapper reloads on its next use().
		@Override protected synchronized void cacheReleased(boolean refs) {
			BitmapFontWrapper bfw[] = list();
			for (BitmapFontWrapper w : bfw) w.unload();
			if (!refs) clear();
		}
	};
		
	/** The default idle time after which a Font is unloaded by garbage collection. */
	public static float tDefaultGCTime = 20f;
	static BitmapFontWrapper getBitmapFont(String filename) {
		// Locking the cache means two callers asking for the same filename get one wrapper, not
		// two; nothing is loaded from disk here.
		synchronized(cache) {
			BitmapFontWrapper f = cache.get(filename);
			if (f != null) return f;
			cache.remember(f = new BitmapFontWrapper(filename), filename);
			return f;
		}
	}
	
	
	
	// ============================= SERIALIZATION ============================= \\
	
	
	
	public static Font read(Kryo kryo, Input input) {
		// Pairs with write below, so a null Font survives the round trip.
		return kryo.readObjectOrNull(input, Font.class);
	}
	public static void write(Kryo kryo, Output output, Font font) {
		kryo.writeObjectOrNull(output, font, Font.class);
	}
	
	
	
	// =============================== STATE =================================== \\
	



	
	public static class Style {
		/**
		 * The renderer translates by x and y and scales uniformly by size; length is the largest
		 * height the text may take in its unit-wide box.
		 */
		public final float x, y, size, length;
		public final Alignment alignment; public final HAlignment hAlignment;
		public Style(float x, float y, float size, float length, Alignment alignment) {
			this(x,y,size,length,alignment,HAlignment.CENTER);
		}
		public Style(float x, float y, float size, float length, Alignment alignment, HAlignment hAlignment) {
			this.x = x;
			this.y = y;
			this.size = size;
			this.length = length;
			this.alignment = alignment;
			this.hAlignment = hAlignment;
		}
	}
	
	
	
	// ============================= INSTANTIATABLE ============================ \\
	
	public Font instantiate() {
		// Building by filename reuses the cached wrapper, so the copy shares the loaded
		// BitmapFont.
		Font f = new Font(font.filename);
		f.copyAttributes(this);
		return f;
	}
	
	
	
	// ============================= GRAPHICS ================================== \\
	

	
	/** The font. */
	final BitmapFontWrapper font;
	
	public Font(String filename) {
		this(filename, Material.load("default.SpriteBatchMaterial"));
	}
	
	public Font(String filename, Material material) {
		// Only the wrapper is fetched here; the font files are read on the first use().
		this.font = getBitmapFont(filename);
		setMaterial(material);
	}
	
	public float render(String text, Style style) {
		Matrices.push();
		Matrix4 m = Matrices.modelView;
		// After this translate and scale, the nested render works in a unit box placed at the
		// style's position.
		m.translate(style.x, style.y, 0);
		m.scale(style.size, style.size, style.size);
		float l = render(text, style.alignment, style.hAlignment, style.length);
		Matrices.pop();
		return l;
	}

	public enum Alignment {
		LEFT, CENTER, RIGHT
	}
	/**
	 * Only vertical placement reads these values, as offsetYmat in positionMatrix.
	 */
	public enum HAlignment {
		TOP, CENTER, BOTTOM
	}
	
	public float render(String text, Alignment alignment, float length) {
		return render(text, alignment, HAlignment.CENTER, length);
	}
	
	/** Wraps text by repeatedly moving the last word of the widest line onto the 
	 * next line, for as long as the text's height-to-width ratio stays within length. */
	public final String wrap(String text, float length) {
		// Loads the font if it was never loaded or was collected, so measuring below works.
		font.use();
		// Runs of line breaks collapse, so blank lines are dropped; each source line becomes a
		// list of wrapped sublines.
		String lines[] = text.split("[\\r\\n]+");
		ArrayList<ArrayList<String>> tmp = new ArrayList<ArrayList<String>>(lines.length);
		for (int i = 0; i < lines.length; i++) {
			ArrayList<String> arr = new ArrayList<String> ();
			arr.add(lines[i]);
			tmp.add(arr);
		}
		// Holds the last layout whose ratio stayed within length; this is what gets returned.
		String text2 = text;
		while (true) {
			text = "";
			for (int i = 0; i < lines.length; i++) {
				ArrayList<String> arr = tmp.get(i);
				text += arr.get(0); 
				for (int x = 1; x < arr.size(); x++)
					text += "\n"+arr.get(x);
				if (i < lines.length-1) text += "\n";
			}
			// A copy: getBounds below reuses the font's bounds object.
			BitmapFont.TextBounds bb = new BitmapFont.TextBounds(font.font.getMultiLineBounds(text));
			float bbsize2 = bb.height / bb.width;
			// Wrapping narrows and heightens the block, so the ratio rises each round. For
			// example, 200 wide by 20 high gives 0.1; with length 0.3 wrapping continues.
			if (bbsize2 > length) return text2;
			text2 = text;
			ArrayList<String> arr = null;
			int arr_index = -1;
			float arr_length = -1;
			// Finds the widest subline across all source lines, measured against the whole block's
			// width.
			for (int i = 0; i < lines.length; i++) {
				ArrayList<String> arr2 = tmp.get(i);
				for (int x = 0; x < arr2.size(); x++) {
					float len = font.font.getBounds(arr2.get(x)).width/bb.width;
					if (len > arr_length) {
						arr = arr2;
						arr_index = x;
						arr_length = len;
					}
				}
			}
			String add[] = arr.get(arr_index).split("\\s+");
			// A subline of one word cannot be broken, so wrapping stops there.
			if (add.length == 1) return text2;
			String temp = add[0];
			// Rejoins all but the last word with single spaces, so the subline's original
			// whitespace is not kept.
			for (int i = 1; i < add.length-1; i++) temp += " "+add[i];
			arr.set(arr_index, temp);
			// The last word starts the next subline, or becomes a new subline when the widest was
			// the last one.
			if (arr_index+1 == arr.size()) arr.add(add[add.length-1]);
			else arr.set(arr_index+1, add[add.length-1] + " " + arr.get(arr_index+1));
		}
	}
	
	public final BitmapFont.TextBounds getTextBounds(String text, float length) {
		font.use();
		BitmapFont.TextBounds bb = font.font.getMultiLineBounds(text);
		float bbsize=0,maxlensize=0;
		bbsize = 1 / bb.width;
		maxlensize = length / bb.height;
		// Takes the smaller factor. For bounds 200 by 40 and length 0.1: 1/200 = 0.005 and 0.1/40
		// = 0.0025, so the result is 0.5 wide by 0.1 high. The scaling is written into the object
		// getMultiLineBounds returned.
		if (!(bbsize < maxlensize)) bbsize = maxlensize;
		bb.width *= bbsize;
		bb.height *= bbsize;
		return bb;
	}
	
	/**
	 * Set by positionMatrix and read by both render methods; both start at zero.
	 */
	float sbScale = 0;
	float sbLength = 0;
	public float positionMatrix(String text, Alignment alignment, HAlignment hAlignment, float length) {
		font.use();
		BitmapFont.TextBounds bb = font.font.getMultiLineBounds(text);
		float bbsize=0,maxlensize=0;
		
		bbsize = 1 / bb.width;
		maxlensize = length / bb.height;
		if (!(bbsize < maxlensize)) bbsize = maxlensize;
		
		// The normalized string length
		sbScale = (bbsize);
		sbLength = bb.height * sbScale;
		float offsetXmat = 0;
		float offsetYmat = 0;
		switch (alignment) {
			case CENTER:
				// The space left over in the unit width is split for CENTER and used whole for
				// RIGHT. A scaled width of 0.5 gives 0.25 and 0.5.
				offsetXmat = (1f - bb.width*sbScale)/2;
				break;
			case RIGHT:
				offsetXmat = (1f - bb.width*sbScale);
				break;
			default:
				offsetXmat = 0;
				break;
		}
		switch (hAlignment) {
			case TOP:
				offsetYmat = 0;
				break;
			case BOTTOM:
				// Moves down by the space the text leaves inside length; CENTER moves half as far,
				// TOP not at all.
				offsetYmat = -(length - sbLength);
				break;
			default:
				offsetYmat = -(length - sbLength)/2f;
				break;
		}
		
		// The +.5 and -sbLength/2 cancel the -.5 and +sbLength/2 applied in render, so the net
		// shift is just (offsetXmat, offsetYmat).
		Matrices.modelView.translate(.5f + offsetXmat, -sbLength/2f + offsetYmat, 0);
		return sbLength;
	}
	
	/**
	 * Does no measuring; it draws with the scale left by the most recent positionMatrix call, so
	 * call that first with the same text.
	 */
	public void render(String text) {
		Matrices.push();
		Matrices.modelView.translate( -.5f, sbLength/2f, 0);
		Matrices.modelView.scale( sbScale, sbScale, sbScale );
		
		FontRenderInstruction ri;
		// Reuses a pooled instruction when one is free; instructions return to the pool once they
		// have drawn.
		if (FontRenderInstruction.cache.size() == 0) {
			ri = new FontRenderInstruction();
		} else {
			ri = FontRenderInstruction.cache.pop();
		}
		
		ri.font = font.font;
		ri.material = this.material;
		ri.text = text;
		configure(ri);		
		Renderer.renderer.addInstruction(ri);
		
		Matrices.pop();
	}
	
	public float render(String text, Alignment alignment, HAlignment hAlignment, float length) {
		Matrices.push();
		positionMatrix(text, alignment, hAlignment, length);
		Matrices.modelView.translate(-.5f, sbLength/2f, 0);
		Matrices.modelView.scale(sbScale, sbScale, sbScale);
		
		FontRenderInstruction ri;
		if (FontRenderInstruction.cache.size() == 0) {
			ri = new FontRenderInstruction();
		} else {
			ri = FontRenderInstruction.cache.pop();
		}
		
		ri.font = font.font;
		ri.material = this.material;
		ri.text = text;
		configure(ri);		
		Renderer.renderer.addInstruction(ri);
		
		Matrices.pop();
		return sbLength;
	}



	
	// =========================== ANIMATABLE2D =========================== \\
	@Override
	public void translate(float x, float y) {
		Matrices.modelView.translate(x,y,0);
	}
	@Override
	public void rotate(float d) {
		// Rotating about (0,0,-1) reverses the sign relative to a rotation about +z.
		Matrices.modelView.rotate(0, 0, -1, d);
	}
	@Override
	public void scale(float x, float y) {
		// A z scale of 1 leaves depth unchanged.
		Matrices.modelView.scale(x,y,1);
	}
	@Override
	public float getLength() {
		return 1;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+"#"+font.filename;
	}
	
	
	
	// ============================ BitmapFontWrapper ========================= \\
	
	
	
	/** A BitmapFont that disposes of itself during garbage collection. */
	static class BitmapFontWrapper implements GarbageCollector.Collectible {
		/** The font. */
		BitmapFont font = null;
		public final String filename; 
		/**
		 * -1 means the wrapper was never used.
		 */
		float tLastUsed = -1;
		
		public BitmapFontWrapper(String filename) {
			this.filename = filename;
		}
		
		public void use() {
			// Refreshed on every use, so collection counts idle time from the last use, not from
			// loading.
			tLastUsed = Sys.getTime();
			if (font == null) {
				FileHandle fnt = File.open(filename+".fnt",false,true);
				FileHandle png;
				// On iOS the texture is read from a .pngraw file instead.
				if (Gdx.app.getType() == Application.ApplicationType.iOS) {
					 png = File.open(filename+".pngraw",false,true);
				} else {
					png = File.open(filename+".png",false,true);
				}
				if (!fnt.exists() || !png.exists()) throw new RuntimeException("Failed to load font file: "+filename);
				font = new BitmapFont(fnt, png, false);
				font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				// Registers each time the font is loaded, so a wrapper that was collected and then
				// used again is tracked again.
				GarbageCollector.add(this);
			}
		}
		
		/** Disposes the font contained within this wrapper. */
		void unload() {
			if (font != null) {
				font.dispose();
				font = null;
			}
		}

		@Override
		public boolean performGC(boolean forced) {
			// For example, last used at 5 and now 30 gives 25, which is not below 20, so it
			// unloads and returns true; forced always unloads.
			float t = Sys.getTime() - tLastUsed;
			if (t < tDefaultGCTime && !forced) {
				return false;
			} else {
				unload(); return true;
			}
		}
	}
	
	// =============================== FontRenderInstruction ====================== \\
	
	/** The render instruction that draws text with the SpriteBatch. */
	private static class FontRenderInstruction extends MaterialConfiguration {
		/**
		 * One pool shared by all Fonts; it is filled from render(ShaderProgram).
		 */
		static ArrayStack<FontRenderInstruction> cache = new ArrayStack<FontRenderInstruction> (FontRenderInstruction.class);
		
		BitmapFont font = null;
		String text = null;

		@Override
		protected void render(ShaderProgram program) {
			// Do the render with the SpriteBatch.
			font.drawMultiLine(Sys.sb, text, 0, 0);
			// Flushing draws the text before the instruction goes back into the pool for reuse.
			Sys.sb.flush();
			// Finished
			cache.push(this);
		}
		@Override
		protected boolean isBindingRequired(ShaderProgram program, Object prevData) {
			// We need to bind if someone else has bound before.
			return prevData != null;
		}
		@Override
		protected Object bind(ShaderProgram program) {
			// Returns null as the bound data, and isBindingRequired asks for a bind only when
			// prevData is not null.
			return null;
		}
		@Override
		protected void unbind(ShaderProgram program) {
			// Do nothing!
		}
	}
	
	// ============================ STATIC SERIALIZERS ========================== \\
	
	/** Allows a Font to be saved to a file or transferred. */
	public static class KryoSerializer extends Serializer<Font> {
		@Override
		public Font read (Kryo kryo, Input input, java.lang.Class<Font> c) {
			// The read order must match write: the filename string first, then the material with
			// its class.
			final String file = input.readString();
			final Material material = (Material) kryo.readClassAndObject(input);
			final Font b = new Font(file, material);
			return b;
		}
		@Override
		public void write(Kryo kryo, Output output, Font object) {
			output.writeString(object.font.filename);
			kryo.writeClassAndObject(output, object.material);
		}
	}

}
