/*
 * Holds one shared instance, built when the class loads, that hands out the SharedPreferences file
 * name for push settings.
 */
package com.velvaza.dibits.xmpp;

/**
 * 推送(XMPP)配置
 */
public class XmppConfig {
	// 推送设置(通知、声音、振动开关)保存的SharedPreferences文件名
	private static final String CONFIG_PERSISTENT_FILE = "woula_xmpp_config";

	private static final XmppConfig instance = new XmppConfig();

	private XmppConfig() {
	}

	/**
	 * Never returns null and needs no locking, since the instance is a static final field.
	 */
	public static XmppConfig getInstance() {
		return instance;
	}

	public String getConfigPersistentFile() {
		return CONFIG_PERSISTENT_FILE;
	}
}
