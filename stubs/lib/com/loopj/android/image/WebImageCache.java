// Stand-in for android-smart-image-view (com.loopj.android.image): memory and disk cache of downloaded images.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;

public class WebImageCache {
	// files not used for 3 days go at clearFileFromCache
	private static final long MAX_FILE_AGE = 3 * 24 * 60 * 60 * 1000L;
	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static String diskCachePath;

	static void init(Context context) {
		if (diskCachePath == null) {
			File dir = new File(context.getApplicationContext().getCacheDir(), "web_image_cache");
			dir.mkdirs();
			diskCachePath = dir.getAbsolutePath() + "/";
		}
	}

	public static String getFilePath(String url) {
		return diskCachePath + url.replaceAll("[^a-zA-Z0-9_.]", "_");
	}

	static Bitmap getFromMemory(String url) {
		return memory.get(url);
	}

	static Bitmap getFromDisk(String url) {
		File file = new File(getFilePath(url));
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null) {
			file.setLastModified(System.currentTimeMillis());
			memory.put(url, bitmap);
		}
		return bitmap;
	}

	static void putInMemory(String url, Bitmap bitmap) {
		memory.put(url, bitmap);
	}

	static void removeFromMemory(String url) {
		memory.remove(url);
	}

	public static void clearFileFromCache(Context context) {
		init(context);
		File[] files = new File(diskCachePath).listFiles();
		if (files == null) {
			return;
		}
		long now = System.currentTimeMillis();
		for (File file : files) {
			if (now - file.lastModified() > MAX_FILE_AGE) {
				file.delete();
			}
		}
	}
}
