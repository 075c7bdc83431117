/*
 * Fetches list images in the background. Subclasses map a list position to photo URLs, and a
 * DownloadTask walks the adapter's positions in order, loading each row's photos into IconCache.
 * It records per-row success in the downloaded map, keyed by item ID. The UI thread reads that map
 * through contains while the task writes it, so every access holds the map's lock. setListAdapter
 * must come before startDownLoad, which otherwise does nothing.
 */
package com.velvaza.dibits.data;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;

import com.velvaza.dibits.cache.IconCache;
import com.velvaza.dibits2.client.entity.IUnique;

import java.util.HashMap;
import java.util.Map;

/**
 * 列表图片下载器：逐行下载getPhotoUrls(position)给出的图片到IconCache，
 * 下载完一行即刷新列表；contains()告诉列表某行(按条目ID)的第几张图是否已下载。
 */
public abstract class PhotoDownloader {

	public static class PhotoProperty {
		String url;
		boolean isBig;

		public PhotoProperty(String url, boolean big) {
			this.url = url;
			this.isBig = big;
		}
	}

	/**
	 * Caps how many photos are loaded per row; any further URLs from getPhotoUrls are ignored.
	 */
	private final int photosPerRow;
	private BaseAdapter adapter;
	private DownloadTask task;
	// 条目ID -> 每张图是否已下载
	private final Map<Integer, boolean[]> downloaded = new HashMap<Integer, boolean[]>();

	public PhotoDownloader() {
		this(1);
	}

	public PhotoDownloader(int photosPerRow) {
		this.photosPerRow = photosPerRow;
	}

	public abstract PhotoProperty[] getPhotoUrls(int position);

	public void setListAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void startDownLoad() {
		if (adapter == null)
			return;
		// An earlier pass is only flagged, not interrupted. It stops at its next isCancelled
		// check, so both passes may be loading for a short time.
		if (task != null)
			task.cancel(false);
		task = new DownloadTask(adapter);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public boolean contains(int slot, Integer rowId) {
		synchronized (downloaded) {
			boolean[] done = downloaded.get(rowId);
			// An unknown row or a slot outside the array reads as not downloaded.
			return done != null && slot >= 0 && slot < done.length && done[slot];
		}
	}

	public boolean contains(Integer rowId) {
		return contains(0, rowId);
	}

	/**
	 * 下载一张图片到IconCache，已在缓存中时立即返回true
	 */
	static boolean load(PhotoProperty property) {
		if (property == null || property.url == null)
			return false;
		try {
			return IconCache.getInstance().loadIcon(property.url, 1, property.isBig);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	private static Integer rowIdOf(BaseAdapter adapter, int position) {
		Object item = adapter.getItem(position);
		if (item instanceof IUnique)
			return ((IUnique) item).getID();
		// Items that aren't IUnique fall back to the adapter's item ID, cast to int.
		return (int) adapter.getItemId(position);
	}

	private class DownloadTask extends AsyncTask<Void, Void, Void> {
		private final BaseAdapter listAdapter;

		DownloadTask(BaseAdapter listAdapter) {
			this.listAdapter = listAdapter;
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int position = 0; !isCancelled(); position++) {
				try {
					// The count is read again for each row, so a list that shrinks during the pass
					// ends the walk early.
					if (position >= listAdapter.getCount())
						break;
					Integer rowId = rowIdOf(listAdapter, position);
					boolean[] done;
					synchronized (downloaded) {
						done = downloaded.get(rowId);
					}
					// Rows fully loaded on an earlier pass are skipped; partly loaded rows are
					// fetched again from scratch.
					if (done != null && allTrue(done))
						continue;
					PhotoProperty[] photos = getPhotoUrls(position);
					if (photos == null)
						continue;
					done = new boolean[Math.min(photos.length, photosPerRow)];
					boolean any = false;
					for (int i = 0; i < done.length && !isCancelled(); i++) {
						done[i] = load(photos[i]);
						any |= done[i];
					}
					synchronized (downloaded) {
						downloaded.put(rowId, done);
					}
					// The list is redrawn only when at least one photo of this row arrived.
					if (any)
						publishProgress();
				} catch (IndexOutOfBoundsException e) {
					// 列表数据在下载过程中被清空
					break;
				} catch (Throwable e) {
					Log.w("woula", "PhotoDownloader row " + position + ": " + e);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			listAdapter.notifyDataSetChanged();
		}

		private boolean allTrue(boolean[] done) {
			for (boolean b : done)
				if (!b)
					return false;
			return true;
		}
	}
}
