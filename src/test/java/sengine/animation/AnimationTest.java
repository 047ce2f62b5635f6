/*
 * Checks sengine's animations, graphs and ranges against a Target that records each transform as
 * formatted text and holds a ColorAttribute for fades. Each Animation.Instance is reset before
 * use. updateAndApply then advances it by the given seconds, applies it to the target and returns
 * whether it is still running, so each step can be matched against an exact transform list. The
 * home-menu animations come from GBHomeMenu, so changing their timings there changes what these
 * tests expect.
 */
package sengine.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.evmerex.game9.gb.GBHomeMenu;

import sengine.calc.CompoundGraph;
import sengine.calc.ConstantGraph;
import sengine.calc.Graph;
import sengine.calc.LinearGraph;
import sengine.calc.QuadraticGraph;
import sengine.calc.Range;
import sengine.calc.SineGraph;
import sengine.graphics2d.Animatable2D;
import sengine.graphics2d.MaterialAttribute;
import sengine.materials.ColorAttribute;

public class AnimationTest {
	/** A target two units long that logs the transforms applied to it. */
	static class Target implements Animatable2D {
		final List<String> ops = new ArrayList<String>();
		final ColorAttribute color = new ColorAttribute();

		// + 0f shows -0 as 0
		public void translate(float x, float y) { ops.add(String.format("move %.3f %.3f", x + 0f, y + 0f)); }
		public void rotate(float degrees) { ops.add(String.format("turn %.3f", degrees)); }
		public void scale(float x, float y) { ops.add(String.format("scale %.3f %.3f", x + 0f, y + 0f)); }
		/**
		 * A length of 2 is why a rotation about the bottom shifts y by 1 around the turn.
		 */
		public float getLength() { return 2; }
		/**
		 * Every attribute type gets the same ColorAttribute, so a fade writes to color whatever
		 * the class asked for.
		 */
		@SuppressWarnings("unchecked")
		public <T extends MaterialAttribute> T getAttribute(Class<T> type) { return (T) color; }

		List<String> take() {
			// Copies, then clears, so each check sees only the transforms since the previous take.
			List<String> list = new ArrayList<String>(ops);
			ops.clear();
			return list;
		}
	}

	@Test
	public void homeMenuAnimationsPlayOverTheirLengthThenFinish() {
		Target target = new Target();
		// the home menu's window opening: a zero-length wait, then a scale about the left edge over 0.25 s
		Animation.Instance window = GBHomeMenu.createWindowStartAnim(0, ScaleAnim.Location.LEFT).start();
		// Before reset is called, update(0) reports nothing running.
		assertFalse(window.update(0));
		window.reset();
		assertTrue(window.updateAndApply(target, 0));
		// A scale about the left edge moves the pivot to 0, scales, then moves back; at time 0 the
		// factor is 0.
		assertEquals(Arrays.asList("move -0.500 0.000", "scale 0.000 0.000", "move 0.500 0.000"), target.take());
		assertTrue(window.updateAndApply(target, 0.0375f));
		// After 0.0375 s of the 0.25 s scale the factor is 0.575, not the linear 0.15.
		assertEquals("scale 0.575 0.575", target.take().get(1));
		// 0.3 s overshoots the end, so the scale lands at 1 and the instance finishes.
		assertFalse(window.updateAndApply(target, 0.3f));
		assertEquals("scale 1.000 1.000", target.take().get(1));
		assertFalse(window.isActive());
		assertFalse(window.update(0.1f));
		assertEquals(1, window.getProgress(), 0);

		Animation.Instance pressed = GBHomeMenu.pressedAnim.start();
		pressed.reset();
		pressed.updateAndApply(target, 0.035f);
		assertEquals(Arrays.asList("move 0.000 -0.015"), target.take());

		Animation.Instance sway = new RotateAnim(4, RotateAnim.Location.BOTTOM, new ConstantGraph(4, 1)).start();
		sway.reset();
		sway.updateAndApply(target, 1);
		// Turning about the bottom moves down by half the length, rotates 4 degrees, then moves
		// back up by 1.
		assertEquals(Arrays.asList("move 0.000 -1.000", "turn 4.000", "move 0.000 1.000"), target.take());

		// as the home menu's glows: alpha 0.75 + 0.25 sin, times the base alpha
		Animation.Instance glow = new FadeAnim(6, new SineGraph(1, 1, 0, new ConstantGraph(0.25f, 1), new ConstantGraph(0.75f, 1), null)).start();
		target.color.base.a = 0.8f;
		glow.reset();
		// 0.4 is 0.8 times 0.5, so at 4.5 s the sine term is -1; a fade changes only alpha and
		// adds no transforms.
		glow.updateAndApply(target, 4.5f);
		assertEquals(0.4f, target.color.current.a, 1e-5f);
		assertTrue(target.ops.isEmpty());
	}

