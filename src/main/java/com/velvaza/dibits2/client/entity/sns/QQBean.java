/*
 * Holds a QQ account binding whose ID is a String, unlike the Long IDs of the other bindings. Its
 * token and secret are fixed at construction, and its ID constant marks QQ objects during
 * deserialization.
 */
package com.velvaza.dibits2.client.entity.sns;

public class QQBean extends SNSBean {

	public static final String ID = "qqID";

	private String qqID;
	private String qqToken;
	private String qqTokenSecret;

	public QQBean(String qqID, String qqToken, String qqTokenSecret) {
		super();
		this.qqID = qqID;
		this.qqToken = qqToken;
		this.qqTokenSecret = qqTokenSecret;
	}

	public String getQqID() {
		return qqID;
	}

	public String getQqToken() {
		return qqToken;
	}

	public String getQqTokenSecret() {
		return qqTokenSecret;
	}

}
