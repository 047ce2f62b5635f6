package sengine;

import java.util.ArrayList;

/**
 * A node of a universe's tree. Sys runs it while it is live (not destroyed) and attached under the
 * active universe: process at the universe's fixed interval, render once per frame, in tree order.
 * 
 * <p>
 * recreate and release are deferred to the start of the next frame. A destroyed entity that is
 * found under the active universe is recreated, parents before children; if recreate returns
 * false it stays destroyed and its subtree is skipped (and asked again later). An entity removed by
 * detach() is released with its live subtree, children before parents, and becomes destroyed, so
 * attaching it again recreates it (even when it was attached again before the release ran).
 * Moving an entity with attach(parent) releases nothing.
 * </p>
 */
public abstract class Entity<T extends Universe> {

	/**
	 * Walks a tree depth first: process before the children (which are visited only if it returns
	 * true), post after them. Destroyed entities and their subtrees are skipped.
	 */
	public static abstract class Iterator<T extends Universe> {
		abstract boolean process(T v, Entity<T> e);

		abstract void post(T v, Entity<T> e);

		@SuppressWarnings("unchecked")
		void iterate(T v, Entity<T> e) {
			if (e.destroyed)
				return;
			if (process(v, e)) {
				for (int i = 0; i < e.childs.size(); i++)
					iterate(v, (Entity<T>) e.childs.get(i));
			}
			post(v, e);
		}
	}

	/**
	 * A plain node that only holds children.
	 */
	public static class Group extends Entity<Universe> {
		@Override
		protected boolean recreate(Universe v) {
			return true;
		}

		@Override
		protected void process(Universe v, float renderTime) {
		}

		@Override
		protected void render(Universe v, float r, float renderTime) {
		}
	}

	static final ArrayList<Entity<?>> detached = new ArrayList<Entity<?>>();
	static boolean changed = false;

	public float timeMultiplier = 1f;
	float effectiveTimeMultiplier = 1f;
	float renderDeltaTime = 0;
	float renderTime = 0;
	float lastProcessTime = 0;
	float r = 1f;

	protected boolean processEnabled = true;
	protected boolean renderingEnabled = true;
	protected boolean wrapEnabled = false;
	/** Not live: recreate is still due. */
	protected boolean destroyed = false;

	Entity<?> parent = null;
	final ArrayList<Entity<?>> childs = new ArrayList<Entity<?>>();
	/** Detached since its last recreate; release is due at the next sync. */
	boolean releaseDue = false;

	public void attach(Entity<?> parent) {
		attach(parent, -1);
	}

	/**
	 * Moves this entity under parent at index (appended when index is negative).
	 */
	public void attach(Entity<?> parent, int index) {
		if (this.parent != null)
			this.parent.childs.remove(this);
		this.parent = parent;
		if (index < 0)
			parent.childs.add(this);
		else
			parent.childs.add(index, this);
		changed = true;
	}

	public void detach() {
		if (parent == null)
			return;
		parent.childs.remove(this);
		parent = null;
		releaseDue = true;
		detached.add(this);
		changed = true;
	}

	public void detachChilds() {
		for (Entity<?> e : childs.toArray(new Entity<?>[childs.size()]))
			e.detach();
	}

	public boolean isAttached() {
		return parent != null;
	}

	/**
	 * Live and attached along a chain that reaches the active universe.
	 */
	protected boolean isEffectivelyAttached() {
		Entity<?> e = this;
		while (e.parent != null)
			e = e.parent;
		return !destroyed && e == Sys.system.universe;
	}

	public float getRenderTime() {
		return renderTime;
	}

	public float getRenderDeltaTime() {
		return renderDeltaTime;
	}

	public float getRenderTimeR() {
		return r;
	}

	protected abstract boolean recreate(T v);

	protected abstract void process(T v, float renderTime);

	protected abstract void render(T v, float r, float renderTime);

	protected void release(T v) {
	}

	/**
	 * Runs the deferred releases, then recreates what is due under v, until nothing changes.
	 */
	static void sync(Universe v) {
		while (changed) {
			changed = false;
			for (int i = 0; i < detached.size(); i++) {
				Entity<?> e = detached.get(i);
				if (e.releaseDue) {
					e.releaseDue = false;
					release(e, v);
				}
			}
			detached.clear();
			recreate(v, v);
		}
	}

	@SuppressWarnings("unchecked")
	static void release(Entity<?> e, Universe v) {
		Entity<?>[] childs = e.childs.toArray(new Entity<?>[e.childs.size()]);
		for (int i = childs.length - 1; i >= 0; i--)
			release(childs[i], v);
		if (!e.destroyed) {
			e.destroyed = true;
			((Entity<Universe>) e).release(v);
		}
	}

	@SuppressWarnings("unchecked")
	static void recreate(Entity<?> e, Universe v) {
		if (e.destroyed) {
			// A detach made before this recreate has nothing left to release.
			e.releaseDue = false;
			if (!((Entity<Universe>) e).recreate(v))
				return;
			e.destroyed = false;
		}
		for (int i = 0; i < e.childs.size(); i++)
			recreate(e.childs.get(i), v);
	}
}
