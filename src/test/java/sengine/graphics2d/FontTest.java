package sengine.graphics2d;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.evmerex.game9.GameRun;
import com.evmerex.game9.gb.Globals;

public class FontTest extends GameRun {
	@Test
	public void wrapMovesWordsOffTheWidestLine() {
		start();
		waitFor(() -> Globals.maps != null, 60);
		// The last word of the widest line moves down until the widest is one word; the narrow first line stays
		String wrapped = onGL(() -> new Font("mainui/bunny").wrap("ab\nthe quick brown fox jumps", 100));
		assertEquals("ab\nthe\nquick\nbrown\nfox\njumps", wrapped);
	}
}
