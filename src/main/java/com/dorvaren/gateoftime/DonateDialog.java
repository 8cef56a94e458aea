/*
 * A dialog shows a donation message, rendered from an HTML string resource with tappable links,
 * and a tip-jar button. Clicking the button first tries to launch the installed tip-jar app. If
 * that app cannot be launched, it opens the app's store details page instead. If neither can be
 * opened, it shows a toast. isCallable checks each intent before startActivity, so no unresolvable
 * intent is started.
 */
package com.dorvaren.gateoftime;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class DonateDialog extends Dialog implements View.OnClickListener {

	TextView help_Text = null;
	private static final String TAG = "DonateDialog";
	public DonateDialog(Context context) {
		super(context);
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.donate_dialog);		
		setTitle(R.string.welcome);		
		help_Text = (TextView) findViewById(R.id.help);		
		help_Text.setText(Html.fromHtml(getContext().getResources()  
				.getString(R.string.donate)));
		// Without LinkMovementMethod, the links produced by Html.fromHtml would show but not
		// respond to taps.
		help_Text.setMovementMethod(LinkMovementMethod.getInstance());  
		Button tip_jar = (Button) findViewById(R.id.tipbutton);
		
		tip_jar.setOnClickListener(this);		
	}
	
	/**
	 * Called when any view is clicked. Take appropriate action.
	 * 
	 * @param view
	 *            The view that was clicked.
	 */
	public void onClick(View view) {
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, hence the null check.
		Intent intent = getContext().getPackageManager().getLaunchIntentForPackage("com.dorvaren.tipjar");		
		if ((intent != null) && isCallable(intent)) {
			Log.d(TAG, "launching tip jar");
			getContext().startActivity(intent);
		} else {
			Log.d(TAG, "Checking for marketplace");
			intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse("market://details?id=com.dorvaren.tipjar"));
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        if (isCallable (intent)) {
	        	getContext().startActivity(intent);
	        } else {	        
				Toast.makeText(getContext(), "Android Marketplace is not installed", Toast.LENGTH_LONG).show();
	        }
		}
	}
	/**
	 * Lists activities that can handle the intent, counting only those that accept the default
	 * category. It returns true when at least one matches, which keeps startActivity from failing
	 * with ActivityNotFoundException.
	 */
	private boolean isCallable(Intent intent) {
		List<ResolveInfo> list = getContext().getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
}
