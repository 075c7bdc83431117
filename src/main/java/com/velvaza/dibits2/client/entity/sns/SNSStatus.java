/*
 * Records, with one flag each, which of the four third-party platforms are in use.
 */
package com.velvaza.dibits2.client.entity.sns;

/**
 * 第三方平台
 * 
 */
public class SNSStatus {
	private boolean sina;
	private boolean renren;
	private boolean douban;
	private boolean qq;

	public SNSStatus(boolean sina, boolean renren, boolean douban, boolean qq) {
		super();
		this.sina = sina;
		this.renren = renren;
		this.douban = douban;
		this.qq = qq;
	}

	/**
	 * Replaces all four flags at once. Arguments go in the order sina, renren, douban, qq,
	 * matching the constructor. This differs from the qq-before-douban order of
	 * SNSBean.getAllSupportSNSName, so take care when passing values in list order.
	 */
	public void set(boolean sina, boolean renren, boolean douban, boolean qq) {
		this.sina = sina;
		this.renren = renren;
		this.douban = douban;
		this.qq = qq;
	}

	public boolean isSina() {
		return sina;
	}

	public void setSina(boolean sina) {
		this.sina = sina;
	}

	public boolean isRenren() {
		return renren;
	}

	public void setRenren(boolean renren) {
		this.renren = renren;
	}

	public boolean isDouban() {
		return douban;
	}

	public void setDouban(boolean douban) {
		this.douban = douban;
	}

	public boolean isQq() {
		return qq;
	}

	public void setQq(boolean qq) {
		this.qq = qq;
	}

}
