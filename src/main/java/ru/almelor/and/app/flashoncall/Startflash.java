/*
 * Blinks the back camera's flash in torch mode, with the blink count and interval taken from the
 * flash template for the "type" extra. onStart checks the start permission, clears any earlier
 * run, opens the camera, adds a 1×1 overlay preview surface when alternative mode is set, then
 * posts runFlash on a Handler. runFlash toggles the flash and reposts itself until it is done.
 * stopFlash tears down the handler, camera and overlay. onDestroy runs it and clears "TestStart",
 * and the service also calls onDestroy itself when a run ends or a surface fails.
 */
package ru.almelor.and.app.flashoncall;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;

public class Startflash extends Service implements SurfaceHolder.Callback {
	private Camera mCamera;
	private Camera.Parameters mParams;
	SurfaceHolder mHolder;
	SurfaceView surfaceView;
	String flashModeOn, flashModeOff;
	Context context;
	PowerManager.WakeLock wakeLock;
	AppPreferences appPref = AppPreferences.getInstance();
	/**
	 * typeFlash stays -1 until an intent carries "type"; a null intent keeps the previous type.
	 */
	int typeFlash = -1, nowCountFlash, flickerCount, flickerFrequency;
	FlashTemplate flashTemplate;
	Handler hand;
	/**
	 * Each run flips the flash once, so one blink takes two steps. For a flickerCount of 3 at 200
	 * ms, six toggles run about 200 ms apart, and the seventh run turns the flash off and tears
	 * down.
	 */
	Runnable runFlash = new Runnable() {
		@Override
		public void run() {
			if (nowCountFlash < flickerCount * 2) {
				if (mParams.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
					mParams.setFlashMode(flashModeOn);
				} else {
					mParams.setFlashMode(flashModeOff);
				}
				mCamera.setParameters(mParams);
				nowCountFlash++;
				hand.postDelayed(runFlash, flickerFrequency);
			} else {
				mParams.setFlashMode(flashModeOff);
				mCamera.setParameters(mParams);
				// nowCountFlash has reached the limit here, so onDestroy's outgoing-call condition
				// also passes and teardown happens.
				onDestroy();
			}
		}
	};

	@SuppressLint("NewApi")
	public void onStart(Intent intent, int flags) {
		flashModeOn = Camera.Parameters.FLASH_MODE_TORCH;
		flashModeOff = Camera.Parameters.FLASH_MODE_OFF;
		context = getBaseContext();
		if (intent != null) {
			typeFlash = intent.getIntExtra("type", -1);
		}
		if (typeFlash != -1) {
			if (appPref.getStartPermission(typeFlash, context)) {
				// The earlier run is stopped first, so its pending handler callbacks are removed
				// and the camera is opened afresh.
				stopFlash();
				if (openCamera()) {
					settingsMode();
					flashTemplate = appPref.getFlashTemplate(context, typeFlash);
					// settingsMode releases the camera when its preview fails.
					if (flashTemplate != null && mCamera != null) {
						StartCallFlash();
					}
				}
			}
		}
	}

	/**
	 * post runs the first toggle without delay; each later toggle waits flickerFrequency
	 * milliseconds.
	 */
	private void StartCallFlash() {
		nowCountFlash = 0;
		flickerCount = flashTemplate.getFlickerCount();
		flickerFrequency = flashTemplate.getFlickerFrequency();
		hand = new Handler();
		hand.post(runFlash);
	}

	/**
	 * Opens the first back-facing camera and returns false only when that throws. A camera that is
	 * already open is reused.
	 */
	private boolean openCamera() {
		if (mCamera == null) {
			Camera.CameraInfo ci = new Camera.CameraInfo();
			// Only the first back-facing camera is used; when none exists the loop opens nothing
			// and mCamera stays null.
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, ci);
				if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					try {
						mCamera = Camera.open(i);
						mParams = mCamera.getParameters();
						break;
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}
			}
		}
		return true;
	}

	private void settingsMode() {
		switch (appPref.getFlashMode(context)) {
		// Only alternative mode builds a preview surface; any other mode leaves the camera as it
		// is.
		case AppPreferences.MODE_ALTERNATIVE: // background
			WindowManager w = (WindowManager) context
					.getSystemService(Service.WINDOW_SERVICE);
			surfaceView = new SurfaceView(context);
			// A 1×1 translucent system overlay gives the camera a preview surface without visible
			// UI.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(1,
					1, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					PixelFormat.TRANSLUCENT);
			w.addView(surfaceView, lp);
			surfaceView.getHolder().addCallback(this);
			mHolder = surfaceView.getHolder();
			mHolder.addCallback(this);
			try {
				// The preview display is set at once and again in surfaceCreated once the
				// overlay's surface exists.
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			} catch (IOException e) {
				onDestroy();
				e.printStackTrace();
			}
			break;
		}
	}

	public void onDestroy() {
		// an outgoing call keeps the flash until all flickers are done
		if (typeFlash != AppPreferences.TYPE_OUTGOING_CALL || nowCountFlash >= flickerCount * 2) {
			stopFlash();
			// Clearing "TestStart" lets the test toggle show as off the next time its screen is
			// built.
			appPref.setSettings(context, "TestStart", 0);
		}
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	private void stopFlash() {
		if (mCamera != null) {
			if (hand != null)
				hand.removeCallbacks(runFlash);
			// The flash is switched off before release, and mCamera is nulled so openCamera opens
			// a new one next time.
			mParams.setFlashMode(flashModeOff);
			mCamera.setParameters(mParams);
			mCamera.release();
			mCamera = null;
		}
		// The overlay of the background mode goes with the camera, and its callback first, so that
		// its surfaceDestroyed doesn't reach a camera opened later.
		if (surfaceView != null) {
			surfaceView.getHolder().removeCallback(this);
			((WindowManager) context.getSystemService(Service.WINDOW_SERVICE)).removeView(surfaceView);
			surfaceView = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// The newly created holder replaces the one taken in settingsMode for the preview display.
		mHolder = surfaceHolder;
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			this.onDestroy();
			e.printStackTrace();
		}
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		mCamera.stopPreview();
		// Ends the sequence as a failed surfaceCreated does, so that no toggle reaches a released
		// camera.
		onDestroy();
		mHolder = null;
		if (surfaceView != null)
			surfaceView.setVisibility(View.GONE);
	}
}
