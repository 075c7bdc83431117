/*
 * Shows hot photo-wall posts in a grid with a pull-down refresh region above it. The constructor
 * stacks the hidden refresh region over the grid. The gesture detector and dispatchTouchEvent
 * share outBound, reverseSign, scrollOffSet and posBeginToPull to drag the layout down, switch the
 * region's prompt and spring back on release. totalList is shared by the adapter and both load
 * tasks: load() fetches the first COUNT posts, and the adapter's getView starts a load-more task
 * when rendering nears the end of the list. Each task appends its result on the UI thread and then
 * notifies the adapter.
 */
package com.velvaza.dibits.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.Listener.RemoveTabBarListener;
import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.developtools.DibitsDevelop;
import com.velvaza.dibits.developtools.Log;
import com.velvaza.dibits2.client.api.NewsfeedApi;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;

public class NewsFeedHotGridView extends LinearLayout {
	private GridView mGridView;
	/**
	 * Lower bound for scrollOffSet, so a pull can reveal at most 100 pixels above the content
	 * however far the finger travels.
	 */
	private final int MAX_OFFSET = -100;
	private boolean outBound = false;
	private int scrollOffSet;
	private RefreshRegion mRefreshRegion;
	private boolean reverseSign = false;
	private PhotoWallAdapter adapter;
	/**
	 * Added to every pull offset, so the first 38 pixels of drag keep scrollOffSet at or above
	 * zero before the release prompt appears.
	 */
	private final int REF_VIEW_HEIGHT = 38;
	/**
	 * Raw Y of the touch, updated while no pull is active; once a pull engages it stays fixed and
	 * offsets are measured from it.
	 */
	private int posBeginToPull;

	/**
	 * Page size for every fetch, and the step by which toBeReachedPos advances after each
	 * load-more.
	 */
	private static final int COUNT = 40;
	private int startIndex = 0;
	private ArrayList<Post> totalList;
	/**
	 * List size at which getView may start the next load-more; it starts at COUNT to match the
	 * first page.
	 */
	private int toBeReachedPos = 40;

	/**
	 * The refresh region is added before the grid so it sits above it in this vertical layout.
	 * mGestureDetector and pullEnabled are field initializers, so they are ready before this body
	 * runs.
	 */
	public NewsFeedHotGridView() {
		super(GlobalVariable.getActivity());
		addRefreshRegion();
		addGridView();
	}

	/**
	 * Zero height with weight 1 makes this filler take whatever vertical space the other children
	 * leave.
	 */
	private void addFootView() {
		LinearLayout footerView = new LinearLayout(GlobalVariable.getActivity());
		LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
		footerView.setLayoutParams(layoutParams);
		this.addView(footerView);
	}

