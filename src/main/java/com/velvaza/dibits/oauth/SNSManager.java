/*
 * Singleton keeping an authorization state per service in an array indexed by the SNSBean.SNS_FROM
 * codes, plus a growing list of client-library SNS beans.
 */
package com.velvaza.dibits.oauth;

import java.util.ArrayList;

public class SNSManager {
	private static SNSManager instance;

	private ArrayList<com.velvaza.dibits2.client.entity.sns.SNSBean> snsBeans;

	// indexed by SNSBean.SNS_FROM values
	private SNSBean[] snsList;

	public static synchronized SNSManager getInstance() {
		if (instance == null) {
			instance = new SNSManager();
		}

		return instance;
	}

	public SNSManager() {
		snsBeans = new ArrayList<com.velvaza.dibits2.client.entity.sns.SNSBean>();
		// The array order SINA, RENREN, QQ, DOUBAN matches codes 0 to 3, so snsList[from] finds
		// the right bean; any other code throws ArrayIndexOutOfBoundsException.
		snsList = new SNSBean[] { new SNSBean(SNSBean.SNS_FROM.SINA),
				new SNSBean(SNSBean.SNS_FROM.RENREN), new SNSBean(SNSBean.SNS_FROM.QQ),
				new SNSBean(SNSBean.SNS_FROM.DOUBAN) };
	}

	public void addSNSBean(com.velvaza.dibits2.client.entity.sns.SNSBean bean) {
		// Appends without checking for duplicates; getSnsBeans returns this same list, not a copy.
		snsBeans.add(bean);
	}

	public ArrayList<com.velvaza.dibits2.client.entity.sns.SNSBean> getSnsBeans() {
		return snsBeans;
	}

	public void setSyncFrom(byte from) {
		setOauthFrom(from, SNSBean.SNS_State.SYNC);
	}

	public void setOauthFrom(byte from, byte state) {
		this.snsList[from].setState(state);
	}

	public boolean isOauthFrom(byte from) {
		// Both AUTH and SYNC count as authorized; e.g. after setSyncFrom(QQ), isOauthFrom(2) and
		// isOauthSync(2) are both true.
		return this.snsList[from].getState() != SNSBean.SNS_State.UNAUTH;
	}

	public boolean isOauthSync(byte from) {
		return this.snsList[from].getState() == SNSBean.SNS_State.SYNC;
	}
}
