/*
 * Builds a list footer row with a load-more button. Once pressed, the row shows a loading label
 * and spinner and asks its ToLoadingMore callback to fetch more items. When the row is reused,
 * initData switches it between the idle and loading looks.
 */
package com.velvaza.dibits.main;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvaza.dibits.R;

public class ToLoadMoreView {
	private ToLoadingMore mloadingMore;
	private LinearLayout view;
	private TextView loadMoreText;
	private ProgressBar loadMoreProgressBar;
	
	/**
	 * The row's tag lets the callback tell which footer fired, and the progress bar's tag points
	 * back to this object. When isLoading is true, the button is clicked only after mloadingMore
	 * is stored, so that first click does reach the callback.
	 */
	public ToLoadMoreView(LayoutInflater inflater, ToLoadingMore loadingMore, boolean isLoading, Integer tag){
		view = (LinearLayout) inflater.inflate(R.layout.to_load_more_item, null);
		view.setTag(tag);
		
		loadMoreText = (TextView) view.findViewById(R.id.loadMoreText);
		Button loadMoreBtn = (Button) view.findViewById(R.id.loadMoreBtn);
		loadMoreProgressBar = (ProgressBar) view.findViewById(R.id.loadMoreProgressBar);
		loadMoreProgressBar.setTag(this);
		
		ToLoadMoreClickListener listener = new ToLoadMoreClickListener();
		
		loadMoreBtn.setOnClickListener(listener);
		
		mloadingMore = loadingMore;
		
		if (isLoading)
			loadMoreBtn.performClick();
	}
	
	public void initData(boolean isLoading){
		if (isLoading){
			loadMoreText.setText(loadMoreText.getContext().getString(R.string.list_loading_more));
			loadMoreProgressBar.setVisibility(View.VISIBLE);			
		} else {
			loadMoreText.setText(loadMoreText.getContext().getString(R.string.list_load_more));
			loadMoreProgressBar.setVisibility(View.GONE);
		}		
	}
	
	public View getView() {
		return view;
	}

	private class ToLoadMoreClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			loadMoreText.setText(loadMoreText.getContext().getString(R.string.list_loading_more));
			loadMoreProgressBar.setVisibility(View.VISIBLE);			

			// With a null callback the row still switches to its loading look, but nothing is
			// fetched.
			if (mloadingMore != null)
				mloadingMore.loadMore(view);
		}
		
	}
	
	public static interface ToLoadingMore{
		void loadMore(View view);
	}
}
