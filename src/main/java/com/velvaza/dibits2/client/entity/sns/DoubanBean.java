/*
 * Holds a Douban account binding: a numeric ID plus a token and a token secret, all fixed by the
 * constructor. The ID constant is the JSON key SNSBean.Deserializer looks for to choose this type.
 */
package com.velvaza.dibits2.client.entity.sns;

public class DoubanBean extends SNSBean {
	public static final String ID = "doubanID";

	private Long doubanID;
	private String doubanToken;
	private String doubanTokenSecret;

	public DoubanBean(Long doubanID, String doubanToken,
			String doubanTokenSecret) {
		super();
		this.doubanID = doubanID;
		this.doubanToken = doubanToken;
		this.doubanTokenSecret = doubanTokenSecret;
	}

	public Long getDoubanID() {
		return doubanID;
	}

	public String getDoubanToken() {
		return doubanToken;
	}

	public String getDoubanTokenSecret() {
		return doubanTokenSecret;
	}

}
