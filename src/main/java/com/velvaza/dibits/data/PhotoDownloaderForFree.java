/*
 * Downloads without an adapter or positions. startDownLoad fetches one list of URLs and, for each
 * photo that loads, sets the cached drawable on the ImageView at the same index. It loads no more
 * photos than there are views, and setImageViews must be called before startDownLoad.
 */
package com.velvaza.dibits.data;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.velvaza.dibits.cache.IconCache;

/**
 * 不绑定列表的图片下载器：下载getPhotoUrls()给出的图片，依次放进setImageViews()给的ImageView
 */
public abstract class PhotoDownloaderForFree extends PhotoDownloader {

	private ImageView[] imageViews;

	public abstract PhotoProperty[] getPhotoUrls();

	@Override
	public final PhotoProperty[] getPhotoUrls(int position) {
		return getPhotoUrls();
	}

	public void setImageViews(ImageView[] imageViews) {
		this.imageViews = imageViews;
	}

	@Override
	public void startDownLoad() {
		if (imageViews == null)
			return;
		final ImageView[] views = imageViews;
		new AsyncTask<Void, Integer, Void>() {
			private PhotoProperty[] photos;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					photos = getPhotoUrls();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				if (photos == null)
					return null;
				for (int i = 0; i < photos.length && i < views.length; i++) {
					if (load(photos[i]))
						publishProgress(i);
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// Runs on the UI thread, after doInBackground has set photos; a null entry in the
				// view array is skipped.
				int i = values[0];
				if (views[i] == null)
					return;
				Drawable d = IconCache.getInstance().getIcon(photos[i].url, photos[i].isBig);
				views[i].setImageDrawable(d);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
