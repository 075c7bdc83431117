/*
 * Backs a screen for composing and publishing a post that has a name, text, a camera photo, tags,
 * an optional location and @-mentions. Click handlers open the camera or helper activities through
 * `activity.startActivityForResult`, and the owning `PostCreateActivity` feeds their results back
 * through the `set*` methods. The post, the photo and `tagList` are then shared state read by
 * `PublishPostTask`. `setContext` must be called before any click handler, because every handler
 * goes through `activity`. Publishing first runs `validateInput`, then sends the post and the
 * photo as PNG bytes on a background thread, and the activity is finished only when the server
 * returns a positive result.
 */
package com.velvaza.dibits.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.Image.ImageUtil;
import com.velvaza.dibits.data.GlobalConst;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.developtools.Log;
import com.velvaza.dibits.main.AtPersonListActivity;
import com.velvaza.dibits.main.PostCreateActivity;
import com.velvaza.dibits.main.PostCreateLocationActivity;
import com.velvaza.dibits.main.PostNameActivity;
import com.velvaza.dibits.main.TagPostActivity;
import com.velvaza.dibits.util.Tools;
import com.velvaza.dibits.view.item.ViewProperty;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.entity.post.PublishPost;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class PostView extends BaseLinearLayoutView {

	private EditText postName;
	private EditText postCreateContent;
	private TextView postCreateActivity;
	private ImageView postCreateLocationIcon;
	private TextView postCreateLocation;
	private Button toCamera;
	private ImageView postCreatePhoto;
	private Button postCreateCancel;
	private Button postCreateTag;
	private ImageView postCreateWant;
	private ImageView postCreateHave;
	private ImageView postCreateAt;
	private LinearLayout postCreateTagContent;
	private PostCreateActivity activity;
	private Bitmap currentBitmap;
	/**
	 * Static, so the last constructed instance sets `photoWidth` for all instances. `photoHeight`
	 * is never assigned here.
	 */
	private static int photoHeight, photoWidth;
	/**
	 * Lazily computed by the first `onMeasure` and then reused, so later layout passes keep that
	 * first value.
	 */
	private Integer height;
	
	/**
	 * Tags chosen on the tag screen, installed by `setTags`. It may be null until then.
	 */
	private ArrayList<Tag> tagList;

	public PostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int density = GlobalVariable.getDensity();
		
		// Every branch, including the default, sets `photoWidth` to a third of the screen width.
		// On a 720-pixel-wide screen it becomes 240.
		switch (density) {
		case DisplayMetrics.DENSITY_MEDIUM:
			photoWidth = GlobalVariable._ScreenWidth / 3;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			photoWidth = GlobalVariable._ScreenWidth / 3;
			break;
		case DisplayMetrics.DENSITY_LOW:
		default:
			photoWidth = GlobalVariable._ScreenWidth / 3;
			break;
		}
		
		Log.i();
	}

	public void onClick_toCamera(View v) {
		Intent takephoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takephoto.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		// Inserting an empty MediaStore row yields a content URI the camera can write its
		// full-size image into through `EXTRA_OUTPUT`.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "tempPhoto");  
		values.put(MediaStore.Images.Media.DESCRIPTION, "Image prise via XXX :)");
		Uri uri = GlobalVariable.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The URI is stored on the activity so its result handler for request code 2 can locate
		// the captured image.
		activity.uri = uri;
		takephoto.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(takephoto, 2);
		activity.overridePendingTransition(
				android.R.anim.fade_in,
				android.R.anim.fade_out);
		
		activity.setToCameraAgain(true);
	}
	
	public void onClick_postCreateLocationIcon(View v) {
		// Request code 4. The chosen place comes back to the activity and is expected to reach
		// `setLocation`.
		activity.startActivityForResult(new Intent(activity, PostCreateLocationActivity.class), 4);
		Log.i();
	}
	
	public void onClick_postCreateCancel(View v) {
		activity.finish();
	}
	
	public void onClick_postCreateTag(View v) {
		Intent intent = new Intent(activity, TagPostActivity.class);
		
		String thingName = postName.getText().toString();
		// `toString` on the editor text never yields null, so only the length check matters.
		if(thingName != null && thingName.length() != 0) {
			intent.putExtra("thingName", thingName);
		}
		
		// The current tags are handed over through a static field instead of the intent, and it is
		// never left null. An empty list is passed when no tags are set yet.
		if(tagList != null){
			TagPostActivity.toPostTag = tagList;
		} else {
			TagPostActivity.toPostTag = new ArrayList<Tag>();
		}
		
		activity.startActivityForResult(intent, 5);
	}
	
	public Button getPostCreateButton() {
		return postCreateTag;
	}
	
	public void onClick_postCreateWant(View v) {
		if(validateInput()) {
			// Type code 1200 is sent for the "want" button, and `onClick_postCreateHave` sends
			// 1100. Both are passed as the first argument to `PublishPost`.
			Short[] types = {(short) 1200};
			new PublishPostTask().execute(types);
		}
	}
	
	class PublishPostTask extends AsyncTask<Short, Boolean, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Tools.WouLaProgressDialog.showProgressDialog(R.string.post_publishing);
		}
		
		@Override
		protected Integer doInBackground(Short... type)
		{
			// With no known location both coordinate arguments are null. Otherwise the two array
			// entries go into `PublishPost` in reverse index order: index 1 first, then index 0.
			Double[] locations = GlobalVariable.getLocation();
			PublishPost post;
			if(locations == null) {
				post = new PublishPost(type[0], postName.getText().toString(), postCreateContent.getText().toString(), null, null);
			} else {
				post = new PublishPost(type[0], postName.getText().toString(), postCreateContent.getText().toString(), locations[1], locations[0]);
			}
			post.setTags(tagList);
			
			UserAgent user = UserAgent.getCurrentUser();
			
			// Reads the bitmap currently shown in the photo view, the one `LoadBitmapTask`
			// installed, rather than reloading the file.
			Bitmap image = ((BitmapDrawable)postCreatePhoto.getDrawable()).getBitmap();
			Integer reslut = null;
			try {
				reslut = PostApi.publishState(Integer.valueOf(user.getID()), user.getEmail(), user.getPWD(), post, Bitmap2Bytes(image));
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
			}
			return reslut;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			Tools.WouLaProgressDialog.cancelProgressDialog();
			// Only a positive server result counts as success. Null, zero or negative results
			// leave the screen open without a message.
			if(result != null && result > 0){
				Toast.makeText(GlobalVariable.getActivity(), R.string.publish_post_success, 0).show();
				activity.finish();
			}
		}
	}
    
    //图片数据转为byte数组
    public static byte[] Bitmap2Bytes(Bitmap bm){
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
    	return baos.toByteArray();
    }
    
    public void onClick_postCreateAt(View v) {
		// Request code 3. The picked user name is expected to come back through `setAtUserName`.
		activity.startActivityForResult(new Intent(activity, AtPersonListActivity.class), 3);
		Log.i();
    }
    
    public boolean validateInput() {
    	boolean ready = true;
    	String postName = this.postName.getText().toString();
    	String postCreateContent = this.postCreateContent.getText().toString();
    	
    	// The photo is checked only when the name is present, so at most one toast is shown per
    	// attempt, and the name error wins.
    	if(postName == null || postName.length() == 0){
    		ready = false;
    		Toast.makeText(GlobalVariable.getActivity(), R.string.please_give_name, Toast.LENGTH_SHORT).show(); 
    	} else {
    		Bitmap image = ((BitmapDrawable)postCreatePhoto.getDrawable()).getBitmap();
    		if(image ==null || image.getWidth() == 0 || image.getHeight() == 0){
    			ready = false;
    			Toast.makeText(GlobalVariable.getActivity(), R.string.please_capture_photo, Toast.LENGTH_SHORT).show(); 
    		}
    	}
    	
    	return ready;
    }
    
    public void onClick_postCreateHave(View v) {
		if(validateInput()) {
			Short[] types = {(short) 1100};
			new PublishPostTask().execute(types);
		}
    }
    
    
    public void onClick_postName(View v) {
		activity.startActivityForResult(new Intent(activity, PostNameActivity.class), 6);
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
		// The right padding equals `photoWidth`, the same width the photo view is capped at in
		// `LoadBitmapTask`.
		postCreateContent.setPadding(ImageUtil.dpToPx(5), ImageUtil.dpToPx(5), photoWidth, 0);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
		Log.i("w = " + w);
		Log.i("h = " + h);
		Log.i("oldw = " + oldw);
		Log.i("oldh" + oldh);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	if(height == null) {
    		// Screen height minus the heights of the camera button, name field, "have" button and
    		// tag button. It is computed once because `height` is cached after the first measure.
    		height = GlobalVariable._ScreenHeight - toCamera.getHeight() - postName.getHeight() - postCreateHave.getHeight() - postCreateTag.getHeight();
    	}
    	
    	Log.i();
    	Log.i(height);
    	
    	// A further fixed 350 pixels is subtracted on every measure pass.
    	postCreateContent.setHeight(height - 350);
    }
    
    @Override
    protected HashMap<String, ViewProperty> initViewProperty() {
    	HashMap<String, ViewProperty> properties = new HashMap<String, ViewProperty>();
    	// Keys match this class's field names. Every entry marked true has a matching `onClick_`
    	// handler here, and none of the false ones do.
    	properties.put("toCamera", new ViewProperty(true));
    	properties.put("postCreateLocationIcon", new ViewProperty(true));
    	properties.put("postCreateCancel", new ViewProperty(true));
    	properties.put("postCreateTag", new ViewProperty(true));
    	properties.put("postCreateWant", new ViewProperty(true));
    	properties.put("postCreateHave", new ViewProperty(true));
    	properties.put("postCreateAt", new ViewProperty(true));
    	properties.put("postName", new ViewProperty(true));
    	
    	properties.put("postCreateActivity", new ViewProperty(false));
    	properties.put("postCreateLocation", new ViewProperty(false));
    	properties.put("postCreateTagContent", new ViewProperty(false));
    	properties.put("postCreatePhoto", new ViewProperty(false));
    	properties.put("postCreateContent", new ViewProperty(false));
    	
    	return properties;
    }
	
	public void setPhoto(String data) {
		new LoadBitmapTask().execute(data);
    }
	
	private class LoadBitmapTask extends AsyncTask<String, Boolean, Bitmap> {
    	
		@Override
		protected Bitmap doInBackground(String... afile) {
			try {

				File file = new File(afile[0]);
				
				// `File.length` returns 0 both for an empty file and for one that does not exist,
				// and either case falls back to the newest file in the system photo folder.
				if(file.length() == 0)
					file = getLastModifyFile();

				Bitmap raBitmap = ImageUtil.decodeBitmap(file.getAbsolutePath(), 2);
				
				Bitmap scaledBitmap = scaleBitmap(raBitmap);

                // Rotation is taken from the image file, with a separate degree lookup on devices
                // whose model string contains "HTC".
                if(Build.MODEL.contains("HTC")) {
                	scaledBitmap = ImageUtil.rotateBitmap(scaledBitmap,
                			ImageUtil.getDegreeForTakePictureForHTC(file));
                } else {
                	scaledBitmap = ImageUtil.rotateBitmap(scaledBitmap,
                			ImageUtil.getDegreeForTakePicture(file));
                }
                
				SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(scaledBitmap);
				return softRef.get();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Any failure while decoding, scaling or rotating ends here, and `onPostExecute` then
			// receives null.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			BitmapDrawable bmd = new BitmapDrawable(result);
			// The width cap keeps the photo inside the right padding reserved on the content
			// editor in `onFinishInflate`.
			postCreatePhoto.setMaxWidth(PostView.photoWidth);
			postCreatePhoto.setImageDrawable(bmd);
		}
	}
	
	public Bitmap scaleBitmap(Bitmap raBitmap) {
		int height = raBitmap.getHeight();
		int width = raBitmap.getWidth();

		int max = Math.max(height, width);
		
		int newHeight, newWidth;

		// The longer side is scaled to `GlobalConst.postPhotoLength` and the shorter side keeps
		// the aspect ratio with integer division. A 3000×2000 image gets width equal to
		// `postPhotoLength` and height two thirds of it. A square image takes the else branch.
		if (height < width) {
			newWidth = GlobalConst.postPhotoLength;
			newHeight = newWidth * height / width;
		} else {
			newHeight = GlobalConst.postPhotoLength;
			newWidth = newHeight * width / height;
		}

		Bitmap scalBitmap = ImageUtil.scaleBitmap(raBitmap, newWidth, newHeight);
		if(raBitmap.isRecycled()) {
			raBitmap.recycle();
			System.gc();
		}
		return scalBitmap;
	}
	
	public void setContext(PostCreateActivity context) {
		this.activity = context;
	}
	
	public File getLastModifyFile()
	{
		// Picks the file with the largest `lastModified` time. It returns null when the folder has
		// no files or every timestamp is 0, and on equal timestamps the first one listed wins.
		File f = new File(GlobalConst.SYSTEM_PHOTO_PATH);
		File[] list = f.listFiles();
		
		long max = 0;
		
		File lasFile = null;
		for (File tempFile : list)
		{
			long temp = tempFile.lastModified();
			if(temp > max)
			{
				lasFile = tempFile;
				max = temp;
			}
		}
		
		return lasFile;
	}
	
	public void setAtUserName(String userName) {
		// This is a plain substring test, so a name already appearing anywhere in the text, even
		// inside another word, is not appended again.
		if(!this.postCreateContent.getText().toString().contains(userName))
			this.postCreateContent.append("@" + userName + " ");
	}
	
	public void setLocation(String location) {
		// A null location leaves the icon and label as they were.
		if(location != null) {
			postCreateLocationIcon.setImageResource(R.drawable.location_on);
			postCreateLocation.setVisibility(View.VISIBLE);
			postCreateLocation.setText(location);
		}
	}
	
	public void setThingName(String thingName) {
		postName.setText(thingName);
	}

	/**
	 * Returned as `Serializable` so it can be saved and later restored through `setPostName`. That
	 * setter casts back to `String`, so any other type throws `ClassCastException`.
	 */
	public Serializable getPostName()
	{
		return postName.getText().toString();
	}
	
	public Serializable getPostContent()
	{
		return postCreateContent.getText().toString();
	}

	public void setPostName(Serializable object)
	{
		postName.setText((String)object);
	}
	
	public void setPostContent(Serializable object)
	{
		postCreateContent.setText((String)object);
	}
	
	public LinearLayout getTagView() {
		return postCreateTagContent;
	}
	
	public void setTags(ArrayList<Tag> tagList) {
		this.tagList = tagList;
	}
}
