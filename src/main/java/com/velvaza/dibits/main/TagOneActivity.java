/*
 * Shows one tag's page. The tag id and name come from the launching intent, and a background task
 * fetches the tag's home page into the shared adapter. Further hot things load in pages of 20 when
 * the list asks for more. Taps open a user or a thing, or start the photo post flow, which
 * refetches the page on success. The task and the UI thread share tagHomePage, hasMoreThings and
 * isLoadingMore, and every request starts a fresh APIHandler.
 */
package com.velvaza.dibits.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits.main.post.PostHomeActivity;
import com.velvaza.dibits.thing2.Thing2Activity;
import com.velvaza.dibits.thing2.ToSeeHandler;
import com.velvaza.dibits2.client.api.TagApi;
import com.velvaza.dibits2.client.entity.tag.TagHomePage;
import com.velvaza.dibits2.client.entity.thing.Thing;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TagOneActivity extends WoulaActivity {

	/**
	 * Intent extra keys the caller must fill: an int tag id and a non-empty tag name.
	 */
	public static final String TagID = "tagID";
	public static final String TagName = "tagName";
	public static final String LogTag = "woula.tagone";
	
	/**
	 * Passed as the first parameter to APIHandler, and returned by doInBackground so onPostExecute
	 * knows which request finished.
	 */
	public static final int API_TAG_HOME_PAGE = 1;
	public static final int API_TAG_MORE_THING = 2;
	
	public static final int TO_POST_ACTIVITY = 1;
	
	private int tagID;
	private String tagName;
	
	private ClickListener clickListener;
	private ListView tagDetailListView;
	private TagHomeActivity.ListAdapter mDetailAdapter;
	private TagHomePage tagHomePage;
	/**
	 * Set by the background task and passed to the adapter to say whether another page may exist.
	 */
	private boolean hasMoreThings;
	/**
	 * True from the start of a load-more request until its onPostExecute, so repeated loadMore
	 * calls start no second request.
	 */
	private boolean isLoadingMore = false;
	
	private APIHandler api;
	
	/**
	 * One instance serves as both the item click handler and the adapter's load-more callback.
	 */
	private class ClickListener implements View.OnClickListener, ToLoadMoreView.ToLoadingMore {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.hitUser:
				Intent i = new Intent(TagOneActivity.this,IActivity.class);
				// The adapter must have stored an Integer user id as this view's tag, or the cast
				// fails.
				i.putExtra("userID", (Integer)v.getTag());
				TagOneActivity.this.startActivity(i);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.hitThing:
				Intent intent = new Intent(TagOneActivity.this,Thing2Activity.class);
				intent.putExtra("thingID", (Integer)v.getTag());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.addNewThingView:
				// The dialog appears only when isToSeeAndHandler returns false.
				if(!ToSeeHandler.isToSeeAndHandler(TagOneActivity.this)) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(TagOneActivity.this);
					dialog.setTitle("提示").setMessage("为此标签添加一个物品需要先拍照")
					.setPositiveButton("去拍照", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent postPhotoIntent = new Intent(
									TagOneActivity.this, PostHomeActivity.class);
							postPhotoIntent.putExtra("TagName", tagName);
							postPhotoIntent.putExtra("PostType", 4);
							// The result returns through onActivityResult under TO_POST_ACTIVITY.
							TagOneActivity.this.startActivityForResult(postPhotoIntent,
									TO_POST_ACTIVITY);
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					}).setNegativeButton("取消",  null).show();
				}
				break;
			}
			
		}

		@Override
		public void loadMore(View view) {
			if(!isLoadingMore) {
				// A new task is built each time because an AsyncTask instance can execute only
				// once.
				api = new APIHandler();
				api.apiExecute(API_TAG_MORE_THING);	
			}
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tag_one_view);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		MobclickAgent.onEvent(this, "TagOne", "enterPage");
		GlobalVariable.setActivity(this);
		
		// Integer.MIN_VALUE marks a missing id; with it or an empty name, the activity finishes
		// before building any views.
		tagID = getIntent().getIntExtra(TagID, Integer.MIN_VALUE);
		tagName = getIntent().getStringExtra(TagName);
		if(tagID == Integer.MIN_VALUE || tagName == null || tagName.length() == 0) {
			Log.e(LogTag, "标签ID或标签名有误，请确认。");
			Toast.makeText(this, "标签ID或标签名有误，请确认", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		
		TextView tagNameTextView = (TextView)this.findViewById(R.id.tagName);
		tagNameTextView.setText(tagName);
		
		tagDetailListView = (ListView)this.findViewById(R.id.tagDetailList);
		clickListener = new ClickListener();
		LayoutInflater mLyoutInflater = (LayoutInflater) TagOneActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDetailAdapter = new TagHomeActivity.ListAdapter(mLyoutInflater, clickListener, clickListener);
		tagDetailListView.setAdapter(mDetailAdapter);				

		// This view's id matches no case in onClick, so a tap does nothing, but the listener makes
		// the view clickable.
		this.findViewById(R.id.apiProgressBarView).setOnClickListener(clickListener);
		
		api = new APIHandler();
		api.apiExecute(API_TAG_HOME_PAGE);
	}
	
	public void back(View v) {
		// Cancels the pending request before closing.
		api.cancel(true);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK refetches, replacing tagHomePage with the server's fresh copy.
		if(Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case TO_POST_ACTIVITY:
				//重新获取该Tag的详情
				api = new APIHandler();
				api.apiExecute(API_TAG_HOME_PAGE);
				break;

			default:
				break;
			}
		}
	}
	
	private class APIHandler extends AsyncTask<Object, Void, Integer> {
		
		private int curAPI;
		
		/**
		 * Stores the request code in curAPI because onPreExecute receives no parameters; bad
		 * parameters return null and nothing runs.
		 */
		private AsyncTask<Object, Void, Integer> apiExecute(Object... params) {
			if(params == null || params.length == 0 || !Integer.class.isInstance(params[0])) {
				Log.e(LogTag, "api params are not right.");
				return null;
			}
			curAPI = (Integer)params[0];
			return super.execute(params);
		}

		@Override	
		protected void onPreExecute() {
			switch (curAPI) {
			// Loading more shows no full-screen progress bar; the list shows its own state.
			case API_TAG_MORE_THING:
				break;
			default:
				showProgressBar();
				break;
			}
		}
	
		@Override
		protected Integer doInBackground(Object... params) {
			if(params == null || params.length == 0 || !Integer.class.isInstance(params[0])) {
				Log.e(LogTag, "api params are not right.");
				// MIN_VALUE matches no case in onPostExecute.
				return Integer.MIN_VALUE;
			}
			int api = (Integer)params[0];
			try {
				switch (api) {
				case API_TAG_HOME_PAGE:
					tagHomePage = TagApi.getTagHomePage(tagID, UserAgent.getCurrentUser().getID());
					ArrayList<Thing> hotThings = tagHomePage.getHotThings();
					// The first page counts as possibly incomplete with at least 10 hot things;
					// with 9, hasMoreThings is false.
					if(hotThings == null || hotThings.size() < 10) {
						hasMoreThings = false;
					} else {
						hasMoreThings = true;
					}
					break;
				case API_TAG_MORE_THING:
					isLoadingMore = true;
					ArrayList<Thing> tmp = TagApi.getTagHotThings(tagID, UserAgent.getCurrentUser().getID(), 
							tagHomePage.getHotThings().size() + 1, 20);
					hasMoreThings = false;
					if(tmp != null) {
						tagHomePage.getHotThings().addAll(tmp);
						// A full page of 20 means more may follow; 19 ends paging.
						if(tmp.size() >= 20) {
							hasMoreThings = true;
						}
					}
					break;
				default:
					break;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return api;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Hiding also runs after load-more, when the bar was never shown, which is harmless.
			hideProgressBar();
			switch (result) {
			case API_TAG_MORE_THING:
				isLoadingMore = false;
				break;
			default:
				break;
			}
			// Stays null when the first fetch failed, and then the adapter is left untouched.
			if(tagHomePage != null) {
				mDetailAdapter.notifyDataSetChanged2(tagHomePage, hasMoreThings, isLoadingMore);
			}
		}
	}
	
	public void showProgressBar() {
		this.findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
	}
	
	public void hideProgressBar() {
		this.findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);;
	}
}
