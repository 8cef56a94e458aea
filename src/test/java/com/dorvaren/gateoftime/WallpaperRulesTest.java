/*
 * Checks the gate's timing rules on a CoverHider driven by hand. runTo advances the system clock
 * in 20 ms frames and ticks the hider, so each assertion reads the cover alpha, visibility and
 * first gear shown at a known time. setUp fixes the static settings the hider reads. The later
 * tests start a WallpaperHost to check how stored settings are parsed and how tap timing counts
 * toward arming, and tearDown destroys it.
 */
package com.dorvaren.gateoftime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.dorvaren.glUtils.ObjectGroup;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class WallpaperRulesTest {
	private CoverHider hider;
	private WallpaperHost host;

	@Before
	public void setUp() {
		new GateRenderer();
		CoverHider.m_Cover = new Cover(12, 1.35f, 0.55f);
		CoverHider.setOpenMethod(true, true);
		CoverHider.MAX_INNER_GEARS = 10;
		GateRenderer.setQuickClose(false);
		// The statics are set first and then a new hider is made, so every test starts from a
		// closed gate with both iris and fade and with ten inner gears.
		hider = new CoverHider();
	}

	@After
	public void tearDown() {
		if (host != null)
			host.destroy();
	}

	/** Runs frames of 20 ms until the given time since the animation started. */
	private void runTo(long millis, long[] elapsed) {
		// elapsed is an array so that the caller's counter carries on between calls; the loop
		// stops at the first multiple of 20 ms at or past millis.
		while (elapsed[0] < millis) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			elapsed[0] += 20;
			hider.tick();
		}
	}

	@Test
	public void theCoverIrisesAndFadesThenTheGearsComeInOneEvery50Ms() {
		long[] t = {0};
		long start = SystemClock.uptimeMillis();
		hider.start(true);
		runTo(500, t);
		assertTrue(hider.visible());
		assertEquals(0.5f, hider.coverAlpha(), 0.03f);
		// MAX_INNER_GEARS + 1, here 11, means no inner gear is shown yet.
		assertEquals(CoverHider.MAX_INNER_GEARS + 1, CoverHider.MIN_GEAR);
		runTo(1600, t);
		assertTrue(hider.visible());
		assertEquals(0f, hider.coverAlpha(), 0f);
		runTo(1900, t);
		assertFalse(hider.visible());
		// Gears start at 1700 ms, one every 50 ms, so four are in by 1900 ms and the first gear
		// shown is 10 - 4 = 6, give or take one.
		assertEquals(CoverHider.MAX_INNER_GEARS - 4, CoverHider.MIN_GEAR, 1);
		assertTrue(hider.active());
		runTo(2300, t);
		assertFalse(hider.active());
		assertEquals(0, CoverHider.MIN_GEAR);
		// The open timestamp is when the last gear came in: 1700 + 10 * 50 = 2200 ms after start,
		// within one frame.
		assertEquals(start + 1700 + CoverHider.MAX_INNER_GEARS * 50, hider.m_OpenTimestamp, 20);

		// Without fading the cover stays opaque while it irises.
		CoverHider.setOpenMethod(true, false);
		hider.start(false);
		// The clock continues from 2300 ms, so the close has 1200 ms to finish before the gate
		// reopens.
		runTo(3500, t);
		hider.start(true);
		t[0] = 0;
		runTo(500, t);
		assertEquals(1f, hider.coverAlpha(), 0f);
	}

	@Test
	public void closingHidesTheGearsThenFadesTheCoverInAndQuickCloseSkipsTheGears() {
		long[] t = {0};
		// Only an open gate closes, and only a closed one opens.
		hider.start(false);
		assertFalse(hider.active());
		hider.start(true);
		runTo(2500, t);
		// At 2500 ms the gate is open, so a second open does nothing.
		hider.start(true);
		assertFalse(hider.active());

		hider.start(false);
		t[0] = 0;
		runTo(200, t);
		assertFalse(hider.visible());
		// Closing removes gears first, one every 50 ms, so after 200 ms the first gear shown has
		// moved from 0 to 4.
		assertEquals(4, CoverHider.MIN_GEAR);
		runTo(700, t);
		assertTrue(hider.visible());
		assertEquals(0.5f, hider.coverAlpha(), 0.04f);
		// A running animation ignores a new start unless it is forced.
		hider.start(true);
		assertTrue(hider.active());
		runTo(1040, t);
		assertFalse(hider.active());
		assertEquals(1f, hider.coverAlpha(), 0f);
		// The gate is closed again: the cover is opaque and no gear is shown.
		assertEquals(CoverHider.MAX_INNER_GEARS + 1, CoverHider.MIN_GEAR);

		hider.start(true);
		t[0] = 0;
		runTo(2500, t);
		GateRenderer.setQuickClose(true);
		hider.start(false);
		t[0] = 0;
		runTo(200, t);
		// With quick close the gears are skipped, so the cover is already half faded in after 200
		// ms and everything is done by 420 ms.
		assertTrue(hider.visible());
		assertEquals(0.5f, hider.coverAlpha(), 0.06f);
		runTo(420, t);
		assertFalse(hider.active());
	}

	@Test
	public void settingsAreParsedAsTheEngineDefinesThem() {
		host = new WallpaperHost();
		SharedPreferences prefs = host.service.getSharedPreferences(host.service.getString(R.string.splashscreen_shared_prefs_name), Context.MODE_PRIVATE);
		// commit reaches the engine's listener, which sets the statics read below.
		prefs.edit().putString(GateWallpaper.SETTINGS.GATE_OPEN_METHOD, "Both").putString(GateWallpaper.SETTINGS.DETAIL_LEVEL, "Medium").commit();
		assertEquals(true, WallpaperHost.get(CoverHider.class, null, "m_IrisAnimation"));
		assertEquals(true, WallpaperHost.get(CoverHider.class, null, "m_FadeAnimation"));
		assertEquals(2, WallpaperHost.get(ObjectGroup.class, null, "m_DetailLevel"));
		prefs.edit().putString(GateWallpaper.SETTINGS.GATE_OPEN_METHOD, "Swing").putString(GateWallpaper.SETTINGS.DETAIL_LEVEL, "Ultra").commit();
		assertEquals(false, WallpaperHost.get(CoverHider.class, null, "m_IrisAnimation"));
		assertEquals(false, WallpaperHost.get(CoverHider.class, null, "m_FadeAnimation"));
		// Ultra leaves the detail level at 2.
		assertEquals(2, WallpaperHost.get(ObjectGroup.class, null, "m_DetailLevel"));
	}

	@Test
	public void onlyQuickTapsCountTowardArming() throws Exception {
		host = new WallpaperHost();
		java.lang.reflect.Field count = GateWallpaper.class.getDeclaredField("m_ClickCount");
		count.setAccessible(true);
		host.run(1000);
		// Two clicks at the same moment leave the count at 1, and a third click 500 ms later
		// resets it to 0, so these clicks must come under 500 ms apart.
		GateWallpaper.doClick(false);
		GateWallpaper.doClick(false);
		assertEquals(1, count.get(null));
		host.run(500);
		GateWallpaper.doClick(false);
		assertEquals(0, count.get(null));
		// The screen's clicks allow 3.5 s between them.
		host.run(3000);
		GateWallpaper.doClick(true);
		assertEquals(1, count.get(null));
		host.run(4000);
		// Four seconds between screen clicks resets the count to 0.
		GateWallpaper.doClick(true);
		assertEquals(0, count.get(null));
	}
}
