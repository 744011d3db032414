/*
 * Stores and reads one JSON string through ACache under a fixed key, so every write and read uses
 * the same entry.
 */
package com.valdenia.family.controller;

import android.content.Context;

import simplecache.ACache;

/** The family feed's last reply from the server, shown when the network fails. */
public class MessageCache {
	/**
	 * Fixed, so there is one entry shared by all callers.
	 */
	private static final String KEY = "familyMessage";

	public MessageCache() {
	}

	/** The cached JSON text, or null when nothing is cached. */
	public String readFromCache(Context context) {
		return ACache.get(context).getAsString(KEY);
	}

	public void writeInCache(String json, Context context) {
		ACache.get(context).put(KEY, json);
	}
}
