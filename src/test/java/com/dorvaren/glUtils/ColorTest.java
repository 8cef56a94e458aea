/*
 * Checks ColorF's ARGB-int constructor, clamped interpolation and stepwise snapping, and
 * ColorUpdater, which eases each target colour toward a source in steps driven by elapsed ticks.
 */
package com.dorvaren.glUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ColorTest {
	@Test
	public void colorsComeFromArgbIntsInterpolateAndSnap() {
		ColorF c = new ColorF(0x80FF0000);
		assertEquals(128 / 255f, c.a, 0.0001f);
		assertEquals(1f, c.r, 0f);
		assertEquals(0f, c.g + c.b, 0f);

		ColorF black = new ColorF(0, 0, 0, 0);
		ColorF white = new ColorF(1, 1, 1, 1);
		c.interpolate(black, white, 0.25f);
		assertEquals(0.25f, c.r, 0.0001f);
		assertEquals(0.25f, c.a, 0.0001f);
		// A factor outside 0 to 1 is clamped: 2 gives the end colour and -1 the start.
		c.interpolate(black, white, 2f);
		assertTrue(c.equals(white));
		c.interpolate(black, white, -1f);
		assertTrue(c.equals(black));

		ColorF moving = new ColorF(0, 0, 0, 0.5f);
		// snapTo moves r by at most the 0.1 step and returns false until it arrives; alpha stays
		// at 0.5.
		assertFalse(moving.snapTo(white, 0.1f));
		assertEquals(0.1f, moving.r, 0.0001f);
		assertEquals(0.5f, moving.a, 0f);
		ColorF close = new ColorF(0.995f, 1f, 1f, 1f);
		assertTrue(close.snapTo(white));
		assertEquals(1f, close.r, 0f);
	}

	@Test
	public void theUpdaterStepsOncePer50TicksCarriesTheRestAndStopsOnArrival() {
		ColorF target = new ColorF(0.3f, 0.3f, 0.3f, 0.3f);
		ColorUpdater updater = new ColorUpdater(new ColorF[] {target}, 0.5f);
		// Building the updater rewrites each target to opaque black.
		assertTrue(target.equals(new ColorF(0, 0, 0, 1)));
		updater.setSource(new ColorF(1, 1, 1, 1));
		assertFalse(updater.update(49));
		assertEquals(0f, target.r, 0f);
		assertTrue(updater.update(71));
		assertEquals(0.5f, target.r, 0f);
		// 120 ticks are one step and 70 toward the next.
		assertTrue(updater.update(30));
		// Each call takes at most one step: 70 carried plus 30 makes 100, yet r moves only from
		// 0.5 to 0.75, half the gap at the 0.5 rate.
		assertEquals(0.75f, target.r, 0f);
		for (int i = 0; i < 20 && updater.active(); i++)
			updater.update(50);
		// Once the target reaches the source the updater goes inactive, and later updates report
		// no change.
		assertFalse(updater.active());
		assertEquals(1f, target.r, 0f);
		assertFalse(updater.update(500));
	}
}
