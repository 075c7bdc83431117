/*
 * Full-screen pager for browsing photo posts, either for one thing or for one user, as chosen by
 * the type extra. The caller hands over posts it has already loaded through the static
 * tmpPostOverviews list, and passes the total count in the intent. The pager reports allCount
 * pages, and an AsyncTask fetches more posts in batches of 20 when the user nears the end of what
 * is loaded. A single tap toggles a caption cover, and tapping the caption opens the post. The
 * save button copies the cached image into the public Pictures folder on a worker thread and
 * reports back through the handler.
 */
package com.velvaza.dibits.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaAPI;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits2.client.api.thing.ThingPostApi;
import com.velvaza.dibits2.client.api.user.UserPostsApi;
import com.velvaza.dibits2.client.entity.post.PostOverview;
import com.loopj.android.image.WebImageCache;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Random;

public class BigPhotoActivity  extends WoulaActivity {

	public static final String LogTag = "woula.bigphoto";
	public static final String INDEX = "index";
	public static final String ALL_COUNT = "allCount";
	public static final String THING_ID = "thingID";
	public static final String USERID = "userID";

	public static final int TO_SAVE_PHOTO_SUCCESS = 1;
	public static final int TO_SAVE_PHOTO_FAIL = 2;
	public static final int TO_SAVE_PHOTO_ING = 3;
	public static final int TO_SAVE_PHOTO_NO_SDCARD = 4;

	public static final String TYPE_BIG_PHOTO = "type_big_photo";
	public static final String TYPE_BIG_PHOTO_THING = "type_big_photo_thing";
	public static final String TYPE_BIG_PHOTO_USER = "type_big_photo_user";
	/**
	 * Static handoff from the launching screen. onCreate copies its posts, clears it and sets it
	 * to null, so it must be filled before each start and is used up once.
	 */
	public static ArrayList<PostOverview> tmpPostOverviews;

	private APIHandler api;
	/**
	 * Posts loaded so far. It may be shorter than allCount, and pages past its end show a loading
	 * caption and an empty item until more posts arrive.
	 */
	private ArrayList<PostOverview> postOverviews;
	private BigPhotoPagerAdapter madapter;
	private ViewPager viewPager;
	private GestureDetector gestureDetector;
	private TextView photoIndex;
	private TextView photoText;
	private View photoCover;
	private ClickListener clickListener;
	private ToLikeHateView toLikeHateView;
	/**
	 * Views that popView takes from before it creates a new BigPhotoItem.
	 */
	private ArrayList<BigPhotoItem> cacheViews;

	private String type;
	private int thingID = 0;
	private int userID = 0;
	private int curIndex = 0;
	/**
	 * Page count the adapter reports, taken from the intent rather than from the size of
	 * postOverviews.
	 */
	private int allCount = 0;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so instantiateItem starts at most one load
	 * at a time.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Guards showOrNot so that a tap during a cover animation is ignored.
	 */
	private boolean isAnimationing = false;
	/**
	 * Becomes true on message 1111, and back() then returns RESULT_OK.
	 */
	private boolean isLikeHate = false; 
	/**
	 * Lets onResume skip its first call, when the pages were just built and need no reload.
	 */
	private boolean isFirstResume = true;
	
