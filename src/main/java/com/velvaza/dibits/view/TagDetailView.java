/*
 * Assembles the tag detail screen. The factory holds the tag ID, the shared TagHomePage and two
 * downloaders, and passes itself to the header and list generators, which read and write that
 * shared state. After the view is generated, the factory starts the header image download, then
 * binds the icon downloader to the list adapter and starts it.
 */
package com.velvaza.dibits.view;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.PhotoDownloader;
import com.velvaza.dibits.data.PhotoDownloaderForFree;
import com.velvaza.dibits2.client.entity.tag.TagHomePage;

public class TagDetailView extends AbsListView {
	
	// 创建View，调用该类的该构造函数即可创建一个TagDetailView
	public TagDetailView(int tagID) {
		super(GlobalVariable.getActivity(), new TagDetailFactory(tagID));
	}

	/***
	 * list view 工厂，负责创建header和list的生成器
	 */
	static class TagDetailFactory extends AbsListViewFactory {

		/**
		 * Stays null until a generator's fetch succeeds; both generators and the photo downloader
		 * read it.
		 */
		TagHomePage tagHomePage = null;

		PhotoDownloaderForFree imageDownloader; // 图片下载器
		PhotoDownloader iconDownloader; // 图片下载器
		int tagID;

		public TagDetailFactory(int tagID) {
			this.imageDownloader = new TagDetailPhotoDownloader(this);
			this.iconDownloader = new TagDetailIconDownloader(this);
			this.tagID = tagID;
		}

		@Override
		protected IListHeaderGenerator createListHeaderGenerator() {
			return new TagDetailHeaderGenerator(this);
		}

		@Override
		protected IListGenerator createListGenerator() {
			return new TagDetailListGenerator(this);
		}

		@Override
		protected void commitAfterViewGenned() {
			imageDownloader.startDownLoad();
			iconDownloader.setListAdapter(getListAdapter());
			iconDownloader.startDownLoad();
			super.commitAfterViewGenned();
		}

	}

}
