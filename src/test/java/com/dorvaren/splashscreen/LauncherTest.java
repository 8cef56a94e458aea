/*
 * Runs the launcher activities under Robolectric and checks where their buttons and list lead.
 * SplashScreenActivity shows an about text, a grid of other apps, and buttons to set the
 * wallpaper, open settings, donate and hide from the app drawer; About shows the same screen, and
 * GateLauncher is an older screen with three of those buttons. Started activities are read from
 * the shadow application. The helpers make the shadow package manager resolve an app's launch
 * entry or a store details link, which decides whether a click opens the app, the store, or only a
 * toast.
 */
package com.dorvaren.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvaren.gateoftime.GateLauncher;
import com.dorvaren.tipjar.TipJar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Without the stored version the activity finishes at once and starts GateSettings, as the
	 * new-version test shows.
	 */
	private SplashScreenActivity launcher() {
		// This version has been seen, so the launcher shows itself.
		app.getSharedPreferences(app.getString(R.string.splashscreen_shared_prefs_name), Context.MODE_PRIVATE)
			.edit().putInt("Last_Splash_Screen_Version", 1).commit();
		return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
	}

	/**
	 * Pops the oldest started activity not yet read; null once none remain.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Registers packageName.Main with a MAIN, LAUNCHER and DEFAULT filter, so a launch intent for
	 * the package resolves.
	 */
	private static void installLauncherActivity(String packageName) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(main, filter);
	}

	/**
	 * Makes the market details link for packageName resolve to a store activity; without it no
	 * store is found.
	 */
	private static void installStore(String packageName) {
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "store.Details";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), store);
	}

	@Test
	public void theLauncherShowsTheAboutTextAndTheOtherAppsWhichOpenOrGoToTheStore() {
		SplashScreenActivity activity = launcher();
		assertTrue(((TextView) activity.findViewById(android.R.id.text1)).getText().toString()
				.startsWith(app.getString(R.string.splashscreen_name)));
		GridView grid = (GridView) activity.findViewById(android.R.id.list);
		// Five other apps are listed, none of them this one.
		assertEquals(5, grid.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(android.R.id.text1);
			assertTrue(!name.getText().toString().equals("Gate of Time"));
		}

		installLauncherActivity("com.dorvaren.brinstar");
		// An installed app is launched by its package.
		activity.onItemClick(grid, null, 0, 0);
		assertEquals("com.dorvaren.brinstar", nextStarted().getPackage());

		installStore("com.dorvaren.flamepaper");
		// An app that is not installed opens its store page when a store resolves the link.
		activity.onItemClick(grid, null, 1, 0);
		assertEquals("market://details?id=com.dorvaren.flamepaper", nextStarted().getDataString());

		// With neither installed app nor store, nothing starts and a toast says so.
		activity.onItemClick(grid, null, 2, 0);
		assertNull(nextStarted());
		assertEquals("Google Play is not installed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setWallpaperOpensTheLiveWallpaperChangeScreenForTheGate() {
		SplashScreenActivity activity = launcher();
		// button1 asks the system to change the live wallpaper straight to the GateWallpaper
		// component, then the launcher finishes.
		activity.findViewById(android.R.id.button1).performClick();
		Intent intent = nextStarted();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		ComponentName wallpaper = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		assertEquals("com.dorvaren.gateoftime.GateWallpaper", wallpaper.getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aNewVersionJumpsOnceToTheSettingsAndTheButtonGoesThereToo() {
		// With no stored version the first launch finishes and opens GateSettings; the second,
		// with the version now stored, stays on screen.
		SplashScreenActivity first = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertTrue(first.isFinishing());
		assertEquals("com.dorvaren.gateoftime.GateSettings", nextStarted().getComponent().getClassName());
		SplashScreenActivity second = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertNull(nextStarted());
		// button2 also opens GateSettings.
		second.findViewById(android.R.id.button2).performClick();
		assertEquals("com.dorvaren.gateoftime.GateSettings", nextStarted().getComponent().getClassName());
	}

	@Test
	public void donateShowsTheDialogWhoseTipButtonOpensTheTipJar() {
		SplashScreenActivity activity = launcher();
		// button3 shows DonateDialog, whose tip button starts TipJar directly.
		activity.findViewById(android.R.id.button3).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DonateDialog);
		dialog.findViewById(R.id.tipbutton).performClick();
		assertEquals(TipJar.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void hideFromLauncherDisablesAndReenablesTheLauncherEntry() {
		SplashScreenActivity activity = launcher();
		ComponentName entry = new ComponentName(app, SplashScreenActivity.class);
		CheckBox hide = (CheckBox) activity.findViewById(R.id.hide_from_launcher);
		// Checking disables the launcher's own component and shows a toast; unchecking enables it
		// again with a toast of its own.
		hide.setChecked(true);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(entry));
		assertEquals(app.getString(R.string.splashscreen_hidden_from_launcher), ShadowToast.getTextOfLatestToast());
		hide.setChecked(false);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(entry));
		assertEquals(app.getString(R.string.splashscreen_unhidden_from_launcher), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutIsTheSameScreen() {
		// The same seen-version setup as launcher(), so About stays open and shows the grid.
		app.getSharedPreferences(app.getString(R.string.splashscreen_shared_prefs_name), Context.MODE_PRIVATE)
			.edit().putInt("Last_Splash_Screen_Version", 1).commit();
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals(5, ((GridView) about.findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void theOlderLauncherSetsTheWallpaperOpensSettingsAndDonates() {
		GateLauncher launcher = Robolectric.buildActivity(GateLauncher.class).setup().get();
		assertTrue(((TextView) launcher.findViewById(android.R.id.text1)).getText().length() > 0);
		// The older launcher opens the general live wallpaper chooser and shows the help toast,
		// instead of going straight to the gate.
		launcher.findViewById(android.R.id.button1).performClick();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, nextStarted().getAction());
		assertEquals(app.getString(com.dorvaren.gateoftime.R.string.toast_help), ShadowToast.getTextOfLatestToast());

		launcher = Robolectric.buildActivity(GateLauncher.class).setup().get();
		launcher.findViewById(android.R.id.button2).performClick();
		assertEquals("com.dorvaren.gateoftime.GateSettings", nextStarted().getComponent().getClassName());

		launcher = Robolectric.buildActivity(GateLauncher.class).setup().get();
		launcher.findViewById(android.R.id.button3).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The tip button prefers an installed tip jar, then its store link, and only toasts when
		// neither resolves.
		dialog.findViewById(R.id.tipbutton).performClick();
		assertNull(nextStarted());
		assertEquals("Android Marketplace is not installed", ShadowToast.getTextOfLatestToast());
		installStore("com.dorvaren.tipjar");
		dialog.findViewById(R.id.tipbutton).performClick();
		assertEquals("market://details?id=com.dorvaren.tipjar", nextStarted().getDataString());
		installLauncherActivity("com.dorvaren.tipjar");
		dialog.findViewById(R.id.tipbutton).performClick();
		assertEquals("com.dorvaren.tipjar", nextStarted().getPackage());
	}
}
