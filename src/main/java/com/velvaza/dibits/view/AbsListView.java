package com.velvaza.dibits.view;

import android.content.Context;
import android.os.AsyncTask;

public abstract class AbsListView extends BaseView {
	private AbsListViewFactory mListFactory;

	/**
	 * list view with no pull refresh function
	 * @param context
	 * @param listFactory
	 */
	public AbsListView(Context context, AbsListViewFactory listFactory) {
		mListFactory = listFactory;
		// A list view is built only when the factory has none, so a factory passed in a second
		// time keeps its existing view.
		if (mListFactory.getListView() == null) {
			mListFactory.createListView(context);
		}
		setView(mListFactory.getListView());
	}

	/**
	 * list view with pull refresh function
	 * @param context
	 * @param listFactory
	 * @param isElastic
	 */
	public AbsListView(Context context, AbsListViewFactory listFactory,
			boolean isElastic) {
		mListFactory = listFactory;
		if (mListFactory.getListView() == null) {
			mListFactory.createListView(context, isElastic);
		}
		setView(mListFactory.getListView());
	}

	/**
	 * get list factory
	 * @return
	 */
	protected AbsListViewFactory getListFactory() {
		return mListFactory;
	}

	/**
	 * read local list data and read server list data sequentially
	 */
	@Override
	public void load() {
		// genListView has already started the task; it is kept in mTasks so clearTask can cancel
		// it.
		addTask(mListFactory.genListView());
	}

	/**
	 * refresh current list
	 */
	public void refreshList() {
		mListFactory.refreshList();
	}

	/**
	 * cancel all tasks
	 */
	public void clearTask() {
		// cancel(true) also interrupts a task that is running, and the cancelled tasks stay in
		// mTasks.
		if (!mTasks.isEmpty()) {
			for (AsyncTask<? extends Object, ? extends Object, ? extends Object> task : mTasks) {
				task.cancel(true);
			}
		} else {
			return;
		}
	}

	protected void addTask(
			AsyncTask<? extends Object, ? extends Object, ? extends Object> task) {
		mTasks.add(task);
	}

	protected void removeTask(
			AsyncTask<? extends Object, ? extends Object, ? extends Object> task) {
		mTasks.remove(task);
	}
}
