package sengine;

import java.util.ArrayList;

/**
 * Polls registered objects once per frame; an object that reports it has unloaded is dropped and
 * must add itself again when it reloads.
 */
public class GarbageCollector {
	public interface Collectible {
		/**
		 * Returns true if unloaded. forced asks to unload now.
		 */
		boolean performGC(boolean forced);
	}

	static final ArrayList<Collectible> collectibles = new ArrayList<Collectible>();

	public static void add(Collectible c) {
		collectibles.add(c);
	}

	static void collect(boolean forced) {
		for (int i = 0; i < collectibles.size();) {
			if (collectibles.get(i).performGC(forced))
				collectibles.remove(i);
			else
				i++;
		}
	}
}
