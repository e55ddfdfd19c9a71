/*
 * Sets up one view-switching button per index. A button is hidden when its name is empty or
 * repeats a neighbouring index's name. Otherwise it shows its name on a background chosen from the
 * AR core, with the selected index in a different text colour.
 */
package com.belsanex.abertis.bcn.ra;

import android.widget.Button;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.ar.ARManager;

public class AbertisARManager extends ARManager{
	
	@Override
	public void setChangeViewName(Button boton, int id, int horizontal){
		String viewName=getNextViewName(id);
		String nextName=getNextViewName(id-1);
		String finalName=getNextViewName(id+1);
		// Example: with names A, A at ids 3 and 4 and selectedOrder 4, id 3 hides because it
		// matches the selected id 4, and id 4 shows; with selectedOrder 3, id 3 shows and id 4
		// hides.
		if(viewName.equalsIgnoreCase("") ||
		  (viewName.equalsIgnoreCase(nextName) && selectedOrder!=id)||
		  (viewName.equalsIgnoreCase(finalName) && selectedOrder==id+1)){
			boton.setVisibility(android.view.View.GONE);
		}else{
			boton.setVisibility(android.view.View.VISIBLE);
			boton.setText(viewName);
			boton.setBackgroundResource(ARCore.getCore().getAr().getFinalButtonImage(horizontal,id));
			if(id==selectedOrder){
				boton.setTextColor(0x99F6921E);
			}else{
				boton.setTextColor(0xFF000000);
			}
		}
	}

}
