/*
 * Home screen for a user who is not logged in, with three tabs: hot posts, tags with a search box,
 * and events. Each tab swaps its content into one body layout. A tab's view is created and loaded
 * the first time the tab is chosen and kept in a field, so later switches reuse it without
 * reloading. Back presses go to confirmQuitApp instead of closing the screen.
 */
package com.velvaza.dibits.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvaza.dibits.R;
import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.util.Tools;
import com.velvaza.dibits.view.EventView;
import com.velvaza.dibits.view.NewsFeedHotListView;
import com.velvaza.dibits.view.TagSearchView;
import com.velvaza.dibits.view.TagView;

public class UnLoginHomeActivity extends DibitsActivity {
	private Button hotButton, labelButton, eventButton;
	private Button loginButton;
	private ImageView iViewMid1, iViewMid2, iViewLeft, iViewRight;
	private LinearLayout layout;
		
	private EventView eventView = null;
	private TagView tagView = null;
	private NewsFeedHotListView hotView = null;
	private View searchBarvView = null;
	private View searchResultView = null;
	
	@Override
	protected void doAfterTaskComplete() {
		
	}

	@Override
	protected void doTaskInBackground() {
		
	}

	@Override
	public void onBackPressed() {
		confirmQuitApp();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityview_unloginhome);
		
		hotButton = (Button) findViewById(R.id.btn_hot);
		labelButton = (Button) findViewById(R.id.btn_label);
		eventButton = (Button) findViewById(R.id.btn_event);
		loginButton = (Button) findViewById(R.id.login);
		iViewMid1 = (ImageView) findViewById(R.id.mid_1);
		iViewMid2 = (ImageView) findViewById(R.id.mid_2);
		iViewLeft = (ImageView) findViewById(R.id.left);
		iViewRight = (ImageView) findViewById(R.id.right);
		layout = (LinearLayout) findViewById(R.id.body);
		
		// 初始应该是标签
		changeButtonSelected((byte)2);

		// Each tab listener acts only when its tab is not already selected, so clicking the
		// current tab does not rebuild the body.
		hotButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!hotButton.isSelected()){
					changeButtonSelected((byte)1);
				}
			}
		});

		labelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!labelButton.isSelected()){
					changeButtonSelected((byte)2);
				}
			}
		});
		eventButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!eventButton.isSelected()){
					changeButtonSelected((byte)3);
				}
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}			

	/**
	 * 1 selects hot, 2 tags and 3 events; any other value clears all selection and leaves the body
	 * empty. All buttons and indicators are reset first, then the chosen set is marked. The middle
	 * indicators differ per tab: tab 1 disables iViewMid2 and tab 3 disables iViewMid1.
	 */
	private void changeButtonSelected(byte num){
		hotButton.setSelected(false);
		labelButton.setSelected(false);
		eventButton.setSelected(false);
		iViewMid1.setSelected(false);
		iViewMid2.setSelected(false);
		iViewMid1.setEnabled(true);
		iViewMid2.setEnabled(true);
		iViewLeft.setSelected(false);
		iViewRight.setSelected(false);
		
		View showView = null;
		// Clearing the body also drops any search result, so returning to the tag tab shows the
		// tag list again instead of the last search.
		layout.removeAllViews();
		
		switch (num) {
		case 1:
			hotButton.setSelected(true);
			iViewMid1.setSelected(true);
			iViewMid2.setEnabled(false);
			iViewLeft.setSelected(true);
			if (hotView == null) {
				hotView = new NewsFeedHotListView(false);
				hotView.load();
			}
			showView = hotView.getContentView();
			break;
			
		case 2:
			labelButton.setSelected(true);
			iViewMid2.setSelected(true);
			if (tagView == null){
				tagView = new TagView();
				tagView.load();
			}
			// The search bar is inflated and its listener bound only once; later visits reuse the
			// same view, including any text already typed.
			if (searchBarvView == null){
				searchBarvView = getLayoutInflater().inflate(R.layout.search_box_view, null);

				final EditText search_box = (EditText) searchBarvView.findViewById(R.id.search_box);
				Button btn_search = (Button) searchBarvView.findViewById(R.id.do_search);
				btn_search.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String keywords = search_box.getText().toString().trim();
						// The tag list is removed even when the keywords are empty, so an empty
						// search leaves only the bar and shows a hint. A previous result is also
						// removed, so repeated searches do not stack up.
						layout.removeView(tagView.getContentView());
						if (keywords.length() > 0) {
							Tools.hideSoftInput();
							// The keyword goes through a static setter, not the constructor, and
							// each search builds and loads a new TagSearchView.
							TagSearchView.setKeyword(keywords);
							TagSearchView eventPostView = new TagSearchView(null);
							eventPostView.load();
							if (searchResultView != null) {
								layout.removeView(searchResultView);
							}
							searchResultView = eventPostView.getContentView();
							layout.addView(searchResultView);
						} else {
							Tools.toastInfo(R.string.rmd_input_queryed_thname);
						}
					}
				});
			}
			
			// The bar is added before the tag list, so it sits above it in the body.
			layout.addView(searchBarvView);
			showView = tagView.getContentView();
			break;

		case 3:
			eventButton.setSelected(true);
			iViewRight.setSelected(true);
			iViewMid1.setEnabled(false);
			if (eventView == null){
				eventView = new EventView();
				eventView.load();
			}
			showView = eventView.getContentView();
			break;
		}
		
		if(showView != null){
			layout.addView(showView);
		}
	}
}
