/*
 * Hosts a three-page swipeable feed, with the pages in the order hot, friend and hobby, inside the
 * drawer frame, plus a title bar of icons and arrows that mark the selected page. Each time a page
 * is selected, that page's content is shown and the other two are told to hide, with a System.gc
 * call before and after. The friend and hobby page objects are static, so InitViewPager reuses
 * them across instances until onDestroy nulls them. onPause queues a delayed hide of all pages
 * through the handler, and onResume selects the current page again.
 */
package com.velvaza.dibits.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.frame.DibitsDrawerActivity;
import com.velvaza.dibits.main.post.PostBugHomeView;
import com.velvaza.dibits.thing2.ToSeeHandler;
import com.velvaza.dibits.view.PageArrowView;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint warning about the anonymous Handler subclass below, which keeps a reference
 * to this activity.
 */
@SuppressLint("HandlerLeak")
public class NewsFeedActivity extends DibitsDrawerActivity {
	// 页卡容器
	private ViewPager mPager;
	private List<View> listViews;

	// page
	private ImageView pageHot;
	private ImageView pageFriend;
	private ImageView pageHobby;

	/**
	 * Starts at 1 to match setCurrentItem(1), so the friend page is the default page.
	 */
	private int currIndex = 1;
	/**
	 * A public static copy of the selected index, updated together with currIndex in
	 * onPageSelected.
	 */
	public static int pageIndex = 1;

	public static PostBugHomeView postBugHomeView;
	public static TagHobbyView hobbyView;
	/**
	 * Unlike the two static views, this is an instance field, so each new activity builds it
	 * again, passing getParent() instead of this.
	 */
	private HotPostHomeView hotPostHomeView;
	public static NewsFeedActivity newsFeedActivity;

