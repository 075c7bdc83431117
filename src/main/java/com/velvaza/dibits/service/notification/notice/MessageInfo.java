/*
 * Message-type detail: changes only the icon, so a tap opens MainActivity without extras.
 */
package com.velvaza.dibits.service.notification.notice;

import com.velvaza.dibits.R;

/**
 * 有人给我留话了
 */
public class MessageInfo extends Notice.WoulaInfo {
	private int user_id;

	@Override
	public int getIcon() {
		return R.drawable.status_icon_message48x48;
	}
}
