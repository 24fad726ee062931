package ru.almelor.and.app.flashoncall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Base of the app's tests: AppPreferences keeps the first SharedPreferences it is handed, so it
 * is emptied before each test and no setting leaks from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FreshPreferences {

	protected final AppPreferences appPref = AppPreferences.getInstance();
	protected Context context;

	@Before
	public void resetPreferences() {
		appPref.mSettings = null;
		appPref.editor = null;
		context = RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper's tasks that fall due within the next millis. */
	protected void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected int pref(String key) {
		return appPref.getSettings(context, key, -1);
	}
}
