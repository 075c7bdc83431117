/*
 * Runs a popup panel that shows a coupon page in a WebView. initData configures the WebView,
 * exposes a copy bridge to page scripts under the name woula, and plays a scale-up followed by a
 * background fade; the coupon link is loaded only after the animation ends. Links over http or
 * https on the coupon's host stay in the WebView, and any other link goes to an external activity.
 * After each page finishes, the progress overlay hides and the page's clientJsSupport(2) is
 * called.
 */
package com.velvaza.dibits.thing2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.WoulaAPI;

@SuppressLint("SetJavaScriptEnabled")
public class CouponLinkView extends RelativeLayout implements View.OnClickListener {

	private Activity activity;
	private String couponLink;

	private WebView webView;
	/**
	 * Set through setPopupWindow; the close button checks it for null before dismissing.
	 */
	private PopupWindow popupWindow;

	/**
	 * A single bridge instance, registered in initData under the JavaScript name woula.
	 */
	private WoulaJsObject woulaJsInterface = new WoulaJsObject();

	private WoulaAPI.APIProgressBar apiProgressBar = new WoulaAPI.APIProgressBar() {
		@Override
		public void showProgressBar() {
			findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
		}

		@Override
		public void hideProgressBar() {
			findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
		}
	};

	public CouponLinkView(Context context) {
		super(context);
	}

	public CouponLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CouponLinkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initData(Activity activity, String link) { // 初始化优惠券链接view的数据
		try {
			this.activity = activity;
			this.couponLink = link;
			webView = (WebView) findViewById(R.id.webView);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			// Page scripts call the bridge as woula.copy, which forwards the text to
			// WoulaJsInterface.copy with this panel's activity.
			webView.addJavascriptInterface(woulaJsInterface, "woula");
			webView.setWebViewClient(new WoulaWebViewClient());
			webView.setWebChromeClient(new MyWebChromeClient());

			final View thing2_add_buy_link_black_bg = findViewById(R.id.thing2_add_buy_link_black_bg);
			thing2_add_buy_link_black_bg.setVisibility(View.GONE);
			findViewById(R.id.couponlink_button_close).setOnClickListener(this);

			// Pivots at the centre in both directions over 280 ms, unlike the add-link panel,
			// which pivots 20% down from the top.
			ScaleAnimation scaleAnimation = new ScaleAnimation( 0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(280);
			scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					thing2_add_buy_link_black_bg.setVisibility(View.VISIBLE);
					AlphaAnimation alphaAnimation = new AlphaAnimation(0.2F,1.0F);
					alphaAnimation.setDuration(120);
					alphaAnimation
							.setInterpolator(new AccelerateDecelerateInterpolator());
					thing2_add_buy_link_black_bg
							.startAnimation(alphaAnimation);
					// The page starts loading only after the scale and the start of the fade, so
					// it loads into a fully shown panel.
					webView.loadUrl(couponLink);
				}
			});
			startAnimation(scaleAnimation);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.couponlink_button_close:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	private class WoulaJsObject extends WoulaJsInterface {
		@Override
		public void copy(String copy) {
			WoulaJsInterface.copy(CouponLinkView.this.activity, copy);
		}
	}

	private class WoulaWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri target = Uri.parse(url);
			// A link to the same host with different letter case over https stays in the WebView;
			// another host or a non-http scheme goes to ACTION_VIEW. If the coupon link has no
			// host, host is null and every URL goes outside.
			String host = Uri.parse(couponLink).getHost();
			String scheme = target.getScheme();
			if (host != null && host.equalsIgnoreCase(target.getHost())
					&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
				view.loadUrl(url);
			} else {
				try {
					// If no app can handle the intent, Android throws ActivityNotFoundException,
					// which is printed, and the current page stays.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, target));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			// Returning true in both branches tells the WebView that the app has handled the URL
			// itself.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The same overlay is shown for each page start and hidden when the page finishes.
			apiProgressBar.showProgressBar();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			apiProgressBar.hideProgressBar();
			Log.e("woula", "doOnload: " + url);
			// Runs after every finished page and calls the page's clientJsSupport function with 2.
			webView.loadUrl("javascript: clientJsSupport(2);");
		}

	}

}
