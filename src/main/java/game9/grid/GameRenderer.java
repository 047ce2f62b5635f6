package game9.grid;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import sengine.File;
import sengine.Sys;
import sengine.graphics2d.Renderer;
import sengine.graphics2d.Shader;
import sengine.graphics2d.TextureUtils;

public class GameRenderer extends Renderer {
	static final String TAG = "GameRenderer";
	
	// Rendering targets indices
	public static final int 
			TARGET_SCREEN = 3,
			TARGET_REFRACTIVE = 4;
	
	public static GameRenderer renderer;
	
	public static float framebufferResolutionGainThreshold = 0.49f;
	
	FrameBuffer frame;
	final Mesh screen;
	final Shader screenShader;
	
	public GameRenderer() {
		
		// There are five targets. 0-2 are drawn into the framebuffer; 4, then 3, are drawn on
		// screen after the copy.
		super(5);
		
		// Create full screen quad mesh
		screen = new Mesh(
				true, 4, 4, 
				new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE), 
				new VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0") );
		// Strip order: top-left, top-right, bottom-left, bottom-right. Texture v runs 0 at the
		// bottom, matching the framebuffer's origin.
		screen.setVertices(new float[]{ 
				 -1, 1, 0, 0, 1, 
				 1, 1, 0, 1, 1,
				 -1, -1, 0, 0, 0,
				 1, -1, 0, 1, 0  });
		screen.setIndices(new short[]{ 0, 1, 2, 3 });
		
		// Prepare screen shader
		screenShader = Shader.load("shaders/Screen.glsl");
		
		// The framebuffer must exist before the first render().
		resize(Sys.system.getWidth(), Sys.system.getHeight());
		
		renderer = this;
		new RefractiveMaterial.Type();
		File.registerSerializer(RefractiveMaterial.class, RefractiveMaterial.KryoSerializer.class);
	}
	
	@Override
	public void render() {
		initialize();
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		
		// A. Render frame buffer
		frame.begin();
		renderMaterialsSorted(targets[0]);
		renderBlendingSorted(targets[1]);
		renderSequenceSorted(targets[2]);
		clearMaterial();
		frame.end();
		// Blending is off during the copy so the framebuffer replaces the screen's pixels. It is
		// turned back on for targets 4 and 3.
		Gdx.gl.glDisable(GL20.GL_BLEND);
		
		// B. Copy frame buffer to screen buffer 
		Texture frameTex = frame.getColorBufferTexture();
		
		program = screenShader.bind();
		frameTex.bind(0);
		screen.render(program, GL20.GL_TRIANGLE_STRIP);
		program = null;
		
		Gdx.gl.glEnable(GL20.GL_BLEND);
		renderSequenceSorted(targets[TARGET_REFRACTIVE]);
		renderSequenceSorted(targets[TARGET_SCREEN]);
		clearMaterial();
	}
	
	@Override
	public void resize(int width, int height) {
		// The old framebuffer is disposed before a new one is created, to free its GPU memory.
		if(frame != null)
			frame.dispose();
		
		// Auto detect framebuffer resolution
		width = TextureUtils.nearestPowerOfTwo(width, framebufferResolutionGainThreshold);
		height = TextureUtils.nearestPowerOfTwo(height, framebufferResolutionGainThreshold);
		
		// Create frame buffer
		frame = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
		Sys.debug(TAG, "Created framebuffer " + width + "x" + height);
		Texture frameTex = frame.getColorBufferTexture();
		// Linear filtering smooths that stretch, and clamping stops the edges from sampling the
		// opposite side.
		frameTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		frameTex.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
	}
}
