package ru.almelor.and.app.flashoncall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Launcher screen. Until the wizard has stored the current version it hands on to
 * AppSettingsHelper; then it shows the status line, the test flash and the SMS settings.
 */
public class MainActivity extends FragmentActivity {

	AppPreferences appPref = AppPreferences.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (appPref.getAppStatus(getApplicationContext()) != AppPreferences.APP_CURRENT) {
			startActivity(new Intent(this, AppSettingsHelper.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		// Added after setContentView, so Test finds tvStatusFlash in this activity.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frameTest, new Test())
					.add(R.id.frameSmsSettings, new SmsSettings())
					.commit();
		}
	}
}
