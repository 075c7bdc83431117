/*
 * Shows hot posts as a grid of photo thumbnails in a pull-to-refresh list, with four posts per
 * row, and pages more posts in from the server. The constructor inflates the layout, wires the
 * adapter and listeners, then starts the first refresh. APIHandler fetches a page off the UI
 * thread and groups it into rows. Its onPostExecute then replaces or extends `posts`, the list
 * shared by the adapter, the rows and the click listener. Binding the last row asks for the next
 * page. The scroll state, held in isStop, decides whether a row loads real photos or placeholders.
 */
package com.velvaza.dibits.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velvaza.dibits.Listener.RemoveTabBarListener;
import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits2.client.api.NewsfeedApi;
import com.velvaza.dibits2.client.entity.post.Post;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class HotPostHomeView2 {
	public static final String LogTag = "woula.hotpost2";
	/**
	 * Number of posts per list row; APIHandler uses the same value to group fetched posts into
	 * rows.
	 */
	public static final int column = 4;
	public static final int margin = 10;
	private final int windowWidth , columnWidth;
	private Activity activity;
	private XListView hotPostView;
	private ArrayList<ArrayList<Post>> posts = new ArrayList<ArrayList<Post>>();
	private APIHandler api;
	private PostHotListAdapter  madapter;
	private XListView.SimpleIXListViewListener iXListViewListener;

	private boolean isStop = true;
	private boolean isLoadingMore = false;
	private boolean isRefreshing = false;
	private boolean hasMoreHotPosts;
	private View loadMoreView;
	private HotOnScrollListener hotOnScrollListener = new HotOnScrollListener();
	private ImageOnClickListener clickListener = new ImageOnClickListener();
	private View fview ;
	private int startIndex = 0;

	public HotPostHomeView2(Activity activity){
		//activity
		fview  = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hot_post_view2,null);
		this.activity  = activity;
		windowWidth    = activity.getWindowManager().getDefaultDisplay().getWidth();
		// Square cell size, for example a 720 px wide display gives (720 - 20 - 30) / 4 = 167 px.
		columnWidth	   = (windowWidth - 5*column - 30)/column;
		//hot post view
		hotPostView    = (XListView) fview.findViewById(R.id.hotPostView);

		//loading more view.
		LinearLayout toLoadingMore = (LinearLayout) fview.findViewById(R.id.toLoadingMore);
		// This indicator is shown when a fetch starts and hidden when it finishes.
		loadMoreView = (new ToLoadMoreView(activity.getLayoutInflater(), null, true, 1)).getView();
		toLoadingMore.addView(loadMoreView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


		iXListViewListener = new XListView.SimpleIXListViewListener(activity){
			@Override
			public void onRefresh() {
				// Starting from index 0 makes APIHandler set resetPosts, so the result replaces
				// the rows instead of being appended.
				startIndex = 0;
				isRefreshing = true;
				isStop = true;
				// A fresh APIHandler is needed for every request because an AsyncTask instance can
				// only be executed once.
				api = new APIHandler();
				api.apiExecute(API_POST_HOT_LIST);
			}
		};

		madapter = new PostHotListAdapter(activity.getLayoutInflater());
		hotPostView.setPullRefreshEnable(true);
		hotPostView.setAdapter(madapter);
		hotPostView.setPullLoadEnable(false);
		hotPostView.setXListViewListener(iXListViewListener);
		hotPostView.setOnScrollListener(hotOnScrollListener);
		hotPostView.setOnTouchListener(new RemoveTabBarListener());
		// Runs the first load right away, so the grid fills without a pull gesture.
		iXListViewListener.onRefresh();
	}


	public View getView(){
		return fview;
	}

	private class HotOnScrollListener implements XListView.OnXScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState){
			// While the list moves, isStop goes false so rows bound now get placeholders instead
			// of starting photo downloads; a running refresh keeps it true.
			case SCROLL_STATE_TOUCH_SCROLL:
				if(!isRefreshing){
					isStop = false;
				}
				break;
			case SCROLL_STATE_FLING:
				if(!isRefreshing){
					isStop = false;
				}
				break;
			// When scrolling stops, every visible row loads its real photos, replacing the
			// placeholders set during the scroll.
			case SCROLL_STATE_IDLE:
				isStop = true;
				int size = view.getChildCount();
				for(int i = 0; i < size; ++i){
					View v = view.getChildAt(i);
					if(v != null && ItemPost.class.isInstance(v)){
						ItemPost itemPost = (ItemPost) v;
						itemPost.showPhoto(itemPost.row);
					}
				}
				break;
			}
		}

		@Override
		public void onXScrolling(View view) {
		}
	}

	private final class PostHotListAdapter extends BaseAdapter{

		public PostHotListAdapter(LayoutInflater inflater) {
		}
		@Override
		public int getCount() {
			return posts.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemPost ip;
			// Reuses the recycled row view when possible; a new ItemPost is built only when none
			// is available.
			if(convertView!= null && ItemPost.class.isInstance(convertView)){
				ip = (ItemPost) convertView;
			}else{
				ip = new ItemPost();
				Log.e(LogTag,"--------------- new ItemPost");
			}
			ip.initData(posts.get(position),position);


			// The next page is requested only when the last page was full, no fetch is running and
			// no refresh is pending. onPreExecute then sets isLoadingMore and clears
			// hasMoreHotPosts, so binding this row again does not start a duplicate request.
			if(position == posts.size() - 1 && !isLoadingMore && hasMoreHotPosts && !isRefreshing){
				Log.e(LogTag,"--------------- API_HOT_POST_MORE");
				api = new APIHandler();
				api.apiExecute(API_POST_HOT_LIST);
			}
			return ip;
		}	
	}


	private class ItemPost extends LinearLayout{
		private LinearLayout layout;
		/**
		 * Stays -1 until the first initData call, so the tags created in the constructor carry row
		 * -1 until then.
		 */
		private int row = -1;
		private ArrayList<Post> boundPosts;
		public ItemPost(){
			super(activity);
			layout = this;
			layout.setOrientation(LinearLayout.HORIZONTAL);
			for(int i = 0; i < column; ++i){
				Item item = new Item(activity);
				item.btn.setTag(new ItemData(i, row));
				// Ids 1 to column let initData and showPhoto find cell i with findViewById(i + 1).
				item.setId(i+1);
				LinearLayout.LayoutParams lp = 
						new LinearLayout.LayoutParams(columnWidth,columnWidth);
				lp.setMargins(margin, 0, 0, margin);
				addView(item,lp);
			}
		}

		private void initData(ArrayList<Post> ps ,int row){
			// Skips rebinding when the same row list is bound again, so photos are not reloaded on
			// repeated getView calls.
			if(this.row == row && boundPosts == ps){
				return ;
			}
			this.row = row ;
			boundPosts = ps;

			if(isStop){
				showPhoto(this.row);
			}else{
				Item item;
				int size = ps.size();
				for(int i = 0; i < column; ++i){
					item = (Item) layout.findViewById(i+1);
					ItemData data = (ItemData) item.btn.getTag();
					data.setItemData(row,i);
					// The last row can be short, for example 10 posts give rows of 4, 4 and 2, so
					// cells 2 and 3 are hidden. INVISIBLE keeps their space, so the widths of the
					// other cells stay the same.
					if(i < size){
						item.setVisibility(View.VISIBLE);
						item.image.setImageResource(R.drawable.to_follower_friend_photo_default);
					}else{
						item.setVisibility(View.INVISIBLE);
						item.image.setImageBitmap(null);
					}
				}
			}
		}

		private void showPhoto( int row){
			// Reads from the shared posts list by index, so row must be a valid position in it.
			ArrayList<Post> ps = posts.get(row);
			Item item;
			int size = ps.size();
			for(int i = 0; i < column; ++i){
				item = (Item) layout.findViewById(i+1);
				ItemData data = (ItemData) item.btn.getTag();
				data.setItemData(row,i);
				if(i < size){
					item.setVisibility(View.VISIBLE);
					item.image.setImageUrl(ps.get(i).getPhotoURL(),R.drawable.big_photo_for_not_image,R.drawable.to_follower_friend_photo_default);
				}else{
					item.setVisibility(View.INVISIBLE);
					item.image.setImageBitmap(null);
				}
			}
		}
	}

	/**
	 * Stacks a background, the photo and a full-size button; the button takes the clicks and
	 * carries the ItemData tag.
	 */
	private class Item extends FrameLayout{
		private SmartImageView image;
		private Button btn;
		public Item(Context context){
			super(context);
			View v = new View(context);
			v.setBackgroundResource(R.drawable.water_fall_default);
			addView(v,new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			image = new SmartImageView(context);
			image.setShowAnimation(true);
			addView(image,new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			btn   = new Button(context);
			btn.setOnClickListener(clickListener);
			btn.setBackgroundResource(R.drawable.water_fall_cover);
			addView(btn,new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}

	}

	private class ImageOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Maps the clicked cell back to its post through the row and column written into the
			// tag at bind time.
			ItemData data = (ItemData) v.getTag();
			Post post = posts.get(data.row).get(data.column);
			Log.e(LogTag,"post : " + post.getDibitsID());
			Intent i = new Intent(activity,OnePostHomeActivity.class);
			i.putExtra("postID", post.getID().intValue());
			activity.startActivity(i);
			activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}

	}

	/**
	 * Mutable, so a recycled cell updates its tag in place instead of allocating a new one.
	 */
	private class ItemData{
		public ItemData(int row , int column){
			this.column = column;
			this.row    = row;
		}
		public void setItemData(int row, int column){
			this.column = column;
			this.row    = row;
		}
		int column;
		int row;
	}

	public static final int API_POST_HOT_LIST = 0;
	private class APIHandler extends AsyncTask<Integer , Void , Integer>{
		private int curAPI;
		/**
		 * Page size; a page that comes back this full is taken to mean more posts may exist.
		 */
		private int count = 80;
		private boolean resetPosts = false;
		private ArrayList<ArrayList<Post>> fetchedRows = new ArrayList<ArrayList<Post>>();
		@Override
		protected Integer doInBackground(Integer... params) {
			if(params == null){
				Log.e(LogTag,"api params are not right.");
				return Integer.MIN_VALUE;
			}

			int ret = params[0];
			switch(ret){
			case API_POST_HOT_LIST:
				try {
					// The server start position is 1-based, so the first request starts at 1 and
					// the request after 80 posts starts at 81.
					ArrayList<Post> tmp = NewsfeedApi.getHotPhotoWallsPost(UserAgent.getCurrentUser().getID(), (startIndex+1), count);
					// Cleared before checking the result, so an empty or failed fetch stops
					// further paging.
					hasMoreHotPosts = false;
					if(tmp != null && tmp.size() > 0){
						if(tmp.size() >= count){
							hasMoreHotPosts = true;
						}
						if(startIndex == 0){
							resetPosts = true;
						}
						// For example, 80 posts advance startIndex by 80 and become 20 rows of 4.
						startIndex += tmp.size();
						// group the fetched posts into rows of `column` items
						ArrayList<Post> t = new ArrayList<Post>();
						for(int i = 0 , index = 0; i <  tmp.size(); ++i){
							t.add(tmp.get(i));
							if(++index == column){
								fetchedRows.add(t);
								index = 0;
								t = new ArrayList<Post>();
							}
						}
						if(t.size() > 0){
							fetchedRows.add(t);
						}
					}
				} catch (Throwable e) {
					// Any error leaves fetchedRows empty; onPostExecute still runs, clears the
					// loading state and ends the refresh.
					e.printStackTrace();
				}
				break;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch(result){
			case API_POST_HOT_LIST:{
				isLoadingMore = false;
				loadMoreView.setVisibility(View.INVISIBLE);
				Log.e(LogTag,"--------------- " + "API_POST_HOT_MORE" + " ---- DONE");
				if(isRefreshing){
					isRefreshing = false;
				}
				// Clearing and appending happen here on the UI thread, so the adapter is only
				// notified after the list is complete.
				if(resetPosts){
					posts.clear();
				}
				posts.addAll(fetchedRows);
				madapter.notifyDataSetChanged();
				hotPostView.stopRefresh();
				hotPostView.setRefreshTime(iXListViewListener.getRefreshTimeFormat());
				iXListViewListener.refreshTime();
			}
			break;
			}
		}

		@Override
		protected void onPreExecute() {
			// curAPI is assigned in apiExecute before execute is called, so it is already set when
			// this runs.
			switch(curAPI){
			case API_POST_HOT_LIST:{
				isLoadingMore = true;
				hasMoreHotPosts = false;
				loadMoreView.setVisibility(View.VISIBLE);
			}
			break;
			}
		}

		private AsyncTask<Integer, Void, Integer> apiExecute(Integer... params){
			if(params == null){
				Log.e(LogTag,"api params are not right.");
				return null;
			}
			curAPI = params[0];
			return super.execute(params);
		}
	}

}
