/*
 * Handles a captured camera picture. It decodes the bytes, rotates the image 90 degrees and scales
 * it so its longer side is at most 1280 pixels. It then saves it through the shared photo uploader
 * and opens the next screen chosen by the camera activity's from field.
 */
package com.velvaza.dibits.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.main.Checkin.CheckInEventActivity;
import com.velvaza.dibits.main.Checkin.CheckInThingProfilePhotoActivity;

final class TakePictureCallBack implements Camera.PictureCallback {
	CameraSimpleActivity cameraActivity;

	public TakePictureCallBack(CameraSimpleActivity initCameraActivity) {
		super();
		this.cameraActivity = initCameraActivity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {

		try {
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);

			Matrix matrix = new Matrix();
			matrix.preRotate(90);

			int w1 = bm.getWidth();
			int h1 = bm.getHeight();
			int maxData = 1280;
			float ratio = 1;
			// The longer side sets the scale. Example: a 1600x1200 picture gives ratio 1280/1600 =
			// 0.8, and after rotation the saved bitmap is 960x1280.
			if (bm.getHeight() > bm.getWidth()) { // 竖版，以高作为参考值。
				if (bm.getHeight() > maxData) { // 需要 缩放
					ratio = ((float) maxData / (float) bm.getHeight());
					w1 = (int) (ratio * bm.getWidth());
				}

			} else { // 横版，以宽作为参考值。
				if (bm.getWidth() > maxData) { // 需要 缩放
					ratio = ((float) maxData / (float) bm.getWidth());
					h1 = (int) (ratio * bm.getHeight());
				}

			}
			if (ratio != 1) {
				matrix.postScale(ratio, ratio);
			}

			// Rotation and scaling are applied together in one filtered pass over the whole
			// source.
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
					matrix, true);

			GlobalVariable.getPhotoUploader().savePhotoIntoSDCard(bm);

			// Values 3, 4 and 5 open CheckInThingProfilePhotoActivity and pass the same value as a
			// byte extra. Value 6 opens CheckInEventActivity. For any other value the camera
			// activity stays open after saving.
			switch (cameraActivity.from) {
			case 3:
				Intent intent_from_3 = new Intent(
						GlobalVariable.getActivity(),
						CheckInThingProfilePhotoActivity.class);
				intent_from_3.putExtra("from", (byte) 3);
				cameraActivity.startActivity(intent_from_3);
				cameraActivity.finish();
				break;
			case 4:
				Intent intent_from_4 = new Intent(
						GlobalVariable.getActivity(),
						CheckInThingProfilePhotoActivity.class);
				intent_from_4.putExtra("from", (byte) 4);
				cameraActivity.startActivity(intent_from_4);
				cameraActivity.finish();
				break;
			case 5:
				Intent intent_from_5 = new Intent(
						GlobalVariable.getActivity(),
						CheckInThingProfilePhotoActivity.class);
				intent_from_5.putExtra("from", (byte) 5);
				cameraActivity.startActivity(intent_from_5);
				cameraActivity.finish();
				break;
			case 6:
				Intent intent_event = new Intent(GlobalVariable.getActivity(),
						CheckInEventActivity.class);
				cameraActivity.startActivity(intent_event);
				cameraActivity.finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