	/**
	 * Runs on the main thread and turns codes posted from the save thread and from other
	 * components into progress bar, toast and show/hide work. Each branch is wrapped so that a
	 * failure is only logged.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage( Message msg )
        {
			try{
				switch(msg.what)
				{
				case TO_SAVE_PHOTO_ING:
					apiProgressBar.showProgressBar();
					break;
				case TO_SAVE_PHOTO_NO_SDCARD:
					apiProgressBar.hideProgressBar();
					Toast.makeText(BigPhotoActivity.this, "当前SDCard不可用", Toast.LENGTH_SHORT).show();
					break;
				case TO_SAVE_PHOTO_SUCCESS:
					apiProgressBar.hideProgressBar();
					Toast.makeText(BigPhotoActivity.this, "保存图片成功", Toast.LENGTH_SHORT).show();
					break;
				case TO_SAVE_PHOTO_FAIL:
					apiProgressBar.hideProgressBar();
					Toast.makeText(BigPhotoActivity.this, "保存图片失败，很抱歉，请重试！", Toast.LENGTH_SHORT).show();
					break;
				case 1111://将"isLikeHate"设为true
					isLikeHate = true;
					break;
				case ALL_SHOW://显示所有
					showAll();
					break;
				case ALL_HIDE://隐藏所有
					hideAll();
					break;
				}
			}catch( Throwable e)
			{
				 e.printStackTrace();
			}
        }
	};
	
	/**
	 * Rejects any type other than thing or user by finishing at once. Otherwise it reads the id
	 * for that type (-1 if absent), the starting index (-1 if absent) and the total count, then
	 * builds the pager. Everything sits inside a catch-all, so a failure leaves the screen partly
	 * set up and is only logged.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.big_photo_view);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			MobclickAgent.onEvent(this, "Viewer", "enterPage");
			GlobalVariable.setActivity(this);
			type = getIntent().getStringExtra(TYPE_BIG_PHOTO);
			if(!(BigPhotoActivity.TYPE_BIG_PHOTO_THING.equals(type)
					|| BigPhotoActivity.TYPE_BIG_PHOTO_USER.equals(type))){
				Log.e(LogTag, "类型有误，请确认。");
				Toast.makeText(this, "类型有误，请确认", Toast.LENGTH_SHORT).show();
				finish();
				return ;
			}
			if(BigPhotoActivity.TYPE_BIG_PHOTO_THING.equals(type)){
				thingID = getIntent().getIntExtra(BigPhotoActivity.THING_ID, -1);
			}else if(BigPhotoActivity.TYPE_BIG_PHOTO_USER.equals(type)){
				userID = getIntent().getIntExtra(BigPhotoActivity.USERID, -1);
			}

			postOverviews = new ArrayList<PostOverview>();
			cacheViews = new ArrayList<BigPhotoItem>();
			curIndex = getIntent().getIntExtra(INDEX, -1);
			allCount = getIntent().getIntExtra(ALL_COUNT, 0);

			if(tmpPostOverviews != null && tmpPostOverviews.size()>0){
				postOverviews.addAll(tmpPostOverviews);
				tmpPostOverviews.clear();
			}
			tmpPostOverviews = null;

			gestureDetector = new GestureDetector(new BigPhotoOnGestureListener());
			viewPager = (ViewPager)findViewById( R.id.viewPager);
			photoIndex = (TextView)findViewById( R.id.photoIndex);
			photoText = (TextView)findViewById( R.id.photoText );
			photoCover = findViewById( R.id.photoCover );
			madapter = new BigPhotoPagerAdapter();
			BigPhotoOnPageChangeListener bigPhotoOnPageChangeListener = new BigPhotoOnPageChangeListener();
			viewPager.setOnPageChangeListener( bigPhotoOnPageChangeListener );

			viewPager.setAdapter( madapter);
			// Returns false so the pager still receives every touch and can swipe. The gesture
			// detector only watches the events to catch single taps.
			viewPager.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gestureDetector.onTouchEvent(event);
					return false;
				}
			});
			viewPager.setCurrentItem(curIndex);
			// Called directly so the counter and caption show the starting page straight away
			// instead of waiting for a page change.
			bigPhotoOnPageChangeListener.onPageSelected(curIndex);
			clickListener = new ClickListener();
        	photoText.setOnClickListener( clickListener);
			findViewById(R.id.savePhoto).setOnClickListener(clickListener);
			// Giving the progress overlay a click listener makes it clickable, so taps on it are
			// consumed while it is visible. ClickListener has no case for it.
			findViewById(R.id.apiProgressBarView).setOnClickListener(clickListener);
			apiProgressBar.hideProgressBar();
		} catch( Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels a pending page load before leaving. Returns RESULT_OK only if a like/hate action was
	 * recorded through the handler.
	 */
	public void back( View v )
	{
		if( api != null)
		{
			api.cancel(true);
			api = null;
		}
		if(isLikeHate){
			setResult(RESULT_OK);
		}
		finish();
	}

