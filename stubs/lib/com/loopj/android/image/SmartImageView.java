// Stand-in for android-smart-image-view (com.loopj.android.image), with the app's local additions: an ImageView that loads its image from a URL.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SmartImageView extends ImageView {
	// what of the messages sent to the handler of BigPhotoItem
	private static final int LOAD_PHOTO_DONE = 1;
	private static final int LOAD_PHOTO_ING = 2;
	private static final int THREADS = 4;

	private static ExecutorService threadPool = Executors.newFixedThreadPool(THREADS);
	private static Handler mainHandler;

	private String url;
	private Future<?> task;
	private boolean showAnimation;
	private boolean willClearChacheBitmapFromMemory;
	private Handler handlerForBigPhotoItem;

	public SmartImageView(Context context) {
		super(context);
		WebImageCache.init(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebImageCache.init(context);
	}

	public void setImageUrl(String url) {
		setImageUrl(url, null, null);
	}

	public void setImageUrl(String url, Integer fallbackResource) {
		setImageUrl(url, fallbackResource, null);
	}

	public void setImageUrl(final String url, final Integer fallbackResource, Integer loadingResource) {
		cancelTask();
		this.url = url;
		if (url == null) {
			if (fallbackResource != null) {
				setImageResource(fallbackResource);
			}
			notifyBigPhotoItem(LOAD_PHOTO_DONE);
			return;
		}
		Bitmap cached = WebImageCache.getFromMemory(url);
		if (cached != null) {
			super.setImageBitmap(cached);
			notifyBigPhotoItem(LOAD_PHOTO_DONE);
			return;
		}
		if (loadingResource != null) {
			setImageResource(loadingResource);
		}
		notifyBigPhotoItem(LOAD_PHOTO_ING);
		task = pool().submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = new WebImage(url).getBitmap();
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				mainHandler().post(new Runnable() {
					public void run() {
						onLoaded(url, bitmap, fallbackResource);
					}
				});
			}
		});
	}

	private void onLoaded(String loadedUrl, Bitmap bitmap, Integer fallbackResource) {
		if (!loadedUrl.equals(url)) {
			return; // the view was given another url meanwhile
		}
		task = null;
		if (bitmap != null) {
			super.setImageBitmap(bitmap);
			if (showAnimation) {
				AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
				fadeIn.setDuration(300);
				startAnimation(fadeIn);
			}
		} else if (fallbackResource != null) {
			setImageResource(fallbackResource);
		}
		notifyBigPhotoItem(LOAD_PHOTO_DONE);
	}

	/**
	 * 清空图片时(setImageBitmap(null))取消正在进行的加载; 若设置了willClearChacheBitmapFromMemory, 把图片登记到CacheClearTask, 从内存缓存中清掉.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm == null && url != null) {
			cancelTask();
			if (willClearChacheBitmapFromMemory) {
				CacheClearTask.cacheBitmapUrls.add(url);
				CacheClearTask.start();
			}
			url = null;
		}
		super.setImageBitmap(bm);
	}

	public void setShowAnimation(boolean showAnimation) {
		this.showAnimation = showAnimation;
	}

	public void setWillClearChacheBitmapFromMemory(boolean willClearChacheBitmapFromMemory) {
		this.willClearChacheBitmapFromMemory = willClearChacheBitmapFromMemory;
	}

	public void setHandlerForBigPhotoItem(Handler handler) {
		this.handlerForBigPhotoItem = handler;
	}

	/**
	 * 取消所有未完成的加载.
	 */
	public static synchronized void cancelAllTasks() {
		threadPool.shutdownNow();
		threadPool = Executors.newFixedThreadPool(THREADS);
	}

	private static synchronized ExecutorService pool() {
		return threadPool;
	}

	private static synchronized Handler mainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	private void cancelTask() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	private void notifyBigPhotoItem(int what) {
		if (handlerForBigPhotoItem != null) {
			handlerForBigPhotoItem.sendEmptyMessage(what);
		}
	}
}
