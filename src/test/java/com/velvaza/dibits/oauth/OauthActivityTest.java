/*
 * Robolectric tests for binding social accounts from OauthActivity. Clicking a provider opens
 * WebViewActivity; the test then feeds its WebViewClient a redirect to AbsSNSAgent.REDIRECT_URI
 * carrying tokens. It checks that the web activity finishes and that UserAPI reports the account
 * as bound. Each switch's background drawable shows whether that account is bound.
 */
package com.velvaza.dibits.oauth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvaza.dibits.App;
import com.velvaza.dibits.R;
import com.velvaza.dibits.main.MoreActivity;
import com.velvaza.dibits.oauth.entity.AbsSNSAgent;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.sns.SNSStatus;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OauthActivityTest {
	/**
	 * The resource id the background drawable was created from, used as the switch's on/off state.
	 */
	private static int switchImage(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void bindSinaThroughTheProviderRedirectThenUnbind() throws Exception {
		// The suffix, taken modulo 1e8 so it is at most 8 digits, gives a fresh user name on each
		// run.
		TinyUser me = App.user("sns" + System.nanoTime() % 100000000);
		MoreActivity more = App.open(MoreActivity.class, new Intent());
		more.findViewById(R.id.more_button_sync).performClick();
		OauthActivity oauth = (OauthActivity) App.follow(more);
		View weibo = oauth.findViewById(R.id.snsWeibo);
		assertEquals(R.drawable.more_nitifi_show_off, switchImage(weibo));

		weibo.performClick();
		// Peeking leaves the intent queued for App.follow; it is kept so the web activity's result
		// can be delivered back later.
		Intent asked = shadowOf(oauth).peekNextStartedActivity();
		WebViewActivity web = (WebViewActivity) App.follow(oauth);
		WebView page = (WebView) web.findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://api.weibo.com/oauth2/authorize"));
		WebViewClient client = shadowOf(page).getWebViewClient();
		// An error redirect must leave the page open.
		client.onPageStarted(page, AbsSNSAgent.REDIRECT_URI + "?error=access_denied", null);
		assertFalse(web.isFinishing());
		// The token comes in the fragment, and the following check makes sure it never appears in
		// the woula log tag.
		client.onPageStarted(page, AbsSNSAgent.REDIRECT_URI + "#access_token=2.00tok&expires_in=86400&uid=1234567", null);
		App.settle();
		assertTrue(web.isFinishing());
		assertFalse(ShadowLog.getLogsForTag("woula").stream().anyMatch(l -> l.msg.contains("2.00tok")));
		assertTrue(UserAPI.getUserSNSStatus(me.getID()).isSina());
		// Robolectric does not pass results between activities on its own, so the result code is
		// handed back here.
		shadowOf(oauth).receiveResult(asked, shadowOf(web).getResultCode(), null);
		assertEquals(R.drawable.more_nitifi_show_on, switchImage(weibo));

		// A second click on a bound switch unbinds the account.
		weibo.performClick();
		assertTrue(App.until(() -> switchImage(weibo) == R.drawable.more_nitifi_show_off));
		assertFalse(UserAPI.getUserSNSStatus(me.getID()).isSina());
	}

	@Test
	public void renrenDoubanAndQqRedirectsBindTheirAccounts() throws Exception {
		TinyUser me = App.user("sns" + System.nanoTime() % 100000000);
		OauthActivity oauth = App.open(OauthActivity.class, new Intent());
		int[] buttons = { R.id.snsRenren, R.id.snsDoupan, R.id.snsQQ };
		// Renren's tokens arrive in the fragment, while Douban's and QQ's arrive as query
		// parameters; the order matches the buttons.
		String[] redirects = { "#access_token=rr&refresh_token=rf&uid=7654321", "?oauth_token=db&oauth_token_secret=ds&douban_user_id=24680",
				"?oauth_token=qt&oauth_token_secret=qs&name=qqfan" };
		for (int i = 0; i < buttons.length; i++) {
			oauth.findViewById(buttons[i]).performClick();
			WebViewActivity web = (WebViewActivity) App.follow(oauth);
			WebView page = (WebView) web.findViewById(R.id.webview);
			shadowOf(page).getWebViewClient().onPageStarted(page, AbsSNSAgent.REDIRECT_URI + redirects[i], null);
			App.settle();
			// The redirect is used as the failure message, so a failed assertion names which
			// provider failed.
			assertTrue(redirects[i], web.isFinishing());
		}
		SNSStatus status = UserAPI.getUserSNSStatus(me.getID());
		assertTrue(status.isRenren() && status.isDouban() && status.isQq());
	}
}
