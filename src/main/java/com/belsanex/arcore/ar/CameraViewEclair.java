/*
 * Camera view variant that rotates by setting a 90-degree rotation in the camera parameters, then
 * writing the parameters back to the camera.
 */
package com.belsanex.arcore.ar;

import android.content.Context;
import android.hardware.Camera;

public class CameraViewEclair extends CameraView {
    public CameraViewEclair(Context context) {
	super(context);
    }

    @Override
    public void rotate() {
	Camera.Parameters params = mCamera.getParameters();
	params.setRotation(90);		
	mCamera.setParameters(params);
    }
}
