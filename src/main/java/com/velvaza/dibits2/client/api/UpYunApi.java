/*
 * Sends a GET to SERVER_URI + "/woula/photo" with the given source, plus uid when a user id is
 * given. It returns the raw reply text without parsing it.
 */
package com.velvaza.dibits2.client.api;

import static com.velvaza.dibits2.client.api.URIString.QueryParam.UID;
import static com.velvaza.dibits2.client.api.URIString.Sign.AND;
import static com.velvaza.dibits2.client.api.URIString.Sign.QUESTION;

import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;

public class UpYunApi {
	
	private static final String SLASH_WOULA_SLASH_PHOTO = "/woula/photo";
	
	private static final String SOURCE = "source=";
	
	public static String getWoulaPhotoURL(Integer userID, String source) throws DibitsExceptionC {
		
		String url = buildWoulaPhotoURL(userID, source);
		String json = DibitsHttpClient.doGet(url);
		return json;
	}

	private static String buildWoulaPhotoURL(Integer userID, String source) throws DibitsExceptionC {
		
		StringBuilder url = new StringBuilder();
		// source is appended as given. With userID 1 the query reads ?source=<source>&uid=1, and
		// uid is left out when userID is null.
		url.append(API.SERVER_URI).append(SLASH_WOULA_SLASH_PHOTO).append(QUESTION)
		   .append(SOURCE).append(source);
		
		if (userID != null) {
			url.append(AND).append(UID).append(userID);
		}
		
		return url.toString();
	}
}
