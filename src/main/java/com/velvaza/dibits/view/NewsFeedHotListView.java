/*
 * Builds a pull-to-refresh list of hot posts on an ElasticListView whose commitRefresh starts
 * load(). load() replaces dataList with posts from NewsFeedCache when logged in, or with the
 * public feed otherwise. loadMore(), started from the footer, appends a page of 20. Both tasks
 * finish on the UI thread by calling setAdapter, which re-attaches the adapter, sets the scroll
 * position and restarts the photo downloader. The scroll listener keeps isBusy true while the list
 * is dragged or flung.
 */
package com.velvaza.dibits.view;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaza.dibits.BasePost;
import com.velvaza.dibits.Listener.RemoveTabBarListener;
import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.pool.NewsFeedCache;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.PhotoDownloader;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits2.client.api.NewsfeedApi;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import android.view.Gravity;

import java.util.ArrayList;

public class NewsFeedHotListView {

    public static final int TYPE_HAVE = 1100;
    public static final int TYPE_WANT = 1200;
    public static final int TYPE_LIKE = 2100;
    public static final int TYPE_HATE = 2200;
	private View view;
	private ListView list;
	/**
	 * Fixed at construction; picks the data source in both load tasks.
	 */
	private boolean isLogin;

	/**
	 * Sets match-parent layout params on every call before returning the view.
	 */
	public View getContentView() {
		view.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	};

	public ListView getListView() {
		return list;
	}

	public NewsFeedHotListView(boolean isLogin) {
		this.isLogin = isLogin;
		// view holds the ElasticListView and list is the ListView inside it, so the footer,
		// adapter and listeners below go on the inner list.
		view = new ElasticListView() {
			@Override
			public void commitRefresh() {
				load();
			}
		};

		list = ((ElasticListView) view).getListView();
		initList();

		list.setOnTouchListener(new RemoveTabBarListener());
		// 监听滚动控制图片的加载
		list.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
				// 正在滚动也在加载
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					isBusy = false;
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					isBusy = true;
					break;
				case SCROLL_STATE_FLING:
					isBusy = true;
					break;
				}

			}

			@Override
			public void onScroll(android.widget.AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	private ArrayList<PostWithReply> dataList;

	public ArrayList<? extends Post> getListData() {
		return dataList;
	}

	private ListAdapter listAdapter;
	/**
	 * Supplies two photos per row, taken from the row at that position of dataList: the
	 * publisher's photo and the post's photo.
	 */
	private PhotoDownloader iconLoader = new PhotoDownloader(2) {

		@Override
		public PhotoProperty[] getPhotoUrls(int position) {
			PostWithReply data = dataList.get(position);
			PhotoProperty icon = new PhotoProperty(data.getPublisher()
					.getPhotoURL(), false);
			PhotoProperty pic = new PhotoProperty(data.getPhotoURL(), true);
			return new PhotoProperty[] { icon, pic };
		}
	};

	/** 是否正在读写数据，能否读取图片 */
	private boolean isBusy = false;

	/**
	 * Adds the footer before any adapter is set, then turns off the fading edge and uses a
	 * transparent selector.
	 */
	private void initList() {
		setFooterView();
		list.setCacheColorHint(0);
		list.setItemsCanFocus(true);

		list.setVerticalFadingEdgeEnabled(false);
		list.setFocusable(true);
		list.setClickable(true);
		list.setSelector(android.R.color.transparent);

	}

	private LinearLayout mListFooter;
	private TextView mListFooterMore;

	/**
	 * Builds an 80-pixel tappable footer row; a tap starts loadMore().
	 */
	protected void setFooterView() {
		mListFooter = new LinearLayout(GlobalVariable.getActivity());
		mListFooter.setOrientation(LinearLayout.VERTICAL);
		mListFooterMore = new TextView(GlobalVariable.getActivity());
		mListFooterMore.setTextSize(20.0f);// 设置字体大小
		mListFooterMore.setText("更多");
		mListFooterMore.setHeight(80);
		mListFooterMore
				.setBackgroundResource(R.drawable.listitem_bgcolor_default);
		mListFooterMore.setGravity(Gravity.CENTER);
		mListFooterMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMore();

			}
		});

		mListFooter.addView(mListFooterMore);
		list.addFooterView(mListFooter);
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates onepost only when no view is recycled and keeps its BasePost in the tag, so a
		 * recycled row only gets new data.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BasePost holder;
			View view = convertView;
			if (view == null) {
				view = GlobalVariable.getLayoutInflater().inflate(
						R.layout.onepost, null);
				holder = new BasePost(view, iconLoader);
				view.setTag(holder);
			} else
				holder = (BasePost) view.getTag();
			holder.setNewsFeedItemData(dataList.get(position));
			return view;
		}

		public ListAdapter() {

		}
	}

	/**
	 * With refresh the selection goes to -1. Otherwise nowPos is the list's count before the
	 * adapter is re-attached, footer included, so with 20 posts the selection goes to 21. The
	 * first call also creates the adapter, and an empty dataList if none exists yet.
	 */
	private void setAdapter(boolean refresh) {
		if (listAdapter == null) {
			if (dataList == null)
				dataList = new ArrayList<PostWithReply>();
			listAdapter = new ListAdapter();
		}
		int nowPos = refresh ? -1 : list.getCount();
		list.setAdapter(listAdapter);
		list.setSelection(nowPos);
		iconLoader.setListAdapter(listAdapter);
		iconLoader.startDownLoad();
	}

	public void load() {
		new LoadDataTask().execute();
	}

	private class LoadDataTask extends AsyncTask<Void, Boolean, Void> {
		/**
		 * Starts as the current dataList, so if the logged-out fetch throws, onPostExecute puts
		 * the same list back.
		 */
		private ArrayList<PostWithReply> loaded = dataList;
		@Override
		protected Void doInBackground(Void... readLocal) {
			if (isLogin)
				loaded = NewsFeedCache.getInstance().getHotPosts(UserAgent.getCurrentUser().getID());
			else
				try {
					loaded = (ArrayList) NewsfeedApi
							.getPublicPosts();
				} catch (DibitsExceptionC ex) {
					ex.printStackTrace();
				}
			return null;
		}

		@Override
		protected void onPostExecute(Void readLocal) {
			dataList = loaded;
			setAdapter(true);
		}
	}

	public void loadMore() {
		new LoadMoreDataTask().execute();
	}

	private class LoadMoreDataTask extends AsyncTask<Void, Boolean, Void> {
		private ArrayList<PostWithReply> more;
		@Override
		protected Void doInBackground(Void... readLocal) {
			// When logged in, it pages by count and asks for 20 posts from offset dataList.size().
			// When logged out, it passes the last post's getPublished value and skips the fetch
			// entirely if nothing is loaded.
			try {
				ArrayList<PostWithReply> list;
				if (isLogin)
					list = (ArrayList) NewsfeedApi
							.getHotPosts(UserAgent.getCurrentUser()
									.getID(),dataList.size(), 20);
				else if (dataList == null || dataList.isEmpty())
					return null;
				else
					list = (ArrayList) NewsfeedApi
							.getPublicPosts(dataList.get(dataList.size() - 1)
									.getPublished(), 20);
				more = list;
			} catch (DibitsExceptionC ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void readLocal) {
			// more is null after an exception or a skipped fetch; setAdapter still runs and
			// re-attaches the unchanged list.
			if (more != null)
				dataList.addAll(more);
			setAdapter(false);
		}
	}

}
