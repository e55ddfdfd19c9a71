/*
 * Shows one POI in full: title, subtitle, HTML text, distance, category icons, an image gallery
 * and web, phone, audio and video buttons. The POI is the model's selected one unless the
 * launching intent carries a "poi" id, which is then looked up in ARCore.getPois(). A button is
 * disabled when its data is empty. Pressing back starts the AR screen before the default back
 * handling runs.
 */
package com.belsanex.arcore.implementation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.R;
import com.belsanex.arcore.model.Category;
import com.belsanex.arcore.model.GeoImage;
import com.belsanex.arcore.model.GeoPoi;
import com.belsanex.arcore.model.ModelManager;
import com.belsanex.arcore.utils.Language;
import com.belsanex.arcore.utils.Utils;

import java.util.List;

public class GeoPoiDetailView extends Activity implements View.OnClickListener {
	
	protected Gallery gallery;
	protected Button web,phone,audio,video;
	protected GeoPoi p;
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.poi_detail);
        // This is the default when there is no "poi" extra; an id extra replaces it below.
        p = ARCore.getCore().getModel().getSelectedPoi();
		
		Bundle b = getIntent().getExtras();
        if (b!=null){
        	String poiId = b.getString("poi");
            if (poiId!=null){
            	// This only changes which POI this screen shows. The model's selection changes
            	// only when a button is clicked.
            	p = ModelManager.searchPoiById(ARCore.getPois(), poiId);
            }
        }

        TextView tv = (TextView)findViewById(R.id.title);
        tv.setText(p.getTitle());
        tv = (TextView)findViewById(R.id.subtitle);
        tv.setText(p.getSubtitle());
        tv = (TextView)findViewById(R.id.text);
        // The POI text is HTML and is rendered as styled text, not shown as markup.
        tv.setText(Html.fromHtml(p.getText()));
        tv = (TextView)findViewById(R.id.distance);
        tv.setText(Utils.getDistanceToString(p.getDistance()));
        
        LinearLayout icons = (LinearLayout)findViewById(R.id.icons);
        // Each category in the POI's tree with a loadable icon adds a 30x30 image. getImage is
        // called with link false, once to test and once to set. For a remote icon the first call
        // starts a download and returns null, so that icon is skipped until the download has
        // stored it.
        List<Category> cats = p.getCategoriesTree();
        for (int i=0;i<cats.size();i++){
        	if (cats.get(i).getIcon()!=null && cats.get(i).getIcon().getImage(this, false)!=null ){
                ImageView image = new ImageView(this);
                image.setImageDrawable(cats.get(i).getIcon().getImage(this, false));
                image.setLayoutParams( new android.view.ViewGroup.LayoutParams(30,30));
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                image.setPadding(2, 2, 2, 2);
                icons.addView(image);
        	}
        }
        
        gallery = (Gallery) GeoPoiDetailView.this.findViewById(R.id.gallery);
        // Gallery cells are 230x230. Images load with link false, so a remote image shows empty
        // until its background download stores it.
        gallery.setAdapter(new GalleryAdapter(this, p.getImages(), 230));
        
        web= (Button) findViewById(R.id.web);
        web.setOnClickListener(this);
        web.setText(Language.getString("web"));
        // The web, phone and video strings must be non-null, since equalsIgnoreCase is called on
        // them. The audio list may be null or empty.
        if (p.getWeb().equalsIgnoreCase("")) web.setEnabled(false);
        phone= (Button) findViewById(R.id.phone);
        phone.setOnClickListener(this);
        phone.setText(Language.getString("phone"));
        if (p.getPhone().equalsIgnoreCase("")) phone.setEnabled(false);
        audio= (Button) findViewById(R.id.audio);
        audio.setOnClickListener(this);
        audio.setText(Language.getString("audio"));
        if (p.getAudios()==null || p.getAudios().size()==0) audio.setEnabled(false);
        video= (Button) findViewById(R.id.video);
        video.setOnClickListener(this);
        video.setText(Language.getString("video"));
        if (p.getVideo().equalsIgnoreCase("")) video.setEnabled(false);
    }
    
    private class GalleryAdapter extends BaseAdapter
    {
    	private Context mContext;
    	List<GeoImage> images = null;
    	int size = 0;
    	public GalleryAdapter(Context c, List<GeoImage> im, int size) {
    		mContext = c;
    		images = im;
    		this.size = size;
        }
    	public int getCount() {
			return images.size();
		}
		/**
		 * getItem returns the position itself, not the image.
		 */
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is made per call; convertView is not reused.
			ImageView i = new ImageView(mContext);
		   	i.setImageDrawable(this.images.get(position).getImage(GeoPoiDetailView.this, false));
	        i.setLayoutParams(new Gallery.LayoutParams(size,size));
	        i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	        // fully transparent white
	        i.setBackgroundColor(0x00FFFFFF);
	        return i;
		}
    }
    
	
	@Override
	public void onClick(View v) {
		// The web, audio and video screens show the selected POI, so this one is selected first.
		ARCore.getCore().getModel().setSelectedPoi(p);
		// Buttons are told apart by reference, since all four share this listener.
		if (v==web){
	    	Intent intent = new Intent(this, GeoWebView.class);
	    	startActivity(intent);
		}else if (v==phone){
			// The number is put after "tel:" unchanged, and ACTION_VIEW passes it to whichever app
			// handles that scheme.
			startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse( "tel:" + this.p.getPhone() )));
        }else if (v==audio){
	    	Intent intent = new Intent(this, GeoPoiAudioListView.class);
	    	startActivity(intent);
        }else if (v==video){
	    	Intent intent = new Intent(this, GeoPoiVideoView.class);
	    	startActivity(intent);
        }
	}
	
	public boolean onKeyDown (int keyCode, KeyEvent event){
		// Back launches the AR screen, and super.onKeyDown still runs afterwards, so the default
		// back handling also happens.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			ARCore.startAR(this);
		}
		return super.onKeyDown(keyCode, event);
	}

}
