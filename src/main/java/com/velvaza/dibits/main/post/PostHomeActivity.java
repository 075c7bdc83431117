/*
 * Lets the user compose and publish a post built around a photo, a thing name, optional tags, an
 * optional nearby place and optional forwarding to four sharing platforms. onCreate reads the
 * launching intent's extras to preset a tag, event or thing, then opens CameraHomeActivity at once
 * and starts an APIHandler2 request for the user's platform binding state. Picker screens for
 * tags, things, places and @users get their data through static fields set before
 * startActivityForResult, and hand results back in onActivityResult. getLocation supplies latitude
 * and longitude to an APIHandler task that fills locations. Pressing postiHave or postiWant
 * validates the input and runs another APIHandler task to publish, and back() then cancels pending
 * work, deletes the photo files and finishes.
 */
package com.velvaza.dibits.main.post;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaAPI;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.frame.DibitsDrawerActivity;
import com.velvaza.dibits.main.EventHoneActivity;
import com.velvaza.dibits.main.MainActivity;
import com.velvaza.dibits.main.NewsFeedActivity;
import com.velvaza.dibits.main.TagHomeActivity;
import com.velvaza.dibits.main.TagPostActivity;
import com.velvaza.dibits.main.ThingActivity;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits.oauth.OauthManager;
import com.velvaza.dibits.oauth.entity.DoubanAgent;
import com.velvaza.dibits.oauth.entity.QQAgent;
import com.velvaza.dibits.oauth.entity.RenRenAgent;
import com.velvaza.dibits.oauth.entity.SinaAgent;
import com.velvaza.dibits2.client.api.LocationAPI;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.location.Location;
import com.velvaza.dibits2.client.entity.post.PublishPost;
import com.velvaza.dibits2.client.entity.sns.SNSStatus;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.thing.Thing;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 发布分享
 */
public class PostHomeActivity extends WoulaActivity{
	
	public static final String LogTag = "woula.posthome";
	
	/**
	 * GPS定位超时时间（单位：毫秒）
	 */
	public static final int GPS_TIME_OUT = 60000;

	/**
	 * 跳转来源类别：默认
	 */
	public static final int POST_TYPE_FROM_DEFAULT = 0;
	
	/**
	 * 跳转来源类别：标签频道页
	 */
	public static final int POST_TYPE_FROM_TAG_HOME = 2;

	
	/**
	 * 跳转来源类别：活动
	 */
	public static final int POST_TYPE_FROM_EVENT = 3;
	
	/**
	 * 跳转来源类别：活动
	 */
	public static final int POST_TYPE_FROM_EVENT_ONE = 5;

	/**
	 * 跳转来源类别：单个标签页
	 */
	public static final int POST_TYPE_FROM_TAG_ONE = 4;
	
	/**
	 * 跳转来源类别：物品
	 */
	public static final int POST_TYPE_FROM_THING = 10;

	// ---------------------------------------------------------
	
	
	/**
	 * API列表：发布内容
	 */
	public static final int API_POST_SEND = 1;
	
	/**
	 * API列表：获取周边位置
	 */
	public static final int API_GPS_LIST = 2;
	
	/**
	 * API列表：获取分享平台绑定状态
	 */
	public static final int API_SNS_STATUS = 1;
	
	/**
	 * 分享平台标识
	 */
	public static final int API_SNS_WEIBO = 2;
	/**
	 * These values equal the numbers the four share-button handlers write into index, which the
	 * request-code-1 branch of onActivityResult matches as the literals 2, 4, 6 and 8; changing
	 * one here without those literals breaks the mapping.
	 */
	public static final int API_SNS_RENREN = 4;
	public static final int API_SNS_DOUPAN = 6;
	public static final int API_SNS_QQ = 8;
	
	/**
	 * 页面请求码
	 */
	public static final int POST_GPS = 4;
	/**
	 * onActivityResult also handles the literal request codes 2 (tag picker), 10 (thing picker)
	 * and 1 (platform authorization), and openGPSSettings launches with a literal 4 equal to
	 * POST_GPS.
	 */
	public static final int POST_LOCATION = 5;
	public static final int POST_AT = 6;
	public static final int POST_PHOTO_NEW = 7;
	public static final int POST_PHOTO_AGAIN = 8;
	
	// ---------------------------------------------------------
	
	
	/**
	 * 发布位置列表中返回的比较全的位置信息，控制列表中使用哪一条
	 */
	public int locationIndex = 0;
	
	//--------------------------------------
	

	private android.location.LocationListener locationListener;
	
	/**
	 * 纬度坐标
	 */
	private double latitude;
	
	/**
	 * 经度坐标
	 */
	private double longitude;
	
	/**
	 * Set in getLocation and used by the timeout handler, onDestroy and back() to unregister
	 * locationListener; back() also nulls it.
	 */
	private LocationManager locationManager;


	// ---------------------------------------------------------
	
	/**
	 * API处理
	 */
    private APIHandler api;
    
    /**
     * 使用GPS获取经纬度，然后根据经纬度获取周边地点
     */
    private APIHandler api4GPS;
	/**
	 * Which platforms this post will be shared to. The share buttons toggle it and the send reads
	 * it. APIHandler2 fills it, and an all-false SNSStatus replaces it if that request leaves it
	 * null.
	 */
	private SNSStatus status;
	
	/**
	 * 已绑定的分享平台状态
	 */
	private SNSStatus statusTMP;	
	
	/**
	 * 当前操作的分享平台
	 */
	private int index;

	// ---------------------------------------------------------
	
	
	/**
	 * 主动外部提供的信息：跳转方式
	 */
	public static final String PostType = "PostType";

	
	/**
	 * 主动外部提供的信息：活动ID
	 */
	public static final String EventID = "EventID";
	
	/**
	 * 主动外部提供的信息：活动名称
	 */
	public static final String EventName = "EventName";

	
	/**
	 * 活动的名称
	 */
	private String eventName;
	
	/**
	 * 获取@用户名称
	 */
	public static final String AtUser = "AtUser";
	
	/**
	 * 主动外部提供的信息：标签ID
	 */
	public static final String TagID = "TagID";
	
	/**
	 * 主动外部提供的信息：标签名称
	 */
	public static final String TagName = "TagName";
	
	/**
	 * 主动外部提供的信息：物品ID
	 */
	public static final String ThingID = "ThingID";
	
	/**
	 * 主动外部提供的信息：物品名称
	 */
	public static final String ThingName = "ThingName";
	
	/**
	 * Passed to PublishPost; set to 1100 for postiHave and 1200 for postiWant just before a send.
	 */
	private Short type;
	
	//---------------------------------------------------------------------------------------------
	//    私有元件
	//---------------------------------------------------------------------------------------------
	
