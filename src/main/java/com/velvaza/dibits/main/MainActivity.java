/*
 * Hosts the app's four main tabs in a TabHost driven by a bottom RadioGroup, and adds a timed
 * notification bar, an update prompt and back-key routing on top. One Handler serializes work on
 * the UI thread. Resume and some tab changes post a load message, the NotifyCountAPI task fetches
 * counts and posts a show message with summary text, and a hide message dismisses the popup three
 * seconds later. Static references to the activity, tab host and radio group let other screens
 * call hideTabbar and showTabbar; onCreate sets them and onDestroy clears them.
 */
package com.velvaza.dibits.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.WoulaAnimation;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.drawer.Drawer;
import com.velvaza.dibits.frame.DibitsDrawerActivity;
import com.velvaza.dibits.frame.DibitsTabActivity;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits.main.post.CameraHomeActivity;
import com.velvaza.dibits.main.post.DatabaseHelper;
import com.velvaza.dibits.main.post.NotifiUtil;
import com.velvaza.dibits.main.post.PostBugItem;
import com.velvaza.dibits.more.notification.NotificationMainActivity;
import com.velvaza.dibits.thing2.ToSeeHandler;
import com.velvaza.dibits.zone.ZoneHomeActivity;
import com.velvaza.dibits2.client.api.AppApi;
import com.velvaza.dibits2.client.api.NoticeApi;
import com.velvaza.dibits2.client.entity.VersionUpdate;
import com.velvaza.dibits2.client.entity.notice.NoticeMeta;
import com.loopj.android.image.WebImageCache;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

public class MainActivity extends DibitsTabActivity implements RadioGroup.OnCheckedChangeListener {
	
	public static final String LogTag = "woula.main";
	
	/**
	 * Set in onCreate so other classes can reach the running instance; it is not cleared in
	 * onDestroy.
	 */
	public static MainActivity mainActivity;
	
	private DatabaseHelper db;
	
	/**
	 * Static so the static tab-bar methods and other screens can use it; null before onCreate and
	 * after onDestroy.
	 */
	public static TabHost tabhost;
	
	public static RadioGroup radioGroup;

	
    /**
     * Guards hideTabbar and showTabbar so a second slide is ignored while one is still running; it
     * is set in onAnimationStart and cleared in onAnimationEnd.
     */
    private static boolean isTabAnimationDoing = false;
    private static boolean isTitleAnimationDoing = false;
    
    /**
     * Adjusted tab-bar height from checkBarHeight; values of 10 or less are treated as not yet
     * measured.
     */
    public static int bar_height = 0;
    /**
     * Raw measured height of the radio group, kept beside the adjusted bar_height.
     */
    public static int bar_height2 = 0;
    
	/**
	 * Each TABHOST_ constant is both the tab spec tag and its indicator label, and adjustTabBar
	 * stores it on the matching radio button.
	 */
	public static final String TABHOST_ME = "ME";
	
	public static final String TABHOST_NEWS_FEED = "NEWS_FEED";
	
	public static final String TABHOST_TAG = "TAG";
	
	public static final String TABHOST_EVENT = "MORE";
	
	/**
	 * True from onPreExecute until onPostExecute finishes, so SYS_NOTIFI_LOAD never starts a
	 * second fetch while one is in flight.
	 */
	private boolean isloadingNotifications = false;
	
	/**
	 * True while the notification popup is up; it blocks new loads until the dismiss listener
	 * resets it.
	 */
	private boolean isShowingPopupWindowing = false;
	
	/**
	 * Written by the background thread and read, then nulled, in onPostExecute on the UI thread.
	 */
	private NoticeMeta noticeData = null;
	
	/**
	 * The counts last shown to the user; a fetch whose five counts all match them shows nothing.
	 */
	private int NewFollowerCount = 0;
	private int ReplyCount = 0;
	private int AtMeCommentCount = 0;
	private int AtMePostCount = 0;
	private int MessageCount = 0;
	/**
	 * Chooses the tap target of the bar: the message list when only private messages were new,
	 * otherwise the notification screen.
	 */
	private boolean isMessageCount = false;
	
	/**
	 * Stays -1 if reading the package info fails, which disables the update prompt.
	 */
	private int versionCode = -1;
	
