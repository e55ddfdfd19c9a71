/*
 * Looks up a drawable id by field name through reflection on the platform android.R.drawable
 * class, and returns -1 when the field cannot be read.
 */
package com.belsanex.abertis.bcn.util;

import android.R;
import android.util.Log;

import java.lang.reflect.Field;

public class Util {


	public static int getResId(String variableName) {

		int resId=-1;
		try {
			
			Class<R.drawable> res =R.drawable.class;
			
	        Field field = res.getField(variableName);
	        resId = field.getInt(null);
	    }
	    catch (Exception e) {
	        Log.e("[Util]", "Failure to get drawable id.", e);
	    }
	    return resId;
	
	}
		
}
