/*
 * Holds a task id and name, with no accessors or constructor.
 */
package com.velvaza.dibits2.client.entity.user;

public class UserBadgeTask {

	private Integer taskID;
	private String taskName;

}
