package sengine.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CollisionTableTest {
	/** Logs what it was handed, as GridMap's handlers get (t of tID, u of uID, universe). */
	static class Logging extends CollisionTable.Handler<String, String, List<String>> {
		final boolean result;

		Logging(int tID, int uID, boolean result) {
			super(tID, uID);
			this.result = result;
		}

		protected boolean process(String t, String u, List<String> v) {
			v.add(tID + "," + uID + ": " + t + " " + u);
			return result;
		}

		public Logging instantiate() {
			return new Logging(tID, uID, result);
		}
	}

	@Test
	public void collideDispatchesByPairInEitherOrder() {
		CollisionTable table = new CollisionTable();
		List<String> log = new ArrayList<String>();
		table.registerHandler(new Logging(1, 2, true));
		table.registerHandler(new Logging(3, 1, false));
		table.registerHandler(new Logging(2, 2, true));

		assertTrue(table.collide("ship", 1, "fish", 2, log));
		// the pair seen the other way round reaches the handler with its objects swapped
		assertTrue(table.collide("fish", 2, "ship", 1, log));
		assertFalse(table.collide("ship", 1, "rock", 3, log));
		assertTrue(table.collide("fish1", 2, "fish2", 2, log));
		assertEquals(Arrays.asList("1,2: ship fish", "1,2: ship fish", "3,1: rock ship", "2,2: fish1 fish2"), log);

		log.clear();
		assertFalse(table.collide("ship", 1, "bomb", 4, log));
		assertFalse(table.collide("rock", 3, "fish", 2, log));
		assertTrue(log.isEmpty());

		// a pair registered in both orders keeps a handler per order; registering a pair again replaces it
		table.registerHandler(new Logging(2, 1, false));
		table.registerHandler(new Logging(1, 2, false));
		assertFalse(table.collide("fish", 2, "ship", 1, log));
		assertFalse(table.collide("ship", 1, "fish", 2, log));
		assertEquals(Arrays.asList("2,1: fish ship", "1,2: ship fish"), log);
	}
}
