/*
 * Builds a settings screen of color pickers from definitions registered in static lists, plus
 * built-in color presets and user-named presets kept in shared preferences. The
 * PreferenceDefinition and PresetDefinition constructors each add the new object to those lists,
 * so definitions must exist before onCreate runs, and they are shared by every instance. onCreate
 * points the PreferenceManager at the named preferences file. It then either loads a submenu's XML
 * resource, when the intent data matches a definition's URI, or builds the full screen in
 * RefreshAllPrefs. User presets are stored as a ';'-joined name list under "all_user_presets" plus
 * one int per color keyed "<preset>_<colorkey>"; saving, deleting and applying presets read and
 * write that file and then rebuild or update the pickers.
 */
package com.dorvaren.splashscreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.superdry.util.colorpicker.lib.ColorPreference;

public class ColorPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

	/**
	 * Invoked from onKeyUp when the back key is released, through the static
	 * onClosedCallbackListener field.
	 */
	public static interface OnClosedCallback
	{
		void OnClosed(PreferenceActivity me);
	}
	/**
	 * Pairs a color preference key (Name) with the color int that is stored under that key when
	 * the preset is applied.
	 */
	public static class ColorPreset
	{
		public ColorPreset(String name, int theColor)
		{
			Name = name;
			Color = theColor;
		}
		public String Name;
		public int Color;
	}
    /**
     * Describes one color preference or submenu entry; every constructor appends the new object to
     * the static m_PreferenceDefinitions, so constructing the same definition twice lists it
     * twice.
     */
    public static class PreferenceDefinition
    {
		public String m_Name = null;
		public String m_SubmenuURI = null;
		public int m_ResourceID = -1;
		public int m_LabelResourceID = -1;
		public int m_SummaryResourceID = -1;
		/**
		 * Read back with a cast to Integer in every lookup, so any value other than an Integer
		 * throws ClassCastException.
		 */
		public Object m_DefaultValue = 0;
		/**
		 * Submenu form: a non-null submenuURI makes onPreferenceClick open a new screen for this
		 * key, and resID is the XML loaded when the activity is started with that URI as data.
		 */
		public PreferenceDefinition(String name, String submenuURI, int labelResourceID, int summaryResourceID, int resID)
		{
			m_Name = name;
			m_SubmenuURI = submenuURI;
			m_ResourceID = resID;
			m_LabelResourceID = labelResourceID;
			m_SummaryResourceID = summaryResourceID;
			m_PreferenceDefinitions.add(this);
		}
		/**
		 * Delegates with a default color of 0 (boxed to Integer), so m_SubmenuURI stays null and
		 * the entry never opens a submenu.
		 */
		public PreferenceDefinition(String name, int labelResourceID, int summaryResourceID)
		{
			this(name, 0, labelResourceID, summaryResourceID);
		}
		/**
		 * Leaves m_SubmenuURI null and m_ResourceID at -1, so this entry is a plain color picker.
		 */
		public PreferenceDefinition(String name, Object defaultValue, int labelResourceID, int summaryResourceID)
		{
			m_Name = name;
			m_DefaultValue = defaultValue;
			m_LabelResourceID = labelResourceID;
			m_SummaryResourceID = summaryResourceID;
			m_PreferenceDefinitions.add(this);
		}
    }
    /**
     * A built-in preset registers itself in m_PresetDefinitions; the text of its label resource
     * also serves as its preference key, which presetClickListener matches.
     */
    public static class PresetDefinition
    {
    	public int m_LabelResourceID;
    	public int m_SummaryResourceID;
    	public ColorPreset[] m_Colors;
		public PresetDefinition(int labelResourceID, int summaryResourceID, ColorPreset[] colors)
		{
			m_LabelResourceID = labelResourceID;
			m_SummaryResourceID = summaryResourceID;
			m_Colors = colors;
			m_PresetDefinitions.add(this);
		}
    }
	private final static String TAG = "com.dorvaren.splashscreen.ColorPreferences";
	private PreferenceManager m_Mgr;
	/**
	 * Static lists live for the whole process and are shared by all instances of this activity.
	 */
	private static List<PresetDefinition> m_PresetDefinitions = new ArrayList<PresetDefinition>();
	private static List<PreferenceDefinition> m_PreferenceDefinitions = new ArrayList<PreferenceDefinition>();
	public static OnClosedCallback onClosedCallbackListener = null;
	
	/**
	 * Finds the preset whose label text equals the clicked key, set in RefreshAllPrefs. It updates
	 * each named ColorPreference's shown color and stores the color under that same key. It
	 * returns false when no preset matches. Every ColorPreset.Name must be the key of a
	 * ColorPreference on the current screen, or the lookup returns null.
	 */
	Preference.OnPreferenceClickListener presetClickListener = new Preference.OnPreferenceClickListener() {
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			boolean foundIt = false;
			for(PresetDefinition pd : m_PresetDefinitions)
			{
				if(preference.getKey().equals(getString(pd.m_LabelResourceID)))
				{
					foundIt = true;
					SharedPreferences.Editor e = m_Mgr.getSharedPreferences()
															.edit();
					for(ColorPreset cp : pd.m_Colors)
					{
						ColorPreference sdcp = (ColorPreference)m_Mgr.findPreference(cp.Name);
						sdcp.setInitialColor(cp.Color);
						e.putInt(cp.Name, cp.Color);
					}
					// One commit after all puts writes the whole preset at once.
					e.commit();
					break;
				}
			}
			return foundIt;
		}
	};
	/**
	 * The clicked key is the preset's index as text, assigned in RefreshAllPrefs. Example: with
	 * stored list "Dark;Light" and a definition named "bg", key "1" selects "Light", reads
	 * "Light_bg" (falling back to the definition's default) and writes it to "bg". The range check
	 * skips indexes that no longer fit the list.
	 */
	Preference.OnPreferenceClickListener userPresetClickListener = new Preference.OnPreferenceClickListener() {
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			int presetID = Integer.parseInt(preference.getKey());
			String[] userPresets = getAllUserPresets();
			if(presetID >= 0 && presetID < userPresets.length)
			{
				String nm = userPresets[presetID];
				SharedPreferences.Editor e = m_Mgr.getSharedPreferences()
						.edit();
				for(PreferenceDefinition pd : m_PreferenceDefinitions)
				{
					String prefName = String.format("%s_%s", nm, pd.m_Name);
					int color = m_Mgr.getSharedPreferences().getInt(prefName, (Integer)pd.m_DefaultValue);
					ColorPreference sdcp = (ColorPreference)m_Mgr.findPreference(pd.m_Name);
					sdcp.setInitialColor(color);
					e.putInt(pd.m_Name, color);
				}
				e.commit();
			}
			return true;
		}
	};

    /**
     * The preferences name must be set before getSharedPreferences is called, so that listener
     * registration and every later read and write use that named file, as ColorPreference does
     * through its static field.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		m_Mgr = getPreferenceManager();
		m_Mgr.setSharedPreferencesName(getString(R.string.splashscreen_shared_prefs_name));
		ColorPreference.SHARED_PREFS_NAME = getString(R.string.splashscreen_shared_prefs_name);
        SharedPreferences prefs = m_Mgr.getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Reopened by a submenu entry with its URI as data: show that entry's own preferences.
        for(PreferenceDefinition pd : m_PreferenceDefinitions)
        {
        	if(getIntent().getData() != null && getIntent().getData().toString().equals(pd.m_SubmenuURI))
        	{
        		addPreferencesFromResource(pd.m_ResourceID);
        		// Returning here skips RefreshAllPrefs, so the submenu screen holds only the
        		// resource's preferences.
        		return;
        	}
        }
		RefreshAllPrefs();
    }
    /**
     * Replaces the whole screen with a fresh root on each call, which is why save and delete call
     * it again. Order: one picker per definition, the built-in presets category, then the user
     * presets category with the save entry, one entry per saved preset, and the delete list.
     */
    private void RefreshAllPrefs()
    {
        PreferenceScreen root = m_Mgr.createPreferenceScreen(this);
        setPreferenceScreen(root);
        // With an empty file name, only a warning is listed.
        if(!getString(R.string.splashscreen_shared_prefs_name).equals(""))
        {
        	Log.d(TAG, String.format("Preference count: %d", m_PreferenceDefinitions.size()));
        	for(PreferenceDefinition pd : m_PreferenceDefinitions)
        	{
        		ColorPreference pref = new ColorPreference(this, null);
        		pref.setTitle(pd.m_LabelResourceID);
        		pref.setKey(pd.m_Name);
                pref.setOnPreferenceClickListener(this);
        		pref.setSummary(pd.m_SummaryResourceID);
        		// Shows the stored color, or the definition's default when none has been stored
        		// yet.
        		pref.setInitialColor(m_Mgr.getSharedPreferences().getInt(pd.m_Name, (Integer)pd.m_DefaultValue));
        		root.addPreference(pref);
        	}
        	if(m_PresetDefinitions.size() > 0)
        	{
        		// Color presets
        		PreferenceCategory ph = new PreferenceCategory(this);
        		ph.setTitle(R.string.splashscreen_color_presets);
        		root.addPreference(ph);
        		for(PresetDefinition pd : m_PresetDefinitions)
        		{
        			Preference pref = new Preference(this, null);
        			pref.setTitle(pd.m_LabelResourceID);
        			// The label text becomes the key that presetClickListener compares against.
        			pref.setKey(getString(pd.m_LabelResourceID));
        			pref.setOnPreferenceClickListener(presetClickListener);
        			pref.setSummary(pd.m_SummaryResourceID);
        			root.addPreference(pref);
        		}
        	}
        	{
	        	// User presets
        		PreferenceCategory ph = new PreferenceCategory(this);
        		ph.setTitle(R.string.splashscreen_user_color_presets);
        		root.addPreference(ph);
	    		EditTextPreference et = new EditTextPreference(this);
	    		// Added before the preset entries so the save field appears above them; it is
	    		// configured further down.
	    		root.addPreference(et);
        		int prefID = 0;
	        	String[] userPresets = getAllUserPresets();
	        	for(String s : userPresets)
	        	{
	        		Preference pref = new Preference(this, null);
	        		pref.setTitle(s);
	        		// Keys are "0", "1", ..., which userPresetClickListener parses back into
	        		// indexes into getAllUserPresets().
	        		pref.setKey(String.format("%d", prefID));
	        		pref.setOnPreferenceClickListener(userPresetClickListener);
	        		root.addPreference(pref);
	        		++prefID;
	        	}
	        	
	        	// The delete list appears only when at least one user preset exists.
	        	if(prefID > 0)
	        	{
		    		ListPreference alp = new ListPreference(this);
		    		// Entries and values are both the preset names, so onPreferenceChange receives
		    		// the chosen name itself.
		    		alp.setEntries(userPresets);
		    		alp.setEntryValues(userPresets);
		    		alp.setTitle(R.string.splashscreen_delete_preference);
		    		alp.setOnPreferenceChangeListener(this);
		    		alp.setKey("delete_preset");
		    		root.addPreference(alp);
	        	}
	    		et.setTitle(R.string.splashscreen_save_color_pref);
	    		et.setKey("save_preset");
	    		et.setDialogTitle(R.string.splashscreen_save_color_pref_title);
	    		et.setText(getString(R.string.splashscreen_default_user_pref_title));
	    		// Preselects the default name so typing replaces it.
	    		et.getEditText().selectAll();
	    		et.setOnPreferenceChangeListener(this);
        	}
        }
        else
        {
    		Preference pref = new Preference(this);
    		pref.setTitle("shared_prefs_name is not set");
    		root.addPreference(pref);
        }
    }
    /**
     * Attaches this activity's click handler to a preference already on the screen, for example
     * one loaded from a submenu resource; a missing key is only logged.
     */
    public void HandlePref(String pref_name)
    {
 		if(findPreference(pref_name) != null)
		{
 	        Log.d(TAG, String.format("Registering to handle %s", pref_name));
			findPreference(pref_name).setOnPreferenceClickListener(this);
		}
 		else
 		{
 	        Log.e(TAG, String.format("Couldn't register to handle %s", pref_name));
 		}
    }
	/**
	 * On the back key, notifies the static callback before the default handling runs; the method
	 * returns false for every key.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			if(onClosedCallbackListener != null)
			{
				onClosedCallbackListener.OnClosed(this);
			}
			break;
		}
		super.onKeyUp(keyCode, event);		
		return false;
	}
	@Override
    protected void onResume() {
        super.onResume();
    }
	@Override
    protected void onDestroy() {
        // Unregisters the listener added in onCreate; getPreferenceManager() is the same manager
        // held in m_Mgr.
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
	/**
	 * Ignores the id and returns a DonateDialog for any requested dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return new DonateDialog(this);
	}
	
	/**
	 * Acts only on definitions that have a submenu URI and whose name matches the clicked key. It
	 * starts a new ColorPreferences with that URI as data and finishes this instance, so this
	 * screen is not kept beneath the submenu. It returns false when nothing matches, leaving the
	 * click unhandled.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
        boolean foundIt = false;
        Log.d(TAG, String.format("Handling %s", preference.getKey()));
        for(PreferenceDefinition pm : m_PreferenceDefinitions)
        {
        	if(pm.m_SubmenuURI != null && preference.getKey().equals(pm.m_Name))
        	{
        		foundIt = true;
                Intent i = new Intent(this, ColorPreferences.class);
                i.setData(Uri.parse(pm.m_SubmenuURI));
                startActivity(i);
                this.finish();
        		break;
        	}
        }
		return foundIt;
	}
	public String[] getAllUserPresets() {
		String all_user_presets = m_Mgr.getSharedPreferences().getString("all_user_presets", "");
		// The empty case is handled apart because "".split(";") yields one empty name rather than
		// none.
		return all_user_presets.equals("") ? new String[]{} : all_user_presets.split(";");
	}
	/**
	 * Rebuilds the name list in its existing order and appends the name only if it is absent:
	 * "A;B" plus "B" stays "A;B", and plus "C" becomes "A;B;C". It then stores the current colors
	 * under that name, overwriting any earlier values for the same name.
	 */
	private void SavePreset(String name) {
		StringBuilder sb = new StringBuilder();
		boolean found = false;
		for(String s : getAllUserPresets())
		{
			if(s.equals(name))
			{
				found = true;
			}
			if(sb.length() > 0)
			{
				sb.append(";");
			}
			sb.append(s);
		}
		if(!found)
		{
			if(sb.length() > 0)
			{
				sb.append(";");
			}
			sb.append(name);
		}
		SharedPreferences.Editor e = m_Mgr.getSharedPreferences()
				.edit();
		e.putString("all_user_presets", sb.toString());
		for(PreferenceDefinition pd : m_PreferenceDefinitions)
		{
			// With name "Night" and a definition named "bg", the current "bg" color is copied to
			// "Night_bg".
			e.putInt(String.format("%s_%s", name, pd.m_Name), m_Mgr.getSharedPreferences().getInt(pd.m_Name, (Integer)pd.m_DefaultValue));
		}
		e.commit();
		// Rebuilds the screen so the new preset entry and delete option appear.
		RefreshAllPrefs();
	}
	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		// Rejects empty and whitespace-only input, and names with the list separator ';'. Both
		// preferences deliver Strings.
		if(!newValue.equals("") && !((String)newValue).trim().equals("") && !((String)newValue).contains(";")) {
			if(preference.getKey().equals("save_preset"))
			{
				// A name that already exists needs confirmation; SavePreset then runs only from
				// the dialog's yes button.
				for(String s : getAllUserPresets())
				{
					if(s.equals(newValue))
					{
						new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.splashscreen_save_color_pref)
						.setMessage(getString(R.string.splashscreen_confirm_overwrite_preference, newValue))
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SavePreset((String)newValue);
							}
						})
						.setNegativeButton(android.R.string.no, null)
						.show();
						// The dialog does not block, so without this return the SavePreset call
						// below would save at once, without confirmation.
						return true;
					}
				}
				SavePreset((String)newValue);
			}
			else if(preference.getKey().equals("delete_preset"))
			{
				// Deletion also waits for confirmation; the yes handler rewrites the name list
				// without the chosen name.
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.splashscreen_delete_preference)
				.setMessage(getString(R.string.splashscreen_confirm_delete_preference, newValue))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuilder sb = new StringBuilder();
						for(String s : getAllUserPresets())
						{
							if(!s.equals(newValue))
							{
								if(sb.length() > 0)
								{
									sb.append(";");
								}
								sb.append(s);
							}
						}
						SharedPreferences.Editor e = m_Mgr.getSharedPreferences()
								.edit();
						e.putString("all_user_presets", sb.toString());
						e.commit();
						// Rebuilds so the removed preset's entry and delete option disappear.
						RefreshAllPrefs();
					}

				})
				.setNegativeButton(android.R.string.no, null)
				.show();
			}
		}
		// Returning true, even for rejected input, lets the preference keep the entered value.
		return true;
	}
}
