package com.belsanex.arcore.implementation;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.R;
import com.belsanex.arcore.model.GeoAudio;

/**
 * Plays one audio clip of the selected POI. The "id" extra is its position in the POI's audio
 * list, as GeoPoiAudioListView passes it.
 */
public class GeoPoiAudioView extends Activity implements View.OnClickListener {

	protected MediaPlayer player;
	protected View play, pause, stop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_view);

		int index = (Integer) getIntent().getSerializableExtra("id");
		GeoAudio audio = ARCore.getCore().getModel().getSelectedPoi().getAudios().get(index);

		TextView text = (TextView) findViewById(R.id.text);
		text.setText(audio.getTitle() + "\n\n" + audio.getText());

		play = findViewById(R.id.play);
		play.setOnClickListener(this);
		pause = findViewById(R.id.pause);
		pause.setOnClickListener(this);
		stop = findViewById(R.id.stop);
		stop.setOnClickListener(this);

		try {
			player = new MediaPlayer();
			player.setDataSource(audio.getAudioURL());
			player.prepare();
			player.start();
		} catch (Exception e) {
			// A clip that cannot be opened leaves the buttons without effect.
			e.printStackTrace();
			player = null;
		}
	}

	public void onClick(View v) {
		if (player == null) {
			return;
		}
		if (v == play) {
			player.start();
		} else if (v == pause) {
			player.pause();
		} else if (v == stop) {
			// Back to the start, ready for play.
			player.pause();
			player.seekTo(0);
		}
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
