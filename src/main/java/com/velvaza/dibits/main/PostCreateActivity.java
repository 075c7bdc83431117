/*
 * Runs the create-post flow: it opens the camera on launch, then builds a PostView around the
 * captured photo. onActivityResult sends each request code to its handler, which fills the view
 * with a location, a mentioned user, a thing name or tags. handlerPhoto must run first, because it
 * creates the `view` that the other handlers write to. Tags arrive through the static
 * TagPostActivity.toPostTag instead of the result intent. When setToCameraAgain(true) has been
 * called, the post's name and content are kept in shared preferences across onPause and onResume.
 */
package com.velvaza.dibits.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalConst;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.developtools.Log;
import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.view.PostView;
import com.velvaza.dibits2.client.entity.tag.Tag;

import java.util.ArrayList;

public class PostCreateActivity extends DibitsActivity {

	public static final String THING_NAME = "thingName";

	private LinearLayout mainView;
	
	public ArrayList<com.velvaza.dibits2.client.entity.tag.Tag> tags;
	
	public LinearLayout postCreateTagContent;
	public Button tagButton;

	public static final int TO_CAMERA = 1;
	public static final int TO_CAMERAAGAIN = 2;
	public static final int TO_ATPERSON = 3;
	public static final int TO_LOCATION = 4;
	public static final int TO_TAG = 5;
	public static final int TO_THINGNAME = 6;

	/**
	 * Static, so it is shared by every instance in the process; the camera opens only while it is
	 * false, and onDestroy resets it.
	 */
	private static boolean isOpenCamera = false;

	public static final String THING_ID = "thingId";

	public Uri uri;

	private PostView view;

	/**
	 * Set through setToCameraAgain; it makes onPause save the name and content, and onResume
	 * restore them once.
	 */
	private boolean isToCameraAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isOpenCamera) {
			isOpenCamera = true;
			openCamera();
		}


		this.setContentView(R.layout.post_create_main);
		mainView = (LinearLayout) findViewById(R.id.post_create_main);
	}

	@Override
	protected void doTaskInBackground() {

	}

	@Override
	protected void doAfterTaskComplete() {

	}

	public void openCamera() {
		try {
			// The photo is written to a new MediaStore row titled "tempPhoto", whose URI is kept
			// in `uri` so handlerPhoto can find the file later.
			Intent takephoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takephoto.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "tempPhoto");
			uri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			takephoto.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(takephoto, TO_CAMERA);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("requestCode" + requestCode);
		switch (requestCode) {
		case TO_CAMERA:
		case TO_CAMERAAGAIN:
			handlerPhoto(data, resultCode);
			break;
		case TO_ATPERSON:
			handlerAtPerson(data);
			break;
		case TO_LOCATION:
			handlerLocation(data);
			break;
		case TO_TAG:
			handlerTAG(data);
			// Tags are read from TagPostActivity's static list; the intent from handlerTAG carries
			// none that are used.
			if(TagPostActivity.toPostTag!=null){
				Log.i("toPostTag: "+TagPostActivity.toPostTag.size());
				// Copied before the shared list is cleared below, so `tags` keeps the selection.
				tags=new ArrayList<Tag>(TagPostActivity.toPostTag);
				view.setTags(tags);
				
				View.OnClickListener l=new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Tapping a tag chip acts like a tap on the post view's tag button.
						tagButton.performClick();
						
					}
				};
				
				ThingActivity.ThingTagView.initForPost(this, postCreateTagContent, TagPostActivity.toPostTag, l);
				// Clearing and nulling the shared list keeps the same selection from being applied
				// again on a later TO_TAG result.
				TagPostActivity.toPostTag.clear();
				TagPostActivity.toPostTag=null;
			}
			break;
		case TO_THINGNAME:
			handlerThingName(data);
			break;
		}
	}

	private void handlerThingName(Intent data) {
		if (data != null) {
			String thingName = data.getStringExtra(THING_NAME);
			view.setThingName(thingName);
		}
	}

	private void handlerPhoto(Intent data, int resultCode) {

		// A cancelled capture closes the activity, except on the model matched by
		// GlobalConst.I9100, where the path lookup still runs.
		if (!Build.MODEL.equals(GlobalConst.I9100) && resultCode == Activity.RESULT_CANCELED) {

			finish();
			return;
		}

		String[] proj = { MediaStore.Images.Media.DATA };
		// Looks up the file path stored for the MediaStore row the camera wrote to; a null path
		// closes the activity.
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor
				.getString(actual_image_column_index);
		if (img_path == null) {
			finish();
			return;
		}
		// The placeholder layout is replaced by a fresh PostView, and its tag container and tag
		// button are kept for TO_TAG results.
		mainView.removeAllViews();
		view = (PostView) getLayoutInflater().inflate(R.layout.post_create,
				null);
		Log.i(view);

		
		postCreateTagContent=view.getTagView();
		tagButton=view.getPostCreateButton();

		view.setContext(this);
		view.setPhoto(img_path);
		mainView.addView(view);

	}

	@Override
	protected void onPause() {
		Log.i(view);
		if (isToCameraAgain) {
			SharedPreferences.Editor editor = GlobalVariable
					.getSharedPreferences().edit();
			// Saved only when a retake is in progress, so that onResume can put the text back.
			editor.putString("postName", (String) view.getPostName());
			editor.putString("postContent", (String) view.getPostContent());
			editor.commit();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (isToCameraAgain) {
			// Missing keys give empty strings; the flag is cleared so the restore happens only
			// once.
			view.setPostName(GlobalVariable.getSharedPreferences().getString(
					"postName", ""));
			view.setPostContent(GlobalVariable.getSharedPreferences()
					.getString("postContent", ""));
			isToCameraAgain = false;
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		Log.i();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void handlerTAG(Intent data) {
		if (data != null) {
			String tag = data.getStringExtra("tag");
		}

	}

	private void handlerLocation(Intent data) {
		if (data != null) {
			String locationName = data.getStringExtra("locationName");
			view.setLocation(locationName);
		}
	}

	private void handlerAtPerson(Intent data) {

		if (data != null) {
			String userName = data.getStringExtra("userName");

			Log.i(userName);
			view.setAtUserName(userName);
		}
	}

	/**
	 * Opens MainActivity with a fade and closes this screen.
	 */
	public void toMainActivity() {
		startActivity(new Intent(this, MainActivity.class));
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		finish();
	}

	public void onBackPressed() {

		super.onBackPressed();
		finish();
	}

	public void setToCameraAgain(boolean b) {
		isToCameraAgain = b;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isOpenCamera = false;
		Log.i();
	}

}
