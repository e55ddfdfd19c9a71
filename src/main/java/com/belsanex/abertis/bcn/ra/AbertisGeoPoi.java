/*
 * A point of interest for the AR view that picks its icons from its numeric category and, for
 * category 1, from its subcategory text. It renders itself in four forms: an arrow texture and a
 * panel texture, each built by drawing an inflated layout into a 256x128 bitmap and uploading it
 * to GL, plus an info panel view and a list row. Each texture slot is taken from TextureManager on
 * first use and rebuilt only when its update flag is set. Tapping the point opens the info
 * activity with its title and id.
 */
package com.belsanex.abertis.bcn.ra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.opengl.GLUtils;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsanex.abertis.bcn.AbertisGeoPoiInfo;
import com.belsanex.abertis.bcn.R;
import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.ar.TextureManager;
import com.belsanex.arcore.model.GeoPoi;
import com.belsanex.arcore.utils.Utils;

import javax.microedition.khronos.opengles.GL10;

public class AbertisGeoPoi extends GeoPoi{

	/**
	 * Labels compared case-insensitively with subCategoria in both icon lookups; a category-1
	 * point whose subcategory matches none of them gets no specific icon.
	 */
	public final static String SUBCATEGORY_MONUMENTOS			 = "Monumentos";
	public final static String SUBCATEGORY_EDIFICIOS_SINGULARES  = "Edificios singulares";
	public final static String SUBCATEGORY_PARQUES_Y_JARDINES	 = "Parques y jardines";
	public final static String SUBCATEGORY_MUSEOS_Y_GALERIAS	 = "Museos y galer\u00edas de arte";
	public final static String SUBCATEGORY_ENCANTO				 = "Sitios con encanto";
	public final static String SUBCATEGORY_CULTO			 	 = "Lugares de culto";
	public final static String SUBCATEGORY_DEPORTE				 = "Instalaciones deportivas";
	public final static String SUBCATEGORY_ZOOS_ACUARIOS		 = "Zoos y acuarios";
	public final static String SUBCATEGORY_CENTROS_COMERCIALES   = "Centros comerciales";

	private static final long serialVersionUID = -1545452962380214149L;
	
	/**
	 * -1 means no category; only 1, 2, 5 and 6 select specific icons.
	 */
	private int 			categoria	= -1;
	/**
	 * Must not be null when categoria is 1, because both icon lookups call equalsIgnoreCase on it.
	 */
	private String 			subCategoria= "";
	
	/**
	 * Passes the title and id as extras; the category extra is always the empty string.
	 */
	@Override
	public void onClick(Activity activity) {
		Intent i=new Intent();
		i.putExtra("titulo",this.title);
		i.putExtra("categoria","");
		i.putExtra("poiId",this.id);
		i.setClass(activity, AbertisGeoPoiInfo.class);
		activity.startActivity(i);
	}

	@Override
	public boolean canBeShown() {
		return true;
	}
	
	/**
	 * Ids 2, 5 and 6 map to display names; any other id, including 1 and -1, gives the empty
	 * string.
	 */
	public static String getCategoryName(int id){
		String category="";
		switch(id){
		case 2:
			category="D\u00f3nde comer";
			break;
		case 5:
			category="D\u00f3nde dormir";
			break;
		case 6:
			category="Vida nocturna";
			break;
		}
		return category;
	}

	public int getCategoria() {
		return categoria;
	}

	public void setCategoria(int categoria) {
		this.categoria = categoria;
	}
	
	public String getSubCategoria() {
		return subCategoria;
	}

	public void setSubCategoria(String subCategoria) {
		this.subCategoria = subCategoria;
	}

