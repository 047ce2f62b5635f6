package sengine.graphics2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Collects the instructions of a frame in targets, chosen by each instruction's {@link Material#target}. A subclass
 * draws the targets in its render().
 */
public abstract class Renderer {
	public static Renderer renderer;

	protected final ArrayList<MaterialConfiguration>[] targets;
	/** Program of the bound material. */
	public ShaderProgram program = null;
	public GL20 gl;

	Material material = null;
	MaterialConfiguration bound = null;
	Object boundData = null;

	public Renderer(int numTargets) {
		targets = new ArrayList[numTargets];
		for (int i = 0; i < numTargets; i++)
			targets[i] = new ArrayList<MaterialConfiguration>();
	}

	public abstract void render();

	public abstract void resize(int width, int height);

	public void initialize() {
		gl = Gdx.gl20;
	}

	public void addInstruction(MaterialConfiguration instruction) {
		targets[instruction.material.target].add(instruction);
	}

	static final Comparator<MaterialConfiguration> materialOrder = new Comparator<MaterialConfiguration>() {
		@Override
		public int compare(MaterialConfiguration a, MaterialConfiguration b) {
			return compareInts(System.identityHashCode(a.material), System.identityHashCode(b.material));
		}
	};

	static final Comparator<MaterialConfiguration> blendingOrder = new Comparator<MaterialConfiguration>() {
		@Override
		public int compare(MaterialConfiguration a, MaterialConfiguration b) {
			int c = compareInts(a.material.srcBlendFunc, b.material.srcBlendFunc);
			return c != 0 ? c : compareInts(a.material.destBlendFunc, b.material.destBlendFunc);
		}
	};

	static int compareInts(int a, int b) {
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	/** Groups instructions by material, otherwise keeping their order. */
	public void renderMaterialsSorted(ArrayList<MaterialConfiguration> target) {
		Collections.sort(target, materialOrder);
		renderSequenceSorted(target);
	}

	/** Groups instructions by blend function, otherwise keeping their order. */
	public void renderBlendingSorted(ArrayList<MaterialConfiguration> target) {
		Collections.sort(target, blendingOrder);
		renderSequenceSorted(target);
	}

	/** Draws instructions in the order they were queued, then empties the target. */
	public void renderSequenceSorted(ArrayList<MaterialConfiguration> target) {
		for (int i = 0, size = target.size(); i < size; i++) {
			MaterialConfiguration c = target.get(i);
			if (c.material != material) {
				clearMaterial();
				material = c.material;
				gl.glEnable(GL20.GL_BLEND);
				gl.glBlendFunc(material.srcBlendFunc, material.destBlendFunc);
				gl.glDepthFunc(material.depthFunc);
				gl.glDepthMask(material.depthMask);
				program = material.bind();
			}
			if (program == null)
				continue;
			if (bound == null || c.isBindingRequired(program, boundData)) {
				if (bound != null)
					bound.unbind(program);
				boundData = c.bind(program);
				bound = c;
			}
			material.configure(c, program);
			// The instruction may return itself to a pool here.
			c.render(program);
		}
		target.clear();
	}

	/** Unbinds the last instruction and material. */
	public void clearMaterial() {
		if (bound != null)
			bound.unbind(program);
		if (material != null)
			material.unbind();
		material = null;
		bound = null;
		boundData = null;
		program = null;
	}
}
