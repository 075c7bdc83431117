/*
 * Builds the event home screen: a header of up to seven top events, then one list where each
 * non-empty group (trending today, staff favorites, latest) is a title row followed by that
 * group's events. getServerHeaderData reads the EventsHomePage from EventCache and fills listData,
 * and getServerListData hands that same list to the base class. genView draws each row as either a
 * group title or an event with up to ten thumbnails. commitAfterViewGenned starts the top-picture
 * and icon downloaders. setHeaderData and the top-picture downloader read eventHomePageData, and
 * setHeaderData also uses the image fields that initView assigns, so those two methods must have
 * run first.
 */
package com.velvaza.dibits.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.Listener.ToEventDetailListener;
import com.velvaza.dibits.cache.IconCache;
import com.velvaza.dibits.cache.pool.EventCache;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.PhotoDownloader;
import com.velvaza.dibits.data.PhotoDownloaderForFree;
import com.velvaza.dibits.ui.WoulaEventImageView;
import com.velvaza.dibits2.client.entity.event.Event;
import com.velvaza.dibits2.client.entity.event.EventsHomePage;
import com.velvaza.dibits2.client.entity.event.TinyEvent;

import java.util.ArrayList;

/**
 * List view built on the current activity from GlobalVariable; PostFactory supplies all of its
 * rows, header and downloads.
 */
public class EventView extends AbsListView {

	public EventView() {
		super(GlobalVariable.getActivity(), new PostFactory());
	}

	/**
	 * Holds the state shared by the list generator, the header generator and both downloaders.
	 */
	static class PostFactory extends AbsListViewFactory {
		/**
		 * Rows shown by the list: for each non-empty group, a marker Event followed by that
		 * group's events. With 2 trending, 0 staff and 1 latest it holds [marker -111, t1, t2,
		 * marker -333, l1], which is 5 rows.
		 */
		ArrayList<Event> listData = new ArrayList<Event>();
		ArrayList<Event> trendingTodayData = new ArrayList<Event>();
		ArrayList<Event> staffFavorites = new ArrayList<Event>();
		ArrayList<Event> latest = new ArrayList<Event>();

		/**
		 * Marker IDs are passed to the Event constructor for title rows. genView treats any
		 * negative user ID as a title row and uses these three values to pick the title text.
		 */
		private final int TrendingTodayId = -111;
		private final int StaffFavorites = -222;
		private final int Latest = -333;
		
		/**
		 * Inflated header kept so initView inflates the layout only once.
		 */
		View vwFctryHeader;
		PhotoDownloader iconLoader;
		PhotoDownloaderForFree topPicDownloader;
		EventsHomePage eventHomePageData;

		/**
		 * Header tiles assigned in initView and null before it runs; index order is big tile, then
		 * small 1 to 6.
		 */
		WoulaEventImageView imgBig;
		WoulaEventImageView imgSmall_1;
		WoulaEventImageView imgSmall_2;
		WoulaEventImageView imgSmall_3;
		WoulaEventImageView imgSmall_4;
		WoulaEventImageView imgSmall_5;
		WoulaEventImageView imgSmall_6;
		
		public PostFactory() {
			// Each event row yields exactly ten PhotoProperty slots. With 3 photos, slots 0 to 2
			// get URLs and 3 to 9 get null URLs; with more than 10 photos, only the first 10 are
			// used. Title rows, which have negative user IDs, return null instead of an array.
			iconLoader = new PhotoDownloader(10) {

				@Override
				public PhotoProperty[] getPhotoUrls(int index) {
					Event data = (Event) getListItem(index);
					PhotoProperty[] urls = null;
					if (listData.get(index).getStartedBy().getUserID() >= 0) {
						ArrayList<String> tmpList = data.getCurrentPhoto();
						urls = new PhotoProperty[10];
						for (int i = 0; i < Math.min(tmpList.size(), 10); ++i) {
							urls[i] = new PhotoProperty(tmpList.get(i),false);
						}
						if (tmpList.size() < 10) {
							for (int i = tmpList.size(); i < 10; ++i) {
								urls[i] = new PhotoProperty(null,false);
							}
						}
					}
					return urls;
				}
			};
			// Yields a seven-slot array that lines up with the image views set in setHeaderData.
			// With fewer than seven top events, the remaining slots stay null rather than holding
			// a PhotoProperty.
			topPicDownloader = new PhotoDownloaderForFree() {
				@Override
				public PhotoProperty[] getPhotoUrls() {
					ArrayList<TinyEvent> eventlist = eventHomePageData.getTop();
					PhotoProperty[] properties = new PhotoProperty[7];
					for (int i = 0; i < Math.min(eventlist.size(), 7); i++) {
						properties[i] = new PhotoProperty(eventlist.get(i)
								.getPhotoURL(), true);
					}
					return properties;
				}
			};
			setFooter(false,false);
		}

