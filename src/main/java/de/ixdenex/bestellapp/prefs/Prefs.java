package de.ixdenex.bestellapp.prefs;

import android.content.Context;

import de.ixdenex.bestellapp.AppContext;
import de.ixdenex.bestellapp.util.ComplexPreferences;

public class Prefs {

	private static final String PREFERENCE_NAME = "de.staudenforum.bestell.app";
	private static Prefs instance = null;

	private ComplexPreferences complexPreferences = null;

	private Prefs() {
		initialize();
	}

	/**
	 * Synchronized so two threads cannot each create an instance. The first call needs AppContext
	 * to already return a context, because initialize reads it.
	 */
	public static synchronized Prefs getInstance() {
		if (instance == null) {
			instance = new Prefs();
		}

		return instance;
	}

	private void initialize() {
		complexPreferences = ComplexPreferences.getComplexPreferences(AppContext.getContext(), PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Saves the given object under the given key
	 * 
	 * @param key
	 *            the key that the entry will be saved by
	 * @param object
	 *            the object that will be saved
	 */
	public void saveObject(String key, Object object) {
		complexPreferences.putObject(key, object);
		// Committed after every single put, so each saveObject call is written at once rather than
		// batched with later saves.
		complexPreferences.commit();
	}

	/**
	 * Reads an object from the ComplexPreferences
	 * 
	 * @param key
	 *            the object which was saved under this key will be retrieved
	 * @param c
	 *            the class of the object that was saved
	 */
	public <T> T getObject(String key, Class<T> c) {
		return complexPreferences.getObject(key, c);
	}

}
