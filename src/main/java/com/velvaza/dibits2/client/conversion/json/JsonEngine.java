package com.velvaza.dibits2.client.conversion.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public final class JsonEngine {

	private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	private JsonEngine() {
	}

	public static <T> T parseJson(String json, Type type) {
		return GSON.fromJson(json, type);
	}

	public static <T> T parseJson(String json, Class<T> cls) {
		return GSON.fromJson(json, cls);
	}

	public static String generateJson(Object obj) {
		return GSON.toJson(obj);
	}

}
