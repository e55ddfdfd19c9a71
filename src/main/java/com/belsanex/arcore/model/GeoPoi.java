package com.belsanex.arcore.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.R;
import com.belsanex.arcore.ar.TextureManager;
import com.belsanex.arcore.ar.view.GeoButton;
import com.belsanex.arcore.ar.view.GeoTextView;
import com.belsanex.arcore.implementation.GeoPoiDetailView;
import com.belsanex.arcore.utils.Language;
import com.belsanex.arcore.utils.SensorManager;
import com.belsanex.arcore.utils.Utils;

import java.io.Serializable;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Implementación de un POI.
 * 
 */
public class GeoPoi extends Poi implements Serializable {

	private static final long serialVersionUID = 1L;

	/**********************************************************************
	 * Miembros de clase
	 **********************************************************************/

	/** Titulo del poi. **/
	protected String title = "";

	/** Subtitulo del poi. **/
	protected String subtitle = "";

	/** Texto del poi. **/
	protected String text = "";

	/** Web del poi. **/
	protected String web = "";

	/** Email del poi. **/
	protected String email = "";

	/** Teléfono del poi. **/
	protected String phone = "";

	/** Video del poi. **/
	protected String video = "";

	/** Imágenes del poi. **/
	protected Vector<GeoImage> images = new Vector<GeoImage>();

	/** Iconos del poi. **/
	protected Vector<GeoImage> icons = new Vector<GeoImage>();

	/** Audios del poi. **/
	protected Vector<GeoAudio> audios = new Vector<GeoAudio>();

	/** Categorías del poi. **/
	protected Vector<Category> categories = new Vector<Category>();

	/** Orden del poi. **/
	protected int order = 0;

	/**********************************************************************
	 * Métodos públicos o de la interfaz
	 **********************************************************************/

	/**
	 * Devuelve el arbol de categorias del poi.
	 * 
	 * @return El arbol de categorias del poi.
	 */
	public Vector<Category> getCategoriesTree() {
		// Builds each category's ancestor chain from root down, and adds only entries not already
		// collected. For example, C under B under A gives [A, B, C], and a second category D under
		// B then adds only [D]. The walk always reaches the root even when an ancestor is already
		// present. No categories gives an empty result.
		final Vector<Category> res = new Vector<Category>();
		Category cat;
		Vector<Category> aux;
		for (int i = 0; i < categories.size(); i++) {
			cat = categories.get(i);
			aux = new Vector<Category>();
			do {
				if (ModelManager.searchCategoryById(res, cat.getId(), false) == null) {
					aux.add(0, cat);
				}
				cat = cat.getParent();
			} while (cat != null);
			res.addAll(aux);
		}
		return res;
	}

	/**
	 * True as soon as any category in the tree is selected, counting ancestors of the direct
	 * categories. No categories means never shown.
	 */
	public boolean canBeShown() {
		final Vector<Category> cats = getCategoriesTree();
		boolean show = false;
		for (int i = 0; i < cats.size() && !show; i++) {
			show = cats.get(i).isSelected();
		}
		return show;
	}

