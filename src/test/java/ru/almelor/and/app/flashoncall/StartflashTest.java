/*
 * Runs the Startflash service under Robolectric with a shadow camera that records every flash mode
 * set. This lets a test count torch-on toggles and check that the camera ends switched off and
 * released. Each test starts with one back-facing camera, an empty record and TESTSTART stored as
 * 1, and assertEnded expects the service to have reset TESTSTART to 0. Timing is driven by idle on
 * the main looper. By the asserted counts, an SMS gives COUNTSMSFLASH flashes 100 ms apart per
 * toggle, an incoming call lasts VALUECALLTIME seconds at a step set by VALUEMS, and TYPE_TEST
 * lasts five seconds.
 */
package ru.almelor.and.app.flashoncall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Config(shadows = StartflashTest.RecordingCamera.class)
public class StartflashTest extends FreshPreferences {

	/**
	 * ShadowCamera that also records each flash mode set on the camera, refuses a released camera
	 * as a device does, and can fail the preview display.
	 */
	@Implements(Camera.class)
	public static class RecordingCamera extends ShadowCamera {
		/**
		 * These are static because Robolectric creates the shadow instances itself; backCamera
		 * clears them before each test.
		 */
		static final List<String> modes = new ArrayList<String>();
		static RecordingCamera last;
		/**
		 * When set, setPreviewDisplay throws an IOException, which Camera.setPreviewDisplay
		 * declares but this shadow override does not.
		 */
		static boolean previewFails;

		@Implementation
		protected void setParameters(Camera.Parameters parameters) {
			if (isReleased())
				throw new RuntimeException("Camera is being used after Camera.release() was called");
			last = this;
			modes.add(parameters.getFlashMode());
			super.setParameters(parameters);
		}

		@Implementation
		protected void setPreviewDisplay(SurfaceHolder holder) {
			if (previewFails)
				RecordingCamera.<RuntimeException>fail(new IOException("no preview"));
			super.setPreviewDisplay(holder);
		}

		/**
		 * The generic throw lets the checked IOException leave a method with no throws clause,
		 * because the cast to T is erased at runtime.
		 */
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> void fail(Throwable e) throws T {
			throw (T) e;
		}
	}

	/**
	 * Registered as camera 0 before each test so that Startflash has a back-facing camera to open.
	 */
	private final Camera.CameraInfo back = new Camera.CameraInfo();

