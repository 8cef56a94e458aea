package com.dorvaren.tipjar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import com.dorvaren.splashscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TipJarTest {
	@Test
	public void buyingATipSaysBillingIsNotSupported() {
		TipJar jar = Robolectric.buildActivity(TipJar.class, new Intent(RuntimeEnvironment.getApplication(), TipJar.class)).setup().get();
		Spinner tips = (Spinner) jar.findViewById(R.id.tip_list);
		// The tip list must hold three entries, and index 1 below selects the second.
		assertEquals(3, tips.getCount());
		tips.setSelection(1);
		jar.findViewById(android.R.id.button1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(jar.getString(R.string.splashscreen_billing_not_supported_title), shadowOf(dialog).getTitle());
		assertEquals(jar.getString(R.string.splashscreen_billing_not_supported_message), shadowOf(dialog).getMessage());
	}

	@Test
	public void aCompletedTipIsThanked() {
		BillingService.setSupported(true);
		try {
			TipJar jar = Robolectric.buildActivity(TipJar.class).setup().get();
			jar.findViewById(android.R.id.button1).performClick();
			assertEquals(jar.getString(R.string.splashscreen_appreciated), ShadowToast.getTextOfLatestToast());
		} finally {
			// The supported flag is static, so it is put back to false even when an assertion
			// fails, which keeps billing unsupported for the other tests.
			BillingService.setSupported(false);
		}
	}
}
