/*
 * Activity that loads the selected POI's web address into its WebView when it is created.
 */
package com.belsanex.arcore.implementation;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.R;

/**
 * Shows the web page of the selected POI.
 */
public class GeoWebView extends Activity {

	protected WebView web;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);

		web = (WebView) findViewById(R.id.webview);
		// Reads the selection from the shared ARCore model, so a POI must already be selected
		// before this screen starts.
		web.loadUrl(ARCore.getCore().getModel().getSelectedPoi().getWeb());
	}
}
