/*
 * Builds the single-post screen on AbsListView: a header with the post's info, publisher icon,
 * photo and up to six icons of users who marked it cool, followed by a list of replies.
 * PostFactory supplies the generators the base class calls. The header and the replies come from
 * PostCache. After the views are built, three photo downloaders fetch the row avatars, the header
 * images and the cool-user icons. Tapping "+" on a row stores that reply's ID in the static
 * replyID and asks the activity to prepare a reply. The activity reads that ID back through
 * getReplyID; the factory's constructor clears it.
 */
package com.velvaza.dibits.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaza.dibits.BasePost;
import com.velvaza.dibits.Listener.ToUserProfileListener;
import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.IconCache;
import com.velvaza.dibits.cache.pool.PostCache;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.PhotoDownloader;
import com.velvaza.dibits.data.PhotoDownloaderForFree;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.OnePostActivity;
import com.velvaza.dibits.util.Tools;
import com.velvaza.dibits2.client.entity.post.PostWithCool;
import com.velvaza.dibits2.client.entity.post.cool.Cool;
import com.velvaza.dibits2.client.entity.post.reply.Reply;

import java.util.ArrayList;

public class OnePostView extends AbsListView {

	/**
	 * Returns the static field, so every OnePostView shares one value; it is null until a row's
	 * "+" is tapped after the latest factory was built.
	 */
	public Integer getReplyID() {
		return PostFactory.replyID;
	}

	public OnePostView(OnePostActivity activity, int dibitsId, short type) {
		super(GlobalVariable.getActivity(), new PostFactory(activity, dibitsId, type));
	}

	static class PostFactory extends AbsListViewFactory {

		PostWithCool dtBaseInfo;
		ArrayList<Reply> dtAdditionalInfo;
		/**
		 * Holds the six cool-user icon views created in initView; setWidgetListener indexes into
		 * it.
		 */
		ImageView[] vwHdrCooledUsrIcon;

		// 关联的逻辑处理
		BasePost vwHdrBaseInfo;

		int dtDibitsID;
		short dtType;

		View vwFctryHeader;
		/**
		 * Static, so it is shared across all factories; it is reset to null in the constructor.
		 */
		public static Integer replyID;
		OnePostActivity onePostActivity;

		/**
		 * Gives one photo per reply row, the replier's avatar, found by position through
		 * getListItem.
		 */
		PhotoDownloader iconListLoader = new PhotoDownloader() {
			@Override
			public PhotoProperty[] getPhotoUrls(int i) {
				Reply replyAt_i = (Reply) getListItem(i);
				PhotoProperty photoProperty_i = new PhotoProperty(replyAt_i
						.getUser().getPhotoURL(), false);
				return new PhotoProperty[] { photoProperty_i };
			}
		};
		/**
		 * Returns the publisher icon and then the post photo, in the same order as the views
		 * passed to setImageViews in initView.
		 */
		PhotoDownloaderForFree iconHeaderLoader = new PhotoDownloaderForFree() {
			@Override
			public PhotoProperty[] getPhotoUrls() {
				PhotoProperty publisherIcon = new PhotoProperty(
						dtBaseInfo.getPublisher().getPhotoURL(), false);
				PhotoProperty photo = new PhotoProperty(
						dtBaseInfo.getPhotoURL(), true);
				return new PhotoProperty[] { publisherIcon, photo };
			}
		};
		/**
		 * Makes one entry per cool user, in list order, matched by position to vwHdrCooledUsrIcon.
		 */
		PhotoDownloaderForFree iconCoolsLoader = new PhotoDownloaderForFree() {
			@Override
			public PhotoProperty[] getPhotoUrls() {
				ArrayList<Cool> cools = dtBaseInfo.getCoolUsers();
				PhotoProperty[] photos = new PhotoProperty[cools.size()];
				int i = 0;
				for (Cool c : cools) {
					photos[i++] = new PhotoProperty(c.getCoolUser()
							.getPhotoURL(), false);
				}
				return photos;
			}
		};

		public PostFactory(OnePostActivity activity, int dibitsId,
				short type) {
			this.onePostActivity = activity;
			this.dtDibitsID = dibitsId;
			this.dtType = type;
			// Clears any reply target left by an earlier screen, so a new post does not start as a
			// reply to an old row.
			OnePostView.PostFactory.replyID = null;
			Tools.hideSoftInput();
		}