	/**
	 * A tap on the bar starts load() and then makes the bar unclickable, so further taps start no
	 * more loads.
	 */
	private void setHeaderView() {
		LinearLayout mListHeader = new LinearLayout(GlobalVariable.getActivity());
		mListHeader.setOrientation(LinearLayout.VERTICAL);
		TextView mListHeaderMore = new TextView(GlobalVariable.getActivity());
		mListHeaderMore.setTextSize(20.0f);// 设置字体大小
		mListHeaderMore.setText(R.string.refresh);
		mListHeaderMore.setHeight(40);
		mListHeaderMore
				.setBackgroundResource(R.drawable.listitem_bgcolor_default);
		mListHeaderMore.setGravity(Gravity.CENTER);
		mListHeaderMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				load();
				v.setClickable(false);

			}
		});

		mListHeader.addView(mListHeaderMore);
		this.addView(mListHeader);
	}

	/**
	 * The region starts hidden; onScroll shows it once a pull begins.
	 */
	private void addRefreshRegion() {
		mRefreshRegion = new RefreshRegion(GlobalVariable.getActivity());
		mRefreshRegion.setVisibility(View.GONE);
		this.addView(mRefreshRegion.getView());
	}

	/**
	 * The inflated layout root is cast to GridView. Creating the adapter also creates totalList,
	 * so getDataList and both load tasks depend on this having run.
	 */
	private void addGridView() {
		mGridView = (GridView) GlobalVariable.getLayoutInflater().inflate(
				R.layout.hot_photo_wall, null);
		mGridView.setOnTouchListener(new RemoveTabBarListener());
		adapter = new PhotoWallAdapter(GlobalVariable.getActivity());
		mGridView.setAdapter(adapter);
		this.addView(mGridView, new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Only onScroll does any work; every other callback returns false, so dispatchTouchEvent
	 * treats a true result from the detector as a pull in progress.
	 */
	private GestureDetector mGestureDetector = new GestureDetector(
			GlobalVariable.getActivity(), new GestureDetector.OnGestureListener() {

				@Override
				public boolean onDown(MotionEvent e) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return false;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					if (!pullEnabled)
						return false;

					int index = mGridView.getFirstVisiblePosition();
					View childOfIndex = mGridView.getChildAt(index);

					if (!outBound)// 手指刚刚放到屏幕上
						posBeginToPull = (int) e2.getRawY();

					// A pull engages when the grid sits at its top (first position 0 and that
					// child's top at 0) and the finger moves down (negative distanceY), or
					// continues when outBound is already set.
					if (childOfIndex != null
							&& (outBound || index == 0
									&& childOfIndex.getTop() == 0
									&& distanceY < 0)) {
						// Example: a pull starting at raw Y 500 that reaches 600 gives 500 - 600 +
						// 38 = -62; reaching 700 gives -162, which is clamped to -100.
						scrollOffSet = posBeginToPull - (int) e2.getRawY()
								+ REF_VIEW_HEIGHT;
						scrollOffSet = scrollOffSet > MAX_OFFSET ? scrollOffSet
								: MAX_OFFSET;

						scrollTo(0, scrollOffSet);

						// /////下拉刷新//////
						// 逻辑为：滚动到刷新布局视图所影藏的的偏移量小于0时，
						// 文字提示为“释放刷新”。大于0 时，文字提示为“
						// 下拉刷新”
						if (!mRefreshRegion.ifVisible()) {
							// initViewState runs only when the region goes from hidden to shown,
							// not on every scroll event.
							mRefreshRegion.setVisibility(View.VISIBLE);
							mRefreshRegion.initViewState();
						}

						// reverseSign records which prompt is showing, so each runnable runs once
						// per crossing of zero rather than on every move.
						if (!reverseSign && scrollOffSet < 0) {
							mRefreshRegion.toReleaseRunnable.run();
							reverseSign = !reverseSign;
						} else if (reverseSign && scrollOffSet >= 0) {
							mRefreshRegion.toPullRunnable.run();
							reverseSign = !reverseSign;
						}
						return true;
					}

					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					return false;
				}
			});
	/**
	 * Checked first in onScroll; while false, pulls are ignored.
	 */
	boolean pullEnabled = true;

	public View getContentView() {
		return this;
	}

	public GridView getGridView() {
		return mGridView;
	}

	/**
	 * rect.top comes from getLocalVisibleRect, and the code treats a nonzero value as the layout
	 * still being displaced by a pull.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		Rect rect = new Rect();
		getLocalVisibleRect(rect);

		// On release or cancel during a pull, the content snaps to scroll 0, and a 300 ms
		// translate animation from -rect.top to 0 makes it slide back. If the release prompt is
		// showing, the region stays visible with progress and outBound stays set; otherwise the
		// region hides and outBound clears.
		if (outBound
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			// 恢复初始状态
			TranslateAnimation transAnim = new TranslateAnimation(0, 0,
					-rect.top, 0);
			transAnim.setDuration(300);
			startAnimation(transAnim);
			scrollTo(0, 0);

			if (reverseSign)
				mRefreshRegion.showRefreshProgress();
			else {
				// 刷新未完成时不要隐藏该视图
				mRefreshRegion.setVisibility(View.GONE);
				outBound = false;
			}
		}

		// Every event goes to the detector. Only when the detector claims nothing and the layout
		// is not displaced is the event passed to the children; otherwise it is consumed and
		// outBound marks a pull as active.
		if (!mGestureDetector.onTouchEvent(event) && rect.top == 0) {
			outBound = false;
			return super.dispatchTouchEvent(event);
		} else {
			outBound = true;
			return true;
		}
	}

	/**
	 * Renders totalList into HotPhotoWallItemView cells, and its getView drives paging.
	 */
	private class PhotoWallAdapter extends BaseAdapter {
		private Context context;
		public final int REFRESH_ID = 0;
		/**
		 * Passed to each item view together with REFRESH_ID; any message it receives redraws the
		 * whole grid.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.i();
				adapter.notifyDataSetChanged();
			}
		};

		/**
		 * Creates the shared totalList, replacing any earlier list.
		 */
		public PhotoWallAdapter(Context context) {
			totalList = new ArrayList<Post>();
			this.context = context;
		}

		/**
		 * Appends in place. Null or empty batches are ignored, so a failed fetch leaves the list
		 * unchanged.
		 */
		public void addList(ArrayList<Post> newList) {
			if (newList == null || newList.size() == 0) {
				return;
			}

			int newListLength = newList.size();

			DibitsDevelop.printInfo("newListLength" + newList.size());
			totalList.addAll(newList);
			DibitsDevelop.printInfo("totalList" + totalList.size());
		}

		@Override
		public int getCount() {
			return totalList.size();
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

			Log.i("getView pos = " + position);
			Log.i("totalList.size() = " + totalList.size());

			// Rendering the fourth-last item starts a load-more, but only when the size equals
			// toBeReachedPos. Example: with 40 posts, position 36 fires and toBeReachedPos becomes
			// 80 at once, so re-rendering position 36 does nothing, and position 76 fires after
			// the next full page. A short page leaves the size off that step, so paging stops.
			if (position + 4 == totalList.size()) {
				Log.i("toBeReachedPos" + toBeReachedPos);
				if (position + 4 == toBeReachedPos) {
					Log.i("loadMore pos = " + position);
					Log.i("loadMore totalList.size() = " + totalList.size());

					Log.i("loadMore");
					Log.i("loadMore");
					loadMore();
					// Set from the current size right away, before the task finishes, so repeated
					// getView calls for the same position start only one task.
					toBeReachedPos = totalList.size() + COUNT;
				}

			}

			Post item = totalList.get(position); // 每一条数据的显示在ItemView完成
			HotPhotoWallItemView view;
			// A recycled convertView is reused as is, and setPostData refills it with this
			// position's post.
			if (convertView == null) {
				view = (HotPhotoWallItemView) GlobalVariable
						.getLayoutInflater().inflate(R.layout.hot_gridview_item,
								null);
			} else {
				view = (HotPhotoWallItemView) convertView;
			}
			view.setPostData(item, handler, REFRESH_ID);
			return view;
		}

		public void loadMore() {
			new LoadPhotoWallTask().execute();
		}
	}

	/**
	 * Starts the first-page fetch; its result is appended to totalList, not swapped in.
	 */
	public void load() {
		new LoadPhotoWallFirstTask().execute();
	}

	private class LoadPhotoWallFirstTask extends
			AsyncTask<Void, Boolean, ArrayList<Post>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(GlobalVariable.getActivity(), R.string.data_loading,
					Toast.LENGTH_SHORT).show();
		}

		/**
		 * Runs off the UI thread. A DibitsExceptionC yields null, which addList then ignores.
		 */
		@Override
		protected ArrayList<Post> doInBackground(Void... voids) {
			ArrayList<Post> posts = null;
			try {
				Log.i();
				posts = NewsfeedApi.getHotPhotoWallsPost(UserAgent.getCurrentUser().getID(),
						0, COUNT);
			} catch (DibitsExceptionC ex) {
				ex.printStackTrace();
			}
			return posts;
		}

		@Override
		protected void onPostExecute(ArrayList<Post> list) {
			super.onPostExecute(list);
			adapter.addList(list); // 给数据集增加内容
			adapter.notifyDataSetChanged(); // 通知刷新数据列表
		}
	}

	private class LoadPhotoWallTask extends
			AsyncTask<Void, Boolean, ArrayList<Post>> {
		private int offset;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Captured on the UI thread before the fetch starts; with 40 posts the request uses
			// offset 41.
			offset = totalList.size() + 1;
			Toast.makeText(GlobalVariable.getActivity(), R.string.data_loading,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected ArrayList<Post> doInBackground(Void... voids) {
			ArrayList<Post> posts = null;
			try {
				Log.i();
				posts = NewsfeedApi.getHotPhotoWallsPost(UserAgent.getCurrentUser().getID(),
						offset, COUNT);
			} catch (DibitsExceptionC ex) {
				ex.printStackTrace();
			}
			return posts;
		}

		@Override
		protected void onPostExecute(ArrayList<Post> list) {
			super.onPostExecute(list);
			// On failure toBeReachedPos drops to the current size, so the next render of the
			// fourth-last item retries the load.
			if (list == null)
				toBeReachedPos = totalList.size();
			adapter.addList(list); // 给数据集增加内容
			adapter.notifyDataSetChanged(); // 通知刷新数据列表
		}
	}

	/**
	 * Returns the live list the adapter renders, not a copy.
	 */
	public ArrayList<Post> getDataList()
	{
		return totalList;
	}
}
