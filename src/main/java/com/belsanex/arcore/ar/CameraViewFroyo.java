/*
 * Camera view variant that turns the preview display 90 degrees, stopping the preview before the
 * change and restarting it afterward.
 */
package com.belsanex.arcore.ar;

import android.content.Context;

public class CameraViewFroyo extends CameraView {
    public CameraViewFroyo(Context context) {
	super(context);
    }

    @Override
    public void rotate() {
	mCamera.stopPreview();
	mCamera.setDisplayOrientation(90);
	mCamera.startPreview();		
    }
}
