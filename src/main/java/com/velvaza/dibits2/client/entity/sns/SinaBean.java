/*
 * Holds a Sina account binding: a Long ID and, with the three-argument constructor, a token and a
 * token secret. The one-argument form leaves both of these null.
 */
package com.velvaza.dibits2.client.entity.sns;

public class SinaBean extends SNSBean {
	/**
	 * This key is checked first by SNSBean.Deserializer, so it wins over any other ID key in the
	 * same object.
	 */
	public static final String ID = "sinaID";

	private Long sinaID;
	private String sinaToken;
	private String sinaTokenSecret;

	public SinaBean(Long sinaID) {
		super();
		this.sinaID = sinaID;
	}

	public SinaBean(Long sinaID, String sinaToken, String sinaTokenSecret) {
		super();
		this.sinaID = sinaID;
		this.sinaToken = sinaToken;
		this.sinaTokenSecret = sinaTokenSecret;
	}

	public Long getSinaID() {
		return sinaID;
	}

	public String getSinaToken() {
		return sinaToken;
	}

	public String getSinaTokenSecret() {
		return sinaTokenSecret;
	}

}
