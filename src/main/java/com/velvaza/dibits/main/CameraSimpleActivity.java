/*
 * Shows a live camera preview with buttons to take a picture, cancel, or pick an existing image,
 * and records which screen opened it in the "from" byte. A picked image is decoded and passed to
 * the global photo uploader's savePhotoIntoSDCard, then a check-in screen is chosen by "from". A
 * taken picture goes to a TakePictureCallBack that receives this activity, so "from" and
 * btn_change stay reachable there. The caller must supply intent extras, because getExtras() is
 * dereferenced without a check.
 */
package com.velvaza.dibits.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.main.Checkin.CheckInEventActivity;
import com.velvaza.dibits.main.Checkin.CheckInThingProfilePhotoActivity;

import java.io.FileNotFoundException;

public class CameraSimpleActivity extends DibitsActivity {
	/**
	 * Request code for the image picker, matched again in onActivityResult.
	 */
	private static final byte ACTIVITY_GET_IMAGE = 0;
	private LinearLayout l2;
	public Button btn_change;
	private Button btn_takepic, btn_cancel, btn_localpic;
	private Preview mPreview;
	ImageView iView;

	public static final byte FROM_NORMAL = 1;
	public static final byte FROM_INFO = 2;
	public static final byte FROM_THING_PHOTO = 3;
	public static final byte FROM_THING_IWANT = 4;
	public static final byte FROM_THING_IHAVE = 5;
	public static final byte FROM_EVENT = 6;
	
	byte nowStyle = 1;
	/**
	 * Overwritten in onCreate from the intent, so the default only matters until then.
	 */
	public byte from = FROM_NORMAL;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, since Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// getByte returns 0 when the key is absent, and 0 matches none of the FROM_ constants.
		from = this.getIntent().getExtras().getByte("from");
		setContentView(R.layout.camera_simple);
		iView = (ImageView) findViewById(R.id.iview);
		l2 = (LinearLayout) findViewById(R.id.l2);
		btn_change = (Button) findViewById(R.id.btn_change);
		btn_takepic = (Button) findViewById(R.id.btn_takepic);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_localpic = (Button) findViewById(R.id.btn_localpic);

		mPreview = new Preview(this);
		l2.addView(mPreview);

		btn_takepic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Null shutter and raw callbacks mean only the JPEG data reaches
				// TakePictureCallBack.
				mPreview.mCamera.takePicture(null, null,
						new TakePictureCallBack(CameraSimpleActivity.this));
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_localpic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
				mIntent.addCategory(Intent.CATEGORY_OPENABLE);
				mIntent.setType("image/*");
				startActivityForResult(mIntent,ACTIVITY_GET_IMAGE);
			}
		});

	}

	@Override
	protected void doTaskInBackground() {
		
	}

	@Override
	protected void doAfterTaskComplete() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick falls through, so the camera screen stays open.
		if (resultCode==RESULT_OK) { // correct return
            switch (requestCode) {
                case ACTIVITY_GET_IMAGE:
                	Bitmap bitMap = null;				
    				Uri selectedImageUri = data.getData();
    				if(selectedImageUri != null)
    				{
    					try
    					{
    						// Decodes the full-size image straight from the content URI's stream.
    						bitMap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImageUri));
    					}catch(FileNotFoundException e)
    					{
    						e.printStackTrace();
    					}
    					GlobalVariable.getPhotoUploader().savePhotoIntoSDCard(bitMap);
    				}
    				
    				//判断开始调用Activity的值
    				
    				switch(from){
    					case FROM_THING_PHOTO:
    						// The context comes from GlobalVariable.getActivity() rather than this
    						// activity.
    						Intent intent = new Intent(GlobalVariable.getActivity(), CheckInThingProfilePhotoActivity.class);
    						intent.putExtra("from", FROM_THING_PHOTO);
    						this.startActivity(intent);
    						this.finish();
    						break;
    					case FROM_THING_IWANT:
    						intent = new Intent(GlobalVariable.getActivity(), CheckInThingProfilePhotoActivity.class);
    						intent.putExtra("from", FROM_THING_IWANT);
    						this.startActivity(intent);
    						this.finish();
    						break;
    					case FROM_THING_IHAVE:
    						intent = new Intent(GlobalVariable.getActivity(), CheckInThingProfilePhotoActivity.class);
    						intent.putExtra("from", FROM_THING_IHAVE);
    						this.startActivity(intent);
    						this.finish();
    						break;
    					case FROM_EVENT:
    						intent = new Intent(GlobalVariable.getActivity(), CheckInEventActivity.class);
    						this.startActivity(intent);
    						this.finish();
    						break;		
    				}
                   
                break;
            }
		}
	}
}
