/*
 * Holds a thing's id and name, with no accessors or constructor.
 */
package com.velvaza.dibits2.client.entity.badge;

public class BadgeCompletedThing {

	private Integer thingID;
	private String thingName;

}
