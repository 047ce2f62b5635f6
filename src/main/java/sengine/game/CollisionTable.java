package sengine.game;

import java.util.HashMap;

/**
 * Dispatches a collision to the handler registered for the pair of type ids, in either order.
 */
public class CollisionTable {

	/**
	 * Handles collisions of a tID object (t) with a uID object (u) in universe v.
	 */
	public static abstract class Handler<T, U, V> {
		public final int tID;
		public final int uID;

		public Handler(int tID, int uID) {
			this.tID = tID;
			this.uID = uID;
		}

		/**
		 * Returns true if the collision took effect.
		 */
		protected abstract boolean process(T t, U u, V v);

		/**
		 * Returns a new handler with the same ids and parameters.
		 */
		public abstract Handler<T, U, V> instantiate();
	}

	final HashMap<Long, Handler<?, ?, ?>> handlers = new HashMap<Long, Handler<?, ?, ?>>();

	/**
	 * Replaces any handler of the same pair.
	 */
	public void registerHandler(Handler<?, ?, ?> h) {
		handlers.put(key(h.tID, h.uID), h);
	}

	/**
	 * If the pair is registered as (uType, tType), t and u are swapped before process.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean collide(Object t, int tType, Object u, int uType, Object v) {
		Handler h = handlers.get(key(tType, uType));
		if (h != null)
			return h.process(t, u, v);
		h = handlers.get(key(uType, tType));
		if (h != null)
			return h.process(u, t, v);
		return false;
	}

	static long key(int tType, int uType) {
		return ((long) tType << 32) | (uType & 0xffffffffL);
	}
}
