package com.belsanex.arcore.model;

import com.belsanex.arcore.utils.Language;

import java.io.Serializable;

/**
 * Audio clip of a POI: where it is played from, its title and its text.
 */
public class GeoAudio implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String audioURL = "";
	protected String text = "";
	protected String title = "";

	/**
	 * Row label for the audio list: the title, or "Audio" and the row number when it has none.
	 */
	public String getListTitle(int position) {
		if (title.equalsIgnoreCase("")) {
			return Language.getString("audio") + " " + (position + 1);
		}
		return title;
	}

	public String getAudioURL() {
		return audioURL;
	}

	public void setAudioURL(String audioURL) {
		this.audioURL = audioURL;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