	@Before
	public void backCamera() {
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, back);
		RecordingCamera.modes.clear();
		RecordingCamera.last = null;
		RecordingCamera.previewFails = false;
		// Storing 1 here lets assertEnded see the service clear it.
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_TESTSTART, 1);
	}

	private ServiceController<Startflash> run(Intent intent) {
		// startCommand(0, 1) passes no flags and start id 1, and idle(0) then runs the tasks due
		// at once, so the first toggle is already recorded.
		ServiceController<Startflash> service = Robolectric.buildService(Startflash.class, intent).create().startCommand(0, 1);
		idle(0);
		return service;
	}

	private ServiceController<Startflash> run(int type) {
		return run(new Intent(context, Startflash.class).putExtra("type", type));
	}

	/**
	 * Only torch entries are counted, because each off entry is the second half of the same flash.
	 */
	private int torchOns() {
		int ons = 0;
		for (String mode : RecordingCamera.modes)
			if (Camera.Parameters.FLASH_MODE_TORCH.equals(mode))
				ons++;
		return ons;
	}

	private void assertEnded(int flashes) {
		assertEquals(flashes, torchOns());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, RecordingCamera.modes.get(RecordingCamera.modes.size() - 1));
		assertTrue(RecordingCamera.last.isReleased());
		assertEquals(0, pref(AppPreferences.APP_PREFERENCES_TESTSTART));
	}

	@Test
	public void smsFromReceiverFlashesCountTimesThenReleasesCamera() {
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_COUNTSMSFLASH, 3);
		context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		idle(0);
		run(shadowOf((Application) context).getNextStartedService());
		// With a count of 3, the torch goes on at 0 ms, off at 100, on at 200, off at 300, on at
		// 400 and off at 500, and the camera is released at 600. That is why it is still open at
		// 599 ms.
		assertEquals(1, RecordingCamera.modes.size());
		idle(100);
		assertEquals(2, RecordingCamera.modes.size());
		idle(499);
		assertFalse(RecordingCamera.last.isReleased());
		idle(1);
		assertEnded(3);
		// Once the camera is released, its preview display is expected to be cleared.
		assertEquals(null, RecordingCamera.last.getPreviewDisplay());
	}

	@Test
	public void alternativeModeAttachesOverlayPreview() {
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_MODE, 1);
		Startflash service = run(AppPreferences.TYPE_INCOMING_SMS).get();
		// The overlay is the first view added to the shadow window manager: a SurfaceView one
		// pixel wide whose holder becomes the camera's preview display.
		ShadowWindowManagerImpl windows = Shadow.extract(service.getBaseContext().getSystemService(Context.WINDOW_SERVICE));
		View overlay = windows.getViews().get(0);
		assertEquals(1, overlay.getLayoutParams().width);
		assertEquals(((SurfaceView) overlay).getHolder(), RecordingCamera.last.getPreviewDisplay());
		idle(200);
		assertEnded(1);
		assertTrue(windows.getViews().isEmpty());
	}

	@Test
	public void alternativeModeStopsWhenOverlaySurfaceIsLost() {
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_MODE, 1);
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_COUNTSMSFLASH, 3);
		Startflash service = run(AppPreferences.TYPE_INCOMING_SMS).get();
		idle(100);
		// Destroying the surface after the first flash is expected to cut the pattern short, so
		// only one of the three set flashes is counted by 700 ms.
		service.surfaceDestroyed(service.surfaceView.getHolder());
		idle(600);
		assertEnded(1);
	}

	@Test
	public void alternativeModeWithoutPreviewReleasesCameraUnlit() {
		// When the preview cannot be attached, the camera is expected to be released with only an
		// off mode recorded and no torch.
		RecordingCamera.previewFails = true;
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_MODE, 1);
		run(AppPreferences.TYPE_INCOMING_SMS);
		idle(300);
		assertEnded(0);
	}

	@Test
	public void onlyTheFirstOfTwoBackCamerasIsOpened() {
		// A second back camera is added at id 1, and the test expects only id 0 to be opened.
		ShadowCamera.addCameraInfo(1, back);
		run(AppPreferences.TYPE_INCOMING_SMS);
		idle(300);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEnded(1);
	}

	@Test
	public void incomingCallFlashesForCallTimeAtValueMsSteps() {
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_VALUEMS, 2);
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_VALUECALLTIME, 1);
		run(AppPreferences.TYPE_INCOMING_CALL);
		// With VALUEMS 2 the toggles are 50 ms apart, so entries at 0 through 900 ms give 19 by
		// 949 ms. The twentieth toggle and the release come by 1000 ms, giving 10 torch-ons over
		// the one-second call time.
		idle(949);
		assertEquals(19, RecordingCamera.modes.size());
		idle(51);
		assertEnded(10);
	}

	@Test
	public void testTypeFlashesFiveSecondsEvenWithSwitchesOff() {
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_ONOFF, 0);
		// Five seconds of 50 ms toggles gives 100 entries, 50 of them torch-on, even though the
		// main switch is off.
		run(AppPreferences.TYPE_TEST);
		idle(5000);
		assertEnded(50);
	}

	@Test
	public void refusedEventLeavesCameraClosed() {
		appPref.setSettings(context, AppPreferences.APP_PREFERENCES_ONOFF, 0);
		// A refused event never reaches setParameters, so last stays null.
		run(AppPreferences.TYPE_INCOMING_SMS);
		idle(1000);
		assertEquals(null, RecordingCamera.last);
	}

	@Test
	public void outgoingCallStoppedEarlyRunsToItsEnd() {
		ServiceController<Startflash> service = run(AppPreferences.TYPE_OUTGOING_CALL);
		idle(150);
		// Destroying the service at 150 ms leaves the camera open and TESTSTART at 1, and the
		// pattern still runs to its end at 600 ms with three flashes.
		service.destroy();
		assertFalse(RecordingCamera.last.isReleased());
		assertEquals(1, pref(AppPreferences.APP_PREFERENCES_TESTSTART));
		idle(450);
		assertEnded(3);
	}
}