	public void initToLikeHateView(Short type, int index)
	{
		try {
			if(postOverviews.size() > index){
				if( toLikeHateView == null )
				{
					try{
						toLikeHateView = new ToLikeHateView(
								this,
								handler,
								apiProgressBar,
								type);
						LinearLayout thingToLikeHate = (LinearLayout)findViewById(R.id.thingToLikeHate);
						thingToLikeHate.addView( toLikeHateView.getView(), new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					}catch( Exception e)
					{
						e.printStackTrace();
					}
				}
				PostOverview vo = postOverviews.get(index);
				String content = "";
				if(vo.getContent() != null){
					content = vo.getContent();
				}
				toLikeHateView.initData(
						type,
						vo.getID(),
						vo.getThingName(),
						"//@"+vo.getUserName()+" "+content);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the caption cover. Hiding plays the gone animation and sets GONE only when it ends.
	 * Showing sets VISIBLE first so the show animation is drawn. Taps while isAnimationing is true
	 * are dropped.
	 */
	public void showOrNot()
	{
		try {
			if(!isAnimationing){
				isAnimationing = true;
				if( photoCover.getVisibility() == View.VISIBLE)
				{
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.big_photo_cover_gone);
					animation.setAnimationListener(new Animation.AnimationListener(){
						@Override
						public void onAnimationEnd(Animation animation) {
							isAnimationing = false;
							photoCover.setVisibility(View.GONE);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationStart(Animation animation) {
						}
					});
					photoCover.startAnimation(animation);
				}else
				{
					photoCover.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.big_photo_cover_show);
					animation.setAnimationListener(new Animation.AnimationListener(){
						@Override
						public void onAnimationEnd(Animation animation) {
							isAnimationing = false;
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationStart(Animation animation) {
						}
					});
					photoCover.startAnimation(animation);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	private void pushView(BigPhotoItem view)
	{
	}

	/**
	 * Takes the first view in cacheViews if there is one, else makes a new BigPhotoItem. A failure
	 * also falls back to a new one.
	 */
	private BigPhotoItem popView()
	{
		BigPhotoItem view;
		try {
			if(cacheViews.size() > 0)
			{
				view = cacheViews.get(0);
				cacheViews.remove( view);
			}else
			{
				view = new BigPhotoItem( this);
			}
		} catch (Throwable e) {
			view = new BigPhotoItem( this);
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Reports allCount pages, so the pager can scroll into posts that are not loaded yet.
	 */
	private class BigPhotoPagerAdapter extends PagerAdapter
	{
		private static final int LoadMoreCount = 3;
		@Override
		public int getCount() {
			return allCount;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

        @Override
		public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
		public void startUpdate(View container) {
        }
        @Override
		public Object instantiateItem(View view, int position) {
        	BigPhotoItem v;
			try{
				// Starts a load when the page is within LoadMoreCount of the end of the list. With
				// 10 posts loaded, position 7 gives 7+3=10 >= 10 and triggers a fetch, while
				// position 6 does not.
				if(!isLoadingMore){
					if( (position + LoadMoreCount) >= postOverviews.size() ){//加载更多
						api = new APIHandler();
						api.execute();
					}
				}
				v = popView();
				// Pages past the loaded list are added without a URL and stay blank until the data
				// set change rebuilds them.
				if(position < postOverviews.size()){
					PostOverview vo = postOverviews.get(position);
					v.initData( vo.getPhotoURL_viewer() );
				}
				((ViewPager) view).addView( v );
			} catch( Throwable e) {
				// On failure a fresh view is returned without being added to the pager.
				v = popView();
				e.printStackTrace();
			}
            return v;
        }
        /**
         * Removes the page from the pager and passes it to pushView.
         */
        @Override
		public void destroyItem(View view, int position, Object object) {
            BigPhotoItem v = (BigPhotoItem) object;
            ((ViewPager) view).removeView(v);
            pushView(v);
        }
        @Override
		public void finishUpdate(View view) {
        }
        @Override
		public void restoreState(Parcelable container, ClassLoader loader) {
        }
        @Override
		public Parcelable saveState() {
            return null;
        }
	}

	private class BigPhotoOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			curIndex = position;
			photoIndex.setText((curIndex + 1) + " / " + madapter.getCount());
			if(position >= postOverviews.size()){
				photoText.setText(GlobalVariable.getActivity().getString(R.string.loading));
			}else{
				PostOverview vo = postOverviews.get(position);
				String content = "";
				if(vo.getContent() != null){
					content = vo.getContent();
				}
				photoText.setText(vo.getUserName() + ": " + content);
			}
		}
	}

	private class BigPhotoOnGestureListener implements GestureDetector.OnGestureListener{
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		/**
		 * A single tap toggles the cover. The other gestures return false and are left to the
		 * pager.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			showOrNot();
			return true;
		}
	}

	private class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				switch(v.getId()){
				// Offers a single item, save image. Choosing it shows the progress bar and runs
				// the copy on a new thread, whose result code is posted back to the handler so the
				// toast appears on the main thread.
				case R.id.savePhoto:
					new AlertDialog.Builder(BigPhotoActivity.this)
					.setTitle("操作选择")
					.setItems(new String[] { "保存图片" },
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								handler.sendEmptyMessage(TO_SAVE_PHOTO_ING);
								new Thread(){
									public void run() {
										handler.sendEmptyMessage(createExternalStoragePublicPicture());
									}
								}.start();
								break;
							}
							dialog.dismiss();
						}
					}).setNegativeButton("取 消", null).show();
					break;
				case R.id.photoText:
					Log.e(LogTag, "replyCountBtn");
					// Opens the post page for the current post. If curIndex is past the loaded
					// list, the get throws and the error is only logged.
					PostOverview vo = postOverviews.get(curIndex);
					Intent intent = new Intent(BigPhotoActivity.this, OnePostHomeActivity.class);
					if(vo.getType().shortValue() == 3200){
						//类型为3200时跳转到原贴
						intent.putExtra("postID", vo.getOriID());
					}else{
						intent.putExtra("postID", vo.getID());
					}
					startActivity(intent);
					overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
					break;
				}
			}catch(Throwable e)	{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the next 20 posts after those already loaded, starting at postOverviews.size()+1 (21
	 * after 20 loaded), from the thing or user API according to type. loaded stays null on an
	 * empty result or an error. onPostExecute still refreshes the adapter and clears the flag
	 * either way.
	 */
	private class APIHandler extends AsyncTask<Void, Void, Void> {
		private ArrayList<PostOverview> loaded;
		protected Void doInBackground(Void... params) {
			try {
				if( BigPhotoActivity.TYPE_BIG_PHOTO_THING.equals(type)){
					ArrayList<PostOverview> tmp = ThingPostApi.getThingPhoto(
							thingID, UserAgent.getCurrentUser().getID(), postOverviews.size()+1, 20);
					if(tmp != null && tmp.size() > 0){
						loaded = tmp;
					}
				}else{
					ArrayList<PostOverview> tmp = UserPostsApi.getUserHavePhoto(
							userID, UserAgent.getCurrentUser().getID(), postOverviews.size()+1, 20);
					if(tmp != null && tmp.size() > 0){
						loaded = tmp;
					}
				}
			} catch (Throwable e) {
				Log.e(LogTag, "APIHandler ----------error---------");
				e.printStackTrace();
			}
			return null;
		}
		protected void onPostExecute(Void result) {
			if(loaded != null){
				postOverviews.addAll(loaded);
			}
			madapter.notifyDataSetChanged();
			isLoadingMore = false;
		}
		/**
		 * Runs on the calling thread before the background work, so the flag is set before the
		 * next instantiateItem call can check it.
		 */
		protected void onPreExecute ()	{
			isLoadingMore = true;
		}
	}
	/**
	 * Shows or hides the apiProgressBarView overlay. It is passed to ToLikeHateView and also used
	 * by the save flow.
	 */
	private WoulaAPI.APIProgressBar apiProgressBar = new WoulaAPI.APIProgressBar()
	{
		public void showProgressBar()
		{
			findViewById( R.id.apiProgressBarView).setVisibility( View.VISIBLE);
		}
		public void hideProgressBar()
		{
			findViewById( R.id.apiProgressBarView).setVisibility( View.GONE);
		}
	};

	/**
	 * Copies the cached file of the current page's image into a subfolder of the public Pictures
	 * directory under a new name, then asks the media scanner to index it. Returns NO_SDCARD when
	 * storage is not mounted and FAIL on any exception, for example when the image is not in the
	 * cache and the input stream cannot open. Otherwise it returns SUCCESS. It runs off the main
	 * thread and touches no views.
	 */
	private int createExternalStoragePublicPicture() {
		int result = TO_SAVE_PHOTO_SUCCESS;
        try{
        	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        		result = TO_SAVE_PHOTO_NO_SDCARD;
        	}else{
        		PostOverview vo = postOverviews.get(curIndex);
        		File path = Environment.getExternalStoragePublicDirectory(
        				Environment.DIRECTORY_PICTURES);
        		File file = new File(path+"/我有啦/");
        		file.mkdirs();
        		file = new File(path+"/我有啦/", getPhotoName());
        		String photo = WebImageCache.getFilePath(vo.getPhotoURL_viewer());
        		copyFile(new FileInputStream(new File(photo)), new FileOutputStream(file));
        		MediaScannerConnection.scanFile(this, new String[] { file.toString() }, null,
        				new MediaScannerConnection.OnScanCompletedListener() {
        			public void onScanCompleted(String path, Uri uri) {
        				Log.i("ExternalStorage", "Scanned " + path + ":");
        				Log.i("ExternalStorage", "-> uri=" + uri);
        			}
        		});
        	}
        }catch (Throwable e) {
        	e.printStackTrace();
        	result = TO_SAVE_PHOTO_FAIL;
        }
        return result;
    }

	/**
	 * Copies through a 1024-byte buffer until read returns -1. flip switches the buffer from
	 * filling to draining before each write, and clear resets it for the next read.
	 */
	public static void copyFile(FileInputStream fin,FileOutputStream fout) throws Exception {
		FileChannel in = fin.getChannel();
		FileChannel out = fout.getChannel();
		ByteBuffer buff = ByteBuffer.allocate(1024);
		while (true) {
			buff.clear();
			int flag = in.read(buff);
			if (flag == -1) {
				break;
			}
			buff.flip();
			out.write(buff);
		}
	}
	/**
	 * Builds a name from the current time in milliseconds, an underscore and the absolute value of
	 * a random long, ending in .jpg.
	 */
	private String getPhotoName(){
		Random r = new Random();
		r.setSeed(System.currentTimeMillis());
		return new StringBuilder().append(System.currentTimeMillis()).append("_").append(
				Math.abs(r.nextLong())).append(".jpg").toString();
	}

	/**
	 * Pages are reloaded on every resume after the first, restoring the bitmaps cleared in
	 * onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(!isFirstResume){//如果不是第一次进入
			handler.sendEmptyMessage(ALL_SHOW);
		}
		isFirstResume = false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		handler.sendEmptyMessage(ALL_HIDE);
	}
	/**
	 * Reloads the image of every BigPhotoItem currently attached to the pager. Only those children
	 * are touched, so pages the pager has already removed are not reloaded.
	 */
	public void showAll(){
		Log.e("woula", "-------- bigphoto showAll 1 gc --------");
		System.gc();
		try {
			int cc = viewPager.getChildCount();
			for(int i=0; i<cc; i++){
				if(BigPhotoItem.class.isInstance(viewPager.getChildAt(i))){
					BigPhotoItem item = (BigPhotoItem)viewPager.getChildAt(i);
					item.showAll();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.e("woula", "-------- bigphoto showAll 2 gc --------");
		System.gc();
	}
	/**
	 * Drops the bitmap of every BigPhotoItem attached to the pager but keeps their URLs, so
	 * showAll can reload them.
	 */
	public void hideAll(){
		Log.e("woula", "-------- bigphoto hideAll 1 gc --------");
		try {
			int cc = viewPager.getChildCount();
			for(int i=0; i<cc; i++){
				if(BigPhotoItem.class.isInstance(viewPager.getChildAt(i))){
					BigPhotoItem item = (BigPhotoItem)viewPager.getChildAt(i);
					item.hideAll();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.e("woula", "-------- bigphoto hideAll 2 gc --------");
		System.gc();
	}
	/**
	 * Back first closes the like/hate view when it is showing. Otherwise the default handling
	 * applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode==KeyEvent.KEYCODE_BACK && toLikeHateView != null && toLikeHateView.isShow()){
			toLikeHateView.toBack();
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
