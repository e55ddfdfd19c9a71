/*
 * Shows the detail screen for one point of interest whose id arrives in the "poiId" intent extra.
 * onCreate reads the content row, the POI and its categories synchronously. It then fills the
 * title, the category label, the contact buttons and four collapsible sections, and hides any part
 * whose data is empty. CargarDatosAsyncTask then loads pills and images off the main thread and
 * builds the image flipper and pill list in onPostExecute. The shared poi field feeds every later
 * action (mail, call, web, directions, favorites). The favorite toggle relies on two background
 * tasks that restore the flag when the database write fails.
 */
package com.belsanex.abertis.bcn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belsanex.abertis.bcn.animation.AnimationFactory;
import com.belsanex.abertis.bcn.bbdd.CategoriesPoisBBDD;
import com.belsanex.abertis.bcn.bbdd.CategoriesPoisIn;
import com.belsanex.abertis.bcn.bbdd.FavoritosAbertisGeoPoiBBDD;
import com.belsanex.abertis.bcn.bbdd.ImagesBBDD;
import com.belsanex.abertis.bcn.bbdd.ImagesIn;
import com.belsanex.abertis.bcn.bbdd.PillsBBDD;
import com.belsanex.abertis.bcn.bbdd.PillsContentBBDD;
import com.belsanex.abertis.bcn.bbdd.PillsContentIn;
import com.belsanex.abertis.bcn.bbdd.PillsIn;
import com.belsanex.abertis.bcn.bbdd.PoisBBDD;
import com.belsanex.abertis.bcn.bbdd.PoisContentBBDD;
import com.belsanex.abertis.bcn.bbdd.PoisContentIn;
import com.belsanex.abertis.bcn.ra.AbertisGeoPoi;
import com.belsanex.abertis.bcn.weather.WeatherManager;
import com.belsanex.arcore.ARCore;

import java.util.ArrayList;
import java.util.HashMap;

public class AbertisGeoPoiInfo extends CustomActivity {

	/**
	 * Assigned once in onCreate before any task starts; every click handler and background task
	 * reads it, so none may run before onCreate finishes.
	 */
	AbertisGeoPoi poi;
	private TextView categoria;
	private TextView tituloPoi;
	private Button accionLlamar;
	private Button accionEmail;
	private Button accionWeb;

	private ImageButton botonFavoritos;
	/**
	 * Starts from the database in onCreate and is toggled by clickFavoritos; the star icon is only
	 * changed once a write succeeds.
	 */
	private boolean favorito = false;

	/**
	 * Each flag, hidden layout and button below form one collapsible section; false means
	 * collapsed, and each click handler flips its own flag after updating the views.
	 */
	private boolean isShowingDatosContacto;
	private LinearLayout layoutOcultoDatosContacto;
	private Button botonDatosContacto;

	private boolean isShowingHorarios;
	private LinearLayout layoutOcultoHorarios;
	private Button botonHorario;
	private TextView textoHorarios;

	private boolean isShowingDireccion;
	private LinearLayout layoutOcultoDireccion;
	private Button botonDireccion;
	private TextView textoDireccion;

	private boolean isShowingPrecio;
	private LinearLayout layoutOcultoPrecio;
	private Button botonPrecio;
	private TextView textoPrecioMedio;

	private ViewFlipper flipper;
	/**
	 * X coordinate of the last ACTION_DOWN on the scroll view, compared with the ACTION_UP X to
	 * pick a swipe direction.
	 */
	private float oldTouch;
	/**
	 * One dot per image, in the same order as the flipper's children; index is the position of the
	 * dot currently marked with gris_sombra, starting at 0.
	 */
	private ArrayList<ImageView> indicator;
	private int index = 0;
	private LinearLayout marcoFlipper;