	/**
	 * Builds a drawable resource name from the category and adds s when selected or ns otherwise,
	 * so an unselected monument resolves c9ns and a selected one c9s. Category 1 with an unknown
	 * subcategory, and any category other than 1, 2, 5 or 6, fall back to the generic selected or
	 * unselected icon from the AR core.
	 */
	@Override
	public Drawable getIcon(Context ctx) {
		String idName = "";
		if(getCategoria() == 1){
			if (subCategoria.equalsIgnoreCase(SUBCATEGORY_MONUMENTOS)) 					idName = "c9";
			else if (subCategoria.equalsIgnoreCase(SUBCATEGORY_EDIFICIOS_SINGULARES))   idName = "c12";
			else if (subCategoria.equalsIgnoreCase(SUBCATEGORY_PARQUES_Y_JARDINES))   	idName = "c11";
			else if (subCategoria.equalsIgnoreCase(SUBCATEGORY_MUSEOS_Y_GALERIAS))   	idName = "c10";
			else if (subCategoria.equalsIgnoreCase(SUBCATEGORY_ENCANTO)) 				idName = "c19";
			else if (subCategoria.equalsIgnoreCase(SUBCATEGORY_CULTO))   				idName = "c22";
			else if (subCategoria.equalsIgnoreCase(SUBCATEGORY_DEPORTE))   				idName = "c23";
			else if (subCategoria.equalsIgnoreCase(SUBCATEGORY_ZOOS_ACUARIOS))   		idName = "c20";
			else if (subCategoria.equalsIgnoreCase(SUBCATEGORY_CENTROS_COMERCIALES)) 	idName = "c21";
		}else if(getCategoria() == 2){
			idName = "c14";
		}else if(getCategoria() == 5){
			idName = "c15";
		}else if(getCategoria() == 6){
			idName = "c16";
		}
		if (idName.equalsIgnoreCase("")){
			if (isSelected()) 	return ctx.getResources().getDrawable(ARCore.getCore().getAr().getSelectedIcon());
			else				return ctx.getResources().getDrawable(ARCore.getCore().getAr().getNoSelectedIcon());
		}else{
			if (isSelected()) 	idName = idName + "s";
			else				idName = idName + "ns";
			return ctx.getResources().getDrawable(Utils.getResourceIdentifier(idName,"drawable"));
		}
	}
	
	/**
	 * Same lookup as getIcon but with b-prefixed names and no selected variant, so category 5
	 * gives b15. Unknown cases return null, which callers pass straight to setImageDrawable,
	 * leaving the image empty.
	 */
	public Drawable getInfoPanelIcon(Context ctx) {
		String idName = "";
		if(getCategoria() == 1){
			if (subCategoria.equalsIgnoreCase(SUBCATEGORY_MONUMENTOS)) 					idName = "b9";
			else if (subCategoria.equalsIgnoreCase(SUBCATEGORY_EDIFICIOS_SINGULARES))   idName = "b12";
			else if (subCategoria.equalsIgnoreCase(SUBCATEGORY_PARQUES_Y_JARDINES))   	idName = "b11";
			else if (subCategoria.equalsIgnoreCase(SUBCATEGORY_MUSEOS_Y_GALERIAS))   	idName = "b10";
			else if (subCategoria.equalsIgnoreCase(SUBCATEGORY_ENCANTO)) 				idName = "b19";
			else if (subCategoria.equalsIgnoreCase(SUBCATEGORY_CULTO))   				idName = "b22";
			else if (subCategoria.equalsIgnoreCase(SUBCATEGORY_DEPORTE))   				idName = "b23";
			else if (subCategoria.equalsIgnoreCase(SUBCATEGORY_ZOOS_ACUARIOS))   		idName = "b20";
			else if (subCategoria.equalsIgnoreCase(SUBCATEGORY_CENTROS_COMERCIALES)) 	idName = "b21";
		}else if(getCategoria() == 2){
			idName = "b14";
		}else if(getCategoria() == 5){
			idName = "b15";
		}else if(getCategoria() == 6){
			idName = "b16";
		}
		if (idName.equalsIgnoreCase("")){
			return null;
		}else{
			return ctx.getResources().getDrawable(Utils.getResourceIdentifier(idName,"drawable"));
		}
	}
	
