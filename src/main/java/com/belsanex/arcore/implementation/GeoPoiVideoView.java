/*
 * Plays the selected POI's video with standard media controls. A URL is streamed directly. Any
 * other name is copied from raw resources to an sdcard folder and played from there. Setup errors
 * are printed, and the back button is still set up.
 */
package com.belsanex.arcore.implementation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.R;
import com.belsanex.arcore.utils.Language;
import com.belsanex.arcore.utils.Utils;

public class GeoPoiVideoView extends Activity implements View.OnClickListener {
	
	protected VideoView mVideoView;
	protected String path = "";
	protected Button exit;
	
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    setContentView(R.layout.video_view);
	    mVideoView = (VideoView) findViewById(R.id.surface_view);
	     
	    try{
	    	String url = ARCore.getCore().getModel().getSelectedPoi().getVideo();
	    	
	    	// Any string starting with "http", "https" included, is treated as a URL.
	    	if (url.startsWith("http")){
	    		path = url;
	    	}else{
		    	// The name serves as both file name and raw resource name, e.g. "clip.mp4" plays
		    	// from /sdcard/<package>/clip.mp4.
		    	path = "/sdcard/"+ ARCore.getCore().getAppPackageName() + "/" + url;
		    	Utils.moveToSdcard(this, Utils.getResourceIdentifier(url, "raw"), url);
	    	}
	    	
	         
	        mVideoView.setVideoPath(path);
	        mVideoView.setMediaController(new MediaController(this));
	        mVideoView.requestFocus();
	        mVideoView.start();
	    }
	    catch (Exception e){
	    	e.printStackTrace();
	    }
	    
	    exit= (Button) findViewById(R.id.exit);
        exit.setOnClickListener(this);
        exit.setText(Language.getString("back"));
	}

	public void onClick(View v) {
		if (v==exit){
			this.finish();
		}
	}
}
