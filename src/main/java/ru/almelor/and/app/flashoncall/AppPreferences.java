/*
 * Stores the app's integer settings in one private SharedPreferences file and turns them into
 * decisions about flashing. A single shared instance opens that file from the first context passed
 * in and reuses it, so the getters and setters can be called in any order. getStartPermission
 * decides whether an event may flash at all, getFlashTemplate turns an event type into flash
 * timings, and getFlashMode and getAppStatus map stored raw values onto the constants below.
 */
package ru.almelor.and.app.flashoncall;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

public class AppPreferences {

	public static final String APP_PREFERENCES = "mysettings";
	public static final String APP_PREFERENCES_TESTSTART = "TestStart";
	public static final String APP_PREFERENCES_ONOFF = "onoff";
	public static final String APP_PREFERENCES_FIRSTSTART = "firstStart";
	public static final String APP_PREFERENCES_MODE = "Mode";
	public static final String APP_PREFERENCES_SMSONOFF = "SmsOnOff";
	public static final String APP_PREFERENCES_CALLONOFF = "CallOnOff";
	public static final String APP_PREFERENCES_IS_BUSY = "isBusy";
	public static final String APP_PREFERENCES_NORMAL = "Normal";
	public static final String APP_PREFERENCES_VIBRATE = "Vibrate";
	public static final String APP_PREFERENCES_SILENT = "Silent";
	public static final String APP_PREFERENCES_OUTGOING_FLASH = "IncommingFlash";
	public static final String APP_PREFERENCES_VALUEMS = "valueMs";
	public static final String APP_PREFERENCES_VALUECALLTIME = "valueCallTime";
	public static final String APP_PREFERENCES_COUNTSMSFLASH = "CountSmsFlash";
	public static final String APP_PREFERENCES_SMSORCALLNOW = "SmsOrCallNow";
	
	/**
	 * These are returned by getFlashMode, while the stored Mode value itself is 0 or 1.
	 */
	public static final int MODE_STANDART = 110001;
	public static final int MODE_ALTERNATIVE = 110002;
			
	/**
	 * Event types are sent in the "type" extra to the flash service and passed to
	 * getStartPermission and getFlashTemplate.
	 */
	public static final int TYPE_INCOMING_CALL = 110300;
	public static final int TYPE_OUTGOING_CALL = 110301;	
	public static final int TYPE_INCOMING_SMS = 110302;
	public static final int TYPE_TEST = 110303;
			
	/**
	 * These are the results of getAppStatus, which compares the version saved under firstStart
	 * with CURRENT_VERSION.
	 */
	public static final int APP_NEW = 120001;
	public static final int APP_CURRENT = 120002;
	public static final int APP_UPDATE = 120000;
	public static final int CURRENT_VERSION = 23;
	
	/**
	 * Both are created on first use and then kept for the life of the process.
	 */
	SharedPreferences mSettings;
	SharedPreferences.Editor editor;
	
	private static AppPreferences instance = new AppPreferences();
	private AppPreferences(){}; 

	public static AppPreferences getInstance() {
		return instance;
	}
	
	public int getSettings(Context context, String PREFERENCES, int defaultValue){
		if ( mSettings == null) 
			mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		return mSettings.getInt(PREFERENCES, defaultValue);
	}
	
	/**
	 * Every call reuses the same editor and applies the write at once, so the change is queued for
	 * disk without waiting.
	 */
	public void setSettings(Context context, String PREFERENCES, int setValue){
		if ( mSettings == null) 
			mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		if (editor == null)
			editor = mSettings.edit();		
		editor.putInt(PREFERENCES, setValue);
		editor.apply();
	}
	
	
	
	/**
	 * Only a stored 1 selects the alternative mode; 0, a missing key or any other number gives
	 * standard.
	 */
	public int getFlashMode(Context context){
		
		int mode = MODE_STANDART;
		switch (getSettings(context, APP_PREFERENCES_MODE, 0)) {
		case 1:
			mode = MODE_ALTERNATIVE;
			break;
		default:
			break;
		}
		return mode;
		
	}
		