		@Override
		protected IListGenerator createListGenerator() {
			return new IListGenerator() {
				@Override
				public void getServerListData() {
					// The replies are stored in dtAdditionalInfo and handed to the base class as
					// the list contents.
					dtAdditionalInfo = PostCache.getInstance().getReplys(dtDibitsID, true);
					setListData(dtAdditionalInfo);
				}

				@Override
				public void getLocalListData() {
				}

				@Override
				public View genView(int position, View view) {
					// Rows are inflated once and their child views are cached in the tag; recycled
					// rows reuse the cached ReplyItem.
					ReplyItem r;
					if (view == null) {
						view = OnePostView.getLayoutInflater().inflate(
								R.layout.onepost_reply, null);
						r = new ReplyItem();

						r.rUserIcon = (ImageView) view
								.findViewById(R.id.user_photo);
						r.rUserName = (TextView) view
								.findViewById(R.id.user_name);
						r.rContent = (TextView) view
								.findViewById(R.id.reply_content);
						r.rTimeStamp = (TextView) view
								.findViewById(R.id.time_stamp);
						r.rCommentCnt = (Button) view
								.findViewById(R.id.reply_cnt);

						view.setTag(r);
					} else {
						r = (ReplyItem) view.getTag();
					}

					final Reply reply = (Reply) getListItem(position);
					// The avatar is shown only once the list loader holds this reply's ID;
					// otherwise it is cleared, so a recycled row never shows the previous user's
					// icon.
					if (iconListLoader.contains(reply.getReplyID())) {
						IconCache.getInstance().showIcon(r.rUserIcon, reply.getUser().getPhotoURL());
					} else {
						r.rUserIcon.setImageDrawable(null);
					}
					r.rUserName.setText(reply.getUser().getUserName());
					r.rContent.setText(reply.getContent());
					r.rTimeStamp.setText(reply.getPublished().toLocaleString());
					r.rCommentCnt.setText("+");

					// A new listener is attached on every bind and captures this row's final
					// reply, so a recycled row acts on its current reply; it stores reply.getID().
					r.rCommentCnt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							replyID = reply.getID();
							onePostActivity.prepareToReply(reply.getUser().getUserName());
						}
					});

					return view;
				}

				@Override
				public void setOnListListener() {
					getListView().setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Hides the keyboard on touch down; returning false lets the list
							// still scroll and handle clicks.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								Tools.hideSoftInput();
							}
							return false;
						}

					});
				}
			};
		}

		@Override
		protected IListHeaderGenerator createListHeaderGenerator() {
			return new IListHeaderGenerator() {

				@Override
				public void setWidgetListener() {
					if (dtBaseInfo != null) {
						ArrayList<Cool> cooleduserlist = dtBaseInfo.getCoolUsers();
						if (cooleduserlist != null) {
							// Math.min keeps the index within the six icon views; with 9 cool
							// users only the first 6 get profile listeners.
							for (int i = 0; i < Math.min(6, cooleduserlist.size()); i++) {
								vwHdrCooledUsrIcon[i].setOnClickListener(new ToUserProfileListener(cooleduserlist.get(i).getCoolUser().getID()));
							}
						}
					}
				}

				@Override
				public void setHeaderData() {
					if (dtBaseInfo != null) {
						vwHdrBaseInfo.setOnePostItemData(dtBaseInfo);
					}
				}

				@Override
				public View initView() {
					// The header is built once per factory; later calls return the same view and
					// its bound helpers.
					if (vwFctryHeader != null) {
						return vwFctryHeader;
					}

					vwFctryHeader = OnePostView.getLayoutInflater().inflate(R.layout.onepost_header,null);
					vwHdrBaseInfo = new BasePost(vwFctryHeader);
					iconHeaderLoader.setImageViews(new ImageView[] {vwHdrBaseInfo.getUserIcon(),vwHdrBaseInfo.getIhiw_postPic()});
					vwHdrCooledUsrIcon = new ImageView[] {
							(ImageView) vwFctryHeader.findViewById(R.id.img_1),
							(ImageView) vwFctryHeader.findViewById(R.id.img_2),
							(ImageView) vwFctryHeader.findViewById(R.id.img_3),
							(ImageView) vwFctryHeader.findViewById(R.id.img_4),
							(ImageView) vwFctryHeader.findViewById(R.id.img_5),
							(ImageView) vwFctryHeader.findViewById(R.id.img_6) };
					iconCoolsLoader.setImageViews(vwHdrCooledUsrIcon);
					return vwFctryHeader;
				}

				@Override
				public boolean getLocalHeaderData() {
					return false;
				}

				@Override
				public void getServerHeaderData() {
					// Loads the header for the current user's ID; dtBaseInfo may stay null, which
					// is why setHeaderData and setWidgetListener check it.
					dtBaseInfo = PostCache.getInstance().getPostHeader(dtDibitsID,dtType,Integer.valueOf(UserAgent.getCurrentUser().getID()), true);
				}
			};
		}

		@Override
		protected void commitAfterViewGenned() {
			super.commitAfterViewGenned();
			Tools.hideSoftInput();
			// The adapter is set before the list download starts, because iconListLoader reads the
			// rows through getListItem.
			iconListLoader.setListAdapter(getListAdapter());
			iconListLoader.startDownLoad();
			iconHeaderLoader.startDownLoad();
			iconCoolsLoader.startDownLoad();
		}

		class ReplyItem {
			public ImageView rUserIcon;
			public TextView rUserName;
			public TextView rContent;
			public TextView rTimeStamp;
			public Button rCommentCnt;
		}
	}
}
