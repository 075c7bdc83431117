// Stand-in for the Sina Weibo OAuth2 agent (see AbsSNSAgent): authorize page and redirect parsing only.
package com.velvaza.dibits.oauth.entity;

import java.util.HashMap;

public class SinaAgent extends AbsSNSAgent {

	public SinaAgent() {
	}

	@Override
	public String getName() {
		return "新浪授权";
	}

	@Override
	protected String buildRequestUrl(String redirectUri) {
		return "https://api.weibo.com/oauth2/authorize?response_type=token&display=mobile&redirect_uri=" + redirectUri;
	}

	@Override
	protected boolean readToken(HashMap<String, String> params) {
		accessToken = params.get("access_token");
		userId = params.get("uid");
		return accessToken != null && userId != null;
	}
}
