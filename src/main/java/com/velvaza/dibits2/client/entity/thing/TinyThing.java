/*
 * Minimal thing identity made of a nullable ID and a name, both settable. getID satisfies IUnique
 * by returning the same thingID as getThingID, so changing the ID through setThingID also changes
 * getID.
 */
package com.velvaza.dibits2.client.entity.thing;

import com.velvaza.dibits2.client.entity.BaseEntity;
import com.velvaza.dibits2.client.entity.IUnique;

public class TinyThing extends BaseEntity implements IUnique {
	
	private Integer thingID;  	// thing's ID
	private String thingName;  	// thing's name
	
	public String getThingName() {
		return thingName;
	}

	public void setThingName(String thingName) {
		this.thingName = thingName;
	}

	public TinyThing(Integer thingID) {
		this.thingID = thingID;
	}

	/**
	 * Leaves thingID null, so getID returns null for a thing known only by name.
	 */
	public TinyThing(String thingName) {
		this.thingName = thingName;
	}

	public TinyThing(Integer thingID, String thingName) {
		this.thingID = thingID;
		this.thingName = thingName;
	}

	public Integer getThingID() {
		return thingID;
	}

	@Override
	public Integer getID() {
		return thingID;
	}

	public void setThingID(Integer thingID) {
		this.thingID = thingID;
	}

}