	/**
	 * 文本输入框
	 */
	private  EditText contentText;

	/**
	 * 物品名称
	 */
	private Button thingView;
	
	/**
	 * 位置信息：位置按钮
	 */
	private Button localtionView;
	
	/**
	 * 位置信息：位置名称显示
	 */
	private Button localtionNameView;
	
	/**
	 * 位置信息：进度条
	 */
	private View localtionProgressBar;
	
	/**
	 * 添加标签按钮
	 */
	private Button postAddTagView;
	
	/**
	 * 分享到活动
	 */
	private TextView postEventView;
	
	/**
	 * 标签层
	 */
	private LinearLayout postTagView;
	
	/**
	 * 照片层
	 */
	private LinearLayout photoLayoutView;
	
	/**
	 * 照片控件
	 */
	private ImageView photoView;
	
	/**
	 * 照片掩盖按钮控件（点击事件归于此控件）
	 */
	private Button photoCoverView;
	
	/**
	 * Both paths come from the camera result. Sending requires the big path, and back() deletes
	 * whichever files are set.
	 */
	public  String post_photo_big_url       = null; //大照片路径
	public  String post_photo_small_url     = null;//小照片路径
	/**
	 * Pixel size of the decoded small photo, used only to scale the preview in onActivityResult.
	 */
	public  int    post_photo_small_width   = 0;
	public  int    post_photo_small_height  = 0;
	
	/**
	 * 是否启用了定位
	 */
	private boolean isGPS = false;
	
	/**
	 * 是否锁定分享（true：非分享状态）
	 */
	private boolean isLock = false;
	
	/**
	 * 锁定图标
	 */
	private View snsLockView;
	
	/**
	 * 分享区域（包括四个分享按钮）
	 */
	private View snsView;
	
	/**
	 * Each background shows the matching flag in status, redrawn by initData.
	 */
	private Button snsWeibo;
	private Button snsRenren;
	private Button snsDoupan;
	private Button snsQQ;
		
	/**
	 * 标签信息
	 */
	private ArrayList<Tag> postTags = new ArrayList<Tag>();
	
	/**
	 * 位置信息
	 */
	private ArrayList<Location> locations = new ArrayList<Location>();
	
	/**
	 * 用于物品检索
	 */
	private ArrayList<Thing> things4Search = new ArrayList<Thing>();
	
	/**
	 * 从各处跳转至此的主动外部提供的信息
	 */
	private int 	postType;
	/**
	 * Only read in onCreate, where -1 (the default when the ThingID extra is missing) rejects a
	 * thing-type launch.
	 */
	private int 	thingID;
	
	/**
	 * 点击监听
	 */
	private ClickListener clickListener;
	
	/**
	 * Bound to the thread that creates the activity. Its only message is GPS_TIME_OUT, which
	 * getLocation posts using that same constant as a 60000 ms delay.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
	    	switch(msg.what){
				// 定位时间到
				case GPS_TIME_OUT:
					// Stop listening for network fixes, so that a late fix cannot start another
					// lookup after the timeout.
					if(locationListener!=null && locationManager!=null){
						locationManager.removeUpdates(locationListener);
						locationListener = null;
					}
					// If no places were loaded by then, return the location button to its idle
					// look and hide the name and spinner.
					if(!isGPS){
						localtionView.setBackgroundResource(R.drawable.post_home_location);
						localtionView.setVisibility(View.VISIBLE);
						localtionNameView.setVisibility(View.INVISIBLE);
						localtionProgressBar.setVisibility(View.INVISIBLE);
					}
					break;	
				}
	    }
	};
	
	/**
	 * 是否正在进行分享平台授权
	 */
	private boolean isSNSOauth = false;
    
	/**
	 * API进度条
	 */
	private WoulaAPI.APIProgressBar apiProgressBar = new WoulaAPI.APIProgressBar() {
		@Override
		public void showProgressBar(){
			// Shown during sends and while a platform authorization is pending; onResume hides it
			// once the authorization screen returns.
			findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
		}  	
		@Override
		public void hideProgressBar(){
			findViewById(R.id.apiProgressBarView).setVisibility(View.GONE); 	
		}	
	};
	
