/*
 * Shortcuts that parse JSON arrays into lists of NewsFriendsPost or Location, each passing a
 * TypeToken so JsonEngine's Gson builds the right element type.
 */
package com.velvaza.dibits2.client.conversion.json;

import com.velvaza.dibits2.client.entity.location.Location;
import com.velvaza.dibits2.client.entity.post.NewsFriendsPost;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class JsonParser {

	private JsonParser() {
	}

	public static ArrayList<NewsFriendsPost> parseFriendsPost(String json) {
		return JsonEngine.parseJson(json, new TypeToken<ArrayList<NewsFriendsPost>>(){}.getType());
	}

	public static ArrayList<Location> parseLocation(String json) {
		return JsonEngine.parseJson(json, new TypeToken<ArrayList<Location>>(){}.getType());
	}

}
