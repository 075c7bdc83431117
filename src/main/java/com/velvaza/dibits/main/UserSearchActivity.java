/*
 * Lets the user search for other users by typed text, page through the results and follow or
 * unfollow them from a list. Each text edit cancels the task held in api and starts a new
 * first-page search, which replaces user4Searchs. The adapter draws rows from user4Searchs and
 * adds a trailing load-more row while hasMoreSearchThings is set. Searches, next pages and follow
 * changes all run through APIHandler, an AsyncTask that picks its work from an integer code and
 * updates the shared list, flags and progress views on the main thread.
 */
package com.velvaza.dibits.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits2.client.api.SearchApi;
import com.velvaza.dibits2.client.api.user.UserRelationApi;
import com.velvaza.dibits2.client.entity.user.User4Search;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class UserSearchActivity extends WoulaActivity {

	public static final String LogTag = "woula.usersearch";

	private EditText userSearchText;
	private View tokenSearchView;

	private View searchProgressBar;
	private ListView listView;

	private SearchUserListAdapter madapter;
	private SearchTextWatcher searchTextWatcher;
	
	private ClickListener clickListener;

	private String searchText;
	private APIHandler apiMore;
	private APIHandler api;
	private boolean hasMoreSearchThings = false;
	private boolean isLoadingMoreSearch = false;

	private ArrayList<User4Search> user4Searchs = new ArrayList<User4Search>();
	
	private int friendID = -1;
	
	private class ClickListener implements View.OnClickListener,
			ToLoadMoreView.ToLoadingMore {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.hitBgUser:
			case R.id.hitUser:{
				// Each row's clickable views carry their list position as a tag, set in getView,
				// so the position indexes user4Searchs directly.
				User4Search vo = user4Searchs.get((Integer) v.getTag());
				Intent intent = new Intent(UserSearchActivity.this, IActivity.class);
				intent.putExtra("userID", vo.getID());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
				break;
			case R.id.followerFriend:
				User4Search vo = user4Searchs.get((Integer) v.getTag());
				// friendID is a shared field read later by doInBackground, so it must be set
				// before the task starts.
				friendID = vo.getID();
				api = new APIHandler();
				// Both branches flip the row's following flag before the request runs, and the
				// button picture is redrawn from that flag in onPostExecute; a failing request is
				// caught in doInBackground, so onPostExecute still runs for it.
				if (vo.isFollower_me()) {
					if (vo.isFollowing()) {
						vo.setFollowing(false);
						api.apiExecute(API_DEL_FRIEND);
					} else {
						vo.setFollowing(true);
						api.apiExecute(API_ADD_FRIEND);
					}
				} else {
					if (vo.isFollowing()) {
						vo.setFollowing(false);
						api.apiExecute(API_DEL_FRIEND);
					} else {
						vo.setFollowing(true);
						api.apiExecute(API_ADD_FRIEND);
					}
				}
				break;
			case R.id.userSearchTextClear:
				userSearchText.setText("");
				break;
			default:
				break;
			}
		}

		@Override
		public void loadMore(View view) {
			// isLoadingMoreSearch is set in onPreExecute and cleared on finish or cancel, which
			// keeps a second next-page request from starting while one is running.
			if (!isLoadingMoreSearch) {
				api = new APIHandler();
				api.apiExecute(API_SEARCH_MORE);
			}
		}

	}

	public static final int API_SEARCH_USER = 1;
	public static final int API_SEARCH_MORE = 2;
	public static final int API_ADD_FRIEND = 3;
	public static final int API_DEL_FRIEND = 4;

	/**
	 * The integer result handed to onPostExecute is the API code itself, so the main-thread step
	 * knows which kind of request finished.
	 */
	private class APIHandler extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			if (params == null) {
				Log.e(LogTag, "api params are not right.");
				// A null argument array returns Integer.MIN_VALUE, which matches no case in
				// onPostExecute and so changes nothing.
				return Integer.MIN_VALUE;
			}

			int apiID = params[0];
			Log.e(LogTag, "api: " + apiID);
			try {
				switch (apiID) {
				case API_SEARCH_USER:
					tmp = SearchApi.searchUser(searchText, UserAgent.getCurrentUser().getID(), "2",
							1, 20);
					break;
				case API_SEARCH_MORE:
					tmp = SearchApi.searchUser(searchText, UserAgent.getCurrentUser().getID(), "2",
							user4Searchs.size() + 1, 20);
					break;
				case API_ADD_FRIEND:
					UserRelationApi.addFriend(friendID, UserAgent.getCurrentUser().getID(), UserAgent.getCurrentUser().getEmail(),
							UserAgent.getCurrentUser().getPWD());
					break;
				case API_DEL_FRIEND:
					UserRelationApi.deleteFriend(friendID, UserAgent.getCurrentUser().getID(), UserAgent.getCurrentUser()
							.getEmail(), UserAgent.getCurrentUser().getPWD());
					break;
				default:
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return apiID;
		}

		/**
		 * Set by apiExecute before execute() runs, because onPreExecute and onCancelled only see
		 * this field, not the parameters.
		 */
		private int curAPI;

		@Override
		protected void onPreExecute() {
			switch (curAPI) {
			case API_SEARCH_USER:
				tokenSearchView.setVisibility(View.GONE);
				searchProgressBar.setVisibility(View.VISIBLE);
				break;
			case API_SEARCH_MORE:
				isLoadingMoreSearch = true;
				break;
			case API_ADD_FRIEND:
			case API_DEL_FRIEND:
				// Falls through into default, which only breaks.
				showProgressBar();
			default:
				break;
			}
		}

		private AsyncTask<Integer, Void, Integer> apiExecute(Integer... params) {
			if (params == null) {
				Log.e(LogTag, "api params are not right.");
				return null;
			}

			// curAPI must be assigned before super.execute, since AsyncTask calls onPreExecute
			// synchronously inside execute on the calling thread.
			curAPI = params[0];
			return super.execute(params);
		}

		/**
		 * Written in doInBackground and read in onPostExecute of the same task; AsyncTask makes
		 * the background write visible to the main thread.
		 */
		private ArrayList<User4Search> tmp = null;

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case API_SEARCH_USER:
				user4Searchs.clear();
				hasMoreSearchThings = false;
				if (tmp != null && tmp.size() > 0) {
					// A page of 20 or more rows suggests another page exists: 20 rows sets
					// hasMoreSearchThings, 13 rows leaves it false and the load-more row
					// disappears.
					if (tmp.size() >= 20) {
						hasMoreSearchThings = true;
					}
					user4Searchs.addAll(tmp);
					tmp.clear();
					tmp = null;
				}
				tokenSearchView.setVisibility(View.VISIBLE);
				searchProgressBar.setVisibility(View.GONE);
				madapter.notifyDataSetChanged();
				break;
			case API_SEARCH_MORE:
				hasMoreSearchThings = false;
				if (tmp != null && tmp.size() > 0) {
					if (tmp.size() >= 20) {
						hasMoreSearchThings = true;
					}
					user4Searchs.addAll(tmp);
					tmp.clear();
					tmp = null;
				}
				isLoadingMoreSearch = false;
				madapter.notifyDataSetChanged();
				break;
			case API_ADD_FRIEND:
			case API_DEL_FRIEND:
				// Tells the profile screen to refresh its follower data after the relation
				// changed.
				IActivity.notifi_init_fans();
				
				madapter.notifyDataSetChanged();
				hideProgressBar();
				break;
			default:
				break;
			}
		}

		@Override
		protected void onCancelled() {
			switch (curAPI) {
			case API_SEARCH_USER:
				// A newer search may already have replaced api by the time this runs, so only the
				// latest cancelled search restores the views; clearing searchText lets the same
				// text be searched again later.
				if (api == this) {
					tokenSearchView.setVisibility(View.VISIBLE);
					searchProgressBar.setVisibility(View.GONE);
					searchText = null;
				}
				break;
			case API_SEARCH_MORE:
				// Cleared so the load-more row can be tapped again.
				isLoadingMoreSearch = false;
				madapter.notifyDataSetChanged();
				break;
			case API_ADD_FRIEND:
			case API_DEL_FRIEND:
				madapter.notifyDataSetChanged();
				hideProgressBar();
				break;
			default:
				break;
			}
		}

	}

	private class SearchUserListAdapter extends BaseAdapter {

		public SearchUserListAdapter(LayoutInflater inflater) {
			minflater = inflater;
		}

		private LayoutInflater minflater;

		/**
		 * One extra row is counted for the load-more view: 20 users with more available gives 21,
		 * and position 20 is that row.
		 */
		@Override
		public int getCount() {
			int num = user4Searchs.size();

			if (hasMoreSearchThings) {
				num++;
			}

			return num;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row at index user4Searchs.size() exists only when getCount added it, so this
			// branch is the load-more row.
			if (position == user4Searchs.size()) {
				if (convertView == null
						|| convertView.findViewById(R.id.loadMoreProgressBar) == null) {
					convertView = new ToLoadMoreView(minflater,
							clickListener, isLoadingMoreSearch,
							1).getView();
				} else {
					((ToLoadMoreView) convertView.findViewById(
							R.id.loadMoreProgressBar).getTag())
							.initData(isLoadingMoreSearch);
				}

			} else {

				if (convertView == null
						|| convertView.findViewById(R.id.userName) == null) {
					convertView = minflater.inflate(
							R.layout.user_search_view_item, null);
					convertView.findViewById(R.id.followerFriend)
							.setOnClickListener(clickListener);
					convertView.findViewById(R.id.hitBgUser)
							.setOnClickListener(clickListener);
					convertView.findViewById(R.id.hitUser)
							.setOnClickListener(clickListener);
				}

				User4Search vo = user4Searchs.get(position);

				Button followerFriend = (Button) convertView
						.findViewById(R.id.followerFriend);
				if (vo.getID() == UserAgent.getCurrentUser().getID()) {
					// INVISIBLE keeps the button's space so the user's own row lines up with the
					// others.
					followerFriend.setVisibility(View.INVISIBLE);
				} else {
					followerFriend.setVisibility(View.VISIBLE);
				}
				SmartImageView userPhoto = (SmartImageView) convertView.findViewById(R.id.userPhoto);
				TextView userName = (TextView) convertView.findViewById(R.id.userName);

				convertView.findViewById(R.id.hitUser).setTag(Integer.valueOf(position));
				convertView.findViewById(R.id.hitBgUser).setTag(Integer.valueOf(position));
				convertView.findViewById(R.id.followerFriend).setTag(Integer.valueOf(position));

				userPhoto.setImageUrl(vo.getPhotoURL(), R.drawable.big_photo_for_not_image, R.drawable.to_follower_friend_photo_default);
				userName.setText(vo.getUserName());

				// 0 = female, 1 = male, anything else = unknown
				int sex = -1;
				try {
					sex = vo.getGender();
				} catch (Throwable e) {
				}

				if (vo.isFollower_me()) {
					if (vo.isFollowing()) {
						followerFriend.setBackgroundResource(R.drawable.follow2_cancel);
					} else {
						if (sex == 0) {
							followerFriend.setBackgroundResource(R.drawable.follow2_her);
						} else if (1 == sex) {
							followerFriend.setBackgroundResource(R.drawable.follow2_him);
						} else {
							followerFriend.setBackgroundResource(R.drawable.follow2_ta);
						}
					}
				} else {
					if (vo.isFollowing()) {
						followerFriend.setBackgroundResource(R.drawable.follow_cancel);
					} else {
						if (sex == 0) {
							followerFriend.setBackgroundResource(R.drawable.follow_her);
						} else if (1 == sex) {
							followerFriend.setBackgroundResource(R.drawable.follow_him);
						} else {
							followerFriend.setBackgroundResource(R.drawable.follow_ta);
						}
					}
				}

			}

			return convertView;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_search_view);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		GlobalVariable.setActivity(this);

		userSearchText = (EditText) findViewById(R.id.userSearchText);
		tokenSearchView = findViewById(R.id.tokenSearchView);
		searchProgressBar = findViewById(R.id.searchProgressBar);
		listView = (ListView) findViewById(R.id.userList);
		clickListener = new ClickListener();
		// Giving the progress overlay a click listener makes it clickable, so taps on it land in
		// the default case and do nothing.
		findViewById(R.id.apiProgressBarView).setOnClickListener(clickListener);
		findViewById(R.id.userSearchTextClear).setOnClickListener(clickListener);

		searchTextWatcher = new SearchTextWatcher();
		userSearchText.addTextChangedListener(searchTextWatcher);

		madapter = new SearchUserListAdapter(getLayoutInflater());
		listView.setAdapter(madapter);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				userSearchText.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(userSearchText.getWindowToken(), 0);
				// Returning false lets the list still scroll and deliver clicks after the keyboard
				// is hidden.
				return false;
			}
		});

		// The overlay starts hidden and is shown only while a follow change runs.
		hideProgressBar();
	}

	private class SearchTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.e(LogTag, "3 s: " + s.toString());

			// Cancels whatever api holds, which may also be a next-page or follow request, since
			// all kinds share this field.
			if (api != null) {
				api.cancel(true);
			}

			String tmp = s.toString();
			// Empty text starts no search; the same text as the last search is also skipped.
			if (tmp.length() > 0 && (searchText == null || !searchText.equals(tmp))) {
				searchText = tmp;
				api = new APIHandler();
				api.apiExecute(API_SEARCH_USER);
			}
		}

	}
	
	/**
	 * Stops running tasks before the screen closes so their callbacks do not touch this screen
	 * afterwards.
	 */
	public void back(View v){
		if (api != null) {
			api.cancel(true);
			api = null;
		}
		if (apiMore != null) {
			apiMore.cancel(true);
			apiMore = null;
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (api != null) {
				api.cancel(true);
				api = null;
			}
			if (apiMore != null) {
				apiMore.cancel(true);
				apiMore = null;
			}
		}
		// The key still goes to the default handling, so back still closes the screen.
		return super.onKeyDown(keyCode, event);
	}
	
	public void showProgressBar() {
		findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
	}

}
