/*
 * Holds coordinates, category, address and name; only name and address are exposed.
 */
package com.velvaza.dibits2.client.entity.location;

public class Location {

	private Double lon;
	private Double lat;
	private String category;
	private String address;
	private String name;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

}
