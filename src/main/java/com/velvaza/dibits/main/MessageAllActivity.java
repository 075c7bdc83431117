/*
 * Shows the current user's message conversations in a pull-to-refresh list. Each row shows the
 * other user's photo, name, last message, formatted time and an unread highlight. Loading runs
 * through APIHandler, an AsyncTask: apiExecute records the request type and the current list size,
 * doInBackground fetches a page of 20 previews and formats their times, and onPostExecute merges
 * the page into a staging list and swaps it with dataList before notifying the adapter. While
 * hasMore is set the adapter adds a load-more footer row, and tapping a row opens
 * MessageOneActivity for that user.
 */
package com.velvaza.dibits.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits2.client.api.user.UserMessageApi;
import com.velvaza.dibits2.client.entity.message.MessagePreview;
import com.velvaza.dibits2.client.entity.user.MiniUser;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.maxwin.view.XListView;

public class MessageAllActivity extends WoulaActivity {
	public static final int API_LIST=1;
	public static final int API_MORE=2;
	public final static String LogTag = "woula.messageall";
	/**
	 * Set from the last page fetched, true only when it held a full 20 items; getCount uses it to
	 * add the footer row.
	 */
	private boolean hasMore=false;
	private boolean isLoadingMore=false;
	private APIHandler api;
	private ArrayList<MessagePreview> dataList=new ArrayList<MessagePreview>();
	/**
	 * Staging list that is built up and then swapped with dataList, so the adapter never sees a
	 * half-merged list.
	 */
	private ArrayList<MessagePreview> dataListTmp=new ArrayList<MessagePreview>();
	private boolean isRefresh=false;
	private ClickListener clickListener;
	private XListView listView;
	private ListAdapter madapter;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_all_view);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		try{
			MobclickAgent.onEvent(this, "MessageAll", "enterPage");
			GlobalVariable.setActivity(MessageAllActivity.this);
			listView=(XListView) findViewById(R.id.listView);
			listView.setPullRefreshEnable(true);
			madapter=new ListAdapter();
			listView.setAdapter(madapter);
			// Paging comes from the footer row's loadMore callback, not from the list's pull-up
			// gesture.
			listView.setPullLoadEnable(false);
			listView.setXListViewListener(iXListViewListener);
			clickListener=new ClickListener();
			findViewById(R.id.apiProgressBarView).setOnClickListener(clickListener);
			hideProgressBar();
			api=new APIHandler();
			api.apiExecute(API_LIST);
		}catch(Throwable ee){
			ee.printStackTrace();
		}
	}
	/**
	 * Cancelling the running task means its onPostExecute does not run after the activity
	 * finishes.
	 */
	public void back(View view){
		if(api!=null){
			api.cancel(true);
		}
		finish();
	}
	private class ClickListener implements View.OnClickListener,ToLoadMoreView.ToLoadingMore{
		public void onClick(View v) {
			try{
				Intent intent=new Intent(MessageAllActivity.this,MessageOneActivity.class);
				// The tag is the other user, set on the row in getView.
				intent.putExtra("userID", ((MiniUser)v.getTag()).getID());
				intent.putExtra("userName", ((MiniUser)v.getTag()).getUserName());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			}catch(Throwable ee){
				ee.printStackTrace();
			}
		}
		@Override
		public void loadMore(View view) {
			// isLoadingMore is set in onPreExecute, so this skips a second page request while one
			// is still running.
			if(!isLoadingMore){
				api=new APIHandler();
				api.apiExecute(API_MORE);
			}
		}
		
	}
	public void showProgressBar(){
		findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
	}
	public void hideProgressBar(){
		findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
	}
	private class APIHandler extends AsyncTask<Integer,Void,Integer>{
		/**
		 * Stored by apiExecute because onPreExecute receives no params.
		 */
		private int curAPI;
		/**
		 * Offset for the next page, taken as dataList.size() on the UI thread when the task
		 * starts.
		 */
		private int curMore;
		private boolean tmpHasMore=false;
		private ArrayList<MessagePreview> tmpList=new ArrayList<MessagePreview>();
		@Override
		protected Integer doInBackground(Integer... params) {
			if(params==null){
				Log.e(LogTag,"api params are not right.");
				return Integer.MIN_VALUE;
			}else{
				int api = params[0];
				switch (api) {
				case API_LIST:
				case API_MORE:
					try{
						ArrayList<MessagePreview> tmp=null;
						// Reset first, so a call that throws reports no further pages.
						tmpHasMore=false;
						int more=0;
						if(api==API_MORE){
							more=curMore;
						}
						tmp=UserMessageApi.getUserMessages(UserAgent.getCurrentUser().getID(), UserAgent.getCurrentUser().getEmail(), UserAgent.getCurrentUser().getPWD(),
								more+1,20);
						tmpList.clear();
						if(tmp!=null){
							Log.e(LogTag,"Messages:"+tmp.size());
							// A page shorter than 20 ends paging, which hides the footer row.
							if(tmp.size()>=20){
								tmpHasMore=true;
							}
							long now=System.currentTimeMillis();
							for(MessagePreview m:tmp){
								formatTime(m, now);
							}
							tmpList.addAll(tmp);
							tmp.clear();
						}
					}catch(Throwable ee){
						ee.printStackTrace();
					}
				default:
					break;
				}
				// Returns the request type so onPostExecute knows how to merge. Integer.MIN_VALUE
				// from null params falls through to the default cases.
				return api;
			}
		}

		@Override
		protected void onPostExecute(Integer api) {
			try{
				if(api==API_LIST||api==API_MORE){
					hasMore=tmpHasMore;
					dataListTmp.clear();//如果是更多，则dataList原来的数据也要给dataListTmp
					if(api==API_MORE){
						// Load-more keeps the existing rows ahead of the new page, while a refresh
						// starts from the new page alone.
						dataListTmp.addAll(dataList);
					}
					dataListTmp.addAll(tmpList);
					tmpList.clear();
				}
				switch (api) {
				case API_LIST:
					hideProgressBar();
					// If a refresh returns nothing, the old rows stay on screen rather than the
					// list going blank.
					if(dataListTmp.size()>0){
						ArrayList<MessagePreview> tmp=dataList;
						
						dataList=dataListTmp;
						dataListTmp=tmp;
						// The old list becomes the cleared staging list for the next request.
						dataListTmp.clear();
						listView.setRefreshTime(iXListViewListener.getRefreshTimeFormat());
						iXListViewListener.refreshTime();
					}
					// Notifies even when nothing was swapped, so a changed hasMore adds or drops
					// the footer row.
					madapter.notifyDataSetChanged();
					listView.stopRefresh();
					isRefresh=false;
					break;
				case API_MORE:
					if(dataListTmp.size()>0){
						ArrayList<MessagePreview> tmp=dataList;
						dataList=dataListTmp;
						dataListTmp=tmp;
						dataListTmp.clear();
						madapter.notifyDataSetChanged();
					}
					// The guard is cleared even when the page was empty, so the footer can request
					// again.
					isLoadingMore=false;
					break;
				default:
					break;
				}
			}catch(Throwable ee){
				ee.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try{
				switch (curAPI) {
				case API_LIST:
					// A pull refresh already shows the list's header indicator, so the full-screen
					// bar appears only for the first load.
					if(!isRefresh){
						showProgressBar();
					}
					break;
				case API_MORE:
					isLoadingMore=true;
					break;
				default:
					break;
				}
			}catch(Throwable ee){
				ee.printStackTrace();
			}
			
		}
		private AsyncTask<Integer, Void, Integer> apiExecute(Integer... params){
			if(params==null){
				Log.e(LogTag,"api params are not right.");
				return null;
			}

			curAPI=params[0];
			// Captured before execute, while still on the UI thread, and read later by
			// doInBackground.
			curMore=dataList.size();

			return super.execute(params);
		}
	}
	/**
	 * Gives a 24-hour, second-precision text. It is stored on each message so getView only reads
	 * it.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private void formatTime(MessagePreview msg,long now){
		if(msg!=null){
			try{
				long time = msg.getLastPublished().getTime();
				msg.setTimeText(sdf.format(new Date(time)));
			}catch(Throwable tt){
				tt.printStackTrace();
			}
		}
	}
	/**
	 * Sets isRefresh so that onPreExecute skips the progress bar for pull refreshes.
	 */
	private XListView.SimpleIXListViewListener iXListViewListener=new XListView.SimpleIXListViewListener(MessageAllActivity.this){
		public void onRefresh() {
			isRefresh=true;
			api=new APIHandler();
			api.apiExecute(API_LIST);
		}
		
	};
	private final class ListAdapter extends BaseAdapter{

		/**
		 * For example, with 20 rows and hasMore set, this returns 21, and position 20 is the
		 * footer.
		 */
		public int getCount() {
			int num = dataList.size();
			if(hasMore){
				num++;
			}
			return num;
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
		public View getView(int position, View view, ViewGroup parent) {
			try{
				if(position==(dataList.size())){
					// A recycled view is reused only if it is already a footer; otherwise a new
					// footer view is built with the current loading state.
					if(view==null||view.findViewById(R.id.loadMoreProgressBar)==null){
						view=(new ToLoadMoreView(getLayoutInflater(), clickListener, isLoadingMore, 0)).getView();
					}else{
						((ToLoadMoreView)(view.findViewById(R.id.loadMoreProgressBar)).getTag()).initData(isLoadingMore);
					}
				}else{
					// Keeps a recycled footer view from being filled as a message row.
					if(view==null||view.findViewById(R.id.hitBgUser)==null){
						view = getLayoutInflater().inflate(R.layout.message_all_view_item, null);
						view.findViewById(R.id.hitBgUser).setOnClickListener(clickListener);
					}
					MessagePreview vo= dataList.get(position);
					view.findViewById(R.id.hitBgUser).setTag(vo.getOtherUser());
					SmartImageView userPhoto = ((SmartImageView)view.findViewById(R.id.userPhoto));
					userPhoto.setImageUrl(vo.getOtherUser().getPhotoURL());
					TextView userName = ((TextView)view.findViewById(R.id.userName));
					userName.setText(vo.getOtherUser().getUserName());
					TextView timeText = ((TextView)view.findViewById(R.id.timeText));
					timeText.setText(vo.getTimeText());
					TextView msgText = (TextView)view.findViewById(R.id.msgText);
					msgText.setText(vo.getLastContent());
					// Conversations with unread messages get the alternate cover background.
					if(vo.getUnReadCount()>0){
						view.findViewById(R.id.hitUser).setBackgroundResource(R.drawable.to_follower_friend_cover2);
					}else{
						view.findViewById(R.id.hitUser).setBackgroundResource(R.drawable.to_follower_friend_cover);
					}
				}

			}catch(Throwable ee){
				ee.printStackTrace();
				// On any error, returns an empty view so the list can keep drawing.
				view=new View(MessageAllActivity.this);
			}
			return view;
		}
		
	}
}
