/*
 * Shows the text of the first stored route and turns each marked poi in it into a link to that
 * poi's detail screen. On a background thread, CargarRutaAbertisAsyncTask loads the first route
 * name, the route's poi entries in order and, for each entry, the poi content and the matching
 * AbertisGeoPoi. Where no poi is found it adds null, so list positions stay aligned with the
 * entries. onPostExecute passes the route text to linkifyText, which strips each <poi
 * ...>...</poi> tag pair, pairs the n-th tag with the n-th loaded poi and sets a clickable span
 * over the enclosed text. Tapping a span opens AbertisGeoPoiInfo with that poi's title and id.
 */
package com.belsanex.abertis.bcn;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belsanex.abertis.bcn.bbdd.PoisBBDD;
import com.belsanex.abertis.bcn.bbdd.PoisContentBBDD;
import com.belsanex.abertis.bcn.bbdd.PoisContentIn;
import com.belsanex.abertis.bcn.bbdd.RouteNameBBDD;
import com.belsanex.abertis.bcn.bbdd.RouteNameIn;
import com.belsanex.abertis.bcn.bbdd.RoutePoisBBDD;
import com.belsanex.abertis.bcn.bbdd.RoutePoisIn;
import com.belsanex.abertis.bcn.ra.AbertisGeoPoi;
import com.belsanex.abertis.bcn.weather.WeatherManager;
import com.belsanex.arcore.model.GeoPoi;

import java.util.ArrayList;
import java.util.Vector;

public class RutaAbertisActivity extends CustomActivity {

    private TextView subtitulo;
    /**
     * Holds one entry per route poi, in route order; the n-th tag in the route text uses the n-th
     * entry.
     */
    private ArrayList<AbertisGeoPoi> listaPois;
    /**
     * Stays null when no route is stored, which makes onPostExecute skip linkifyText.
     */
    private RouteNameIn ruta;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	setContentView(R.layout.route);
	WeatherManager.loadTopMenu(this, new Handler());
	String titulo = getIntent().getStringExtra("titulo");

	subtitulo = (TextView) this.findViewById(R.id.subtitulo);
	subtitulo.setText(titulo);

	new CargarRutaAbertisAsyncTask().execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	// ignore orientation change
	super.onConfigurationChanged(newConfig);
    }

    private class CargarRutaAbertisAsyncTask extends AsyncTask<Void, Void, Void> {

	private Dialog dialogCOP;

	@Override
	protected Void doInBackground(Void... params) {

	    listaPois = new ArrayList<AbertisGeoPoi>();

	    RouteNameBBDD rdb = RouteNameBBDD.getInstancia(RutaAbertisActivity.this);
	    rdb.open();

	    ArrayList<RouteNameIn> result1 = rdb.getAllRouteName();

	    // When no route is stored, nothing else is loaded and the text view keeps what the layout
	    // gave it.
	    if (!result1.isEmpty()) {

		// Only the first route returned is shown.
		ruta = result1.get(0);

		RoutePoisBBDD rpdb = RoutePoisBBDD.getInstancia(RutaAbertisActivity.this);
		rpdb.open();

		ArrayList<RoutePoisIn> pois = rpdb.getAllRoutePoisXRoute(ruta.getRoute());

		PoisContentBBDD pcdb = PoisContentBBDD.getInstancia(RutaAbertisActivity.this);
		pcdb.open();

		PoisBBDD pdb = PoisBBDD.getInstancia(RutaAbertisActivity.this);
		pdb.open();

		for (RoutePoisIn poi : pois) {

		    PoisContentIn pc = pcdb.getPoiContentXPoi(poi.getPoi());

		    AbertisGeoPoi abertisPoi = pdb.getAbertisGeoPoi(pc);
		    if (abertisPoi != null) {
			listaPois.add(abertisPoi);
		    } else {
			// The null placeholder keeps later pois at their positions, so tag n still matches
			// entry n.
			listaPois.add(null);
			Log.e("Poi no encontrado", poi.getPoi() + "");
		    }

		}

		rpdb.close();
		pcdb.close();
		pdb.close();

	    }

	    rdb.close();

	    return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	    super.onPostExecute(result);

	    dialogCOP.dismiss();
	    if (ruta != null) {
		linkifyText(ruta.getText());
	    }

	}

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    dialogCOP = new ProgressDialog(RutaAbertisActivity.this);
	    ((ProgressDialog) dialogCOP).setMessage("Cargando ruta...");
	    dialogCOP.setCancelable(false);
	    dialogCOP.show();
	}
    }

    /**
     * Each "<poi" needs a ">" after it and then a "</poi>", and there must be an entry in
     * listaPois for every tag, indexed by links.size(). Example: for "Ir a <poi x>Museo</poi>."
     * the tag starts at 5, and removing "<poi x>" leaves "Ir a Museo</poi>.". The end tag is then
     * found at 10, the text becomes "Ir a Museo.", and the span covers offsets 5 to 10, the word
     * "Museo".
     */
    public void linkifyText(String text) {

	Vector<MyLink> links = new Vector<MyLink>();

	// quita las etiquetas <poi ...>...</poi> y guarda la posicion de cada enlace
	for (int i = 0; i < text.length();) {

	    int helpIndex = text.indexOf("<poi", i);

	    if (helpIndex >= 0) {
		MyLink link = new MyLink();
		link.start = helpIndex;
		int index = text.indexOf(">", helpIndex);
		// Removing the opening tag shifts the rest of the text left, so the closing tag is
		// searched from helpIndex in the new text and its index becomes the link's end.
		text = text.substring(0, helpIndex) + text.substring(index + 1);
		index = text.indexOf("</poi>", helpIndex);
		link.end = index;
		// 6 is the length of "</poi>".
		text = text.substring(0, index) + text.substring(index + 6);

		link.poi = listaPois.get(links.size());

		links.add(link);

		// The next search starts at this link's end in the already stripped text, where another
		// tag may follow at once.
		i = index;
	    } else {
		i = text.length();
	    }
	}

	Log.e("LINKS SIZE", links.size() + "");

	// The spans are laid over the fully stripped text, since every start and end was recorded
	// after the tags before it had been removed.
	SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);

	for (int i = 0; i < links.size(); i++) {

	    final MyLink mylink = links.get(i);

	    // Each span captures its own final MyLink, so a click opens the poi of that link.
	    ClickableSpan myActivityLauncher = new ClickableSpan() {

		@Override
		public void onClick(View view) {
		    Intent intent = new Intent();
		    intent.putExtra("titulo", mylink.poi.getTitle());
		    intent.putExtra("poiId", mylink.poi.getId());
		    intent.setClass(RutaAbertisActivity.this, AbertisGeoPoiInfo.class);
		    startActivity(intent);
		}
	    };

	    // A poi missing from the database keeps its text, with no link.
	    if (mylink.poi != null) {
		strBuilder.setSpan(myActivityLauncher, mylink.start, mylink.end, 0);
	    }

	}

	TextView tv = (TextView) findViewById(R.id.texto_ruta);
	tv.setText(strBuilder);
	// LinkMovementMethod is what makes the ClickableSpans in the TextView respond to taps.
	tv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * start is inclusive and end is exclusive, both offsets into the stripped text; poi is the one
     * to open and is null when the database had no match.
     */
    private class MyLink {
	int start;
	int end;
	GeoPoi poi;
    }
}
