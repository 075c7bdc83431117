/*
 * Runs a full-screen camera screen that captures a photo or takes one picked from the gallery,
 * writes scaled JPEG copies to a storage folder, and returns their paths to the caller in the
 * result intent. onResume opens the camera through initCamera, and the surface callback starts the
 * preview. A touch starts autofocus, and the accelerometer listener picks the button icons. A
 * capture goes through photoCallback to a worker thread running onPictureTake and savePhoto. A
 * gallery pick goes through onActivityResult to a worker thread running savePhoto(String) and
 * savePhotoSmall(String). Worker threads store the output paths in shared fields and post message
 * codes to the handler, which updates views, shows dialogs and finishes on the main thread.
 */
package com.velvaza.dibits.main.post;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.WoulaActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A boolean extra under POST_PHOTO_NOT_SMALL_URL turns off thumbnail creation, so the result then
 * carries only the big path.
 */
public class CameraHomeActivity extends WoulaActivity {
	public static final String LogTag = "woula.camera";
	/**
	 * Request code for the gallery pick; onActivityResult acts only on this code.
	 */
	public static final int RESULT_FOR_PHOTO = 1;

	/**
	 * Keys for the result extras holding the two output paths, plus the key of the incoming extra
	 * that suppresses the thumbnail.
	 */
	public static final String POST_PHOTO_BIG_URL = "post_photo_big_url";
	public static final String POST_PHOTO_SMALL_URL = "post_photo_small_url";
	public static final String POST_PHOTO_NOT_SMALL_URL = "post_photo_not_small_url";

	public static final int CAMERA_TYPE_NEW_FROM_POST = 0;// 从发表界面发起的新拍摄
	public static final int CAMERA_TYPE_AGAIN_FROM_POST = 1;// 从发表界面发起的重新拍摄
	public static final int CAMERA_TYPE_NEW_FROM_THING = 2;// 从话题详情界面发起的新拍摄

	/**
	 * Set by the save methods on worker threads and read by the handler's PHOTO_IS_OK case; each
	 * stays null until its save finishes.
	 */
	public String post_photo_big_url = null;
	public String post_photo_small_url = null;
	private boolean post_photo_not_small_url = false;

	private SurfaceView preview = null;
	private SurfaceHolder previewHolder = null;
	private Camera camera = null;
	/**
	 * True only after startPreview succeeded in surfaceChanged; every teardown path checks it
	 * before calling stopPreview.
	 */
	private boolean inPreview = false;

	private ImageView autoFocusView = null;
	private View takePictureView = null;
	private View takePhotoView = null;

	/**
	 * Written by the sensor listener and read at capture time; onPictureTake rotates the image by
	 * 90 degrees only when this is orientation_0.
	 */
	private int orientation = 0;
	public static final int orientation_0 = 0;
	public static final int orientation_1 = 1;
	public static final int orientation_2 = 2;
	public static final int orientation_3 = 3;

	private AutoFocusOnTouchListener autoFocusOnTouchListener = new AutoFocusOnTouchListener();
	private SensorManager sensorMgr;
	/**
	 * values[0] and values[1] are gravity along the device's x and y axes. A reading of x = -7
	 * counts as landscape with icon variant 3, and x = 2, y = -8 counts as portrait with variant
	 * 2.
	 */
	private SensorEventListener lsn = new SensorEventListener() {
		public void onSensorChanged(SensorEvent e) {
			float x = e.values[0];
			float y = e.values[1];
			// A magnitude above 5 on the x axis means the device is held sideways; anything else
			// counts as portrait.
			if (x > 5.0 || x < -5.0) {
				if (orientation != orientation_1) {
					Log.e(LogTag, "Landscape");
				}
				orientation = orientation_1;
				if (x < 0.0) {
					// Drawable resource ids are sent as message codes, and the handler's drawable
					// cases apply them as button backgrounds.
					handler.sendEmptyMessage(R.drawable.camera_icon_orientation_3);
					handler.sendEmptyMessage(R.drawable.camera_home_photo_3);
				} else {
					handler.sendEmptyMessage(R.drawable.camera_icon_orientation_1);
					handler.sendEmptyMessage(R.drawable.camera_home_photo_1);
				}
			} else {
				if (orientation != orientation_0) {
					Log.e(LogTag, "Portrait");
				}
				orientation = orientation_0;
				if (y < 0.0) {
					handler.sendEmptyMessage(R.drawable.camera_icon_orientation_2);
					handler.sendEmptyMessage(R.drawable.camera_home_photo_2);
				} else {
					handler.sendEmptyMessage(R.drawable.camera_icon_orientation_0);
					handler.sendEmptyMessage(R.drawable.camera_home_photo_0);
				}
			}
		}

		public void onAccuracyChanged(Sensor s, int accuracy) {
		}
	};

