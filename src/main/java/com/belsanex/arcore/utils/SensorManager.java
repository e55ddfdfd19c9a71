package com.belsanex.arcore.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

/**
 * Class to handle sensors
 *
 */
public class SensorManager implements SensorEventListener
{
	/**
	 * top surface
	 */
	public static final int TOP = 0;
	/**
	 * bottom surface
	 */
	public static final int BOTTOM = 1;
	/**
	 * rigth surface
	 */
	public static final int RIGHT = 2;
	/**
	 * left surface
	 */
	public static final int LEFT = 3;
	/**
	 * Maximum sensor variation to consider device is in vertical position
	 */
	protected static final float MAXINC = -45;

	/**
	 * Static state shared by the single listener instance created in startSensorListener.
	 */
	protected static android.hardware.SensorManager mSensorManager;
	protected static SensorManager sensor;
	protected static boolean sensorAvailable = true;
	protected static float[] mAccelerometerValues = new float[3];
	protected static float[] mMagneticValues = new float[3];
	protected static float[] rotationMatrix = new float[16];
	protected static float[] smoothedRotation = new float[16];
	protected static float azimuth = 0;
	protected static float hazimuth = 0;
	protected static Boolean vertical = false;
	/**
	 * Value to know screen orientation
	 */
	protected static Integer orientation = TOP;
	protected static boolean verticalChanged = false;
	protected static boolean orientationChanged = false;
	protected static boolean remapCoordinates = false;
	/**
	 * Guards the state above. The fields themselves are replaced on each change, so they cannot
	 * be locked on.
	 */
	private static final Object lock = new Object();
	
