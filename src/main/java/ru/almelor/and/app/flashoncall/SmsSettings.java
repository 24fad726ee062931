/*
 * Binds two SMS flash preferences to controls: a checkbox for "SmsOnOff" and a seek bar for
 * "CountSmsFlash". Both controls are loaded from preferences when the view is built and write back
 * on user changes, so the stored values are the only lasting state. The label beside the bar
 * repeats the current count.
 */
package ru.almelor.and.app.flashoncall;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class SmsSettings extends Fragment {
	CheckBox checkBoxSmsOnOff;
	SeekBar seekBarFlashSms;
	TextView textViewFlashSms;
	Integer countFlashSms;
	Context context;
	Resources res;
	AppPreferences appPref = AppPreferences.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sms_settings, container, false);
		context = view.getContext();
		res = getResources();
		checkBoxSmsOnOff = (CheckBox) view.findViewById(R.id.checkBoxSmsOnOff);
		// A missing key reads as 1, so an unset preference shows as enabled.
		if (appPref.getSettings(context, "SmsOnOff", 1) == 1) {
			checkBoxSmsOnOff.setChecked(true);
		} else {
			checkBoxSmsOnOff.setChecked(false);
		}
		// The listener is attached after the initial setChecked, so loading the stored value does
		// not write it back.
		checkBoxSmsOnOff
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							appPref.setSettings(context, "SmsOnOff", 1);
						} else {
							appPref.setSettings(context, "SmsOnOff", 0);
						}
					}
				});
		seekBarFlashSms = (SeekBar) view.findViewById(R.id.seekBarFlashSms);
		textViewFlashSms = (TextView) view
				.findViewById(R.id.textViewFlashSms);
		countFlashSms = appPref.getSettings(context, "CountSmsFlash", 1);
		// The stored count is used directly as the bar's progress.
		seekBarFlashSms.setProgress(countFlashSms);
		textViewFlashSms.setText(res.getString(R.string.count_flash_sms)
				+ ": " + countFlashSms);
		seekBarFlashSms
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Saves only when the drag ends; onProgressChanged is empty, so the label
						// does not follow the thumb while dragging. A progress of 0 is stored as
						// 1: dragging to 0 shows and saves 1 while the bar stays at 0.
						if (seekBarFlashSms.getProgress() == 0) {
							countFlashSms = 1;
						} else {
							countFlashSms = seekBarFlashSms.getProgress();
						}
						textViewFlashSms.setText(res
								.getString(R.string.count_flash_sms)
								+ ": "
								+ countFlashSms);
						appPref.setSettings(context, "CountSmsFlash",
								countFlashSms);
					}
				});
		return view;
	}
}
