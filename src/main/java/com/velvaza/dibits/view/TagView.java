/*
 * Shows tags as a list in which each row is one line of tags. Row data is fetched by taking the
 * tags home page from the TagCache singleton and letting a TagManager group it into tag lines.
 * Each row then gets one TagButton per tag, or a full-width underline image when its line is
 * empty. A click on a button opens that tag's detail through ToTagDetailListener, which also
 * receives the factory's allLayout.
 */
package com.velvaza.dibits.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvaza.dibits.Listener.ToTagDetailListener;
import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.pool.TagCache;
import com.velvaza.dibits.cache.viewdata.TagLineData;
import com.velvaza.dibits.cache.viewdata.TagManager;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.ui.TagButton;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.tag.TagsHomePage;

import java.util.ArrayList;

public class TagView extends AbsListView{

	public TagView(TagMainView tagMainView) {
		super(GlobalVariable.getActivity(), new TagViewFactory(tagMainView));
	}
	public TagView() {
		super(GlobalVariable.getActivity(), new TagViewFactory());
	}
	public TagView(LinearLayout linearLayout)
	{
		super(GlobalVariable.getActivity(), new TagViewFactory(linearLayout));
	}
	/**
	 * Holds allLayout, which is set only by the LinearLayout constructor and stays null otherwise;
	 * it is passed on to every tag click listener.
	 */
	static class TagViewFactory extends AbsListViewFactory {
		LinearLayout allLayout;
		TagsHomePage tagsHomePage;
		public TagViewFactory() {
			setDivider(null);
			setFooter(false, false);
		}
		public TagViewFactory(LinearLayout linearLayout)
		{
			setDivider(null);
			this.allLayout=linearLayout;
			setFooter(false, false);
		}
		public TagViewFactory(TagMainView tagMainView) {
			testAddData();
			setFooter(false, false);
		}

		private void testAddData() {

		}

		@Override
		protected IListGenerator createListGenerator() {
			return new IListGenerator() {
				@Override
				public void setOnListListener() {
				}

				@Override
				public void getServerListData() {
					// The home page is kept in the factory field as well as being used right away
					// to build the rows.
					tagsHomePage=TagCache.getInstance().getTagsHomePage();
					TagManager mTagManager = new TagManager(tagsHomePage);
					setListData(mTagManager.getTagLists());
				}

				@Override
				public void getLocalListData() {

				}

				private LinearLayout ll;
				@Override
				public View genView(int position, View convertView) {
					// The cast assumes every list item is a TagLineData, as set by
					// getServerListData.
					ArrayList<Tag> temp = ((TagLineData) getListItem(position)).getTagLine();
					if (convertView == null) {
						convertView = getLayoutInflater().inflate(R.layout.tagview, null);
						ll = (LinearLayout) convertView.findViewById(R.id.ll);
						// The inner layout is stored in the row's tag, so a recycled row can skip
						// findViewById.
						convertView.setTag(ll);
					} 
					else {
						ll = (LinearLayout) convertView.getTag();
					}
					// A recycled row still holds the previous row's buttons, so it is cleared
					// before refilling.
					ll.removeAllViews();
					// A line with no tags shows a full-width underline image instead of buttons.
					if (temp.size() == 0) {
						ImageView imageView = new ImageView(GlobalVariable.getActivity());
						imageView.setBackgroundResource(R.drawable.moreset_item_underline);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						imageView.setLayoutParams(params);
						ll.addView(imageView);
					} else {
						for (Tag tag : temp) {
							TagButton tb = new TagButton(tag);
							ll.addView(tb);
							// The tag ID is unboxed to an int for the detail listener.
							tb.setOnClickListener(new ToTagDetailListener(tag.getTagID().intValue(), allLayout));
						}
					}
					return convertView;
				}

			};
		}
	};
}
