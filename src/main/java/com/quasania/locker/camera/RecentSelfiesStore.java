package com.quasania.locker.camera;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The selfies taken since the last unlock, kept in a preferences file with one key per selfie
 * file name.
 */
public class RecentSelfiesStore {

	private final SharedPreferences prefs;

	public RecentSelfiesStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public void addSelfie(String fileName) {
		prefs.edit().putBoolean(fileName, true).commit();
	}

	/**
	 * The stored file names, newest first (the names start with the date and time).
	 */
	public List<String> getSelfies() {
		List<String> names = new ArrayList<String>(prefs.getAll().keySet());
		Collections.sort(names, Collections.reverseOrder());
		return names;
	}
}
