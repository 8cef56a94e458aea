/*
 * Shows a full-screen dialog with HTML help text whose links respond to taps, and a button that
 * starts the TipJar activity from the owner activity and then dismisses the dialog.
 */
package com.dorvaren.splashscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorvaren.tipjar.TipJar;

public class DonateDialog extends Dialog implements View.OnClickListener {
	TextView help_Text = null;
	public DonateDialog(Context context) {
		super(context);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donate_dialog);
		this.setTitle(R.string.splashscreen_welcome);
		help_Text = (TextView)findViewById(R.id.help);
		help_Text.setText(Html.fromHtml(this.getContext().getResources().getString(R.string.splashscreen_donate)));
		// Without LinkMovementMethod the links in the HTML text would not respond to taps.
		help_Text.setMovementMethod(LinkMovementMethod.getInstance());
		Button tipButton = (Button)findViewById(R.id.tipbutton);
		tipButton.setOnClickListener(this);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	@Override
	public void onClick(View v) {
		// The owner activity is set by the framework when the dialog comes from
		// Activity.onCreateDialog, as in ColorPreferences.
		this.getOwnerActivity().startActivity(new Intent(this.getOwnerActivity(), TipJar.class));
		this.dismiss();
	}
}
