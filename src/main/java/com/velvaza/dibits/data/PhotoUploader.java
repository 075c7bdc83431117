/*
 * Holds the state of one photo request (launching activity, target ImageView, crop size, current
 * image file and source flags) and carries it from choosing a source to the editor. After
 * setCurActivity and a prepare call, choosePhoto offers the gallery (request code 100) or the
 * camera (101). For the camera it first reserves a timestamped file in PHOTO_DIR so the capture
 * lands there. Results reach curActivity's onActivityResult, and rotatePhoto(Uri) turns a gallery
 * Uri into the current file and starts PhotoEditActivity with code 102, or 112 after prepare(int).
 * The editor reads getCurrentImgFile and may replace it through savePhotoIntoSDCard or drop it
 * with clearImgFile.
 */
package com.velvaza.dibits.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * 编辑图片的库，涉及到图片获取，照片旋转裁剪，照片是否为空等操作。 同时完成保存到Android的文件系统的操作。
 * </p>
 * <p>
 * 本程序的入口函数为{@link #prepare(ImageView, int)}，传递的参数为 ImageView本身和要求截取的图片的大小
 * </p>
 * <p>
 * 相机拍摄和编辑后保存的{@link File}均会被保存到<b>PHOTO_DIR</b>这个目录下。 本程序主要的实现步骤：<br>
 * <p>
 * 1.首先弹出对话框，确定上传的图片是通过图库，还是通过相机。
 * 
 * </p>
 * <p>
 * 2.1 假设选择的是图库照片，则要通过程序先进行onActivityResult函数的调用。接着跳转到PhotoEditActivity进行旋转和裁剪。
 * </p>
 * <p>
 * 2.2 假设选择的通过相机照片，照片先保存到PHOTO_DIR下的文件中，接着同样跳转到PhotoEditActivity进行旋转和裁剪。
 * </p>
 * </p>
 * <p>
 * <b>补充，该类没有进行线程操作!!!!</b>
 * </p>
 * 
 */
public class PhotoUploader {
	/* 上传照片的裁剪尺寸 */
	public static final int CROPSIZE_POST_PHOTO = 640;

	/* 头像的裁剪尺寸 */
	public static final int CROPSIZE_POST_UICON = 150;

	// 发起图片获取的activity，结果通过其onActivityResult返回
	private Activity curActivity;
	// 已获取的图片
	private File curImageFile;

	// 保存当前要保存图片的ImageView和要求获取的图片大小
	private ImageView curImgView;
	/**
	 * The crop size sent to PhotoEditActivity as its "size" extra; it is 0 after reset.
	 */
	private int curImgSize;

	// 照片的存储位置
	private final File PHOTO_DIR;

	/**
	 * 图片是否来自本地图库
	 */
	private boolean isFromNative = false;

	/**
	 * 是否来自于签到页
	 */
	private boolean isFromCheckIn = false;

	/**
	 * 默认赋值
	 */
	public PhotoUploader(String photoDir) {
		// 图片存储位置，不存在时创建
		PHOTO_DIR = new File(photoDir);
		// mkdir creates only the last path element, so a missing parent leaves PHOTO_DIR absent;
		// the camera branch repeats the check with mkdirs.
		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdir();
		}
	}

	/**
	 * 准备获取图片,必须有 ImageView来显示获取的图片，以及最大尺寸
	 * 
	 * @param imageView
	 * @param size
	 */
	public void prepare(ImageView imageView, int size) {
		// Clearing the check-in flag makes rotatePhoto use request code 102.
		isFromCheckIn = false;
		curImgView = imageView;
		curImgSize = size;
	}

	/**
	 * 准备获取图片,来自于签到页的图片获取
	 * 
	 * @param size
	 *            尺寸
	 */
	public void prepare(int size) {
		// No ImageView is set here, so any view from an earlier prepare(ImageView, int) stays in
		// curImgView, and rotatePhoto will use request code 112.
		isFromCheckIn = true;
		curImgSize = size;
	}

	public void setCurActivity(Activity activity) {
		this.curActivity = activity;
	}

	/**
	 * Needs curImgView from prepare(ImageView, int). With no current file the view gets a null
	 * drawable and is cleared.
	 */
	public void refreshImagView() {
		Drawable d = null;
		if (this.curImageFile != null)
			d = Drawable.createFromPath(curImageFile.getAbsolutePath());
		curImgView.setImageDrawable(d);
	}

	/**
	 * 清空之前已经获取的图片，避免判断图片是否为空的时候引起错误
	 */
	public void clearImgFile() {
		curImageFile = null;
	}

	private void setCurrentImgFile(File file) {
		this.curImageFile = file;
	}

	/**
	 * getPath returns null for schemes other than file and content, and new File(null) throws
	 * NullPointerException.
	 */
	private void setCurrentPhotoFile(Uri data) {
		this.curImageFile = new File(getPath(data));
	}

	/**
	 * 
	 * @return 获得上一次已经获取的图片文件的实例
	 */
	public File getCurrentImgFile() {
		return this.curImageFile;
	}

	/**
	 * Clears the request state but leaves isFromNative and isFromCheckIn as they were.
	 */
	public void reset() {
		this.curActivity = null;
		this.curImageFile = null;
		this.curImgView = null;
		this.curImgSize = 0;
	}

	public boolean hasPhotoToUpload() {
		return this.curImageFile != null;
	}

	/**
	 * 如果没有存储卡，无法进入获取图片到步骤
	 */
	public void choosePhoto() {
		// choosePhoto only proceeds after prepare(ImageView, int) has supplied a view; otherwise
		// it shows a toast and returns.
		if (this.curImgView == null) {
			Toast.makeText(curActivity, "错误操作", Toast.LENGTH_LONG).show();
			return;
		}
		if (isSDCardAvailable()) {
			// 构建一个图片获取对话框
			CharSequence[] items = { "图库", "相机" };
			AlertDialog dlgObtainImage = new AlertDialog.Builder(curActivity)
					.setTitle("选择图片来源")
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// Item 0 is the first dialog entry, the gallery; any other index takes
							// the camera branch.
							if (item == 0) {
								Intent mIntent = new Intent(
										Intent.ACTION_GET_CONTENT);
								mIntent.addCategory(Intent.CATEGORY_OPENABLE);
								mIntent.setType("image/*");
								setFromNative(true);
								curActivity.startActivityForResult(mIntent,
										100);
							} else {
								// 创建图片存储的目录，如果sdcard中根本没有该目录的话
								if (!PHOTO_DIR.exists())
									PHOTO_DIR.mkdirs();
								// 首先要为其分配文件，这样获得的图片才会被保存到file文件中
								setCurrentImgFile(new File(PHOTO_DIR,
										generatePhotoName()));
								// 开启相机获取照片,同时保证这张照片被保存到刚刚创建的file文件中
								Intent intentCamera = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE, null);
								intentCamera.putExtra("return-data", true);
								// The file is assigned before the camera starts, so
								// hasPhotoToUpload is already true when the result comes back, and
								// rotatePhoto() can be called without a Uri.
								intentCamera.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(curImageFile));
								setFromNative(false);
								// 启动onActivityResult
								curActivity.startActivityForResult(
										intentCamera, 101);
							}
						}
					}).create();
			dlgObtainImage.show();
		} else {
			Toast.makeText(curActivity, "没有存储卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 判断sdcard是否被挂载
	 * 
	 * @return
	 */
	private boolean isSDCardAvailable() {
		// 判断sd卡是否存在
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 对照片进行旋转操作
	 * 
	 * @param data
	 */
	public void rotatePhoto(Uri data) {
		// 如果data不为空，代表有由本地图库获取到的图片。只有用本地图片才会需要将data转变成File
		if (data != null) {
			// Camera results pass null here and keep the file reserved in choosePhoto.
			setCurrentPhotoFile(data);
		}
		// 跳转到PhotoEditActivity，以便对照片进行旋转操作
		rotatePhoto();
	}

	/**
	 * 跳转到PhotoEditActivity，以便对照片进行旋转操作
	 */
	public void rotatePhoto() {
		Intent cropController = new Intent(curActivity, PhotoEditActivity.class);
		cropController.putExtra("size", curImgSize);
		// Code 112 marks the check-in flow and 102 the general one, so onActivityResult can tell
		// them apart.
		if (isFromCheckIn)
			curActivity.startActivityForResult(cropController, 112);
		else
			curActivity.startActivityForResult(cropController, 102);
	}

	/**
	 * 获取当前URI的路径
	 * 
	 * @param uri
	 * @return
	 */
	private String getPath(Uri uri) {
		String sd = uri.getScheme();
		String path = null;

		// File URIs give their path directly; content URIs are queried, and the MediaStore DATA
		// column of the first row gives the file path.
		if ("file".equals(sd)) {
			path = uri.getPath();
		} else if ("content".equals(sd)) {
			ContentResolver cr = curActivity.getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			cursor.moveToFirst();
			path = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			cursor.close();
		}
		return path;
	}

	/**
	 * 使用当前系统时间作为上传图片的名称
	 */
	private String generatePhotoName() {
		// The name is the literal IMG, an underscore, the date and time to the second, and ".jpg",
		// so two names made within the same second are equal.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 保存照片进入SDCARD
	 */
	public final boolean savePhotoIntoSDCard(Bitmap img) {
		// The current file switches to the new name before writing, so after a failure it refers
		// to a file that may be empty or partial; PhotoEditActivity clears it in that case. The
		// bitmap is written as PNG data, for which the quality of 100 has no effect.
		try {
			// 首先要为其分配文件，这样获得的图片才会被保存到file文件中
			setCurrentImgFile(new File(PHOTO_DIR, generatePhotoName()));
			// 创建文件，并且打开写入流
			this.curImageFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(this.curImageFile);
			// 以PNG格式写入
			img.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 设置图片来源
	 * 
	 * @param isFromNative
	 */
	private void setFromNative(boolean isFromNative) {
		this.isFromNative = isFromNative;
	}

	/**
	 * 判断上次图片来源
	 * 
	 * @return
	 */
	public boolean isFromNative() {
		// Reports the source picked in the last dialog: true for the gallery, false for the
		// camera.
		return isFromNative;
	}
}
