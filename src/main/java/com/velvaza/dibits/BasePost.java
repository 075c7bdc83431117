/*
 * Binds one post's data into a row view whose child views are looked up once in the constructor
 * and kept in fields, so the same holder can be refilled for each post. Three entry points fill
 * it: one for the news feed, one for a single-post screen and one for a thing's profile. Each
 * branches on the post type, showing the have/want panel or the like/hate panel and hiding the
 * other, then hands off to a private helper that attaches the click listeners for that screen.
 * Images come from the IconCache singleton, gated by whether picdownloader reports the post. Posts
 * whose type matches none of the four constants leave both panels as they were.
 */
package com.velvaza.dibits;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvaza.dibits.Listener.RehaveRewantListener;
import com.velvaza.dibits.Listener.ToEventDetailListener;
import com.velvaza.dibits.Listener.ToOnePostListener;
import com.velvaza.dibits.Listener.ToThingProfileListener;
import com.velvaza.dibits.Listener.ToUserProfileListener;
import com.velvaza.dibits.cache.IconCache;
import com.velvaza.dibits.data.PhotoDownloader;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.entity.thing.TinyThing;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

public class BasePost 
{
	private ImageView userIcon,ihiw_tag,ihiw_postPic;
	
	/**
	 * Text views prefixed ihiw belong to the have/want panel and its three reply rows; those
	 * prefixed likeHate belong to the like/hate panel.
	 */
	private TextView ihiw_userName,ihiw_eventName,ihiw_thingName,ihiw_postContent,likeHate_userName
	,likeHate_tag,likeHate_thingName,likeHate_postContent,ihiw_moreComments,ihiw_replyUserContent1
	,ihiw_replyUserContent2,ihiw_replyUserContent3,ihiw_replyUserName1,ihiw_replyUserName2,ihiw_replyUserName3;
	
	private Button ihiw_reHave,ihiw_reWant;
	
	private ImageView ihiw_replyUserIcon1,ihiw_replyUserIcon2,ihiw_replyUserIcon3;
	private LinearLayout linearLayout_ihiw,linearLayout_reply1,linearLayout_reply2,linearLayout_reply3,linearLayout_likehate;
	private FrameLayout linearLayout_moreComments;
	private LinearLayout onepost_panel;
	
	/**
	 * Null when built with the one-argument constructor; only setOnePostItemData checks for null
	 * before calling contains.
	 */
	private PhotoDownloader picdownloader;
	/**
	 * Type codes compared against Post.getType(): 1100 and 1200 select the have/want layout, and
	 * 2100 and 2200 select the like/hate layout.
	 */
	public static final int TYPE_HAVE = 1100;
	public static final int TYPE_WANT = 1200;
	public static final int TYPE_LIKE = 2100;
	public static final int TYPE_HATE = 2200;
	
	public ImageView getUserIcon() {
		return userIcon;
	}

	public ImageView getIhiw_postPic() {
		return ihiw_postPic;
	}
	
	/**
	 * Leaves picdownloader null. Holders built this way can't use setThingProfileItemData or the
	 * not-busy news-feed path, because both call picdownloader.contains unguarded.
	 */
	public BasePost(View convertView)
	{
		setView(convertView);
	}
	
	public BasePost(View convertView,PhotoDownloader picdownloader)
	{
		Log.i("1", "basePost initial");
		this.picdownloader=picdownloader;
		setView(convertView);
	}
	
