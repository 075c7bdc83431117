/*
 * Builds a user profile screen as a list view. The header shows the user's name, counts and icon,
 * and the body switches between two modes. The header's two tab buttons call changeList, which
 * sets isLeftList and reloads. getServerListData then fetches either the exhibition-hall data,
 * shown as three fixed rows, or the like-wall tag list, which gives one row per tag. Each is
 * fetched only while its cache field is null. genView inflates or reuses a row through a Holder
 * and hands it to genLeftView or genRightView, chosen by the same flag. After the rows are
 * generated in right mode, commitAfterViewGenned attaches the like-wall photo downloader to the
 * adapter and starts it.
 */
package com.velvaza.dibits.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.IconCache;
import com.velvaza.dibits.cache.Image.ImageController;
import com.velvaza.dibits.cache.viewdata.BaseData;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.PhotoDownloader;
import com.velvaza.dibits.data.PhotoDownloaderForFree;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.MeActivity;
import com.velvaza.dibits.main.User.UserDetailActivity;
import com.velvaza.dibits.ui.WoulaHorizonScrollImageView;
import com.velvaza.dibits.ui.WoulaHorizonScrollView;
import com.velvaza.dibits.util.Tools;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.event.EventOverview;
import com.velvaza.dibits2.client.entity.post.PostOverview;
import com.velvaza.dibits2.client.entity.user.UserExhibitionHall;
import com.velvaza.dibits2.client.entity.user.UserHomeHead;
import com.velvaza.dibits2.client.entity.user.UserLikeTag;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the current activity and a factory bound to the user id to the base list view; all
 * loading and row building lives in the factory.
 */
public class UserView extends AbsListView {

	public UserView(int Id) {
		super(GlobalVariable.getActivity(), new UserViewFactory(Id));
	}

	/*
	 * 
	 * Holders
	 */

	static class EventHolder {
		/**
		 * Filled once per event item in the third left-mode row; only used while that row is being
		 * built.
		 */
		ImageView userIcon;
		TextView eventName;
		ImageView eventPic;
		TextView eventContent;
		View eventItem;
		LinearLayout eventbar;
	}

	/**
	 * Caches the child views of one inflated row, so a recycled convertView needs no further
	 * findViewById calls. It covers both panels because one layout serves both modes, and
	 * genLeftView and genRightView show one panel and hide the other.
	 */
	static class Holder {
		FrameLayout showHousePanel;
		FrameLayout likeHateWallPanel;

		LinearLayout showHouseEventPart;
		LinearLayout showHouseScrollBar;
		LinearLayout likeHateWallScrollBar;
		LinearLayout eventbar;
		
		
		FrameLayout likePic;
		FrameLayout hatePic;
		TextView likeCount;
		TextView hateCount;

		Button tagShowHouseScroll;
		TextView tagLikeHateScroll;

		

	}

	/*
	 * the ViewFactory
	 */

	static class UserViewFactory extends AbsListViewFactory {

		/*
		 * 
		 * page identiy
		 */

		boolean isLeftList = true;
		/**
		 * Header widgets are assigned in initView and written in setHeaderData, so initView has to
		 * run first.
		 */
		TextView fansCount;
		TextView followCount;
		TextView userName;
		Button followButton;

		Button showHouse;
		Button likeHateWall;
		/**
		 * Stays null until the first right-mode fetch succeeds; the null check in
		 * getServerListData makes a failed fetch retry on the next reload.
		 */
		List<UserLikeTag> likehateWallData;

		/**
		 * Holds three empty BaseData entries whose only role is the row count; genLeftView takes
		 * each row's content from showHousData by position.
		 */
		ArrayList<BaseData> leftListData;
		private ArrayList<BaseData> rightListData;

		/**
		 * Fetched together with leftListData; once both are non-null, switching back to the left
		 * tab reuses them without a server call.
		 */
		UserExhibitionHall showHousData;

		ImageView backButton;
		private ImageView badgeMore;
		ImageView userIcon;
		ImageView headBg;
		Bitmap iconBitmap;
		View header;

		UserHomeHead headData;

		int userId;

		/*
		 * photo downloaders
		 */