	/**
	 * Test events skip every check. Other events must pass three gates in turn: the master switch
	 * and busy flag, a toggle for the current ringer mode, and a toggle for the event type.
	 * Missing toggle keys default to 1, so a fresh install allows flashing, and busy defaults to
	 * 0. For example, an incoming SMS in vibrate mode is refused only if onoff, Vibrate or
	 * SmsOnOff is 0, or if isBusy is 1.
	 */
	public boolean getStartPermission(int TypeEvent, Context context){		
		if (TypeEvent == TYPE_TEST) { 
			return true;
		}
		else {
		 	if (getSettings(context, APP_PREFERENCES_ONOFF, 1) == 0) //onoff
		 		return false;
		 	if (getSettings(context, APP_PREFERENCES_IS_BUSY, 0) == 1) 
		 		return false;
		 	
		 	AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		 		 	
		 	switch (audio.getRingerMode()) { 
			case AudioManager.RINGER_MODE_NORMAL:			
				if (getSettings(context, APP_PREFERENCES_NORMAL, 1) == 0)
			    return false;
			    break;
			case AudioManager.RINGER_MODE_SILENT:			
			    if (getSettings(context, APP_PREFERENCES_SILENT, 1) == 0)
			    return false;
			    break;
			case AudioManager.RINGER_MODE_VIBRATE:			
			    if (getSettings(context, APP_PREFERENCES_VIBRATE, 1) == 0)
			    return false;
			    break;
			default:
				break;				
		 	}
		 		 	
		 		 	
		 	switch (TypeEvent) {
			case TYPE_INCOMING_CALL:
				if (getSettings(context, APP_PREFERENCES_CALLONOFF, 1) == 0)
			    return false;
			    break;
			case TYPE_OUTGOING_CALL:
				if (getSettings(context, APP_PREFERENCES_OUTGOING_FLASH, 1) == 0) 
			    return false;
			    break;
			case TYPE_INCOMING_SMS:
				if (getSettings(context, APP_PREFERENCES_SMSONOFF, 1) == 0) return false; 
				break;
			// An unlisted event type is refused here even after passing the earlier gates.
			default:
				return false;				
			}
			
			return true; 
		}
		
	}
	
	/**
	 * Both values are in milliseconds. Example: valueMs 4 and valueCallTime 10 give millisFlash
	 * 100 and millisBright 10000. An SMS with CountSmsFlash 3 gives toggleCount 6 and
	 * millisBright 600. Unknown types give 0 and 0.
	 */
	public FlashTemplate getFlashTemplate(Context context, int TypeEvent) {
		int millisFlash = 0;
		int millisBright = 0;
		switch (TypeEvent) {
		case TYPE_INCOMING_CALL:
			millisFlash = getSettings(context, APP_PREFERENCES_VALUEMS, 1) * 25;
			millisBright = getSettings(context, APP_PREFERENCES_VALUECALLTIME, 10) * 1000;
			break;
		// Test gives 50 ms toggles over 5000 ms; an outgoing call gives 100 ms toggles over 600
		// ms, which is six toggles.
		case TYPE_TEST:
			millisFlash = 50;
			millisBright = millisFlash * 100;
			break;
		case TYPE_OUTGOING_CALL:
			millisFlash = 100;
			millisBright = millisFlash * 2 * 3;
			break;
		case TYPE_INCOMING_SMS:
			millisFlash = 100;
			int toggleCount = getSettings(context, APP_PREFERENCES_COUNTSMSFLASH, 1) *2 ;
			millisBright = millisFlash *  toggleCount;
			break;
		default:
			break;
		}
		return new FlashTemplate(millisBright, millisFlash);		
	}
		
	/**
	 * A saved 23 means current, 0 (nothing saved) means new, and any other number, such as 22,
	 * means update.
	 */
	public int getAppStatus(Context context){ 
		switch ( getSettings(context, APP_PREFERENCES_FIRSTSTART, 0)) {
		
		
		case CURRENT_VERSION:
			return APP_CURRENT;
		case 0: 
			// Если версия не сохранена, приложение считается новым.
			return APP_NEW;			
		default:			
			return APP_UPDATE;
		}
	}
	
	
	
}
