/*
 * Lists the audio clips of the model's selected POI and opens a playback screen for the tapped
 * one. One adapter both draws the rows and handles taps. A tap sends only the row position to
 * GeoPoiAudioView. The back button finishes this screen.
 */
package com.belsanex.arcore.implementation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.R;
import com.belsanex.arcore.model.GeoAudio;
import com.belsanex.arcore.utils.Language;

import java.util.List;

public class GeoPoiAudioListView extends Activity implements View.OnClickListener {
	
	protected ListView list = null;
	protected Button back=null;
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.audio_list);
        
        this.list = (ListView)this.findViewById(R.id.list);
                
        // The same adapter is set as the click listener, so rows and taps index one list.
        // getSelectedPoi must return non-null here, since getAudios is called on it.
        AudioListAdapter adapter = new AudioListAdapter(GeoPoiAudioListView.this,
        		android.R.layout.simple_list_item_1, ARCore.getCore().getModel().getSelectedPoi().getAudios());
        this.list.setOnItemClickListener(adapter);
        this.list.setAdapter(adapter);
        
        back= (Button) findViewById(R.id.exit);
        back.setText(Language.getString("back"));
        back.setOnClickListener(this);
    }
    
	private class AudioListAdapter extends ArrayAdapter<GeoAudio> implements AdapterView.OnItemClickListener
	{
		List<GeoAudio> audios = null;
		Context context = null;
		
		public AudioListAdapter(Context context, int textViewResourceId, List<GeoAudio> objects){
			super(context, textViewResourceId, objects);
			audios = objects;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			
			// A new TextView is built on every call and convertView is not used. The clip gets its
			// own position to build its title.
			TextView tt = new TextView(context);
			tt.setText(this.audios.get(position).getListTitle(position));
			tt.setTextColor(Color.BLACK);
			tt.setTextSize(20);
			tt.setPadding(5, 10, 5, 10);
			return tt;
		}
		
		/**
		 * Every row reports enabled, so every tap reaches onItemClick.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle();
			// Only the position is sent, boxed as an Integer under the "id" key, not the clip
			// itself.
			bundle.putSerializable("id", position);

			Intent intent = new Intent(context, GeoPoiAudioView.class);
			intent.putExtras(bundle);

			GeoPoiAudioListView.this.startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// Compared by reference, because only the back button is registered with this listener.
		if (v==back){
			this.finish();
		}
	}
}