		private PhotoDownloaderForFree haveScrollPicDownloader = new PhotoDownloaderForFree() {
			@Override
			public PhotoProperty[] getPhotoUrls() {
				// Fills a fixed five-slot array from the "have" posts in order; slots past the
				// list size stay null. For example, three posts fill slots 0 to 2 and leave 3 and
				// 4 null.
				ArrayList<PostOverview> eventlist = (ArrayList<PostOverview>) showHousData
						.getHaveOverview();
				PhotoProperty[] results = new PhotoProperty[5];
				for (int i = 0; i < eventlist.size(); i++) {
					results[i] = new PhotoProperty(
							eventlist.get(i).getPhotoURL(), true);
				}

				return results;

			}

		};
		private PhotoDownloaderForFree wantScrollPicDownloader = new PhotoDownloaderForFree() {
			@Override
			public PhotoProperty[] getPhotoUrls() {
				// Same five-slot layout as the "have" downloader, but built from the "want" posts.
				ArrayList<PostOverview> eventlist = (ArrayList<PostOverview>) showHousData
						.getWantOverview();
				PhotoProperty[] results = new PhotoProperty[5];
				for (int i = 0; i < eventlist.size(); i++) {
					results[i] = new PhotoProperty(
							eventlist.get(i).getPhotoURL(), true);
				}

				return results;

			}

		};

		/**
		 * Works per list row: getPhotoUrls(position) returns the photos of the tag at that row, in
		 * five slots.
		 */
		PhotoDownloader likeHateWallPicDownloader = new PhotoDownloader(5) {
			@Override
			public PhotoProperty[] getPhotoUrls(int position) {
				// Gathers the photo URL of each overview entry of the tag at this row.
				UserLikeTag taglist = likehateWallData.get(position);
				ArrayList<String> urls = new ArrayList<String>();
				for (int i = 0; i < taglist.getOverview().size(); i++) {
					urls.add(taglist.getOverview().get(i).getPhotoURL());
				}
				PhotoProperty[] results = new PhotoProperty[5];
				for (int i = 0; i < urls.size(); i++) {
					results[i] = new PhotoProperty(urls.get(i), false);
				}
				// 不足5张时用空地址补齐
				if (urls.size() < 5) {
					// With two photos, slots 2, 3 and 4 get entries with a null URL, so the array
					// has no null element when a tag has five photos or fewer.
					for (int i = urls.size(); i < 5; i++) {
						results[i] = new PhotoProperty(null, false);
					}
					return results;
				} else {
					return results;
				}
			};
		};

		public UserViewFactory(int Id) {
			userId = Id;
			// Removes the separator drawn between list rows.
			setDivider(null);
		}

		/**
		 * The flag has to be set before reLoad, because both the data fetch and view generation
		 * read isLeftList to pick the mode.
		 */
		protected void changeList(boolean isLeft) {
			// 切换list
			isLeftList = isLeft;
			reLoad();
		}

		@Override
		protected IListHeaderGenerator createListHeaderGenerator() {
			return new IListHeaderGenerator() {

				@Override
				public void setWidgetListener() {

				}

				@Override
				public void setHeaderData() {
					// headData is null when the server call failed; the header then keeps the
					// layout's defaults.
					if (headData != null) {
						userName.setText(headData.getUserName());
						followCount.setText(headData.getFriendsCount()
								.toString());
						fansCount.setText(headData.getFollowersCount()
								.toString());
						headData.getUserID();
						// One cached bitmap serves both as the round icon and as the header
						// background.
						iconBitmap = IconCache.getInstance().getBitmap(
								headData.getPhotoURL());
						userIcon.setImageBitmap(iconBitmap);
						headBg.setImageBitmap(iconBitmap);
						headData.getBadgeOverview();
						headData.getFollow_me();
						headData.getFollowing();
					}

				}

				@Override
				public View initView() {

					// Inflates the header, looks up every widget used later and wires the click
					// handlers.
					header = GlobalVariable
							.getActivity()
							.getLayoutInflater()
							.inflate(R.layout.userprofile_header, null);
					headBg = (ImageView) header
							.findViewById(R.id.userprofile_head_bg);
					backButton = (ImageView) header
							.findViewById(R.id.userprofile_head_back);
					// Closes the activity that hosts the header.
					backButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									((Activity) header.getContext()).finish();
								}

							});
					fansCount = (TextView) header
							.findViewById(R.id.userprofile_head_fans);
					followCount = (TextView) header
							.findViewById(R.id.userprofile_head_follower);
					followButton = (Button) header
							.findViewById(R.id.userprofile_head_follow_button);
					// The follow button is hidden when the shown user's id equals
					// GlobalVariable.testId.
					if (userId == GlobalVariable.testId) {
						followButton.setVisibility(View.GONE);
					} else {
						followButton.setVisibility(View.VISIBLE);
					}
					// The back button is hidden only when the host is exactly MeActivity; equals
					// on the class means a subclass would still show it.
					if (((Activity) header.getContext()).getClass().equals(
							MeActivity.class)) {
						backButton.setVisibility(View.GONE);
					} else {
						backButton.setVisibility(View.VISIBLE);
					}
					userName = (TextView) header
							.findViewById(R.id.userprofile_head_username);