		@Override
		protected IListGenerator createListGenerator() {
			// Rows come only from the server path; the listener and local-data hooks do nothing.
			return new IListGenerator() {

				@Override
				public void setOnListListener() {
				}

				@Override
				public void getLocalListData() {
				}

				@Override
				public View genView(int index, View v1) {
					System.gc();
					View view;
					ItemHolder itemHolder;
					Event itemeEvent = (Event) getListItem(index);
					// Holder pattern: a row layout is inflated and its child views are looked up
					// only when there is no recycled view, and the holder rides in the view's tag.
					if (v1 == null) {
						view = getLayoutInflater().inflate(
								R.layout.eventprofile_item, null);
						itemHolder = new ItemHolder();
						itemHolder.itempanel= (LinearLayout) view
								.findViewById(R.id.eventprofile_itempanel);
						itemHolder.scrollbar = (LinearLayout) view
								.findViewById(R.id.eventprofile_item_scrollbar);
						itemHolder.groupTitle = (TextView) view
								.findViewById(R.id.eventprofile_grouptitle);
						itemHolder.eventName = (TextView) view
								.findViewById(R.id.eventprofile_item_eventname);
						itemHolder.userName = (TextView) view
								.findViewById(R.id.eventprofile_item_username);
						itemHolder.eventCount = (TextView) view
								.findViewById(R.id.eventprofile_item_piccount);
						// Slots 0 to 9 map to image_scrollbar_1 to 10, matching the ten photo
						// slots iconLoader produces per row.
						itemHolder.iv[0] = (ImageView) view
								.findViewById(R.id.image_scrollbar_1);
						itemHolder.iv[1] = (ImageView) view
								.findViewById(R.id.image_scrollbar_2);
						itemHolder.iv[2] = (ImageView) view
								.findViewById((R.id.image_scrollbar_3));
						itemHolder.iv[3] = (ImageView) view
								.findViewById((R.id.image_scrollbar_4));
						itemHolder.iv[4] = (ImageView) view
								.findViewById((R.id.image_scrollbar_5));
						itemHolder.iv[5] = (ImageView) view
								.findViewById(R.id.image_scrollbar_6);
						itemHolder.iv[6] = (ImageView) view
								.findViewById(R.id.image_scrollbar_7);
						itemHolder.iv[7] = (ImageView) view
								.findViewById(R.id.image_scrollbar_8);
						itemHolder.iv[8] = (ImageView) view
								.findViewById(R.id.image_scrollbar_9);
						itemHolder.iv[9] = (ImageView) view
								.findViewById(R.id.image_scrollbar_10);
						view.setTag(itemHolder);
					} else {
						view = v1;
						itemHolder = (ItemHolder) view.getTag();
					}
					// Negative user IDs mark group title rows
					if (itemeEvent.getStartedBy().getUserID() < 0) {
						itemHolder.itempanel.setVisibility(view.GONE);
						itemHolder.groupTitle.setVisibility(view.VISIBLE);
						// Any other negative ID leaves the title text as it was, which on a
						// recycled view is the previous row's title.
						switch (itemeEvent.getStartedBy().getUserID()) {
						case TrendingTodayId:
							itemHolder.groupTitle.setText("今日热门");
							break;
						case StaffFavorites:
							itemHolder.groupTitle.setText("员工最爱");
							break;
						case Latest:
							itemHolder.groupTitle.setText("最新");
							break;
						default:
							break;
						}
					} else {
						// Both visibilities are reset because a recycled view may last have shown
						// a title row.
						itemHolder.itempanel.setVisibility(view.VISIBLE);
						itemHolder.groupTitle.setVisibility(view.GONE);
						itemHolder.eventName.setText(itemeEvent.getEventName());
						itemHolder.userName.setText(itemeEvent.getStartedBy()
								.getUserName());
						// Shows the full photo count even though at most ten thumbnails are drawn.
						itemHolder.eventCount.setText(String.valueOf(itemeEvent
								.getCurrentPhoto().size()) + "张");
						// 设置图标
						if (!isBusy()) {
							// While isBusy() is true the ten image views are left untouched, so a
							// recycled row keeps the previous row's icons.
							for (int i = 0; i < 10; ++i) {
								// A slot shows the cached icon only if the event has that photo
								// and iconLoader reports slot i for this event ID; otherwise it is
								// cleared. With 4 photos and only slot 2 downloaded, slot 2 gets
								// its icon and the other nine are cleared.
								if (i < itemeEvent.getCurrentPhoto().size()
										&& iconLoader.contains(i,
										itemeEvent.getID())) {
									itemHolder.iv[i]
											.setBackgroundDrawable(IconCache
													.getInstance()
													.getIcon(
															itemeEvent
																	.getCurrentPhoto()
																	.get(i)));
								} else {
									itemHolder.iv[i].setBackgroundDrawable(null);
								}
							}
						}
					}
					return view;
				}

				@Override
				public void getServerListData() {
					// Passes listData as filled by getServerHeaderData, so it is empty until that
					// has run.
					setListData(listData);
				}
			};
		}
		/**
		 * Ignores clearFooter and always passes true to the base class.
		 */
		public void notifyDataChange(boolean clearFooter){
			super.notifyDataChange(true);
		}
		@Override
		protected IListHeaderGenerator createListHeaderGenerator() {
			return new IListHeaderGenerator() {

				@Override
				public void setWidgetListener() {
				}

				@Override
				public void setHeaderData() {
					// Order must match topPicDownloader's array: index 0 is the big tile, and 1 to
					// 6 are the small tiles.
					ImageView[] imageViewList = { imgBig.getImageView(),
							imgSmall_1.getImageView(),
							imgSmall_2.getImageView(),
							imgSmall_3.getImageView(),
							imgSmall_4.getImageView(),
							imgSmall_5.getImageView(),
							imgSmall_6.getImageView() };
					topPicDownloader.setImageViews(imageViewList);
					// The topCount guards stop reads past the list. With topCount 3, only imgBig,
					// imgSmall_1 and imgSmall_2 get a name, count and click listener, and the
					// other tiles keep whatever they had.
					int topCount = eventHomePageData.getTop().size();
					if (topCount > 0) imgBig.setEventName(eventHomePageData.getTop().get(0)
							.getEventName());
					if (topCount > 1) imgSmall_1.setEventName(eventHomePageData.getTop().get(1)
							.getEventName());
					if (topCount > 2) imgSmall_2.setEventName(eventHomePageData.getTop().get(2)
							.getEventName());
					if (topCount > 3) imgSmall_3.setEventName(eventHomePageData.getTop().get(3)
							.getEventName());
					if (topCount > 4) imgSmall_4.setEventName(eventHomePageData.getTop().get(4)
							.getEventName());
					if (topCount > 5) imgSmall_5.setEventName(eventHomePageData.getTop().get(5)
							.getEventName());
					if (topCount > 6) imgSmall_6.setEventName(eventHomePageData.getTop().get(6)
							.getEventName());
					if (topCount > 0) imgBig.setEventCount(String.valueOf(eventHomePageData
							.getTop().get(0).getPicCount())
							+ "条");
					if (topCount > 1) imgSmall_1.setEventCount(String.valueOf(eventHomePageData
							.getTop().get(1).getPicCount())
							+ "条");
					if (topCount > 2) imgSmall_2.setEventCount(String.valueOf(eventHomePageData
							.getTop().get(2).getPicCount())
							+ "条");
					if (topCount > 3) imgSmall_3.setEventCount(String.valueOf(eventHomePageData
							.getTop().get(3).getPicCount())
							+ "条");
					if (topCount > 4) imgSmall_4.setEventCount(String.valueOf(eventHomePageData
							.getTop().get(4).getPicCount())
							+ "条");
					if (topCount > 5) imgSmall_5.setEventCount(String.valueOf(eventHomePageData
							.getTop().get(5).getPicCount())
							+ "条");
					if (topCount > 6) imgSmall_6.setEventCount(String.valueOf(eventHomePageData
							.getTop().get(6).getPicCount())
							+ "条");
					// Each tile opens the detail screen for its top event, using that event's ID
					// and name.
					if (topCount > 0) imgBig.setOnClickListener(new ToEventDetailListener(eventHomePageData
							.getTop().get(0).getID(),eventHomePageData
							.getTop().get(0).getEventName()));
					if (topCount > 1) imgSmall_1.setOnClickListener(new ToEventDetailListener(eventHomePageData
							.getTop().get(1).getID(),eventHomePageData
							.getTop().get(1).getEventName()));
					if (topCount > 2) imgSmall_2.setOnClickListener(new ToEventDetailListener(eventHomePageData
							.getTop().get(2).getID(),eventHomePageData
							.getTop().get(2).getEventName()));
					if (topCount > 3) imgSmall_3.setOnClickListener(new ToEventDetailListener(eventHomePageData
							.getTop().get(3).getID(),eventHomePageData
							.getTop().get(3).getEventName()));
					if (topCount > 4) imgSmall_4.setOnClickListener(new ToEventDetailListener(eventHomePageData
							.getTop().get(4).getID(),eventHomePageData
							.getTop().get(4).getEventName()));
					if (topCount > 5) imgSmall_5.setOnClickListener(new ToEventDetailListener(eventHomePageData
							.getTop().get(5).getID(),eventHomePageData
							.getTop().get(5).getEventName()));
					if (topCount > 6) imgSmall_6.setOnClickListener(new ToEventDetailListener(eventHomePageData
							.getTop().get(6).getID(),eventHomePageData
							.getTop().get(6).getEventName()));
				}

				@Override
				public View initView() {
					// Returns the cached header when present, so the tile fields are bound only
					// once.
					if (vwFctryHeader != null) {
						return vwFctryHeader;
					} else {
						vwFctryHeader = getLayoutInflater().inflate(
								R.layout.eventprofile_header, null);
						imgBig = (WoulaEventImageView) vwFctryHeader
								.findViewById(R.id.eventprofile_bigpic);
						imgSmall_1 = (WoulaEventImageView) vwFctryHeader
								.findViewById(R.id.eventprofile_smallpic_1);
						imgSmall_2 = (WoulaEventImageView) vwFctryHeader
								.findViewById(R.id.eventprofile_smallpic_2);
						imgSmall_3 = (WoulaEventImageView) vwFctryHeader
								.findViewById(R.id.eventprofile_smallpic_3);
						imgSmall_4 = (WoulaEventImageView) vwFctryHeader
								.findViewById(R.id.eventprofile_smallpic_4);
						imgSmall_5 = (WoulaEventImageView) vwFctryHeader
								.findViewById(R.id.eventprofile_smallpic_5);
						imgSmall_6 = (WoulaEventImageView) vwFctryHeader
								.findViewById(R.id.eventprofile_smallpic_6);
						return vwFctryHeader;
					}
				}

				@Override
				public boolean getLocalHeaderData() {
					return false;
				}

				@Override
				public void getServerHeaderData() {

					// Appends to listData without clearing it first, so each call adds its marker
					// and event rows after any existing ones.
					eventHomePageData = EventCache.getInstance()
							.getEnventsHomePage();
					// The group fields are replaced by the home page's lists, and an empty group
					// adds neither a marker nor rows.
					trendingTodayData = eventHomePageData.getTrendingToday();
					staffFavorites = eventHomePageData.getStaffFavorites();
					latest = eventHomePageData.getLatest();
					if(!trendingTodayData.isEmpty()){
						Event tag = new Event("trendingToday",TrendingTodayId );
						listData.add(tag);
						listData.addAll(trendingTodayData);
					}
					if(!staffFavorites.isEmpty()){
						Event tag = new Event("staffFavorites", StaffFavorites);
						listData.add(tag);
						listData.addAll(staffFavorites);
					}
					if(!latest.isEmpty()){
						Event tag = new Event("latest", Latest);
						listData.add(tag);
						listData.addAll(latest);
					}

				}
			};
		}