	@Test
	public void loopWrapsAndSequenceSkipsZeroLengthParts() {
		Target target = new Target();
		Animation.Loop idle = GBHomeMenu.indicatorIdleAnim.loop();
		idle.reset();
		// A loop wraps past its end and keeps running, so update still returns true.
		assertTrue(idle.update(2.25f));
		assertEquals(0.25f, idle.getProgress(), 1e-5f);
		// The fraction is kept: 0.25 of 2 s is 0.5 s, and one more second gives 1.5 / 2 = 0.75.
		idle.setLength(2);
		idle.update(1);
		assertEquals(0.75f, idle.getProgress(), 1e-5f);
		idle.stop();
		// Once stopped, a loop no longer runs.
		assertFalse(idle.update(1));

		Animation seq = new SequenceAnim(new NullAnim(0), new MoveAnim(1, new LinearGraph(0, 1, 1), new ConstantGraph(0, 1)),
				new NullAnim(0), new ScaleAnim(0, new ConstantGraph(3, 1)));
		Animation.Instance run = seq.start();
		run.reset();
		run.updateAndApply(target, 0.5f);
		assertEquals(Arrays.asList("move 0.500 0.000"), target.take());
		// This step ends the move and also runs the zero-length scale, so the sequence finishes
		// and returns false.
		assertFalse(run.updateAndApply(target, 0.5f));
		assertEquals(Arrays.asList("move 0.000 0.000", "scale 3.000 3.000", "move 0.000 0.000"), target.take());

		Animation.Instance empty = new NullAnim(0).start();
		empty.reset();
		// A zero-length animation ends on its first update.
		assertFalse(empty.update(0));
	}

	@Test
	public void graphEndsAndRangeBounds() {
		Graph linear = new LinearGraph(2, 4, 0.5f);
		assertEquals(2, linear.generate(0), 0);
		// 0.25 s is half of the 0.5 s length, so the value is halfway from 2 to 4; past the length
		// it stays at 4.
		assertEquals(3, linear.generate(0.25f), 1e-5f);
		assertEquals(4, linear.generate(1), 0);
		// The flag selects the curve's shape: at the midpoint of 0 to 2 one gives 1.5, the other
		// 0.5.
		assertEquals(1.5f, new QuadraticGraph(0, 2, 1, 0, true).generate(0.5f), 1e-5f);
		assertEquals(0.5f, new QuadraticGraph(0, 2, 1, 0, false).generate(0.5f), 1e-5f);
		Graph indicator = new CompoundGraph(new Graph[] { new LinearGraph(0, 1.2f, 0.4f), new LinearGraph(1.2f, 1, 0.6f) }, false);
		// 0.2 s is halfway through the first 0.4 s segment (0 to 1.2); far past both segments the
		// value stays at the last end, 1.
		assertEquals(0.6f, indicator.generate(0.2f), 1e-5f);
		assertEquals(1.2f, indicator.generate(0.4f), 1e-5f);
		assertEquals(1, indicator.generate(5), 1e-5f);

		boolean[] seen = new boolean[3];
		boolean negative = false;
		for (int i = 0; i < 400; i++) {
			// Random draws, so each bound is checked 400 times: Range(1, 2) yields 1 or 2,
			// Range(1, 0) always 1, and the signed Range has a magnitude from 2 to 3.
			int repeats = new Range(1, 2).generateInt();
			assertTrue(repeats == 1 || repeats == 2);
			seen[repeats] = true;
			assertEquals(1, new Range(1, 0).generateInt());
			float v = new Range(2, 1, true).generate();
			assertTrue(Math.abs(v) >= 2 && Math.abs(v) <= 3);
			negative |= v < 0;
		}
		// Besides the bounds, the draws must cover both integers and at least one negative value.
		assertTrue(seen[1] && seen[2] && negative);
	}
}
