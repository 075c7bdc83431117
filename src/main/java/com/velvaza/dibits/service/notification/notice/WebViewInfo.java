/*
 * Detail for web_view: passes content_type and content as extras; MainActivity remains the target.
 */
package com.velvaza.dibits.service.notification.notice;

import android.content.Intent;

/**
 * 内置浏览器显示
 */
public class WebViewInfo extends Notice.WoulaInfo {
	private String content_type;
	private String content;
	
	@Override
	protected void putExtra(Intent intent) {
		intent.putExtra("type", content_type);
		intent.putExtra("content", content);
	}
}
