// Stand-in for the Tencent QQ Weibo OAuth1 agent (see AbsSNSAgent): authorize page and redirect parsing only.
package com.velvaza.dibits.oauth.entity;

import java.util.HashMap;

public class QQAgent extends AbsSNSAgent {

	public QQAgent() {
	}

	@Override
	public String getName() {
		return "腾讯授权";
	}

	@Override
	protected String buildRequestUrl(String redirectUri) {
		return "https://open.t.qq.com/cgi-bin/authorize?oauth_callback=" + redirectUri;
	}

	@Override
	protected boolean readToken(HashMap<String, String> params) {
		token = params.get("oauth_token");
		tokenSecret = params.get("oauth_token_secret");
		userId = params.get("name");
		return token != null && tokenSecret != null;
	}
}
