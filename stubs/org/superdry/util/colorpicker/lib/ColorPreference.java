/*
 * Stand-in for the outside colour-picker preference (a library no registry here serves), with the
 * members this project calls. A click opens the plainest picker that works: a dialog with an
 * RRGGBB field. OK stores the colour as an int under the preference's key in the
 * SHARED_PREFS_NAME preferences, which is where the wallpaper reads it.
 */
package org.superdry.util.colorpicker.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.EditText;

public class ColorPreference extends Preference {
	public static String SHARED_PREFS_NAME = null;

	private int m_Color = 0;

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInitialColor(int color) {
		m_Color = color;
	}

	@Override
	protected void onClick() {
		final EditText field = new EditText(getContext());
		field.setText(String.format("%06X", m_Color & 0xFFFFFF));
		new AlertDialog.Builder(getContext())
			.setTitle(getTitle())
			.setView(field)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String text = field.getText().toString().trim();
					// Anything but six hex digits leaves the colour as it was.
					if (!text.matches("[0-9a-fA-F]{6}"))
						return;
					m_Color = Integer.parseInt(text, 16);
					getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
						.putInt(getKey(), m_Color).commit();
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}
}
