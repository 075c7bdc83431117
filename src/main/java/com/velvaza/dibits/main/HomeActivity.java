/*
 * Home screen: builds an AbsMultiTabView over this activity's TabHost, loads it, and appends a
 * HomeTabbar's view to the home_linear layout. HomeMultiTabView supplies the tab list, which is
 * one tab showing HomePostListView with the friend icon.
 */
package com.velvaza.dibits.main;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.velvaza.dibits.R;
import com.velvaza.dibits.frame.DibitsTabActivity;
import com.velvaza.dibits.tabbar.HomeTabbar;
import com.velvaza.dibits.view.AbsMultiTabView;
import com.velvaza.dibits.view.HomePostListView;

public class HomeActivity extends DibitsTabActivity {

	LinearLayout mLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activityview_home);

		mLayout = (LinearLayout)findViewById(R.id.home_linear);
		
		HomeMultiTabView multiTabView = new HomeMultiTabView(getTabHost());
		multiTabView.load();
		
		HomeTabbar tabbar = new HomeTabbar(this);

		mLayout.addView(tabbar.getView());
		
	}
	
	/**
	 * Its setTabList override registers exactly one tab, at index 0.
	 */
	private class HomeMultiTabView extends AbsMultiTabView{

		public HomeMultiTabView(TabHost tabHost) {
			super(tabHost);

		}

		@Override
		protected void setTabList() {
			addTabContent(0, R.drawable.friend, new HomePostListView());
		}
		
	}
}
