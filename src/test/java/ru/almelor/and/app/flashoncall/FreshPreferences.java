package ru.almelor.and.app.flashoncall;

import android.content.Context;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	protected int pref(String key) {
		return appPref.getSettings(context, key, -1);
	}
}
