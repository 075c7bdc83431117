/*
 * Shows whether the user's Sina, Renren, Douban and QQ accounts are linked, and lets each button
 * link or unlink its service. On create, a background WoulaAPI call loads the SNSStatus flags. A
 * tap on a linked service sends a delete request through APIHandler. A tap on an unlinked one
 * starts the OAuth web flow through OauthManager, and onActivityResult sets that flag on success.
 * Every path ends in initData, which paints each button on or off from the shared status field.
 */
package com.velvaza.dibits.oauth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaAPI;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.oauth.entity.DoubanAgent;
import com.velvaza.dibits.oauth.entity.QQAgent;
import com.velvaza.dibits.oauth.entity.RenRenAgent;
import com.velvaza.dibits.oauth.entity.SinaAgent;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.sns.SNSStatus;

public class OauthActivity extends WoulaActivity implements View.OnClickListener {
	/**
	 * Request codes passed to WoulaAPI.api and switched on in APIHandler; the non-delete service
	 * codes 2, 4, 6 and 8 are also the values written to index and matched as literals in
	 * onActivityResult.
	 */
	public static final int API_SNS_STATUS = 1;
	public static final int API_SNS_WEIBO = 2;// sina
	public static final int API_SNS_WEIBO_DEL = 3;
	public static final int API_SNS_RENREN = 4;// renren
	public static final int API_SNS_RENREN_DEL = 5;
	public static final int API_SNS_DOUPAN = 6;// douban
	public static final int API_SNS_DOUPAN_DEL = 7;
	public static final int API_SNS_QQ = 8;// qq
	public static final int API_SNS_QQ_DEL = 9;

