/*
 * Fetches, in one GET to SERVER_URI/user/{id}/contacts, the contacts of a user gathered across
 * social networks and parses them into a Contacts object.
 */
package com.velvaza.dibits2.client.api.user;

import com.velvaza.dibits2.client.api.API;
import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.contact.Contacts;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;

public class UserContactApi {

	public static Contacts getContactsFromAllSNS(int userID) throws DibitsExceptionC {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append("/user/").append(userID).append("/contacts");
		// The URL is sent as built; no API.wrapURL step or paging is applied.
		String json = DibitsHttpClient.doGet(url.toString());
		Contacts contacts = JsonEngine.parseJson(json, Contacts.class);
		return contacts;
	}

}
