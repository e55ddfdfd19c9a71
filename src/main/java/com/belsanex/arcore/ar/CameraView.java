package com.belsanex.arcore.ar;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Camera preview behind the AR views. The camera is opened when the surface is created and
 * released when it is destroyed; subclasses turn the preview for portrait screens.
 */
public abstract class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	protected Camera mCamera;

	public CameraView(Context context) {
		super(context);
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Builds the preview that fits the device: Froyo (API 8) and later turn the display, older
	 * versions turn the camera parameters.
	 */
	public static CameraView getCamera(Context context) {
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			return new CameraViewFroyo(context);
		} else {
			return new CameraViewEclair(context);
		}
	}

	/**
	 * Turns the preview 90 degrees for a portrait screen.
	 */
	public abstract void rotate();

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			// Without a camera the AR view goes on over an empty preview.
			e.printStackTrace();
			stopCamera();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (mCamera != null) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				rotate();
			}
			mCamera.startPreview();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		stopCamera();
	}

	/**
	 * Stops the preview and releases the camera, so another view can open it.
	 */
	public void stopCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
