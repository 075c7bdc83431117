/*
 * Builds a menu screen that opens other screens, toggles a per-user notification preference kept
 * in a local database, and shows counts of unread notifications and private messages. onCreate
 * reads the stored preference into the tag of moreNitifiShow and points every button at one shared
 * click listener. onResume starts a NotifyCountAPI background task that fetches notice counts and
 * a coupon link into fields, and its onPostExecute writes them to the screen through
 * setNotifyCount. onPause cancels a task still running, and onDestroy closes the database helper
 * opened in onCreate.
 */
package com.velvaza.dibits.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.WoulaEnterActivity;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.User.UserDetailActivity;
import com.velvaza.dibits.main.post.DatabaseHelper;
import com.velvaza.dibits.main.post.NotifiUtil;
import com.velvaza.dibits.more.AboutActivity;
import com.velvaza.dibits.more.AppsActivity;
import com.velvaza.dibits.more.notification.NotificationMainActivity;
import com.velvaza.dibits.oauth.OauthActivity;
import com.velvaza.dibits.thing2.WebViewActivity;
import com.velvaza.dibits2.client.api.NoticeApi;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.notice.NoticeMeta;
import com.velvaza.dibits2.client.entity.user.CouponsLink;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

public class MoreActivity extends WoulaActivity{

	
	private Button notificationButton;
	private Button feedbackButton;
	private Button aboutButton;
	private Button logoutButton;
	private Button changeInfoButton;
	private Button syncButton;
	private Button findFriendsButton;
	/**
	 * Its tag holds the current preference as a Boolean, and the click handler reads it to decide
	 * which way to flip.
	 */
	private Button moreNitifiShow;
	/**
	 * Opened in onCreate, used for both the read and the write of the preference, and closed in
	 * onDestroy.
	 */
	private DatabaseHelper db;
	private TextView notificationText;
	private TextView messageText;

	// 优惠券
	private String myCouponsLink;
	/**
	 * Written by doInBackground on a worker thread and read by setNotifyCount on the UI thread
	 * after the task ends.
	 */
	private CouponsLink couponsLink;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		GlobalVariable.setActivity(this);
		
		MobclickAgent.onEvent(this, "More", "enterPage");
		
		// 消息通知
		moreNitifiShow = (Button) findViewById(R.id.moreNitifiShow);
		db = new DatabaseHelper(this);
		