	/**
	 * Message codes for handler; BAR_HEIGHT_SHOW uses 10 so it cannot collide with these.
	 */
	private static final int SYS_NOTIFI_LOAD = 1;
	private static final int SYS_NOTIFI_SHOW = 2;
	private static final int SYS_NOTIFI_HIDE = 3;
	
	private PopupWindow popupWindow;
	
	/**
	 * Radio button id of the last tab actually switched to, used to restore the selection when a
	 * switch is refused.
	 */
	private int curTagId = R.id.tab_news_feed;
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Goes through the handler rather than starting the task directly, so the loading and
			// popup guards in SYS_NOTIFI_LOAD apply.
			loadNotifications();
			
			UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
			
			// Starts the bar-height polling after 50 ms, giving the layout time to measure the
			// radio group.
			handler.sendEmptyMessageDelayed(BAR_HEIGHT_SHOW, 50);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void loadNotifications() {
		handler.sendEmptyMessage(SYS_NOTIFI_LOAD);
	}
	
	private class NotifyCountAPI extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A non-positive user id skips the request, leaving noticeData null so
				// onPostExecute does nothing.
				if (UserAgent.getCurrentUser().getID() > 0)
					noticeData = NoticeApi.getNoticeMetaInfoResource(UserAgent.getCurrentUser().getID());
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try {
				if (noticeData != null) {
					int nfc = noticeData.getNewFollowerCount();
					int rc = noticeData.getReplyCount();
					int amcc = noticeData.getReplyAtMeCount();
					int ampc = noticeData.getPostAtMeCount();
					int mc = noticeData.getMessageCount();
					// Unchanged counts end the task here; the loading flag has to be cleared
					// before the early return because the final reset is skipped.
					if (NewFollowerCount == nfc && ReplyCount == rc && AtMeCommentCount == amcc && AtMePostCount == ampc && MessageCount == mc) {
						isloadingNotifications = false;
						return;
					}
					// Builds a comma-separated summary of only the non-zero counts, e.g. 3
					// followers and 2 replies give two parts and no mention part; post and reply
					// mentions are summed into one number.
					String txt = "";
					if (noticeData.getNewFollowerCount() > 0){
						txt = txt + noticeData.getNewFollowerCount() + "个新粉丝";
					}
					if (noticeData.getReplyCount() > 0){
						if (txt.length() > 0)
							txt = txt + ", ";
						txt = txt + noticeData.getReplyCount() + "条新回复";
					}
					if (noticeData.getPostAtMeCount() + noticeData.getReplyAtMeCount() > 0){
						if (txt.length() > 0)
							txt = txt + ", ";
						txt = txt + (noticeData.getPostAtMeCount()
								+ noticeData.getReplyAtMeCount()) + "个新@我";
					}
					
					
					isMessageCount = false;
					// Follower, reply and mention counts take priority. Example: followers 1 and
					// messages 4 caches all five counts and shows the summary text, while only
					// messages 4 caches just MessageCount and shows a message-only text. If every
					// count is zero, nothing is cached or shown.
					if (noticeData.getNewFollowerCount() + noticeData.getReplyCount() +
							noticeData.getPostAtMeCount() + noticeData.getReplyAtMeCount() > 0) {
						NewFollowerCount = nfc;
						ReplyCount = rc;
						AtMeCommentCount = amcc;
						AtMePostCount = ampc;
						MessageCount = mc;
						handler.obtainMessage(SYS_NOTIFI_SHOW, txt).sendToTarget();
					} else if (noticeData.getMessageCount() > 0) {
						MessageCount = mc;
						isMessageCount = true;
						String txt1 = noticeData.getMessageCount() + " 条新私信";
						handler.obtainMessage(SYS_NOTIFI_SHOW, txt1).sendToTarget();
					}
					
					// Cleared so a later run where the request is skipped or fails cannot reuse
					// stale counts.
					noticeData = null;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Reached on every path except the unchanged-counts return, including after an
			// exception, so loading can resume.
			isloadingNotifications = false;
		}
		
		@Override
		protected void onPreExecute() {
			isloadingNotifications = true;
		}
	}
	
