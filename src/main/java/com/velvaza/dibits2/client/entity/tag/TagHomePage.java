/*
 * Holds the hot users and hot things shown on a tag's page. Each getter replaces a null list with
 * a new empty list and keeps it, so callers never get null and later calls return that same list.
 */
package com.velvaza.dibits2.client.entity.tag;

import com.velvaza.dibits2.client.entity.thing.Thing;
import com.velvaza.dibits2.client.entity.user.User;

import java.util.ArrayList;

public class TagHomePage {

	private ArrayList<User> hotUsers;
	private ArrayList<Thing> hotThings;

	public TagHomePage(ArrayList<User> hotUsers, ArrayList<Thing> hotThings) {
		super();
		this.hotUsers = hotUsers;
		this.hotThings = hotThings;
	}

	public ArrayList<User> getHotUsers() {
		if (hotUsers == null) {
			hotUsers = new ArrayList<User>();
		}
		return hotUsers;
	}

	public ArrayList<Thing> getHotThings() {
		if (hotThings == null) {
			hotThings = new ArrayList<Thing>();
		}
		return hotThings;
	}

}
