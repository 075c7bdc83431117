/*
 * Shows a user's profile fetched by ID and, when the launching Intent allows editing, lets the
 * user change each field. onCreate reads the user ID and edit flag, sets up views and listeners
 * for that mode, then starts an APIHandler task that loads a UserDetail into the shared userData
 * field and hands it to initData for display. Field edits open other screens for a result, and an
 * OK result starts a new fetch. A new camera photo is first uploaded by ChangeInfoAPI, and after
 * that fetch a Handler reloads the icon URL a few times at one-second intervals.
 */
package com.velvaza.dibits.main.User;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.WoulaWebActivity;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.MessageOneActivity;
import com.velvaza.dibits.main.post.CameraHomeActivity;
import com.velvaza.dibits.more.CityChooseActivity;
import com.velvaza.dibits.more.UserInfoChangeActivity;
import com.velvaza.dibits.thing2.ToSeeHandler;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.sns.DoubanBean;
import com.velvaza.dibits2.client.entity.sns.QQBean;
import com.velvaza.dibits2.client.entity.sns.RenrenBean;
import com.velvaza.dibits2.client.entity.sns.SNSBean;
import com.velvaza.dibits2.client.entity.sns.SinaBean;
import com.velvaza.dibits2.client.entity.user.UserDetail;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UserDetailActivity extends WoulaActivity {

	/**
	 * Request codes for onActivityResult: TO_CAMERA means a new photo to upload, and TO_EDIT means
	 * a field editor or the city picker finished and the profile should be fetched again.
	 */
	public static final int TO_CAMERA = 1;
	public static final int TO_EDIT = 2;
	
	/**
	 * Intent extra keys read in onCreate. A missing UserID yields -1, which closes the screen, and
	 * a missing EDIT yields read-only mode.
	 */
	public static final String UserID = "userID";
	public static final String EDIT = "edit";
	
	/**
	 * -1 is the "no ID given" value checked in onCreate.
	 */
	private int userID = -1;
	/**
	 * Set once in onCreate before initView, which wires different listeners depending on it.
	 */
	private Boolean canModify;
	
	private TextView userName, userAge, userStarSign,
					 interestThing, interestShop, job, company, school,
					 userCity, userDescrible, userName_title;
	private SmartImageView userIcon;
	private ImageView userGender;
	private TextView snsTitle;
	private ImageView sinaView, renrenView, qqView, doubanView;
	
	/**
	 * Written by APIHandler on its background thread and read on the UI thread afterwards. It
	 * stays null until the first fetch succeeds, so click handlers that dereference it rely on the
	 * surrounding catch.
	 */
	private UserDetail userData;
	/**
	 * Holds the latest fetch task so the back button can cancel it.
	 */
	private APIHandler api;
	
	/**
	 * One listener serves every clickable view and switches on the view ID. Editor rows start
	 * their screen for a result with TO_EDIT, so an OK result triggers a refetch.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Any exception, for example userData still being null before the first fetch, is
			// printed and the click is ignored.
			try
			{
				switch (v.getId()) 
				{
				case R.id.userdetail_back:
					if (api != null)
					{
						// A cancelled AsyncTask does not run onPostExecute, so a late result does
						// not write into the views of a finished activity.
						api.cancel(true);
						api = null;
					}
					finish();
					break;
					
				case R.id.userdetail_usericon2:
					Intent intent = new Intent(UserDetailActivity.this,
							CameraHomeActivity.class);
					intent.putExtra("post_photo_not_small_url", true);
					// The camera screen's result is read from the "post_photo_big_url" extra in
					// handlerPhoto.
					startActivityForResult(intent, TO_CAMERA);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;
					
				case R.id.userdetail_username2:
					Intent intent_username = new Intent(UserDetailActivity.this,
							UserInfoChangeActivity.class);
					// Each editor gets the kind of field under "type" and the current value under
					// "value".
					intent_username.putExtra("type", UserInfoChangeActivity.InfoType.InfoTypeUserName);
					intent_username.putExtra("value", userData.getUserName());
					startActivityForResult(intent_username, TO_EDIT);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;
					
				case R.id.userdetail_gender:
					Intent intent_gender = new Intent(UserDetailActivity.this,
							UserInfoChangeActivity.class);
					intent_gender.putExtra("type", UserInfoChangeActivity.InfoType.InfoTypeGender);
					// String concatenation turns the gender into text, so a value of 1 is sent as
					// "1" and a null gender as "null".
					intent_gender.putExtra("value", userData.getGender() + "");
					startActivityForResult(intent_gender, TO_EDIT);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;
					
				case R.id.message:
					// The messaging screen opens only when ToSeeHandler.isToSeeAndHandler returns
					// false.
					if (!ToSeeHandler.isToSeeAndHandler(UserDetailActivity.this))
					{
						Intent intent_message = new Intent(UserDetailActivity.this,
								MessageOneActivity.class);
						intent_message.putExtra("userID", userData.getUserID());
						intent_message.putExtra("userName", userData.getUserName());
						startActivity(intent_message);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					}
					break;
					
				case R.id.userdetail_describe2:
					Intent intent_describe = new Intent(UserDetailActivity.this,
							UserInfoChangeActivity.class);
					intent_describe.putExtra("type", UserInfoChangeActivity.InfoType.InfoTypeBio);
					intent_describe.putExtra("value", userData.getIntrotuction());
					startActivityForResult(intent_describe, TO_EDIT);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;
					
				case R.id.userdetail_userage2:
					Intent intent_userage = new Intent(UserDetailActivity.this,
							UserInfoChangeActivity.class);
					intent_userage.putExtra("type", UserInfoChangeActivity.InfoType.InfoTypeAge);
					intent_userage.putExtra("value", userData.getBirthday());
					startActivityForResult(intent_userage, TO_EDIT);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;
					
				case R.id.userdetail_userstarsign2:
					Intent intent_starsign = new Intent(UserDetailActivity.this,
							UserInfoChangeActivity.class);
					// The star sign is derived from the birthday by conName, so this row opens the
					// same birthday editor as the age row.
					intent_starsign.putExtra("type", UserInfoChangeActivity.InfoType.InfoTypeAge);
					intent_starsign.putExtra("value", userData.getBirthday());
					startActivityForResult(intent_starsign, TO_EDIT);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;
					
				case R.id.userdetail_usercity2:
					Intent intent_city = new Intent(UserDetailActivity.this,
							CityChooseActivity.class);
					startActivityForResult(intent_city, TO_EDIT);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;
					
				case R.id.userdetail_interestthing:
				case R.id.userdetail_interestthing2:
					Intent intent_thing = new Intent(UserDetailActivity.this,
							UserInfoChangeActivity.class);
					intent_thing.putExtra("type", UserInfoChangeActivity.InfoType.InfoTypeInterest);
					intent_thing.putExtra("value", userData.getHobby());
					startActivityForResult(intent_thing, TO_EDIT);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;

				case R.id.userdetail_interestshop:
				case R.id.userdetail_interestshop2:
					Intent intent_shop = new Intent(UserDetailActivity.this,
							UserInfoChangeActivity.class);
					intent_shop.putExtra("type", UserInfoChangeActivity.InfoType.InfoTypeShops);
					intent_shop.putExtra("value", userData.getFavorite());
					startActivityForResult(intent_shop, TO_EDIT);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;
					
				case R.id.userdetail_job:
				case R.id.userdetail_job2:
					Intent intent_job = new Intent(UserDetailActivity.this,
							UserInfoChangeActivity.class);
					intent_job.putExtra("type", UserInfoChangeActivity.InfoType.InfoTypeJob);
					intent_job.putExtra("value", userData.getJob());
					startActivityForResult(intent_job, TO_EDIT);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;
					
				case R.id.userdetail_company:
				case R.id.userdetail_company2:
					Intent intent_company = new Intent(UserDetailActivity.this,
							UserInfoChangeActivity.class);
					intent_company.putExtra("type", UserInfoChangeActivity.InfoType.InfoTypeCompany);
					intent_company.putExtra("value", userData.getCompany());
					startActivityForResult(intent_company, TO_EDIT);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;
					
				case R.id.userdetail_school:
				case R.id.userdetail_school2:
					Intent intent_school = new Intent(UserDetailActivity.this,
							UserInfoChangeActivity.class);
					intent_school.putExtra("type", UserInfoChangeActivity.InfoType.InfoTypeSchool);
					intent_school.putExtra("value", userData.getSchool());
					startActivityForResult(intent_school, TO_EDIT);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;
					
				case R.id.userdetail_sns_sina:
					// sina
					for (SNSBean snsBean : userData.getSnsBeanList()) {
						if (snsBean instanceof SinaBean) {
							Long sinaID = ((SinaBean) snsBean).getSinaID();
							gotoWebView("http://m.weibo.cn/u/"+sinaID);
							break;
						}
					}
					break;
					
				case R.id.userdetail_sns_renren:
					// renren
					for (SNSBean snsBean : userData.getSnsBeanList()) {
						if (snsBean instanceof RenrenBean) {
							Long renrenID = ((RenrenBean) snsBean).getRenrenID();
							gotoWebView("http://3g.renren.com/profile.do?id="+renrenID);
							break;
						}
					}
					break;
					
				case R.id.userdetail_sns_douban:
					// douban
					for (SNSBean snsBean : userData.getSnsBeanList()) {
						if (snsBean instanceof DoubanBean) {
							Long id = ((DoubanBean) snsBean).getDoubanID();
							gotoWebView("http://www.douban.com/people/"+id+"/");
							break;
						}
					}
					break;
				case R.id.userdetail_sns_qq:
					// qq
					for (SNSBean snsBean : userData.getSnsBeanList()) {
						if (snsBean instanceof QQBean) {
							// The QQBean ID is a String, while the other three bean types use Long
							// IDs.
							String qqID = ((QQBean) snsBean).getQqID();
							gotoWebView("http://t.qq.com/"+qqID+"?preview");
							break;
						}
					}
					break;
				}
			} catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Opens the in-app web screen and passes the address under the "url" extra.
	 */
	private void gotoWebView(String urlString)
	{
		Intent intent = new Intent(this,WoulaWebActivity.class);
		intent.putExtra("url", urlString);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Android requires requestWindowFeature before setContentView; calling it afterwards
			// throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);	
			setContentView(R.layout.activityview_userdetail);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        // Records an analytics event each time the page is entered.
	        MobclickAgent.onEvent(this, "U_MoreInfo", "enterPage");
	        
	        userID = getIntent().getIntExtra(UserID, -1);
	        canModify = getIntent().getBooleanExtra(EDIT, false);
	        // Without an ID there is nothing to load, so the screen shows a message and closes.
	        // The return keeps initView and the fetch from running.
	        if (userID == -1)
	        {
	        	Log.e("woula","用户ID有误，请确认。");
	        	Toast.makeText(this, "用户ID有误，请确认", Toast.LENGTH_SHORT).show();
	        	finish();
	        	return;
	        }
	        else
	        {
				Log.e("woula","userID:" + userID);
	        }
	        
	        if (canModify)
	        {
	        	Toast.makeText(this, "点击相应项进行修改!", Toast.LENGTH_SHORT).show();
	        }
	        
	        // initView reads canModify, so the extras must be read first. The fetch starts only
	        // after the views exist because its onPostExecute writes into them.
	        initView();
	        
	        api = new APIHandler();
	        api.execute();
			
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds the view fields and puts the screen into edit or read-only mode. In edit mode the "2"
	 * rows, gender icon and SNS icons get the click listener. In read-only mode only the message
	 * button does, and the "3" views are hidden. SNS views start hidden and all texts start empty
	 * until initData fills them.
	 */
	private void initView() 
	{
		try
		{
			userIcon = (SmartImageView) findViewById(R.id.userdetail_usericon);
			userIcon.setShowAnimation(true);
			userGender = (ImageView) findViewById(R.id.userdetail_gender);
			userName_title = (TextView) findViewById(R.id.userdetail_username_title);
			userName = (TextView) findViewById(R.id.userdetail_username);
			userDescrible = (TextView) findViewById(R.id.userdetail_describe);
			userAge = (TextView) findViewById(R.id.userdetail_userage);
			userStarSign = (TextView) findViewById(R.id.userdetail_userstarsign);
			userCity = (TextView) findViewById(R.id.userdetail_usercity);
			interestThing = (TextView) findViewById(R.id.userdetail_interestthing);
			interestShop = (TextView) findViewById(R.id.userdetail_interestshop);
			job = (TextView) findViewById(R.id.userdetail_job);
			company = (TextView) findViewById(R.id.userdetail_company);
			school = (TextView) findViewById(R.id.userdetail_school);
			
			snsTitle = (TextView) findViewById(R.id.snsTitle);
			sinaView = (ImageView) findViewById(R.id.userdetail_sns_sina);
			renrenView = (ImageView) findViewById(R.id.userdetail_sns_renren);
			qqView = (ImageView) findViewById(R.id.userdetail_sns_qq);
			doubanView = (ImageView) findViewById(R.id.userdetail_sns_douban);
			
			// The message button starts hidden; initData shows it only for profiles other than the
			// logged-in user's.
			findViewById(R.id.message).setVisibility(View.GONE);
			findViewById(R.id.userdetail_back).setOnClickListener(clickListener);
			
			if (canModify)
			{
				userGender.setOnClickListener(clickListener);
				sinaView.setOnClickListener(clickListener);
				renrenView.setOnClickListener(clickListener);
				qqView.setOnClickListener(clickListener);
				doubanView.setOnClickListener(clickListener);
				
				findViewById(R.id.userdetail_usericon2).setOnClickListener(clickListener);
				findViewById(R.id.userdetail_username2).setOnClickListener(clickListener);
				findViewById(R.id.userdetail_describe2).setOnClickListener(clickListener);
				findViewById(R.id.userdetail_userage2).setOnClickListener(clickListener);
				findViewById(R.id.userdetail_userstarsign2).setOnClickListener(clickListener);
				findViewById(R.id.userdetail_usercity2).setOnClickListener(clickListener);
				findViewById(R.id.userdetail_interestthing2).setOnClickListener(clickListener);
				findViewById(R.id.userdetail_interestshop2).setOnClickListener(clickListener);
				findViewById(R.id.userdetail_job2).setOnClickListener(clickListener);
				findViewById(R.id.userdetail_company2).setOnClickListener(clickListener);
				findViewById(R.id.userdetail_school2).setOnClickListener(clickListener);
			}
			else
			{
				findViewById(R.id.message).setOnClickListener(clickListener);
				
				findViewById(R.id.userdetail_usericon3).setVisibility(View.GONE);
				findViewById(R.id.userdetail_username3).setVisibility(View.GONE);
				findViewById(R.id.userdetail_describe3).setVisibility(View.GONE);
				findViewById(R.id.userdetail_userage3).setVisibility(View.GONE);
				findViewById(R.id.userdetail_userstarsign3).setVisibility(View.GONE);
				findViewById(R.id.userdetail_usercity3).setVisibility(View.GONE);
				findViewById(R.id.userdetail_interestthing3).setVisibility(View.GONE);
				findViewById(R.id.userdetail_interestshop3).setVisibility(View.GONE);
				findViewById(R.id.userdetail_job3).setVisibility(View.GONE);
				findViewById(R.id.userdetail_company3).setVisibility(View.GONE);
				findViewById(R.id.userdetail_school3).setVisibility(View.GONE);
			}
			
			snsTitle.setVisibility(View.GONE);
			sinaView.setVisibility(View.GONE);
			renrenView.setVisibility(View.GONE);
			qqView.setVisibility(View.GONE);
			doubanView.setVisibility(View.GONE);
			
			userName.setText("");
			userName_title.setText("");
			userDescrible.setText("");
			userAge.setText("");
			userStarSign.setText("");
			userCity.setText("");
			interestThing.setText("");
			interestShop.setText("");
			job.setText("");
			company.setText("");
			school.setText("");
	        
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the birth date as text, not a computed age. It parses the server time text and
	 * rebuilds it as year-month-day without zero padding, so "1990-03-05 08:00:00" gives
	 * "1990-3-5". Null, empty or unparsable input gives an empty string.
	 */
	private String ageTime(String strTime)
	{
		String result = "";
		if (strTime != null && strTime.length() != 0)
		{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Calendar cal = Calendar.getInstance();
				cal.setTime(format.parse(strTime));
				int y = cal.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, hence the +1.
				int m = cal.get(Calendar.MONTH) + 1;
				int d = cal.get(Calendar.DAY_OF_MONTH);
				result = y + "-" + m + "-" + d;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Maps the month and day of a birth time to one of twelve string resources using fixed date
	 * ranges. Every calendar day falls in exactly one range, and the last range wraps from
	 * December 22 to January 20. For example, "1990-03-25 00:00:00" gives month 3, day 25, which
	 * matches the third branch and returns R.string.baiyang. Empty or unparsable input returns an
	 * empty string.
	 */
	private String conName(String strTime) {
		String result = "";
		if (strTime != null && strTime.length() != 0)
		{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Calendar cal = Calendar.getInstance();
				cal.setTime(format.parse(strTime));
				int month = cal.get(Calendar.MONTH) + 1;
				int day = cal.get(Calendar.DAY_OF_MONTH);
				if ((month == 1 && day >= 21)
						|| (month == 2 && day <= 18)) {
					result = getString(R.string.shuiping);
				} else if ((month == 2 && day >= 19)
						|| (month == 3 && day <= 20)) {
					result = getString(R.string.shuangyu);
				} else if ((month == 3 && day >= 21)
						|| (month == 4 && day <= 20)) {
					result = getString(R.string.baiyang);
				} else if ((month == 4 && day >= 21)
						|| (month == 5 && day <= 21)) {
					result = getString(R.string.jinniu);
				} else if ((month == 5 && day >= 22)
						|| (month == 6 && day <= 21)) {
					result = getString(R.string.shuangzi);
				} else if ((month == 6 && day >= 22)
						|| (month == 7 && day <= 22)) {
					result = getString(R.string.juxie);
				} else if ((month == 7 && day >= 23)
						|| (month == 8 && day <= 22)) {
					result = getString(R.string.shizi);
				} else if ((month == 8 && day >= 23)
						|| (month == 9 && day <= 23)) {
					result = getString(R.string.chunv);
				} else if ((month == 9 && day >= 24)
						|| (month == 10 && day <= 23)) {
					result = getString(R.string.tianchen);
				} else if ((month == 10 && day >= 24)
						|| (month == 11 && day <= 22)) {
					result = getString(R.string.tianxie);
				} else if ((month == 11 && day >= 23)
						|| (month == 12 && day <= 21)) {
					result = getString(R.string.sheshou);
				} else if ((month == 12 && day >= 22)
						|| (month == 1 && day <= 20)) {
					result = getString(R.string.mojie);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Results other than RESULT_OK, such as the user backing out, leave the screen unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) 
		{
		case TO_CAMERA:
			
			if (resultCode == RESULT_OK) 
			{
				handlerPhoto(data);
			}
			break;
			
		case TO_EDIT:
			if (resultCode == RESULT_OK)
			{
				// 刷新
				Toast.makeText(this, "修改成功，正在刷新...", Toast.LENGTH_SHORT).show();
				// A fresh task is needed because an AsyncTask instance can execute only once.
				api = new APIHandler();
				api.execute();
			}
			break;

		default:
			break;
		}
	}

	public Uri uri;
	private String post_photo_big_url;
	/**
	 * Set by ChangeInfoAPI after a successful upload and cleared by initData once the reload loop
	 * is scheduled. While it is true, APIHandler skips IActivity.notifi_init_post.
	 */
	private boolean isChangedPhoto = false;
	/**
	 * Message code for the icon reload loop; count tracks how many reloads have run.
	 */
	private static final int SHOW_PHOTO = 1;
	private int count = 0;
	/**
	 * Trace of the reload loop: initData resets count to 0 and posts SHOW_PHOTO after 1s. Each
	 * message reloads the icon URL and increments count. At counts 1 and 2 it posts again after
	 * another second. At count 3 it calls IActivity.notifi_init_fans and stops, so three reloads
	 * run at about 1, 2 and 3 seconds.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case SHOW_PHOTO:
					try
					{
						userIcon.setImageUrl(userData.getPhotoURL());
					} catch (Throwable e)
					{
						e.printStackTrace();
					}
					count++;
					if (count > 2)
					{
						IActivity.notifi_init_fans();
						return;
					}
					handler.sendEmptyMessageDelayed(SHOW_PHOTO, 1000);
					break;
					
			}
		}
	};

	/**
	 * Checks the camera result before uploading. A missing Intent, or a path to a file that does
	 * not exist, shows a failure toast, and a null path does nothing. Otherwise ChangeInfoAPI
	 * uploads the file. The path is kept in a field because the upload task reads it from there.
	 */
	private void handlerPhoto(Intent data) 
	{
		try
		{
			if (data == null) 
			{
				Toast.makeText(this, "修改照片失败，很抱歉，请重试!", Toast.LENGTH_SHORT).show();
			} else 
			{	
				post_photo_big_url = data.getStringExtra("post_photo_big_url");
				if (post_photo_big_url != null) 
				{
					File file = new File(post_photo_big_url);
					if (!file.exists())
					{
						Toast.makeText(this, "修改照片失败，很抱歉，请重试!", Toast.LENGTH_SHORT).show();
						return;
					}
					
					ChangeInfoAPI changePhoto = new ChangeInfoAPI();
					changePhoto.execute();
				}
			}
		} catch (Throwable e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies userData into the views and does nothing if no fetch has succeeded yet.
	 */
	private void initData() 
	{
		if (userData != null) 
		{
			try
			{
				userIcon.setImageUrl(userData.getPhotoURL());
				// After an upload, this schedules the delayed icon reloads. Clearing the flag here
				// keeps later fetches from restarting the loop.
				if (isChangedPhoto)
				{
					count = 0;
					isChangedPhoto = false;
					handler.sendEmptyMessageDelayed(SHOW_PHOTO, 1000);
				}
				if (userID != UserAgent.getCurrentUser().getID())
				{
					findViewById(R.id.message).setVisibility(View.VISIBLE);
				}
				
				// A missing or unreadable gender leaves -1 and shows the "other" tag; 1 shows the
				// man tag and 0 the female tag.
				int gg = -1;
				try {
					gg = userData.getGender().byteValue();
				} catch (Throwable e) {
				}
				if (1==gg) {
					userGender.setImageResource(R.drawable.new_userdetail_man_tag);
				} else if (gg==0) {
					userGender.setImageResource(R.drawable.new_userdetail_female_tag);
				} else {
					userGender.setImageResource(R.drawable.new_userdetail_other_tag);
				}
				userName.setText(userData.getUserName());
				userName_title.setText(userData.getUserName());
				userDescrible.setText(userData.getIntrotuction());
				userAge.setText(ageTime(userData.getBirthday()));
				userStarSign.setText(conName(userData.getBirthday()));
				userCity.setText(userData.getCity());
				interestThing.setText(userData.getHobby());
				interestShop.setText(userData.getFavorite());
				job.setText(userData.getJob());
				company.setText(userData.getCompany());
				school.setText(userData.getSchool());
				
				// Each successful display overwrites the shared static GlobalVariable.CITY with
				// this profile's city, including when viewing another user.
				GlobalVariable.CITY = userData.getCity();
				
				if (userData != null) {
					
					Boolean showSina = false;
					Boolean showRenren = false;
					Boolean showQQ = false;
					Boolean showDouban = false;
					
					if (userData != null && userData.getSnsBeanList() != null) {
						// An icon is shown for each SNS type present at least once in the list.
						// The heading is shown only when at least one icon is.
						for (SNSBean snsDao : userData.getSnsBeanList()) {
							if (snsDao instanceof SinaBean) {
								showSina = true;
							} else if (snsDao instanceof RenrenBean) {
								showRenren = true;
							} else if (snsDao instanceof QQBean) {
								showQQ = true;
							} else if (snsDao instanceof DoubanBean) {
								showDouban = true;
							}
						}
					}
					if (!showSina) {
						sinaView.setVisibility(View.GONE);
					} else {
						sinaView.setVisibility(View.VISIBLE);
					}
					if (!showRenren) {
						renrenView.setVisibility(View.GONE);
					} else {
						renrenView.setVisibility(View.VISIBLE);
					}
					if (!showDouban) {
						doubanView.setVisibility(View.GONE);
					} else {
						doubanView.setVisibility(View.VISIBLE);
					}
					
					if (!showQQ) {
						qqView.setVisibility(View.GONE);
					} else {
						qqView.setVisibility(View.VISIBLE);
					}
					
					if (!showSina && !showRenren && !showQQ && !showDouban) {
						snsTitle.setVisibility(View.GONE);
					} else {
						snsTitle.setVisibility(View.VISIBLE);
					}
				}
				
			} catch (Throwable e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Both tasks call these from onPreExecute and onPostExecute to mark a request in flight.
	 */
	public void showProgressBar()
	{
		findViewById(R.id.apiProgressBar).setVisibility(View.VISIBLE);
	}
	
	public void hideProgressBar()
	{
		findViewById(R.id.apiProgressBar).setVisibility(View.GONE);
	}
	
	/**
	 * Fetches the profile off the UI thread into userData, then displays it on the UI thread. If
	 * the call throws, userData keeps its previous value, and initData redraws that value, or
	 * nothing on the first load.
	 */
	private class APIHandler extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				userData = UserAPI.getUserDetailInfo(userID);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try
			{
				// This check runs before initData clears isChangedPhoto, so the refresh right
				// after a photo upload skips this call.
				if (!isChangedPhoto)
				{
					IActivity.notifi_init_post();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			initData();
			hideProgressBar();
		}

		@Override
		protected void onPreExecute() {
			showProgressBar();
		}
	}
	
	/**
	 * Uploads the chosen photo for the logged-in user from UserAgent, not for the userID extra,
	 * and passes null as the fourth argument. isOK becomes true only if the call returns without
	 * throwing. On success it sets isChangedPhoto and starts a refetch, whose initData then runs
	 * the icon reload loop.
	 */
	private class ChangeInfoAPI extends AsyncTask<Void, Void, Void> {
		
		private boolean isOK = false;

		@Override
		protected Void doInBackground(Void... params) {
	        try {
	        	File file = new File(post_photo_big_url);
				UserAPI.modifyUserDetailInfo(UserAgent.getCurrentUser()
									.getEmail(), UserAgent.getCurrentUser().getPWD(), UserAgent.getCurrentUser().getID(), null, file);
				isOK = true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isOK)
			{
				isChangedPhoto = true;
				Toast.makeText(UserDetailActivity.this, "更换照片成功，如果照片没有更换显示，请稍等一下!", Toast.LENGTH_SHORT).show();
				
				api = new APIHandler();
				api.execute();
			} else
			{
				Toast.makeText(UserDetailActivity.this, "更换照片失败，很抱歉，请重试!", Toast.LENGTH_SHORT).show();
			}
			hideProgressBar();
		}

		@Override
		protected void onPreExecute() 
		{
			showProgressBar();
		}
	}
	
}