	/**
	 * Dibuja la textura de la flecha del poi.
	 * 
	 * @param gl
	 *            O GL10.
	 * @param ctx
	 *            El contexto de la aplicación.
	 */
	public void drawArrowTexture(GL10 gl, Context ctx) {
		// Renders only when no texture id is held yet or a redraw was requested. The id is taken
		// once and reused on later redraws. drawPanelTexture has its own flag,
		// updatePanelTexture, set along with this one.
		if (arrowTextureIndex == -1 || updateTexture) {
			updateTexture = false;

			if (arrowTextureIndex == -1) {
				arrowTextureIndex = TextureManager.updateTextureId(this, gl);
			}

			// ctx must be an Activity; any other Context fails this cast.
			final LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
			final View v = inflater.inflate(R.layout.arrow_layout, null);
			// The inflated view is never attached to a window, so no layout pass runs. Every child
			// gets fixed pixel bounds by hand, inside the 256x128 area of the bitmap below.
			v.layout(0, 0, 256, 128);

			TextView vista = (TextView) v.findViewById(R.id.title);
			vista.setText(title);
			vista.layout(16, 72, 196, 120);

			LinearLayout ll = (LinearLayout) v.findViewById(R.id.top);
			ll.layout(16, 32, 232, 72);

			vista = (TextView) v.findViewById(R.id.distance);
			vista.setText(Utils.getDistanceToString(distance));
			vista.layout(110, 0, 240, 40);

			final LinearLayout icons = (LinearLayout) v.findViewById(R.id.icons);
			icons.layout(0, 0, 110, 40);
			// Only icons whose image loads take a slot, so slots stay contiguous. Icon j spans x
			// from 45j to 45j+40, e.g. j=1 covers 45..85. A third icon (90..130) passes the 110 px
			// strip.
			if (categories != null && categories.size() > 0) {
				int j = 0;
				ImageView iv;
				for (int i = 0; i < categories.size(); i++) {
					if (categories.get(i).getIcon() != null && categories.get(i).getIcon().getImage(null, true) != null) {
						iv = new ImageView(ctx);
						iv.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
						iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						iv.setImageDrawable(categories.get(i).getIcon().getImage(null, true));
						icons.addView(iv);
						iv.layout(j * 45, 0, (j + 1) * 45 - 5, 40);
						j++;
					}
				}
			}

			// The bitmap size must match the bounds given above. 256x128 keeps both sides powers
			// of two for the GL texture.
			final Bitmap bitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			v.draw(canvas);
			// Binds the reserved id and uploads the rendered bitmap into it. GLUtils.texImage2D
			// copies the pixels, so the bitmap can be recycled right after. This must run on the
			// thread owning the GL context.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, TextureManager.getTexture(arrowTextureIndex));
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			android.opengl.GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
	}

	/**
	 * Dibuja el panel de información del poi.
	 * 
	 * @param ctx
	 *            El contexto de la aplicación.
	 * @return El panel de información del poi.
	 */
	public View drawInfoPanel(Context ctx) {
		// Takes the inflater from the system service, so any Context works here, unlike the
		// texture methods.
		final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.info_panel, null);
		ll.setBackgroundDrawable(getInfoPanelBackground(ctx));

		TextView tv = (TextView) ll.findViewById(R.id.title);
		tv.setText(Html.fromHtml(title));

		tv = (TextView) ll.findViewById(R.id.distance);
		tv.setText(Utils.getDistanceToString(distance));

		final ImageView iv = (ImageView) ll.findViewById(R.id.miniimage);
		Vector<Category> cats = getCategories();
		// Uses the first direct category whose icon gives an image; parents are not searched. If
		// none gives one, the image view is cleared with null.
		if (cats != null && cats.size() > 0) {
			Drawable im = null;
			for (int i = 0; i < cats.size() && im == null; i++) {
				if (cats.get(i).getIcon() != null) {
					im = cats.get(i).getIcon().getImage(ctx, false);
				}
			}
			iv.setImageDrawable(im);
		}

		return ll;
	}

	/**
	 * Dibuja un item del listView de pois.
	 * 
	 * @param ctx
	 *            El contexto de la aplicación.
	 * @return El item del listView de pois.
	 */
	public View drawListItem(Context ctx) {
		return drawListItem(ctx, null);
	}

