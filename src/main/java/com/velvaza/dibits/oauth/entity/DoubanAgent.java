// Stand-in for the Douban OAuth1 agent (see AbsSNSAgent): authorize page and redirect parsing only.
package com.velvaza.dibits.oauth.entity;

import java.util.HashMap;

public class DoubanAgent extends AbsSNSAgent {

	public DoubanAgent() {
	}

	@Override
	public String getName() {
		return "豆瓣授权";
	}

	@Override
	protected String buildRequestUrl(String redirectUri) {
		return "https://www.douban.com/service/auth/authorize?oauth_callback=" + redirectUri;
	}

	/**
	 * Any redirect counts: while it carries no token yet, oauth.WebViewActivity loads it again
	 */
	@Override
	protected boolean readToken(HashMap<String, String> params) {
		token = params.get("oauth_token");
		tokenSecret = params.get("oauth_token_secret");
		userId = params.get("douban_user_id");
		return true;
	}
}
