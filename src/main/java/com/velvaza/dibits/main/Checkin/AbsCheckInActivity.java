/*
 * Provides the shared check-in screen that the concrete check-in activities extend. It inflates
 * the layout, binds the views and keeps the post's draft state (code, thing, event, photo, tags)
 * in package-private fields that subclasses read when publishing. Subclasses call onCreate(Bundle,
 * boolean) from their own onCreate and then attach their button handlers. The thing name, event
 * name and tag pickers are separate activities launched for a result, and onActivityResult copies
 * their answers back into the fields and views.
 */
package com.velvaza.dibits.main.Checkin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.view.AddTagUpView;
import com.velvaza.dibits2.client.entity.tag.Tag;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsCheckInActivity extends DibitsActivity {
	TextView thingNameTextView;
	TextView eventNameTextView;
	ImageView thingPhoto;
	ImageView thingBigPhoto;
	Button picButton;
	Button iHaveButton;
	Button iWantButton;
	EditText checkinContent;
	List<String> shareSNS;
	ImageView addLabel;
	ImageView labelMore;
	TextView showLabelOne;
	TextView showLabelTwo;

	/**
	 * Scanned code, read from the launch extras only on the camera path; otherwise it stays null
	 * and is still passed to putCode by the subclasses.
	 */
	String code;
	String eventName;
	String thingName;
	/**
	 * Defaults to 0. It is set by the thing-name picker result, which gives 0 when no thingId
	 * comes back, or by CheckInByPost from its extras.
	 */
	int thingId;
	Integer eventID;
	Double lat;
	Double lon;
	//图片的路径或URL
	String mPhotoUrl;
	Bitmap photoBmp;
	/**
	 * Starts empty rather than null so the tag button's isEmpty check works before any tag result
	 * arrives. It is replaced wholesale by the list AddTagUpView returns.
	 */
	ArrayList<Tag> tags=new ArrayList<Tag>();
	View picView;
	PopupWindow pop;
	
	/**
	 * Not an override of onCreate(Bundle): subclasses call it with isFromCamera to choose how the
	 * code or photo is loaded. It must run before subclasses touch any view field, because it
	 * assigns all of them.
	 */
	protected void onCreate(Bundle savedInstanceState,boolean isFromCamera) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activityview_checkin);
		
		thingNameTextView = (TextView) findViewById(R.id.checkin_thing_name);
		eventNameTextView = (TextView) findViewById(R.id.checkin_event);
        thingPhoto = (ImageView) findViewById(R.id.checkin_photo);
		picButton = (Button) findViewById(R.id.checkin_photo_button);
		iHaveButton = (Button) findViewById(R.id.checkin_i_have);
		iWantButton = (Button) findViewById(R.id.checkin_i_want);
		checkinContent = (EditText) findViewById(R.id.checkin_content);
		
		addLabel = (ImageView) findViewById(R.id.checkin_addlabel);
		labelMore = (ImageView) findViewById(R.id.checkin_labelmore);
		showLabelOne = (TextView) findViewById(R.id.checkin_label1);
		showLabelTwo = (TextView) findViewById(R.id.checkin_label2);
		
		// Labels start hidden; onActivityResult reveals them as tags arrive.
		showLabelOne.setVisibility(View.GONE);
		showLabelTwo.setVisibility(View.GONE);
		labelMore.setVisibility(View.GONE);
		
	
		if(isFromCamera){
			if(getIntent().getExtras()!=null){
				code=getIntent().getExtras().getString("code");
				thingNameTextView.setText(code);
			}else{
				//没有extras时，直接用照相的照片
				mPhotoUrl = GlobalVariable.getPhotoUploader().getCurrentImgFile().getPath();
	            photoBmp = BitmapFactory.decodeFile(mPhotoUrl);
	            // decodeFile yields null when the file cannot be decoded, and then the preview is
	            // left as it was.
	            if (photoBmp != null) {
	                thingPhoto.setImageBitmap(photoBmp);
	            }
			}
		}
		//初始化popupWindow
		initPopupWindow();
		
		addLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 113 routes the picker's answer to the tag case in onActivityResult;
				// the current thingId and thingName go along.
				Intent intent = new Intent(AbsCheckInActivity.this, InputTagNameActivity.class);
				if(tags.isEmpty()){
					intent.putExtra("isClearUp", true);//还没有标签时清除上次的缓存
				}else {
					intent.putExtra("isClearUp", false);
				}
				intent.putExtra("thingID", thingId);
				intent.putExtra("thingName", thingName);
				startActivityForResult(intent, 113);
				AbsCheckInActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				
			}
		});
		
		thingNameTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AbsCheckInActivity.this, InputThingNameActivity.class);
				// Passes the current text so the picker can start from it; the answer arrives
				// under request code 110.
				if (thingNameTextView.getText() != null) {
					intent.putExtra("thingName", thingNameTextView.getText().toString());
				}
				startActivityForResult(intent, 110);
			}
		});
		
		eventNameTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AbsCheckInActivity.this, InputEventNameActivity.class);
				if (eventNameTextView.getText() != null) {
					intent.putExtra("eventName", eventNameTextView.getText().toString());
				}
				startActivityForResult(intent, 111);
			}
		});
	}

	/**
	 * Builds the press-to-preview popup around the enlarged photo. The bitmap is bound once here,
	 * so photoBmp must already be set; if it is still null, the large view stays empty. Tapping
	 * the enlarged view closes the popup.
	 */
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A picker that returns anything but RESULT_OK leaves every field and label untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			//If last activity is InputThingNameActivity and result is OK then set thingNameTextView with the result data.
			case 110:
				thingNameTextView.setText(data.getStringExtra("name"));
				// A missing thingId extra resets thingId to 0.
				thingId = data.getIntExtra("thingId", 0);
				break;
			//If last activity is InputEventNameActivity and result is OK then set eventNameTextView with the result data.
			case 111:
				eventNameTextView.setText(data.getStringExtra("name"));
				String eventIdStr = data.getStringExtra("eventId");
				// The event id arrives as a string, so "42" becomes 42; a missing extra clears
				// eventID to null.
				eventID = eventIdStr != null ? Integer.valueOf(eventIdStr) : null;
				break;
			case 113:
				// Tags are read from AddTagUpView rather than from the result Intent.
				tags=AddTagUpView.getTags();
				if(tags.isEmpty()){
				
					showLabelOne.setVisibility(View.GONE);
					showLabelTwo.setVisibility(View.GONE);
					labelMore.setVisibility(View.GONE);
				}else{
					// Shows at most two tag names. With five tags, for example, labels one and two
					// show the first two names and labelMore appears.
					if(tags.size()>=1){
						showLabelOne.setVisibility(View.VISIBLE);
						showLabelOne.setText(tags.get(0).getTagName());
						if(tags.size()>=2){
							showLabelTwo.setVisibility(View.VISIBLE);
							showLabelTwo.setText(tags.get(1).getTagName());
							if(tags.size()>=3){
								labelMore.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}			
	}
}