	/**
	 * After the first build this does nothing unless updateTexture is set, so inflating, drawing
	 * and uploading happen only when the texture is first needed or marked stale.
	 */
	@Override
	public void drawArrowTexture(GL10 gl, Context ctx) {
		if(arrowTextureIndex==-1 || updateTexture){
			updateTexture=false;
			// The slot is allocated once; later rebuilds reuse it and only replace its image.
			if(arrowTextureIndex==-1)arrowTextureIndex=TextureManager.updateTextureId(this,gl);
			// ctx must be an Activity, or this cast throws ClassCastException.
			View arrow = ((Activity)ctx).getLayoutInflater().inflate(R.layout.arrow_layout, null);
			// The views are never attached to a window, so each one is placed by hand with
			// layout(left, top, right, bottom) in bitmap pixels; for example, the title spans x 16
			// to 196 and y 72 to 120.
			arrow.layout(0, 0, 256, 128);
			TextView v=(TextView)arrow.findViewById(R.id.title);
			v.setText(title);
			v.layout(16, 72, 196, 120);
			LinearLayout top = (LinearLayout)arrow.findViewById(R.id.top);
			top.layout(16, 32, 232, 72);
			v=(TextView)arrow.findViewById(R.id.distance);
			v.setText(Utils.getDistanceToString(distance));
			v.layout(110, 0, 240, 40);
			LinearLayout layout = (LinearLayout)arrow.findViewById(R.id.icons);
			layout.layout(0, 0, 110, 40);
			// A fresh ImageView goes into a newly inflated layout on each rebuild, so icons do not
			// pile up across rebuilds.
			ImageView iv=new ImageView(ctx);
			iv.setLayoutParams(new ViewGroup.LayoutParams(40,40));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setImageDrawable(this.getInfoPanelIcon(ctx));
			layout.addView(iv);
			iv.layout(0, 0, 40, 40);
			// Both sides of 256 by 128 are powers of two, which GL10 textures generally require.
			Bitmap bitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
	        Canvas ca= new Canvas(bitmap);
	        arrow.draw(ca);
	        
	        // Binding must come before the parameter and upload calls, since both act on the
	        // currently bound texture.
	        gl.glBindTexture(GL10.GL_TEXTURE_2D,TextureManager.getTexture(arrowTextureIndex));
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);  
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
	        
	        // texImage2D copies the pixels into GL as mip level 0, so the bitmap can be recycled
	        // right after.
	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	        bitmap.recycle();
		}
	}

	@Override
	public void drawPanelTexture(GL10 gl, Context ctx) {
		// This follows the same rebuild rule as the arrow texture, with the panel's own flag, but
		// with panel_layout, a higher top block and a wider title area.
		if(panelTextureIndex==-1 || updatePanelTexture){
			updatePanelTexture=false;
			// The panel has its own slot and flag, so rebuilding one texture leaves the other
			// untouched.
			if(panelTextureIndex==-1)panelTextureIndex=TextureManager.updateTextureId(this,gl);
			View arrow = ((Activity)ctx).getLayoutInflater().inflate(R.layout.panel_layout, null);
			arrow.layout(0, 0, 256, 128);
			TextView v=(TextView)arrow.findViewById(R.id.title);
			v.setText(title);
			v.layout(16, 72, 240, 120);
			LinearLayout top = (LinearLayout)arrow.findViewById(R.id.top);
			top.layout(16, 16, 232, 72);
			v=(TextView)arrow.findViewById(R.id.distance);
			v.setText(Utils.getDistanceToString(distance));
			v.layout(110, 0, 240, 40);
			LinearLayout layout = (LinearLayout)arrow.findViewById(R.id.icons);
			layout.layout(0, 0, 110, 40);
			ImageView iv=new ImageView(ctx);
			iv.setLayoutParams(new ViewGroup.LayoutParams(40,40));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setImageDrawable(this.getInfoPanelIcon(ctx));
			layout.addView(iv);
			iv.layout(0, 0, 40, 40);
			Bitmap bitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
	        Canvas ca= new Canvas(bitmap);
	        arrow.draw(ca);
	        
	        gl.glBindTexture(GL10.GL_TEXTURE_2D,TextureManager.getTexture(panelTextureIndex));
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);  
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
	        
	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	        bitmap.recycle();
		}
	}

	/**
	 * Builds a new view on every call; the title is parsed as HTML, so markup in it is rendered
	 * rather than shown as text.
	 */
	@Override
	public View drawInfoPanel(Context ctx) {
		LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout ll=(LinearLayout)inflater.inflate(R.layout.info_panel, null);
		ll.setBackgroundDrawable(getInfoPanelBackground(ctx));
		TextView tv=(TextView)ll.findViewById(R.id.title);
		tv.setText(Html.fromHtml(title));
		tv=(TextView)ll.findViewById(R.id.distance);
		tv.setText(Utils.getDistanceToString(distance));
		ImageView iv=(ImageView)ll.findViewById(R.id.miniimage);
		iv.setImageDrawable(getInfoPanelIcon(ctx));
		return ll;
	}

	/**
	 * convertView is reused when given, so every field, text colours included, must be set on each
	 * call and not only right after inflation.
	 */
	@Override
	public View drawListItem(Context ctx, View convertView) {
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=(LinearLayout)inflater.inflate(R.layout.poi_item, null);
		}
		LinearLayout ll=(LinearLayout)convertView.findViewById(R.id.background);
		ll.setBackgroundDrawable(getListItemBackground(ctx));
		TextView tv=(TextView)convertView.findViewById(R.id.title);
		tv.setText(Html.fromHtml(title));
		// Both colour branches are needed because a reused row may still carry the other selection
		// state's colour.
		if(isSelected())tv.setTextColor(Color.WHITE);
		else			tv.setTextColor(Color.BLACK);
		tv=(TextView)convertView.findViewById(R.id.text);
		tv.setText(Html.fromHtml(subtitle));
		if(isSelected())tv.setTextColor(Color.WHITE);
		else			tv.setTextColor(Color.BLACK);
		tv=(TextView)convertView.findViewById(R.id.distance);
		tv.setText(Utils.getDistanceToString(distance));
		if(isSelected())tv.setTextColor(Color.WHITE);
		else			tv.setTextColor(Color.BLACK);
		ImageView iv=(ImageView)convertView.findViewById(R.id.miniimage);
		iv.setImageDrawable(getInfoPanelIcon(ctx));
		return convertView;
	}
}
