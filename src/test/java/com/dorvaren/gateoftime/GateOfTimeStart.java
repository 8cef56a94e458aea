/*
 * Runs the whole app once in Robolectric. It opens the launcher, starts the wallpaper in a
 * WallpaperHost and runs three seconds of frames. It then taps the centre of the 480x800 surface
 * and runs 1.5 seconds more. The printed counts come from the engine's frame counter and from
 * glStandIn's call counts.
 */
package com.dorvaren.gateoftime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.TextView;

import com.dorvaren.splashscreen.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric stands in for Android. It opens the launcher screen, then binds the
 * wallpaper as Android does, lets three seconds of frames run, taps once and prints what it saw.
 */
@RunWith(RobolectricTestRunner.class)
public class GateOfTimeStart {
	@Test
	public void start() {
		SplashScreenActivity launcher = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// A new version jumps once to the settings; the next start shows the launcher.
		if (launcher.isFinishing())
			launcher = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		TextView about = (TextView) launcher.findViewById(android.R.id.text1);
		System.out.println("Launcher shows: " + about.getText());

		WallpaperHost host = new WallpaperHost();
		host.run(3000);
		int frames = host.engine.getFramesDrawn();
		// The gate opens by itself after start, so the hider no longer reports a visible cover.
		boolean openedByItself = !WallpaperHost.hider().visible();
		// Gears in view are MAX_INNER_GEARS minus the lowest gear index shown.
		System.out.println(String.format("Wallpaper: %d frames in 3 s, %d textures, %d draw calls, gate %s, %d inner gears in view",
				frames, host.engine.glStandIn.calls("glGenTextures"), host.engine.glStandIn.calls("glDrawElements"),
				openedByItself ? "open" : "closed", CoverHider.MAX_INNER_GEARS - CoverHider.MIN_GEAR));

		host.tap(240, 400);
		host.run(1500);
		boolean closedByTap = WallpaperHost.hider().visible();
		System.out.println("After a tap the gate is " + (closedByTap ? "closed" : "open"));
		host.destroy();

		// The assertions come after destroy, so the host is torn down even when one of them fails.
		assertTrue(frames > 100);
		assertTrue(openedByItself);
		assertTrue(closedByTap);
	}
}