	/**
	 * Dibuja un item del listView de pois.
	 * 
	 * @param ctx
	 *            El contexto de la aplicación.
	 * @return El item del listView de pois.
	 */
	public View drawListItem(Context ctx, View ll) {
		// Reuses a passed view and inflates a new one only when none is given.
		if (ll == null) {
			final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ll = (LinearLayout) inflater.inflate(R.layout.poi_item, null);
		}

		LinearLayout back = (LinearLayout) ll.findViewById(R.id.background);
		back.setBackgroundDrawable(getListItemBackground(ctx));

		TextView tv = (TextView) ll.findViewById(R.id.title);
		tv.setText(Html.fromHtml(title));
		// Colours are set on every call in both branches, since a reused view may still carry the
		// other selection state.
		if (isSelected()) {
			tv.setTextColor(0xFFFFFFFF);
		} else {
			tv.setTextColor(0xFF000000);
		}

		tv = (TextView) ll.findViewById(R.id.text);
		tv.setText(Html.fromHtml(subtitle));
		if (isSelected()) {
			tv.setTextColor(0xFFFFFFFF);
		} else {
			tv.setTextColor(0xFF000000);
		}

		tv = (TextView) ll.findViewById(R.id.distance);
		tv.setText(Utils.getDistanceToString(distance));
		if (isSelected()) {
			tv.setTextColor(0xFFFFFFFF);
		} else {
			tv.setTextColor(0xFF000000);
		}

		final ImageView iv = (ImageView) ll.findViewById(R.id.miniimage);
		Vector<Category> cats = getCategories();
		if (cats != null && cats.size() > 0) {
			Drawable im = null;
			for (int i = 0; i < cats.size() && im == null; i++) {
				if (cats.get(i).getIcon() != null) {
					im = cats.get(i).getIcon().getImage(ctx, false);
				}
			}
			iv.setImageDrawable(im);
		}

		return ll;
	}

	/**
	 * Dibuja la textura del panel de información del poi.
	 * 
	 * @param gl
	 *            O GL10.
	 * @param ctx
	 *            El contexto de la aplicación.
	 */
	public void drawPanelTexture(GL10 gl, Context ctx) {
		// Same scheme as drawArrowTexture with its own texture id. The title is wider (up to
		// x=240) and the top block starts at y=16.
		if (panelTextureIndex == -1 || updatePanelTexture) {
			updatePanelTexture = false;

			if (panelTextureIndex == -1) {
				panelTextureIndex = TextureManager.updateTextureId(this, gl);
			}

			// ctx must be an Activity here too.
			final LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
			final View v = inflater.inflate(R.layout.panel_layout, null);
			v.layout(0, 0, 256, 128);

			TextView vista = (TextView) v.findViewById(R.id.title);
			vista.setText(title);
			vista.layout(16, 72, 240, 120);

			LinearLayout ll = (LinearLayout) v.findViewById(R.id.top);
			ll.layout(16, 16, 232, 72);

			vista = (TextView) v.findViewById(R.id.distance);
			vista.setText(Utils.getDistanceToString(distance));
			vista.layout(110, 0, 240, 40);

			final LinearLayout icons = (LinearLayout) v.findViewById(R.id.icons);
			icons.layout(0, 0, 110, 40);
			if (categories != null && categories.size() > 0) {
				int j = 0;
				ImageView iv;
				for (int i = 0; i < categories.size(); i++) {
					if (categories.get(i).getIcon() != null && categories.get(i).getIcon().getImage(null, true) != null) {
						iv = new ImageView(ctx);
						iv.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
						iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						iv.setImageDrawable(categories.get(i).getIcon().getImage(null, true));
						icons.addView(iv);
						iv.layout(j * 45, 0, (j + 1) * 45 - 5, 40);
						j++;
					}
				}
			}

			final Bitmap bitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			v.draw(canvas);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, TextureManager.getTexture(panelTextureIndex));
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			android.opengl.GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
	}

