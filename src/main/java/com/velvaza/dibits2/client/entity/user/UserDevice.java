/*
 * A user's device token, exposed read-only; nothing here sets it.
 */
package com.velvaza.dibits2.client.entity.user;

public class UserDevice {

	private String token;

	public String getToken() {
		return token;
	}

}
