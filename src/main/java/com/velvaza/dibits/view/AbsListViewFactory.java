/*
 * Builds and drives a ListView for a screen. One of the createListView variants makes or accepts
 * the list widget, then configListView applies display settings, asks the subclass for a list
 * generator and an optional header generator, adds header and footer views and attaches an
 * adapter. The adapter takes its count and items from the data list given to setListData and asks
 * the list generator for each row's view. LoadDataTask runs local and then server fetches off the
 * UI thread and refreshes the adapter between stages; RefreshDataTask repeats only the server list
 * fetch.
 */
package com.velvaza.dibits.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.util.Tools;

import java.util.ArrayList;

/**
 * list view builder, responsible for generating list view
 */
public abstract class AbsListViewFactory {
	/**
	 * Footer container built in configFooterView and added below the list only when footers are
	 * enabled.
	 */
	protected LinearLayout mListFooter;
	/**
	 * Clickable footer text that asks for more data; refreshFooterView switches its text between
	 * the "more" and "no data" strings.
	 */
	protected TextView mListFooterMore;
	private IListGenerator mListGenerator;
	private IListHeaderGenerator mHeaderGenerator;
	/**
	 * Backing data for the adapter; setListData turns null into an empty list, so after
	 * configListView this is non-null.
	 */
	private ArrayList<? extends Object> dtListItems;
	/**
	 * Created once in setAdapter; notifyDataChange uses it directly, so a createListView call must
	 * come first.
	 */
	private BaseListAdapter mListAdapter;
	private ListView vwListView;
	/**
	 * Outer view returned by getListView: the ListView itself, or the ElasticListView that wraps
	 * it.
	 */
	private View view;
	/**
	 * Set by the scroll listener: true while the list is touch-scrolled or flung, false once idle.
	 * Only lists from createListView(Context) get that listener.
	 */
	private boolean isBusy = false;
	
	/**
	 * Defaults come from the ListDisplayConfig constructor; divider and footer choices are read by
	 * configListView, so they must be changed before a list is created to affect it.
	 */
	private ListDisplayConfig mListConfig = new ListDisplayConfig();
	
	/**
	 * set list generator
	 * 
	 * @return
	 */
	abstract protected IListGenerator createListGenerator();
	
	/**
	 * Hook run by LoadDataTask.onPostExecute after the final adapter refresh; empty by default.
	 */
	protected void commitAfterViewGenned() {
	}