	private void hideNotificationsView() {
		try {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private int count4BarHeight = 0;
	
	/**
	 * Replaces any existing popup with a full-width bar pinned to the top of the tab host,
	 * animates it in and schedules its removal after 3000 ms.
	 */
	private void initNotificationsView(String notifiText) {
		try {
			View view = this.getLayoutInflater().inflate(R.layout.sys_notifi_bar, null);
			View sysNotifiBar = view.findViewById(R.id.sysNotifiBar);
			sysNotifiBar.setOnClickListener(clickListener);
			view.findViewById(R.id.sysNotifiClose).setOnClickListener(clickListener);
			
			TextView sysNotifiText = (TextView)view.findViewById(R.id.sysNotifiText);
			sysNotifiText.setText(notifiText);
			
			int w = this.getWindowManager().getDefaultDisplay().getWidth();
			// Dismissing the old popup fires its dismiss listener, which clears
			// isShowingPopupWindowing, so the flag must be set to true only after this block.
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			isShowingPopupWindowing = true;
			// Width is the display width in pixels and height is a fixed 87 pixels.
			popupWindow = new PopupWindow(view, w, 87);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(false);
			popupWindow.setFocusable(false);
			popupWindow.update();
			popupWindow.showAtLocation(tabhost, Gravity.TOP, 0, 0);
			
			// Resetting the field and flag on any dismiss, whether by timer, close button or tap,
			// lets the next SYS_NOTIFI_LOAD proceed.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					Log.e(LogTag, "notifi onDismiss: ");
					popupWindow = null;
					isShowingPopupWindowing = false;
				}
			});
			
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.one_post_reply_in);
			sysNotifiBar.startAnimation(animation);
			handler.sendEmptyMessageDelayed(SYS_NOTIFI_HIDE, 3000);
		} catch (Throwable e) {
			Log.e(LogTag, "popupWindow --------- error: ");
			e.printStackTrace();
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				Intent intent;
				switch (view.getId()) {
					case R.id.sysNotifiBar:
						// Closing the bar before starting the next screen keeps it from staying
						// over the opened activity.
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
							popupWindow = null;
						}
						if (isMessageCount) {
							intent = new Intent(MainActivity.this, MessageAllActivity.class);
							MainActivity.this.startActivity(intent);
							MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						} else {
							intent = new Intent(MainActivity.this, NotificationMainActivity.class);
							MainActivity.this.startActivity(intent);
							MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
						break;
					case R.id.sysNotifiClose:
						// Posted rather than dismissed directly, so hiding follows the same path
						// as the timed hide.
						handler.sendEmptyMessage(SYS_NOTIFI_HIDE);
						break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Created on the UI thread during construction, so every case below runs on the main looper
	 * and may touch views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case SYS_NOTIFI_LOAD:
						if (!isloadingNotifications && !isShowingPopupWindowing) {
							try {
                                // A stored per-user value of "0" suppresses fetching. If the
                                // lookup throws, the fetch still runs.
                                String willShow = NotifiUtil.queryUserNitifiShow(db.getReadableDatabase(), UserAgent.getCurrentUser().getID());
								if ("0".equals(willShow))
									break;
							} catch (Throwable e) {
								e.printStackTrace();
							}
							new NotifyCountAPI().execute();
						}
						break;
					case SYS_NOTIFI_SHOW:
						initNotificationsView((String) msg.obj);
						break;
					case SYS_NOTIFI_HIDE:
						hideNotificationsView();
						break;
					case BAR_HEIGHT_SHOW:
						// Re-posts itself every 50 ms while the height is still unmeasured.
						// count4BarHeight is never reset, so polling stops after about eleven
						// checks.
						if (count4BarHeight <= 10 && bar_height < 10) {
							handler.sendEmptyMessageDelayed(BAR_HEIGHT_SHOW, 50);
						}
						checkBarHeight();
						break;
				}
			} catch (Throwable e) {
                e.printStackTrace();
            }
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activityview_main);
		
		// Published before the tabs are built so code started by the tab activities can already
		// find this instance.
		mainActivity = this;
		
		db = new DatabaseHelper(this);
		
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			Log.e("woula", "---------- versionCode:" + info.versionCode);
			// The installed version code is only known after this line, so the update check is
			// started after it.
			versionCode = info.versionCode;
            new APPAPI().execute();
		} catch (Throwable e) {
		}
		
		tabhost = (TabHost) findViewById(android.R.id.tabhost);

        tabhost.setup();
		
		// Tabs are added in a fixed order (news feed 0, tag 1, event 2, me 3); dispatchKeyEvent
		// relies on these indexes through getCurrentTab.
		tabhost.addTab(tabhost.newTabSpec(TABHOST_NEWS_FEED).setIndicator(TABHOST_NEWS_FEED).setContent(new Intent(this, NewsFeedActivity.class)));
		tabhost.addTab(tabhost.newTabSpec(TABHOST_TAG).setIndicator(TABHOST_TAG).setContent(new Intent(this, ZoneHomeActivity.class)));
		
		tabhost.addTab(tabhost.newTabSpec(TABHOST_EVENT).setIndicator(TABHOST_EVENT).setContent(new Intent(this, EventHoneActivity.class)));
		
		Intent iActivity = new Intent(this, IActivity.class);
		// The me tab is shown for the current user with the isIBar flag, which is read from the
		// extras by that activity.
		iActivity.putExtra("userID", UserAgent.getCurrentUser().getID());
		iActivity.putExtra("isIBar", true);
		tabhost.addTab(tabhost.newTabSpec(TABHOST_ME).setIndicator(TABHOST_ME).setContent(iActivity));
		
		radioGroup = (RadioGroup)findViewById(R.id.main_radio_button);
		
		adjustTabBar();
		
		if (ToSeeHandler.isToSee()) {
			tabhost.setCurrentTabByTag(TABHOST_TAG);
			curTagId = R.id.tab_tag;
			radioGroup.check(curTagId);
		}
		
		radioGroup.setOnCheckedChangeListener(this);
		
		// Cache clearing does file work, so it runs on a separate thread to keep onCreate from
		// blocking.
		new Thread() {
			@Override
			public void run() {
				CameraHomeActivity.clearImageCacheFiles(MainActivity.this);
				WebImageCache.clearFileFromCache(MainActivity.this);
			}
		}.start();
		
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Clearing the statics drops references to this activity's views; callers of the
			// static tab-bar methods after this point see null.
			tabhost = null;
			radioGroup = null;
			db.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * Fetches the latest published version in the background and, on the UI thread, offers a
	 * download when it is newer than the installed one.
	 */
	private class APPAPI extends AsyncTask<Void, Void, Void> {
		
		private VersionUpdate versionUpdate;
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				versionUpdate = AppApi.getAndroidDownloadUrl();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try {
				if (versionUpdate != null) {
					Log.e("woula", "---------- versionCode:" + versionCode + "  syscode:" + versionUpdate.getLatest_version());
					// Example: installed version 12 and latest 13 shows the dialog; a latest of
					// 12, or an unknown installed version (-1), shows nothing.
					if (versionUpdate != null && versionCode != -1 && versionUpdate.getLatest_version() > versionCode) {
						
						new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage("发现新版本，是否前往下载？")
							.setPositiveButton("下载", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
		                            	// Opens the download URL through ACTION_VIEW so any app
		                            	// that handles the link, usually a browser, can take it.
		                            	Intent i = new Intent(Intent.ACTION_VIEW);
		                            	i.setData(Uri.parse(versionUpdate.getDownload_url()));
		                            	MainActivity.this.startActivity(i);
		                            	MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		                			} catch (Throwable e) {
		                				e.printStackTrace();
		                			}
								}
							}).setNegativeButton("稍后提醒", null).show();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Gives each radio button the tag of the tab spec it selects, linking buttons to tabs by tag
	 * string.
	 */
	private void adjustTabBar(){
		try {
			RadioButton news_feed = (RadioButton) this.findViewById(R.id.tab_news_feed);
			RadioButton tag = (RadioButton) this.findViewById(R.id.tab_tag);
			RadioButton me = (RadioButton) this.findViewById(R.id.tab_me);
			RadioButton more = (RadioButton) this.findViewById(R.id.tab_activity);
			
			news_feed.setTag(TABHOST_NEWS_FEED);
			tag.setTag(TABHOST_TAG);
			me.setTag(TABHOST_ME);
			more.setTag(TABHOST_EVENT);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Slides the tab bar out and then detaches it from the tab host; it does nothing if the bar is
	 * missing, hidden or already animating.
	 */
	public static void hideTabbar(){
		try {
			if (radioGroup != null && radioGroup.isShown()) {
				if (isTabAnimationDoing) return;
				Drawer.isTabBarShow = false;
				Animation moveout = WoulaAnimation.getInstance().getTranslate(0.0f, 0.0f, 0.0f, (float)radioGroup.getHeight(), 300);
				moveout.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						isTabAnimationDoing = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						isTabAnimationDoing = false;
						// The bar is removed only after the animation ends so the slide stays
						// visible; showTabbar re-adds it.
						tabhost.removeView(radioGroup);
					}
				});
				radioGroup.startAnimation(moveout);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reverses hideTabbar. It re-attaches the bar when the earlier hide detached it, then slides
	 * it back in using the bar's height.
	 */
	public static void showTabbar(){
		try {
			if (!radioGroup.isShown()) {
				if (isTabAnimationDoing) return;
				// Without this check, adding a view that still has a parent would throw.
				if (radioGroup.getParent() == null)
					tabhost.addView(radioGroup);
				Drawer.isTabBarShow = true;
				Animation movein = WoulaAnimation.getInstance().getTranslate(0.0f, 0.0f, (float)radioGroup.getHeight(), 0.0f, 300);
				movein.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						isTabAnimationDoing = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						isTabAnimationDoing = false;
					}
				});
				radioGroup.startAnimation(movein);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		com.velvaza.dibits.developtools.Log.i("MainActivity onNewIntent");
	}
	
    public static void hideTitle() {
	}

	public static void showTitle() {
	}
    
    private static Animation.AnimationListener hideTitleAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            isTitleAnimationDoing = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                 isTitleAnimationDoing = false;
                DibitsDrawerActivity.headerAndTag.setBackgroundResource(R.drawable.main_bg);
                DibitsDrawerActivity.headerAndTag.setBackgroundResource(R.drawable.blue_head_bg_for_all);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Once the title slides in, this inserts the header placeholder at the top of the drawer
     * content and pushes the content page down. Example: a header height of 100 gives a top margin
     * of 85.
     */
    private static Animation.AnimationListener showTitleAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            isTitleAnimationDoing = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try {
            	DibitsDrawerActivity.drawerContent.addView(DibitsDrawerActivity.headerBarEmptey, 0);
                 isTitleAnimationDoing = false;
                DibitsDrawerActivity.headerAndTag.setBackgroundDrawable(null);
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                l.setMargins(0, DibitsDrawerActivity.headerAndTag.getHeight() - 15, 0, 1);
                DibitsDrawerActivity.contentPage.setLayoutParams(l);
                DibitsDrawerActivity.headerAndTag.setBackgroundDrawable(null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
	
    private static final int BAR_HEIGHT_SHOW = 10;
    /**
     * Measures the radio group only while bar_height is 10 or less and the bar is attached.
     * Example: a height of 78 gives 78 - (7 - 1) = 72. A height of 96 gives int(96 - 7.615) = 88,
     * and because 96 > 80 it also sets screen_to_add_px to 8.
     */
    private void checkBarHeight() {
    	count4BarHeight++;
    	try {
    		if (bar_height <= 10 && radioGroup.getParent() != null) {
    			bar_height = bar_height2 = radioGroup.getHeight();
    			bar_height = (int) (bar_height - (bar_height * 7.0 / 78.0 - 1.0));
    			if (bar_height2 > 80)
    				PostBugItem.screen_to_add_px = 8;
    			Log.e(LogTag, "bar_height: " + bar_height + " screen_to_add_px: " + PostBugItem.screen_to_add_px);
    		}
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    }
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	try {
    		// Only the back key is intercepted; it is consumed on every action, but only the first
    		// down event does anything.
    		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
	    			// Checks run in priority order and the first match consumes the press: open
	    			// the drawer, then close tab-specific popups or sub-screens, then shared
	    			// popups, and only then ask to quit.
	    			if (!DibitsDrawerActivity.mDrawer.isOpen()) {
	        			showTabbar();
	        			DibitsDrawerActivity.mDrawer.setOpen(true, true);
	        			return true;
	        		}
	    			if (tabhost.getCurrentTab() == 0 && NewsFeedActivity.pageIndex == 2 && TagHobbyView.isShowingHobby
							&& TagHobbyView.hobbyView != null  && TagHobbyView.TagHobbyPopupWindowing != null
							&& TagHobbyView.TagHobbyPopupWindowing.isShowing()) {
	        			TagHobbyView.TagHobbyPopupWindowing.dismiss();
	        			return true;
					}
	    			// On the tag tab the tag home screen may handle back itself; if it does not, a
	    			// zone screen in its lowered state is sent back instead.
	    			if (tabhost.getCurrentTab() == 1 && TagHomeActivity.doNotBack) {
	    				if (TagHomeActivity.tagHomeActivity != null) {
	    					boolean doBack = TagHomeActivity.tagHomeActivity.doBack();
							if (doBack) {
								return true;
							}
	    				}
	    				if (ZoneHomeActivity.zoneHomeActivity != null && ZoneHomeActivity.isDowning) {
	    					ZoneHomeActivity.zoneHomeActivity.back(null);
	    					return true;
	    				}
					}
	    			if (tabhost.getCurrentTab() == 1 && ZoneHomeActivity.zoneHomeActivity != null
							&& ZoneHomeActivity.isDowning) {
						ZoneHomeActivity.zoneHomeActivity.back(null);
						return true;
					}
	    			if (tabhost.getCurrentTab() == 2 && EventHoneActivity.isDowning
							&& EventHoneActivity.eventHoneActivity != null) {
						EventHoneActivity.eventHoneActivity.back(null);
						return true;
					}
	    			if (PostBugItem.isShowingPopupWindowing()) {
	    				PostBugItem.dismiss();
	    				return true;
					}
	    			if (EventHoneActivity.isShowingPopupWindowing()) {
						EventHoneActivity.dismiss();
						return true;
					}
					// Nothing else claimed the press, so the user is asked whether to quit.
					confirmQuitApp();
    			}
    			return true;
    		}
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
        // Reached for keys other than back, or when the back handling threw.
        return super.dispatchKeyEvent(event);
    };
    
	/**
	 * Confirming finishes the activity and then ends the whole process; cancelling only closes the
	 * dialog.
	 */
	public void confirmQuitApp() {
		try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.main_confirmQuit_dialog_message));
            builder.setTitle(getResources().getString(R.string.main_confirmQuit_dialog_title));
            builder.setPositiveButton(getResources().getString(R.string.main_confirmQuit_dialog_positivebutton), new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                	try {
                		MainActivity.this.finish();
	        			android.os.Process.killProcess(android.os.Process.myPid());
		                System.exit(0);
		            } catch (Throwable e) {
		                e.printStackTrace();
		            }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.main_confirmQuit_dialog_negativebutton), new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.e(LogTag, "--------------- onCheckedChanged: " + checkedId);
		// Measures the bar again on each tab change, while the poll counter is still within its
		// limit.
		checkBarHeight();
		switch (checkedId) {
			case R.id.tab_news_feed:
			case R.id.tab_me:
				// When the handler refuses the switch, the previous button is re-checked. That
				// re-enters this method with curTagId, which falls through to default and
				// reselects the old tab.
				if (ToSeeHandler.isToSeeAndHandler(this)) {
					radioGroup.check(curTagId);
					break;
				}
			// Allowed news-feed and me selections fall through from the case above to here.
			default:
				Log.e("woula", "-------- MainActivity onCheckedChanged 1 gc --------");
		        System.gc();
		    	try {
			        switch (checkedId) {
						case R.id.tab_news_feed:
							// Each case switches the tab, shows or hides the news-feed content,
							// and records the new curTagId; every tab except the event tab also
							// reloads notifications.
							tabhost.setCurrentTabByTag(TABHOST_NEWS_FEED);
							loadNotifications();
							NewsFeedActivity.newsFeedActivity.showAll();
							curTagId = R.id.tab_news_feed;
							break;
						case R.id.tab_tag:
							tabhost.setCurrentTabByTag(TABHOST_TAG);
							loadNotifications();
							NewsFeedActivity.newsFeedActivity.hideAll();
							curTagId = R.id.tab_tag;
							break;
						case R.id.tab_activity:
							tabhost.setCurrentTabByTag(TABHOST_EVENT);
							NewsFeedActivity.newsFeedActivity.hideAll();
							curTagId = R.id.tab_activity;
							break;
						case R.id.tab_me:
							tabhost.setCurrentTabByTag(TABHOST_ME);
							loadNotifications();
							NewsFeedActivity.newsFeedActivity.hideAll();
							curTagId = R.id.tab_me;
							break;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				Log.e("woula", "-------- MainActivity onCheckedChanged 2 gc --------");
				System.gc();
				break;
		}
	}
	
}