	private LinearLayout marcoPills;
	/**
	 * Both maps are keyed by pill id, which is also stored as the tag of each pill's button, so
	 * clickPill can find the view and its open state from the clicked button.
	 */
	private HashMap<String, View> listadoViewsPills;
	private HashMap<String, Boolean> listadoViewIsShowing;

	/**
	 * Filled in doInBackground and read only in onPostExecute on the main thread.
	 */
	private ArrayList<PillsContentIn> listadoPills;
	private ArrayList<ImagesIn> listadoImagenes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.poi_info);

		// The Handler is created on the main thread here, so it posts to the main looper.
		WeatherManager.loadTopMenu(this, new Handler());

		String idPoi = getIntent().getStringExtra("poiId");

		PoisContentBBDD pcdb = PoisContentBBDD.getInstancia(getApplicationContext());
		PoisBBDD pdb = PoisBBDD.getInstancia(getApplicationContext());
		CategoriesPoisBBDD cpbd = CategoriesPoisBBDD.getInstancia(getApplicationContext());

		// All three helpers stay open until the category lookup and the label setup are done, then
		// close together below.
		pcdb.open();
		pdb.open();
		cpbd.open();

		PoisContentIn pc = pcdb.getPoiContentXPoi(idPoi);
		poi = pdb.getAbertisGeoPoi(pc);
		ArrayList<CategoriesPoisIn> cats = cpbd.getAllCategoriesPoisXPoi(poi
				.getId());
		// Only the first category found is applied; a null or empty list leaves whatever category
		// getAbertisGeoPoi produced.
		if (cats != null && cats.size() > 0) {
			poi.setCategoria(Integer.parseInt(cats.get(0).getCategory()));
		}

		// A non-empty "categoria" extra wins; otherwise a non-empty subcategory is used, else the
		// name for the numeric category, e.g. no extra, empty subcategory, category 3 gives
		// getCategoryName(3).
		String cat = getIntent().getStringExtra("categoria");
		if (cat == null || cat.equalsIgnoreCase("")) {
			if (poi.getSubCategoria() == null
					|| poi.getSubCategoria().equalsIgnoreCase("")) {
				cat = AbertisGeoPoi.getCategoryName(poi.getCategoria());
			} else {
				cat = poi.getSubCategoria();
			}
		}
		categoria = (TextView) findViewById(R.id.categoria);
		categoria.setText(cat);

		accionLlamar = (Button) findViewById(R.id.boton_llamada_dc);
		// Null, empty or a lone newline count as missing and hide the button; the same test is
		// repeated for web and email below.
		if (poi.getPhone() == null || poi.getPhone().equals("")
				|| poi.getPhone().equalsIgnoreCase("\n")) {
			accionLlamar.setVisibility(View.GONE);
		} else {
			accionLlamar.setText("    " + poi.getPhone());
		}

		accionWeb = (Button) findViewById(R.id.boton_direccion_dc);
		if (poi.getWeb() == null || poi.getWeb().equals("")
				|| poi.getWeb().equalsIgnoreCase("\n")) {
			accionWeb.setVisibility(View.GONE);
		} else {
			accionWeb.setText("    " + poi.getWeb());
		}

		accionEmail = (Button) findViewById(R.id.boton_email_dc);
		if (poi.getEmail() == null || poi.getEmail().equals("")
				|| poi.getEmail().equalsIgnoreCase("\n")) {
			accionEmail.setVisibility(View.GONE);
		} else {
			accionEmail.setText("    " + poi.getEmail());
		}

		// Only categories 2 and 6 show their subcategory
		Button accionSubcat = (Button) findViewById(R.id.boton_subcategory_dc);
		if (poi.getCategoria() == 2
				|| poi.getCategoria() == 6) {
			accionSubcat.setText("    " + poi.getSubCategoria());
			if (poi.getCategoria() == 2) {
				accionSubcat.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.b14_little, 0, 0, 0);
			} else {
				accionSubcat.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.b16_little, 0, 0, 0);
			}
		} else {
			accionSubcat.setVisibility(View.GONE);
		}

		// Runs after the label and subcategory button are already set, so a "codOp" extra changes
		// only the category seen by later uses of poi, such as the favorite writes.
		int codigoOp = getIntent().getIntExtra("codOp", -1);
		if (codigoOp != -1) {
			poi.setCategoria(codigoOp);
		}

		pcdb.close();
		pdb.close();
		cpbd.close();

		FavoritosAbertisGeoPoiBBDD fdb = FavoritosAbertisGeoPoiBBDD
				.getInstancia(this);
		fdb.open();
		// This initial value decides which star icon is shown below.
		favorito = fdb.isFavorite(poi);
		fdb.close();

		tituloPoi = (TextView) findViewById(R.id.nombre_poi);
		tituloPoi.setText(poi.getTitle());
		botonFavoritos = (ImageButton) findViewById(R.id.boton_favoritos);
		if (favorito) {
			botonFavoritos.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.star_delete));
		} else {
			botonFavoritos.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.star_add));
		}

		isShowingDatosContacto = false;
		layoutOcultoDatosContacto = (LinearLayout) findViewById(R.id.marco_oculto_datos_contacto);
		botonDatosContacto = (Button) findViewById(R.id.boton_datos_contacto);

		isShowingHorarios = false;
		layoutOcultoHorarios = (LinearLayout) findViewById(R.id.marco_oculto_horarios);
		botonHorario = (Button) findViewById(R.id.boton_horarios);

		isShowingDireccion = false;
		layoutOcultoDireccion = (LinearLayout) findViewById(R.id.marco_oculto_direccion);
		botonDireccion = (Button) findViewById(R.id.boton_direccion);

		isShowingPrecio = false;
		layoutOcultoPrecio = (LinearLayout) findViewById(R.id.marco_oculto_precio);
		botonPrecio = (Button) findViewById(R.id.boton_precio);

		textoHorarios = (TextView) findViewById(R.id.texto_oculto_horarios);
		String horario = "";
		// The literal string "null" is treated the same as a null reference, and empty or
		// lone-newline text hides both the button and its text.
		if (pc.getTimeTable() != null && !pc.getTimeTable().equals("null")) {
			horario = pc.getTimeTable();
		}
		if (horario.equals("") || horario.equalsIgnoreCase("\n")) {
			botonHorario.setVisibility(View.GONE);
			textoHorarios.setVisibility(View.GONE);
		} else {
			textoHorarios.setText("\n" + horario + "\n");
		}

		textoDireccion = (TextView) findViewById(R.id.texto_oculto_direccion);
		String direccion = "";
		// Address parts are joined as street, space, number, comma, postcode; for example "Main",
		// "12", "1000" gives "Main 12, 1000". A missing street with a present number still gives
		// the non-empty " 12", so the section shows.
		if (pc.getStreets() != null && !pc.getStreets().equals("null")) {
			direccion = pc.getStreets();
		}
		if (pc.getHouseNumber() != null && !pc.getHouseNumber().equals("null")) {
			direccion += " " + pc.getHouseNumber();
		}
		if (pc.getCp() != null && !pc.getCp().equals("null")) {
			direccion += ", " + pc.getCp();
		}
		if (direccion.equals("") || direccion.equalsIgnoreCase("\n")) {
			botonDireccion.setVisibility(View.GONE);
			textoDireccion.setVisibility(View.GONE);
		} else {
			textoDireccion.setText("\n" + direccion + "\n");
		}

		textoPrecioMedio = (TextView) findViewById(R.id.texto_oculto_precio);
		String price = "";
		if (pc.getPrice() != null && !pc.getPrice().equals("null")) {
			price = pc.getPrice();
		}
		if (price.equals("") || price.equalsIgnoreCase("\n")) {
			botonPrecio.setVisibility(View.GONE);
			textoPrecioMedio.setVisibility(View.GONE);
		} else {
			textoPrecioMedio.setText("\n" + price + "\n");
		}

		marcoPills = (LinearLayout) findViewById(R.id.marco_pills);
		// The background task shows a non-cancelable progress dialog until the flipper and pills
		// are built.
		new CargarDatosAsyncTask().execute();

	}

	/**
	 * Runs on the main thread from onPostExecute, after listadoPills is filled; it inflates one
	 * pill_unit per pill, and every pill starts collapsed.
	 */
	private void construirListadoPills() {
		listadoViewsPills = new HashMap<String, View>();
		listadoViewIsShowing = new HashMap<String, Boolean>();

		for (PillsContentIn pill : listadoPills) {
			View pillView = View.inflate(this, R.layout.pill_unit, null);

			Button b = (Button) pillView.findViewById(R.id.boton_oculto_pill);
			b.setTag(pill.getId());
			// Headers over 30 characters are cut to 29 plus "...", e.g. a 40-character header
			// shows 32 characters; a 30-character header is kept whole.
			if (pill.getHeader().length() > 30) {
				b.setText(pill.getHeader().substring(0, 29) + "...");
			} else {
				b.setText(pill.getHeader());
			}

			TextView t = (TextView) pillView.findViewById(R.id.texto_oculto_pill);
			t.setText(pill.getText());

			marcoPills.addView(pillView);
			// A duplicate pill id overwrites the earlier map entries, so clicks on either button
			// then act on the last inflated view.
			listadoViewsPills.put(pill.getId(), pillView);
			listadoViewIsShowing.put(pill.getId(), false);
		}

	}

	/**
	 * The view is a pill button whose tag is a pill id; the views are updated from the current
	 * state first, and the stored state is flipped afterwards.
	 */
	public void clickPill(View view) {
		View pillView = listadoViewsPills.get(view.getTag());
		LinearLayout layoutOcultoPill = (LinearLayout) pillView
				.findViewById(R.id.marco_oculto_pill);
		Button botonPill = (Button) pillView.findViewById(R.id.boton_oculto_pill);
		if (listadoViewIsShowing.get(view.getTag())) {
			layoutOcultoPill.setVisibility(View.GONE);
			botonPill.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bt_blanco));
			botonPill.setTextColor(Color.BLACK);
		} else {
			layoutOcultoPill.setVisibility(View.VISIBLE);
			botonPill.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bt_naranja));
			botonPill.setTextColor(Color.WHITE);
		}
		// The cast is needed because getTag returns Object while the map key type is String.
		listadoViewIsShowing.put((String) view.getTag(),
				!listadoViewIsShowing.get(view.getTag()));
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Only the recipient is filled in; the chooser lets the user pick the mail app.
	 */
	public void sendMail(View view) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { poi.getEmail() });
		startActivity(Intent.createChooser(emailIntent, "Enviar email..."));
	}

	/**
	 * The dialog cannot be cancelled with the back key, so the user must choose; only "Si" goes on
	 * to place the call, and "No" just closes the dialog.
	 */
	public void phoneCall(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Atenci\u00f3n");
		builder.setMessage("Est\u00e1 a punto de realizar una llamada de tel\u00e9fono. \u00bfDesea continuar?");
		builder.setCancelable(false);
		builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				phoneCall();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		builder.show();
	}

	public void phoneCall() {
		// ACTION_CALL dials straight away without showing the dialer, which Android allows only
		// with the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + poi.getPhone()));
		startActivity(intent);
	}

	public void goToWeb(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Atenci\u00f3n");
		builder.setMessage("Est\u00e1 a punto de acceder a un contenido web. \u00bfDesea continuar?");
		builder.setCancelable(false);
		builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				goToWeb();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		builder.show();
	}

	public void goToWeb() {
		// The stored web value is prefixed with the http scheme, so it is expected to have no
		// scheme of its own.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://" + poi.getWeb()));
		startActivity(browserIntent);
	}

	public void howToGo(View view) {
		// With no known location the button does nothing; otherwise a maps directions URL is built
		// from the device position to the POI coordinates.
		Location loc = ARCore.getLocation();
		if (loc != null) {
			Intent intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?f=d&saddr="
							+ loc.getLatitude()
							+ ","
							+ loc.getLongitude()
							+ "&daddr="
							+ poi.getLatitude() + "," + poi.getLongitude()
							+ "&hl="
							+ ARCore.getCore().getConfiguration().getLanguage()
									.substring(1) + "&doflg=ptk&dirflg=w&t=m"));
			startActivity(intent);
		}
	}

	public void clickFavoritos(View view) {
		// The flag flips before the database write runs; the star icon and the toast follow only
		// when the write reports success, and a failed write flips it back.
		favorito = !favorito;
		// Branches on the value after the flip: true means the user asked to add.
		if (favorito) {
			new AddFavoritoAsyncTask().execute();
		} else {
			new DeleteFavoritoAsyncTask().execute();
		}
	}

	public void clickDatosContacto(View view) {
		if (isShowingDatosContacto) {
			layoutOcultoDatosContacto.setVisibility(View.GONE);
			botonDatosContacto.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bt_datos01));
			botonDatosContacto.setTextColor(Color.BLACK);
		} else {
			layoutOcultoDatosContacto.setVisibility(View.VISIBLE);
			botonDatosContacto.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bt_datos02));
			botonDatosContacto.setTextColor(Color.WHITE);
		}
		// Equivalent to a plain negation; the same toggle closes the other three section handlers.
		isShowingDatosContacto = !isShowingDatosContacto ? true : false;
	}

	public void clickHorarios(View view) {
		if (isShowingHorarios) {
			layoutOcultoHorarios.setVisibility(View.GONE);
			botonHorario.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bt_horario01));
			botonHorario.setTextColor(Color.BLACK);
		} else {
			layoutOcultoHorarios.setVisibility(View.VISIBLE);
			botonHorario.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bt_horario02));
			botonHorario.setTextColor(Color.WHITE);
		}
		isShowingHorarios = !isShowingHorarios ? true : false;
	}

	public void clickDireccion(View view) {
		if (isShowingDireccion) {
			layoutOcultoDireccion.setVisibility(View.GONE);
			botonDireccion.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bt_direccion01));
			botonDireccion.setTextColor(Color.BLACK);
		} else {
			layoutOcultoDireccion.setVisibility(View.VISIBLE);
			botonDireccion.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bt_direccion02));
			botonDireccion.setTextColor(Color.WHITE);
		}
		isShowingDireccion = !isShowingDireccion ? true : false;
	}

	public void clickPrecio(View view) {
		if (isShowingPrecio) {
			layoutOcultoPrecio.setVisibility(View.GONE);
			botonPrecio.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bt_precio01));
			botonPrecio.setTextColor(Color.BLACK);
		} else {
			layoutOcultoPrecio.setVisibility(View.VISIBLE);
			botonPrecio.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bt_precio02));
			botonPrecio.setTextColor(Color.WHITE);
		}
		isShowingPrecio = !isShowingPrecio ? true : false;
	}

	/**
	 * Decrements index and wraps below 0 to the last indicator; with 3 images, index 0 becomes 2.
	 * The swipe handler calls it after showPrevious().
	 */
	private int getPreviusIndex() {
		index--;
		if (index < 0) {
			index = indicator.size() - 1;
		}
		return index;
	}

	/**
	 * Increments index and wraps past the last indicator to 0; with 3 images, index 2 becomes 0.
	 * The swipe handler calls it after showNext().
	 */
	private int getNextIndex() {
		index++;
		if (index >= indicator.size()) {
			index = 0;
		}
		return index;
	}

	/**
	 * Needs listadoImagenes to be loaded first. Any exception, including a null list or a missing
	 * drawable, hides the whole image frame instead of showing a partial flipper.
	 */
	private void construirFlipper() {
		marcoFlipper = (LinearLayout) findViewById(R.id.marco_flipper);
		try {
			if (listadoImagenes.size() > 0) {
				flipper = new ViewFlipper(this);

				ScrollView scroll = (ScrollView) findViewById(R.id.scroll_view);
				// The listener sits on the scroll view and returns false, so vertical scrolling
				// still works while horizontal swipes turn images.
				scroll.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							oldTouch = event.getX();
							break;
						case MotionEvent.ACTION_UP:
							float currentX = event.getX();
							// Movement must be strictly more than 50 px: a rightward swipe calls
							// showNext and a leftward one calls showPrevious; a 50 px move does
							// nothing.
							if (oldTouch < currentX) {
								if (currentX - oldTouch > 50f) {
									flipper.setInAnimation(AnimationFactory
											.inFromLeftAnimation());
									flipper.setOutAnimation(AnimationFactory
											.outToRightAnimation());
									flipper.showNext();

									// The old dot is reset before getNextIndex changes index, so
									// this order is what moves the marker by one; with 3 images at
									// index 2, dot 2 turns naranja and dot 0 turns gris.
									ImageView indicadorActual = indicator
											.get(index);
									indicadorActual
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.naranja_sombra));

									ImageView indicadorSiguiente = indicator
											.get(getNextIndex());
									indicadorSiguiente
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.gris_sombra));
								}
							}
							if (oldTouch > currentX) {
								if (oldTouch - currentX > 50f) {
									flipper.setInAnimation(AnimationFactory
											.inFromRightAnimation());
									flipper.setOutAnimation(AnimationFactory
											.outToLeftAnimation());
									flipper.showPrevious();

									ImageView indicadorActual = indicator
											.get(index);
									indicadorActual
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.naranja_sombra));

									ImageView indicadorSiguiente = indicator
											.get(getPreviusIndex());
									indicadorSiguiente
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.gris_sombra));
								}
							}
							break;
						}
						return false;
					}
				});

				LinearLayout indicadorLayout = (LinearLayout) findViewById(R.id.indicador_flipper);
				indicator = new ArrayList<ImageView>();
				// Dots are 7x7 raw pixels with 3 px left and right margins, not density-scaled.
				LayoutParams lp = new LayoutParams(7, 7);
				lp.setMargins(3, 0, 3, 0);

				boolean isFirst = true;
				for (ImagesIn imagen : listadoImagenes) {
					ImageView imageView = new ImageView(this);
					// Resource names are derived from the file name, e.g. "Foto.JPG" lowercases to
					// "foto.jpg", loses ".jpg", and becomes "img_foto".
					String nombreImagen = "img_"
							+ imagen.getImage().toLowerCase().replace(".jpg", "");
					// getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws,
					// which the catch below turns into a hidden frame.
					int iconId = getResources().getIdentifier(nombreImagen,
							"drawable", getPackageName());
					imageView.setImageDrawable(getResources().getDrawable(iconId));
					flipper.addView(imageView);

					ImageView indicadorImagen = new ImageView(this);
					// Only the first dot gets gris_sombra, matching index 0 and the flipper's
					// first shown child.
					if (isFirst) {
						indicadorImagen.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.gris_sombra));
						isFirst = false;
					} else {
						indicadorImagen.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.naranja_sombra));
					}
					indicadorLayout.addView(indicadorImagen, lp);
					indicator.add(indicadorImagen);
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				marcoFlipper.addView(flipper, params);
			} else {
				marcoFlipper.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			marcoFlipper.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs its database reads off the main thread and hands the results to the view builders in
	 * onPostExecute.
	 */
	private class CargarDatosAsyncTask extends AsyncTask<Void, Void, Void> {
		private Dialog dialogo;

		@Override
		protected Void doInBackground(Void... params) {
			PillsBBDD pdb = PillsBBDD.getInstancia(AbertisGeoPoiInfo.this);
			pdb.open();
			listadoPills = new ArrayList<PillsContentIn>();
			ArrayList<PillsIn> pillList = pdb.getAllPillsXPoi(poi.getId());
			if (!pillList.isEmpty()) {
				PillsContentBBDD pcdb = PillsContentBBDD
						.getInstancia(AbertisGeoPoiInfo.this);
				pcdb.open();
				for (PillsIn pill : pillList) {
					PillsContentIn pillc = pcdb.getPillsContent(pill.getId());
					// Only content in language "es" is kept; a pill with no content row is
					// skipped.
					if (pillc != null && pillc.getLanguage().equals("es")) {
						listadoPills.add(pillc);
					}
				}
				pcdb.close();
			}
			pdb.close();
			ImagesBBDD ibd = ImagesBBDD.getInstancia(AbertisGeoPoiInfo.this);
			ibd.open();
			listadoImagenes = ibd.getImagesXPoi(poi.getId());
			ibd.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The flipper is built before the pills, and the dialog is dismissed only after both
			// are done.
			construirFlipper();
			construirListadoPills();
			dialogo.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread before doInBackground, so dialogo is always set
			// before onPostExecute dismisses it.
			dialogo = new ProgressDialog(AbertisGeoPoiInfo.this);
			((ProgressDialog) dialogo).setMessage("Cargando informaci\u00f3n...");
			dialogo.setCancelable(false);
			dialogo.show();
		}
	}

	/**
	 * isOk is set in the background and read in onPostExecute, whose ordering AsyncTask
	 * guarantees; on failure favorito goes back to false and the star is left unchanged.
	 */
	private class AddFavoritoAsyncTask extends AsyncTask<Void, Void, Void> {
		private Dialog dialogo;

		private boolean isOk;

		@Override
		protected Void doInBackground(Void... params) {
			FavoritosAbertisGeoPoiBBDD fdb = FavoritosAbertisGeoPoiBBDD
					.getInstancia(AbertisGeoPoiInfo.this);
			fdb.open();
			isOk = fdb.insertEntry(poi);
			fdb.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isOk) {
				botonFavoritos
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.star_delete));
				Toast.makeText(AbertisGeoPoiInfo.this,
						"'" + poi.getTitle() + "' ha sido a\u00f1adido a favoritos",
						Toast.LENGTH_SHORT).show();
			} else {
				favorito = false;
			}
			dialogo.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogo = new ProgressDialog(AbertisGeoPoiInfo.this);
			((ProgressDialog) dialogo).setMessage("Guardando en favoritos...");
			dialogo.setCancelable(false);
			dialogo.show();
		}
	}

	/**
	 * Mirrors AddFavoritoAsyncTask: on a failed delete favorito goes back to true and the star
	 * keeps its delete icon.
	 */
	private class DeleteFavoritoAsyncTask extends AsyncTask<Void, Void, Void> {
		private Dialog dialogo;
		private boolean isOk;

		@Override
		protected Void doInBackground(Void... params) {
			FavoritosAbertisGeoPoiBBDD fdb = FavoritosAbertisGeoPoiBBDD
					.getInstancia(AbertisGeoPoiInfo.this);
			fdb.open();
			isOk = fdb.deleteEntry(poi);
			fdb.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isOk) {
				botonFavoritos.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.star_add));
				Toast.makeText(
						AbertisGeoPoiInfo.this,
						"'" + poi.getTitle() + "' ha sido eliminado de favoritos",
						Toast.LENGTH_SHORT).show();
			} else {
				favorito = true;
			}
			dialogo.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogo = new ProgressDialog(AbertisGeoPoiInfo.this);
			((ProgressDialog) dialogo).setMessage("Eliminando de favoritos...");
			dialogo.setCancelable(false);
			dialogo.show();
		}
	}
}
