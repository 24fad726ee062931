/*
 * Starts MainActivity under Robolectric in two states. With no stored version it must finish and
 * hand on to the setup wizard. With CURRENT_VERSION stored it shows the status line and the Test
 * and SmsSettings fragments. The tests read the status text and colour, press the test toggle and
 * change the SMS settings, then check each action against the stored preferences.
 */
package ru.almelor.and.app.flashoncall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends FreshPreferences {

	private ActivityController<MainActivity> startCurrent() {
		// Without this version, MainActivity would open AppSettingsHelper and finish, and none of
		// the fragment views would exist.
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_FIRSTSTART, AppPreferences.CURRENT_VERSION);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Running the looper once lets the fragment transaction committed in onCreate take effect,
		// so findViewById can reach the fragments' views.
		idle(0);
		return controller;
	}

	@Test
	public void firstStartOpensWizardAndCurrentShowsMainScreen() {
		// Fresh preferences carry no version, so the activity starts the wizard and finishes
		// before setting a layout.
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(first.isFinishing());
		Intent wizard = shadowOf(first).getNextStartedActivity();
		assertEquals(AppSettingsHelper.class.getName(), wizard.getComponent().getClassName());
		// Building AppSettingsHelper from the captured intent plays out the hand-off to the
		// wizard.
		AppSettingsHelper helper = Robolectric.buildActivity(AppSettingsHelper.class, wizard).setup().get();
		ListView chat = helper.findViewById(R.id.lvChatHelper);
		assertEquals(helper.getString(R.string.helper_msg_hello), ((MessageApp) chat.getItemAtPosition(0)).getText());

		MainActivity main = startCurrent().get();
		TextView status = main.findViewById(R.id.tvStatusFlash);
		// With default settings the status reads as on and is coloured green.
		assertEquals(main.getString(R.string.info_flash_on), status.getText().toString());
		assertEquals(main.getResources().getColor(R.color.green), status.getCurrentTextColor());
	}

	@Test
	public void testToggleRunsStartflashAndStatusGivesReasons() {
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_ONOFF, 0);
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_CALLONOFF, 0);
		ActivityController<MainActivity> controller = startCurrent();
		MainActivity main = controller.get();
		TextView status = main.findViewById(R.id.tvStatusFlash);
		// Each reason for the flash being off follows a colon and is closed by " |"; here the
		// reasons are the main switch and then incoming calls, in that order.
		assertEquals(main.getString(R.string.info_flash_off) + ": " + main.getString(R.string.all_notif_off)
				+ " | " + main.getString(R.string.info_off_incommingcall) + " |", status.getText().toString());
		assertEquals(main.getResources().getColor(R.color.red), status.getCurrentTextColor());

		ToggleButton toggle = main.findViewById(R.id.testFlashOnCall);
		// The first press is expected to start Startflash as an incoming call and store TESTSTART
		// 1; the second press stops it and stores 0.
		toggle.performClick();
		Intent started = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(Startflash.class.getName(), started.getComponent().getClassName());
		assertEquals(AppPreferences.TYPE_INCOMING_CALL, started.getIntExtra("type", -1));
		assertEquals(1, pref(AppPreferences.APP_PREFERENCES_TESTSTART));
		toggle.performClick();
		assertEquals(Startflash.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, pref(AppPreferences.APP_PREFERENCES_TESTSTART));

		// A toggle left on is expected to be switched off, with TESTSTART cleared, when the
		// activity pauses.
		toggle.performClick();
		controller.pause();
		assertFalse(toggle.isChecked());
		assertEquals(0, pref(AppPreferences.APP_PREFERENCES_TESTSTART));
	}

	@Test
	public void smsSettingsStoreSwitchAndCount() {
		MainActivity main = startCurrent().get();
		CheckBox sms = main.findViewById(R.id.checkBoxSmsOnOff);
		// The SMS checkbox starts checked, and each click stores 0 or 1 straight away.
		assertTrue(sms.isChecked());
		sms.performClick();
		assertEquals(0, pref(AppPreferences.APP_PREFERENCES_SMSONOFF));
		sms.performClick();
		assertEquals(1, pref(AppPreferences.APP_PREFERENCES_SMSONOFF));

		SeekBar bar = main.findViewById(R.id.seekBarFlashSms);
		TextView label = main.findViewById(R.id.textViewFlashSms);
		String count = main.getString(R.string.count_flash_sms) + ": ";
		assertEquals(count + 1, label.getText().toString());
		bar.setProgress(4);
		// The test calls onStopTrackingTouch directly after setProgress, as a finished drag would,
		// and then checks the stored count and the label.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(4, pref(AppPreferences.APP_PREFERENCES_COUNTSMSFLASH));
		assertEquals(count + 4, label.getText().toString());
		// Progress 0 is stored and shown as 1, the same as the default, so a count of zero is not
		// kept.
		bar.setProgress(0);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(1, pref(AppPreferences.APP_PREFERENCES_COUNTSMSFLASH));
		assertEquals(count + 1, label.getText().toString());
	}
}
