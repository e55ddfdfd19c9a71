/*
 * Shows the current temperature and a weather icon in an activity's top bar, and refreshes them on
 * request. Tapping the temperature asks the user to allow a data connection. On yes, a background
 * thread runs WeatherParser, which fills the shared static Weather state, and then posts all view
 * work back through the given Handler. updateWeather only reads Weather, so it shows whatever the
 * last successful parse stored and leaves the views untouched while the code is still -1.
 */
package com.belsanex.abertis.bcn.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.abertis.bcn.R;
import com.belsanex.arcore.utils.Utils;

public class WeatherManager {

	/**
	 * Shows the cached values at once without fetching. The Handler is where the fetch thread's
	 * results are posted to touch views, so it has to run on the UI thread.
	 */
	public static void loadTopMenu(final Activity act,final Handler h){
		final TextView weatherText = (TextView) act.findViewById(R.id.top_temperature);
		final ImageView weatherIcon = (ImageView) act.findViewById(R.id.top_weather);
		updateWeather(weatherText, weatherIcon);
		
		weatherText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				askWeather(act,h,weatherText,weatherIcon);
			}

		});
	}
	
	public static void askWeather(final Activity act,final Handler h,final TextView weatherText,final ImageView weatherIcon){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setMessage(act.getResources().getString(R.string.allow_data_connection))
		       .setNegativeButton(act.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int id) {}
		       })
		       .setPositiveButton(act.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int id) {
						// The dialog is cancelled in the finally block, so it closes whether the
						// parse succeeds, leaves the code at -1, or throws.
						final Dialog d = ProgressDialog.show(act, null, act.getResources().getString(R.string.loading));
						Thread th = new Thread() {
							public void run() {
								try{
									new WeatherParser(act).parse();
									// A failed fetch throws into the catch below; a feed
									// without a condition leaves the code at -1.
									if(Weather.getCode()==-1){
										h.post(new Runnable() {

											public void run() {
												Toast.makeText(act,"Error al conectar con el servidor", Toast.LENGTH_SHORT).show();
											}
										});
									}else{
										h.post(new Runnable() {

											public void run() {
												updateWeather(weatherText, weatherIcon);
											}

										});
									}
								}catch (Exception e) {
									e.printStackTrace();
									h.post(new Runnable() {

										public void run() {
											Toast.makeText(act,"Error al conectar con el servidor", Toast.LENGTH_SHORT).show();
										}
									});
								}finally{
									// Posted after any toast or update runnable, so the Handler's
									// queue runs those first and then dismisses the dialog.
									h.post(new Runnable(){

										public void run() {
											d.cancel();
										}
										
									});
								}
							}
						};
						th.start();
		    	   }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	public static void updateWeather(TextView weatherText,ImageView weatherIcon){
		// A code of -1 means no condition has been parsed yet, so the views keep what they already
		// show.
		if(Weather.getCode()>-1){
			weatherText.setText(Weather.getTemperature()+"º");
			// The icon is chosen by name, so code 32 maps to the drawable named w32, and the text
			// shows the temperature with a degree sign, such as 18º.
			weatherIcon.setImageResource(Utils.getResourceIdentifier("w"+Weather.getCode(), "drawable"));
		}
	}
}
