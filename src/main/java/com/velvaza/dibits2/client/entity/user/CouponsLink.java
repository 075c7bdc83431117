/*
 * Serializable holder for one link string, kept in a protected field so subclasses and classes in
 * this package can read it directly, besides the getter and setter.
 */
package com.velvaza.dibits2.client.entity.user;

import java.io.Serializable;

public class CouponsLink implements Serializable {

	private static final long serialVersionUID = -4362398048179624849L;
	
	protected String myCouponsLink;

	/**
	 * @return myCouponsLink
	 */
	public String getMyCouponsLink() {
		return myCouponsLink;
	}

	/**
	 * @param fullName The myCouponsLink to set.
	 */
	public void setMyCouponsLink(String fullName) {
		this.myCouponsLink = fullName;
	}
	
}
