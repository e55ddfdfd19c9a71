/*
 * Mutable holder for one language's content of a pill: a header, a text and an audio value, tied
 * to its pill by a String. Every field is plain text, null until set, and passed through
 * unchanged.
 */
package com.belsanex.abertis.bcn.bbdd;

/**
 * Contenido de una píldora en un idioma (tabla pills_content).
 */
public class PillsContentIn {

	private String id;
	private String pill;
	private String header;
	private String text;
	/**
	 * Held as text only; this class neither opens nor checks it.
	 */
	private String audio;
	private String language;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPill() {
		return pill;
	}

	public void setPill(String pill) {
		this.pill = pill;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