	/**
	 * Devuelve el icono del poi.
	 * 
	 * @param ctx
	 *            El contexto de la aplicación.
	 * @return El icono del poi.
	 */
	public Drawable getIcon(Context ctx) {
		// Looks only at the first category and climbs its parents until one has an icon for the
		// current selection state whose image loads. Without categories or such an icon, falls
		// back to the global icon of the AR configuration.
		Drawable res = null;
		if (categories != null && categories.size() > 0) {
			Category cat = categories.get(0);
			if (isSelected()) {
				while (cat != null && (cat.getSelectedIcon() == null || cat.getSelectedIcon().getImage(null, true) == null)) {
					cat = cat.getParent();
				}
				if (cat != null && cat.getSelectedIcon() != null) {
					res = cat.getSelectedIcon().getImage(null, true);
				}
			} else {
				while (cat != null && (cat.getNoSelectedIcon() == null || cat.getNoSelectedIcon().getImage(null, true) == null)) {
					cat = cat.getParent();
				}
				if (cat != null && cat.getNoSelectedIcon() != null) {
					res = cat.getNoSelectedIcon().getImage(null, true);
				}
			}
		}
		if (res == null) {
			if (isSelected()) {
				res = ctx.getResources().getDrawable(ARCore.getCore().getAr().getSelectedIcon());
			} else {
				res = ctx.getResources().getDrawable(ARCore.getCore().getAr().getNoSelectedIcon());
			}
		}

		return res;
	}

