/*
 * Creates the onboarding tag list screen with no divider and no footer; its only generator is the
 * tag list generator. Tags the user picks are collected in a static list, which getInterestTags
 * returns.
 */
package com.velvaza.dibits.view;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits2.client.entity.tag.Tag;

import java.util.ArrayList;
import java.util.List;

/** 程序引导界面列表 **/
public class TagFirstListView extends AbsListView {

	// 创建View，调用该类的该构造函数即可创建一个AbsListView
	public TagFirstListView() {
		super(GlobalVariable.getActivity(), new TagFirstListFactory());
	}

	public List<Tag> getInterestTags() {
		return TagFirstListFactory.interestTags;
	}

	// 内部类工厂，只创建list部分，不显示footer
	static class TagFirstListFactory extends AbsListViewFactory {
		
		/**
		 * Static, so every instance of the factory shares this list and it keeps its entries
		 * across screens.
		 */
		static List<Tag> interestTags = new ArrayList<Tag>();

		public TagFirstListFactory() {
			// 创建header、footer和list需要重写的内容，不需要创建的地方此处不用创建，需要创建的才需要重写一下方法
			setDivider(null);
			setFooter(false, false); // 设定没有footer
		}

		@Override
		protected IListGenerator createListGenerator() {
			return new TagFirstListGenerator(this);
		}

	}

}
