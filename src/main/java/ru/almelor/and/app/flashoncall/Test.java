/*
 * Offers a toggle that starts and stops the flash service as an incoming call would, with
 * "TestStart" recording whether a test is running. It also paints a status line in the host
 * activity that says whether a flash would fire. statusFlash reads the master switch, the setting
 * for the current ringer mode and the call switch. Each blocking setting adds its reason to the
 * text, and the line is shown in green or red.
 */
package ru.almelor.and.app.flashoncall;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

public class Test extends Fragment {
	Context context;
	Resources res;
	ToggleButton testFlashOnCall;
	Intent startFlash;
	Camera camera;
	TextView tvStatusFlash;
	Boolean start;
	String noFlash;
	AppPreferences appPref = AppPreferences.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.test_settings, container, false);
		context = getActivity().getApplicationContext();
		res = getResources();
		startFlash = new Intent(context, Startflash.class);
		// The test flashes as an incoming call does, with its settings.
		startFlash.putExtra("type", AppPreferences.TYPE_INCOMING_CALL);
		// The status view comes from the host activity's layout, not from this fragment's view.
		tvStatusFlash = (TextView) getActivity().findViewById(
				R.id.tvStatusFlash);
		testFlashOnCall = (ToggleButton) view
				.findViewById(R.id.testFlashOnCall);
		// Only unchecks: when "TestStart" is 1 the toggle keeps its layout state. This runs before
		// the listener is set, so it starts no service.
		if (appPref.getSettings(context, "TestStart", 0) == 0) {
			testFlashOnCall.setChecked(false);
		}
		testFlashOnCall
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The same intent starts and stops the service, and the flag is written
						// after each call.
						if (isChecked) {
							context.startService(startFlash);
							appPref.setSettings(context, "TestStart", 1);
						} else {
							context.stopService(startFlash);
							appPref.setSettings(context, "TestStart", 0);
						}
					}
				});
		statusFlash();
		return view;
	}

	public void onPause() {
		// Unchecking fires the listener, which stops the service and clears "TestStart", so
		// leaving the screen ends a running test.
		testFlashOnCall.setChecked(false);
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	public void statusFlash() {
		// start stays true until a check fails. noFlash gathers each reason as " reason |"; for
		// example, master switch off in silent mode with silent disabled gives " A | B |".
		start = true;
		noFlash = "";
		if (appPref.getSettings(context, "onoff", 1) == 0) {
			start = false;
			noFlash = " " + res.getString(R.string.all_notif_off) + " |";
		}
		AudioManager audioManager = (AudioManager) getActivity()
				.getSystemService(Context.AUDIO_SERVICE);
		// Only the setting that matches the current ringer mode is checked.
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			if (appPref.getSettings(context, "Silent", 1) == 0) {
				start = false;
				noFlash += " " + res.getString(R.string.info_no_used_silent)
						+ " |";
			}
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			if (appPref.getSettings(context, "Vibrate", 1) == 0) {
				start = false;
				noFlash += " " + res.getString(R.string.info_no_used_vibrate)
						+ " |";
			}
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			if (appPref.getSettings(context, "Normal", 1) == 0) {
				start = false;
				noFlash += " " + res.getString(R.string.info_no_used_normal)
						+ " |";
			}
			break;
		}
		// The call switch matters because the test flashes with the incoming-call type.
		if (appPref.getSettings(context, "CallOnOff", 1) == 0) {
			start = false;
			noFlash += " " + res.getString(R.string.info_off_incommingcall)
					+ " |";
		}
		if (start) {
			tvStatusFlash.setText(res.getString(R.string.info_flash_on));
			tvStatusFlash.setTextColor(getResources().getColor(R.color.green));
		} else {
			tvStatusFlash.setText(res.getString(R.string.info_flash_off) + ":"
					+ noFlash);
			tvStatusFlash.setTextColor(getResources().getColor(R.color.red));
		}
	}
}
