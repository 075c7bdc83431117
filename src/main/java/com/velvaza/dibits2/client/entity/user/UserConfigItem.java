/*
 * Holds one name and value pair of strings, with no accessors.
 */
package com.velvaza.dibits2.client.entity.user;

public class UserConfigItem {

	private String name;
	private String val;

}
