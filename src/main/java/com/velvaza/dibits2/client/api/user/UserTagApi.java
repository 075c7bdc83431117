/*
 * Reads and modifies a user's interest tags at SERVER_URI/user/{id}/interest-tags and fetches
 * hobby tag suggestions. Reads are plain GETs parsed by JsonEngine. A modification serializes the
 * whole tag list to JSON and sends it by PUT with the user's email and password.
 */
package com.velvaza.dibits2.client.api.user;

import com.velvaza.dibits2.client.api.API;
import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.tag.TagHobby;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserTagApi {

	private static final String SLASH_USER_SLASH = "/user/";
	private static final String SLASH_INTEREST_TAGS = "/interest-tags";

	public static ArrayList<Tag> getInterestTags(int userID) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(buildInterestTagsURL(userID));
		Type type = new TypeToken<ArrayList<Tag>>(){}.getType();
		ArrayList<Tag> tags = JsonEngine.parseJson(json, type);
		return tags;
	}

	public static void modifyInterestTags(Integer userID, String email, String password, List<Tag> tags) throws DibitsExceptionC {
		// The list is sent as one JSON array; Gson skips null fields by default, so a Tag built
		// from only a name or only an id sends just that field.
		String json = JsonEngine.generateJson(tags);
		DibitsHttpClient.doPut(buildInterestTagsURL(userID), email, password, json);
	}

	/**
	 * Takes an Integer so the boxed id from modifyInterestTags passes straight through; the int
	 * from getInterestTags is autoboxed.
	 */
	private static String buildInterestTagsURL(Integer userID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append(SLASH_INTEREST_TAGS);
		return url.toString();
	}

	public static List<TagHobby> tagsSuggestForHobby(int userID) throws DibitsExceptionC {
		StringBuilder url = new StringBuilder();
		// Here the user goes in as a uid query parameter, not as a path segment.
		url.append(API.SERVER_URI).append("/tags/suggest/hobby?uid=").append(userID);
		String json = DibitsHttpClient.doGet(url.toString());
		Type type = new TypeToken<ArrayList<TagHobby>>(){}.getType();
		List<TagHobby> tags = JsonEngine.parseJson(json, type);
		return tags;
	}

}
