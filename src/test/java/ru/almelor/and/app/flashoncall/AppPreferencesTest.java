/*
 * Checks AppPreferences against a preference store that FreshPreferences empties before each test.
 * One test flips one switch at a time and asserts which event types getStartPermission lets
 * through. It restores each switch before moving on, so a later refusal is not caused by an
 * earlier one. The other test walks the stored first-start version and the flash mode through the
 * values that getAppStatus and getFlashMode map them to.
 */
package ru.almelor.and.app.flashoncall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;

public class AppPreferencesTest extends FreshPreferences {

	private boolean permitted(int type) {
		return appPref.getStartPermission(type, context);
	}

	@Test
	public void startPermissionNeedsEverySwitchButTestAlwaysPasses() {
		// With nothing stored, an SMS is permitted, while an unknown type such as 12345 is
		// refused.
		assertTrue(permitted(AppPreferences.TYPE_INCOMING_SMS));
		assertFalse(permitted(12345));

		// Turning the call switch off refuses incoming calls, but outgoing calls still pass.
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_CALLONOFF, 0);
		assertFalse(permitted(AppPreferences.TYPE_INCOMING_CALL));
		assertTrue(permitted(AppPreferences.TYPE_OUTGOING_CALL));

		// With vibrate at 0, an SMS is still permitted under the default ringer mode and is
		// refused once the ringer is set to vibrate.
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_VIBRATE, 0);
		assertTrue(permitted(AppPreferences.TYPE_INCOMING_SMS));
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertFalse(permitted(AppPreferences.TYPE_INCOMING_SMS));
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_VIBRATE, 1);

		// A stored busy flag of 1 refuses an SMS; it is reset to 0 so it does not mask the
		// main-switch check that follows.
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_IS_BUSY, 1);
		assertFalse(permitted(AppPreferences.TYPE_INCOMING_SMS));
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_IS_BUSY, 0);

		// With the main switch off the SMS is refused, but TYPE_TEST still passes.
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_ONOFF, 0);
		assertFalse(permitted(AppPreferences.TYPE_INCOMING_SMS));
		assertTrue(permitted(AppPreferences.TYPE_TEST));
	}

	@Test
	public void appStatusAndFlashModeFollowStoredValues() {
		assertEquals(AppPreferences.APP_NEW, appPref.getAppStatus(context));
		// Nothing stored reads as new, and a stored version other than CURRENT_VERSION, such as
		// 22, reads as an update.
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_FIRSTSTART, 22);
		assertEquals(AppPreferences.APP_UPDATE, appPref.getAppStatus(context));
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_FIRSTSTART, AppPreferences.CURRENT_VERSION);
		assertEquals(AppPreferences.APP_CURRENT, appPref.getAppStatus(context));

		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_MODE, 1);
		// A stored mode of 1 gives MODE_ALTERNATIVE and a stored mode of 2 gives MODE_STANDART.
		assertEquals(AppPreferences.MODE_ALTERNATIVE, appPref.getFlashMode(context));
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_MODE, 2);
		assertEquals(AppPreferences.MODE_STANDART, appPref.getFlashMode(context));
	}
}
