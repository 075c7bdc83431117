/*
 * Post list view built on the package's AbsListView and configured by a factory holding fromPage;
 * it starts loading as soon as it is constructed. The factory's touch listener records the first Y
 * of a gesture but never consumes events.
 */
package com.velvaza.dibits.view;

import android.view.MotionEvent;
import android.view.View;

import com.velvaza.dibits.data.GlobalVariable;

public class NewsFeedPostListView extends AbsListView {

	public NewsFeedPostListView(int fromPage) {
		super(GlobalVariable.getActivity(), new NewsFeedPostListViewFactory(fromPage), true);
		load();
	}

	static class NewsFeedPostListViewFactory extends AbsPostListViewFactory{
		float pointDown = 0;
		boolean isFirst = true;
		
		public NewsFeedPostListViewFactory(int fromPage) {
			this.fromPage = fromPage;
		}

		/**
		 * pointDown resets after any vertical movement or on ACTION_UP, and returning false lets
		 * the list handle every touch.
		 */
		@Override
		protected View.OnTouchListener createOnTouchListener() {
			return new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (isFirst) {
						pointDown = event.getY();
						isFirst = false;
					}
					float pointCurrent = event.getY();
					if (pointCurrent > pointDown) {
						isFirst = true;
						pointDown = 0;
					} else if (pointCurrent < pointDown) {
						isFirst = true;
						pointDown = 0;
					}
					// Up
					if (event.getAction() == MotionEvent.ACTION_UP) {
						isFirst = true;
						pointDown = 0;
					}
					return false;
				}
			};
		}

	}

}