	/**
	 * Caches every child view once. convertView must be inflated from a layout that holds these
	 * ids, since findViewById returns null for a missing id and the setters below dereference
	 * these fields.
	 */
	private void setView(View convertView)
	{
		userIcon=(ImageView) convertView.findViewById(R.id.onepost_usericon);
		ihiw_userName=(TextView) convertView.findViewById(R.id.onepost_username);
		ihiw_tag=(ImageView) convertView.findViewById(R.id.onepost_tag_ihoriw);
		
		ihiw_postPic=(ImageView) convertView.findViewById(R.id.onepost_pic);
		
		ihiw_eventName=(TextView) convertView.findViewById(R.id.onepost_text_above);
		ihiw_thingName=(TextView) convertView.findViewById(R.id.onepost_text_bottom);
		ihiw_postContent=(TextView) convertView.findViewById(R.id.onepost_postcontent);
		ihiw_reWant=(Button) convertView.findViewById(R.id.onepost_rewant);
		ihiw_reHave=(Button) convertView.findViewById(R.id.onepost_rehave);
		
		ihiw_replyUserIcon1=(ImageView) convertView.findViewById(R.id.onepost_reply_usericon_1);
		ihiw_replyUserName1=(TextView) convertView.findViewById(R.id.onepost_reply_username_1);
		ihiw_replyUserContent1=(TextView) convertView.findViewById(R.id.onepost_reply_content_1);
		ihiw_replyUserIcon2=(ImageView) convertView.findViewById(R.id.onepost_reply_usericon_2);
		ihiw_replyUserName2=(TextView) convertView.findViewById(R.id.onepost_reply_username_2);
		ihiw_replyUserContent2=(TextView) convertView.findViewById(R.id.onepost_reply_content_2);
		ihiw_replyUserIcon3=(ImageView) convertView.findViewById(R.id.onepost_reply_usericon_3);
		ihiw_replyUserName3=(TextView) convertView.findViewById(R.id.onepost_reply_username_3);
		ihiw_replyUserContent3=(TextView) convertView.findViewById(R.id.onepost_reply_content_3);
		ihiw_moreComments=(TextView) convertView.findViewById(R.id.onepost_morecomments);

		likeHate_userName=(TextView) convertView.findViewById(R.id.onepost_likehate_username);
		likeHate_thingName=(TextView) convertView.findViewById(R.id.onepost_likehate_thingname);
		likeHate_tag=(TextView) convertView.findViewById(R.id.onepost_likehate_tag);
		likeHate_postContent=(TextView) convertView.findViewById(R.id.onepost_likehate_content);
		
		linearLayout_reply1=(LinearLayout) convertView.findViewById(R.id.onepost_reply1);
		linearLayout_reply2=(LinearLayout) convertView.findViewById(R.id.onepost_reply2);
		linearLayout_reply3=(LinearLayout) convertView.findViewById(R.id.onepost_reply3);
		linearLayout_moreComments=(FrameLayout) convertView.findViewById(R.id.onepost_layout_morecomments);
		linearLayout_ihiw=(LinearLayout) convertView.findViewById(R.id.onepost_layout_ihiw);
		linearLayout_likehate=(LinearLayout) convertView.findViewById(R.id.onepost_layout_likehate);
		
		onepost_panel=(LinearLayout)convertView.findViewById(R.id.onepost_panel);
			
	}
	
