/*
 * Builds a full-screen screen showing a title and category from the launching intent, a four-image
 * slideshow with a row of dots under it, and a text block filled from the first stored
 * tourist-info record's description. construirFlipper creates the flipper children and the dots
 * together, and the field index ties them: the dot at indicator.get(index) is grey and every other
 * dot is orange. Swipes and the play toggle both move the flipper, and each move shifts index and
 * recolours two dots. CargarDatosAsyncTask loads the text off the UI thread while a progress
 * dialog covers the screen.
 */
package com.belsanex.abertis.bcn;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belsanex.abertis.bcn.animation.AnimationFactory;
import com.belsanex.abertis.bcn.bbdd.TouristInfoBBDD;
import com.belsanex.abertis.bcn.bbdd.TouristInfoIn;
import com.belsanex.abertis.bcn.weather.WeatherManager;

import java.util.ArrayList;

public class LaCiudadADNActivity extends CustomActivity {


	/**
	 * Set once in onCreate from the "titulo" and "categoria" intent extras.
	 */
	private TextView subtitulo;
	private TextView categoria;

	private ViewFlipper flipper;
	/**
	 * True while automatic flipping runs; reproduccion inverts it and starts or stops the flipper
	 * to match.
	 */
	private boolean idReproduciendo;
	private LinearLayout marcoFlipper;

	/**
	 * One dot per flipper child, added in the same order, so position n here stands for child n.
	 */
	private ArrayList<ImageView> indicator;

	/**
	 * X of the last ACTION_DOWN, compared with the ACTION_UP X to tell the swipe direction.
	 */
	private float oldTouch;

	/**
	 * Position of the grey dot; getNextIndex and getPreviusIndex keep it in 0..size-1. It starts
	 * at 0 because the first dot is built grey.
	 */
	private int index = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		idReproduciendo = false;

		// The layout must be in place before the findViewById calls here and in construirFlipper.
		setContentView(R.layout.laciudad_historia);
		WeatherManager.loadTopMenu(LaCiudadADNActivity.this, new Handler());
		String titulo = this.getIntent().getStringExtra("titulo");
		String cat = this.getIntent().getStringExtra("categoria");
		subtitulo = (TextView) findViewById(R.id.subtitulo);
		subtitulo.setText(titulo);
		categoria = (TextView) findViewById(R.id.categoria);
		categoria.setText(cat);

		construirFlipper();

