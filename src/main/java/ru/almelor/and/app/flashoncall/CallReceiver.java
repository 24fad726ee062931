/*
 * Starts or stops the flash service from telephony broadcasts. An outgoing call or an SMS starts
 * it with the matching event type, a ringing phone starts it for an incoming call, and answering
 * or hanging up stops it. It also keeps the isBusy setting, which getStartPermission checks, at 1
 * while a call is off-hook and at 0 when idle.
 */
package ru.almelor.and.app.flashoncall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class CallReceiver extends BroadcastReceiver {
	
	String phone_state;
	AppPreferences appPref = AppPreferences.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) { 
    	final Intent startFlash = new Intent(context, Startflash.class);
    	if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")){
    		startFlash.putExtra("type", AppPreferences.TYPE_OUTGOING_CALL);
    		context.startService(startFlash);
		}
    	else if(intent.getAction().equals("android.intent.action.PHONE_STATE")){
			phone_state=intent.getStringExtra(TelephonyManager.EXTRA_STATE);
    		if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE) || "IDLE".equals(phone_state))
    		{	
    			// stopService matches the service by component, so this intent without a type
    			// extra still stops a running flash.
    			context.stopService(startFlash);
    			appPref.setSettings(context, AppPreferences.APP_PREFERENCES_IS_BUSY, 0);
    			
    		}    	
    		else if(phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) || "OFFHOOK".equals(phone_state))
    		{
    			context.stopService(startFlash);
    			appPref.setSettings(context, AppPreferences.APP_PREFERENCES_IS_BUSY, 1);
    			
    		}
    		else
    			if(phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING) || "RINGING".equals(phone_state))
        		{
    				startFlash.putExtra("type", AppPreferences.TYPE_INCOMING_CALL);
        			context.startService(startFlash);			
        		}
		}    	
    	if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")){
    		   startFlash.putExtra("type", AppPreferences.TYPE_INCOMING_SMS);
    		   context.startService(startFlash);
    	}	
    }
}
