/*
 * Shows the photo held by the shared PhotoUploader, cut to a centered square of targetCropSize
 * pixels, lets the user turn it by 90 degrees, and on submit finishes with RESULT_OK or
 * RESULT_CANCELED. onCreate calls crop, which picks a sample rate from the image bounds and passes
 * it to matrixCrop for decoding, scaling and cropping. The rotate buttons replace photoBmp through
 * rotate. isPhotoModified ties these steps together: matrixCrop sets it when it had to scale or
 * crop, rotation sets it, and submit writes a new file through the uploader only when it is set.
 */
package com.velvaza.dibits.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velvaza.dibits.R;

/**
 * 图片编辑activity
 * 
 */
public class PhotoEditActivity extends WoulaActivity {
	/* 产生并显示图片 */
	private ImageView photoImgView;
	// 图片的Bitmap
	private Bitmap photoBmp = null;
	// 向左或者向右旋转的按钮
	private Button rotateLeftBtn, rotateRightBtn;
	// 提交编辑
	private Button submitBtn;

	// 图片裁剪的目标尺寸，由启动方通过Intent传入
	private static int targetCropSize = 0;

	private boolean isPhotoModified = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activityview_editphoto);
		/* 将activity置于GlobalVariable，实现GlobalVariable与activiy中View的交互 */
		GlobalVariable.setActivity(this);

		photoImgView = (ImageView) findViewById(R.id.img);
		rotateLeftBtn = (Button) findViewById(R.id.rotate_left);
		rotateRightBtn = (Button) findViewById(R.id.rotate_right);
		submitBtn = (Button) findViewById(R.id.submit);

		// The caller's "size" extra, or 640 when it is absent; the field is static, so every
		// instance uses the value from the most recent onCreate.
		targetCropSize = getIntent().getIntExtra("size",
				PhotoUploader.CROPSIZE_POST_PHOTO);

		photoBmp = null;
		/* 如果有相片需要处理，就进行处理，否则退出当前activity */
		if (GlobalVariable.getPhotoUploader().hasPhotoToUpload()) {
			// crop returns null when decoding fails for a reason other than memory; the view then
			// stays empty and submit does nothing.
			photoBmp = crop(GlobalVariable.getPhotoUploader()
					.getCurrentImgFile().getAbsolutePath());
			if (photoBmp != null) {
				photoImgView.setImageBitmap(photoBmp);
			}
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}

		rotateLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotate(-90);
				isPhotoModified = true; // 相片被修改过
				photoImgView.setImageBitmap(photoBmp);
			}
		});

		rotateRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotate(90);
				isPhotoModified = true; // 相片被修改过
				photoImgView.setImageBitmap(photoBmp);
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click with no bitmap is ignored. After a successful save the uploader's
				// current file is the newly written one; without changes it is still the source
				// file.
				if (photoBmp != null) {
					// 如果图片被编辑过,一定要进行保存,否则返回取消(RESULT_CANCELED)
					if (isPhotoModified
							&& !GlobalVariable.getPhotoUploader()
									.savePhotoIntoSDCard(photoBmp)) {
						// Dropping the uploader's file after a failed save keeps hasPhotoToUpload
						// from reporting the failed output.
						GlobalVariable.getPhotoUploader().clearImgFile();
						setResult(RESULT_CANCELED);
					} else
						setResult(RESULT_OK);

					isPhotoModified = false;
					System.gc();
					finish();
				}
			}
		});
	}

	/**
	 * 在删除当前View,即将返回上一界面时,完成的操作
	 */
	@Override
	public void onBackPressed() {
		/* 不管怎样,一律为取消操作 */
		setResult(RESULT_CANCELED);
		System.gc();
		/* 重要：把上次引用的图片文件清除,避免误判断图片是否有数据 */
		GlobalVariable.getPhotoUploader().clearImgFile();
		finish();
	}

	/**
	 * 当View被销毁的时候，销毁Bitmap
	 */
	@Override
	protected void onDestroy() {
		// Recycling frees the pixel memory, and nulling the field keeps a recycled bitmap from
		// being drawn.
		if (photoBmp != null) {
			photoBmp.recycle();
			photoBmp = null;
		}
		super.onDestroy();
	}

	/**
	 * Decodes srcName with opt and maps it to a targetCropSize square: the shorter side sets the
	 * scale, and a centered square of that side is cut. Example with target 640 and a 1280x960
	 * decode: height/width is 0.75, ratio is 640/960, createWidth is 960 and startPointX is 160,
	 * so the middle 960x960 is scaled to 640x640. The bitmap argument is overwritten by the
	 * decode.
	 */
	private Bitmap matrixCrop(Bitmap bitmap, String srcName,
			BitmapFactory.Options opt) {
		try {
			bitmap = BitmapFactory.decodeFile(srcName, opt);
			Matrix matrix = new Matrix();

			int bWidth = bitmap.getWidth();
			int bHeight = bitmap.getHeight();
			// 图片的高宽比
			float standWidth = bHeight / (float) bWidth;

			// 成功加载图片,没有必要进行裁剪
			if (standWidth == 1.0f && bWidth == targetCropSize) {
				// The image is already square at the target size, so submit can return the
				// original file unchanged.
				this.isPhotoModified = false;
			} else {
				// 成功加载图片,进行了裁剪操作
				this.isPhotoModified = true;
				// 如果长宽比小于1，证明图片的宽度占主导地位,需要缩小
				if (standWidth < 1) {
					float ratio = targetCropSize / (float) bHeight;
					matrix.postScale(ratio, ratio);
					float createWidth = targetCropSize / ratio;
					int createHeight = bHeight;
					int startPointX = (int) ((bWidth - createWidth) / 2.0f);
					int startPointY = 0;
					bitmap = Bitmap.createBitmap(bitmap, startPointX,
							startPointY, (int) createWidth, createHeight, matrix,
							false);
				}
				// 如果长宽比大于1，只需要把宽度变成targetCropSize
				else if (standWidth > 1) {
					// Taller than wide: the width becomes the side of the square, and the square
					// is centered vertically.
					float ratio = targetCropSize / (float) bWidth;
					matrix.postScale(ratio, ratio);
					int createWidth = bWidth;
					float createHeight = targetCropSize / ratio;
					int startPointX = 0;
					int startPointY = (int) ((bHeight - createHeight) / 2.0f);
					bitmap = Bitmap.createBitmap(bitmap, startPointX,
							startPointY, createWidth, (int) createHeight, matrix,
							false);
				}
				// 长宽比等于1
				else {
					// Square but at another size: the whole image is scaled, e.g. 480x480 with
					// target 640 uses a ratio of 1.333.
					float ratio = targetCropSize / (float) bWidth;
					matrix.postScale(ratio, ratio);
					int createWidth = bWidth;
					int createHeight = bHeight;
					int startPointX = 0;
					int startPointY = 0;
					bitmap = Bitmap.createBitmap(bitmap, startPointX,
							startPointY, createWidth, createHeight, matrix,
							false);
				}
				System.gc();
			}
		} catch (Throwable t) {
			/* 内存不足时增大采样率后重试,其他加载或裁剪失败返回null */
			if (!(t instanceof OutOfMemoryError))
				return null;
			// Each out-of-memory retry decodes at a coarser sample rate, e.g. 2 becomes 3. The
			// recursion goes on until a decode fits or another error returns null.
			opt.inSampleSize++;
			bitmap = matrixCrop(bitmap, srcName, opt);
		}
		return bitmap;
	}

	/**
	 * Decodes only the bounds first, and bitmap1 comes back null in that mode. It then picks a
	 * sample rate: landscape or square images taller than 480 use width/480, and other images
	 * wider than 480 use height/480. For example, a 1280x960 file gives 1280/480 = 2.
	 */
	private Bitmap crop(String srcName) {
		// 先只读取图片的长宽
		BitmapFactory.Options opt1 = new BitmapFactory.Options();
		opt1.inJustDecodeBounds = true;
		Bitmap bitmap1 = BitmapFactory.decodeFile(srcName, opt1);

		int inSampleSize = 1;
		if (opt1.outWidth >= opt1.outHeight && opt1.outHeight > 480) {
			inSampleSize = opt1.outWidth / 480;
		} else if (opt1.outWidth > 480) {
			inSampleSize = opt1.outHeight / 480;
		}

		// The loop below turns the ratio into its square root rounded up: 10 gives 4, 4 gives 2,
		// and 1 stays 1. A ratio of 0, from a height under 480 in the second branch, stays 0,
		// which BitmapFactory treats like 1.
		int j = 1;
		// 开平方
		while (j * j < inSampleSize) {
			j++;
			if (inSampleSize <= j * j)
				inSampleSize = j;
		}

		// 第二次,按照计算出的采样率加载并裁剪
		opt1.inSampleSize = inSampleSize;
		opt1.inJustDecodeBounds = false;
		return matrixCrop(bitmap1, srcName, opt1);
	}

	/**
	 * rotate the bitmap in the image
	 * 
	 * @param mRotation
	 */
	private void rotate(int mRotation) {
		// Builds a new bitmap turned by mRotation degrees. A 90-degree turn swaps width and
		// height, so the square output keeps its size. The caller must set the new photoBmp on the
		// view again.
		Matrix matrix = new Matrix();
		if (mRotation != 0) {
			// Rotate the bitmap
			matrix.postRotate(mRotation);
		}
		photoBmp = Bitmap.createBitmap(photoBmp, 0, 0, photoBmp.getWidth(),
				photoBmp.getHeight(), matrix, false);
		System.gc();
	}
}