	private PageArrowView pageHotArrow, pageFriendArrow, pageHobbyArrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pager is built before super.onCreate because it is passed into that call.
		InitViewPager();// 初始化页卡
		// 加载自己的布局
		super.onCreate(savedInstanceState, mPager);
		newsFeedActivity = this;
		// Runs after super.onCreate so that findViewById can look up the title icons and arrows
		// once the content is in place.
		initPageTitle();
	}

	/**
	 * Refreshes the friend feed through its list listener, but only when the view and the listener
	 * both exist and ToSeeHandler.isToSee() returns false.
	 */
	public void refleshPost() {
		try {
			if(postBugHomeView != null){
				if(postBugHomeView.iXListViewListener != null){
					if(!ToSeeHandler.isToSee()){
						postBugHomeView.iXListViewListener.onRefresh();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the statics makes the next instance build fresh page views and stops them from
		// outliving this activity.
		postBugHomeView = null;
		hobbyView = null;
		newsFeedActivity = null;
		super.onDestroy();
	}

	private void initPageTitle() {
		try {
			pageHot = (ImageView) findViewById(R.id.page_hot);
			pageFriend = (ImageView) findViewById(R.id.page_friend);
			pageHobby = (ImageView) findViewById(R.id.page_hobby);

			pageHot.setOnClickListener(listener);
			pageFriend.setOnClickListener(listener);
			pageHobby.setOnClickListener(listener);

			pageHotArrow = (PageArrowView) findViewById(R.id.page_hot_arrow);
			pageFriendArrow = (PageArrowView) findViewById(R.id.page_friend_arrow);
			pageHobbyArrow = (PageArrowView) findViewById(R.id.page_hobby_arrow);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化PageView
	 */
	private void InitViewPager() {
		try {
			mPager = new ViewPager(this);
			listViews = new ArrayList<View>();
			if(hotPostHomeView == null){
				hotPostHomeView = new HotPostHomeView(getParent());
			}
			if(postBugHomeView == null){
				postBugHomeView = new PostBugHomeView(this);
			}
			// The order added here fixes the page indexes 0, 1 and 2, which the title click cases
			// and the onPageSelected switch must match.
			listViews.add(hotPostHomeView.getView());
			listViews.add(postBugHomeView.getView());
			if(hobbyView == null){
				hobbyView = new TagHobbyView(this);
			}
			listViews.add(hobbyView.getView());
			mPager.setAdapter(new MyPagerAdapter(listViews));
			// The current item is set before the change listener is attached, so no selection
			// callback fires here. onResume applies the first selection itself.
			mPager.setCurrentItem(1);
			mPager.setOnPageChangeListener(myOnPageChangeListener);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 页卡标题点击监听
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				switch (v.getId()) {

				case R.id.page_hot:
					mPager.setCurrentItem(0);
					break;
				case R.id.page_friend:
					mPager.setCurrentItem(1);
					break;
				case R.id.page_hobby:
					mPager.setCurrentItem(2);
					break;
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		try{
			Log.e("woula.drawer", "--------------- NewsFeedActivity onResume: ");
			// Applies the full show/hide and title update for the current page, including its two
			// System.gc calls, on every resume.
			myOnPageChangeListener.onPageSelected(currIndex);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try{
			Log.e("woula.drawer", "--------------- NewsFeedActivity onPause: ");
			hideAll();
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Both methods only queue a message after the delay, and the real work happens in
	 * handleMessage on the main thread.
	 */
	public void showAll(){
		handler.sendEmptyMessageDelayed(ALL_SHOW, ALL_SHOW_HIDE_DELAYMILLIS);
	}
	public void hideAll(){
		handler.sendEmptyMessageDelayed(ALL_HIDE, ALL_SHOW_HIDE_DELAYMILLIS);
	}
	
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
				
				// ALL_SHOW
				case ALL_SHOW:
					// 显示当前页
					myOnPageChangeListener.onPageSelected(currIndex);
					break;
					
				// ALL_HIDE
				case ALL_HIDE:
					try{
						Log.e("woula", "-------- NewFeedActivity ALL_HIDE 1 gc --------");
						System.gc();
						
						// 关闭 视图一 
						postBugHomeView.hideAll();
						
						// 关闭 视图二 
						hobbyView.waterfallView.hideAll();
						
						// 关闭 视图三 
						hotPostHomeView.hotPostView.setWillClearChacheBitmapFromMemory(true);
						hotPostHomeView.hotPostView.hideAll();
						
						Log.e("woula", "-------- NewFeedActivity ALL_HIDE 2 gc --------");
						System.gc();
					}catch(Throwable e){
						e.printStackTrace();
					}
					break;
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
	};
	

	/**
	 * 页卡切换监听
	 */
	private MyOnPageChangeListener myOnPageChangeListener = new MyOnPageChangeListener();

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int arg0) {
			Log.e("woula", "-------- NewFeedActivity onPageSelected 1 gc --------");
			System.gc();
			try {
				pageIndex = arg0;
				
				currIndex = arg0;
				
				Log.e("woula", "--------------- pageIndex: "+ pageIndex);
				
				// Each case shows exactly one page, hides the other two, swaps in the selected
				// icon for that tab and the plain icons for the others, and leaves only that tab's
				// arrow visible.
				switch (arg0) {
				
				case 0:// 话题

					// 关闭视图一
					postBugHomeView.hideAll();
					
					// 打开视图三
					hotPostHomeView.hotPostView.setWillClearChacheBitmapFromMemory(false);
					hotPostHomeView.hotPostView.showAll();
					
					// 关闭视图二
					hobbyView.waterfallView.hideAll();
					
					// 页卡头图标
					pageHot.setImageResource(R.drawable.page_hot_selected);
					pageHobby.setImageResource(R.drawable.hobby);
					pageFriend.setImageResource(R.drawable.friend);
					
					// 页卡角标(一个箭头)
					pageHobbyArrow.setVisibility(View.INVISIBLE);
					pageFriendArrow.setVisibility(View.INVISIBLE);
					pageHotArrow.setVisibility(View.VISIBLE);
					
					
					break;
				case 1://朋友

					// 打开视图一
					postBugHomeView.showAll();
					
					// 关闭视图三
					hotPostHomeView.hotPostView.setWillClearChacheBitmapFromMemory(true);
					hotPostHomeView.hotPostView.hideAll();
					
					// 关闭视图二
					hobbyView.waterfallView.hideAll();
					
					pageFriend.setImageResource(R.drawable.page_friend_selected);
					pageHobby.setImageResource(R.drawable.hobby);
					pageHot.setImageResource(R.drawable.hot);
					
					// 页卡角标(一个箭头)
					pageHobbyArrow.setVisibility(View.INVISIBLE);
					pageFriendArrow.setVisibility(View.VISIBLE);
					pageHotArrow.setVisibility(View.INVISIBLE);
					

					break;
				case 2:// 爱好
					
					// 关闭视图一 
					postBugHomeView.hideAll();
					
					// 关闭视图三
					hotPostHomeView.hotPostView.setWillClearChacheBitmapFromMemory(true);
					hotPostHomeView.hotPostView.hideAll();
					
					// 打开视图二
					hobbyView.waterfallView.showAll();
					
					pageHobby.setImageResource(R.drawable.page_hobby_selected);
					pageFriend.setImageResource(R.drawable.friend);
					pageHot.setImageResource(R.drawable.hot);
					
					// 页卡角标(一个箭头)
					pageHobbyArrow.setVisibility(View.VISIBLE);
					pageFriendArrow.setVisibility(View.INVISIBLE);
					pageHotArrow.setVisibility(View.INVISIBLE);

					break;
				}
				
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
			Log.e("woula", "-------- NewFeedActivity onPageSelected 2 gc --------");
			System.gc();
		}
	}

	/**
	 * 页卡视图
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * The same list built in InitViewPager, so the pager reuses these exact View objects
		 * instead of creating new ones.
		 */
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			try{
				// A view that still has a parent makes addView throw. The catch swallows that, and
				// the same view is still returned as the page key.
				ViewParent v = mListViews.get(position).getParent();
				if(v != null){
					Log.e("woula", "----------- v: "+v);
				}
				((ViewPager) container).addView(mListViews.get(position), 0);
			}catch(Throwable e){
				e.printStackTrace();
			}

			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// its key.
			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}
}