		new CargarDatosAsyncTask().execute();



	}

	/**
	 * The View argument is ignored; this only forwards to the no-argument toggle.
	 */
	public void reproduccion (View view) {
		reproduccion();

	}

	/**
	 * Starting sets a 3000 ms interval and right-to-left animations. A later swipe replaces those
	 * animations, and autoplay keeps whichever pair was set last.
	 */
	public void reproduccion () {
		if (!idReproduciendo) {
			idReproduciendo = true;
			flipper.setFlipInterval(3000);
			flipper.setInAnimation(AnimationFactory.inFromRightAnimation());
			flipper.setOutAnimation(AnimationFactory.outToLeftAnimation());
			flipper.startFlipping();
		}
		else {
			idReproduciendo = false;
			flipper.stopFlipping();
		}
	}

	/**
	 * Equal down and up X, such as a tap without movement, matches neither branch and changes
	 * nothing. The method returns false in every case.
	 */
	public boolean onTouchEvent(MotionEvent touchevent) 
	{
		switch (touchevent.getAction()) 
		{
		case MotionEvent.ACTION_DOWN: 
		{
			oldTouch = touchevent.getX();
			break;
		}
		case MotionEvent.ACTION_UP: 
		{
			float currentX = touchevent.getX();

			// Finger moved right: shows the next child, and showNext moves the grey dot forward
			// one place.
			if (oldTouch < currentX) 
			{ 

				flipper.setInAnimation(AnimationFactory.inFromLeftAnimation());
				flipper.setOutAnimation(AnimationFactory.outToRightAnimation());
				flipper.showNext();
			}

			// Finger moved left: shows the previous child and moves the grey dot back one place.
			if (oldTouch > currentX) 
			{
				flipper.setInAnimation(AnimationFactory.inFromRightAnimation());
				flipper.setOutAnimation(AnimationFactory.outToLeftAnimation());
				flipper.showPrevious();
				// Reverse of the showNext override: the current dot turns orange, then index steps
				// back with wrap and that dot turns grey.
				ImageView i = indicator.get(index);
				i.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.naranja_sombra));
				i = indicator.get(getPreviusIndex());
				i.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.gris_sombra));
			}
			break;
		}
		}
		return false;
	}

	/**
	 * Changes the field itself, so call it once per move; with four dots, index 0 wraps to 3.
	 */
	private int getPreviusIndex() {
		index--;
		if (index < 0) {
			index = indicator.size() - 1;
		}
		return index;
	}

	/**
	 * Changes the field itself; with four dots, index 3 wraps to 0.
	 */
	private int getNextIndex() {
		index++;
		if (index >= indicator.size()) {
			index = 0;
		}
		return index;
	}

	private void construirFlipper() {

		// Swipes and automatic playback both go through showNext, so the grey dot follows either.
		flipper = new ViewFlipper(this) {
			@Override
			public void showNext() {
				// The view switches first, then the old dot turns orange and the dot at the new
				// index from getNextIndex turns grey.
				super.showNext();
				ImageView i = indicator.get(index);
				i.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.naranja_sombra));
				i = indicator.get(getNextIndex());
				i.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.gris_sombra));
			}
		};

		LinearLayout indicadorLayout = (LinearLayout) findViewById(R.id.indicador_flipper);
		indicator = new ArrayList<ImageView>();

		// A single 7x7 pixel size with 3 px left and right margins is shared by all four dots.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(7, 7);
		lp.setMargins(3, 0, 3, 0);

		// Each slide pairs an image child with a dot; only the first dot starts grey, matching
		// index 0.
		ImageView v1 = new ImageView(LaCiudadADNActivity.this);
		v1.setImageDrawable(getResources().getDrawable(R.drawable.d1));
		flipper.addView(v1);
		ImageView i1 = new ImageView(LaCiudadADNActivity.this);
		i1.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.gris_sombra));
		indicadorLayout.addView(i1, lp);
		indicator.add(i1);

		ImageView v2 = new ImageView(LaCiudadADNActivity.this);
		v2.setImageDrawable(getResources().getDrawable(R.drawable.d2));
		flipper.addView(v2);
		ImageView i2 = new ImageView(LaCiudadADNActivity.this);
		i2.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.naranja_sombra));
		indicadorLayout.addView(i2, lp);
		indicator.add(i2);

		ImageView v3 = new ImageView(LaCiudadADNActivity.this);

		v3.setImageDrawable(getResources().getDrawable(R.drawable.d3));
		flipper.addView(v3);
		ImageView i3 = new ImageView(LaCiudadADNActivity.this);
		i3.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.naranja_sombra));
		indicadorLayout.addView(i3, lp);
		indicator.add(i3);

		ImageView v4 = new ImageView(LaCiudadADNActivity.this);
		v4.setImageDrawable(getResources().getDrawable(R.drawable.d4));
		flipper.addView(v4);
		ImageView i4 = new ImageView(LaCiudadADNActivity.this);
		i4.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.naranja_sombra));
		indicadorLayout.addView(i4, lp);
		indicator.add(i4);

		marcoFlipper = (LinearLayout) findViewById(R.id.marco_flipper);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// The flipper is made in code, so it is added to the marco_flipper container and fills it.
		marcoFlipper.addView(flipper, params);

	}

	/**
	 * AsyncTask runs onPreExecute, then doInBackground on a worker thread, then onPostExecute on
	 * the UI thread, so dialogCOP exists before it is dismissed.
	 */
	public class CargarDatosAsyncTask extends AsyncTask<Void, Void, Void> {
		private Dialog dialogCOP;
		private ArrayList<TouristInfoIn> listaInfo;

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread: opens the shared database instance and reads every record
			// into listaInfo for onPostExecute.
			TouristInfoBBDD touristBD = TouristInfoBBDD.getInstancia(LaCiudadADNActivity.this);
			touristBD.open();
			listaInfo = touristBD.getAllTouristInfo();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			TextView texto = (TextView)findViewById(R.id.campo_texto);
			// Expects at least one record; only the first record's description is shown.
			texto.setText(listaInfo.get(0).getDescription());
			dialogCOP.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogCOP = new ProgressDialog(LaCiudadADNActivity.this);
			((ProgressDialog)dialogCOP).setMessage("Cargando datos...");
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			dialogCOP.setCancelable(false);
			dialogCOP.show();
		}

	}

}