		@Override
		protected void commitAfterViewGenned() {
			// Downloads start only after the base class has committed the generated views;
			// iconLoader is given the current list adapter before its download starts.
			super.commitAfterViewGenned();
			topPicDownloader.startDownLoad();
			iconLoader.setListAdapter(getListAdapter());
			iconLoader.startDownLoad();
		}

		/**
		 * Per-row view cache kept in the row view's tag by genView. The iv array holds the ten
		 * thumbnail views that genView assigns.
		 */
		static class ItemHolder {
			public ImageView[] iv = new ImageView[10];
			public ImageView iv2;
			public ImageView iv3;
			public ImageView iv4;
			public ImageView iv5;
			public ImageView iv6;
			public ImageView iv7;
			public ImageView iv8;
			public ImageView iv9;
			public ImageView iv10;
			public LinearLayout itempanel;
			public LinearLayout scrollbar;
			public TextView groupTitle;
			public TextView eventName;
			public TextView userName;
			public TextView eventCount;
			/**
			 * Hides all ten thumbnails, so every iv entry must already be assigned, as genView
			 * does when it inflates a row.
			 */
			public void imageGone(){
				for (int i = 0; i < 10; ++i) {
					iv[i].setVisibility(View.GONE);
				}
			}
		}
	}
}