	/**
	 * Per-service linked flags; null until the status request returns, and replaced by an
	 * all-false SNSStatus in onActivityResult, apiSuccess or apiFail if still null.
	 */
	private SNSStatus status;
	private WoulaAPI api;
	/**
	 * Shows or hides the full-screen progress overlay; passed to each WoulaAPI call and also shown
	 * by hand before the OAuth web flow starts.
	 */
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
	private Button snsWeibo;
	private Button snsRenren;
	private Button snsDoupan;
	private Button snsQQ;
	private int index;// the API_SNS_* constant of the last clicked service
	/**
	 * Lets onResume skip hiding the overlay on the first resume, while the status request started
	 * in onCreate may still be showing it.
	 */
	private boolean isFirstResume = true;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.oauth_main);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		snsWeibo = (Button) OauthActivity.this.findViewById(R.id.snsWeibo);
		snsRenren = (Button) OauthActivity.this.findViewById(R.id.snsRenren);
		snsDoupan = (Button) OauthActivity.this.findViewById(R.id.snsDoupan);
		snsQQ = (Button) OauthActivity.this.findViewById(R.id.snsQQ);
		snsWeibo.setOnClickListener(this);
		snsRenren.setOnClickListener(this);
		snsDoupan.setOnClickListener(this);
		snsQQ.setOnClickListener(this);
		// A listener makes the overlay consume taps, which reach onClick's default branch and do
		// nothing, so the service buttons under it cannot be pressed.
		OauthActivity.this.findViewById(R.id.apiProgressBarView)
				.setOnClickListener(this);

		// Starts the status load; APIHandler.apiSuccess then paints the buttons, or apiFail paints
		// them all off.
		api = WoulaAPI.api(new APIHandler(), this, API_SNS_STATUS,
				apiProgressBar);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		try {
			// Only the request code used by OauthManager's two-argument oauth is handled; a
			// cancelled flow returns without RESULT_OK and leaves status unchanged.
			if (requestCode == OauthManager.REQUESTCODE_OAUTH) {
				if (resultCode == RESULT_OK) {
					if (status == null) {
						status = new SNSStatus(false, false, false, false);
					}
					// index holds the service of the last tap, e.g. 6 after a Douban tap, so a
					// successful return sets the Douban flag.
					switch (index) {
					case 2:
						status.setSina(true);
						break;
					case 4:
						status.setRenren(true);
						break;
					case 6:
						status.setDouban(true);
						break;
					case 8:
						status.setQq(true);
						break;
					default:
						break;
					}
					initData();
				}
			}
		} catch (Throwable e) {
				e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.snsWeibo:
				// Remembered so onActivityResult knows which flag to set once the web flow returns
				// RESULT_OK.
				index = 2;
				if (status.isSina()) {// delete
					api = WoulaAPI.api(new APIHandler(), this, API_SNS_WEIBO_DEL,
							apiProgressBar);
				} else {// authorize
					// Shown before the web flow starts; onResume hides it when this activity comes
					// back.
					apiProgressBar.showProgressBar();
					OauthManager.getInstance().oauth(this, new SinaAgent());
				}
				break;
			case R.id.snsRenren:
				index = 4;
				if (status.isRenren()) {
					api = WoulaAPI.api(new APIHandler(), this, API_SNS_RENREN_DEL,
							apiProgressBar);
				} else {
					apiProgressBar.showProgressBar();
					OauthManager.getInstance().oauth(this, new RenRenAgent());
				}
				break;
			case R.id.snsDoupan:
				index = 6;
				if (status.isDouban()) {
					api = WoulaAPI.api(new APIHandler(), this, API_SNS_DOUPAN_DEL,
							apiProgressBar);
				} else {
					apiProgressBar.showProgressBar();
					OauthManager.getInstance().oauth(this, new DoubanAgent());
				}
				break;
			case R.id.snsQQ:
				index = 8;
				if (status.isQq()) {
					api = WoulaAPI.api(new APIHandler(), this, API_SNS_QQ_DEL,
							apiProgressBar);
				} else {
					apiProgressBar.showProgressBar();
					OauthManager.getInstance().oauth(this, new QQAgent());
				}
				break;

			default:
				break;
			}
		} catch (Throwable e) {			
				e.printStackTrace();

		}
	}
	
	public void back(View v){
		finish();
	}

	

	@Override
	protected void onDestroy() {
		// Only the latest request is held, because each call replaces api, so earlier requests are
		// not cancelled here.
		if (api != null) {
			api.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return from WebViewActivity and hides the overlay shown before the OAuth
		// launch.
		if (!isFirstResume) {
			apiProgressBar.hideProgressBar();
		}
		isFirstResume = false;
	}

	/**
	 * Background work and callbacks for every request; api() does the network call and apiSuccess
	 * or apiFail update status and repaint.
	 */
	private class APIHandler extends WoulaAPI {
		@Override
		public void api() throws Throwable {
			// api here is the inherited value compared against the API_SNS_* codes; the status
			// code stores the server's flags, and each delete code unlinks one service by name
			// using the current user's credentials.
			switch (api) {
			case API_SNS_STATUS:
				status = UserAPI.getUserSNSStatus(UserAgent.getCurrentUser()
						.getID());
				break;
			case API_SNS_WEIBO_DEL:
				UserAPI.deleteUserSNS(UserAgent.getCurrentUser().getEmail(),
						UserAgent.getCurrentUser().getPWD(), UserAgent
								.getCurrentUser().getID(), "sina");
				break;
			case API_SNS_RENREN_DEL:
				UserAPI.deleteUserSNS(UserAgent.getCurrentUser().getEmail(),
						UserAgent.getCurrentUser().getPWD(), UserAgent
								.getCurrentUser().getID(), "renren");
				break;
			case API_SNS_DOUPAN_DEL:
				UserAPI.deleteUserSNS(UserAgent.getCurrentUser().getEmail(),
						UserAgent.getCurrentUser().getPWD(), UserAgent
								.getCurrentUser().getID(), "douban");
				
				break;
			case API_SNS_QQ_DEL:
				UserAPI.deleteUserSNS(UserAgent.getCurrentUser().getEmail(),
						UserAgent.getCurrentUser().getPWD(), UserAgent
								.getCurrentUser().getID(), "qq");
				break;
			default:
				break;
			}

		}

		@Override
		public void apiSuccess() {
			try {
				if (status == null) {
					status = new SNSStatus(false, false, false, false);
				}
				// The status code falls through to default and only repaints; each delete code
				// turns its own flag off before the repaint.
				switch (api) {
				case API_SNS_WEIBO_DEL:
					status.setSina(false);
					break;
				case API_SNS_RENREN_DEL:
					status.setRenren(false);
					break;
				case API_SNS_DOUPAN_DEL:
					status.setDouban(false);
					break;
				case API_SNS_QQ_DEL:
					status.setQq(false);
					break;
				default:
					break;
				}
				initData();
			} catch (Throwable e) {
					e.printStackTrace();

			}

		}
		
		@Override
		public void apiFail() {
			super.apiFail();
			try {
				// A failed load or delete still repaints, with all buttons off if no status was
				// ever loaded.
				if (status == null) {
					status = new SNSStatus(false, false, false, false);
				}
				
				initData();
			} catch (Throwable e) {
					e.printStackTrace();

			}
		}

	}

	/**
	 * Maps each flag to the on or off drawable; it needs status to be non-null and all four
	 * buttons bound by onCreate.
	 */
	private void initData() {
		try {
			if (status.isSina()) {
				snsWeibo.setBackgroundResource(R.drawable.more_nitifi_show_on);
			} else {
				snsWeibo.setBackgroundResource(R.drawable.more_nitifi_show_off);
			}
			if (status.isRenren()) {
				snsRenren.setBackgroundResource(R.drawable.more_nitifi_show_on);
			} else {
				snsRenren
						.setBackgroundResource(R.drawable.more_nitifi_show_off);
			}

			if (status.isDouban()) {
				snsDoupan.setBackgroundResource(R.drawable.more_nitifi_show_on);
			} else {
				snsDoupan
						.setBackgroundResource(R.drawable.more_nitifi_show_off);
			}
			if (status.isQq()) {
				snsQQ.setBackgroundResource(R.drawable.more_nitifi_show_on);
			} else {
				snsQQ.setBackgroundResource(R.drawable.more_nitifi_show_off);
			}
		} catch (Throwable e) {				
				e.printStackTrace();
		}
	}

}
