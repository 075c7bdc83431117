/*
 * Reads and writes a user's named configuration items on the server: one item by name, the list of
 * all items, and setting an item's value. Each method builds its URL from API.SERVER_URI and sends
 * it through DibitsHttpClient; reads parse the JSON reply, and the update is a credentialed PUT
 * with no body.
 */
package com.velvaza.dibits2.client.api.user;

import com.velvaza.dibits2.client.api.API;
import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.user.UserConfigItem;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserConfigApi {

	public static void updateConfigItemVal(Integer userID, String name, String val, String email, String password) throws DibitsExceptionC{
		DibitsHttpClient.doPut(buildUpdateConfigItemValURI(userID, name, val), email, password, (String) null);
	}
	
	private static String buildUpdateConfigItemValURI(Integer userID, String name, String val) throws DibitsExceptionC{
		StringBuilder url = new StringBuilder();
		// Only val goes through API.encode, since it sits in the query string; the item name is
		// appended to the path as given, e.g. user 4, item n gives /user/4/config/item/n?val= then
		// the encoded value.
		url.append(API.SERVER_URI).append("/user/").append(userID).append("/config/item/").append(name).append("?").append("val=").append(API.encode(val));
		return url.toString();
	}
	
	public static UserConfigItem getConfigItemByName(Integer userID, String itemName) throws DibitsExceptionC{
		String result = DibitsHttpClient.doGet(buildConfigItemURI(userID, itemName));
		UserConfigItem item = JsonEngine.parseJson(result, UserConfigItem.class);
		return item;
	}
	
	private static String buildConfigItemURI(Integer userID, String itemName){
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append("/user/").append(userID).append("/config/item/").append(itemName);
		return url.toString();
	}
	
	public static List<UserConfigItem> getAllConfigItems(Integer userID) throws DibitsExceptionC{
		String result = DibitsHttpClient.doGet(buildConfigItemsURI(userID));
		// TypeToken keeps the generic list type that erasure would otherwise lose.
		Type type = new TypeToken<ArrayList<UserConfigItem>>(){}.getType();
		List<UserConfigItem> items = (List<UserConfigItem>) JsonEngine.parseJson(result, type);
		return items;
	}
	
	private static String buildConfigItemsURI(Integer userID){
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append("/user/").append(userID).append("/config/items");
		return url.toString();
	}
	
}