	private WoulaAPI apiSNS;
    
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.post_home_view);

		// 全屏显示
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 置为全局最高活动
		GlobalVariable.setActivity(this);
		
	    // ---------------------------------------------------------
		
	    
		thingView                = (Button) findViewById(R.id.thingView);
		localtionView            = (Button) findViewById(R.id.localtionView);	
		localtionProgressBar     = findViewById(R.id.localtionProgressBar);
		localtionNameView        = (Button) findViewById(R.id.localtionNameView);
		postEventView			 = (TextView) findViewById(R.id.postEventView);
		postAddTagView           = (Button) findViewById(R.id.postAddTagView);
		postTagView              = (LinearLayout) findViewById(R.id.postTagView);		
		contentText              = (EditText) findViewById(R.id.contentText);
		photoLayoutView          = (LinearLayout) findViewById(R.id.photoLayoutView);
		photoView                = (ImageView) findViewById(R.id.photoView);
		photoCoverView           = (Button) findViewById(R.id.photoCoverView);
		// The blocking overlay stays hidden until a send or authorization starts.
		apiProgressBar.hideProgressBar();
		
		contentText.clearFocus();
		
		//分享设置
		snsLockView  = findViewById(R.id.snsLockView);
		snsView      = findViewById(R.id.snsView);
		snsWeibo    = (Button) findViewById(R.id.snsWeibo);
		snsRenren    = (Button) findViewById(R.id.snsRenren);
		snsDoupan    = (Button) findViewById(R.id.snsDoupan);
		snsQQ        = (Button) findViewById(R.id.snsQQ);
		
		// ---------------------------------------------------------
	    // 接收外部传来的参数信息（包括标签、物品、活动）
		
		
		PostHomeActivity.this.postType = getIntent().getIntExtra(PostType, PostHomeActivity.POST_TYPE_FROM_DEFAULT);
		
		// Each source type checks its own extras. If one is missing, it logs, toasts and finishes,
		// returning before listeners are set or the camera opens. A postType with no case gets no
		// preset and no analytics event.
		switch(PostHomeActivity.this.postType){
			case PostHomeActivity.POST_TYPE_FROM_DEFAULT:
				// MobclickAgent records an analytics event whose name depends on the source type.
				MobclickAgent.onEvent(this, "P_Handle", "enterPage");
				break;
			case PostHomeActivity.POST_TYPE_FROM_TAG_HOME:
			case PostHomeActivity.POST_TYPE_FROM_TAG_ONE:
				MobclickAgent.onEvent(this, "P_TakeTag", "enterPage");
				String tagName = getIntent().getStringExtra(TagName);
				if(tagName==null){
					Log.e(PostHomeActivity.LogTag, "标签名称有误，请确认。");
					Toast.makeText(this, "标签名称有误，请确认", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				
				// The preset tag is fixed: postTags holds just this one tag and the add-tag button
				// is disabled.
				Tag tag = new Tag(tagName);
				postTags.add(tag);
				postAddTagView.setEnabled(false);
				
				// Renders postTags into postTagView.
				ThingActivity.ThingTagView.initForPost(this, postTagView, postTags, clickListener);
				break;
			case PostHomeActivity.POST_TYPE_FROM_EVENT:
			case PostHomeActivity.POST_TYPE_FROM_EVENT_ONE:
				MobclickAgent.onEvent(this, "P_Event", "enterPage");
				eventName = getIntent().getStringExtra(PostHomeActivity.EventName);
				if(eventName==null){
					Log.e(PostHomeActivity.LogTag, "活动名称有误，请确认。");
					Toast.makeText(this, "活动名称有误，请确认", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}

				
				postEventView.setText("参加活动：#"+eventName+"#");
					
				break;
			case PostHomeActivity.POST_TYPE_FROM_THING:
				MobclickAgent.onEvent(this, "P_PhotoThing", "enterPage");
				// -1 is the sentinel for a missing ThingID extra.
				thingID = getIntent().getIntExtra(ThingID, -1);
				
				if(thingID == -1){
					Log.e(PostHomeActivity.LogTag, "物品ID有误，请确认。");
					Toast.makeText(this, "物品ID有误，请确认", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				
				String thingName = getIntent().getStringExtra(ThingName);
				if(thingName==null){
					Log.e(PostHomeActivity.LogTag, "物品名称有误，请确认。");
					Toast.makeText(this, "物品名称有误，请确认", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				
				// The thing name is locked in, because a disabled thing button cannot open the
				// thing picker.
				thingView.setText(thingName);
				thingView.setEnabled(false);
				break;
		}
		
		// The event label applies only to the two event types; every other type hides it.
		if(PostHomeActivity.POST_TYPE_FROM_EVENT!=PostHomeActivity.this.postType&&PostHomeActivity.POST_TYPE_FROM_EVENT_ONE!=PostHomeActivity.this.postType){
			postEventView.setVisibility(View.GONE);
		}
		
		// ---------------------------------------------------------
		
		clickListener = new ClickListener();
		
	    // One ClickListener serves every button and dispatches on view id.
	    thingView           .setOnClickListener(clickListener);
	    photoCoverView      .setOnClickListener(clickListener);	    
	    localtionView       .setOnClickListener(clickListener);
	    localtionNameView   .setOnClickListener(clickListener);
		postAddTagView      .setOnClickListener(clickListener);
		snsLockView.setOnClickListener(clickListener);
		findViewById(R.id.atView).setOnClickListener(clickListener);
		findViewById(R.id.postiHave).setOnClickListener(clickListener);
		findViewById(R.id.postiWant).setOnClickListener(clickListener);
	    // Giving the overlay a listener makes it clickable, so it absorbs taps while visible;
	    // ClickListener has no case for its id, so those taps do nothing.
	    findViewById(R.id.apiProgressBarView).setOnClickListener(clickListener);
	    
	    // The place name stays hidden until a place list loads.
	    localtionNameView.setVisibility(View.INVISIBLE);
	    
		snsWeibo.setOnClickListener(clickListener);
		snsRenren.setOnClickListener(clickListener);
		snsDoupan.setOnClickListener(clickListener);
		snsQQ.setOnClickListener(clickListener);

		
	    // Start with no photo, so back() deletes nothing and sending is refused until the camera
	    // returns one.
	    post_photo_big_url       = null;
	    post_photo_small_url     = null;
	   
	    // ---------------------------------------------------------
		
	    // 拍照
	    Intent intent = new Intent(this,CameraHomeActivity.class);
	    // The camera opens as soon as the screen is built. POST_PHOTO_NEW marks this as the first
	    // shot, and cancelling it abandons the post in onActivityResult.
	    startActivityForResult(intent,POST_PHOTO_NEW); 
	    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		
		
	    // ---------------------------------------------------------
	    // 获取SNS配置
	    
		apiSNS = WoulaAPI.api(new APIHandler2(),PostHomeActivity.this, API_SNS_STATUS, null);
		
		// The share lock and buttons stay hidden until APIHandler2 reports back, on success or
		// failure, because their click handlers read status and statusTMP, which are first set
		// then.
		snsLockView.setVisibility(View.INVISIBLE);
		snsView.setVisibility(View.INVISIBLE);
		
	}
	
	// ---------------------------------------------------------
	// 定制函数
	// ---------------------------------------------------------
	
	/**
	 * 点击返回键提示是否退出
	 * @param view
	 */
	public void back(View view){
    	// Asks for confirmation. Only the positive button calls back(); the negative one just
    	// closes the dialog. onKeyDown calls this with a null view.
    	new AlertDialog.Builder(this)
    	.setTitle("提示")
    	.setMessage("确定放弃本次分享？")
    	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			back();
    		}
    	})
    	.setNegativeButton("取 消", null)
    	.show();
	}
	
	/**
	 * 返回
	 */
	public void back(){
		// Every cleanup step sits inside this try, so finish() below still runs if any of them
		// throws.
		try{
			
			// Cancel a running lookup or send so that its onPostExecute is not called on the
			// finishing screen; a cancelled AsyncTask gets onCancelled instead.
			if(api4GPS!=null){
				api4GPS.cancel(true);
				api4GPS = null;
			}
			
			if(api!=null){
				api.cancel(true);
				api = null;
			}
			
			// Unregister a pending network listener and drop the manager reference.
			if(locationListener!=null){
				locationManager.removeUpdates(locationListener);
				locationListener = null;
				locationManager = null;
			}
			
			postTags.clear();
			postTags = null;
			
			things4Search.clear();
			things4Search = null;
			
			locations.clear();
			locations = null;
			
			// Drop a pending GPS timeout so the handler does not touch views after finishing.
			handler.removeMessages(GPS_TIME_OUT);
			
			// The photo files are deleted whether the post was sent or abandoned, because back()
			// also runs after a successful send.
			if(post_photo_big_url!=null){
				File file_big_url = new File(post_photo_big_url);
				if(file_big_url.exists()){
					file_big_url.delete();
				}
			}
			
			if(post_photo_small_url!=null){
				File file_small_url = new File(post_photo_small_url);
				if(file_small_url.exists()){
					file_small_url.delete();
				}
			}
			
			// Only a default-type launch goes back to the drawer, reopening it and showing the tab
			// bar when it is closed.
			if(PostHomeActivity.POST_TYPE_FROM_DEFAULT == postType){
				if(!DibitsDrawerActivity.mDrawer.isOpen()){
					MainActivity.showTabbar();
					DibitsDrawerActivity.mDrawer.setOpen(true, true);
				}
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
 
		finish();
	}
	
	/**
	 * Retakes the photo. With POST_PHOTO_AGAIN, cancelling keeps the current photo instead of
	 * abandoning the post as a cancelled first shot does.
	 */
	public void doCamera(View view){
	    Intent intent = new Intent(this,CameraHomeActivity.class);
	    startActivityForResult(intent,PostHomeActivity.POST_PHOTO_AGAIN);
	    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);	
	}
	
	// ---------------------------------------------------------
	//  回调函数
	// ---------------------------------------------------------
	

	@Override
	protected void onResume() {
		super.onResume();
		// isSNSOauth is set when an authorization starts. Coming back from that screen hides the
		// overlay shown then, whatever the outcome, and the flag is reset.
		if(isSNSOauth){
			apiProgressBar.hideProgressBar();
		}
		isSNSOauth = false;
	}
	
	@Override
	protected void onDestroy() {
		// Stop location updates if the listener is still registered, for example when the screen
		// is destroyed without going through back().
		if(locationListener!=null && locationManager!=null){
			locationManager.removeUpdates(locationListener);
			locationListener = null;
		}
		super.onDestroy();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		 
		super.onActivityResult(requestCode, resultCode, data);
		
		 // resultCode is checked only for photo, thing, @user and authorization returns. Place,
		 // tag and GPS-settings returns act regardless of it.
		 switch(requestCode){
		 	// 位置
		 	case POST_LOCATION:
		 		// PostLocationActivity hands back the chosen index through its static field. The
		 		// shared list reference is then released and the chosen name shown, so the index
		 		// must lie within locations.
		 		locationIndex = PostLocationActivity.index;
		 		PostLocationActivity.locations = null;
		 		localtionNameView.setText(locations.get(locationIndex).getName());
		 		break;
		 		
		 	// 标签
		 	case 2:
		 		// TagPostActivity returns the tags through a static field. They are copied into a
		 		// new list so that clearing the static list afterwards cannot empty postTags.
		 		if(TagPostActivity.toPostTag!=null){
		 			postTags = new ArrayList<Tag>();
		 			postTags.addAll(TagPostActivity.toPostTag);
		 			ThingActivity.ThingTagView.initForPost(this, postTagView, postTags, clickListener);
		 			TagPostActivity.toPostTag.clear();
		 			TagPostActivity.toPostTag = null;
		 		
		 		}
		 		break;
		 		
		 	// 地图GPS设置
		 	case POST_GPS:
		 		// Coming back from the settings screen retries location; getLocation does nothing
		 		// if GPS is still disabled.
		 		getLocation();
		 		break;
		 		
		 	// 拍照
		 	case POST_PHOTO_NEW:
		 	case POST_PHOTO_AGAIN:
		 		if(resultCode == RESULT_OK){
		 			// 取得返回结果
		 			Bitmap bm;
		 			LinearLayout.LayoutParams layoutParams;
		 			try{
			 			// The camera screen returns both photo paths as extras on the result
			 			// intent.
			 			post_photo_big_url     = data.getStringExtra("post_photo_big_url");
			 			post_photo_small_url   = data.getStringExtra("post_photo_small_url");
			 			
			 			Log.e(PostHomeActivity.LogTag, "post_photo_big_url      :"+post_photo_big_url);
			 			Log.e(PostHomeActivity.LogTag, "post_photo_small_url    :"+post_photo_small_url);
			 			
			 			// decodeFile returns null if the file cannot be decoded. getWidth then
			 			// throws into the catch below, which leaves the paths set but the preview
			 			// unchanged.
			 			bm = BitmapFactory.decodeFile(post_photo_small_url);
		 				post_photo_small_width  = bm.getWidth();
				 		post_photo_small_height = bm.getHeight();
			 			
			 			Log.e(PostHomeActivity.LogTag, "post_photo_small_width  :"+post_photo_small_width);
			 			Log.e(PostHomeActivity.LogTag, "post_photo_small_height :"+post_photo_small_height);
			 			
		 				// 竖版
		 				if(post_photo_small_width<post_photo_small_height){
		 					// Portrait: the photo is drawn 120 wide and keeps its aspect ratio in
		 					// integer math. A 300x400 photo gives 120*400/300 = 160, so the cover
		 					// button is 150 by 186 (the height plus 26).
		 					int publishPhotoHeight = 120*post_photo_small_height/post_photo_small_width;
		 					// photoLayoutView
		 					layoutParams = (LinearLayout.LayoutParams) photoLayoutView.getLayoutParams();
		 					layoutParams.width = 150;
		 				    photoLayoutView.setLayoutParams(layoutParams);
		 				    
		 				    // photoView
		 					layoutParams = (LinearLayout.LayoutParams) photoView.getLayoutParams();
		 					layoutParams.width = 120;
		 					layoutParams.height = publishPhotoHeight;
		 				    photoView.setLayoutParams(layoutParams);
		 				    
		 				    // photoCoverView
		 					layoutParams = (LinearLayout.LayoutParams) photoCoverView.getLayoutParams();
		 					layoutParams.width = 150;
		 					layoutParams.height = publishPhotoHeight+26;
		 				    photoCoverView.setLayoutParams(layoutParams);
		 			    
		 				}else{
		 					// Landscape or square: the photo is drawn 166 wide. A 400x300 photo
		 					// gives 166*300/400 = 49800/400, truncated to 124, so the cover is 192
		 					// by 150.
		 					int publishPhotoHeight = 166*post_photo_small_height/post_photo_small_width;
		 					
		 					// photoLayoutView
		 					layoutParams = (LinearLayout.LayoutParams) photoLayoutView.getLayoutParams();
		 					layoutParams.width = 192;
		 				    photoLayoutView.setLayoutParams(layoutParams);
		 				    
		 				    // photoView
		 					layoutParams = (LinearLayout.LayoutParams) photoView.getLayoutParams();
		 					layoutParams.width = 166;
		 					layoutParams.height = publishPhotoHeight;
		 				    photoView.setLayoutParams(layoutParams);
		 				    
		 				    // photoCoverView
		 					layoutParams = (LinearLayout.LayoutParams) photoCoverView.getLayoutParams();
		 					layoutParams.width = 192;
		 					layoutParams.height = publishPhotoHeight+26;
		 				    photoCoverView.setLayoutParams(layoutParams);
		 					
		 					
		 				}
		 				
			 			// The small bitmap is what is previewed; the big file is used only for the
			 			// full-size viewer and the upload.
			 			photoView.setImageBitmap(bm);
			 			
		 			}catch (Throwable e) {
		 				e.printStackTrace();
					}
		 			
		 		// 第一次拍照被取消则直接撤销此次发布
		 		}else if(requestCode == POST_PHOTO_NEW){
		 			// Cancelling the first shot abandons the post: back() cleans up and finishes
		 			// without a dialog. Cancelling a retake keeps the previous photo.
		 			back();
		 		}
		 		break;
		 	// 物品
		 	case 10:
		 		if(resultCode == RESULT_OK){
		 			// 取得返回结果
		 			if(PostThingActivity.things4SearchTmp != null){
		 				// Replaces things4Search with the list the picker left in
		 				// PostThingActivity.things4SearchTmp and clears that static field.
		 				things4Search.clear();
		 				things4Search = null;
		 				things4Search = PostThingActivity.things4SearchTmp;
		 				PostThingActivity.things4SearchTmp = null;
		 			}
		 			// Only a non-null name replaces the button text; returning without one keeps
		 			// the old name.
		 			String thingName = data.getStringExtra("ThingName");
		 			if(thingName != null){
		 				thingView.setText(thingName);
		 			}
		 		}
		 		break;
	 		
		 	case POST_AT:
		 		if(resultCode == RESULT_OK){
		 			String atUser = data.getStringExtra("AtUser");
		 			
		 			// Appends "@name " at the end of the text, wherever the cursor was, then moves
		 			// the cursor after it. For example, text "hi" and user "x" become "hi@x ".
		 			if(atUser != null && atUser.length()>0){
		 				atUser = "@"+atUser;
		 				contentText.setText(contentText.getText().toString()+atUser+" ");	
		 				// 把光标移动到最后
		 				contentText.setSelection(contentText.getText().length()); 
		 			}
		 		}
		 		break;
		 	
		 	// 分享平台授权
		 	case 1:
		 		// A successful authorization marks the platform recorded in index as selected.
		 		// All-false states are created first if the binding request has not finished yet.
		 		if(resultCode == android.app.Activity.RESULT_OK){
					if(status==null){
						status = new SNSStatus(false, false, false, false);
					}
		        	if(statusTMP==null){
		        		statusTMP = new SNSStatus(false, false, false, false);
		        	}
		        	
		        	// Here 2, 4, 6 and 8 correspond to API_SNS_WEIBO, API_SNS_RENREN,
		        	// API_SNS_DOUPAN and API_SNS_QQ.
		        	switch(index){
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
		        	}
		        	
		        	// Copying status into statusTMP counts the platform as bound, so later taps
		        	// toggle it without offering authorization again.
		        	statusTMP.set(status.isSina(), status.isRenren(), status.isDouban(), status.isQq());
		        	initData();
				}
		 		break;
		 }
 	
	}
	
	/**
	 * Starts a location lookup if the GPS provider is enabled. Otherwise it opens the security
	 * settings screen with request code 4 (POST_GPS), whose return calls getLocation again. Any
	 * exception is only printed.
	 */
	private void openGPSSettings() { 
		try{
	        //判断GPS模块是否开启，如果没有则转到设置界面
	        LocationManager alm = (LocationManager)getSystemService( Context.LOCATION_SERVICE ); 
	        if ( alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)){ 
	        	getLocation();
	        
	        }else{ 
	          // 转到手机设置界面，用户设置GPS 
	          Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS); 
	          startActivityForResult(intent, 4); // 设置完成后返回到原来的界面 
	          overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	        } 
		}catch (Throwable e) {
			e.printStackTrace();
		}
      } 
   
	/**
	 * Gets coordinates in up to three ways, each ending in an APIHandler place lookup: the last
	 * GPS fix; failing that, the last network fix; failing both, the next network fix within
	 * GPS_TIME_OUT ms. Nothing happens if the GPS provider is disabled, and any exception shows a
	 * failure toast.
	 */
	private void getLocation() {
		try{

			locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        	if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        		
        		android.location.Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location!=null) {
					latitude 	= location.getLatitude();
					longitude   = location.getLongitude();
					
					api4GPS = new APIHandler();
					api4GPS.apiExecute(API_GPS_LIST);

				}else {
					// Replace a listener left from an earlier attempt, so two never run at once.
					if(locationListener!=null){
						locationManager.removeUpdates(locationListener);
					}
					locationListener = new android.location.LocationListener(){
			        	@Override
						public void onStatusChanged(String provider, int status, Bundle extras) {}
			
			        	@Override
						public void onProviderEnabled(String provider) {}
			
			        	@Override
						public void onProviderDisabled(String provider) {}
	
			        	@Override
						public void onLocationChanged(android.location.Location location) {
							if(location != null){
								try{
									Log.e(LogTag, "Location changed : Lat: "+ location.getLatitude() + " Lng: " + location.getLongitude());
									latitude  = location.getLatitude();
									longitude = location.getLongitude();
									
									// The first fix starts the lookup, then cancels the timeout
									// and unregisters itself, so this listener yields one lookup
									// at most.
									api4GPS = new APIHandler();
									api4GPS.apiExecute(API_GPS_LIST);
									
									handler.removeMessages(GPS_TIME_OUT);
									
									locationManager.removeUpdates(locationListener); 
									locationListener = null;
								}catch (Throwable e) {
									e.printStackTrace();
								}
							}
						}
					};
				    
					// Asks for network updates at most every 100 ms with no distance threshold.
					// The timeout posted next uses GPS_TIME_OUT both as its message code and as
					// its delay.
					locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 100, 0, locationListener);
					handler.sendEmptyMessageDelayed(GPS_TIME_OUT, GPS_TIME_OUT);
					
					// A cached network fix, if there is one, is used right away and cancels the
					// listener and timeout just set up.
					android.location.Location locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if(locationNetwork!=null){
						latitude 	= locationNetwork.getLatitude();
						longitude   = locationNetwork.getLongitude();
						api4GPS = new APIHandler();
						api4GPS.apiExecute(API_GPS_LIST);
						handler.removeMessages(GPS_TIME_OUT);
						locationManager.removeUpdates(locationListener); 
						locationListener = null;
					}
				}
        	}
		}catch (Throwable e) {
			Toast.makeText(this, "获取地理位置信息失败，请检查相关设置或设备是否支持地理位置信息！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
        
	/**
	 * Redraws the four share buttons from status, choosing the selected or normal icon for each.
	 * status must be non-null; otherwise the first check throws into the catch and the icons stay
	 * unchanged.
	 */
	private void initData(){
        try{
        	if(status.isSina()){
        		snsWeibo.setBackgroundResource(R.drawable.post_home_sns_weibo_icon_selected);
        	}else{
        		snsWeibo.setBackgroundResource(R.drawable.post_home_sns_weibo_icon_normal);
        	}

        	if(status.isRenren()){
        		snsRenren.setBackgroundResource(R.drawable.post_home_sns_renren_icon_selected);
        	}else{
        		snsRenren.setBackgroundResource(R.drawable.post_home_sns_renren_icon_normal);
        	}
        	
        	if(status.isDouban()){
        		snsDoupan.setBackgroundResource(R.drawable.post_home_sns_doupan_icon_selected);
        	}else{
        		snsDoupan.setBackgroundResource(R.drawable.post_home_sns_doupan_icon_normal);
        	}

        	if(status.isQq()){
        		snsQQ.setBackgroundResource(R.drawable.post_home_sns_qq_icon_selected);
        	}else{
        		snsQQ.setBackgroundResource(R.drawable.post_home_sns_qq_icon_normal);
        	}
        }catch(Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always opens the confirm dialog and returns true, which consumes the key so
		// the platform does not finish the activity by itself. Other keys get the default
		// handling.
		boolean value = true;

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			back(null);
		} else {
			value = super.onKeyDown(keyCode, event);
		}
		return value;
	}

	
	// ---------------------------------------------------------
	//     API-点击
	// ---------------------------------------------------------
	
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v){

			switch(v.getId()){
				case ThingActivity.CLICK_LISTENER_ID_TO_TAG:
				case R.id.postAddTagView:
					// On a TAG_HOME launch the tag is fixed, so tag clicks do nothing. Otherwise
					// the current tags and thing name go to TagPostActivity, whose result comes
					// back under request code 2.
					if(PostHomeActivity.POST_TYPE_FROM_TAG_HOME!=PostHomeActivity.this.postType){
			 			Intent intent = new Intent(PostHomeActivity.this, TagPostActivity.class);
			 			
			 			String thingName = thingView.getText().toString();
			 			
			 			if(thingName!=null&&thingName.length()>0){
			 				intent.putExtra("thingName", thingName);
			 			}
			 			
			 			// Hands over the live list by reference; onActivityResult copies whatever
			 			// comes back.
			 			TagPostActivity.toPostTag = postTags;
						PostHomeActivity.this.startActivityForResult(intent,2);
						overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);						
					}
					
					break;
				
				// 分享：新浪微博
				case R.id.snsWeibo:
					// index records which platform a later authorization is for. A selected
					// platform is switched off. An unselected one is switched on if statusTMP
					// shows it bound; if not, the user is offered authorization.
					index = 2;
					if(status.isSina()){
						status.setSina(false);
						initData();
					}else{
						
						if(statusTMP.isSina()){
							status.setSina(true);
							initData();
						}else{
							// 发出提示
				        	new AlertDialog.Builder(PostHomeActivity.this)
				        	.setTitle("提示")
				        	.setMessage("你没有绑定该平台，是否去绑定？")
				        	.setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
				        		public void onClick(DialogInterface dialog, int which) {
				        			 try{
				        				 // isSNSOauth lets onResume hide the overlay shown here
				        				 // once the user comes back from authorizing.
				        				 isSNSOauth = true;
				        				 apiProgressBar.showProgressBar();
				        			     OauthManager.getInstance().oauth( PostHomeActivity.this, new SinaAgent() );
				        			     
				        			 } catch (Throwable e) {
				        				e.printStackTrace();
				        			}
				        		}
				        	}).setNegativeButton("取消", null).show(); 
						}
					}
				 	break;
				// 分享：豆瓣
				case R.id.snsDoupan:
					// Same toggle as snsWeibo, using the douban flags and index 6.
					index = 6;
					if(status.isDouban()){
						status.setDouban(false);
						initData();
					}else{

						if(statusTMP.isDouban()){
							status.setDouban(true);
							initData();
						}else{
							// 发出提示
				        	new AlertDialog.Builder(PostHomeActivity.this)
				        	.setTitle("提示")
				        	.setMessage("你没有绑定该平台，是否去绑定？")
				        	.setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
				        		public void onClick(DialogInterface dialog, int which) {
				        			 try{
				        				 isSNSOauth = true;
				        				 apiProgressBar.showProgressBar();
				        			     OauthManager.getInstance().oauth( PostHomeActivity.this, new DoubanAgent() );
				        			     
				        			 } catch (Throwable e) {
				        				e.printStackTrace();
				        			}
				        		}
				        	}).setNegativeButton("取消", null).show(); 
						}
					}
				 	break;
				// 分享：人人
				case R.id.snsRenren:
					// Same toggle as snsWeibo, using the renren flags and index 4.
					index = 4;
					if(status.isRenren()){
						status.setRenren(false);
				 		initData();
					}else{

						if(statusTMP.isRenren()){
							status.setRenren(true);
							initData();
						}else{
							// 发出提示
				        	new AlertDialog.Builder(PostHomeActivity.this)
				        	.setTitle("提示")
				        	.setMessage("你没有绑定该平台，是否去绑定？")
				        	.setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
				        		public void onClick(DialogInterface dialog, int which) {
				        			 try{
				        				 isSNSOauth = true;
				        				 apiProgressBar.showProgressBar();
				        			     OauthManager.getInstance().oauth( PostHomeActivity.this, new RenRenAgent() );
				        			     
				        			 } catch (Throwable e) {
				        				e.printStackTrace();
				        			}
				        		}
				        	}).setNegativeButton("取消", null).show(); 
						}
					}
				 	break;	
				 	
				 // 分享：QQ
				case R.id.snsQQ:
					// Same toggle as snsWeibo, using the qq flags and index 8.
					index = 8;
					if(status.isQq()){
						status.setQq(false);
				 		initData();
					}else{								

						if(statusTMP.isQq()){
							status.setQq(true);
							initData();
						}else{
							// 发出提示
				        	new AlertDialog.Builder(PostHomeActivity.this)
				        	.setTitle("提示")
				        	.setMessage("你没有绑定该平台，是否去绑定？")
				        	.setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
				        		public void onClick(DialogInterface dialog, int which) {
				        			 try{
				        				 isSNSOauth = true;
				        				 apiProgressBar.showProgressBar();
				        			     OauthManager.getInstance().oauth( PostHomeActivity.this, new QQAgent() );
				        			     
				        			 } catch (Throwable e) {
				        				e.printStackTrace();
				        			}
				        		}
				        	}).setNegativeButton("取消", null).show(); 
						}
						
					}
				 	break;
					

				// 点击分享按钮
				case R.id.snsLockView:
					// Locking hides the share buttons, and while locked the send skips all sharing
					// even if status still has flags set.
					isLock = !isLock;
					if(isLock){
						snsLockView.setBackgroundResource(R.drawable.post_home_sns_lock_selected);
						snsView.setVisibility(View.INVISIBLE);
					}else{				 	
						snsLockView.setBackgroundResource(R.drawable.post_home_sns_lock);
						snsView.setVisibility(View.VISIBLE);
					}
					break;
					
			    case R.id.atView:
	 					// The @user picker returns its choice under POST_AT and it is appended to
	 					// the text.
	 					Intent intent4At = new Intent(PostHomeActivity.this,PostAtUserActivity.class);
	 					PostHomeActivity.this.startActivityForResult(intent4At,POST_AT);
	 					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			    	break;    
			    case R.id.thingView:
						Intent intent4Thing = new Intent(PostHomeActivity.this,PostThingActivity.class);
						
						String thingName = thingView.getText().toString();
						
						if(thingName!=null&&thingName.length()>0){							
							intent4Thing.putExtra("ThingName", thingName);
						}
						
						// The thing picker gets the search list through a static field and the
						// current name as an extra; its result comes back under request code 10.
						PostThingActivity.things4SearchTmp = things4Search;
						PostHomeActivity.this.startActivityForResult(intent4Thing,10);
						overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			    	break;
			    	
			    case R.id.photoCoverView:
			    	
						// Opens the full-size viewer only once a photo exists; it is started
						// without a request code, since no result is needed.
						if(post_photo_big_url!=null){
			    			Intent intent2 = new Intent(PostHomeActivity.this,PostBigPhotoActivity.class);
			    			intent2.putExtra("post_photo_big_url", post_photo_big_url);
			    			PostHomeActivity.this.startActivity(intent2);
							overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);		
			    		}
			    	
			    	break;	    	     	
			    case R.id.localtionView:
						// Tapping while places are loaded switches location off; clearing
						// locations makes the send leave out coordinates and place name. Otherwise
						// a lookup starts.
						if(isGPS){
							isGPS = false;
							locations.clear();
							
							localtionView.setBackgroundResource(R.drawable.post_home_location);
							localtionNameView.setVisibility(View.INVISIBLE);
						}else{
							openGPSSettings();
						}						
			    	break;
			    	
			    case R.id.localtionNameView:
			    		// The place picker receives the current index and the shared locations
			    		// list through static fields, and its choice comes back under
			    		// POST_LOCATION.
			    		Intent intent3 = new Intent(PostHomeActivity.this,PostLocationActivity.class);
						PostLocationActivity.index = locationIndex;
						PostLocationActivity.locations = locations;
						PostHomeActivity.this.startActivityForResult(intent3,POST_LOCATION);
						overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);		
			    	break;
			    	
			    case R.id.postiHave:	
			    case R.id.postiWant:
			    	// A post needs a thing name of 2 to 45 characters and a photo. A one-letter or
			    	// 46-letter name is refused with a toast, and nothing is sent.
			    	String have = thingView.getText().toString();
			    	
			    	if(have==null||have.length()==0){
			    		Toast.makeText(PostHomeActivity.this, "请选择物品名称！", Toast.LENGTH_SHORT).show();
			    		return;
			    	}
			    	
			    	if(have.length()<2||have.length()>45){
			    		Toast.makeText(PostHomeActivity.this, "物品名称的长度须大于1且小于46！", Toast.LENGTH_SHORT).show();
			    		return;
			    	}
			    	
					if(post_photo_big_url==null){
						Toast.makeText(PostHomeActivity.this, "请选择图片再发送！", Toast.LENGTH_SHORT).show();
						return;
					}				
			    	
			    	type = v.getId()==R.id.postiHave?(short)1100:(short)1200;
					// A new APIHandler is created for each run, because an AsyncTask instance can
					// execute only once.
					api = new APIHandler();
					api.apiExecute(API_POST_SEND);				
			    	break;
		   }
		}		
	}   	
	
	// ---------------------------------------------------------
	//     API-线程
	// ---------------------------------------------------------
	private class APIHandler extends AsyncTask<Integer, Void, Integer> {
		
		private static final int maxResult = 20;
		
		/**
		 * Set by apiExecute before execute, so onPreExecute, which receives no params, knows which
		 * indicator to show.
		 */
		private int curAPI;
		
		/**
		 * -1 means the send failed; onPostExecute reads it to choose between the failure and
		 * success paths.
		 */
		private int postID = -1;
		
		/**
		 * 线程前处理（用于UI控制）
		 */
		@Override
		protected void onPreExecute(){
			// Place lookups show the small spinner in place of the location button; sends and any
			// other code show the full-screen overlay.
			switch(curAPI){
				case API_GPS_LIST:
					// 进度条显示
					localtionView.setVisibility(View.GONE);
					localtionProgressBar.setVisibility(View.VISIBLE);
					break;
					
				default:
					// 进度条显示
					apiProgressBar.showProgressBar();
			}
		}
			
		/**
		 * 线程处理
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
	    	
			// Bad params return Integer.MIN_VALUE, which no case in onPostExecute matches, so the
			// UI is not updated.
			if(params == null || params.length == 0 || !Integer.class.isInstance(params[0])){
				Log.e(PostHomeActivity.LogTag, "api params are not right.");
				return Integer.MIN_VALUE;
			}else{
		    
		        int api = params[0];
		        
		    	// Exceptions are swallowed and the code is still returned, so onPostExecute takes
		    	// its normal branch and sees either no places or postID -1.
		    	try{
		        	switch(api){
		        		case API_GPS_LIST:
		        			ArrayList<Location> tmp;
		        			
		        			// Requests places near the coordinates with a third argument of 1,
		        			// then with 2 only if the first call returned some. Results are
		        			// appended to locations, the list that the UI and the place picker
		        			// share.
		        			tmp = LocationAPI.getLocationList(latitude, longitude, 1);
		        			if(tmp != null&&tmp.size()>0){
		        				
		        				locations.addAll(tmp);
		        				
		        				tmp = LocationAPI.getLocationList(latitude, longitude, 2);
			        			if(tmp != null&&tmp.size()>0){
		        					
			        				locations.addAll(tmp);				
		        					
		        				}
		        			}
		        			
		        			break;
		        			
		        	
		        		case API_POST_SEND:	        					
							String    name= thingView.getText().toString();
							String    content = contentText.getText().toString();
							
							
							// Newlines become spaces, so "a\nb" is sent as "a b".
							if(content!=null&&content.length()>0){
								content = content.replaceAll("\n", " ");
							}
							
							Double post_latitude = null;
							Double post_longitude = null;
							String post_location_name = null;
							
							// Coordinates and place name are sent only while places are loaded.
							// The name is the one at locationIndex, as chosen in the place picker.
							if(locations.size()>0){
								post_latitude = latitude;
								post_longitude = longitude;	
								post_location_name = locations.get(locationIndex).getName();
							}
							
							PublishPost publishPost  = new PublishPost(type,name,content,post_latitude,post_longitude,post_location_name);
							
							// Each share flag in status adds a platform, unless the share area is
							// locked.
							if(!isLock){
								if(status.isSina()){
									publishPost.shareToSina();
								}
								
								if(status.isRenren()){
									publishPost.shareToRenRen();
								}	
								
								if(status.isDouban()){
									publishPost.shareToDouBan();									
								}	
								
								if(status.isQq()){
									publishPost.shareToQQ();
								}
							}
							
							// Tags are sent by name only.
							if(postTags.size()>0){
								for(Tag pt:postTags){
									publishPost.addTag(pt.getTagName());
								}
							}
							
							// Only the two event launch types attach the event name.
							if(PostHomeActivity.POST_TYPE_FROM_EVENT == PostHomeActivity.this.postType||
									PostHomeActivity.POST_TYPE_FROM_EVENT_ONE == PostHomeActivity.this.postType){
								publishPost.setEventName(eventName);
							}
							
							// Reset before publishing, so an exception leaves -1 and the send is
							// reported as failed.
							postID = -1;
							// Sends the current user's id, email and password together with the
							// post and the big photo file.
							postID = PostApi.publishState(UserAgent.getCurrentUser().getID(), UserAgent.getCurrentUser().getEmail(), UserAgent.getCurrentUser().getPWD(), publishPost,new File(post_photo_big_url));
							
		        			break;
		        	}
		    	}catch (Throwable e) {
					e.printStackTrace();
				}
		    	
		        return api;        	
			}
		       
		}
	
		/**
		 * 线程结束后处理结果
		 */
		@Override
		protected void onPostExecute(Integer api){	
			
			switch(api){
				case API_GPS_LIST:
					// If places were found, isGPS is switched on and the first place's name is
					// shown. If not, the button returns to idle and a toast asks the user to check
					// the network.
					if(locations.size()>0){
						Log.e(LogTag, "locations: "+locations.size());
						
						isGPS = true;
						
						localtionView.setBackgroundResource(R.drawable.post_home_location_selected);
						localtionNameView.setText(locations.get(0).getName());
						localtionView.setVisibility(View.VISIBLE);
						localtionNameView.setVisibility(View.VISIBLE);
						localtionProgressBar.setVisibility(View.INVISIBLE);						
					}else{
						isGPS = false;
						localtionView.setBackgroundResource(R.drawable.post_home_location);
						
						localtionView.setVisibility(View.VISIBLE);
						localtionNameView.setVisibility(View.INVISIBLE);
						localtionProgressBar.setVisibility(View.INVISIBLE);
						
						Toast.makeText(PostHomeActivity.this, "没有获取到地理位置信息，请检查网络设置再重试！", Toast.LENGTH_SHORT).show();
					}
					
					break;
								
				case API_POST_SEND:
					
					apiProgressBar.hideProgressBar();		
					// After a failure the draft is kept as it is, so the user can press send
					// again.
					if(postID==-1){
						Toast.makeText(PostHomeActivity.this, "发送失败，请重试！", Toast.LENGTH_SHORT).show();
						
						
					}else{
						Toast.makeText(PostHomeActivity.this, "发送成功！", Toast.LENGTH_SHORT).show();
						
						// On success the result is OK, and the source screen is refreshed through
						// its static instance if it exists: tag home, the POST_TYPE_FROM_EVENT
						// type, or the default feed; other types refresh nothing. Notifications
						// are then reset, and back() deletes the photos and finishes.
						setResult(RESULT_OK);

						if(PostHomeActivity.POST_TYPE_FROM_TAG_HOME==PostHomeActivity.this.postType){
							// Tag刷新								
							if(TagHomeActivity.tagHomeActivity!=null){
								TagHomeActivity.tagHomeActivity.onActivityResult();
							}
						}else if(PostHomeActivity.POST_TYPE_FROM_EVENT==PostHomeActivity.this.postType){
							// 活动刷新
							if(EventHoneActivity.eventHoneActivity!=null){
								EventHoneActivity.eventHoneActivity.refleshDetailAfterNewPost();
							}
						}else if(PostHomeActivity.POST_TYPE_FROM_DEFAULT==PostHomeActivity.this.postType){
							if(NewsFeedActivity.newsFeedActivity != null){
								NewsFeedActivity.newsFeedActivity.refleshPost();
							}
						}
						
						//设置消息初始监听状态，每次认为最新
						IActivity.notifi_init_post();
						
						PostHomeActivity.this.back();
					}
				break;
			}	
		}
    	
		
		/**
		 * 调用线程，用于参数传递
		 * @param params
		 */
		private AsyncTask<Integer, Void, Integer> apiExecute(Integer... params){
			
			// Only a null array is rejected here. params[0] becomes curAPI before execute, which
			// onPreExecute needs.
			if(params == null){
				Log.e(LogTag, "api params are not right.");
				return null;
			}else{		
				curAPI = params[0];
				return super.execute(params);
			} 
	    }
	}
	
	/**
	 * 获取分享平台绑定状态
	 * 
	 */
	private class APIHandler2 extends WoulaAPI{
		
		@Override
		public void api() throws Throwable{
			
			switch(api){		
				case API_SNS_STATUS:
			         // status receives the server's binding flags for the current user, or null,
			         // which the success and failure handlers replace with all-false.
			         status = UserAPI.getUserSNSStatus(UserAgent.getCurrentUser().getID());
					break;						
			}
		}
		
		@Override
		public void apiSuccess(){
            try{
            	// Sets a missing status to all false, copies it into statusTMP as the bound state,
            	// redraws the icons and shows the share area hidden in onCreate.
            	if(status==null){
            		status = new SNSStatus(false, false, false, false);
            	}
            	
            	if(statusTMP==null){
            		statusTMP = new SNSStatus(false, false, false, false);
            	}
            	
            	statusTMP.set(status.isSina(), status.isRenren(), status.isDouban(), status.isQq());           	
            	initData();
            	
            	snsLockView.setVisibility(View.VISIBLE);
        		snsView.setVisibility(View.VISIBLE);
        		
            }catch(Throwable e){
			    e.printStackTrace();
		    }
		}
		
		@Override
		public void apiFail(){
			// After super.apiFail(), the same setup runs as on success, so the share buttons still
			// work, showing every platform unbound if the request produced nothing.
			super.apiFail();
			
            try{	
            	if(status==null){
					status = new SNSStatus(false, false, false, false);
				}
            	
				if(statusTMP==null){
					statusTMP = new SNSStatus(false, false, false, false);
				}
				
				statusTMP.set(status.isSina(), status.isRenren(), status.isDouban(), status.isQq());
				initData();
				
            	snsLockView.setVisibility(View.VISIBLE);
        		snsView.setVisibility(View.VISIBLE);
            	
            }catch(Throwable e){
			    e.printStackTrace();
		    }	
		}	
	}
	
}
