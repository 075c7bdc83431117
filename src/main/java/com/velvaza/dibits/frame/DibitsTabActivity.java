/*
 * TabActivity base that, when created, gives DibitsHttpClient the current user if none is set yet.
 * It also registers itself in GlobalVariable on create and on resume, and sends MobclickAgent the
 * matching resume and pause calls.
 */
package com.velvaza.dibits.frame;

import android.app.TabActivity;
import android.os.Bundle;
import android.util.Log;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.umeng.analytics.MobclickAgent;

/**
 * TabActivity版的WoulaActivity
 */
public class DibitsTabActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			if (DibitsHttpClient.isNotUserIDLoader()) {
				DibitsHttpClient.setUserIDLaoder(UserAgent.getCurrentUser());
				Log.e("woula", "DibitsHttpClient.setUserIDLaoder: " + DibitsHttpClient.getUserIDLoader());
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		MobclickAgent.onError(this);
		GlobalVariable.setActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers again because another Activity may have replaced the global one while this one
		// was paused.
		GlobalVariable.setActivity(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
