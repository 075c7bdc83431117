/*
 * Creates the tag search screen around a factory whose header lists matching tags and whose list
 * shows matching things. The keyword is a static field, so setKeyword and the two-argument
 * constructor change it for every factory, and the generators read it when they fetch. After the
 * view is generated, the icon downloader is bound to the list adapter and started.
 */
package com.velvaza.dibits.view;

import android.widget.LinearLayout;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.PhotoDownloader;

public class TagSearchView extends AbsListView {

	public TagSearchView() {
		super(GlobalVariable.getActivity(), new TagSearchViewFactory());
	}

	public static void setKeyword(String keywords) {
		TagSearchViewFactory.keywords = keywords;
	}

	public TagSearchView(LinearLayout allLayout, String keywords) {
		super(GlobalVariable.getActivity(), new TagSearchViewFactory(allLayout, keywords));
	}

	/**
	 * Keeps whatever keyword was set before, through setKeyword or an earlier constructor.
	 */
	public TagSearchView(LinearLayout allLayout) {
		super(GlobalVariable.getActivity(), new TagSearchViewFactory(allLayout));
	}

	// 内部类工厂，创建搜索结果的header（相关标签）和list（相关物品）
	static class TagSearchViewFactory extends AbsListViewFactory {

		PhotoDownloader iconDownloader; // 图片下载器
		static String keywords = null;
		LinearLayout allLayout;

		/**
		 * Only this constructor sets the divider to null. It also leaves allLayout null, and the
		 * header's buttons pass allLayout to ToTagDetailListener.
		 */
		public TagSearchViewFactory() {
			this.iconDownloader = new TagSearchIconDownloader(this);
			// 创建header、footer和list需要重写的内容，不需要创建的地方此处不用创建，需要创建的才需要重写一下方法
			setDivider(null);
		}

		public TagSearchViewFactory(LinearLayout allLayout, String keywold) {
			this.allLayout = allLayout;
			keywords = keywold;
			this.iconDownloader = new TagSearchIconDownloader(this);
		}

		public TagSearchViewFactory(LinearLayout allLayout) {
			this.allLayout = allLayout;
			this.iconDownloader = new TagSearchIconDownloader(this);
		}

		@Override
		protected IListHeaderGenerator createListHeaderGenerator() {
			return new TagSearchHeaderGenerator(this);
		}

		@Override
		protected IListGenerator createListGenerator() {
			return new TagSearchListGenerator(this);
		}

		@Override
		protected void commitAfterViewGenned() {
			super.commitAfterViewGenned();
			iconDownloader.setListAdapter(getListAdapter());
			iconDownloader.startDownLoad();
		}

	}

}