					userIcon = (ImageView) header
							.findViewById(R.id.userprofile_head_usericon);
					// Opens the user detail screen and passes the profile's id under the "userId"
					// extra.
					userIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(GlobalVariable
									.getActivity(), UserDetailActivity.class);
							intent.putExtra("userId", userId);
							GlobalVariable.getActivity().startActivity(intent);
						}
					});

					likeHateWall = (Button) header
							.findViewById(R.id.userprofile_likehatewall);
					showHouse = (Button) header
							.findViewById(R.id.userprofile_showhouse);
					// Each tab disables itself and enables the other, so a tap on the tab that is
					// already active does not reload.
					showHouse.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showHouse.setClickable(false);
							likeHateWall.setClickable(true);
							changeList(true);
						}

					});
					likeHateWall.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showHouse.setClickable(true);
							likeHateWall.setClickable(false);
							changeList(false);

						}

					});
					return header;
				}

				@Override
				public void getServerHeaderData() {
					try {
						// Sends both the profile user's id and the current user's id. On
						// DibitsExceptionC the trace is printed and headData keeps its old value,
						// which is null on the first load.
						headData = UserAPI.getUserHomeHead(userId, UserAgent
								.getCurrentUser().getID());
					} catch (DibitsExceptionC e) {
						e.printStackTrace();
					}

				}

				@Override
				public boolean getLocalHeaderData() {

					// Always returns false, so the header is always filled from the server.
					return false;
				}

			};
		}

		@Override
		protected IListGenerator createListGenerator() {
			return new IListGenerator() {

				@Override
				public void setOnListListener() {

				}

				@Override
				public void getServerListData() {
					if (isLeftList) {
						// Fetches only when both caches are null; after one success both are set
						// together.
						if (leftListData == null && showHousData == null) {
							// 填充默认数值
							try {
								showHousData = UserAPI
										.getUserExhibitionHall(userId);
							} catch (DibitsExceptionC e) {
								e.printStackTrace();
								// On failure an empty list is shown and leftListData stays null,
								// so the next left reload tries again.
								setListData(new ArrayList<BaseData>());
								return;
							}
							leftListData = new ArrayList<BaseData>();
							// Three rows, matching the switch in genLeftView: position 0 is the
							// "have" strip, 1 is the "want" strip, and 2 is the like/hate bar with
							// events.
							for (int i = 0; i < 3; i++) {
								BaseData bd = new BaseData();
								leftListData.add(bd);
							}
						}
						setListData(leftListData);
					} else {
						if (likehateWallData == null) {
							try {
								likehateWallData = UserAPI
										.getUserLikeWall(userId);
							} catch (DibitsExceptionC e) {
								e.printStackTrace();
							}
						}
						// Passes the tag list on as the row data, giving one row per tag.
						setListData((ArrayList) likehateWallData);
					}

				}

				@Override
				public void getLocalListData() {

				}

				private View genLeftView(Holder holder, int position,
						View convertView) {
					{
						List<PostOverview> list = showHousData
								.getHaveOverview();
						// When the "have" list is null, the row is returned without being filled.
						if (list != null) {
							// A recycled row still holds the strip added earlier, so it is cleared
							// before a new one is added.
							holder.showHouseScrollBar.removeAllViews();
							holder.showHousePanel.setVisibility(View.VISIBLE);
							holder.likeHateWallPanel.setVisibility(View.GONE);
							switch (position) {
							case 0:
								holder.showHouseScrollBar
										.setVisibility(View.VISIBLE);
								holder.showHouseEventPart
										.setVisibility(View.GONE);
								// The strip is sized to the number of "have" posts. Each image
								// view gets a bitmap only when ImageController returns a non-null
								// one at that moment, and the handler passed in ignores every
								// message.
								WoulaHorizonScrollView scrollView = new WoulaHorizonScrollView(
										GlobalVariable.getActivity(),
										showHousData.getHaveOverview().size());
								ImageView[] views = new ImageView[showHousData
										.getHaveOverview().size()];
								WoulaHorizonScrollImageView[] imageList = new WoulaHorizonScrollImageView[showHousData
										.getHaveOverview().size()];
								Handler handler = new Handler() {

									@Override
									public void handleMessage(
											android.os.Message msg) {

									}

								};

								for (int i = 0; i < imageList.length; i++) {
									WoulaHorizonScrollImageView imv = new WoulaHorizonScrollImageView(
											GlobalVariable.getActivity());
									Bitmap bitmap = ImageController
											.getInstance()
											.getBitmap(
													showHousData
															.getHaveOverview()
															.get(i)
															.getPhotoURL(),
													handler);
									if (bitmap != null)
										imv.setImageSrc(bitmap);
									imageList[i] = imv;

								}
								scrollView.setImageViewList(imageList);

								holder.tagShowHouseScroll
										.setBackgroundResource(R.drawable.new_btn_userprofile_ihave_tag);

								holder.showHouseScrollBar.addView(scrollView);
								break;
							case 1:
								holder.showHouseScrollBar
										.setVisibility(View.VISIBLE);
								holder.showHouseEventPart
										.setVisibility(View.GONE);
								scrollView = new WoulaHorizonScrollView(
										GlobalVariable.getActivity(),
										showHousData.getWantOverview().size());
								holder.tagShowHouseScroll
										.setBackgroundResource(R.drawable.new_btn_userprofile_iwant_tag);

								holder.showHouseScrollBar.addView(scrollView);
								break;
							case 2:
								holder.showHouseScrollBar
										.setVisibility(View.GONE);
								holder.showHouseEventPart
										.setVisibility(View.VISIBLE);
								
								holder.likePic.setBackgroundDrawable(Tools.BtoD(IconCache.getInstance().getBitmap(showHousData.getLikePhotoURL())));
								holder.hatePic.setBackgroundDrawable(Tools.BtoD(IconCache.getInstance().getBitmap(showHousData.getHatePhotoURL())));
								holder.likeCount.setText(showHousData.getLikeCount().toString());
								holder.hateCount.setText(showHousData.getHateCount().toString());

								
								// The event bar is cleared first, then gets one inflated item per
								// event overview entry, each filled with the post picture, user
								// icon, event name and post text.
								holder.eventbar = (LinearLayout) convertView.findViewById(R.id.userprofile_showhouse_eventbar);
								holder.eventbar.removeAllViews();
								// A single EventHolder is reused for every event item; its fields
								// are overwritten on each pass through the loop.
								EventHolder eholder = new EventHolder();
								if(showHousData.getEventOverview()!=null&&showHousData.getEventOverview().size()!=0){
									for(int i=0;i<showHousData.getEventOverview().size();i++)
									{
										View eventItem = GlobalVariable.getLayoutInflater().inflate(R.layout.view_user_event_item, null);
										eholder.eventItem = GlobalVariable.getLayoutInflater().inflate(R.layout.view_user_event_item, null);
										eholder.eventPic=(ImageView) eventItem.findViewById(R.id.userprofile_showhouse_eventpic);
										eholder.userIcon = (ImageView) eventItem.findViewById(R.id.userprofile_showhouse_event_usericon);
										eholder.eventName = (TextView) eventItem.findViewById(R.id.userprofile_showhouse_event_name);
										eholder.eventContent = (TextView) eventItem.findViewById(R.id.userprofile_showhouse_event_content);
										holder.eventbar = (LinearLayout) convertView.findViewById(R.id.userprofile_showhouse_eventbar);

										eholder.eventPic.setImageBitmap(IconCache.getInstance().getBitmap(showHousData.getEventOverview().get(i).getPostPhotoURL()));
										eholder.userIcon.setImageBitmap(IconCache.getInstance().getBitmap(showHousData.getEventOverview().get(i).getUserPhotoURL()));
										eholder.eventName.setText(showHousData.getEventOverview().get(i).getEventName());
										eholder.eventContent.setText(showHousData.getEventOverview().get(i).getPostText());
										holder.eventbar.addView(eventItem);
									}
								}
								break;
							default:
								break;
							}

						}
					}
					// Returns the same convertView it was given, now filled for this position.
					return convertView;
				}

				private View genRightView(Holder holder, int position,
						View convertView) {
					// Clears the strip left by the recycled row before the new one is added.
					holder.likeHateWallScrollBar.removeAllViews();
					holder.showHousePanel.setVisibility(View.GONE);
					holder.likeHateWallPanel.setVisibility(View.VISIBLE);

					// The strip is sized to this tag's overview count. An image is set from
					// IconCache only when the downloader reports that it holds index i for this
					// tag's id, while the item names are always set.
					WoulaHorizonScrollView scrollView = new WoulaHorizonScrollView(
							GlobalVariable.getActivity(), likehateWallData
									.get(position).getOverview().size());
					for (int i = 0; i < likehateWallData.get(position)
							.getOverview().size(); i++) {
						if (likeHateWallPicDownloader.contains(i,
								likehateWallData.get(position).getTagID()))
							scrollView.getImageViewList()[i]
									.getImage()
									.setImageDrawable(
											IconCache
													.getInstance()
													.getIcon(
															likehateWallData
																	.get(
																			position)
																	.getOverview()
																	.get(i)
																	.getPhotoURL()));
						scrollView.getImageViewList()[i].setText(likehateWallData.get(position).getOverview().get(i).getThingName());
					}
					// Label is the tag name, then "共：", then the photo count, e.g. a tag with four
					// photos ends in "共：4".
					holder.tagLikeHateScroll.setText(likehateWallData.get(position)
							.getTagName()+"共："+likehateWallData.get(position)
							.getOverview().size());

					holder.likeHateWallScrollBar.addView(scrollView);
					return convertView;
				}

				@Override
				public View genView(int position, View convertView) {

					// A new row is inflated and its children cached in a Holder; a recycled row
					// gets its Holder back from the tag.
					Holder holder;
					if (convertView == null) {
						convertView = UserView.getLayoutInflater().inflate(
								R.layout.view_userprofile_list, null);
						holder = new Holder();
						holder.showHousePanel = (FrameLayout) convertView
								.findViewById(R.id.userprofile_showhouse);
						holder.likeHateWallPanel = (FrameLayout) convertView
								.findViewById(R.id.userprofile_likehatewall);
						holder.showHouseEventPart =(LinearLayout) convertView.findViewById(R.id.userprofile_showhouse_eventparts);
						holder.showHouseScrollBar = (LinearLayout) convertView
								.findViewById(R.id.userprofile_showhouse_scroll_layout);
						holder.likeHateWallScrollBar = (LinearLayout) convertView
								.findViewById(R.id.userprofile_likehatewall_scroll_layout);
						holder.likePic = (FrameLayout) convertView.findViewById(R.id.userprofile_showhouse_likehatebar_likepic);
						holder.hatePic = (FrameLayout) convertView.findViewById(R.id.userprofile_showhouse_likehatebar_hatepic);
						holder.likeCount = (TextView) convertView.findViewById(R.id.userprofile_showhouse_likehatebar_likecount);
						holder.hateCount = (TextView) convertView.findViewById(R.id.userprofile_showhouse_likehatebar_hatecount);
						
						holder.tagShowHouseScroll = (Button) convertView
								.findViewById(R.id.userprofile_showhouse_scrollbar_tag);
						holder.tagLikeHateScroll = (TextView) convertView
								.findViewById(R.id.userprofile_likehatewall_scrollbar_tag);
						// Stores the Holder on the row so later reuse can skip the lookups.
						convertView.setTag(holder);
					} else {
						holder = (Holder) convertView.getTag();
					}

					// The same row layout goes to either builder, which picks the panel to show by
					// the current mode.
					return isLeftList ? genLeftView(holder, position,
							convertView) : genRightView(holder, position,
							convertView);
				}

			};
		}

		@Override
		protected void commitAfterViewGenned() {
			super.commitAfterViewGenned();
			if (!isLeftList) {
				likeHateWallPicDownloader.setListAdapter(getListAdapter());
				likeHateWallPicDownloader.startDownLoad();
			}
		}
	}

}
