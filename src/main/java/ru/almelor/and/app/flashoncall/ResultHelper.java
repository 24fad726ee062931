/*
 * Shows the outcome of a flash test, which arrives as the int extra "result", and lets the user
 * act on it. Codes 0 and 1 write a full set of default preferences, store the code as "Mode" and
 * show the rate and start buttons. Code 2 shows buttons to start anyway with mode 1, run a new
 * test, or mail a problem report. A missing extra closes the screen at once. Each button that
 * returns to MainActivity also finishes this activity, so it does not stay on the back stack.
 */
package ru.almelor.and.app.flashoncall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ResultHelper extends Activity {
	TextView tvResultHelper, tvResultHelperStart;
	Button btnRateApp, btnStartApp, btnResultErrorStart, btnResultNewTest,
			btnResultSendMail;
	Context context;
	/**
	 * Shared preferences singleton; every write here passes the application context taken in
	 * onCreate.
	 */
	AppPreferences appPref = AppPreferences.getInstance();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_helper);
		context = getApplicationContext();
		tvResultHelper = (TextView) findViewById(R.id.tvResultHelper);
		btnRateApp = (Button) findViewById(R.id.btnRateApp);
		btnStartApp = (Button) findViewById(R.id.btnStartApp);
		tvResultHelperStart = (TextView) findViewById(R.id.tvResultHelperStart);
		btnResultErrorStart = (Button) findViewById(R.id.btnResultErrorStart);
		btnResultNewTest = (Button) findViewById(R.id.btnResultNewTest);
		btnResultSendMail = (Button) findViewById(R.id.btnResultSendMail);
		Intent intent = getIntent();
		// The default of -1 marks an intent with no "result" extra. Any value outside -1..2
		// matches no case and changes no text or visibility.
		int res = intent.getIntExtra("result", -1);
		switch (res) {
		case -1:
			finish(); // viist esli net peredachi s prog(greha chudes ne est)
			break;
		case 0:
			tvResultHelper.setText(getString(R.string.result_standart));
			tvResultHelperStart.setText(getString(R.string.result_start_app));
			btnRateApp.setVisibility(View.VISIBLE);
			btnStartApp.setVisibility(View.VISIBLE);
			// The result code itself becomes the stored "Mode", so cases 0 and 1 differ only in
			// that value and in the text shown.
			settingsNewApp(0);
			break;
		case 1:
			tvResultHelper.setText(getString(R.string.result_alter));
			tvResultHelperStart.setText(getString(R.string.result_start_app));
			btnRateApp.setVisibility(View.VISIBLE);
			btnStartApp.setVisibility(View.VISIBLE);
			settingsNewApp(1);
			break;
		case 2:
			tvResultHelper.setText(getString(R.string.result_no_support));
			tvResultHelperStart.setText(getString(R.string.result_select));
			btnResultErrorStart.setVisibility(View.VISIBLE);
			btnResultNewTest.setVisibility(View.VISIBLE);
			btnResultSendMail.setVisibility(View.VISIBLE);
			break;
		}

		// Listeners are attached to all five buttons whatever the result; only the visibility set
		// above decides which ones the user can reach.
		btnRateApp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String appPackageName = getPackageName();
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + appPackageName));
				// NO_HISTORY keeps the opened viewer out of the history stack once the user leaves
				// it.
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(marketIntent);
			}
		});
		btnStartApp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ResultHelper.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// Starting despite a failed test writes the defaults with mode 1 before MainActivity
		// opens, so that screen already sees them.
		btnResultErrorStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				settingsNewApp(1);
				Intent intent = new Intent(ResultHelper.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// A new test only returns to MainActivity and writes no settings.
		btnResultNewTest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ResultHelper.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		btnResultSendMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				emailIntent.setData(Uri.parse("mailto:support@contact.example"));
				emailIntent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "support@contact.example" });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						"FlasOnCall FREE. Проблема.");
				// The body carries the device model and API level, so a report identifies the
				// hardware without the user typing it.
				emailIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"Здравствуйте! Мое устройство "
										+ Build.MODEL
										+ ", Android API: "
										+ Build.VERSION.SDK_INT
										+ ". У меня не работает приложение FlashOnCall ver.23"
										+ "\nОписание(необязательно):\n\n\n\n\nС Уважением, ");
				startActivity(Intent.createChooser(emailIntent, "Send email..."));
			}
		});
	}

	/**
	 * Overwrites each listed key with a fixed value, whatever was stored before, and stores
	 * AppPreferences.CURRENT_VERSION under "firstStart". "TestStart", "SmsOrCallNow" and
	 * "IncommingFlash" are reset to 0, and mode is the only value the caller chooses.
	 */
	private void settingsNewApp(int mode) {
		appPref.setSettings(context, "firstStart", AppPreferences.CURRENT_VERSION);
		appPref.setSettings(context, "valueMs", 3);
		appPref.setSettings(context, "valueCallTime", 10);
		appPref.setSettings(context, "onoff", 1);
		appPref.setSettings(context, "Normal", 1);
		appPref.setSettings(context, "Vibrate", 1);
		appPref.setSettings(context, "Silent", 1);
		appPref.setSettings(context, "SmsOnOff", 1);
		appPref.setSettings(context, "CallOnOff", 1);
		appPref.setSettings(context, "CountSmsFlash", 1);
		appPref.setSettings(context, "TestStart", 0);
		appPref.setSettings(context, "SmsOrCallNow", 0);
		appPref.setSettings(context, "IncommingFlash", 0);
		appPref.setSettings(context, "Mode", mode);
	}
}
