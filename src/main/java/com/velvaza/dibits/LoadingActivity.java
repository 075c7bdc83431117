/*
 * Splash screen. onCreate records the screen size in GlobalVariable and opens the local
 * DatabaseHelper. Every onResume runs the base task, which loads the current user's resources in
 * the background, and on completion a message is posted 780 ms later. The handler then either
 * shows JCView once or opens MainActivity and finishes.
 */
package com.velvaza.dibits;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.main.MainActivity;
import com.velvaza.dibits.main.post.DatabaseHelper;
import com.velvaza.dibits.main.post.WoulaKV;
import com.velvaza.dibits.thing2.JCView;
import com.umeng.analytics.MobclickAgent;

public class LoadingActivity extends DibitsActivity {
	
	/**
	 * Message code for the delayed step posted by doAfterTaskComplete.
	 */
	public static final int JC_VIEW_SHOW = 0;
	
	private DatabaseHelper db;
	
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case JC_VIEW_SHOW: {
						// The flag is one-shot: "1" is overwritten with "0" before JCView is
						// shown, so the next launch goes straight on. If that write fails, the
						// user goes on to MainActivity instead.
						String value_show_hide_jc = WoulaKV.getKey(db.getReadableDatabase(), "KEY_SHOW_HIDE_JC");
						Log.e("woula", "---------- value_show_hide_jc: " + value_show_hide_jc);
						if ("1".equals(value_show_hide_jc)) {
							boolean isOK = WoulaKV.saveOrUpdate(db.getWritableDatabase(), "KEY_SHOW_HIDE_JC", "0");
							Log.e("woula", "---------- value_show_hide_jc isOK: " + isOK);
							if (isOK) {
								JCView.show(LoadingActivity.this, findViewById(R.id.bg2));
							} else {
								toLogin();
							}
						} else {
							toLogin();
						}
						break;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activityview_loading);
		
		MobclickAgent.onEvent(this, "Loading", "enterPage"); 
		
		// Stored globally because other screens read it, such as the slide-in in
		// FindFriendsActivity.
		GlobalVariable._ScreenWidth = getWindowManager().getDefaultDisplay()
				.getWidth();
		GlobalVariable._ScreenHeight = getWindowManager().getDefaultDisplay()
				.getHeight();
		
		try {
			db = new DatabaseHelper(LoadingActivity.this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen reloads resources and schedules the
		// delayed step again.
		RunTask();
	}
	
	@Override
	public void onBackPressed() {
		// do nothing
	}
	
	@Override
	protected void doTaskInBackground() {
		try {
			UserAgent.getCurrentUser().loadResource();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			this.db.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void doAfterTaskComplete() {
		handler.sendEmptyMessageDelayed(JC_VIEW_SHOW, 780);
	}

	public void toLogin() {
		Intent intent = new Intent(LoadingActivity.this,
				MainActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();//finish activity
	}
}
