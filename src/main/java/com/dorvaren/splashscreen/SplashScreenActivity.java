/*
 * Shows a launcher screen for a wallpaper package: an about text, a grid of related apps, and
 * buttons to apply the wallpaper, open settings or show a donate dialog. On create, it compares
 * the stored version code with the installed one and, when they differ, opens the settings
 * activity unless the intent carries a "force" extra. The grid reads the static apps array, which
 * onCreate fills and then filters to drop this package; tapping an entry launches that app or its
 * store page. The hide checkbox writes a preference, and the preference listener then enables or
 * disables this activity's component.
 */
package com.dorvaren.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends Activity implements OnItemClickListener, OnSharedPreferenceChangeListener, OnCheckedChangeListener {
	private static final String TAG = "DorvaRen.SplashScreen";
	/**
	 * Preference key holding the version code seen at the last launch, in the preferences file
	 * named by a string resource.
	 */
	private static final String LAST_VERSION_CHECKED = "Last_Splash_Screen_Version";
	/**
	 * One grid entry: drawable id for the icon, label shown under it, and the package to launch.
	 */
	private static class AppInfo {
		public AppInfo(int newIcon, String newDesc, String newPackage) {
			iconResID = newIcon;
			desc = newDesc;
			packageName = newPackage;
		}
		public int iconResID;
		public String desc;
		public String packageName;
	}
	/**
	 * GridAdapter reads this field on every call, so it reflects whichever array onCreate stored
	 * most recently.
	 */
	public static AppInfo[] apps;
	
	/**
	 * Registered for change callbacks in onCreate and unregistered in onDestroy.
	 */
	SharedPreferences m_Prefs;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Defaults to 0 when nothing is stored, so a first launch differs from any nonzero version
        // code and counts as an update.
        int last_version = getSharedPreferences(getString(R.string.splashscreen_shared_prefs_name), Activity.MODE_PRIVATE).getInt(LAST_VERSION_CHECKED, 0);
        m_Prefs = getSharedPreferences(getString(R.string.splashscreen_shared_prefs_name), Activity.MODE_PRIVATE);
		m_Prefs.registerOnSharedPreferenceChangeListener(this);
        
        //if we've got a separate settings activity, and the package version has been updated,
        //immediately launch the settings activity, unless we were instructed not to.
        if(!"true".equals(getString(R.string.splashscreen_no_settings_activity))) {
	        try {
				int current_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
									
				if (last_version != current_version) {
					//is this spawned by the settings page to finish initializing?
					//if so, skip launching the settings activity.
					Bundle extras = getIntent().getExtras();
					if(extras != null && ("force").equals(extras.getString("force"))){
						//continue running the normal splash screen
						//which initializes normal application behaviors.
					} else {
						// The explicit component decides the target; its class name comes from a
						// string resource. finish() does not return early, so the rest of onCreate
						// still runs.
						Intent settings = new Intent("ACTION_MAIN");
						ComponentName cn = new ComponentName(getPackageName(), getString(R.string.splashscreen_settings_activity));
						settings.setComponent(cn);
						startActivity(settings);
						finish();
					}
				}
				
				//remember the package version we've now seen.
				SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.splashscreen_shared_prefs_name), MODE_PRIVATE).edit();
				// Stored on the redirect path too, so the settings activity is opened only once
				// per version change.
				editor.putInt(LAST_VERSION_CHECKED, current_version);
				editor.commit();
				
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
        }
        
        setContentView(R.layout.launcher);
		
		// Candidate apps for the grid; the entry matching this package is removed below.
		apps = new AppInfo[] {  
			new AppInfo(R.drawable.brinstar_icon,"Space Pirate Lair", "com.dorvaren.brinstar"),
			new AppInfo(R.drawable.gate_icon, "Gate of Time", "com.dorvaren.gateoftime"),
			new AppInfo(R.drawable.flame_icon, "Flames", "com.dorvaren.flamepaper"),
			new AppInfo(R.drawable.circles_icon, "Interfering Circles", "com.dorvaren.interferingcircles"),
			new AppInfo(R.drawable.twilight_icon, "Twilight Mirror", "com.dorvaren.twilightmirror"),
			new AppInfo(R.drawable.picture_tiles_icon, "Fragmentation", "com.dorvaren.picturetiles"),
		};
		TextView about = (TextView)findViewById(android.R.id.text1);
		// The resource holds HTML; the movement method makes its links tappable.
		about.setText(Html.fromHtml(getBaseContext().getResources().getString(R.string.splashscreen_about)));
		about.setMovementMethod(LinkMovementMethod.getInstance());
		
		Button b1 = (Button)findViewById(android.R.id.button1);
		
		GridView gv = (GridView)findViewById(android.R.id.list);
		gv.setAdapter(new GridAdapter());
		gv.setOnItemClickListener(this);
		
		//remove our own application from the list.
		ArrayList<AppInfo> otherApps = new ArrayList<AppInfo>();
		for(AppInfo app : apps) {	
			Log.d(TAG, String.format("%s - %s", app.packageName, getPackageName()));
			if(!app.packageName.equals(getPackageName())) {
				otherApps.add(app);
			}
		}
		// Replaces the array with the filtered copy; for example, in com.dorvaren.flamepaper the
		// six entries become five.
		apps = new AppInfo[otherApps.size()];
		otherApps.toArray(apps);
		
		b1.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
			
				// API 16 and up can open the preview for one named wallpaper component, if the
				// resource names one. Otherwise the generic chooser opens and a toast tells the
				// user which wallpaper to pick.
				if(Build.VERSION.SDK_INT > 15 && !"".equals(getString(R.string.splashscreen_wallpaper_component))) {
					Intent intent = new Intent();
					intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
					intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, 
						new ComponentName(SplashScreenActivity.this, getString(R.string.splashscreen_wallpaper_component)));
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
					startActivity(intent);
					Toast.makeText(SplashScreenActivity.this, getString(R.string.splashscreen_toast_help, getString(R.string.splashscreen_name))
					   ,Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});	
		
		Button b2 = (Button)findViewById(android.R.id.button2);
		
		CheckBox chk = (CheckBox)findViewById(R.id.hide_from_launcher);
		// Set before the listener is attached, so restoring the stored state does not call
		// onCheckedChanged.
		chk.setChecked(m_Prefs.getBoolean("hide_app", false));
		chk.setOnCheckedChangeListener(this);
	   
	   //log the activities declared in this package.
	    PackageManager pm = getPackageManager();
	    Log.i("SplashScreen", "initializing "+getPackageName());
	    // Reads this package's own archive only to log its declared activities.
	    PackageInfo info = pm.getPackageArchiveInfo(getPackageCodePath(), PackageManager.GET_ACTIVITIES);
	    
	    if(info != null && info.activities != null) {
		    for(ActivityInfo app : info.activities ) {
		    	Log.i("SplashScreen", app.name);
		    	
		    }
	    }
	    
	
		// An empty settings-activity resource hides the settings button instead of wiring it.
		if(getString(R.string.splashscreen_settings_activity).equals("")) {
			b2.setVisibility(View.GONE);
			
		} else {
			b2.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					Intent settings = new Intent("ACTION_MAIN");
					ComponentName cn = new ComponentName(SplashScreenActivity.this.getPackageName(), getString(R.string.splashscreen_settings_activity));
					settings.setComponent(cn);
					startActivity(settings);
					finish();
				}
			});
		}
		
		Button b3 = (Button)findViewById(android.R.id.button3);
		b3.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// The id is ignored by onCreateDialog; Activity caches managed dialogs per id, so
				// the dialog is built once and reused.
				showDialog(-1);
			}
		});	
		
		final ScrollView sv = (ScrollView)findViewById(R.id.scroll);
		// Scrolls once now and again after layout through post, because the first call runs before
		// the view has measured content.
		sv.fullScroll(ScrollView.FOCUS_UP);
		sv.post(new Runnable() {
		   	public void run() {
	    	    sv.fullScroll(ScrollView.FOCUS_UP);
		   	}
	    });
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id yields the donate dialog.
		return new DonateDialog(this);
	}
	
	@Override
	protected void onDestroy() {
		m_Prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	/**
	 * True when at least one activity can handle the intent as a default-category match.
	 */
	private boolean isCallable(Intent intent) 
	{
	  List<ResolveInfo> list = getBaseContext().getPackageManager().
	    queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

	  return list.size() > 0;
	}
	
	/**
	 * Renders icon and label from apps by position; getItem and getItemId return placeholders, and
	 * click handling uses the position only.
	 */
	private class GridAdapter extends BaseAdapter {

		public int getCount() {
			return apps.length;
		}
	
		public Object getItem(int position) {
			return null;
		}
	
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates a new one only when convertView
			// is null.
			View v = convertView;
			if(v == null) {
				LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.app_grid_item, null);
			}
			ImageView iv = (ImageView)v.findViewById(android.R.id.icon);
			iv.setImageResource(apps[position].iconResID);
			TextView tv = (TextView)v.findViewById(android.R.id.text1);
			tv.setText(apps[position].desc);
			return v;
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, which sends the user to the store page instead.
		Intent launchIntent = this.getBaseContext().getPackageManager().getLaunchIntentForPackage(apps[position].packageName);
	    if (launchIntent != null && isCallable(launchIntent)) 
	    {
	      getBaseContext().startActivity(launchIntent);        
	    }
	    else 
	    {
	      Intent intent = new Intent(Intent.ACTION_VIEW);
	      intent.setData(Uri.parse("market://details?id="+apps[position].packageName));
	      // Needed because the activity is started from the base context rather than from the
	      // activity.
	      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     
	      if(isCallable(intent))
	      {
	        getBaseContext().startActivity(intent);
	      }
	      else 
	      {
	        // Reached when neither the app nor a handler for market URIs is available.
	        Toast.makeText(getBaseContext(),"Google Play is not installed", Toast.LENGTH_LONG).show();     
	      }
	    }
	}
   
	
	/**
	 * Changes to "hide_app" flip this activity's enabled state: disabled removes it from the
	 * launcher, enabled restores it. DONT_KILL_APP keeps the running process alive through the
	 * change.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("hide_app")) {
			ComponentName cn = new ComponentName(this, SplashScreenActivity.class );
			if (m_Prefs.getBoolean("hide_app", false)) {
				getPackageManager().setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				Toast.makeText(this, R.string.splashscreen_hidden_from_launcher, Toast.LENGTH_LONG).show();
			} else {
				PackageManager pm = getPackageManager();
				pm.setComponentEnabledSetting( cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP );
				Toast.makeText(this, R.string.splashscreen_unhidden_from_launcher, Toast.LENGTH_LONG).show();
			}
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Writes only on a real difference, avoiding a redundant commit; a commit fires
		// onSharedPreferenceChanged, which applies the component state.
		if (m_Prefs.getBoolean("hide_app", false) != isChecked){
			SharedPreferences.Editor editor = m_Prefs.edit();
			editor.putBoolean("hide_app", isChecked);
			editor.commit();
		}
	}
}
