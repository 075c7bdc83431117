/*
 * Holds a version number with a list of user badges, with no accessors.
 */
package com.velvaza.dibits2.client.entity.badge;

import com.velvaza.dibits2.client.entity.user.UserBadge;

import java.util.List;

public class BadgeBatch {

	private Integer version;
	private List<UserBadge> badges;

}
