package com.melbeno.db;

/**
 * The chosen language, the single row of t_Language.
 */
public class Language {

	private int id;
	private int language;

	public void setId(int id) {
		this.id = id;
	}

	public void setLanguage(int language) {
		this.language = language;
	}
}
