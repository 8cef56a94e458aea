/*
 * An entry screen shows HTML about text and three buttons. The first opens the system
 * live-wallpaper chooser with a help toast. The second opens GateSettings. The third shows the
 * donation dialog. The first two buttons finish this activity after starting the next screen, so
 * it is not left on the back stack.
 */
package com.dorvaren.gateoftime;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class GateLauncher extends Activity {
	@Override
	public void onCreate(Bundle icicle)	{
		super.onCreate(icicle);		
		setContentView(R.layout.launcher);
		
		TextView t = (TextView) findViewById(android.R.id.text1);		
		t.setText(Html.fromHtml(getBaseContext().getResources()  
				.getString(R.string.about)));

		
		Button b1 = (Button) findViewById(android.R.id.button1);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent
						.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				startActivity(intent);
				
				Toast.makeText(GateLauncher.this, R.string.toast_help,
						Toast.LENGTH_LONG).show();
				finish();
			}
		});
		Button b2 = (Button)findViewById(android.R.id.button2);
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(GateLauncher.this, GateSettings.class));
				finish();
			}
		});
		Button b3 = (Button)findViewById(android.R.id.button3);
		b3.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// The dialog id is ignored by onCreateDialog. The activity caches the dialog
				// created for this id and shows the same instance on later clicks.
				showDialog(-1);				
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return new DonateDialog(this);
	}
	
}
