/*
 * Supplies one list row per CategoriaAbertis, each showing an icon and the category's name. The
 * icon is looked up by the category's drawable name. A new row view is inflated on every getView
 * call, and the list is kept by reference, so changes to it show once the list view refreshes.
 */
package com.belsanex.abertis.bcn;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CatRowAdapter extends BaseAdapter{
	private ArrayList<CategoriaAbertis> listadoCat;
	private Context context;
	
	public CatRowAdapter(Activity con, ArrayList<CategoriaAbertis> li) {
		context=con;
		listadoCat=li;
	}
	
	@Override
	public int getCount() {
		return listadoCat.size();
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
		View v=View.inflate(context, R.layout.fila_categoria, null);
		ImageView icono=(ImageView) v.findViewById(R.id.icono);
		// The icon is stored as a drawable resource name and resolved in this package at run time.
		// getIdentifier yields 0 when no drawable has that name, and getDrawable then throws
		// Resources.NotFoundException.
		int iconId=context.getResources().getIdentifier(listadoCat.get(position).getIconoId(), "drawable", context.getPackageName());
		icono.setImageDrawable(context.getResources().getDrawable(iconId));
		TextView text=(TextView) v.findViewById(R.id.nombre_cat);
		text.setText(listadoCat.get(position).getNombre());
		return v;
	}
	
}
