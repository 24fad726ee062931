package ru.almelor.and.app.flashoncall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Walks the user through a short chat-style test to find which flash mode works on the device.
 * Each step appends helper or user messages to the list shown by AdapterChat, swaps which buttons
 * are visible, and arms the next step through a listener, usually after a one-second delay so the
 * reply shows before the next question. The standard mode is tried first and a "no" moves on to
 * the alternative mode; each final answer opens ResultHelper with a result of 0, 1 or 2 and closes
 * this screen. Each step relies on the buttons and listeners the previous one set.
 */
public class AppSettingsHelper extends Activity { 

	Button btnHelperOk, btnHelperStart, btnHelperYes, btnHelperNo;
	ListView lvChatHelper;
	
	/**
	 * The shared settings instance is used to write the Mode value before each test.
	 */
	AppPreferences appPref = AppPreferences.getInstance();
	
	/**
	 * The adapter holds this same list, so updateArrayList changes it in place.
	 */
	ArrayList<MessageApp> arrayListMessage = new ArrayList<MessageApp>();
	ArrayAdapter<MessageApp> arrayAdapter;
	
	int mStep = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_setting_helper);		
		
		lvChatHelper = (ListView) findViewById(R.id.lvChatHelper);
		btnHelperOk = (Button) findViewById(R.id.btnHelperOk);
		btnHelperStart = (Button) findViewById(R.id.btnHelperStart);
		btnHelperYes = (Button) findViewById(R.id.btnHelperYes);
		btnHelperNo = (Button) findViewById(R.id.btnHelperNo);
		
	    // The adapter must exist before firstStep, which appends its first message through
	    // updateArrayList.
	    arrayAdapter = new AdapterChat(this, arrayListMessage, R.layout.item_lv_message);
	    lvChatHelper.setAdapter(arrayAdapter);
	    	    
	    firstStep();
	}
			
	private void firstStep() {
		updateArrayList(new MessageApp(1002, getString(R.string.helper_msg_hello)));
		btnHelperOk.setVisibility(View.VISIBLE);
		btnHelperOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The Ok button is disabled at once so a second tap cannot queue secondStep twice.
				updateArrayList(new MessageApp(1001, "Ок"));
				btnHelperOk.setEnabled(false);
				// The Handler is created on the UI thread, so secondStep runs there one second
				// later.
				new Handler().postDelayed(new Runnable() {				
					@Override
					public void run() {
						secondStep();
					}
				}, 1000);
			}
		});
	}
	
	private void secondStep() {
		updateArrayList(new MessageApp(1002, getString(R.string.helper_msg_standarttest)));
		btnHelperOk.setVisibility(View.GONE);
		btnHelperStart.setVisibility(View.VISIBLE);
		
		btnHelperStart.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
			// Sets Mode to 0, starts the flash service in test mode, then stops it after five
			// seconds and asks for the result; the disabled button and its waiting text cover that
			// gap.
			btnHelperStart.setEnabled(false);
			btnHelperStart.setText(getString(R.string.helper_msg_wait_fivesec));
			final Intent startFlash = new Intent(AppSettingsHelper.this, Startflash.class);
			updateArrayList(new MessageApp(1001, AppSettingsHelper.this.getString(R.string.helper_msg_start)));
			appPref.setSettings(getApplicationContext(), AppPreferences.APP_PREFERENCES_MODE, 0);
			startFlash.putExtra("type", AppPreferences.TYPE_TEST);			
			startService(startFlash);
			
			new Handler().postDelayed(new Runnable() {				
				@Override
				public void run() {
					// stopService matches the service by component, so this same intent ends the
					// test, and then the answer buttons appear.
					stopService(startFlash);
					thirdStep();
				}
			}, 5000);
			}
		});
					
	}
	
	public void thirdStep() {
		btnHelperStart.setVisibility(View.GONE);
		btnHelperYes.setVisibility(View.VISIBLE);
		btnHelperNo.setVisibility(View.VISIBLE);
		
		updateArrayList(new MessageApp(1002, getString(R.string.helper_msg_flash_work)));
		
		btnHelperYes.setOnClickListener(null);
		btnHelperNo.setOnClickListener(null);
		
		btnHelperYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				updateArrayList(new MessageApp(1001, AppSettingsHelper.this.getString(R.string.yes)));
				// Both answer buttons are disabled together, so only the first answer counts.
				btnHelperNo.setEnabled(false);
				btnHelperYes.setEnabled(false);
				new Handler().postDelayed(new Runnable() {				
					@Override
					public void run() {
						standartTypeOkStep();
					}
				}, 1000);
			}
		});
		
		btnHelperNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				updateArrayList(new MessageApp(1001, AppSettingsHelper.this.getString(R.string.no)));
				btnHelperNo.setEnabled(false);
				btnHelperYes.setEnabled(false);
				new Handler().postDelayed(new Runnable() {				
					@Override
					public void run() {
						standartTypeNoStep();
					}
				}, 1000);
			}
		});
	}
	
	
	/**
	 * Result 0 means the standard mode worked; Mode stays at 0 from the test.
	 */
	private void standartTypeOkStep() {
		//2 закончить помошник. стандартный режим.		
		final Intent intent = new Intent(AppSettingsHelper.this, ResultHelper.class);
		intent.putExtra("result", 0);
		startActivity(intent);
		finish();
		
		btnHelperYes.setVisibility(View.GONE);
		btnHelperNo.setVisibility(View.GONE);
	}
	
	/**
	 * Re-arms the Start button, which has been disabled since the first test, with a listener that
	 * runs the same five-second test with Mode set to 1.
	 */
	private void standartTypeNoStep(){
		updateArrayList(new MessageApp(1002, getString(R.string.helper_msg_altertest)));
		btnHelperYes.setVisibility(View.GONE);
		btnHelperNo.setVisibility(View.GONE);
		btnHelperStart.setVisibility(View.VISIBLE);
		btnHelperStart.setEnabled(true);
		btnHelperStart.setText(getString(R.string.helper_msg_start));
		btnHelperStart.setOnClickListener(null);
		
		btnHelperStart.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
			btnHelperStart.setEnabled(false);
			btnHelperStart.setText(getString(R.string.helper_msg_wait_fivesec));
			final Intent startFlash = new Intent(AppSettingsHelper.this, Startflash.class);
			updateArrayList(new MessageApp(1001, AppSettingsHelper.this.getString(R.string.helper_msg_start)));
			// Mode stays at 1 after this test, whatever the answer.
			appPref.setSettings(getApplicationContext(), AppPreferences.APP_PREFERENCES_MODE, 1);
			startFlash.putExtra("type", AppPreferences.TYPE_TEST);			
			startService(startFlash);
			
			new Handler().postDelayed(new Runnable() {				
				@Override
				public void run() {
					stopService(startFlash);
					alternativePostTest();
				}
			}, 5000);
			}
		});
	}
	private void alternativePostTest() {
		btnHelperStart.setVisibility(View.GONE);
		btnHelperYes.setVisibility(View.VISIBLE);
		btnHelperNo.setVisibility(View.VISIBLE);

		// The buttons must be enabled here because the handlers set in thirdStep left them
		// disabled.
		btnHelperNo.setEnabled(true);
		btnHelperYes.setEnabled(true);
		btnHelperYes.setOnClickListener(null);
		btnHelperNo.setOnClickListener(null);
		
		
		updateArrayList(new MessageApp(1002, getString(R.string.helper_msg_flash_work)));
		
				
		btnHelperYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				updateArrayList(new MessageApp(1001, AppSettingsHelper.this.getString(R.string.yes)));
				btnHelperNo.setEnabled(false);
				btnHelperYes.setEnabled(false);
				new Handler().postDelayed(new Runnable() {				
					@Override
					public void run() {
						alternativeTypeOkStep();
					}
				}, 1000);
			}
		});
		
		btnHelperNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				updateArrayList(new MessageApp(1001, AppSettingsHelper.this.getString(R.string.no)));
				btnHelperNo.setEnabled(false);
				btnHelperYes.setEnabled(false);
				new Handler().postDelayed(new Runnable() {				
					@Override
					public void run() {
						alternativeTypeNoStep();
					}
				}, 1000);
			}
		});
	}
	
	/**
	 * Result 1 means the alternative mode worked; Mode stays at 1.
	 */
	private void alternativeTypeOkStep() {
		//3 закончить помошник. альтернативный режим.
		final Intent intent = new Intent(AppSettingsHelper.this, ResultHelper.class);
		intent.putExtra("result", 1);
		startActivity(intent);
		finish();
		
		btnHelperYes.setVisibility(View.GONE);
		btnHelperNo.setVisibility(View.GONE);
	}
	
	/**
	 * Result 2 means neither mode was confirmed.
	 */
	private void alternativeTypeNoStep(){
		//4 закончить помошник. без результата.
		final Intent intent = new Intent(AppSettingsHelper.this, ResultHelper.class);
		intent.putExtra("result", 2);
		startActivity(intent);
		finish();				
		btnHelperYes.setVisibility(View.GONE);
		btnHelperNo.setVisibility(View.GONE);
	}
	
	
	
	
	/**
	 * Appends to the shared list, refreshes the list view and scrolls to the newest message, so
	 * every step calls this rather than editing the list directly.
	 */
	protected void updateArrayList(MessageApp newMessage) {
		arrayListMessage.add(newMessage);     
        arrayAdapter.notifyDataSetChanged();
        lvChatHelper.setSelection(arrayAdapter.getCount() - 1);
    } 

}
