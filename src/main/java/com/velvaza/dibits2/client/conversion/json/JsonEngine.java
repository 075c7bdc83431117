/*
 * Wraps one shared Gson instance so callers parse and write JSON with the same settings: dates as
 * yyyy-MM-dd HH:mm:ss, a custom reader for lists of SNSBean, and a Timestamp reader that accepts
 * several date layouts through DateUtils.parseDate.
 */
package com.velvaza.dibits2.client.conversion.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.velvaza.dibits2.client.entity.sns.SNSBean;
import com.velvaza.dibits2.client.util.DateUtils;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.List;

public final class JsonEngine {

	/**
	 * A built Gson instance is thread-safe, so this single static one is shared by all calls.
	 */
	private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
			.registerTypeAdapter(new TypeToken<List<SNSBean>>() {}.getType(), new SNSBean.Deserializer())
			.registerTypeAdapter(Timestamp.class, new JsonDeserializer<Timestamp>() {
				@Override
				public Timestamp deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
					try {
						return new Timestamp(DateUtils.parseDate(json.getAsString()).getTime());
					} catch (ParseException e) {
						// A date DateUtils cannot read becomes a JsonParseException, which fails
						// the whole parse rather than leaving the field null.
						throw new JsonParseException(e);
					}
				}
			}).create();

	private JsonEngine() {
	}

	/**
	 * Serves generic targets built with TypeToken; the result is cast unchecked to whatever T the
	 * caller assigns it to.
	 */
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
