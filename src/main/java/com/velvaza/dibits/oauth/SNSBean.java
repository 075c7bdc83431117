/*
 * Holds one social service's source code and its authorization state, which starts as unauthorized
 * and can be set to any SNS_State value.
 */
package com.velvaza.dibits.oauth;

public class SNSBean {
	public static class SNS_FROM {
		/**
		 * Values 0 to 3 double as indexes into SNSManager's snsList, so their order must match
		 * that array.
		 */
		public static final byte SINA = 0x00;
		public static final byte RENREN = 0x01;
		public static final byte QQ = 0x02;
		public static final byte DOUBAN = 0x03;
	}

	public static final class SNS_State {
		public static final byte SYNC = 0x00;// 同步
		public static final byte AUTH = 0x01;// 已经授权
		public static final byte UNAUTH = 0x02;// 未授权
	}

	private byte from;
	private byte state;

	public SNSBean(byte from) {
		super();
		this.from = from;
		this.state = SNS_State.UNAUTH;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public byte getState() {
		return state;
	}

	public byte getFrom() {
		return this.from;
	}

}
