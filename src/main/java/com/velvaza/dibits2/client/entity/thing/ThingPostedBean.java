/*
 * Pairs a ThingWithCount with a published Timestamp; the constructor stores both unchecked, so
 * either may be null, and nothing changes them later.
 */
package com.velvaza.dibits2.client.entity.thing;

import java.sql.Timestamp;

public class ThingPostedBean {

	private ThingWithCount thing;
	private Timestamp published;
	
	public ThingPostedBean(ThingWithCount thing, Timestamp published) {
		this.thing = thing;
		this.published = published;
	}

	public ThingWithCount getThing() {
		return thing;
	}

	public Timestamp getPublished() {
		return published;
	}
	
}