	/**
	 * @param post The post of news feed
	 * @param isBusy Skip setting the pictures while busy
	 */
	public void setNewsFeedItemData(Post post,boolean isBusy) {

		// When isBusy is true, neither the publisher icon nor the post picture is touched, so they
		// keep whatever drawable the reused view already held. Otherwise, a post not reported by
		// picdownloader gets its image cleared, so an earlier post's image doesn't linger.
		if(!isBusy)
			if(picdownloader.contains(0, post.getID()))
			{
				this.userIcon.setImageDrawable(IconCache.getInstance().getIcon(post.getPublisher().getPhotoURL()));
			}else{
				this.userIcon.setImageDrawable(null);
			}
		
		// Have and want posts share the ihiw panel. Both visibilities are set every time because a
		// reused view may last have shown the other type.
		if(post.getType()==TYPE_HAVE||post.getType()==TYPE_WANT){
			linearLayout_likehate.setVisibility(View.GONE);
			linearLayout_ihiw.setVisibility(View.VISIBLE);
			// Getters in this block can throw DibitsExceptionC. If one does, the remaining fields
			// keep their old values, but the listeners below are still attached.
			try {
				ihiw_userName.setText(post.getPublisher().getUserName());
				if(post.getEvent()!=null)
				{
					// The event line wraps the event name in # marks inside a fixed Chinese label.
					// With no event, the text and listener are cleared, so a reused view drops the
					// earlier post's event.
					ihiw_eventName.setText("参与了#"+post.getEvent().getEventName()+"#活动");
					ihiw_eventName.setOnClickListener(new ToEventDetailListener(post.getEvent().getID(),post.getEvent().getEventName()));
				}else{
					ihiw_eventName.setText("");
					ihiw_eventName.setOnClickListener(null);
				}
				if(!isBusy)
					if(picdownloader.contains(1, post.getID()))
					{
						ihiw_postPic.setImageDrawable(IconCache.getInstance().getBigIcon(post.getPhotoURL()));
					}else{
						ihiw_postPic.setImageDrawable(null);
					}
				ihiw_thingName.setText(post.getThing().getThingName());
				ihiw_postContent.setText(post.getContent());
				
				//set reply part
				int replyCount = post.getReplyCount();
				// Shows up to three reply previews, nested by count; each level hides the rows
				// past replyCount and the more-comments bar. For a replyCount of 1 or more, the
				// post must actually be a PostWithReply whose getReplyOverview holds at least
				// min(replyCount, 3) entries, or the cast or get fails.
				if (replyCount >= 1){
					linearLayout_reply1.setVisibility(View.VISIBLE);
					ihiw_replyUserContent1.setText(((PostWithReply)post).getReplyOverview().get(0).getContent());
					ihiw_replyUserName1.setText(((PostWithReply)post).getReplyOverview().get(0).getUser().getUserName());
					this.ihiw_replyUserIcon1.setImageDrawable(IconCache.getInstance().getIcon(((PostWithReply)post).getReplyOverview().get(0).getUser().getPhotoURL()));
					if (replyCount >= 2) {
						linearLayout_reply2.setVisibility(View.VISIBLE);
						ihiw_replyUserContent2.setText(((PostWithReply)post).getReplyOverview().get(1).getContent());
						ihiw_replyUserName2.setText(((PostWithReply)post).getReplyOverview().get(1).getUser().getUserName());
						this.ihiw_replyUserIcon2.setImageDrawable(IconCache.getInstance().getIcon(((PostWithReply)post).getReplyOverview().get(1).getUser().getPhotoURL()));
						if (replyCount >= 3){
							linearLayout_reply3.setVisibility(View.VISIBLE);
							// Exactly three replies need no more-comments bar. Beyond that, the
							// label counts the hidden ones: a replyCount of 5 shows 5 - 3 = 2.
							if (replyCount==3){
								linearLayout_moreComments.setVisibility(View.GONE);	
							} else {
								linearLayout_moreComments.setVisibility(View.VISIBLE);
								ihiw_moreComments.setText("还有"+(post.getReplyCount()-3)+"条回复");
							}
							ihiw_replyUserContent3.setText(((PostWithReply)post).getReplyOverview().get(2).getContent());
							ihiw_replyUserName3.setText(((PostWithReply)post).getReplyOverview().get(2).getUser().getUserName());
							this.ihiw_replyUserIcon3.setImageDrawable(IconCache.getInstance().getIcon(((PostWithReply)post).getReplyOverview().get(2).getUser().getPhotoURL()));
						} else {
							linearLayout_moreComments.setVisibility(View.GONE);
							linearLayout_reply3.setVisibility(View.GONE);
						}
					} else {
							linearLayout_moreComments.setVisibility(View.GONE);
							linearLayout_reply2.setVisibility(View.GONE);
							linearLayout_reply3.setVisibility(View.GONE);
					}
				} else {
					linearLayout_moreComments.setVisibility(View.GONE);
					linearLayout_reply1.setVisibility(View.GONE);
					linearLayout_reply2.setVisibility(View.GONE);
					linearLayout_reply3.setVisibility(View.GONE);
				}
				
				

			} catch (DibitsExceptionC e) {
				e.printStackTrace();
			}
			
			// Runs outside the try, so clicks are wired even if filling the text failed.
			setNewsFeedHaveWantListener(post.getPublisher().getID(),post);
		}else if(post.getType()==TYPE_HATE||post.getType()==TYPE_LIKE){
			linearLayout_likehate.setVisibility(View.VISIBLE);
			linearLayout_ihiw.setVisibility(View.GONE);
			
			likeHate_userName.setText(post.getPublisher().getUserName());
			likeHate_thingName.setText(post.getThing().getThingName());
			likeHate_postContent.setText(post.getContent());
			setNewsFeedLikeHateListener(post.getPublisher().getID(),post.getThing().getID());
		}
		// Set for every post type, including types that match neither branch, so tapping the row
		// always hands this id and type to ToOnePostListener.
		onepost_panel.setOnClickListener(new ToOnePostListener(post.getID(),post.getType()));
		
	}

	
	public void setOnePostItemData(Post post)
	{
		// Unlike the news-feed setter, this one tolerates a null picdownloader and never clears
		// images. Without a downloader hit, the icon and picture keep their current drawables, and
		// the icon is drawn through IconCache.showIcon instead of getIcon.
		if(picdownloader!=null)
			if(picdownloader.contains(0, post.getID())){
				IconCache.getInstance().showIcon(this.userIcon, post.getPublisher().getPhotoURL(), 1);
			}

		// No reply rows are filled here, and no panel click listener is set, unlike in the
		// news-feed setter.
		if(post.getType()==TYPE_HAVE||post.getType()==TYPE_WANT){
			linearLayout_likehate.setVisibility(View.GONE);
			linearLayout_ihiw.setVisibility(View.VISIBLE);
			try {
				ihiw_userName.setText(post.getPublisher().getUserName());
				// There is no else branch: when the post has no event, the event text and listener
				// from any earlier binding stay.
				if(post.getEvent()!=null)
				{
					ihiw_eventName.setText("参与了#"+post.getEvent().getEventName()+"#活动");
					ihiw_eventName.setOnClickListener(new ToEventDetailListener(post.getEvent().getID(),post.getEvent().getEventName()));
				}
				if(picdownloader!=null)
					if(picdownloader.contains(1, post.getID()))
					{
						ihiw_postPic.setImageDrawable(IconCache.getInstance().getBigIcon(post.getPhotoURL()));
					}
				ihiw_thingName.setText(post.getThing().getThingName());
				ihiw_postContent.setText(post.getContent());
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
			}
			
			setNewsFeedHaveWantListener(post.getPublisher().getID(),post);
		}else if(post.getType()==TYPE_HATE||post.getType()==TYPE_LIKE){
			linearLayout_likehate.setVisibility(View.VISIBLE);
			linearLayout_ihiw.setVisibility(View.GONE);
			
			likeHate_userName.setText(post.getPublisher().getUserName());
			likeHate_thingName.setText(post.getThing().getThingName());
			likeHate_postContent.setText(post.getContent());
			setNewsFeedLikeHateListener(post.getPublisher().getID(),post.getThing().getID());
		}
		
	}
	
