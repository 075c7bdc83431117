// Stand-in for the Renren OAuth2 agent (see AbsSNSAgent): authorize page and redirect parsing only.
package com.velvaza.dibits.oauth.entity;

import java.util.HashMap;

public class RenRenAgent extends AbsSNSAgent {

	public RenRenAgent() {
	}

	@Override
	public String getName() {
		return "人人授权";
	}

	@Override
	protected String buildRequestUrl(String redirectUri) {
		return "https://graph.renren.com/oauth/authorize?response_type=token&display=touch&redirect_uri=" + redirectUri;
	}

	@Override
	protected boolean readToken(HashMap<String, String> params) {
		accessToken = params.get("access_token");
		refreshToken = params.get("refresh_token");
		userId = params.get("uid");
		return accessToken != null && userId != null;
	}
}
