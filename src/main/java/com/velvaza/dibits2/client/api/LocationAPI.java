/*
 * Builds GET URLs for the geo point-of-interest lookup by appending lat and lon query parameters
 * to API.SERVER_URI and the path prefix, prints each URL, fetches it with DibitsHttpClient.doGet
 * and hands the body to JsonParser.parseLocation. The two overloads differ in how the coordinates
 * arrive and whether a start-index is sent.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.conversion.json.JsonParser;
import com.velvaza.dibits2.client.entity.location.Location;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;

import java.util.ArrayList;

public class LocationAPI {
	
	private static String pre = "/location/pois/by-geo?";
	
	
	
	/**
	 * params is read as {longitude, latitude}, so {121.5, 31.2} yields lat=31.2&lon=121.5; an
	 * array shorter than two throws ArrayIndexOutOfBoundsException, and a null element is appended
	 * as the text null.
	 */
	public static ArrayList<Location> getLocationList(Double[] params)
	throws DibitsExceptionC{
		StringBuffer url = new StringBuffer();
		url.append(API.SERVER_URI).append(pre)
			.append("lat=").append(params[1])
			.append("&lon=").append(params[0]);
		System.out.println(url.toString());
		String result = DibitsHttpClient.doGet(url.toString());
		return JsonParser.parseLocation(result);
	}
	/*
	 * 添加lat,lon分页属性
	 */
	public static ArrayList<Location> getLocationList(double latitude, double longitude,int start_index)
	throws DibitsExceptionC{
		StringBuffer url = new StringBuffer();
		url.append(API.SERVER_URI).append(pre)
			.append("lat=").append(latitude)
			.append("&lon=").append(longitude)
			.append("&start-index=").append(start_index);
		System.out.println(url.toString());
		String result = DibitsHttpClient.doGet(url.toString());
		return JsonParser.parseLocation(result);
	}
}
