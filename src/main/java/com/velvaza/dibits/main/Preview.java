/*
 * Shows the live camera feed on this view's surface, and the surface callbacks own the camera.
 * surfaceCreated opens it and binds it to the holder, surfaceChanged starts the preview, and
 * surfaceDestroyed stops and frees it. mCamera is null whenever opening failed or the surface is
 * gone.
 */
package com.velvaza.dibits.main;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velvaza.dibits.developtools.Log;

import java.io.IOException;

/**
 * Camera preview of CameraSimpleActivity: the camera is open while the surface exists
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {

	public Camera mCamera;

	public Preview(Context context) {
		super(context);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
			mCamera.release();
			mCamera = null;
		} catch (RuntimeException e) {
			Log.i("camera not available: " + e.getMessage());
			mCamera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (mCamera == null) {
			return;
		}
		// The preview only begins here, because surfaceCreated never starts it; stopping it first
		// lets a size change restart it.
		mCamera.stopPreview();
		mCamera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
