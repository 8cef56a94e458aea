/*
 * Tests GateSettings through Robolectric against the shared preferences file the wallpaper uses.
 * It checks that changed settings reach the running wallpaper's static state, that a picked
 * background image is copied and validated, that clearing asks first, and that each entry opens
 * its screen. Pictures are fed in through the content resolver and the activity's result path, as
 * the system picker would deliver them.
 */
package com.dorvaren.gateoftime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.dorvaren.splashscreen.About;
import com.dorvaren.splashscreen.ColorPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import org.superdry.util.colorpicker.lib.ColorPreference;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private GateSettings settings;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		settings = Robolectric.buildActivity(GateSettings.class).setup().get();
		prefs = settings.getSharedPreferences(settings.getString(R.string.splashscreen_shared_prefs_name), Context.MODE_PRIVATE);
	}

	private void click(String key) {
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
	}

	@Test
	public void aChangedSettingReachesTheRunningWallpaper() {
		WallpaperHost host = new WallpaperHost();
		try {
			((ListPreference) settings.findPreference(GateWallpaper.SETTINGS.GATE_DEPTH)).setValue("5");
			// No looper idling is needed, because setValue persisted the value and the wallpaper's
			// listener had already updated MAX_INNER_GEARS.
			assertEquals(5, CoverHider.MAX_INNER_GEARS);
			((ListPreference) settings.findPreference(GateWallpaper.SETTINGS.GATE_OPEN_METHOD)).setValue("Both");
			assertEquals(true, WallpaperHost.get(CoverHider.class, null, "m_FadeAnimation"));
			((CheckBoxPreference) settings.findPreference(GateWallpaper.SETTINGS.AUTO_CLOSE)).setChecked(false);
			assertEquals(false, WallpaperHost.get(GateRenderer.class, null, "m_AutoClose"));
		} finally {
			host.destroy();
		}
	}

	private void pick(byte[] picture) {
		click(GateWallpaper.SETTINGS.CHOOSE_BACKGROUND_IMAGE);
		// The intent the click started is captured so that the result can be sent back against it.
		Intent request = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		// The length makes the URI differ between the two pictures in one test.
		Uri uri = Uri.parse("content://pictures/" + picture.length);
		shadowOf(settings.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
		// receiveResult calls onActivityResult with RESULT_OK, as the system picker would.
		shadowOf(settings).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/**
	 * Native graphics mode lets Bitmap.compress write a real PNG and lets BitmapFactory read its
	 * bounds back.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aChosenPictureIsStoredAsAReadableFileAndAnUnreadableOneIsRefused() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The picture is a 40x30 PNG, so reading back a width of 40 shows the stored file is this
		// picture.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		pick(png.toByteArray());
		String path = prefs.getString(GateWallpaper.SETTINGS.BACKGROUND_IMAGE, null);
		assertNotNull(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		assertEquals(40, options.outWidth);

		// Bytes that do not decode are refused: a toast appears, the stored path stays the same
		// and the old file still reads as 40 wide.
		pick("not a picture".getBytes());
		assertEquals(settings.getString(R.string.unable_to_load), ShadowToast.getTextOfLatestToast());
		assertEquals(path, prefs.getString(GateWallpaper.SETTINGS.BACKGROUND_IMAGE, null));
		BitmapFactory.decodeFile(path, options);
		assertEquals(40, options.outWidth);
	}

	@Test
	public void clearingAsksFirstThenRemovesTheBackgroundImage() {
		prefs.edit().putString(GateWallpaper.SETTINGS.BACKGROUND_IMAGE, "/some/picture.png").commit();
		click(GateWallpaper.SETTINGS.CLEAR_BACKGROUND_IMAGE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Before confirmation the path is still stored.
		assertTrue(prefs.contains(GateWallpaper.SETTINGS.BACKGROUND_IMAGE));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(prefs.contains(GateWallpaper.SETTINGS.BACKGROUND_IMAGE));
		assertEquals(settings.getString(R.string.image_cleared), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theEntriesOpenTheColourScreenWithSixColoursAndTenPresetsTheTipJarAndAbout() {
		click("donate");
		// Only the class name in the started intent is compared, so the TipJar activity itself is
		// never built.
		assertEquals("com.dorvaren.tipjar.TipJar", shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		click("about");
		Intent about = shadowOf(settings).getNextStartedActivity();
		assertEquals("com.dorvaren.splashscreen.About", about.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(About.class, about).setup().get().isFinishing());
		// The About screen stays open and starts nothing of its own.
		assertEquals(null, shadowOf(settings.getApplication()).getNextStartedActivity());
		click("color_screen");
		Intent intent = shadowOf(settings).getNextStartedActivity();
		ColorPreferences colours = Robolectric.buildActivity(ColorPreferences.class, intent).setup().get();
		PreferenceScreen screen = colours.getPreferenceScreen();
		int pickers = 0;
		// Only the colour pickers are counted here; the preset entries are not ColorPreference.
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			if (screen.getPreference(i) instanceof ColorPreference)
				pickers++;
		assertEquals(6, pickers);
		for (int id : new int[] {R.string.preset_default, R.string.preset_the_brat})
			assertNotNull(colours.findPreference(colours.getString(id)));
		// Only the first and last built-in presets are looked up, and the name list gives the full
		// count of ten.
		assertEquals(GateWallpaper.SETTINGS.AllPresetNames.length, 10);
	}
}