	/**
	 * Wires the have/want panel. The icon and name go to the publisher's profile, the thing name
	 * goes to the post's thing, and both buttons get a RehaveRewantListener built from the post's
	 * thing and photo, with true for rehave and false for rewant. An exception while building
	 * those two listeners is logged and leaves the buttons with their previous listeners.
	 */
	private void setNewsFeedHaveWantListener(int userID,Post post)
	{
		//user profile page
		
		this.userIcon.setOnClickListener(new ToUserProfileListener(userID));
		this.ihiw_userName.setOnClickListener(new ToUserProfileListener(userID));
		
		this.ihiw_thingName.setOnClickListener(new ToThingProfileListener(post.getThing().getID()));
		
		try{
		this.ihiw_reHave.setOnClickListener(new RehaveRewantListener(post.getThing(), post.getPhotoURL(),true));
		this.ihiw_reWant.setOnClickListener(new RehaveRewantListener(post.getThing(), post.getPhotoURL(),false));
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Like/hate counterpart of the helper above; the thing name routes by thingID alone rather
	 * than by the Post.
	 */
	private void setNewsFeedLikeHateListener(int userID,int thingID)
	{
		this.userIcon.setOnClickListener(new ToUserProfileListener(userID));
		this.likeHate_userName.setOnClickListener(new ToUserProfileListener(userID));
		
		this.likeHate_thingName.setOnClickListener(new ToThingProfileListener(thingID));
	}
	
	/**
	 * Thing-profile variant: the thing name comes from the caller rather than the post, and the
	 * event shows its bare name with no label. picdownloader must be set.
	 */
	public void setThingProfileItemData(Post post,String thingName,int thingId)
	{
		if(picdownloader.contains(0, post.getID()))
			IconCache.getInstance().showIcon(this.userIcon, post.getPublisher().getPhotoURL(), 1);
		
		if(post.getType()==TYPE_HAVE||post.getType()==TYPE_WANT){
			linearLayout_likehate.setVisibility(View.GONE);
			linearLayout_ihiw.setVisibility(View.VISIBLE);
			try {
				ihiw_userName.setText(post.getPublisher().getUserName());
				if(post.getEvent()!=null)
				{
					ihiw_eventName.setText(post.getEvent().getEventName());
					ihiw_eventName.setOnClickListener(new ToEventDetailListener(post.getEvent().getID(),post.getEvent().getEventName()));
				}
				if(picdownloader.contains(1, post.getID()))
				{
					ihiw_postPic.setImageDrawable(IconCache.getInstance().getBigIcon(post.getPhotoURL()));
				}
				ihiw_thingName.setText(thingName);
				ihiw_postContent.setText(post.getContent());
				
				//reply part
				int replyCount = post.getReplyCount();
				// Same reply nesting as in the news feed, but only content and icon are filled.
				// Reply user names are left untouched, and the more-comments bar's visibility is
				// never changed here.
				if (replyCount >= 1){
					linearLayout_reply1.setVisibility(View.VISIBLE);
					ihiw_replyUserContent1.setText(((PostWithReply)post).getReplyOverview().get(0).getContent());
					this.ihiw_replyUserIcon1.setImageDrawable(IconCache.getInstance().getIcon(((PostWithReply)post).getReplyOverview().get(0).getUser().getPhotoURL()));
					if (replyCount >= 2){
						linearLayout_reply2.setVisibility(View.VISIBLE);
						ihiw_replyUserContent2.setText(((PostWithReply)post).getReplyOverview().get(1).getContent());
						this.ihiw_replyUserIcon2.setImageDrawable(IconCache.getInstance().getIcon(((PostWithReply)post).getReplyOverview().get(1).getUser().getPhotoURL()));
							if (replyCount >= 3){
							linearLayout_reply3.setVisibility(View.VISIBLE);
							ihiw_replyUserContent3.setText(((PostWithReply)post).getReplyOverview().get(2).getContent());
							this.ihiw_replyUserIcon3.setImageDrawable(IconCache.getInstance().getIcon(((PostWithReply)post).getReplyOverview().get(2).getUser().getPhotoURL()));
						} else {
							linearLayout_reply3.setVisibility(View.GONE);
						}
					} else {
							linearLayout_reply2.setVisibility(View.GONE);
							linearLayout_reply3.setVisibility(View.GONE);
					}
				} else {
					linearLayout_reply1.setVisibility(View.GONE);
					linearLayout_reply2.setVisibility(View.GONE);
					linearLayout_reply3.setVisibility(View.GONE);
				}
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
			}
			// Passes thingName and thingId, so rehave and rewant use the profile's thing instead
			// of post.getThing().
			setThingProfileHaveWantListener(post.getPublisher().getID(),post,thingName,thingId);
		}else if(post.getType()==TYPE_HATE||post.getType()==TYPE_LIKE){
			linearLayout_likehate.setVisibility(View.VISIBLE);
			linearLayout_ihiw.setVisibility(View.GONE);
			
			likeHate_userName.setText(post.getPublisher().getUserName());
			likeHate_thingName.setText(thingName);
			likeHate_postContent.setText(post.getContent());
			setThingProfileLikeHateListener(post.getPublisher().getID());
		}
	}
	
	/**
	 * circleName and circleID are the caller's thingName and thingId; they build one TinyThing
	 * shared by both buttons. This helper also attaches the panel click listener, which the
	 * like/hate path on this screen does not get.
	 */
	private void setThingProfileHaveWantListener(int userID,Post post,String circleName,int circleID)
	{
		this.userIcon.setOnClickListener(new ToUserProfileListener(userID));
		this.ihiw_userName.setOnClickListener(new ToUserProfileListener(userID));
		onepost_panel.setOnClickListener(new ToOnePostListener(post.getID(),post.getType()));
		try{
			TinyThing thing = new TinyThing(circleID,circleName);
			this.ihiw_reHave.setOnClickListener(new RehaveRewantListener(thing, post.getPhotoURL(),true));
			this.ihiw_reWant.setOnClickListener(new RehaveRewantListener(thing, post.getPhotoURL(),false));
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets only the two user-profile links; likeHate_thingName gets no listener on this screen.
	 */
	private void setThingProfileLikeHateListener(int userID)
	{
		this.userIcon.setOnClickListener(new ToUserProfileListener(userID));
		this.likeHate_userName.setOnClickListener(new ToUserProfileListener(userID));
	}

	
	/**
	 * Convenience overload that always binds images (isBusy is false), so it needs a non-null
	 * picdownloader.
	 */
	public void setNewsFeedItemData(Post post) {
		setNewsFeedItemData(post, false);
	}
}
