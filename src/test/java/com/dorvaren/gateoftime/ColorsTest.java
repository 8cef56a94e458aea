/*
 * Tests the colour screen through Robolectric. setUp reaches ColorPreferences the way a user does,
 * by clicking color_screen in GateSettings and starting the intent that click produced, and it
 * reads the shared preferences file the wallpaper listens to. The helpers click entries, press the
 * positive button of the latest dialog and drive a colour picker's text field. Definitions and the
 * close callback are static, so tests that change them put them back.
 */
package com.dorvaren.gateoftime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dorvaren.glUtils.ColorF;
import com.dorvaren.splashscreen.ColorPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorsTest {
	private static final String GATE = GateWallpaper.SETTINGS.GATE_COLOR;
	private ColorPreferences colours;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		GateSettings settings = Robolectric.buildActivity(GateSettings.class).setup().get();
		settings.findPreference("color_screen").performClick(settings.getPreferenceScreen());
		colours = Robolectric.buildActivity(ColorPreferences.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		prefs = colours.getSharedPreferences(colours.getString(R.string.splashscreen_shared_prefs_name), Context.MODE_PRIVATE);
	}

	private void click(Preference pref) {
		pref.performClick(colours.getPreferenceScreen());
	}

	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// AlertDialog delivers button clicks through a handler, so idling the main looper runs the
		// listener before the test reads the preferences.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a colour picker, reads the colour it shows and, when given, picks a new one. */
	private String pick(String key, String rrggbb) {
		click(colours.findPreference(key));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The picker's dialog view is the EditText itself; its text is six hex digits with no
		// leading #.
		EditText field = (EditText) shadowOf(dialog).getView();
		String shown = field.getText().toString();
		if (rrggbb != null) {
			field.setText(rrggbb);
			confirm();
		}
		return shown;
	}

	@Test
	public void aPickedColourIsStoredAndRecoloursTheRunningWallpaper() {
		WallpaperHost host = new WallpaperHost();
		try {
			// The gate picker starts at the default colour, shown as 765591.
			assertEquals("765591", pick(GATE, null));
			pick(GATE, "ff8000");
			// The colour is stored as a plain RGB int with no alpha byte, so ff8000 becomes
			// 0xff8000.
			assertEquals(0xff8000, prefs.getInt(GATE, 0));
			pick(GateWallpaper.SETTINGS.INNER_GEAR_COLOR, "0000ff");
			host.run(3000);
			// The renderer colours are read after three seconds of frames; the expected ColorF
			// adds a full alpha byte to the stored 0xff8000.
			assertEquals(new ColorF(0xffff8000).r, OuterGear.GearColor.r, 0.01f);
			assertEquals(new ColorF(0xffff8000).g, OuterGear.GearColor.g, 0.01f);
			assertEquals(1f, GateRenderer.InnerGearColor.b, 0.01f);
			assertEquals(0f, GateRenderer.InnerGearColor.g, 0.01f);
			// Anything but six hex digits changes nothing.
			pick(GATE, "orange");
			assertEquals(0xff8000, prefs.getInt(GATE, 0));
		} finally {
			host.destroy();
		}
	}

	@Test
	public void eachPresetSetsAllSixColoursInStorageAndOnThePickers() {
		click(colours.findPreference(colours.getString(R.string.preset_king)));
		assertEquals(0xb9260d, prefs.getInt(GATE, 0));
		assertEquals(0xfff101, prefs.getInt(GateWallpaper.SETTINGS.GLYPH_COLOR, 0));
		assertEquals(0xf8faff, prefs.getInt(GateWallpaper.SETTINGS.INNER_GEAR_COLOR, 0));
		assertEquals(0xf8faff, prefs.getInt(GateWallpaper.SETTINGS.CORNER_GEAR_COLOR, 0));
		assertEquals(0xe9d353, prefs.getInt(GateWallpaper.SETTINGS.CORNER_GEAR_GLYPH_COLOR, 0));
		assertEquals(0x2e489a, prefs.getInt(GateWallpaper.SETTINGS.BACKGROUND_COLOR, 0));
		// The picker shows the stored value in upper-case hex.
		assertEquals("2E489A", pick(GateWallpaper.SETTINGS.BACKGROUND_COLOR, null));
		int[] presets = {R.string.preset_default, R.string.preset_grayscale, R.string.preset_cristopher, R.string.preset_pepto,
				R.string.preset_navi, R.string.preset_midna, R.string.preset_king, R.string.preset_white_gold,
				R.string.preset_blackest_night, R.string.preset_the_brat};
		for (int preset : presets) {
			// Clearing first makes the size check count only what the preset wrote, which is
			// exactly the six colours.
			prefs.edit().clear().commit();
			click(colours.findPreference(colours.getString(preset)));
			assertEquals(6, prefs.getAll().size());
		}
	}

	@Test
	public void userPresetsAreSavedAppliedOverwrittenAfterAskingAndDeletedAfterAsking() {
		Preference save = colours.findPreference("save_preset");
		pick(GATE, "112233");
		colours.onPreferenceChange(save, "Night");
		colours.onPreferenceChange(save, "Day");
		// A blank name saves nothing, so only Night and Day are listed, in the order they were
		// saved.
		colours.onPreferenceChange(save, "  ");
		assertArrayEquals(new String[] {"Night", "Day"}, colours.getAllUserPresets());
		assertEquals(0x112233, prefs.getInt("Night_" + GATE, 0));
		// User preset entries are keyed by their index in the list, so entry 0 is Night.
		assertEquals("Night", colours.findPreference("0").getTitle());

		pick(GATE, "445566");
		colours.onPreferenceChange(colours.findPreference("save_preset"), "Night");
		// Saving under an existing name waits for the dialog, so the old 0x112233 stays until
		// confirm.
		assertEquals(0x112233, prefs.getInt("Night_" + GATE, 0));
		confirm();
		assertEquals(0x445566, prefs.getInt("Night_" + GATE, 0));
		assertArrayEquals(new String[] {"Night", "Day"}, colours.getAllUserPresets());

		// Entry 1 is Day, saved with 0x112233 before the gate changed, so applying it brings that
		// colour back to storage and to the picker.
		click(colours.findPreference("1"));
		assertEquals(0x112233, prefs.getInt(GATE, 0));
		assertEquals("112233", pick(GATE, null));

		colours.onPreferenceChange(colours.findPreference("delete_preset"), "Night");
		// Deleting also waits for confirmation.
		assertArrayEquals(new String[] {"Night", "Day"}, colours.getAllUserPresets());
		confirm();
		assertArrayEquals(new String[] {"Day"}, colours.getAllUserPresets());
		// The remaining entries are renumbered, so Day moves to 0 and entry 1 disappears.
		assertEquals("Day", colours.findPreference("0").getTitle());
		assertNull(colours.findPreference("1"));
	}

	@Test
	public void aUserPresetMissingAColourFallsBackToItsDefault() {
		// Stores a user preset named Old that holds only the gate colour, and sets a glyph colour
		// outside it; the activity is then rebuilt so that it reads this list.
		prefs.edit().putString("all_user_presets", "Old").putInt("Old_" + GATE, 0x010203).putInt(GateWallpaper.SETTINGS.GLYPH_COLOR, 0x999999).commit();
		colours = Robolectric.buildActivity(ColorPreferences.class).setup().get();
		click(colours.findPreference("0"));
		assertEquals(0x010203, prefs.getInt(GATE, 0));
		// The glyph colour the preset lacks is reset to its default rather than left at 0x999999.
		assertEquals(GateWallpaper.SETTINGS.GLYPH_COLOR_DEFAULT, prefs.getInt(GateWallpaper.SETTINGS.GLYPH_COLOR, 0));
	}

	@Test
	public void definitionsWithoutADefaultShowAndASubmenuEntryOpensItsOwnScreen() {
		// Constructing a PreferenceDefinition adds it to this static list, so the finally block
		// trims the last two entries to leave the list as the other tests expect it.
		java.util.List<?> definitions = (java.util.List<?>) WallpaperHost.get(ColorPreferences.class, null, "m_PreferenceDefinitions");
		new ColorPreferences.PreferenceDefinition("plain", R.string.gate_color, R.string.gate_color_summary);
		new ColorPreferences.PreferenceDefinition("more", "gateoftime://settings", R.string.gate_color, R.string.gate_color_summary, R.xml.settings);
		try {
			colours = Robolectric.buildActivity(ColorPreferences.class).setup().get();
			// A definition built without a default colour shows 000000.
			assertEquals("000000", pick("plain", null));
			click(colours.findPreference("more"));
			// The submenu entry's intent opens another ColorPreferences that shows the settings
			// XML, which has color_screen but no gate picker.
			ColorPreferences submenu = Robolectric.buildActivity(ColorPreferences.class, shadowOf(colours).getNextStartedActivity()).setup().get();
			assertNull(submenu.findPreference(GATE));
			assertNotNull(submenu.findPreference("color_screen"));
		} finally {
			definitions.subList(definitions.size() - 2, definitions.size()).clear();
		}
	}

	@Test
	public void theBackKeyCallsTheClosedCallback() {
		final PreferenceActivity[] closed = {null};
		ColorPreferences.onClosedCallbackListener = new ColorPreferences.OnClosedCallback() {
			public void OnClosed(PreferenceActivity me) {
				closed[0] = me;
			}
		};
		colours.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The static listener is cleared before the assertion, so a failure cannot leave it set
		// for other tests.
		ColorPreferences.onClosedCallbackListener = null;
		assertSame(colours, closed[0]);
	}
}