	/**
	 * Starts listening orientation sensor
	 * @param context app context
	 */
	public static void startSensorListener(Context context)
	{
		sensor = new SensorManager();
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();  
		int screenOrientation = getScreenOrientation(display);
		int rotation = display.getRotation();
		// Remap when the display's shape and its rotation disagree: a wide display at rotation 0
		// or 2, or a tall one at 1 or 3. A square display (3) never remaps.
		if ((screenOrientation == 2 && rotation == 0) || (screenOrientation == 2 && rotation == 2) || 
			(screenOrientation == 1 && rotation == 1) || (screenOrientation == 1 && rotation == 3))
			remapCoordinates = true;
		else
			remapCoordinates = false;
		
		mSensorManager = (android.hardware.SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> listSensors = mSensorManager.getSensorList(android.hardware.Sensor.TYPE_ACCELEROMETER);
		// The first sensor of each type is used. If either type is missing, sensorAvailable is
		// false, but the other sensor may still be registered.
		if (listSensors.size() > 0)
			mSensorManager.registerListener(sensor, listSensors.get(0), android.hardware.SensorManager.SENSOR_DELAY_UI);
		else
			sensorAvailable = false;
		listSensors = mSensorManager.getSensorList(android.hardware.Sensor.TYPE_MAGNETIC_FIELD);
		if (listSensors.size() > 0)
			mSensorManager.registerListener(sensor, listSensors.get(0), android.hardware.SensorManager.SENSOR_DELAY_UI);
		else
			sensorAvailable = false;
	}

	/**
	 * Return an integer indicating screen orientation depending on screen size
	 * @param display
	 * @return the screen orientation 1 vertical, 2 horizontal, 3 square
	 */
	public static int getScreenOrientation(Display display) 
	{
		int orientation;
	    // Returns 3 for square, 1 when taller than wide, 2 when wider than tall.
	    if ((display.getWidth() == display.getHeight())) 
	    	orientation = 3;
	    else if (display.getWidth() < display.getHeight()) 
	    	orientation = 1;
	    else 
	    	orientation = 2;
	    
	    return orientation;
	}

	/**
	 * Stops listening orientation sensor
	 */
	public static void stopSensorListener()
	{
		// Unregisters from both sensors. startSensorListener must have run first so mSensorManager
		// is set.
		mSensorManager.unregisterListener(sensor);
	}
	
	/**
	 * Return current rotation matrix
	 * @return the matrix
	 */
	public static float[] getRotationMatrix()
	{
		// Returns the published array itself. Updates replace it with a new array rather than
		// writing into it, so a returned array never changes afterwards.
		synchronized (lock)
		{
			return rotationMatrix;
		}
	}
	
	/**
	 * Check if device is in vertical position
	 * @return true or false
	 */
	public static boolean isVertical()
	{
		synchronized (lock)
		{
			return vertical;
		}
	}
	
	/**
	 * Gets screen orientation
	 * @return the screen orientation
	 */
	public static int getOrientation()
	{
		synchronized (lock)
		{
			return orientation;
		}
	}
	
	/**
	 * Checks if sensor is available
	 * @return true or false
	 */
	public static boolean isSensorAvailable()
	{
		return sensorAvailable;
	}

	/* (non-Javadoc)
	 * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
	}

	/* (non-Javadoc)
	 * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
	 */
	@Override
	public void onSensorChanged(SensorEvent evt) 
	{
		switch (evt.sensor.getType()) {
		case android.hardware.Sensor.TYPE_ACCELEROMETER:
			// Copied because the event's values array may be reused by the framework.
			mAccelerometerValues = evt.values.clone();
			break;
		case android.hardware.Sensor.TYPE_MAGNETIC_FIELD:
			mMagneticValues = evt.values.clone();
			break;
		}

		// Recomputed on every event of either type. Until both types have arrived, the other
		// vector is still zeros.
		updateRotationMatrix();
	}

	/**
	 * Update current orientation info
	 */
	protected void updateRotationMatrix()
	{
		float[] newRotationMatrix = new float[16];
		float[] currentRotationMatrix = new float[16];
		float[] remappedRotationMatrix = new float[16];
		float[] values = new float[3];
		android.hardware.SensorManager.getRotationMatrix(newRotationMatrix, null, mAccelerometerValues,
						mMagneticValues);
		
		if (remapCoordinates)
			android.hardware.SensorManager.remapCoordinateSystem(newRotationMatrix,
					android.hardware.SensorManager.AXIS_MINUS_Y, android.hardware.SensorManager.AXIS_X,
					newRotationMatrix);
		
		// low-pass filter over the previous smoothed matrix
		for (int i = 0; i < 16; i++)
		{
			// currentRotationMatrix starts zeroed, so += acts as =. Each element is 90% previous
			// plus 10% new. For example, a step from 1 to 0 reads 0.9, then 0.81, and is below 0.1
			// after 22 updates.
			currentRotationMatrix[i] += smoothedRotation[i] * .9f + newRotationMatrix[i] * .1f;
		}
		smoothedRotation = currentRotationMatrix;

		android.hardware.SensorManager.getOrientation(currentRotationMatrix, values);

		// Radians in -180..180 become degrees in 0..360. For example, -90 becomes 270.
		float aux = (float)Math.toDegrees(values[0]);
		if (aux < 0)
			aux = 360 + aux;
		hazimuth = aux;
		
		// Pitch and roll in degrees, taken from the unremapped matrix and used for the
		// classification below.
		double zinc = Math.toDegrees(values[1]);

		double xrot = Math.toDegrees(values[2]);

		// azimuth is taken from this X/Z-remapped matrix. hazimuth above is taken from the
		// unremapped one.
		android.hardware.SensorManager.remapCoordinateSystem(currentRotationMatrix,
				android.hardware.SensorManager.AXIS_X, android.hardware.SensorManager.AXIS_Z,
				remappedRotationMatrix);

		android.hardware.SensorManager.getOrientation(remappedRotationMatrix, values);

		aux = (float)Math.toDegrees(values[0]);
		if (aux < 0)
			aux = 360 + aux;
		azimuth = aux;

		synchronized (lock)
		{
			// Pitch between -135 and -45 means vertical with top up (0). Failing that, roll above
			// 45 gives LEFT and roll below -45 gives RIGHT. Pitch between -20 and 180 means not
			// vertical. Between -45 and -20, with small roll, nothing changes, which gives a dead
			// band between states.
			if (zinc < MAXINC && zinc > -135)
			{
				if (!vertical)
				{
					orientation = TOP;
					vertical = true;
					// Toggled, not set, so two transitions before a reader clears the flag leave
					// it false.
					verticalChanged = !verticalChanged;
				}
				else
				{
					if (orientation != TOP)
					{
						orientation = TOP;
						// orientationChanged is only set while already vertical. Entering vertical
						// sets orientation without it.
						orientationChanged = true;
					}
				}
			}
			else if (xrot > -MAXINC)
			{
				if (!vertical)
				{
					orientation = LEFT;
					vertical = true;
					verticalChanged = !verticalChanged;
				}
				else
				{
					if (orientation != LEFT)
					{
						orientation = LEFT;
						orientationChanged = true;
					}
				}
			}
			else if (xrot < MAXINC)
			{
				if (!vertical)
				{
					orientation = RIGHT;
					vertical = true;
					verticalChanged = !verticalChanged;
				}
				else
				{
					if (orientation != RIGHT)
					{
						orientation = RIGHT;
						orientationChanged = true;
					}
				}
			}
			else if (zinc > -20 && zinc < 180)
			{
				if (vertical) 
				{
					// Leaving vertical always records BOTTOM.
					orientation = BOTTOM;
					vertical = false;
					verticalChanged = !verticalChanged;
				}
			}
		}
		synchronized (lock)
		{
			rotationMatrix = currentRotationMatrix;
		}
	}
	
	/**
	 * Get current heading
	 * @return azimuth value
	 */
	public static float getAzimuth()
	{
		return azimuth;
	}
	
	/**
	 * Get current heading to use in heading vertical orientation
	 * @return the azimuth value
	 */
	public static float getHazimuth()
	{
		return hazimuth;
	}

	/**
	 * Updates flag that shows if vertical orientation has changed
	 * @param vChanged the new flag value
	 */
	public static void setVerticalChanged(boolean vChanged) 
	{
		synchronized (lock)
		{
			verticalChanged = vChanged;
		}
	}

	/**
	 * Get flag to know if vertical orientation has changed
	 * @return the flag
	 */
	public static boolean isVerticalChanged() 
	{
		synchronized (lock)
		{
			return verticalChanged;
		}
	}

	/**
	 * Updates flag that shows if screen orientation has changed
	 * @param orChanged the new flag value
	 */
	public static void setOrientationChanged(boolean orChanged) 
	{
		synchronized (lock)
		{
			orientationChanged = orChanged;
		}
	}

	/**
	 * Get flag to know if screen orientation has changed
	 * @return the flag
	 */
	public static boolean isOrientationChanged() 
	{
		synchronized (lock)
		{
			return orientationChanged;
		}
	}
}
