/*
 * Opens the URL from the "url" extra in a WebView with JavaScript and zoom, and keeps every link
 * inside the view. Load progress goes to the title bar through MyWebChromeClient, and downloads
 * are handed to whatever app handles ACTION_VIEW for the URL. The activity registers itself
 * through GlobalVariable.setActivity on create and on resume.
 */
package com.velvaza.dibits.thing2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvaza.dibits.data.GlobalVariable;

/**
 * In-app browser for the "url" extra
 */
public class WebViewActivity extends Activity {

	protected WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FEATURE_PROGRESS must be requested before setContentView, or the title-bar progress set
		// by MyWebChromeClient would not show.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		GlobalVariable.setActivity(this);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this WebView
				// instead of an outside browser.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		setContentView(webView);

		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalVariable.setActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first, and only with no history left does the activity
		// handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
