/*
 * Opens ResultHelper with each result code and checks the message shown, the buttons offered and
 * what is written to preferences. Codes 0 and 1 are expected to store the current version, the
 * chosen mode and the default flash settings as soon as the screen opens. Code 2 stores nothing
 * until start anyway is pressed, and a missing code closes the screen. assertDefaults reads the
 * stored keys, so it must run after the screen or click that writes them.
 */
package ru.almelor.and.app.flashoncall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ResultHelperTest extends FreshPreferences {

	/**
	 * A null result leaves the extra out entirely instead of putting a value in it.
	 */
	private ResultHelper show(Integer result) {
		Intent intent = new Intent(context, ResultHelper.class);
		if (result != null)
			intent.putExtra("result", result);
		return Robolectric.buildActivity(ResultHelper.class, intent).setup().get();
	}

	private void assertOpensMainActivity(ResultHelper screen, int button) {
		screen.findViewById(button).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	private void assertDefaults(int mode) {
		assertEquals(AppPreferences.CURRENT_VERSION, pref(AppPreferences.APP_PREFERENCES_FIRSTSTART));
		assertEquals(mode, pref(AppPreferences.APP_PREFERENCES_MODE));
		// A VALUEMS of 3 and one SMS flash are the defaults expected for either working mode.
		assertEquals(3, pref(AppPreferences.APP_PREFERENCES_VALUEMS));
		assertEquals(1, pref(AppPreferences.APP_PREFERENCES_COUNTSMSFLASH));
	}

	@Test
	public void workingResultsStoreDefaultsAndOfferRateAndStart() {
		ResultHelper standard = show(0);
		assertEquals(standard.getString(R.string.result_standart), ((TextView) standard.findViewById(R.id.tvResultHelper)).getText().toString());
		assertDefaults(0);

		// Setting VALUEMS to 7 before the second screen checks that the defaults are written again
		// over existing values, not only filled in where missing.
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_VALUEMS, 7);
		ResultHelper alter = show(1);
		assertEquals(alter.getString(R.string.result_alter), ((TextView) alter.findViewById(R.id.tvResultHelper)).getText().toString());
		assertDefaults(1);
		assertEquals(View.VISIBLE, alter.findViewById(R.id.btnRateApp).getVisibility());
		assertEquals(View.GONE, alter.findViewById(R.id.btnResultSendMail).getVisibility());
		alter.findViewById(R.id.btnRateApp).performClick();
		// The rate button opens the store's details page for this package.
		assertEquals("market://details?id=ru.almelor.and.app.flashoncall", shadowOf(alter).getNextStartedActivity().getDataString());
		assertOpensMainActivity(alter, R.id.btnStartApp);
	}

	@Test
	public void unsupportedResultOffersStartAnywayNewTestAndMail() {
		ResultHelper screen = show(2);
		assertEquals(screen.getString(R.string.result_no_support), ((TextView) screen.findViewById(R.id.tvResultHelper)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.btnStartApp).getVisibility());
		// -1 is pref's fallback, so this means no version has been stored yet.
		assertEquals(-1, pref(AppPreferences.APP_PREFERENCES_FIRSTSTART));

		screen.findViewById(R.id.btnResultSendMail).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent is wrapped in a chooser, so it is read from EXTRA_INTENT; its body is
		// expected to carry the device model and API level.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@contact.example", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Build.MODEL + ", Android API: " + Build.VERSION.SDK_INT));

		assertOpensMainActivity(screen, R.id.btnResultNewTest);
		// New test returns to MainActivity without storing a version, so that launch reopens the
		// wizard.
		assertEquals(-1, pref(AppPreferences.APP_PREFERENCES_FIRSTSTART));
		// Start anyway stores the defaults with the alternative mode, mode 1.
		assertOpensMainActivity(screen, R.id.btnResultErrorStart);
		assertDefaults(1);
	}

	@Test
	public void missingResultClosesScreen() {
		// Without a result extra, the screen finishes during setup.
		assertTrue(show(null).isFinishing());
	}
}
