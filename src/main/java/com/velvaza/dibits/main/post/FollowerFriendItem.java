/*
 * Row view for a user list that shows a photo, name and counts, and picks a follow-button image
 * from the follow relation and gender. init must run first: it caches the photo view and sets one
 * shared HitType object as the tag on the photo, background and follow button. initData then
 * updates that object through the photo's tag, so both clickable views carry the new type and
 * position.
 */
package com.velvaza.dibits.main.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.FollowerFriendActivity;
import com.velvaza.dibits2.client.entity.user.UserRelationBean;
import com.loopj.android.image.SmartImageView;

public class FollowerFriendItem extends RelativeLayout {
	
	private SmartImageView userPhoto;
	private UserRelationBean vo;

	public FollowerFriendItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FollowerFriendItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FollowerFriendItem(Context context) {
		super(context);
	}
	
	/**
	 * Wires the same click listener to the background and follow button; call once after
	 * inflation, before initData.
	 */
	public void init(View.OnClickListener clickListener, FollowerFriendActivity.HitType mtype) {
		this.userPhoto = (SmartImageView) this.findViewById(R.id.userPhoto);
		userPhoto.setTag(mtype);
		this.findViewById(R.id.hitBgUser).setOnClickListener(clickListener);
		this.findViewById(R.id.followerFriend).setOnClickListener(clickListener);
		this.findViewById(R.id.hitBgUser).setTag(mtype);
		this.findViewById(R.id.followerFriend).setTag(mtype);
	}
	
	public void initData(UserRelationBean vo, int mtype, int position) {
		this.vo = vo;
		TextView userName = (TextView) this.findViewById(R.id.userName);
		TextView haveCount = (TextView) this.findViewById(R.id.haveCount);
		TextView wantCount = (TextView) this.findViewById(R.id.wantCount);
		TextView likeCount = (TextView) this.findViewById(R.id.likeCount);
		Button followerFriend = (Button) this.findViewById(R.id.followerFriend);

		// The signed-in user's own row hides the button; INVISIBLE keeps its space so the layout
		// does not shift.
		if ((vo.getID().intValue()) == UserAgent.getCurrentUser().getID()) {
			followerFriend.setVisibility(View.INVISIBLE);
		} else {
			followerFriend.setVisibility(View.VISIBLE);
		}

		// Changing the tag object here changes what both clickable views carry, since init gave
		// them the same reference.
		FollowerFriendActivity.HitType hitType = (FollowerFriendActivity.HitType) userPhoto.getTag();
		hitType.setType(mtype, position);
		this.userPhoto.setImageUrl(vo.getPhotoURL(),
				R.drawable.big_photo_for_not_image,
				R.drawable.to_follower_friend_photo_default);
		userName.setText(vo.getUserName());
		haveCount.setText(vo.getHaveCount() + "");
		wantCount.setText(vo.getWantCount() + "");

		// Any failure reading the gender leaves -1, which falls through to the neutral images
		// below.
		int gender = - 1;
         try {
              gender = vo.getGender().byteValue();
         }catch(Throwable e){}
		// Shows the sum, e.g. have 3 and want 4 gives 7.
		likeCount.setText((vo.getHaveCount() + vo.getWantCount()) + "");
		// When the user follows me the follow2 images are used, else the follow ones; following
		// picks cancel, otherwise gender 0 picks her, 1 him, anything else ta.
		if (vo.getFollow_me()) {
			if (vo.getFollowing()) {
				followerFriend.setBackgroundResource(R.drawable.follow2_cancel);
			} else {
				if( gender ==0){
					followerFriend.setBackgroundResource(R.drawable.follow2_her);
				}else if( 1==gender ){
					followerFriend.setBackgroundResource(R.drawable.follow2_him);
				}else{
					followerFriend.setBackgroundResource(R.drawable.follow2_ta);
				}
			}
		}else {
			if (vo.getFollowing()) {
				followerFriend.setBackgroundResource(R.drawable.follow_cancel);
			} else {
				if( gender ==0){
					followerFriend.setBackgroundResource(R.drawable.follow_her);
				}else if( 1==gender ){
					followerFriend.setBackgroundResource(R.drawable.follow_him);
				}else{
					followerFriend.setBackgroundResource(R.drawable.follow_ta);
				}
			}
		}
	}

	

	/**
	 * Reloads the photo of the row last bound by initData; errors are printed, not thrown.
	 */
	public void showAll() {
		try {
			this.userPhoto.setImageUrl(vo.getPhotoURL(),
					R.drawable.big_photo_for_not_image,
					R.drawable.to_follower_friend_photo_default);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void hideAll() {
		try {
			userPhoto.setImageBitmap(null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
