/*
 * Variant of the AR activity that overrides the overlay hook so the renderer surface is layered
 * over the camera preview.
 */
package com.belsanex.arcore.ar;

public class ARViewEclair extends ARView{	
	@Override
	protected void orderMediaOverlay(CameraView camera,ARRenderer renderer){
		 camera.setZOrderMediaOverlay(false);
		 renderer.setZOrderMediaOverlay(true);
	}	
}
