/*
 * Check-in screen opened from an existing post. The thing name, thing id, photo URL and have/want
 * mode come from launch extras, the photo comes from the icon cache, and the thing name is locked.
 * Only the button matching the mode stays visible. Pressing it publishes a post built from the
 * form, reusing the URL from the extras when the photo uploader holds no current image.
 */
package com.velvaza.dibits.main.Checkin;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.IconCache;
import com.velvaza.dibits.cache.pool.PostCache;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.util.Tools;
import com.velvaza.dibits2.client.entity.post.PublishPost;
import com.velvaza.dibits2.client.entity.tag.Tag;

public class CheckInByPost extends AbsCheckInActivity {
	/**
	 * True for have and false for want, as read from the isRehave extra; it picks both the visible
	 * button and the post type code.
	 */
	private boolean isRehave = false;
	/**
	 * Id returned by publishState; 0 keeps the screen open.
	 */
	private Integer dibitsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing false skips the camera branch, so code stays null and photoBmp is loaded below
		// instead.
		super.onCreate(savedInstanceState, false);

		Object rehave = getIntent().getExtras().get("isRehave");// TRUE 拥有, FALSE 想要
		isRehave = (Boolean) rehave;
		mPhotoUrl=getIntent().getExtras().getString("url");
		thingName=(String)getIntent().getExtras().get("thingName");
		// The thingId extra must hold an Integer, because it is unboxed into the int field.
		thingId=(Integer)getIntent().getExtras().get("thingId");
		thingNameTextView.setText(thingName);
		thingNameTextView.setClickable(false);
		
		photoBmp = IconCache.getInstance().getBitmap(mPhotoUrl);
		thingPhoto.setImageBitmap(photoBmp);
		
		// The base popup was built before photoBmp was loaded, so this private copy rebuilds it
		// with the cached bitmap.
		initPopupWindow();
		// Press-and-hold preview: the popup shows centred on ACTION_DOWN and closes on ACTION_UP.
		// Returning false leaves the event unconsumed, so the button's own handling still runs.
		picButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				Log.i("11", "1111");
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					pop.showAtLocation(view, Gravity.CENTER, 0, 0);
				} else if (ev.getAction() == MotionEvent.ACTION_UP) {
					pop.dismiss();
				}
				return false;
			}
		});		
		
		
		if (isRehave) {
			iHaveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
					RunTask();
				}
			});

			iWantButton.setVisibility(View.GONE);
		} else {
			iWantButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RunTask();
				}
			});
			iHaveButton.setVisibility(View.GONE);
		}
	}
	private  void initPopupWindow() {
		picView = GlobalVariable.getLayoutInflater().inflate(R.layout.pic_popupwindow, null);
		thingBigPhoto = (ImageView)picView.findViewById(R.id.checkin_bigphoto);
		thingBigPhoto.setImageBitmap(photoBmp);
		pop=new PopupWindow(picView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(R.style.mypopwindow_anim_style);
		picView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}
	@Override
	protected void doTaskInBackground() {
		// 1100 is sent for have and 1200 for want; the two branches are otherwise identical.
		if (isRehave) {
			PublishPost publishPost = new PublishPost(
					(short) 1100, thingId, checkinContent.getText()
							.toString(), lat, lon);
			publishPost.putCode(code);
			// When a new image is pending upload, that file goes to publishState instead of the
			// URL from the extras.
			if(GlobalVariable.getPhotoUploader().getCurrentImgFile()==null){
				publishPost.putPhotoURL(mPhotoUrl);
			}
			publishPost.putEvent(eventID);
			//publish tags
			if(tags!=null){
				for(Tag tag:tags){
					publishPost.addTag(tag);
				}
			}
			dibitsId = PostCache.getInstance().getPublish()
					.publishState(publishPost,GlobalVariable.getPhotoUploader().getCurrentImgFile());
		} else {
			PublishPost publishPost = new PublishPost(
					(short) 1200, thingId, checkinContent.getText()
							.toString(), lat, lon);
			publishPost.putCode(code);
			if(GlobalVariable.getPhotoUploader().getCurrentImgFile()==null){
				publishPost.putPhotoURL(mPhotoUrl);
			}
			publishPost.putEvent(eventID);
			//publish tags
			if(tags!=null){
				for(Tag tag:tags){
					publishPost.addTag(tag);
				}
			}
			dibitsId =PostCache.getInstance().getPublish()
					.publishState(publishPost,GlobalVariable.getPhotoUploader().getCurrentImgFile());
		}
	}

	@Override
	protected void doAfterTaskComplete() {
		// A non-zero id is shown as a toast and the screen closes; 0 leaves the form open for
		// another try.
		if (dibitsId.intValue() != 0) {
			Tools.toastInfo(dibitsId.toString());
			finish();
		}
	}

}
