/*
 * Drives the setup wizard's chat through its buttons under Robolectric, reading each row from the
 * chat ListView as a MessageApp. idle advances the main looper so that delayed helper replies and
 * the timed end of each test flash become visible. The asserted row positions depend on those
 * waits. The second test renders rows through the adapter to check which avatar and bubble go with
 * each sender.
 */
package ru.almelor.and.app.flashoncall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppSettingsHelperTest extends FreshPreferences {

	private AppSettingsHelper helper;

	private void click(int button, long waitMillis) {
		helper.findViewById(button).performClick();
		idle(waitMillis);
	}

	private void assertRow(int position, int from, int text) {
		ListView chat = helper.findViewById(R.id.lvChatHelper);
		MessageApp message = (MessageApp) chat.getItemAtPosition(position);
		assertEquals(from, message.getFrom());
		assertEquals(helper.getString(text), message.getText());
	}

	/**
	 * Asserts the mode the wizard stored for this flash and that the next started service carries
	 * TYPE_TEST, then returns that intent so its stop can be matched later.
	 */
	private Intent startedFlash(int mode) {
		assertEquals(mode, pref(AppPreferences.APP_PREFERENCES_MODE));
		Intent started = shadowOf(helper.getApplication()).getNextStartedService();
		assertEquals(AppPreferences.TYPE_TEST, started.getIntExtra("type", -1));
		return started;
	}

	@Test
	public void standardThenAlternativeTestEndsWithResultTwo() {
		helper = Robolectric.buildActivity(AppSettingsHelper.class).setup().get();
		assertRow(0, 1002, R.string.helper_msg_hello);
		assertEquals(View.VISIBLE, helper.findViewById(R.id.btnHelperOk).getVisibility());
		assertEquals(View.GONE, helper.findViewById(R.id.btnHelperYes).getVisibility());
		// A one-second wait lets the helper's next message arrive, so the standard-test prompt
		// sits at row 2.
		click(R.id.btnHelperOk, 1000);
		assertRow(2, 1002, R.string.helper_msg_standarttest);
		click(R.id.btnHelperStart, 0);
		assertRow(3, 1001, R.string.helper_msg_start);
		Intent flash = startedFlash(0);
		// After five simulated seconds, the test flash is expected to be stopped with the same
		// intent that started it, and the helper then asks whether it worked.
		idle(5000);
		assertEquals(flash, shadowOf(helper.getApplication()).getNextStoppedService());
		assertRow(4, 1002, R.string.helper_msg_flash_work);
		assertEquals(View.VISIBLE, helper.findViewById(R.id.btnHelperNo).getVisibility());
		// Answering no moves on to the alternative test, which is expected to store mode 1 instead
		// of 0.
		click(R.id.btnHelperNo, 1000);
		assertRow(6, 1002, R.string.helper_msg_altertest);
		click(R.id.btnHelperStart, 5000);
		startedFlash(1);
		assertRow(8, 1002, R.string.helper_msg_flash_work);
		// A second no ends the wizard by opening ResultHelper with result 2, the code
		// ResultHelperTest shows as unsupported.
		click(R.id.btnHelperNo, 1000);
		Intent result = shadowOf(helper).getNextStartedActivity();
		assertEquals(ResultHelper.class.getName(), result.getComponent().getClassName());
		assertEquals(2, result.getIntExtra("result", -1));
	}

	@Test
	public void chatRowsShowSenderAvatarAndBubble() {
		helper = Robolectric.buildActivity(AppSettingsHelper.class).setup().get();
		// Even without a wait, row 0 is the helper's greeting and row 1 the user's answer, which
		// are the two rows rendered below.
		click(R.id.btnHelperOk, 0);
		ListView chat = helper.findViewById(R.id.lvChatHelper);
		// Passing null as convertView makes the adapter build a fresh row view for each position.
		View helperRow = chat.getAdapter().getView(0, null, chat);
		View userRow = chat.getAdapter().getView(1, null, chat);
		assertEquals(View.VISIBLE, helperRow.findViewById(R.id.ivAvatarHelper).getVisibility());
		assertEquals(View.GONE, helperRow.findViewById(R.id.ivAvatarUser).getVisibility());
		// getCreatedFromResId tells which drawable the bubble background was loaded from: the
		// incoming style for the helper and the outgoing style for the user.
		assertEquals(R.drawable.bubble_inc_msg, shadowOf(helperRow.findViewById(R.id.tvTextMessage).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, userRow.findViewById(R.id.ivAvatarHelper).getVisibility());
		assertEquals(View.VISIBLE, userRow.findViewById(R.id.ivAvatarUser).getVisibility());
		assertEquals(R.drawable.bubble_out_msg, shadowOf(userRow.findViewById(R.id.tvTextMessage).getBackground()).getCreatedFromResId());
	}
}
