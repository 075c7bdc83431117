/*
 * Shows the tags the user has picked as lines of buttons and removes a tag when it is tapped. The
 * selection lives in a static list: AddTagDownView appends to it through addTag, and callers read
 * or replace it through getTags and setTags. The generator regroups the list with TagManager each
 * time the list loads.
 */
package com.velvaza.dibits.view;

import android.view.View;
import android.widget.LinearLayout;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.viewdata.TagLineData;
import com.velvaza.dibits.cache.viewdata.TagManager;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.main.Checkin.InputTagNameActivity;
import com.velvaza.dibits.ui.TagButton;
import com.velvaza.dibits2.client.entity.tag.Tag;

import java.util.ArrayList;

/**
 * 
 * Tags user selected
 *
 */
public class AddTagUpView extends AbsListView {
	static class AddTagUpFactory extends AbsListViewFactory {
		/**
		 * Static, so the selection survives a rebuild of this view; isClearUp as true empties it
		 * in the constructor.
		 */
		static ArrayList<Tag> tagLists = new ArrayList<Tag>();
		InputTagNameActivity inputTagNameActivity;
		
		public AddTagUpFactory(final InputTagNameActivity inputTagNameActivity, boolean isClearUp) {
			setFooter(false, false);
			this.inputTagNameActivity = inputTagNameActivity;
			if(isClearUp) {
				if(!tagLists.isEmpty()) {
					tagLists.clear();
				}
			}
		}

		@Override
		protected IListGenerator createListGenerator() {
			return new IListGenerator() {

				@Override
				public void setOnListListener() {
					return;
				}

				@Override
				public void getServerListData() {
					// Makes no server call: the local selection is simply split into tag lines.
					setListData(new TagManager(tagLists).getTagLists());
				}

				@Override
				public void getLocalListData() {
					return;
				}

				@Override
				public View genView(int position, View convertView) {
					ArrayList<Tag> tagLine = ((TagLineData) getListItem(position)).getTagLine();
					final LinearLayout ll;

					if (convertView == null) {
						//no cache
						convertView = AddTagUpView.getLayoutInflater().inflate(R.layout.tagview, null);
						ll = (LinearLayout) convertView.findViewById(R.id.ll);
						convertView.setTag(ll);
					} else {
						//has cache
						ll = (LinearLayout) convertView.getTag();
					}

					ll.removeAllViews();
					for (final Tag tag : tagLine) {
						TagButton tb = new TagButton(tag);
						ll.addView(tb);

						tb.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Removes the first element equal to this tag, then rebuilds the
								// rows from the shortened list.
								tagLists.remove(tag);
								refreshList();
								// Only a tag with a non-zero ID has its suggestion button
								// re-enabled and the lower list redrawn; a tag with ID 0 skips
								// both steps.
								if(tag.getTagID().intValue() != 0) {
									AddTagDownView.setEnableBtn(tag.getTagID());
									inputTagNameActivity.refreshDown();
								}
								
							}
						});

					}

					return convertView;
				}

			};

		}

	}
	
	private ArrayList<Tag> saveArrayList = new ArrayList<Tag>();

	public AddTagUpView(InputTagNameActivity inputTagNameActivity, boolean isClearUp) {
		super(GlobalVariable.getActivity(),
				new AddTagUpFactory(inputTagNameActivity, isClearUp));
		// A snapshot of the selection at the time this view is built; later add or remove calls
		// leave it unchanged.
		saveArrayList = new ArrayList<Tag>(getTags());
	}
	
	public static void addTag(Tag tag) {
		AddTagUpFactory.tagLists.add(tag);
	}
	
	public static void addTag(ArrayList<Tag> tags) {
		AddTagUpFactory.tagLists.addAll(tags);
	}
	
	/**
	 * Returns the live static list, so changes made through it alter what the view shows.
	 */
	public static ArrayList<Tag> getTags() {
		return AddTagUpFactory.tagLists;
	}

	public static void setTags(ArrayList<Tag> tags) {
		AddTagUpFactory.tagLists = new ArrayList<Tag>(tags);
	}

	public ArrayList<Tag> getSaveArrayList() {
		return saveArrayList;
	}
}