	/**
	 * Set once a gallery image is accepted, so the onResume that follows onActivityResult does not
	 * reopen the camera while the worker thread finishes.
	 */
	private boolean isBackFromPhotoAndSuccess = false;

	/**
	 * Small message codes for the handler; generated drawable ids are large values, so they never
	 * match these.
	 */
	public static final int AUTOFOCUS_HIDE = 0;
	public static final int PHOTO_IS_BAD = 2;
	public static final int PHOTO_IS_OK = 3;
	public static final int PHOTO_IS_MSG = 4;
	public static final int PHOTO_IS_MSG_1 = 5;
	/**
	 * Created during construction on the main thread, so handleMessage runs there even when worker
	 * threads post to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTOFOCUS_HIDE:// hide the focus view
				autoFocusView.setVisibility(View.GONE);
				break;
			// Finishes without calling setResult, so the caller receives the default canceled
			// result.
			case PHOTO_IS_BAD:
				hideProgressBar();
				takePictureView.setEnabled(true);
				Toast.makeText(CameraHomeActivity.this, "图片处理失败，请重试！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			// The small path is added only when a thumbnail was requested; it may still be null if
			// making the thumbnail failed.
			case PHOTO_IS_OK:
				hideProgressBar();
				takePictureView.setEnabled(true);
				Intent intent = new Intent();
				intent.putExtra(POST_PHOTO_BIG_URL, post_photo_big_url);
				if (!post_photo_not_small_url) {
					intent.putExtra(POST_PHOTO_SMALL_URL, post_photo_small_url);
				}
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			// Sent when onPictureTake throws; "retake" reopens the camera, and "give up" cancels
			// and leaves through back.
			case PHOTO_IS_MSG:
				hideProgressBar();
				takePictureView.setEnabled(true);
				new AlertDialog.Builder(CameraHomeActivity.this)
						.setTitle("提示")
						.setMessage("处理图片失败，很抱歉，是否重拍或选取图片？")
						.setPositiveButton("重拍", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								initCamera();
							}
						})
						.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								setResult(Activity.RESULT_CANCELED);
								back(null);
							}
						})
						.show();
				break;
			// Sent when decoding worked only with subsampling; "continue" posts PHOTO_IS_OK and
			// returns the files already saved.
			case PHOTO_IS_MSG_1:
				try {
					new AlertDialog.Builder(CameraHomeActivity.this)
							.setTitle("提示")
							.setMessage("处理图片发生警告，很抱歉，是否重拍或选取图片？")
							.setPositiveButton("重拍", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									initCamera();
								}
							})
							.setNegativeButton("继续", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									handler.sendEmptyMessage(PHOTO_IS_OK);
								}
							})
							.show();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			case R.drawable.camera_icon_orientation_0:
			case R.drawable.camera_icon_orientation_1:
			case R.drawable.camera_icon_orientation_2:
			case R.drawable.camera_icon_orientation_3:
				takePictureView.setBackgroundResource(msg.what);
				break;
			case R.drawable.camera_home_photo_0:
			case R.drawable.camera_home_photo_1:
			case R.drawable.camera_home_photo_2:
			case R.drawable.camera_home_photo_3:
				takePhotoView.setBackgroundResource(msg.what);
				break;
			}
		}
	};

	/**
	 * Builds the window and views only; the camera is opened later in onResume and released in
	 * onPause.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_home_view);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		MobclickAgent.onEvent(this, "Photo_Camera", "enterPage");
		GlobalVariable.setActivity(this);
		hideProgressBar();

		try {
			post_photo_not_small_url = getIntent().getBooleanExtra(POST_PHOTO_NOT_SMALL_URL, false);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		preview = (SurfaceView) findViewById(R.id.surface);
		autoFocusView = (ImageView) findViewById(R.id.autoFocusView);
		takePictureView = findViewById(R.id.takePictureView);
		takePhotoView = findViewById(R.id.takePhotoView);
		preview.setOnTouchListener(autoFocusOnTouchListener);
		previewHolder = preview.getHolder();
		previewHolder.addCallback(surfaceCallback);
		// Legacy surface type that older Android versions need for camera preview.
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		Toast.makeText(this, "随意点击进行让相机对焦后再拍摄的照片效果更佳！", Toast.LENGTH_LONG).show();
		
		// consume clicks on the progress overlay
		findViewById(R.id.apiProgressBarView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//do nothing
			}
		});
	}

	/**
	 * Resolves the picked content URI to a file path through the MediaStore DATA column. A null
	 * cursor does nothing, and an empty path only shows a toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_FOR_PHOTO:
			if (resultCode == RESULT_OK) {
				try {
					Uri originalUri = data.getData();
					ContentResolver cr = getContentResolver();
					String[] columns = new String[] { Images.Media.DATA };
					Cursor c = cr.query(originalUri, columns, null, null, null);
					if (c != null) {
						c.moveToFirst();
						final String imgFilePath = c.getString(0);
						c.close();
						if (imgFilePath == null || imgFilePath.length() == 0) {
							Log.e(LogTag, "takePhoto error ...  ");
							Toast.makeText(this, "获取图片失败!", Toast.LENGTH_SHORT).show();
						} else {
							Log.e(LogTag, "takePhoto: " + imgFilePath);
							showProgressBar();
							new Thread() {
								@Override
								public void run() {
									try {
										// Cleared first so that a failed save leaves big null,
										// which sends PHOTO_IS_BAD. For example, an unreadable
										// file reports zero bounds, so no path is set.
										post_photo_big_url = null;
										post_photo_small_url = null;
										savePhoto(imgFilePath);
										if (!post_photo_not_small_url) {
											savePhotoSmall(imgFilePath);
										}
										handler.sendEmptyMessage(post_photo_big_url != null ? PHOTO_IS_OK : PHOTO_IS_BAD);
									} catch (Throwable e) {
										e.printStackTrace();
										handler.sendEmptyMessage(PHOTO_IS_BAD);
									}
								}
							}.start();

							// Set on the main thread right after the worker starts, and before the
							// onResume that follows.
							isBackFromPhotoAndSuccess = true;
						}
					}
				} catch (Throwable e) {
					handler.sendEmptyMessage(PHOTO_IS_BAD);
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * 从相册获取照片
	 * 
	 * @param v
	 */
	public void takePhoto(View v) {
		// Releases the camera and the sensor before the gallery opens. If the pick is canceled,
		// the flag stays false and onResume reopens the camera.
		if (inPreview) {
			camera.stopPreview();
		}
		if (sensorMgr != null) {
			sensorMgr.unregisterListener(lsn);
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
		inPreview = false;

		Log.e(LogTag, "takePhoto");
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.setType("image/*");
		startActivityForResult(intent, RESULT_FOR_PHOTO);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * 拍摄照片
	 * 
	 * @param v
	 */
	public void takePicture(View v) {
		// The shutter stays disabled until a handler message or the catch below re-enables it. The
		// JPEG callback slot receives the compressed bytes.
		takePictureView.setEnabled(false);
		try {
			if (camera != null) {
				showProgressBar();
				camera.takePicture(null, null, photoCallback);
			}
		} catch (Throwable e) {
			takePictureView.setEnabled(true);
			Toast.makeText(this, "拍照失败，很抱歉！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		// Uses the same teardown as onPause before finishing, so the camera is released even if
		// onPause comes later.
		if (inPreview) {
			camera.stopPreview();
		}
		if (sensorMgr != null) {
			sensorMgr.unregisterListener(lsn);
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
		inPreview = false;
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isBackFromPhotoAndSuccess) {
			initCamera();
		}
	}

	private class AutoFocusOnTouchListener implements View.OnTouchListener {

		/**
		 * Shows the unfocused icon and starts autofocus. It returns false, so the touch is not
		 * consumed.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			try {
				if (camera != null) {
					autoFocusView.setVisibility(View.VISIBLE);
					autoFocusView.setImageResource(R.drawable.camera_home_autofocus_normal);
					camera.autoFocus(autoFocusCallback);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return false;
		}

	}

	/**
	 * Camera.open() opens the first back-facing camera, and any failure ends in a toast. The width
	 * and height passed to getBestPictureSize are not read.
	 */
	private void initCamera() {
		try {
			camera = Camera.open();
			Parameters parameters = camera.getParameters();
			Size size = getBestPictureSize(0, 0, parameters);
			if (size != null) {
				// Height and width are passed in swapped order, which matches the 90-degree
				// display rotation set next.
				previewHolder.setFixedSize(size.height, size.width);
			}
			camera.setDisplayOrientation(90);
			// When the surface already exists, the holder will not fire its callbacks again, so
			// they are called directly to attach and start the preview.
			if (previewHolder.getSurface() != null && previewHolder.getSurface().isValid()) {
				surfaceCallback.surfaceCreated(previewHolder);
				surfaceCallback.surfaceChanged(previewHolder, PixelFormat.JPEG, preview.getWidth(), preview.getHeight());
			}
			// Registered at game rate, so the orientation tracks the device until capture or
			// teardown.
			Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorMgr.registerListener(lsn, sensor, SensorManager.SENSOR_DELAY_GAME);
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(LogTag, "camera open error.");
			Toast.makeText(this, "相机开启失败，很抱歉，这种情况可能需要重启手机！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPause() {
		// Stops the preview, unregisters the sensor and releases the camera before the activity
		// leaves the foreground.
		if (inPreview) {
			camera.stopPreview();
		}
		if (sensorMgr != null) {
			sensorMgr.unregisterListener(lsn);
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
		inPreview = false;
		super.onPause();
	}

	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		// Binds the camera to the surface. On failure it releases the camera and shows the error
		// text.
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				if (camera != null) {
					camera.setPreviewDisplay(previewHolder);
				}
			} catch (Throwable t) {
				try {
					if (camera != null) {
						camera.release();
						camera = null;
					}
					Log.e(LogTag, "Exception in setPreviewDisplay()", t);
					Toast.makeText(CameraHomeActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		// Sets the JPEG format and a capped picture size, then starts the preview and one
		// autofocus pass. Any failure releases the camera.
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			try {
				try {
					if (camera != null) {
						Parameters parameters = camera.getParameters();
						parameters.setPictureFormat(PixelFormat.JPEG);
						Size size = getBestPictureSize(width, height, parameters);
						if (size != null) {
							Log.e(LogTag, "PictureSize: " + size.width + " x " + size.height);
							parameters.setPictureSize(size.width, size.height);
						}
						camera.setParameters(parameters);
						camera.startPreview();
						
						camera.autoFocus(autoFocusCallback);
						inPreview = true;
					}
				} catch (Throwable e) {
					if (camera != null) {
						camera.release();
						camera = null;
					}
					e.printStackTrace();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// Stops and releases the camera when the surface goes away.
		public void surfaceDestroyed(SurfaceHolder holder) {
			try {
				if (camera != null) {
					if (inPreview) {
						camera.stopPreview();
					}
					inPreview = false;
					if (camera != null) {
						camera.release();
						camera = null;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * autoFocus 自动聚焦
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		// Success shows the focused icon and hides it after 1500 ms. Failure hides the icon after
		// 500 ms.
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				autoFocusView.setImageResource(R.drawable.camera_home_autofocus_selected);
				handler.sendEmptyMessageDelayed(AUTOFOCUS_HIDE, 1500);
			} else {
				handler.sendEmptyMessageDelayed(AUTOFOCUS_HIDE, 500);
			}
			Log.e(LogTag, "onAutoFocus: " + success);
		}
	};

	/**
	 * Upper bound in pixels for each side of the big photo.
	 */
	public static final int MaxPhotoSize = 1280;

	/**
	 * 拍照回调
	 */
	private Camera.PictureCallback photoCallback = new Camera.PictureCallback() {
		// Stopping the sensor here freezes the orientation read at capture. Decoding and saving
		// run on a new thread, which then releases the camera.
		public void onPictureTaken(final byte[] data, final Camera c) {
			try {
				c.stopPreview();
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
			try {
				if (sensorMgr != null) {
					sensorMgr.unregisterListener(lsn);
				}
			} catch (Throwable e1) {
				e1.printStackTrace();
			}

			new Thread() {
				@Override
				public void run() {
					Log.e(LogTag, "takePicture start ...");
					try {
						onPictureTake(data, c);
	
						inPreview = false;
						if (camera != null) {
							camera.release();
							camera = null;
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					Log.e(LogTag, "takePicture end ...");
				}
			}.start();
		}
	};

	/**
	 * Multiplier on the 120 x 166 thumbnail box, giving 240 x 332 for portrait images and 332 x
	 * 240 for landscape ones.
	 */
	private int rate = 2;

	/**
	 * Among supported sizes with both sides at most 1280, it keeps the first one found. A later
	 * size replaces it only when that size's width exceeds both the current width and height. For
	 * example, 640x480 gives way to 1280x960, but 1280x720 is kept over 1024x768. It returns null
	 * when no size fits.
	 */
	private Size getBestPictureSize(int width, int height, Parameters parameters) {
		Size result = null;
		for (Size size : parameters.getSupportedPictureSizes()) {
			if (size.width <= MaxPhotoSize && size.height <= MaxPhotoSize) {// 上限尺寸
				if (result == null) {
					result = size;
				} else {
					if (result.width < size.width) {
						if(result.width < size.height){
							result = size;							
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the supported preview size with the largest area that fits inside width x height, or
	 * null if none fits.
	 */
	public Size getBestPreviewSize(int width, int height, Parameters parameters) {
		Size result = null;
		for (Size size : parameters.getSupportedPreviewSizes()) {
			if (size.width <= width && size.height <= height) {
				if (result == null) {
					result = size;
				} else {
					int resultArea = result.width * result.height;
					int newArea = size.width * size.height;
					if (newArea > resultArea) {
						result = size;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Decodes with inSampleSize 1, 2 and then 3, moving on after a null result or a thrown error
	 * such as running out of memory. If all three fail, the thrown NullPointerException ends in
	 * PHOTO_IS_MSG.
	 */
	public void onPictureTake(byte[] data, Camera camera) {
		try {
			Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;

			Bitmap tmp = null;
			while (tmp == null && options.inSampleSize <= 3) {//尝试3次，避免拍摄失败
				try {
					tmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				if (tmp == null) {
					options.inSampleSize++;
				}
			}
			if (tmp == null) {
				throw new NullPointerException();
			}

			Log.e(LogTag, "orientation: " + orientation);

			Bitmap bmp = null;
			// The camera image is rotated 90 degrees for portrait holding; in landscape it is kept
			// as decoded.
			if (orientation == orientation_0) {
				Log.e(LogTag, "rotate 90 ...");
				Matrix matrix = new Matrix();
				matrix.setRotate(90);
				bmp = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, true);
				tmp.recycle();
			} else {
				bmp = tmp;
			}

			if (bmp != null) {
				savePhoto(bmp);
				bmp.recycle();
			}
			System.gc();

			// A sample size above 1 means a reduced-resolution image was saved, so the user is
			// warned instead of finishing at once.
			if (options.inSampleSize > 1) {
				handler.sendEmptyMessage(PHOTO_IS_MSG_1);
			} else {
				handler.sendEmptyMessage(PHOTO_IS_OK);
			}
		} catch (Throwable e) {
			handler.sendEmptyMessage(PHOTO_IS_MSG);
			e.printStackTrace();
		}
	}

	/**
	 * Writes a full-quality JPEG named with a timestamp, then the thumbnail. The big path is set
	 * last, so it is non-null only when the writing before it succeeded. Errors are rethrown so
	 * onPictureTake reports PHOTO_IS_MSG.
	 */
	public void savePhoto(Bitmap bmp) {
		try {
			Log.e(LogTag, "bmp: h " + bmp.getHeight() + " w " + bmp.getWidth());
			File imageFileFolder = getImageFileFolder(this);
			File imageFileName = new File(imageFileFolder, getPhotoName() + ".jpg");
			FileOutputStream out = new FileOutputStream(imageFileName);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			
			if(!post_photo_not_small_url){
				savePhotoSmall(bmp);
			}
			
			post_photo_big_url = imageFileName.toString();
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * First reads only the image bounds. If both sides are below 1280, the original path is used
	 * as it is. Otherwise it samples by the larger ratio, floored, plus one. For 4000x3000, sx is
	 * 3.125 and sy is 2.34, so inSampleSize is 4. Zero bounds leave the path unset.
	 */
	public void savePhoto(String url) {
		try {
			// 不理会config，只要取得size大小即可 
			BitmapFactory.Options options = new BitmapFactory.Options();  
			options.inJustDecodeBounds=true;  
			BitmapFactory.decodeFile(url, options);
			
			// 缩放至满足尺寸
			int width = options.outWidth;
			int height = options.outHeight;
			Log.e(LogTag, "ow: " + width + " oh: " + height);
			if (width != 0 && height != 0) {
				if (MaxPhotoSize > width && MaxPhotoSize > height) {//不用缩放
					post_photo_big_url = url;//原始路径
				} else {
					File imageFileFolder = getImageFileFolder(this);
					float sx = (float) width / MaxPhotoSize;
					float sy = (float) height / MaxPhotoSize;
					options.inJustDecodeBounds = false;
					if (sx > sy) {
						options.inSampleSize = (int) sx + 1;
					} else {
						options.inSampleSize = (int) sy + 1;
					}
					Bitmap bm = null;
					bm = BitmapFactory.decodeFile(url, options);
					Log.e(LogTag, "bigPhoto: h " + bm.getHeight() + " w " + bm.getWidth());
					String name = getPhotoName() + ".jpg";
					File file = new File(imageFileFolder, name);
					FileOutputStream outStream = new FileOutputStream(file);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					outStream.flush();
					outStream.close();

					bm.recycle();

					post_photo_big_url = file.toString();
				}
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Picks the box by orientation and reuses the original path when both sides are under the box.
	 * Otherwise inSampleSize is the smaller ratio, floored, plus one. For 4000x3000 against
	 * 332x240, sx is 12.05 and sy is 12.5, so the value is 13. Errors are only logged, and the
	 * small path stays null.
	 */
	public void savePhotoSmall(String url) {
		try {
			// 不理会config，只要取得size大小即可 
			BitmapFactory.Options options = new BitmapFactory.Options();  
			options.inJustDecodeBounds=true;  
			BitmapFactory.decodeFile(url, options);
			
			// 缩放至满足尺寸
			int width = options.outWidth;
			int height = options.outHeight;
			Log.e(LogTag, "ow: " + width + " oh: " + height);
			if (width != 0 && height != 0) {
				int v_w = 120 * rate;
				int v_h = 166 * rate;
				if (width > height) {
					v_w = 166 * rate;
					v_h = 120 * rate;
				}
				if (v_w > width && v_h > height) {//不用缩放
					post_photo_small_url = url;// 原始路径
				} else {
					File imageFileFolder = getImageFileFolder(this);
					float sx = (float) width / v_w;
					float sy = (float) height / v_h;
					options.inJustDecodeBounds = false;
					if (sx > sy) {
						options.inSampleSize = (int) sy + 1;
					} else {
						options.inSampleSize = (int) sx + 1;
					}
					Bitmap bm = null;
					bm = BitmapFactory.decodeFile(url, options);
					Log.e(LogTag, "small: h " + bm.getHeight() + " w " + bm.getWidth());
					String name = getPhotoName() + "_small.jpg";
					File file = new File(imageFileFolder, name);
					FileOutputStream outStream = new FileOutputStream(file);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					outStream.flush();
					outStream.close();

					bm.recycle();

					post_photo_small_url = file.toString();
				}
			}					
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales by the smaller of the two box ratios so the result fits the box. For 720x1280 against
	 * 240x332, sx is 0.333 and sy is 0.259, giving about 187x332. When no scaling is needed, bm is
	 * the caller's own bitmap, so it is recycled here.
	 */
	public void savePhotoSmall(Bitmap bmp) {
		try {
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			
			int v_w = 120 * rate;
			int v_h = 166 * rate;
			
			if (width > height) {
				v_w = 166 * rate;
				v_h = 120 * rate;
			}
			
			File imageFileFolder = getImageFileFolder(this);
			
			Bitmap bm = null;
			if (v_w > width && v_h > height) {//不用缩放
				bm = bmp;
			} else {
				float sx = (float) v_w / width;
				float sy = (float) v_h / height;
				Matrix m = new Matrix();
				if (sx < sy) {
					m.setScale(sx, sx);
				} else {
					m.setScale(sy, sy);
				}
				bm = Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);
			}

			Log.e(LogTag, "small: h " + bm.getHeight() + " w " + bm.getWidth());
			String name = getPhotoName() + "_small.jpg";
			File file = new File(imageFileFolder, name);
			FileOutputStream outStream = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();

			bm.recycle();

			post_photo_small_url = file.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Millisecond timestamp base; the thumbnail adds a "_small" suffix, so it never overwrites the
	 * big file written just before it.
	 */
	private String getPhotoName() {
		return "woula_" + System.currentTimeMillis();
	}

	/**
	 * Asks the media scanner to index the path. It returns 1 when storage is mounted and the
	 * request was made, and 0 otherwise; the result comes back asynchronously to the log listener.
	 */
	public int scanPhoto(String path) {
		int result = 0;
		try {
			if (path != null) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					MediaScannerConnection.scanFile(this, new String[] { path }, null, new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Log.e(LogTag, "Scanned " + path + ":");
							Log.e(LogTag, "-> uri=" + uri);
						}
					});
					result = 1;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * The overlay also blocks taps, through the listener set in onCreate.
	 */
	public void showProgressBar() {
		findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
	}
	
	public void hideProgressBar() {
		findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
	}
	
	/**
	 * Uses a subfolder of external storage when it is mounted, and the app cache otherwise. The
	 * mkdirs result is not checked, and null is returned only if an exception was caught.
	 */
	private static File getImageFileFolder(Activity activity){
    	File imageFileFolder = null;
    	try {
    		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    			imageFileFolder = new File(Environment.getExternalStorageDirectory(), "woula");
    		}else{
    			imageFileFolder = new File(activity.getCacheDir().getAbsolutePath(), "woula");
    		}
    		imageFileFolder.mkdirs();
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    	return imageFileFolder;
    }
    
    /**
     * Deletes everything inside the image folder, recursing into subfolders, but keeps the folder
     * itself. If listFiles returns null, the loop's exception is caught and logged.
     */
    public static void clearImageCacheFiles(Activity activity){
    	try {
    		File cachedFileDir = getImageFileFolder(activity);
    		if(cachedFileDir.exists() && cachedFileDir.isDirectory()){
    			File[] cachedFiles = cachedFileDir.listFiles();
        		for(File file : cachedFiles){
        			Log.e("woula", "clearImageCacheFiles: "+file.getAbsolutePath());
        			if(file.isDirectory()){
        				deleteFiles(file);
        			}else{
        				try {
        					file.delete();
        				} catch (Throwable e1) {
        					e1.printStackTrace();
        				}
        			}
        		}
    		}
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Deletes the children depth-first, then the now-empty directory itself.
     */
    private static void deleteFiles(File dir){
    	try {
    		File[] cachedFiles = dir.listFiles();
    		for(File file : cachedFiles){
    			Log.e("woula", "clearImageCacheFiles: "+file.getAbsolutePath());
    			if(file.isDirectory()){
    				deleteFiles(file);
    			}else{
    				try {
    					file.delete();
    				} catch (Throwable e1) {
    					e1.printStackTrace();
    				}
    			}
    		}
    		dir.delete();
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    }
}
