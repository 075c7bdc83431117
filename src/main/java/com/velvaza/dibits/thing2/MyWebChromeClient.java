package com.velvaza.dibits.thing2;

import android.app.Activity;
import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Shows the page's loading progress in its Activity's title bar and its JavaScript alerts as toasts
 */
public class MyWebChromeClient extends WebChromeClient {

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		Context context = view.getContext();
		if (context instanceof Activity) {
			((Activity) context).setProgress(newProgress * 100);
		}
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
		result.confirm();
		return true;
	}
}
