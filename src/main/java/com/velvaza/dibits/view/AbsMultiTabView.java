/*
 * Shows a set of BaseView pages in a TabHost, one tab per entry that the subclass registers with
 * addTabContent inside setTabList. Each tab's tag is its integer tag as a string, and its content
 * factory returns the registered view's content view. With isLoadAll false, load() loads the
 * checked tab's view and each tab switch parses the tag back into an index and loads that tab's
 * view.
 */
package com.velvaza.dibits.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;

import com.velvaza.dibits.data.GlobalVariable;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbsMultiTabView extends BaseView {
	protected TabHost tabHost;
	/**
	 * Index into tabList of the selected tab, kept in step with the TabHost by the change
	 * listener.
	 */
	protected int checkedTabIndex;
	//tabList.add(Map<TabTag, TabBg, TabContent>)
	protected ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
	private boolean isLoadAll = false;

	public AbsMultiTabView(TabHost tabhost) {
		tabHost = tabhost;
		checkedTabIndex = 0;
		// Must run before setTabSpecs, which builds one tab per entry in tabList.
		setTabList();
		setTabSpecs();
		tabHost.setCurrentTab(checkedTabIndex);
		if(!isLoadAll){
			tabhost.setOnTabChangedListener(new OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabTag) {
					// Tags double as list indexes, so tabs must be added with tags 0, 1, 2 and so
					// on in the order they are added.
					checkedTabIndex = Integer.parseInt(tabTag);
					((BaseView)tabList.get(checkedTabIndex).get("tab_content")).load();
				}
			});
		}
	}

	protected abstract void setTabList();

	/**
	 * tabTag is later used as an index into tabList, so it should equal this entry's position.
	 */
	protected void addTabContent(int tabTag, int tabBgSrc,
			BaseView baseViewContent) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("tab_tag", tabTag);
		item.put("tab_bg", tabBgSrc);
		item.put("tab_content", baseViewContent);
		tabList.add(item);
	}

	private void setTabSpecs() {
		for (HashMap<String, Object> item : tabList) {
			ImageView indicator = new ImageView(
					GlobalVariable.getActivity());
			indicator.setBackgroundResource((Integer) item.get("tab_bg"));
			TabSpec tabSpec = tabHost
					.newTabSpec(item.get("tab_tag") + "")
					.setIndicator(indicator)
					.setContent(createtContentFactory((Integer) item.get("tab_tag")));
			tabHost.addTab(tabSpec);
		}
	}
	
	/**
	 * The tag is captured per tab and used as an index into tabList when the TabHost asks for
	 * content.
	 */
	private TabContentFactory createtContentFactory(final Integer tabTag){
		return new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return ((BaseView)tabList.get(tabTag).get("tab_content")).getContentView();
			}
		};
	}

	@Override
	public void load() {
		// Loads the checked tab first, then every other tab in list order.
		if(isLoadAll){
			((BaseView)tabList.get(checkedTabIndex).get("tab_content")).load();
			for (int index = 0; index < tabList.size(); index++) {
				if(checkedTabIndex != index){
					((BaseView)tabList.get(index).get("tab_content")).load();
				}
			}
		}else{
			((BaseView)tabList.get(checkedTabIndex).get("tab_content")).load();
		}
	}
}
