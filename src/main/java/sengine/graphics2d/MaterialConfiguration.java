package sengine.graphics2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;

/**
 * A render instruction, queued with {@link Renderer#addInstruction(MaterialConfiguration)} and drawn later in the frame.
 * It holds a snapshot of the matrix and attributes taken when it was queued.
 */
public abstract class MaterialConfiguration {
	public final Matrix4 positionMatrix = new Matrix4();
	public final Color color = new Color(1, 1, 1, 1);
	public Material material;

	protected abstract void render(ShaderProgram program);
	/** prevData is what the last bound instruction's bind returned. */
	protected abstract boolean isBindingRequired(ShaderProgram program, Object prevData);
	protected abstract Object bind(ShaderProgram program);
	protected abstract void unbind(ShaderProgram program);
}
