/*
 * Singleton that records the SNS agent whose OAuth flow is running and opens WebViewActivity for
 * it. WebViewActivity reads the agent back through getCurrentSNSAgent, so oauth must set it and
 * build its request URL before the activity starts, which both overloads do in that order.
 */
package com.velvaza.dibits.oauth;

import android.app.Activity;
import android.content.Intent;

import com.velvaza.dibits.oauth.entity.AbsSNSAgent;

public class OauthManager {
	
	/**
	 * OauthActivity checks for this code in onActivityResult; the three-argument oauth lets a
	 * caller use another code.
	 */
	public static final byte REQUESTCODE_OAUTH = 1;
	private static OauthManager instance;
	
	private AbsSNSAgent currentSNSAgent;
	
	public static synchronized OauthManager getInstance(){
        if (instance == null) {
            instance = new OauthManager();
        }

        return instance;
    }

	public AbsSNSAgent getCurrentSNSAgent() {
		return currentSNSAgent;
	}
	
	public void oauth(Activity activity,AbsSNSAgent snsAgent){
		currentSNSAgent = snsAgent;
		// Must run before the launch, since WebViewActivity loads getRequestUrl as soon as it is
		// created.
		currentSNSAgent.setRequestUrl();
		Intent i = new Intent(activity,WebViewActivity.class);
		activity.startActivityForResult(i,REQUESTCODE_OAUTH);
	}
	
	public void oauth(Activity activity,AbsSNSAgent snsAgent, byte requestID){
		currentSNSAgent = snsAgent;
		currentSNSAgent.setRequestUrl();
		Intent i = new Intent(activity,WebViewActivity.class);
		activity.startActivityForResult(i,requestID);
	}
	
}
