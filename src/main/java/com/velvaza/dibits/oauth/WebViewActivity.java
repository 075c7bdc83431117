/*
 * Runs the OAuth sign-in page for the SNS agent currently selected in OauthManager inside a
 * fullscreen WebView. When the agent recognises a page URL, the activity builds an SNS bean from
 * that agent's credentials and uploads it to the current user's account in the background.
 * onCreate calls init, which clears cookies, cache and history and then loads the agent's request
 * URL. onPageStarted does the URL check, and its AsyncTask finishes the activity, setting
 * RESULT_OK only when the upload returns without an exception.
 */
package com.velvaza.dibits.oauth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.sns.DoubanBean;
import com.velvaza.dibits2.client.entity.sns.QQBean;
import com.velvaza.dibits2.client.entity.sns.RenrenBean;
import com.velvaza.dibits2.client.entity.sns.SinaBean;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

public class WebViewActivity extends WoulaActivity {
	/**
	 * Kept so the AsyncTask's onPostExecute can set the result on this activity and finish it.
	 */
	private WebViewActivity activity;

	private WebView webView;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity = this;
		GlobalVariable.setActivity(this);
		init();
	}

	/**
	 * Closes without calling setResult, so the caller gets the default canceled result.
	 */
	public void back(View v){
		finish();
	}
	
	/**
	 * Passes each download URL to an ACTION_VIEW intent so another app handles it; any Throwable,
	 * such as no app matching the intent, is logged and shown as a short toast.
	 */
	private class CustomDownloadListener2 implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Throwable e) {
					e.printStackTrace();
				Toast.makeText(WebViewActivity.this, "页面显示出现错误！",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setDownloadListener(new CustomDownloadListener2());
		webView.setWebViewClient(new webViewClient());
		// Starts cookie sync and drops session cookies, then clears cache and history, so an
		// earlier login session is not reused on the authorization page.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
		webView.clearCache(true);
		webView.clearHistory();

		// Requires OauthManager to already hold a current agent.
		url = OauthManager.getInstance().getCurrentSNSAgent().getRequestUrl();
		webView.loadUrl(url);
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("woula", "--- 1 url: " + url.split("[?#]")[0]);
			// Every link is loaded in this same WebView, and returning true tells the WebView that
			// the app has handled the navigation.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any SSL error cancels that load instead of proceeding.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.e("woula", "--- 2 url: " + url.split("[?#]")[0]);
			// checkUrl decides whether this URL ends the flow; the credentials read below are then
			// taken from the agent, not from the URL.
			boolean isGetAccessToken = OauthManager.getInstance()
					.getCurrentSNSAgent().checkUrl(url);

			if (isGetAccessToken) {
				// For this agent with no token yet, the page is loaded again and nothing is
				// uploaded.
				if (OauthManager.getInstance().getCurrentSNSAgent().getName() == "豆瓣授权"
						&& OauthManager.getInstance().getCurrentSNSAgent()
								.getToken() == null) {
					webView.loadUrl(url);
				} else {
					// If no name below matches, a plain SNSBean is uploaded.
					com.velvaza.dibits2.client.entity.sns.SNSBean snsBean = new com.velvaza.dibits2.client.entity.sns.SNSBean();
					if (OauthManager.getInstance().getCurrentSNSAgent()
							.getName().equals("新浪授权")) {
						// parseLong needs getUserId to be a decimal string; the Sina bean gets the
						// access token and null as its third argument.
						snsBean = new SinaBean(Long
								.parseLong(OauthManager.getInstance()
										.getCurrentSNSAgent().getUserId()),
								OauthManager.getInstance()
										.getCurrentSNSAgent().getAccessToken(),
								null);

					} else if (OauthManager.getInstance().getCurrentSNSAgent()
							.getName().equals("腾讯授权")) {
						// QQ keeps the user id as a string and uses a token and secret pair.
						snsBean = new QQBean(OauthManager.getInstance()
								.getCurrentSNSAgent().getUserId(),
								OauthManager.getInstance()
										.getCurrentSNSAgent().getToken(),
								OauthManager.getInstance()
										.getCurrentSNSAgent().getTokenSecret());
					} else if (OauthManager.getInstance().getCurrentSNSAgent()
							.getName().equals("人人授权")) {
						// Renren sends both the access token and the refresh token.
						snsBean = new RenrenBean(Long
								.parseLong(OauthManager.getInstance()
										.getCurrentSNSAgent().getUserId()),
								OauthManager.getInstance()
										.getCurrentSNSAgent().getAccessToken(),
								OauthManager.getInstance()
										.getCurrentSNSAgent()
										.getRefreshToken());
					} else if (OauthManager.getInstance().getCurrentSNSAgent()
							.getName().equals("豆瓣授权")) {
						snsBean = new DoubanBean(Long
								.parseLong(OauthManager.getInstance()
										.getCurrentSNSAgent().getUserId()),
								OauthManager.getInstance()
										.getCurrentSNSAgent().getToken(),
								OauthManager.getInstance()
										.getCurrentSNSAgent().getTokenSecret());
					}
					// Final copy so the anonymous AsyncTask can capture it.
					final com.velvaza.dibits2.client.entity.sns.SNSBean bean = snsBean;
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							try {
								// Runs off the UI thread, using the current user's email, password
								// and id.
								UserAPI.modifyUserSNS(
										UserAgent.getCurrentUser().getEmail(),
										UserAgent.getCurrentUser().getPWD(),
										UserAgent.getCurrentUser().getID(), bean);
								return true;
							} catch (DibitsExceptionC e) {
								e.printStackTrace();
								return false;
							}
						}

						@Override
						protected void onPostExecute(Boolean bound) {
							// The activity finishes whether or not the upload succeeded.
							if (bound)
								activity.setResult(Activity.RESULT_OK);
							activity.finish();
						}
					}.execute();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			Log.e("woula", "--- 3 url: " + url.split("[?#]")[0]);

		}
	}

}