	/**
	 * set default list view
	 * 
	 * @param context
	 */
	public void createListView(Context context) {
		
		// Plain list without pull refresh; this is the only variant that installs the scroll
		// listener feeding isBusy.
		vwListView = new ListView(context);
		vwListView.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScroll(android.widget.AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}

			@Override
			public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
				switch (scrollState) {
			    //当屏幕停止滚动
			    case OnScrollListener.SCROLL_STATE_IDLE:
			    	isBusy = false;
			        break;
			    //当屏幕滚动且用户使用的触碰或手指还在屏幕上（SCROLL_STATE_TOUCH_SCROLL）
			    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			    	isBusy = true;
			        break;
			    //由于用户的操作，屏幕产生惯性滑动（SCROLL_STATE_FLING）
			    case OnScrollListener.SCROLL_STATE_FLING:
			    	isBusy = true;
			        break;
				}
			}});
		view = vwListView;
		// Runs after vwListView is assigned, since every configuration step works on it.
		configListView();
	}
	
	public boolean isBusy(){
		return this.isBusy;
	}
	
	/**
	 * set list view with refresh function
	 * 
	 * @param context
	 */
	public void createListView(Context context, boolean isElastic) {
		// The pull-refresh callback of the wrapper is routed to doRefresh, which asks the list
		// generator for server data.
		view = new ElasticListView() {
			@Override
			public void commitRefresh() {
				AbsListViewFactory.this.doRefresh();
			}
		};
		// Display settings, header, footer and adapter go on the inner ListView, while view keeps
		// the wrapper for getListView.
		vwListView = ((ElasticListView) view).getListView();
		configListView();
	}

	/**
	 * called if need to customize list view
	 * 
	 * @param listView
	 */
	public void createListView(ListView listView) {
		// Lets a subclass supply its own ListView; no scroll listener is added, so isBusy stays
		// false.
		vwListView = listView;
		view = vwListView;
		configListView();
	}

	/**
	 * The given list is kept by reference, so items added to it later appear on the next
	 * notifyDataChange.
	 */
	public void setListData(ArrayList<? extends Object> listData) {
		if (listData != null) {
			dtListItems = listData;
		} else {
			dtListItems = new ArrayList<Object>();
		}
	}

	/**
	 * get list view
	 * 
	 * @return
	 */
	public View getListView() {
		return view;
	}

	/**
	 * get list adapter
	 * 
	 * @return
	 */
	protected BaseListAdapter getListAdapter() {
		return mListAdapter;
	}

	/**
	 * get list size
	 * 
	 * @return
	 */
	public int getListSize() {
		return dtListItems != null ? dtListItems.size() : 0;
	}

	public IListGenerator getListGenerator() {
		return mListGenerator;
	}

	public IListHeaderGenerator getHeaderGenerator() {
		return mHeaderGenerator;
	}
	
	/**
	 * active notifyDataSetChanged to refresh data inside list
	 * 
	 * @param refreshFooter
	 */
	public void notifyDataChange(boolean refreshFooter) {
		// Footer text is only touched when the caller asks and footers are enabled; otherwise
		// mListFooterMore was never built.
		if (refreshFooter && mListConfig.footEnable) {
			refreshFooterView();
		}
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * read local list data and read server list data sequentially
	 */
	public AsyncTask<? extends Object, ? extends Object, ? extends Object> genListView() {
		// The dialog is dismissed by LoadDataTask when header data arrives or when the task
		// finishes.
		if (mListConfig.showProgress) {
			Tools.WouLaProgressDialog
					.showProgressDialog(R.string.loadingbar_loadpage);
		}
		LoadDataTask task = new LoadDataTask();
		task.execute();
		// Returned so AbsListView can keep it and cancel it in clearTask.
		return task;
	}

	/**
	 * reload list data with the progress dialog shown
	 */
	public void reLoad() {
		// Forces showProgress to true before the check, so the dialog shows here and on every
		// later load; the task is not returned to the caller.
		setProgressShowing(true);
		if (mListConfig.showProgress) {
			Tools.WouLaProgressDialog
					.showProgressDialog(R.string.loadingbar_loadpage);
		}
		new LoadDataTask().execute();
	}
	
	/**
	 * refresh current list
	 */
	public void refreshList() {
		// RefreshDataTask.doInBackground ignores these three null arguments.
		new RefreshDataTask().execute(new Void[] { null, null, null });
	}

	private void setListDisplayProperty() {
		vwListView.setCacheColorHint(0);// prevent scrolling to be slow.
		vwListView.setItemsCanFocus(true);// allow the list can be selected
		vwListView.setVerticalFadingEdgeEnabled(false);
		vwListView.setFocusable(false);
		vwListView.setSelector(android.R.color.transparent);
		// Defaults are the base_list_divider drawable with a height of 2 pixels.
		vwListView.setDivider(mListConfig.listDivider);
		vwListView.setDividerHeight(mListConfig.listDividerHeight);
		vwListView.setFooterDividersEnabled(mListConfig.footDividerEnable);
	}

	protected void setDivider(Drawable divider) {
		mListConfig.listDivider = divider;
	}

	/**
	 * Only affects whether a footer is built if called before configListView.
	 */
	protected void setFooter(boolean footEnable, boolean footerDividersEnabled) {
		mListConfig.footEnable = footEnable;
		mListConfig.footDividerEnable = footerDividersEnabled;
	}
	
	/**
	 * Returning a generator makes configListView add its header view and LoadDataTask fetch header
	 * data.
	 */
	protected IListHeaderGenerator createListHeaderGenerator(){
		return null;
	}
	
	private void configListGenerator(IListGenerator listGenerator, IListHeaderGenerator headerGenerator){
		mListGenerator = listGenerator;
		mHeaderGenerator = headerGenerator;
	}
		
	/**
	 * virtual method
	 */
	protected void getMoreListData() {

	}
	
	/**
	 * get list item through defined list data
	 * @param index
	 * @return
	 */
	public Object getListItem(int index) {
		return dtListItems.get(index);
	}

	/**
	 * set if display progress dialog or not
	 * 
	 * @param isShowing
	 */
	protected void setProgressShowing(boolean isShowing) {
		mListConfig.showProgress = isShowing;
	}
	
	/**
	 * template method
	 */
	protected void doRefresh() {
		// Called from the pull-refresh callback and from RefreshDataTask's background thread; with
		// no generator it does nothing.
		if(mListGenerator != null){
			mListGenerator.getServerListData();
		}
	}
	
	protected void clearList(){
		setListData(null);
	}
	
	protected boolean isListEmpty(){
		return dtListItems == null || dtListItems.isEmpty();
	}
	
	/**
	 * associated with getMoreListData() for refreshing list data
	 */
	protected void configFooterView() {
		// Built with the activity held by GlobalVariable rather than the list's own context.
		mListFooter = new LinearLayout(
				GlobalVariable.getActivity());
		mListFooter.setOrientation(LinearLayout.VERTICAL);

		mListFooterMore = new TextView(
				GlobalVariable.getActivity());
		// Text size 20 (scaled pixels) and height 80 pixels.
		mListFooterMore.setTextSize(20);
		mListFooterMore.setHeight(80);
		mListFooterMore
				.setBackgroundResource(R.drawable.listitem_bgcolor_default);
		mListFooterMore.setGravity(Gravity.CENTER);
		mListFooterMore
				.setBackgroundResource(R.drawable.listitem_bgcolor_default);
		mListFooterMore.setOnClickListener(new OnClickListener() {
			/**
			 * active "read-more" item
			 */
			@Override
			public void onClick(View v) {
				// The subclass adds data first, then the footer text and adapter are refreshed in
				// one call.
				getMoreListData();
				notifyDataChange(true);
			}
		});
		mListFooter.addView(mListFooterMore);

		// configListView calls this before setAdapter, the order older ListView versions require
		// for header and footer views.
		vwListView.addFooterView(mListFooter);
	}

	/**
	 * refresh footer text "read more" and "no data to read" according to
	 * dtListItems size
	 */
	protected void refreshFooterView() {
		// If no footer is present, the bare text view is added in place of the container.
		if (vwListView.getFooterViewsCount() < 1) {
			vwListView.addFooterView(mListFooterMore);
		}
		// For example, with zero items the "no data" string is shown; with one or more, the "more"
		// string.
		if (dtListItems.isEmpty()) {
			mListFooterMore
					.setText(Tools
							.getString(R.string.abslistviewfactory_footermore_nodata));
		} else {
			mListFooterMore
					.setText(Tools
							.getString(R.string.abslistviewfactory_footermore_more));
		}
	}

	private class ListDisplayConfig {
		public boolean showProgress = false;
		public Drawable listDivider;
		public int listDividerHeight;
		public boolean footEnable;
		public boolean footDividerEnable;

		/**
		 * Defaults: progress dialog off, base_list_divider at height 2, footer and footer dividers
		 * on.
		 */
		public ListDisplayConfig() {
			listDivider = GlobalVariable.getResources().getDrawable(
					R.drawable.base_list_divider);
			listDividerHeight = 2;
			footEnable = true;
			footDividerEnable = true;
		}
	}

	/**
	 * Loads in order: local header, local list, server header, server list. Each published value
	 * reaches onProgressUpdate on the UI thread, where true means header data changed.
	 */
	private class LoadDataTask extends AsyncTask<Void, Boolean, Void> {
		@Override
		protected Void doInBackground(Void... readLocal) {
			if(mHeaderGenerator != null){
				// The Boolean from getLocalHeaderData decides whether the header is redrawn at
				// this stage.
				publishProgress(mHeaderGenerator.getLocalHeaderData());
			}
			if(mListGenerator != null){
				// Listener hookup happens once per load, before the first local list read.
				mListGenerator.setOnListListener();
				mListGenerator.getLocalListData();
			}
			// Local data is shown before the slower server stage begins.
			publishProgress(false);
			if(mHeaderGenerator != null){
				mHeaderGenerator.getServerHeaderData();
				mHeaderGenerator.setWidgetListener();
				// true makes onProgressUpdate apply server header data and dismiss the progress
				// dialog.
				publishProgress(true);
			}
			if(mListGenerator != null){
				mListGenerator.getServerListData();
			}
			publishProgress(false);
			return null;
		}

		@Override
		protected void onProgressUpdate(Boolean... headerChanged) {
			// Only the first published value is read; the dialog is dismissed early once the
			// header is drawn.
			if(headerChanged[0] && mHeaderGenerator != null){
				mHeaderGenerator.setHeaderData();
				Tools.WouLaProgressDialog.cancelProgressDialog();
			}
			// Every stage refreshes the adapter, but without touching the footer text.
			notifyDataChange(false);
		}

		@Override
		protected void onPostExecute(Void readLocal) {
			// Dismisses the dialog in every case, including when there is no header generator.
			Tools.WouLaProgressDialog.cancelProgressDialog();
			notifyDataChange(true);
			commitAfterViewGenned();
		}
	}
	
	private class RefreshDataTask extends AsyncTask<Void, Boolean, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// The server list fetch runs on the worker thread; onPostExecute then refreshes the
			// adapter and footer on the UI thread.
			doRefresh();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			notifyDataChange(true);
		}
	}
	
	private class BaseListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// getListSize returns 0 when there is no data, so an unloaded list shows no rows.
			return getListSize();
		}

		@Override
		public Object getItem(int position) {
			return dtListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they shift when items are inserted or removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The parent is not passed on; the generator gets only the position and any recycled
			// view.
			return mListGenerator.genView(position, convertView);
		}

	}

	protected void setHeaderView() {
		// Called by configListView before setAdapter, as with the footer.
		vwListView.addHeaderView(mHeaderGenerator.initView());
	}
	
	private void configListView() {
		setListDisplayProperty();
		// Subclass factory methods run here, inside whichever createListView was called.
		configListGenerator(createListGenerator(), createListHeaderGenerator());
		if(mHeaderGenerator != null){
			setHeaderView();
		}
		// Starts empty so the adapter reports zero rows until a generator sets data.
		setListData(null);
		if (mListConfig.footEnable) {
			configFooterView();
		}
		setAdapter();
	}

	private void setAdapter() {
		// Created once per factory; later calls leave the existing adapter in place.
		if (mListAdapter == null) {
			mListAdapter = new BaseListAdapter();
			vwListView.setAdapter(mListAdapter);
		}
	}
}
