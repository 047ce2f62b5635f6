package sengine;

import java.util.ArrayList;

import com.badlogic.gdx.graphics.Camera;

/**
 * The root of an entity tree. Sys runs one active universe at a time.
 * 
 * <p>
 * Touchables are kept in inputDepth layers. Input goes to the deepest layer first and, within a
 * layer, to the most recently attached touchable first; the first that returns true takes it.
 * </p>
 */
public abstract class Universe extends Entity<Universe> {

	public interface LoopIterator {
		void iterate(Universe universe, float delta);
	}

	/** Seconds per process step. */
	public final float fixedProcessInterval;
	final LoopIterator loopIterator;
	final ArrayList<Touchable<?>>[] touchables;
	final ArrayList<Runnable> messages = new ArrayList<Runnable>();

	public Universe(float fixedProcessInterval, int inputDepth) {
		this(fixedProcessInterval, inputDepth, null);
	}

	/**
	 * A null loopIterator uses a FastLoopIterator.
	 */
	@SuppressWarnings("unchecked")
	public Universe(float fixedProcessInterval, int inputDepth, LoopIterator loopIterator) {
		this.fixedProcessInterval = fixedProcessInterval;
		this.loopIterator = loopIterator != null ? loopIterator : new FastLoopIterator();
		touchables = new ArrayList[inputDepth];
		for (int i = 0; i < inputDepth; i++)
			touchables[i] = new ArrayList<Touchable<?>>();
	}

	public void attachTouchable(Touchable<?> t) {
		attachTouchable(t, 0);
	}

	/**
	 * Attaching again moves t to the top of the given layer.
	 */
	public void attachTouchable(Touchable<?> t, int depth) {
		detachTouchable(t);
		touchables[depth].add(t);
	}

	public void detachTouchable(Touchable<?> t) {
		for (ArrayList<Touchable<?>> layer : touchables)
			layer.remove(t);
	}

	/**
	 * Runs r on the GL thread at the start of the next frame, after the deferred releases.
	 */
	public void postMessage(Runnable r) {
		messages.add(r);
	}

	/** Touchables in the order input reaches them. */
	Touchable<?>[] listTouchables() {
		ArrayList<Touchable<?>> list = new ArrayList<Touchable<?>>();
		for (int d = touchables.length - 1; d >= 0; d--) {
			for (int i = touchables[d].size() - 1; i >= 0; i--)
				list.add(touchables[d].get(i));
		}
		return list.toArray(new Touchable<?>[list.size()]);
	}

	void runMessages() {
		Runnable[] list = messages.toArray(new Runnable[messages.size()]);
		messages.clear();
		for (Runnable r : list)
			r.run();
	}

	protected abstract void pause();

	protected abstract void resume();

	protected abstract void stopped();

	/**
	 * Returns the height in world units of the view, which is 1 unit wide.
	 */
	protected abstract float resize(int width, int height);

	public abstract Camera getCamera();
}
