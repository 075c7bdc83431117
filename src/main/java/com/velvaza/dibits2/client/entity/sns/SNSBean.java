/*
 * Serves as the common base for the per-platform account bindings and names the four supported
 * platforms. Its nested Deserializer turns a JSON array of binding objects into a list of matching
 * subclasses by checking each object for a platform ID key.
 */
package com.velvaza.dibits2.client.entity.sns;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SNSBean {

	public static final String SINA = "sina";
	public static final String RENREN = "renren";
	public static final String QQ = "qq";
	public static final String DOUBAN = "douban";

	/**
	 * Builds a fresh list on every call, in the order sina, renren, qq, douban, so a caller can
	 * change it without affecting other callers.
	 */
	public static List<String> getAllSupportSNSName() {
		ArrayList<String> snsNameList = new ArrayList<String>();
		snsNameList.add(SINA);
		snsNameList.add(RENREN);
		snsNameList.add(QQ);
		snsNameList.add(DOUBAN);
		return snsNameList;
	}

	public static class Deserializer implements JsonDeserializer<List<SNSBean>> {

		@Override
		public List<SNSBean> deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			ArrayList<SNSBean> snsBeanList = new ArrayList<SNSBean>();
			JsonArray jsonArray = json.getAsJsonArray();
			JsonObject jsonObject;
			for (JsonElement jsonElement : jsonArray) {
				jsonObject = jsonElement.getAsJsonObject();
				// Keys are tried in the order sina, renren, qq, douban, and the first one found
				// wins, so an object with both sinaID and qqID becomes a SinaBean. An object with
				// none of the four keys is dropped, so an array of only unknown entries gives an
				// empty list.
				if (jsonObject.has(SinaBean.ID)) {
					snsBeanList.add(context.<SinaBean> deserialize(jsonObject,
							SinaBean.class));

				} else if (jsonObject.has(RenrenBean.ID)) {
					snsBeanList.add(context.<RenrenBean> deserialize(jsonObject,
							RenrenBean.class));

				} else if (jsonObject.has(QQBean.ID)) {
					snsBeanList.add(context.<QQBean> deserialize(jsonObject,
							QQBean.class));

				} else if (jsonObject.has(DoubanBean.ID)) {
					snsBeanList.add(context.<DoubanBean> deserialize(jsonObject,
							DoubanBean.class));
				}
			}
			return snsBeanList;
		}
	}

}
