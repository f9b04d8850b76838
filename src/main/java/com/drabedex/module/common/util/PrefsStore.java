/*
 * Wraps one SharedPreferences file as a process-wide singleton. init opens the named file and its
 * single shared editor, and getInstance returns null until init has run. Every put goes through
 * that editor and commits at once, and integer lists are kept as a JSON string written with Gson.
 */
package com.drabedex.module.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * SharedPreferences wrapper
 * 
 */
public class PrefsStore {
	private static PrefsStore instance=null;

	public Context context;
	public SharedPreferences prefs;
	public SharedPreferences.Editor editor;
	
	public static synchronized PrefsStore getInstance(){
		return instance;
	}
	
	/**
	 * Calling init again replaces the instance, so code still holding the old instance keeps using
	 * the previous file and editor.
	 */
	public static void init(Context context, String ref_name, int mode) {
		instance = new PrefsStore();
		instance.context = context;
		instance.prefs = instance.context.getSharedPreferences(ref_name, mode);
		instance.editor = instance.prefs.edit();
	}

	private PrefsStore() {
	}

	
	public String getString(String key, String defaultValue) {  
		return prefs.getString(key, defaultValue);  
	}
	
	public String getString(String key) {  
		return prefs.getString(key, null);  
	}
	
	public int getInt(String key, int defaultValue) {  
		return prefs.getInt(key, defaultValue);
	}
	
	public int getInt(String key) {  
		return prefs.getInt(key, 0);
	}
	
	public PrefsStore putString(String key, String value) {
		this.editor.putString(key, value);		
		this.editor.commit();
		return this;
	}
	
	public PrefsStore putInt(String key, int value) {
		this.editor.putInt(key, value);
		this.editor.commit();
		return this;
	}

	/**
	 * A null or empty list returns without writing, so any list stored earlier under the key stays
	 * in place.
	 */
	public void putIntList(String key, List<Integer> vlist) {
		if (vlist == null || vlist.size() <= 0) {
			return;
		}
		Gson gson = new Gson();
		String value = gson.toJson(vlist);
		this.editor.putString(key, value);
		this.editor.commit();
	}
	
	/**
	 * Returns null when nothing is stored under the key; otherwise parses the JSON array that
	 * putIntList wrote.
	 */
	public List<Integer> getIntList(String key) {
		String json = instance.getString(key, null);
		if (json != null){
			Gson gson = new Gson();
			return gson.fromJson(json, new TypeToken<List<Integer>>(){}.getType());
		}
		return null;
	}
	
	
	
}
