/*
 * Drives the float animations by hand, one tick at a time, and checks each value against numbers
 * worked out from the constructor arguments.
 */
package animations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AnimationsTest {
	@Test
	public void linearStepsEvenlyAndLandsExactlyOnTheTarget() {
		// From 0 to 10 in 4 steps, each tick adds 10 / 4 = 2.5.
		LinearFloatAnimation a = new LinearFloatAnimation(0f, 10f, 4);
		float[] expected = {2.5f, 5f, 7.5f, 10f};
		for (float value : expected) {
			assertFalse(a.Finished());
			a.tick();
			assertEquals(value, a.Value(), 0f);
		}
		assertTrue(a.Finished());
		// A new target starts a new leg from 10 with the same 4 steps: 10 + 10 / 4 = 12.5.
		a.setTarget(20f);
		a.tick();
		assertEquals(12.5f, a.Value(), 0.0001f);
		// New steps run from where this leg started (10), not from the first start (0).
		a.setSteps(2);
		// Two steps over the leg from 10 to 20 give a step of 5, so 12.5 becomes 17.5.
		a.tick();
		assertEquals(17.5f, a.Value(), 0.0001f);

		LinearFloatAnimation b = new LinearFloatAnimation(0f, 8f, 4);
		b.tick();
		b.tick();
		// After two ticks the value is 4; 8 steps over the leg from 0 give a step of 8 / 8 = 1, so
		// four more ticks land on exactly 8.
		b.setSteps(8);
		for (int i = 0; i < 4; i++)
			b.tick();
		assertTrue(b.Finished());
		assertEquals(8f, b.Value(), 0f);
	}

	@Test
	public void snapCoversItsFactorOfTheGapAndSnapsWhenClose() {
		// Each tick covers half the remaining gap, so 0 goes to 0.5 and then to 0.75. Once it is
		// close enough, it jumps to exactly 1 and finishes, within ten ticks.
		SnapFloatAnimation a = new SnapFloatAnimation(0f, 0.5f);
		a.setTarget(1f);
		a.tick();
		assertEquals(0.5f, a.Value(), 0f);
		a.tick();
		assertEquals(0.75f, a.Value(), 0f);
		for (int i = 0; i < 10 && !a.Finished(); i++)
			a.tick();
		assertTrue(a.Finished());
		assertEquals(1f, a.Value(), 0f);
	}

	@Test
	public void periodicSwingsBetweenMinusAndPlusItsFactorAndNeverFinishes() {
		PeriodicMovementFloatAnimation a = new PeriodicMovementFloatAnimation((float) Math.PI / 2, 3f);
		// With a step of π/2 and a factor of 3, one tick gives the peak 3 and three ticks give the
		// trough -3.
		a.tick();
		assertEquals(3f, a.Value(), 0.0001f);
		a.tick();
		a.tick();
		assertEquals(-3f, a.Value(), 0.0001f);
		assertFalse(a.Finished());
	}

	@Test
	public void compoundPlaysItsChildrenInOrderAndRepeatsOrFinishes() {
		CompoundAnimation once = new CompoundAnimation(new FloatAnimation[] {
				new LinearFloatAnimation(0f, 2f, 2), new LinearFloatAnimation(10f, 12f, 2)}, false);
		float[] expected = {1f, 2f, 11f, 12f};
		for (float value : expected) {
			once.tick();
			assertEquals(value, once.Value(), 0f);
		}
		// A fifth tick ends the sequence, and Value then reads 2, not the last child's 12.
		once.tick();
		assertTrue(once.Finished());
		assertEquals(2f, once.Value(), 0f);

		CompoundAnimation loop = new CompoundAnimation(new FloatAnimation[] {
				new LinearFloatAnimation(0f, 2f, 2), new LinearFloatAnimation(5f, 7f, 1)}, true);
		loop.tick();
		loop.tick();
		loop.tick();
		assertEquals(7f, loop.Value(), 0f);
		// The second child reached 7 in its single tick, so the loop restarts the first child,
		// whose first tick gives 1.
		loop.tick();
		assertFalse(loop.Finished());
		assertEquals(1f, loop.Value(), 0f);
	}
}
