/*
 * Holds a Renren account binding: the ID plus optional access and refresh tokens. Which tokens are
 * filled depends on the constructor used, and any token not passed stays null.
 */
package com.velvaza.dibits2.client.entity.sns;

public class RenrenBean extends SNSBean {
	/**
	 * A JSON object holding this key, and no sinaID, is built as a RenrenBean by
	 * SNSBean.Deserializer.
	 */
	public static final String ID = "renrenID";

	Long renrenID;
	String renrenAccessToken;
	String renrenRefreshToken;

	public RenrenBean(Long renrenID) {
		super();
		this.renrenID = renrenID;
	}

	public RenrenBean(Long renrenID, String renrenAccessToken) {
		super();
		this.renrenID = renrenID;
		this.renrenAccessToken = renrenAccessToken;
	}

	public RenrenBean(Long renrenID, String renrenAccessToken,
			String renrenRefreshToken) {
		super();
		this.renrenID = renrenID;
		this.renrenAccessToken = renrenAccessToken;
		this.renrenRefreshToken = renrenRefreshToken;
	}

	public Long getRenrenID() {
		return renrenID;
	}

	public String getRenrenAccessToken() {
		return renrenAccessToken;
	}

	public String getRenrenRefreshToken() {
		return renrenRefreshToken;
	}

	/**
	 * The refresh token is the only field here that can change after construction.
	 */
	public void setRenrenRefreshToken(String renrenRefreshToken) {
		this.renrenRefreshToken = renrenRefreshToken;
	}

}