	/**
	 * Define la acción que se lanza al hacer click sobre el poi en realidad aumentada.
	 * 
	 * @param activity
	 *            La actividad actual.
	 */
	public void onClick(final Activity activity) {
		// Orientation is read once, so the layout, the image rotation and the text orientation all
		// agree.
		final int orientation = SensorManager.getOrientation();
		// The poi becomes the selected one as soon as the popup opens, before any button is
		// pressed.
		ARCore.getCore().getModel().setSelectedPoi(this);
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 0 y 1: sin rotación; 2: popup a la derecha; 3: popup a la izquierda
		switch (orientation) {
		case SensorManager.TOP:
		case SensorManager.BOTTOM:
			dialog.setContentView(R.layout.popup);
			break;

		case SensorManager.RIGHT:
			dialog.setContentView(R.layout.popup_right);
			break;

		case SensorManager.LEFT:
			dialog.setContentView(R.layout.popup_left);
			break;
		}

		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(this.title);
		TextView subtitle = (TextView) dialog.findViewById(R.id.subtitle);
		subtitle.setText(this.subtitle);

		// Only the first image is shown. It is rotated by 90 degrees for orientation 2 and by -90
		// for 3, matching the popup layout.
		ImageView image = (ImageView) dialog.findViewById(R.id.image);
		if (images != null && images.size() > 0) {
			switch (orientation) {
			case SensorManager.TOP:
			case SensorManager.BOTTOM:
				image.setImageDrawable(images.get(0).getImage(activity, false));
				break;

			case SensorManager.RIGHT:
				image.setImageDrawable(Utils.rotateDrawable(images.get(0).getImage(activity, false), 90.0f));
				break;

			case SensorManager.LEFT:
				image.setImageDrawable(Utils.rotateDrawable(images.get(0).getImage(activity, false), -90.0f));
				break;
			}
		}

		LinearLayout icons = (LinearLayout) dialog.findViewById(R.id.icons);
		// Unlike the info panel, the popup lists icons of the whole category tree, ancestors
		// included, at 30x30 with 2 px padding.
		Vector<Category> cats = getCategoriesTree();
		ImageView image1;
		for (int i = 0; i < cats.size(); i++) {
			if (cats.get(i).getIcon() != null && cats.get(i).getIcon().getImage(activity, false) != null) {
				image1 = new ImageView(activity);
				switch (orientation) {
				case SensorManager.TOP:
				case SensorManager.BOTTOM:
					image1.setImageDrawable(cats.get(i).getIcon().getImage(activity, false));
					break;

				case SensorManager.RIGHT:
					image1.setImageDrawable(Utils.rotateDrawable(cats.get(i).getIcon().getImage(activity, false), 90.0f));
					break;

				case SensorManager.LEFT:
					image1.setImageDrawable(Utils.rotateDrawable(cats.get(i).getIcon().getImage(activity, false), -90.0f));
					break;
				}
				image1.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
				image1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				image1.setPadding(2, 2, 2, 2);
				icons.addView(image1);
			}
		}

		Button back = (Button) dialog.findViewById(R.id.back);
		back.setText(Language.getString("back"));
		back.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		Button go = (Button) dialog.findViewById(R.id.go);
		go.setText(Language.getString("getmethere"));
		go.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// The user location is read when the button is pressed, not when the popup opened.
				// The origin is that location and the destination is this poi's latitude and
				// longitude. The language code is used without its first character.
				final Location loc = ARCore.getCore().getModel().getLocation();
				activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&saddr=" + loc.getLatitude() + "," + loc.getLongitude() + "&daddr="
						+ latitude + "," + longitude + "&hl=" + ARCore.getCore().getConfiguration().getLanguage().substring(1) + "&doflg=ptk&dirflg=w&t=m")));
			}
		});

		// Kept in a local because inside the listeners `this` means the listener.
		final GeoPoi poi = this;
		Button info = (Button) dialog.findViewById(R.id.detail);
		info.setText(Language.getString("detail"));
		info.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Selects the poi again and passes its id under the key "poi". The current
				// activity is then finished.
				ARCore.getCore().getModel().setSelectedPoi(poi);
				final Intent i = new Intent(activity, GeoPoiDetailView.class);
				final Bundle b = new Bundle();
				b.putString("poi", poi.getId());
				i.putExtras(b);
				activity.startActivity(i);
				activity.finish();
			}
		});

		// Only orientations 2 and 3 rotate text. The views in those layouts must be GeoTextView
		// and GeoButton for these casts to hold.
		if (orientation == SensorManager.LEFT || orientation == SensorManager.RIGHT) {
			((GeoTextView) title).setTextOrientation(orientation);
			((GeoTextView) subtitle).setTextOrientation(orientation);
			((GeoButton) back).setTextOrientation(orientation);
			((GeoButton) go).setTextOrientation(orientation);
			((GeoButton) info).setTextOrientation(orientation);
		}

		dialog.show();
	}

	/**
	 * Devuelve el título del poi.
	 * 
	 * @return El título del poi.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Define el título del poi.
	 * 
	 * @param title
	 *            El nuevo título del poi.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Devuelve el subtítulo del poi.
	 * 
	 * @return El subtítulo del poi.
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Define el subtítulo del poi.
	 * 
	 * @param subtitle
	 *            El nuevo subtítulo del poi.
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * Devuelve la web del poi.
	 * 
	 * @return La web del poi.
	 */
	public String getWeb() {
		return web;
	}

	/**
	 * Define la web del poi.
	 * 
	 * @param url
	 *            La nueva web del poi.
	 */
	public void setWeb(String url) {
		web = url;
	}

	/**
	 * Devuelve el email del poi.
	 * 
	 * @return El email del poi.
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Define el email del poi.
	 * 
	 * @param email
	 *            El nuevo email del poi.
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Devuelve el teléfono del poi.
	 * 
	 * @return El teléfono del poi.
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * Define el teléfono del poi.
	 * 
	 * @param phone
	 *            El nuevo teléfono del poi.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Devuelve el video del poi.
	 * 
	 * @return El video del poi.
	 */
	public String getVideo() {
		return video;
	}

	/**
	 * Define el video del poi.
	 * 
	 * @param video
	 *            El nuevo video del poi.
	 */
	public void setVideo(String video) {
		this.video = video;
	}

	/**
	 * Devuelve las imágenes del poi.
	 * 
	 * @return Las imágenes del poi.
	 */
	public Vector<GeoImage> getImages() {
		return images;
	}

	/**
	 * Define las imágenes del poi.
	 * 
	 * @param images
	 *            Las nuevas imágenes del poi.
	 */
	public void setImages(Vector<GeoImage> images) {
		this.images = images;
	}

	/**
	 * Devuelve los iconos del poi.
	 * 
	 * @return Los iconos del poi.
	 */
	public Vector<GeoImage> getIcons() {
		return icons;
	}

	/**
	 * Define los iconos del poi.
	 * 
	 * @param icons
	 *            Los nuevos iconos del poi.
	 */
	public void setIcons(Vector<GeoImage> icons) {
		this.icons = icons;
	}

	/**
	 * Devuelve los audios del poi.
	 * 
	 * @return Los audios del poi.
	 */
	public Vector<GeoAudio> getAudios() {
		return audios;
	}

	/**
	 * Define los audios del poi.
	 * 
	 * @param audios
	 *            Los nuevos audios del poi.
	 */
	public void setAudios(Vector<GeoAudio> audios) {
		this.audios = audios;
	}

	/**
	 * Devuelve las categorías del poi.
	 * 
	 * @return Las categorías del poi.
	 */
	public Vector<Category> getCategories() {
		return categories;
	}

	/**
	 * Define las categorías del poi.
	 * 
	 * @param categories
	 *            Las nuevas categorías del poi.
	 */
	public void setCategories(Vector<Category> categories) {
		// The vector is kept as passed, not copied; changes made later by the caller show here.
		this.categories = categories;
	}

	/**
	 * Devuelve el texto del poi.
	 * 
	 * @return El texto del poi.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Define el texto del poi.
	 * 
	 * @param text
	 *            El nuevo texto del poi.
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Same fallback as getIcon: first category, then its parents, then the default from the AR
	 * configuration.
	 */
	public Drawable getArrowBackground(Context ctx) {
		Drawable res = null;
		if (categories != null && categories.size() > 0) {
			Category cat = categories.get(0);
			while (cat != null && (cat.getArrowBackground() == null || cat.getArrowBackground().getImage(null, true) == null)) {
				cat = cat.getParent();
			}
			if (cat != null && cat.getArrowBackground() != null) {
				res = cat.getArrowBackground().getImage(null, true);
			}
		}
		if (res == null) {
			res = ctx.getResources().getDrawable(ARCore.getCore().getAr().getArrowBackground());
		}

		return res;
	}

	/**
	 * Same parent-chain fallback, used as the background by drawInfoPanel.
	 */
	public Drawable getInfoPanelBackground(Context ctx) {
		Drawable res = null;
		if (categories != null && categories.size() > 0) {
			Category cat = categories.get(0);
			while (cat != null && (cat.getInfoPanelBackground() == null || cat.getInfoPanelBackground().getImage(null, true) == null)) {
				cat = cat.getParent();
			}
			if (cat != null && cat.getInfoPanelBackground() != null) {
				res = cat.getInfoPanelBackground().getImage(null, true);
			}
		}
		if (res == null) {
			res = ctx.getResources().getDrawable(ARCore.getCore().getAr().getInfoPanelBackground());
		}

		return res;
	}

	/**
	 * No category lookup; depends only on selection state.
	 */
	public Drawable getListItemBackground(Context ctx) {
		Drawable res;
		if (isSelected()) {
			res = ctx.getResources().getDrawable(ARCore.getCore().getAr().getSelectedListItemBackground());
		} else {
			res = ctx.getResources().getDrawable(ARCore.getCore().getAr().getListItemBackground());
		}

		return res;
	}

	/**
	 * Same parent-chain fallback as getArrowBackground, for the panel background.
	 */
	public Drawable getPanelBackground(Context ctx) {
		Drawable res = null;
		if (categories != null && categories.size() > 0) {
			Category cat = categories.get(0);
			while (cat != null && (cat.getPanelBackground() == null || cat.getPanelBackground().getImage(null, true) == null)) {
				cat = cat.getParent();
			}
			if (cat != null && cat.getPanelBackground() != null) {
				res = cat.getPanelBackground().getImage(null, true);
			}
		}
		if (res == null) {
			res = ctx.getResources().getDrawable(ARCore.getCore().getAr().getPanelBackground());
		}

		return res;
	}

	public String toString() {
		return title;
	}

	/**
	 * Devuelve el orden del poi.
	 * 
	 * @return El orden del poi.
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * Define el orden del poi.
	 * 
	 * @param order
	 *            El nuevo orden del poi.
	 */
	public void setOrder(int order) {
		this.order = order;
	}

}
