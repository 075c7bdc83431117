/*
 * Holds an award's ids, type, content, sent flag and publish time; isValidToAdd requires only type
 * and content to be non-null.
 */
package com.velvaza.dibits2.client.entity.user;

import java.sql.Timestamp;

public class UserAward {

	private Integer awardID;
	private Integer eventID;
	private String type;
	private String content;
	private Boolean sent;
	private Timestamp published;

	public boolean isValidToAdd() {
		return type != null && content != null;
	}

}
