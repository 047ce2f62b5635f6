package sengine;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Objects kept by name. Every cache is told when Sys releases the GL resources (pause, exit) and
 * when it gets them back (resume); persistentReferences is true when the entries stay valid.
 */
public abstract class NamedCache<T> {
	static final ArrayList<NamedCache<?>> caches = new ArrayList<NamedCache<?>>();

	final Class<T> type;
	final HashMap<String, T> map = new HashMap<String, T>();

	protected NamedCache(Class<T> type) {
		this.type = type;
		synchronized (caches) {
			caches.add(this);
		}
	}

	public synchronized T get(String name) {
		return map.get(name);
	}

	public synchronized void remember(T t, String name) {
		map.put(name, t);
	}

	@SuppressWarnings("unchecked")
	protected synchronized T[] list() {
		return map.values().toArray((T[]) Array.newInstance(type, map.size()));
	}

	protected synchronized void clear() {
		map.clear();
	}

	protected abstract void cacheRecreated(boolean persistentReferences);

	protected abstract void cacheReleased(boolean persistentReferences);

	static void recreateAll(boolean persistentReferences) {
		synchronized (caches) {
			for (NamedCache<?> c : caches)
				c.cacheRecreated(persistentReferences);
		}
	}

	static void releaseAll(boolean persistentReferences) {
		synchronized (caches) {
			for (NamedCache<?> c : caches)
				c.cacheReleased(persistentReferences);
		}
	}
}
