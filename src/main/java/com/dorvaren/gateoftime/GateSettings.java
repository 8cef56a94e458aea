/*
 * Builds the wallpaper's settings screen on the shared preferences file named by
 * splashscreen_shared_prefs_name, and listens for clicks on every key in
 * GateWallpaper.SETTINGS.AllPrefs. Two keys are handled here. One starts a system image picker,
 * whose result comes back through onActivityResult. The other asks before removing the stored
 * image path. A picked image is copied into the app's files directory and checked by decoding only
 * its bounds; its path is then written to the shared preferences, where the change reaches the
 * running wallpaper.
 */
package com.dorvaren.gateoftime;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The wallpaper's settings, stored in the preferences file the engine listens to.
 */
public class GateSettings extends PreferenceActivity implements Preference.OnPreferenceClickListener {
	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// This must come before addPreferencesFromResource, because preferences bind to the
		// manager's file when they are added; in the other order they would read and persist
		// through the default preferences file.
		getPreferenceManager().setSharedPreferencesName(getString(R.string.splashscreen_shared_prefs_name));
		addPreferencesFromResource(R.xml.settings);
		// Reading SETTINGS also registers the colour definitions and presets that
		// ColorPreferences lists. Entries with an intent open their screen once this returns false.
		for (String key : GateWallpaper.SETTINGS.AllPrefs) {
			Preference pref = findPreference(key);
			// Keys in AllPrefs that this screen's XML lacks give null and are skipped.
			if (pref != null)
				pref.setOnPreferenceClickListener(this);
		}
	}

	public boolean onPreferenceClick(Preference preference) {
		// Returning true consumes the click, so no other handling runs for this entry.
		if (GateWallpaper.SETTINGS.CHOOSE_BACKGROUND_IMAGE.equals(preference.getKey())) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_IMAGE);
			return true;
		}
		if (GateWallpaper.SETTINGS.CLEAR_BACKGROUND_IMAGE.equals(preference.getKey())) {
			// Nothing is removed until the positive button is pressed; the negative button has no
			// listener and only dismisses the dialog.
			new AlertDialog.Builder(this)
				.setTitle(R.string.remove_image)
				.setMessage(R.string.ask_remove_image)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						getPreferenceManager().getSharedPreferences().edit()
							.remove(GateWallpaper.SETTINGS.BACKGROUND_IMAGE).commit();
						Toast.makeText(GateSettings.this, R.string.image_cleared, Toast.LENGTH_LONG).show();
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
			return true;
		}
		return false;
	}

	/**
	 * The picked picture is copied into the app's own files, since the renderer opens the stored
	 * path as a file. A picture that can't be read leaves the current one in place.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		// The copy goes to a side file first, so a failed or invalid pick never overwrites the
		// image already in use.
		File image = new File(getFilesDir(), "background_image");
		File copy = new File(getFilesDir(), "background_image.new");
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(copy);
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int count = in.read(buffer); count > 0; count = in.read(buffer))
				out.write(buffer, 0, count);
			in.close();
			out.close();
		} catch (IOException e) {
			// A partial copy is discarded, so the bounds check below finds no file and takes the
			// failure branch.
			copy.delete();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read, so a large picture costs no pixel memory; a file that is not an
		// image leaves outWidth and outHeight at -1.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(copy.getPath(), options);
		// The rename over the old file happens only after the check passes, so the stored path
		// always names a file that decoded.
		if (options.outWidth <= 0 || options.outHeight <= 0 || !copy.renameTo(image)) {
			copy.delete();
			Toast.makeText(this, R.string.unable_to_load, Toast.LENGTH_LONG).show();
			return;
		}
		// Removed first, so the wallpaper hears of the new picture even under the same path.
		getPreferenceManager().getSharedPreferences().edit().remove(GateWallpaper.SETTINGS.BACKGROUND_IMAGE).commit();
		getPreferenceManager().getSharedPreferences().edit().putString(GateWallpaper.SETTINGS.BACKGROUND_IMAGE, image.getPath()).commit();
	}
}
