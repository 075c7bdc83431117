package com.velvaza.dibits.thing2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * Object shown to the pages' JavaScript as "woula"
 */
public abstract class WoulaJsInterface {

	/**
	 * woula.copy(text): puts text (e.g. a coupon code) on the clipboard
	 */
	@JavascriptInterface
	public abstract void copy(String text);

	public static void copy(final Activity activity, final String text) {
		if (activity == null || text == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("woula", text));
				Toast.makeText(activity, "已复制到剪贴板：" + text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
