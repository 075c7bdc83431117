/*
 * Check-in screen reached from the camera, typically after a barcode scan. When a code was
 * supplied, a background task asks UserScanApi whether a thing with that code exists. It then
 * fills in that thing's name, or shows the code behind a fixed prefix that marks a new thing.
 * Either button sets the have/want mode and publishes a post whose thing name has that prefix
 * removed.
 */
package com.velvaza.dibits.main.Checkin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.pool.PostCache;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.util.Tools;
import com.velvaza.dibits2.client.api.user.UserScanApi;
import com.velvaza.dibits2.client.entity.post.PublishPost;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.thing.TinyThing;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

public class CheckInByScanActivity extends AbsCheckInActivity {
	/**
	 * Set by each button just before RunTask, so doTaskInBackground picks the matching type code.
	 */
	private boolean isIhave=false;
	private Integer dibitsId;
	/**
	 * Written by the background lookup and read in onPostExecute; null means no known thing.
	 */
	private TinyThing resultTing;
	/**
	 * Marks a name built from the code alone; getThingName strips it before publishing.
	 */
	private static final String NEW_THING_PREFIX = "新物品:";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		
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
		iHaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isIhave=true;
				RunTask();
			}
		});
		iWantButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isIhave=false;
				RunTask();
			}
		});
		
		// Without a code, as on the camera photo path, no lookup runs and the name field stays
		// editable.
		if (code != null) {
			Tools.WouLaProgressDialog.showProgressDialog(R.string.loadingbar_loadpage);
			new CheckNewThingTask().execute();
		}
	}

	// 根据扫描到的code查询是否已有该物品
	private class CheckNewThingTask extends AsyncTask<Void, Boolean, Void> {
		@Override
		protected void onProgressUpdate(Boolean... values) {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A lookup failure is only logged, which leaves resultTing null so the code is
				// treated as a new thing.
				resultTing = UserScanApi.scanBarcode(UserAgent.getCurrentUser().getID(), code);
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A known thing fixes the name and locks the field. A new one keeps the field tappable
			// so the user can pick a name.
			if (resultTing != null) {
				thingNameTextView.setText(resultTing.getThingName());
				thingNameTextView.setClickable(false);
			} else {
				thingNameTextView.setText(NEW_THING_PREFIX + code);
			}

			// Closes the dialog opened in onCreate before execute.
			Tools.WouLaProgressDialog.cancelProgressDialog();
		}
	}

	/**
	 * Returns the displayed name without the prefix, so "新物品:6901234" becomes "6901234". A name
	 * chosen later through the picker is returned as is.
	 */
	private String getThingName() {
		String name = thingNameTextView.getText().toString();
		if (name.startsWith(NEW_THING_PREFIX)) {
			return name.substring(NEW_THING_PREFIX.length());
		}
		return name;
	}

	@Override
	protected void doTaskInBackground() {
		if (isIhave) {
			// Sends the thing name rather than an id, with 1100 for have and 1200 for want.
			PublishPost publishPost = new PublishPost(
					(short) 1100, getThingName(), checkinContent.getText()
							.toString(), lat, lon);
			publishPost.putCode(code);
			publishPost.putPhotoURL(mPhotoUrl);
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
					(short) 1200, getThingName(), checkinContent.getText()
							.toString(), lat, lon);
			publishPost.putCode(code);
			publishPost.putPhotoURL(mPhotoUrl);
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
		// A non-zero id is toasted and closes the screen; 0 leaves the form open.
		if (dibitsId.intValue() != 0) {
			Tools.toastInfo(dibitsId.toString());
			finish();
		}
	}

}
