/*
 * Builds a two-section list of suggested tags, the current user's hot tags and then a thing's hot
 * tags, and lets the user pick from it. The generator fetches suggestions once from TagApi and
 * flattens them into header rows and tag-line rows. genView draws each row into a recycled tagview
 * layout. Tapping a tag disables it, records its ID in a static set and appends the tag to
 * AddTagUpView's selection. AddTagUpView re-enables a button by removing its ID from that set
 * through setEnableBtn.
 */
package com.velvaza.dibits.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.viewdata.TagLineData;
import com.velvaza.dibits.cache.viewdata.TagManager;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.Checkin.InputTagNameActivity;
import com.velvaza.dibits.ui.TagButton;
import com.velvaza.dibits2.client.api.TagApi;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.tag.TagsSuggest;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * 
 * Hot tags of user and thing
 *
 */
public class AddTagDownView extends AbsListView {
	
	static class AddTagDownFactory extends AbsListViewFactory {
		/**
		 * Tag IDs whose buttons are drawn disabled. The set is static, so it outlives each factory
		 * and is reached through the outer class's static accessors; it is what keeps a picked tag
		 * greyed out when its row is recycled and redrawn.
		 */
		static TreeSet<Integer> needEnableFalseBtnID = new TreeSet<Integer>();
		ArrayList<TagLineData> tagLists = new ArrayList<TagLineData>();
		
		Integer thingID;
		String thingName;
		InputTagNameActivity inputTagNameActivity;
		
		/**
		 * Passing isClearUp as true starts a fresh empty disabled set and discards picks made
		 * earlier; false keeps whatever IDs were already recorded.
		 */
		public AddTagDownFactory(final InputTagNameActivity inputTagNameActivity, Integer thingID, String thingName, boolean isClearUp) {
			setFooter(false, false);
			setProgressShowing(false);
			this.inputTagNameActivity = inputTagNameActivity;
			
			this.thingID = thingID;
			this.thingName = thingName;
			
			if(!tagLists.isEmpty()) {
				tagLists.clear();
			}
			
			if(isClearUp) {
				needEnableFalseBtnID = new TreeSet<Integer>();
			}
		}
		
		@Override
		protected void doRefresh() {
			return;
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
					try {
						// Asks the server for suggestions with the current user's ID and passes
						// thingID and thingName through unchanged.
						TagsSuggest tagsSuggest = TagApi.tagsSuggest(
								UserAgent.getCurrentUser().getID(),
						        thingID,
						        thingName);
						
						
						// Header rows carry only a marker byte. genView's switch on getNowTitle
						// treats 1 and 2 as the user and thing headers, so each header is added
						// just before the tag lines that TagManager builds for its section.
						TagLineData tagUserTitle = new TagLineData((byte) 1);
						TagLineData tagThingTitle = new TagLineData((byte) 2);
						
						tagLists.add(tagUserTitle);
						tagLists.addAll(new TagManager((ArrayList) tagsSuggest.getHotTags4User()).getTagLists());
						
						tagLists.add(tagThingTitle);
						tagLists.addAll(new TagManager((ArrayList) tagsSuggest.getHotTags4Thing()).getTagLists());
						
						setListData(tagLists);
					} catch (DibitsExceptionC e) {
						e.printStackTrace();
					}
				}

				@Override
				public void getLocalListData() {
					return;
				}

				@Override
				public View genView(int position, View convertView) {
					TagLineData tagLineData = (TagLineData) getListItem(position);
					final LinearLayout ll;
	
					// The inner LinearLayout is cached in the row's tag, so a reused row skips
					// findViewById.
					if (convertView == null) {
						//no cache
						convertView = AddTagDownView.getLayoutInflater().inflate(R.layout.tagview, null);
						ll = (LinearLayout) convertView.findViewById(R.id.ll);
						convertView.setTag(ll);
					} else {
						//has cache
						ll = (LinearLayout) convertView.getTag();
					}
	
					// A recycled row still holds the previous row's children, so they are cleared
					// before this row's header or buttons are added.
					ll.removeAllViews();
					switch(tagLineData.getNowTitle()) {
						case 1:
							LinearLayout userTitle = (LinearLayout) AddTagDownView.getLayoutInflater().inflate(R.layout.base_title_bar, null);
							TextView userView = (TextView) userTitle.findViewById(R.id.title);
							userView.setText("我常用的标签");
							ll.addView(userTitle);
							break;
							
						case 2:
							LinearLayout thingTitle = (LinearLayout) AddTagDownView.getLayoutInflater().inflate(R.layout.base_title_bar, null);
							TextView thingView = (TextView) thingTitle.findViewById(R.id.title);
							// With no thing name the header shows a generic hot-tags text;
							// otherwise the thing name is put in front of the hot-tags suffix.
							if(thingName == null) {
								thingView.setText("热门标签");
							} else {
								thingView.setText(thingName + "的热门标签");
							}
							ll.addView(thingTitle);
							break;
							
						default:
							for (final Tag tag : tagLineData.getTagLine()) {
								final TagButton tb = new TagButton(tag);
								ll.addView(tb);
								// Buttons are created anew on every bind, so a picked tag stays
								// disabled only because its ID is found in the shared set here.
								if(needEnableFalseBtnID.size() != 0) {
									if(needEnableFalseBtnID.contains(tag.getTagID())) {
										tb.setEnabled(false);
									}
								}
	
								tb.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// A pick runs in this order: grey out the button, remember
										// its ID for later redraws, append the tag to the selected
										// list, then have the activity redraw that list.
										tb.setEnabled(false);
										needEnableFalseBtnID.add(tag.getTagID());
										AddTagUpView.addTag(tag);
										inputTagNameActivity.refreshUp();
									}
								});
								
							}
							break;
					}
	
					return convertView;
				}
				
			};
			
		}
	
	}
	
	/**
	 * A copy of the shared disabled set, taken right after the factory is built, so later picks do
	 * not change it; it can be handed back to setNeedEnableFalseBtnID to restore that state.
	 */
	private TreeSet<Integer> saveNeedEnableFalseBtnID = new TreeSet<Integer>();
	
	public AddTagDownView(InputTagNameActivity actActivity, Integer possibleThingID, String possibleThingName, boolean isClearUp) {
		super(GlobalVariable.getActivity(),
				new AddTagDownFactory(actActivity, possibleThingID, possibleThingName, isClearUp));
		saveNeedEnableFalseBtnID = new TreeSet<Integer>(getNeedEnableFalseBtnID());
	}
	
	/**
	 * The tag's button comes back enabled on the next redraw. Removing an ID that is not in the
	 * set does nothing.
	 */
	public static void setEnableBtn(Integer tagID) {
		AddTagDownFactory.needEnableFalseBtnID.remove(tagID);
	}

	public static TreeSet<Integer> getNeedEnableFalseBtnID() {
		return AddTagDownFactory.needEnableFalseBtnID;
	}
	
	/**
	 * Replaces the shared set with a copy, so later changes to needIntegers have no effect here.
	 */
	public static void setNeedEnableFalseBtnID(TreeSet<Integer> needIntegers) {
		AddTagDownFactory.needEnableFalseBtnID = new TreeSet<Integer>(needIntegers);
	}
	
	public TreeSet<Integer> getSaveNeedEnableFalseBtnID() {
		return saveNeedEnableFalseBtnID;
	}

}
