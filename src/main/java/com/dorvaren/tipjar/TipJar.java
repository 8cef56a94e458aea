/*
 * Shows three tips with their prices in a spinner. When the button is pressed, it asks
 * BillingService to buy the product whose ID sits at the spinner's selected position; a true
 * result shows a thank-you toast, and a false one shows a dialog.
 */
package com.dorvaren.tipjar;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorvaren.splashscreen.R;

/**
 * The tip jar: pick one of three tips and buy it through the billing service.
 */
public class TipJar extends Activity implements View.OnClickListener {
	/**
	 * The order must match the tips array built in onCreate, since the spinner position indexes
	 * this array directly.
	 */
	private static final String[] PRODUCT_IDS = {"tip_soda", "tip_beer", "tip_burger"};
	private Spinner m_Tips;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.main);
		String[] tips = {
			getString(R.string.splashscreen_tip_soda) + " - " + getString(R.string.splashscreen_tip_soda_price),
			getString(R.string.splashscreen_tip_beer) + " - " + getString(R.string.splashscreen_tip_beer_price),
			getString(R.string.splashscreen_tip_burger) + " - " + getString(R.string.splashscreen_tip_hamburger_price),
		};
		m_Tips = (Spinner) findViewById(R.id.tip_list);
		m_Tips.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, tips));
		// The buy button is found in the layout under the platform's button1 ID.
		Button buy = (Button) findViewById(android.R.id.button1);
		buy.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (BillingService.requestPurchase(PRODUCT_IDS[m_Tips.getSelectedItemPosition()])) {
			Toast.makeText(this, R.string.splashscreen_appreciated, Toast.LENGTH_LONG).show();
		} else {
			new AlertDialog.Builder(this)
				.setTitle(R.string.splashscreen_billing_not_supported_title)
				.setMessage(R.string.splashscreen_billing_not_supported_message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
		}
	}
}
