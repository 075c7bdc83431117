/*
 * Looks up a scanned barcode for a user with one GET to
 * SERVER_URI/scan/barcode/{code}?uid={userID} and parses the reply into a TinyThing.
 */
package com.velvaza.dibits2.client.api.user;

import com.velvaza.dibits2.client.api.API;
import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.thing.TinyThing;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;

public class UserScanApi {

	// returns null when the code is unknown (empty body)
	public static TinyThing scanBarcode(int userID, String code) throws DibitsExceptionC {
		StringBuilder url = new StringBuilder();
		// The code goes into the path as given; no encoding is applied here.
		url.append(API.SERVER_URI).append("/scan/barcode/").append(code).append("?uid=").append(userID);
		String json = DibitsHttpClient.doGet(url.toString());
		TinyThing thing = JsonEngine.parseJson(json, TinyThing.class);
		return thing;
	}

}
