/*
 * Shows each string in a list as a category row with a fixed icon, b7 when built with telefono
 * true and b8 otherwise. getView inflates a new fila_categoria row on every call and sets the
 * string at that position as its text.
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

public class SimpleRowAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<String> listadoCat;
	private boolean telefono;
	
	public SimpleRowAdapter(Activity activity, ArrayList<String> li, boolean telefono) {
		context = activity;
		listadoCat = li;
		this.telefono = telefono;
	}

	@Override
	public int getCount() {
		return listadoCat.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0, so click handlers look rows up by position
		// in their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = View.inflate(context, R.layout.fila_categoria, null);
		ImageView icono = (ImageView) v.findViewById(R.id.icono);
		if(telefono){
			icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b7));
		}
		else{
			icono.setImageDrawable(context.getResources().getDrawable(R.drawable.b8));
		}
		TextView text = (TextView)v.findViewById(R.id.nombre_cat);
		text.setText(listadoCat.get(position));
		
		return v;
	}

}
