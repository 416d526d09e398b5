/*
 * Parses JSON text into an instance of the given class with one shared Gson instance, rejecting
 * null or empty input with IllegalArgumentException before Gson sees it.
 */
package com.alverio.torvodex.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtils {
	private static final Gson gson = new GsonBuilder().create();

	public static <T> T fromJson(String srcJsonValue, Class<T> cls) throws Exception {
		if (TextUtils.isEmpty(srcJsonValue)) {
			throw new IllegalArgumentException("srcValue should not be null");
		}
		return gson.fromJson(srcJsonValue, cls);
	}

}