		try{
			// A stored value of "0" means notifications are hidden. Any other value, including
			// null, counts as on, because "0".equals never throws on null. If the query or the
			// user lookup throws, the tag is never set.
			String willShow = NotifiUtil.queryUserNitifiShow(db.getReadableDatabase(), UserAgent.getCurrentUser().getID());
			if("0".equals(willShow)){
				moreNitifiShow.setTag(false);
				moreNitifiShow.setBackgroundResource(R.drawable.more_nitifi_show);
			}else{
				moreNitifiShow.setTag(true);
				moreNitifiShow.setBackgroundResource(R.drawable.more_nitifi_show_on);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		
		notificationText = (TextView) findViewById(R.id.notificationText);
		messageText = (TextView) findViewById(R.id.messageText);
		
		findFriendsButton = (Button) findViewById(R.id.more_button_findfriends);
		findFriendsButton.setOnClickListener(clickListener);
		moreNitifiShow.setOnClickListener(clickListener);

		notificationButton = (Button) findViewById(R.id.more_button_notification);
		notificationButton.setOnClickListener(clickListener);
		
		View messageButton = findViewById(R.id.more_button_message);
		messageButton.setOnClickListener(clickListener);

		syncButton = (Button) findViewById(R.id.more_button_sync);
		syncButton.setOnClickListener(clickListener);

		changeInfoButton = (Button) findViewById(R.id.more_button_change);
		changeInfoButton.setOnClickListener(clickListener);

		aboutButton = (Button) findViewById(R.id.more_button_about);
		aboutButton.setOnClickListener(clickListener);

		feedbackButton = (Button) findViewById(R.id.more_button_feedback);
		feedbackButton.setOnClickListener(clickListener);

		logoutButton = (Button) findViewById(R.id.more_button_account);
		logoutButton.setOnClickListener(clickListener);

		View appTabButton = findViewById(R.id.more_apps);
		appTabButton.setOnClickListener(clickListener);
		
		View myCouponsLinkButton = findViewById(R.id.more_button_myCouponsLink);
		myCouponsLinkButton.setOnClickListener(clickListener);
	}

	/**
	 * Has the public void name(View) form that a layout onClick attribute calls, and simply closes
	 * this screen.
	 */
	public void back(View view) {
		finish();
	}
	/**
	 * Called from onPreExecute and undone by hideProgressBar from onPostExecute, so all three
	 * indicators show only while a fetch is running.
	 */
	public void showProgressBar(){
		findViewById(R.id.apiProgressBar).setVisibility(View.VISIBLE);
		findViewById(R.id.apiProgressBar2).setVisibility(View.VISIBLE);
		findViewById(R.id.apiProgressBar3).setVisibility(View.VISIBLE);
	}
	public void hideProgressBar(){
		findViewById(R.id.apiProgressBar).setVisibility(View.GONE);
		findViewById(R.id.apiProgressBar2).setVisibility(View.GONE);
		findViewById(R.id.apiProgressBar3).setVisibility(View.GONE);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.more_button_findfriends:
				Intent findFriendsIntent = new Intent(MoreActivity.this, UserSearchActivity.class);
				startActivity(findFriendsIntent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
				
			case R.id.moreNitifiShow:
				// 消息通知
				boolean isShow = (Boolean) moreNitifiShow.getTag();
				Log.e("woula", "moreNitifiShow: "+isShow);
				String willShow = "1";
				try {
					if (!isShow) {
						NotifiUtil.updateUsersNotifi(db.getWritableDatabase(), UserAgent.getCurrentUser().getID(), willShow);
						moreNitifiShow.setTag(true);
						moreNitifiShow.setBackgroundResource(R.drawable.more_nitifi_show_on);
						
						// Only turning them on makes the main activity reload notifications right
						// away, and only if that activity still exists.
						if(MainActivity.mainActivity != null){
							MainActivity.mainActivity.loadNotifications();
						}
					} else {
						willShow = "0";
						NotifiUtil.updateUsersNotifi(db.getWritableDatabase(), UserAgent.getCurrentUser().getID(), willShow);
						moreNitifiShow.setTag( false );
						moreNitifiShow.setBackgroundResource(R.drawable.more_nitifi_show);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
				
			case R.id.more_button_notification:
				Intent notificationIntent = new Intent(MoreActivity.this, NotificationMainActivity.class);
				startActivity(notificationIntent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;

			case R.id.more_button_message:
				Intent messageIntent = new Intent(MoreActivity.this,MessageAllActivity.class);
				startActivity(messageIntent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;

			case R.id.more_button_sync:
				Intent syncIntent = new Intent(MoreActivity.this, OauthActivity.class);
				startActivity(syncIntent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;

			case R.id.more_button_change:
				Intent userDetailIntent = new Intent(MoreActivity.this,UserDetailActivity.class);
				userDetailIntent.putExtra("userID", UserAgent.getCurrentUser().getID());
				userDetailIntent.putExtra("edit", true);
				startActivity(userDetailIntent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;

			case R.id.more_button_about:
				Intent aboutIntent = new Intent(MoreActivity.this, AboutActivity.class);
				startActivity(aboutIntent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;

			case R.id.more_button_feedback:
				UMFeedbackService.openUmengFeedbackSDK(MoreActivity.this);
				break;

			case R.id.more_apps:
				Intent appsIntent = new Intent(MoreActivity.this, AppsActivity.class);
				startActivity(appsIntent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;

			case R.id.more_button_account:
				
				// Asks for confirmation first. The negative button has a null listener, so it only
				// dismisses the dialog.
				new AlertDialog.Builder(MoreActivity.this).setTitle("提示").setMessage("确定切换账号？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try{
									// Clears the current user's data, opens the entry screen, then
									// finishes both MainActivity and this screen so that Back
									// cannot return to the old account's screens.
									UserAgent.getCurrentUser().clearMyData();
									
									Intent logoutIntent = new Intent(MoreActivity.this, WoulaEnterActivity.class);
									startActivity(logoutIntent);
									overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

									if (MainActivity.mainActivity != null) {
										MainActivity.mainActivity.finish();
									}
									MoreActivity.this.finish();
								}catch(Throwable e){
									e.printStackTrace();
								}
							}
						}).setNegativeButton("取 消", null).show();
				
				break;
			case R.id.more_button_myCouponsLink://优惠券
				// The link only arrives through setNotifyCount after a fetch has finished, so taps
				// before that, or when the server gave no link, do nothing.
				if(myCouponsLink != null){
					Intent couponsIntent = new Intent(MoreActivity.this, WebViewActivity.class);
					couponsIntent.putExtra("url", myCouponsLink);
					startActivity(couponsIntent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		try{
			UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
			// A new task is made on every resume because an AsyncTask instance can only be
			// executed once.
			api = new NotifyCountAPI();
			api.execute();
		}catch(Throwable e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try{
			// cancel(true) interrupts a fetch still in progress, and a cancelled AsyncTask does
			// not run onPostExecute. Clearing the field stops a second cancel on a task that is
			// already gone.
			if(api != null){
				api.cancel(true);
				api = null;
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	private NoticeMeta noticeData;
	@Override
	protected void onDestroy() {
		// The helper is closed before super.onDestroy, and any error while closing is only
		// printed.
		try{db.close();}catch(Throwable e){e.printStackTrace();}
		super.onDestroy();
	}

	/**
	 * Runs on the UI thread from onPostExecute. The notification figure is the sum of four counts:
	 * for example, 2 new followers, 1 reply, 0 replies at me and 3 posts at me give "通知(6)". The
	 * message count is shown on its own.
	 */
	public void setNotifyCount() {
		try {
			int count = 0;
			if(noticeData != null){
				count = noticeData.getNewFollowerCount()
						+ noticeData.getReplyCount() + noticeData.getReplyAtMeCount()
						+ noticeData.getPostAtMeCount();
			}
			Log.e("woula", "--------- 通知("+count+") 私信("+noticeData.getMessageCount()+")");
			notificationText.setText("通知(" + count + ")");
			messageText.setText("私信("+noticeData.getMessageCount()+")");
			
			// Copies the fetched link into the string the click listener reads. If no coupon
			// object has been fetched, the earlier link is kept.
			if(couponsLink != null){
				myCouponsLink = couponsLink.getMyCouponsLink();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	private NotifyCountAPI api;
	private class NotifyCountAPI extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Fetches only for a positive user ID. Otherwise both fields keep their earlier
				// values, which are null on the first run.
				if(UserAgent.getCurrentUser().getID() > 0){
					noticeData = NoticeApi.getNoticeMetaInfoResource(UserAgent.getCurrentUser().getID());
					couponsLink = UserAPI.getUserCouponsLink(UserAgent.getCurrentUser().getID());
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			setNotifyCount();
			hideProgressBar();
			// Clearing the reference once the task finishes means onPause has nothing to cancel.
			MoreActivity.this.api = null;
		}
		@Override
		protected void onPreExecute() {
			showProgressBar();
		}
	}
}
