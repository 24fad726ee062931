/*
 * Sends the broadcasts the app listens for and checks, in a single sequence, that each one starts
 * or stops Startflash with the matching type. send idles the main looper at once, so the receiver
 * has run before the assertions read the shadow application's started and stopped service queues.
 * Those queues are consumed in order, so each assertion reads the request made by the event just
 * before it.
 */
package ru.almelor.and.app.flashoncall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;

public class CallReceiverTest extends FreshPreferences {

	private void send(Intent event) {
		context.sendBroadcast(event);
		idle(0);
	}

	private void phoneState(String state) {
		send(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
	}

	private void assertStarted(int type) {
		Intent started = shadowOf((Application) context).getNextStartedService();
		assertEquals(Startflash.class.getName(), started.getComponent().getClassName());
		assertEquals(type, started.getIntExtra("type", -1));
	}

	/**
	 * A stop is also expected to store the busy flag: 1 while a call is off the hook, and 0 once
	 * the line is idle.
	 */
	private void assertStopped(int busy) {
		Intent stopped = shadowOf((Application) context).getNextStoppedService();
		assertEquals(Startflash.class.getName(), stopped.getComponent().getClassName());
		assertEquals(busy, pref(AppPreferences.APP_PREFERENCES_IS_BUSY));
	}

	@Test
	public void eventsStartAndStopStartflash() {
		send(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		assertStarted(AppPreferences.TYPE_INCOMING_SMS);
		// Ringing after the SMS queues a second start request, which assertStarted reads next.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertStarted(AppPreferences.TYPE_INCOMING_CALL);
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertStopped(1);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertStopped(0);
		send(new Intent("android.intent.action.NEW_OUTGOING_CALL"));
		assertStarted(AppPreferences.TYPE_OUTGOING_CALL);
	}
}
