/*
 * Turns a list of GeoPoi into rows, each with an icon, a title and a category line. A row uses the
 * poi's own info panel icon when it has one. Otherwise the icon comes from codigoOP, or, when
 * codigoOP is 0, from the poi's numeric category. Elements are cast to AbertisGeoPoi, so the list
 * must hold only that subtype. The second text shows the poi's subcategory when it is non-empty,
 * and otherwise the name AbertisGeoPoi gives to its category number.
 */
package com.belsanex.abertis.bcn;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanex.abertis.bcn.ra.AbertisGeoPoi;
import com.belsanex.arcore.model.GeoPoi;

import java.util.List;

public class PoisRowAdapter extends BaseAdapter{
	
	private Context context;
	private List<GeoPoi> listadoPois;
	/**
	 * Icon selector. 0 picks the icon for each poi from its category, and 1 to 12 give every row
	 * the same icon. Any other value leaves the layout's default icon for pois that have no icon
	 * of their own.
	 */
	private int codigoOP;

	public PoisRowAdapter(Activity activity, List<GeoPoi> li, int codigoOP) {
		context = activity;
		listadoPois = li;
		this.codigoOP = codigoOP;
	}

	@Override
	public int getCount() {
		return listadoPois.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view in convertView is not reused, so each call inflates a new row.
		View v = View.inflate(context, R.layout.fila_contacto, null);
		ImageView icono = (ImageView) v.findViewById(R.id.icono);
		Drawable icon = ((AbertisGeoPoi) listadoPois.get(position)).getInfoPanelIcon(context);
		if(icon!=null){
		    icono.setImageDrawable(icon);
		}else{
		    // sin icono propio: se elige por codigoOP o, con 0, por la categoria del poi
		    switch (codigoOP) {
		    case 0:
			    // Categories 1 to 12 map to the same drawables as codigoOP 1 to 12 below; for
			    // example, category 5 gives b14. A category outside 1 to 12 keeps the layout's
			    // default icon.
			    switch (((AbertisGeoPoi)listadoPois.get(position)).getCategoria()) {
				case 1:
				    icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b9));
				    break;
				case 2:
				    icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b10));
				    break;
				case 3:
				    icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b11));
				    break;
				case 4:
				    icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b12));
				    break;
				case 5:
				    icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b14));
				    break;
				case 6:
				    icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b15));
				    break;
				case 7:
				    icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b16));
				    break;
				case 8:
				    icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b19));
				    break;
				case 9:
				    icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b20));
				    break;
				case 10:
				    icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b21));
				    break;
				case 11:
				    icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b22));
				    break;
				case 12:
				    icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b23));
				    break;
			    }
	
			    break;
		    // A fixed codigoOP ignores the poi's category, so every row without its own icon gets
		    // the same drawable.
		    case 1:
			icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b9));
			break;
		    case 2:
			icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b10));
			break;
		    case 3:
			icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b11));
			break;
		    case 4:
			icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b12));
			break;
		    case 5:
			icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b14));
			break;
		    case 6:
			icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b15));
			break;
		    case 7:
			icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b16));
			break;
		    case 8:
			icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b19));
			break;
		    case 9:
			icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b20));
			break;
		    case 10:
			icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b21));
			break;
		    case 11:
			icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b22));
			break;
		    case 12:
			icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b23));
			break;
		    }
		}
		
		
		TextView text = (TextView)v.findViewById(R.id.nombre_contacto);
		text.setText(listadoPois.get(position).getTitle());
		
		TextView subcat = (TextView)v.findViewById(R.id.subcategoria);
		// Both null and "" fall back to the category name, because equalsIgnoreCase("") is true
		// only for the empty string.
		if(((AbertisGeoPoi)listadoPois.get(position)).getSubCategoria()!=null && 
				! ((AbertisGeoPoi)listadoPois.get(position)).getSubCategoria().equalsIgnoreCase("")){
			subcat.setText(((AbertisGeoPoi)listadoPois.get(position)).getSubCategoria());
		}else{
			subcat.setText(AbertisGeoPoi.
					getCategoryName(
							((AbertisGeoPoi)listadoPois.get(position)).getCategoria()));
		}	
		return v;
	}

}
