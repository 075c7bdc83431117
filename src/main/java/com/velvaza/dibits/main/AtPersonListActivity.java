/*
 * Shows a list of users through one adapter that switches among three lists by the static
 * showModel: the instance totallist, the static searchList and GlobalConst.recentAtPeopleList.
 * onCreate builds the view and both lists, then hands the adapter, totallist, handler and activity
 * to AtPersonListView. It then starts LoadFollowTask, which fetches the current user's followed
 * users off the UI thread, appends them to totallist, switches the mode to the full list and
 * refreshes. The handler only refreshes the adapter, and the view and each row's photo loader are
 * given it.
 */
package com.velvaza.dibits.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalConst;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.developtools.Log;
import com.velvaza.dibits.frame.BaseTask;
import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.view.AtPersonListView;
import com.velvaza.dibits.view.FollowUserListItem;
import com.velvaza.dibits2.client.api.SearchApi;
import com.velvaza.dibits2.client.entity.user.FollowUser;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;

public class AtPersonListActivity extends DibitsActivity {

	AtPersonListView view;
	UserAdater adapter;
	public ArrayList<FollowUser> totallist;
	public static ArrayList<FollowUser> searchList;
	// 默认显示关注人列表
	public static int showModel = 1;

	public static final int RECENTLLIST_MODEL = 0; // 最近&
	public static final int TOTALLIST_MODEL = 1; // 所有&
	public static final int SEARCHLIST_MODEL = 2; // 搜索&
	/**
	 * Any message sent here redraws the list, whichever list showModel currently selects.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = (AtPersonListView) getLayoutInflater().inflate(
				R.layout.at_person_list, null);
		// showModel is static and keeps its value from an earlier instance, so it is reset to 1,
		// the TOTALLIST_MODEL value.
		showModel = 1;
		setContentView(view);
		totallist = new ArrayList<FollowUser>();
		searchList = new ArrayList<FollowUser>();
		adapter = new UserAdater();
		view.setadapter(adapter);
		view.setTotalList(totallist);
		view.setHandler(handler);
		view.setActivity(this);
		// totallist was created a few lines above, so it is empty here and the follow list is
		// always requested.
		if (totallist.size() == 0) {
			new LoadFollowTask().execute();
		}

	}

	@Override
	protected void doTaskInBackground() {

	}

	@Override
	protected void doAfterTaskComplete() {

	}

	public class UserAdater extends BaseAdapter {
		/**
		 * Returns the size of the list that showModel selects; a mode other than 0, 1 or 2 gives 0
		 * rows.
		 */
		public int getCount() {
			int size = 0;
			if (showModel == TOTALLIST_MODEL) {
				size = totallist.size();
			} else if (showModel == RECENTLLIST_MODEL) {
				size = GlobalConst.recentAtPeopleList.size();
			} else if (showModel == SEARCHLIST_MODEL) {
				size = searchList.size();
			}
			return size;
		}

		/**
		 * With a mode other than the three constants this returns null.
		 */
		public Object getItem(int position) {
			Object object = null;
			if (showModel == TOTALLIST_MODEL) {
				object = totallist.get(position);
			} else if (showModel == RECENTLLIST_MODEL) {
				object = GlobalConst.recentAtPeopleList.get(position);
			} else if (showModel == SEARCHLIST_MODEL) {
				object = searchList.get(position);
			}
			return object;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Picks the user at position from the current mode's list, reuses convertView as a
		 * FollowUserListItem or inflates a new one, then fills the photo and name; if the mode
		 * matches none of the constants, the row comes back without photo or name set.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i(position);
			FollowUser user = null;
			FollowUserListItem set;
			if (showModel == TOTALLIST_MODEL) {
				Log.i(GlobalConst.recentAtPeopleList.size());
				user = totallist.get(position);
			} else if (showModel == RECENTLLIST_MODEL) {
				user = GlobalConst.recentAtPeopleList.get(position);
			} else if (showModel == SEARCHLIST_MODEL) {
				user = searchList.get(position);
			}
			if (convertView == null) {

				set = (FollowUserListItem) GlobalVariable.getLayoutInflater()
						.inflate(R.layout.follow_user_list_item, null);

			} else {
				set = (FollowUserListItem) convertView;
			}
			if (user != null) {
				set.setPhoto(user.getPhotoURL(), handler);
				set.setUserName(user.getUserName());
			}

			return set;
		}

	}

	private class LoadFollowTask extends
			BaseTask<Void, Boolean, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				ArrayList<FollowUser> list = SearchApi
						.searchFollowUser(UserAgent.getCurrentUser()
								.getID());

				totallist.addAll(list);
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
			}
			return null ;

		}

		@Override
		protected void onPostExecute(Void result) {
			// The super call dismisses the progress dialog that BaseTask showed.
			super.onPostExecute(result);
			showModel = TOTALLIST_MODEL;
			adapter.notifyDataSetChanged();
		}
	}
}
