/*
 * Mutable holder for a single visitor id, null until set.
 */
package com.velvaza.dibits2.client.entity.user;

public class Visitor {
	private Integer visitorID;

	public Integer getVisitorID() {
		return visitorID;
	}

	public void setVisitorID(Integer visitorID) {
		this.visitorID = visitorID;
	}
}
