/*
 * Resolves icon URLs to Drawables through a chain of sources: bundled defaults for URLs ending in
 * the default-image paths, three in-memory DCache instances, JPEG files under PATH named by
 * getFileUrl, and finally HTTP. One eagerly built instance owns the caches: cache holds ordinary
 * icons, bigIconCache holds large ones, and lockUrlCache holds per-URL markers that throttle
 * repeat downloads. showIcon and showIconAsBackground download on a new Thread and post the result
 * to the view, while loadIcon downloads on the caller's thread and also writes the file.
 * showLargeIcon goes through two AsyncTasks, disk first and HTTP second. removeCache prunes disk
 * files, oldest modification time first.
 */
package com.velvaza.dibits.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.ImageView;

import com.velvaza.cache.CacheFactory;
import com.velvaza.cache.CacheSuite;
import com.velvaza.cache.DCache;
import com.velvaza.cache.Element;
import com.velvaza.cache.config.CacheConfig;
import com.velvaza.cache.out.OutPolicyType;
import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.util.Tools;
import com.velvaza.timing.Timing;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TimerTask;

/**
 * Instances can only be had through getInstance, since the constructor is private.
 */
public class IconCache {
	private final static String TAG = "IconLocalStore";

	/**
	 * Bytes per megabyte, used to turn byte counts into the MB units of CACHE_SIZE and
	 * freeSpaceOnSd.
	 */
	private static final int MB = 1048576;
	/**
	 * Disk budget in MB for the icon directory; removeCache compares the summed .jpg sizes against
	 * MB * CACHE_SIZE, which is 10,485,760 bytes.
	 */
	private static final int CACHE_SIZE = 10;
	/**
	 * Minimum free MB on the data partition; below it saveBmpToSd skips writing and removeCache
	 * starts pruning.
	 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 2;
	/**
	 * Matched with contains rather than endsWith, so any file whose name holds ".jpg" anywhere is
	 * counted and can be deleted.
	 */
	private static final CharSequence CACHE_FILE_SUFFIX = ".jpg";

	private static final String PATH = "data//data//com.velvaza.dibits//cache//largeicon";

	/**
	 * Built during class initialization, so the constructor, including the default drawable
	 * decoding, runs the first time IconCache is touched.
	 */
	private static IconCache instance = new IconCache();
	
	/**
	 * Delay and interval for the general cache's expiry sweep, passed to CacheConfig in
	 * InitConfig.
	 */
	private final Long DELETEEXPIREELEMENTDELAY = 360000l; // 6min
	private final Long DELETEEXPIREELEMENTINTERVAL = 120000l; // 2min
	private final Long ELEMENTLIVETIME = 0l; // 一直有效
	private final Long ELEMENTIDLETIME = 300000l;// 5min有效

	// 可重拾次數
	private final Long DELETELOCKEXPIREELEMENTDELAY = 60000l; // 1min
	/**
	 * Sweep timing for lockUrlCache, whose markers are stored with a one-minute live time so a
	 * blocked URL is retried after they lapse.
	 */
	private final Long DELETELOCKEXPIREELEMENTINTERVAL = 60000l; // 1min
	private final Long ELEMENLOCKTLIVETIME = 60000l; // 一分鐘有效
	private final Long ELEMENLOCKTIDLETIME = 0l;// 一直有效

	/**
	 * Sweep timing for bigIconCache; its elements use zero live and idle times, which the comments
	 * mark as never expiring.
	 */
	private final Long DELETEBIGEXPIREELEMENTDELAY = 120000l; // 2min
	private final Long DELETEBIGEXPIREELEMENTINTERVAL = 120000l; // 2min

	private final Long ELEMENBIGTLIVETIME = 0l; // 一直有效
	private final Long ELEMENBIGTIDLETIME = 0l;// 一直有效

	/**
	 * Decoded from resources once per instance, using whatever GlobalVariable.getResources()
	 * returns when the singleton is created.
	 */
	Drawable default_thing = new BitmapDrawable(BitmapFactory.decodeResource(GlobalVariable.getResources(), R.drawable.default_thing150));
	Drawable default_user = new BitmapDrawable(BitmapFactory.decodeResource(GlobalVariable.getResources(), R.drawable.default_user150));
	Drawable default_thing_thumb = new BitmapDrawable(BitmapFactory.decodeResource(GlobalVariable.getResources(), R.drawable.default_thing28));

	private final String DEF_THING_URL_ENDS = "/defaultThing.png";
	private final String DEF_USER_URL_ENDS = "/defaultUser.png";
	/**
	 * Ordinary icons: up to 30 elements, LRU out policy.
	 */
	private DCache cache;
	/**
	 * Large icons: up to 10 elements, FIFO out policy.
	 */
	private DCache bigIconCache;
	/**
	 * Download markers keyed by URL: up to 100 elements, LRU.
	 */
	private DCache lockUrlCache;	
	public static final String ICON_PATH = "data//data//com.velvaza.dibits//icon";
	
	/**
	 * Builds the three caches from their configs, then sets up a Timing that is meant to run
	 * removeCache after 5 minutes and then every 3 minutes.
	 */
	private IconCache() {
		CacheSuite cacheSuite = CacheFactory.getInstance().getCacheSuite(InitConfig());
		cache = (DCache) cacheSuite.getCache();

		CacheSuite lockCacheSuite = CacheFactory.getInstance().getCacheSuite(InitLockConfig());
		lockUrlCache = (DCache) lockCacheSuite.getCache();
		
		CacheSuite bigCacheSuite = CacheFactory.getInstance().getCacheSuite(InitBigConfig());
		bigIconCache = (DCache) bigCacheSuite.getCache();

		//check if a cache exists, and clear it
		Timing t = new Timing();
		t.setDelay(5 * 60 * 1000l);
		t.setPeriodDelay(3 * 60 * 1000l);
		t.setTask(new TimerTask() {
			@Override
			public void run() {
				removeCache();
			}
		});
	}

	public static IconCache getInstance() {
		return instance;
	}

	/**
	 * Config for the ordinary icon cache: 30 entries, LRU, with the 6-minute delay and 2-minute
	 * sweep interval.
	 */
	private CacheConfig InitConfig() {
		CacheConfig config = new CacheConfig();
		config.setName("IconCache");
		config.setMaxAmount(30);
		config.setOutPolicyType(OutPolicyType.LRU);
		config.setDeleteExpireElementDelay(DELETEEXPIREELEMENTDELAY);
		config.setDeleteExpireElementInterval(DELETEEXPIREELEMENTINTERVAL);
		return config;
	}

	/**
	 * Config for lockUrlCache: 100 entries, LRU, sweeping every minute so expired markers free
	 * their URLs.
	 */
	private CacheConfig InitLockConfig() {
		CacheConfig config = new CacheConfig();
		config.setName("lockUrlCache");
		config.setMaxAmount(100);
		config.setOutPolicyType(OutPolicyType.LRU);
		config.setDeleteExpireElementDelay(DELETELOCKEXPIREELEMENTDELAY);
		config.setDeleteExpireElementInterval(DELETELOCKEXPIREELEMENTINTERVAL);
		return config;
	}

	/**
	 * Config for bigIconCache: 10 entries, FIFO, so the earliest inserted large icon is the first
	 * evicted.
	 */
	private CacheConfig InitBigConfig() {
		CacheConfig config = new CacheConfig();
		config.setName("BigUrlCache");
		config.setMaxAmount(10);
		config.setOutPolicyType(OutPolicyType.FIFO);
		config.setDeleteExpireElementDelay(DELETEBIGEXPIREELEMENTDELAY);
		config.setDeleteExpireElementInterval(DELETEBIGEXPIREELEMENTINTERVAL);
		return config;
	}

	public Drawable getDefaultThingPhoto() {
		return default_thing;
	}

	public Drawable getDefaultUserPhoto() {
		return default_user;
	}

	public Drawable getDefaultThingThumb() {
		return default_thing_thumb;
	}

	/**
	 * Returns a bundled default for URLs ending in the default-thing or default-user path, so
	 * those never touch cache, disk or network; returns null for a null URL and for every other
	 * URL.
	 */
	private Drawable checkLocalPic(String Iconurl) {
		Drawable d = null;
		if (Iconurl == null) {
		} else if (Iconurl.endsWith(DEF_THING_URL_ENDS)) {
			d = default_thing;
		} else if (Iconurl.endsWith(DEF_USER_URL_ENDS)) {
			d = default_user;
		}
		return d;
	}

	public Drawable getIcon(String Iconurl) {
		return getIcon(Iconurl, false);
	}

	public Drawable getBigIcon(String Iconurl) {
		return getIcon(Iconurl, true);
	}

	/**
	 * Looks up memory, then disk, and never downloads; a disk hit is stored in the matching cache
	 * with that cache's live and idle times. Returns null when the icon is in neither place.
	 */
	public Drawable getIcon(String Iconurl, boolean isBig) {
		Drawable d = checkLocalPic(Iconurl);
		if (d == null) {
			if (isBig) {
				if (bigIconCache.get(Iconurl) != null) {
					d = (Drawable) bigIconCache.get(Iconurl).getObject();
				} else {
					d = getLocalIcon(Iconurl);
					if (d != null) {
						bigIconCache.put(new Element(Iconurl, d, ELEMENBIGTLIVETIME, ELEMENBIGTIDLETIME));
					}
					d = getLocalIcon(Iconurl);
				}
			} else {
				if (cache.get(Iconurl) != null) {
					d = (Drawable) cache.get(Iconurl).getObject();
				} else {
					d = getLocalIcon(Iconurl);
					if (d != null) {
						cache.put(new Element(Iconurl, d, ELEMENTLIVETIME, ELEMENTIDLETIME));
					}
					d = getLocalIcon(Iconurl);
				}
			}
		}
		return d;
	}

	/**
	 * The file path is PATH plus getFileUrl(iconurl); a missing file gives null without reading
	 * anything.
	 */
	private Drawable getLocalIcon(String iconurl) {
		Drawable drawable = null;
		if (new File(PATH + "//" + getFileUrl(iconurl)).exists()) {
			drawable = BtoD(BitmapFactory.decodeFile(PATH + "//" + getFileUrl(iconurl)));
		}
		return drawable;
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 with no free-space check, unlike saveBmpToSd. If
	 * mkdirs fails, only a warning is logged and the later FileOutputStream call fails into the
	 * FileNotFoundException branch.
	 */
	private void saveLocalIcon(String iconUrl, Bitmap bm) {
		if (bm == null) {
			Log.w(TAG, " trying to savenull bitmap");
		} else {
			File dir = new File(PATH);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					Log.w(TAG, "File Can't Make Exception");
				}
			}
			try {
				OutputStream outStream = null;
				outStream = new FileOutputStream(new File(PATH + "//" + getFileUrl(iconUrl)));
				bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();
			} catch (FileNotFoundException e) {
				Log.w(TAG, "FileNotFoundException");
				e.printStackTrace();
			} catch (IOException e) {
				Log.w(TAG, "IOException");
				e.printStackTrace();
			}
		}
	}

	/**
	 * A zoom of 1 decodes the image at full size.
	 */
	public void showIcon(final ImageView imageViem, String Iconurl) {
		showIcon(imageViem, Iconurl, 1);
	}

	/**
	 * Sources are tried in order: the bundled default, then the memory cache, then the disk file,
	 * then a background download. The view can be set more than once in a call, because a default
	 * match does not return early. zoom becomes inSampleSize, so zoom 2 halves width and height.
	 */
	public void showIcon(final ImageView imageViem, final String Iconurl, final int zoom) {
		Drawable d = checkLocalPic(Iconurl);
		if (d != null) {
			imageViem.setImageDrawable(d);
		}
		if (cache.get(Iconurl) != null) {
			imageViem.setImageDrawable((Drawable) cache.get(Iconurl).getObject());
		} else {
			// 先找本機據點
			d = getLocalIcon(Iconurl);
			if (d != null) {
				imageViem.setImageDrawable(d);
				cache.put(new Element(Iconurl, d));
			} else {
				final ImageView iv = imageViem;
				final String url = Iconurl;
				// Runs on a plain Thread, so every view change inside it goes through iv.post to
				// reach the UI thread.
				final Runnable download = new Runnable() {
					@Override
					public void run() {
						// When the shared network flag is false, no connection is tried and the
						// view is cleared.
						if (Tools.NetChecker.isNetAvailable) {
							HttpURLConnection urlConnecton = null;
							InputStream is = null;
							try {
								URL u = new URL(url);
								urlConnecton = (HttpURLConnection) u.openConnection();
								urlConnecton.setConnectTimeout(30000);
								urlConnecton.setReadTimeout(30000);
								is = urlConnecton.getInputStream();

								BitmapFactory.Options option = new BitmapFactory.Options();
								// For example, a 400x400 image with zoom 4 decodes to 100x100.
								option.inSampleSize = zoom;
								Drawable drawable = Drawable.createFromResourceStream(null, null, is, null, option);
								if (drawable != null) {
									// Bounds match the decoded size so the drawable draws at its
									// own dimensions.
									drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
									final Drawable d = drawable;
									Log.w("Dibits_lag_icontest", "drawable.Width()= " + d.getIntrinsicWidth());
									Log.w("Dibits_lag_icontest", "drawable.Height()= " + d.getIntrinsicHeight());
									iv.post(new Runnable() {
										@Override
										public void run() {
											iv.setImageDrawable(d);
										}
									});
									// The downloaded icon goes only into memory; showIcon never
									// writes it to disk.
									Element e = new Element(url, drawable, ELEMENTLIVETIME, ELEMENTIDLETIME);
									cache.put(e);
								}
							} catch (SocketTimeoutException e) {
								// Each failure path clears the image, so a stale picture from a
								// recycled view is not left showing.
								iv.post(new Runnable() {
									@Override
									public void run() {
										iv.setImageDrawable(null);
									}
								});
								Log.w("Dibits_lag_icontest", "SocketTimeoutException " + url);
								e.printStackTrace();
							} catch (MalformedURLException e) {
								iv.post(new Runnable() {
									@Override
									public void run() {
										iv.setImageDrawable(null);
									}
								});
								Log.w("Dibits_lag_icontest", "MalformedURLException " + url);
								e.printStackTrace();
							} catch (IOException e) {
								iv.post(new Runnable() {
									@Override
									public void run() {
										iv.setImageDrawable(null);
									}
								});
								Log.v("Dibits_lag_icontest", "****save icon user defaultDraw****" + url);
								Log.w("Dibits_lag_icontest", "IOException " + url);
								e.printStackTrace();
							} finally {
								if (urlConnecton != null) {
									urlConnecton.disconnect();
								}
								if (is != null) {
									try {
										is.close();
									} catch (IOException e) {
										Log.w("Dibits_lag_icontest", "close IOException " + url);
										e.printStackTrace();
									}
								}
							}
							Log.d("Dibits_lag_icontest", "++showicon++read by http++++" + url);
						} else {
							iv.post(new Runnable() {
								@Override
								public void run() {
									iv.setImageDrawable(null);
								}
							});
						}
					}
				};
				
				// limit how often the same url is downloaded again
				if (lockUrlCache.get(url) == null) {
					lockUrlCache.put(new Element(url, 0, ELEMENLOCKTLIVETIME, ELEMENLOCKTIDLETIME));
					new Thread(download).start();
				} else if(lockUrlCache.get(url).getUpdateTimes() <= 3){
						// An existing marker allows another download only while getUpdateTimes()
						// is 3 or less; the marker is put again before the thread starts.
						lockUrlCache.put(new Element(url, 0, ELEMENLOCKTLIVETIME, ELEMENLOCKTIDLETIME));
						new Thread(download).start();
				} else {
					// Past that count, the view is cleared and no thread starts until the marker
					// leaves lockUrlCache.
					iv.post(new Runnable() {
						@Override
						public void run() {
							iv.setImageDrawable(null);
						}
					});	
				}
			}
		}
	}
	
	/**
	 * Same source order, threading and marker logic as showIcon, but the result is set as the
	 * view's background rather than its image content.
	 */
	public void showIconAsBackground(final ImageView imageViem, String Iconurl, final int zoom) {
		Drawable d = checkLocalPic(Iconurl);
		if (d != null) {
			imageViem.setBackgroundDrawable(d);
		}
		if (cache.get(Iconurl) != null) {
			imageViem.setBackgroundDrawable((Drawable) cache.get(Iconurl).getObject());
		} else {
			// 先找本機據點
			d = getLocalIcon(Iconurl);
			if (d != null) {
				imageViem.setBackgroundDrawable(d);
				cache.put(new Element(Iconurl, d));
			} else {
				final ImageView iv = imageViem;
				final String url = Iconurl;
				final Runnable download = new Runnable() {
					@Override
					public void run() {
						if (Tools.NetChecker.isNetAvailable) {
							HttpURLConnection urlConnecton = null;
							InputStream is = null;
							try {
								URL u = new URL(url);
								urlConnecton = (HttpURLConnection) u.openConnection();
								urlConnecton.setConnectTimeout(30000);
								urlConnecton.setReadTimeout(30000);
								is = urlConnecton.getInputStream();

								BitmapFactory.Options option = new BitmapFactory.Options();
								option.inSampleSize = zoom;
								Drawable drawable = Drawable.createFromResourceStream(null, null, is, null, option);
								if (drawable != null) {
									drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
									final Drawable d = drawable;
									Log.w("Dibits_lag_icontest", "drawable.Width()= " + d.getIntrinsicWidth());
									Log.w("Dibits_lag_icontest", "drawable.Height()= " + d.getIntrinsicHeight());
									iv.post(new Runnable() {
										@Override
										public void run() {
											iv.setBackgroundDrawable(d);
										}
									});
									Element e = new Element(url, drawable, ELEMENTLIVETIME, ELEMENTIDLETIME);
									cache.put(e);
								}
							} catch (SocketTimeoutException e) {
								iv.post(new Runnable() {
									@Override
									public void run() {
										iv.setBackgroundDrawable(null);
									}
								});
								Log.w("Dibits_lag_icontest", "SocketTimeoutException " + url);
								e.printStackTrace();
							} catch (MalformedURLException e) {
								iv.post(new Runnable() {
									@Override
									public void run() {
										iv.setBackgroundDrawable(null);
									}
								});
								Log.w("Dibits_lag_icontest", "MalformedURLException " + url);
								e.printStackTrace();
							} catch (IOException e) {
								iv.post(new Runnable() {
									@Override
									public void run() {
										iv.setBackgroundDrawable(null);
									}
								});
								Log.v("Dibits_lag_icontest", "****save icon user defaultDraw****" + url);
								Log.w("Dibits_lag_icontest", "IOException " + url);
								e.printStackTrace();
							} finally {
								if (urlConnecton != null) {
									urlConnecton.disconnect();
								}
								if (is != null) {
									try {
										is.close();
									} catch (IOException e) {
										Log.w("Dibits_lag_icontest", "close IOException " + url);
										e.printStackTrace();
									}
								}
							}
							Log.d("Dibits_lag_icontest", "++showicon++read by http++++" + url);
						} else {
							iv.post(new Runnable() {
								@Override
								public void run() {
									iv.setBackgroundDrawable(null);
								}
							});
						}
					}
				};
				
				// limit how often the same url is downloaded again
				if (lockUrlCache.get(url) == null) {
					lockUrlCache.put(new Element(url, 0, ELEMENLOCKTLIVETIME, ELEMENLOCKTIDLETIME));
					new Thread(download).start();
				} else if(lockUrlCache.get(url).getUpdateTimes() <= 3){
						lockUrlCache.put(new Element(url, 0, ELEMENLOCKTLIVETIME, ELEMENLOCKTIDLETIME));
						new Thread(download).start();
				} else {
					iv.post(new Runnable() {
						@Override
						public void run() {
							iv.setBackgroundDrawable(null);
						}
					});	
				}
			}
		}
	}
	
	/**
	 * Loads an ordinary icon at full size; see the three-argument overload.
	 */
	public Boolean loadIcon(final String iconUrl) {
		return loadIcon(iconUrl, 1, false);
	}

	/**
	 * Loads a large icon at full size into bigIconCache.
	 */
	public Boolean loadBigIcon(final String iconUrl) {
		return loadIcon(iconUrl, 1, true);
	}


	/**
	 * Runs the HTTP request on the calling thread, so it must not be called on Android's main
	 * thread, where network access is rejected. Returns true if the icon is a default, already
	 * cached, on disk, or downloaded and decoded. Returns false for a null URL, an existing lock
	 * marker, no network, a null decode or any caught exception.
	 */
	public Boolean loadIcon(final String iconUrl, final int zoom, final boolean isBig) {
		Boolean b = false;
		if (iconUrl == null) {
		} else {
			String url = iconUrl;
			Drawable d = checkLocalPic(url);
			if (d != null) {
				b = true;
			} else {
				// 先找記憶體
				if(isBig){
					// A memory hit returns at once, without checking the file or refreshing
					// anything.
					if (bigIconCache.get(url) != null) {
						return true;
					}
				} else {
					if (cache.get(url) != null) {
						return true;
					}					
				}
				// 再找本機
				d = getLocalIcon(url);
				// A disk hit is promoted into memory with Element's two-argument constructor, so
				// the cache's default timing applies rather than the live and idle constants.
				if (d != null) {
					if (isBig) {
						bigIconCache.put(new Element(url, d));
					} else {
						cache.put(new Element(url, d));
					}
					return true;
				} else {
					// Unlike showIcon, any existing marker blocks the download here, whatever
					// count it reports, so a second call within the marker's lifetime returns
					// false.
					if (lockUrlCache.get(url) == null) {
						lockUrlCache.put(new Element(url, 0, ELEMENLOCKTLIVETIME, ELEMENLOCKTIDLETIME));
					} else {
						return false;
					}
					if (Tools.NetChecker.isNetAvailable) {
						HttpURLConnection urlConnecton = null;
						InputStream is = null;
						try {
							URL u = new URL(url);
							urlConnecton = (HttpURLConnection) u.openConnection();
							urlConnecton.setConnectTimeout(30000);
							urlConnecton.setReadTimeout(30000);
							is = urlConnecton.getInputStream();
							BitmapFactory.Options option = new BitmapFactory.Options();
							option.inSampleSize = zoom;
							Drawable drawable = Drawable.createFromResourceStream(null, null, is, null, option);
							// DtoB casts the decoded drawable to BitmapDrawable before
							// saveLocalIcon writes it to disk.
							if (drawable != null) {
								Element e = new Element(url, drawable, ELEMENTLIVETIME, ELEMENTIDLETIME);
								if (isBig) {
									saveLocalIcon(iconUrl, DtoB(drawable));
									bigIconCache.put(e);
								} else {
									saveLocalIcon(iconUrl, DtoB(drawable));
									cache.put(e);
								}
								b = true;
								// Returns here after the finally block has closed the connection,
								// so the log line below runs only for unsuccessful downloads.
								return b;
							} else {
								b = false;
							}
						} catch (SocketTimeoutException e) {
							Log.w("Dibits_lag_icontest", "SocketTimeoutException " + url);
							e.printStackTrace();
						} catch (MalformedURLException e) {
							Log.w("Dibits_lag_icontest", "MalformedURLException " + url);
							e.printStackTrace();
						} catch (IOException e) {
							Log.v("Dibits_lag_icontest", "****save icon user defaultDraw****" + url);
							Log.w("Dibits_lag_icontest", "IOException " + url);
							e.printStackTrace();
						} finally {
							if (urlConnecton != null) {
								urlConnecton.disconnect();
							}
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									Log.w("Dibits_lag_icontest", "close IOException " + url);
									e.printStackTrace();
								}
							}
						}
						Log.d("Dibits_lag_icontest", "++loadicon++read by http++++" + url);
					} else {
						b = false;
					}
				}
			}
		}
		return b;
	}
	
	/**
	 * Touching the file's modification time first makes removeCache treat this icon as recently
	 * used, since it deletes oldest-first.
	 */
	public void showLargeIcon(final ImageView imageViem, final String Iconurl) {
		updateFileTime(Iconurl);
		if (bigIconCache.get(Iconurl) != null) {
			imageViem.setImageDrawable((Drawable) bigIconCache.get(Iconurl).getObject());
		} else {
			// Both the disk read and any HTTP fallback run off the UI thread; the result reaches
			// the view through onProgressUpdate.
			new LoadIconByLocal().execute(Iconurl, imageViem);
		}
	}

	/**
	 * Skips writing when the bitmap is null or when fewer than FREE_SD_SPACE_NEEDED_TO_CACHE MB
	 * are free, then writes a quality-100 JPEG under PATH.
	 */
	private void saveBmpToSd(Bitmap bm, String url) {

		if (bm == null) {
			Log.w(TAG, " trying to savenull bitmap");
			return;
		}
		// 判斷剩餘的儲存空間
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			Log.w(TAG, "Low free space onsd, do not cache");
			return;
		}
		File dir = new File(PATH);

		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				Log.w(TAG, "File Can't Make Exception");
			}
		}

		try {
			OutputStream outStream = null;
			outStream = new FileOutputStream(new File(PATH + "//" + getFileUrl(url)));
			bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();

		} catch (FileNotFoundException e) {
			Log.w(TAG, "FileNotFoundException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.w(TAG, "IOException");
			e.printStackTrace();
		}
	}

	/**
	 * Strips a fixed host prefix and then every slash, so a URL ending in "/users/7/p.jpg" after
	 * that prefix becomes "users7p.jpg". URLs differing only in slash placement map to the same
	 * file.
	 */
	private String getFileUrl(String url) {

		return url.replace("http://api.iconhost.example", "").replace("/", "");
	}

	// 查看資料目錄的剩余空间大小(MB)
	private int freeSpaceOnSd() {
		// Free MB is available blocks times block size divided by MB, truncated: 1000 blocks of
		// 4096 bytes give 4,096,000 / 1,048,576 = 3.9, returned as 3.
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	// 紀錄圖被使用到
	private void updateFileTime(String url) {
		// A File object is built even when no such file exists; setLastModified then just fails
		// for a missing file.
		File file = new File(PATH, getFileUrl(url));
		if (file != null) {
			long newModifiedTime = System.currentTimeMillis();
			file.setLastModified(newModifiedTime);
		}
	}

	/**
	 * Does nothing when PATH cannot be listed. Otherwise it prunes when the .jpg files exceed 10
	 * MB in total or free space drops under 2 MB.
	 */
	private void removeCache() {

		File dir = new File(PATH);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// The sum is an int of bytes, and only names containing the suffix count toward it.
		int dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().contains(CACHE_FILE_SUFFIX)) {
				dirSize += files[i].length();
			}
		}

		if (dirSize > MB * CACHE_SIZE || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			// The count is taken over all files, not just .jpg ones: 25 files give (int)(0.4 * 25
			// + 1) = 11, so the 11 oldest are looked at.
			int removeFactor = (int) ((0.4 * files.length) + 1);
			// Sorting oldest first puts the least recently written or touched files at the front,
			// where deletion starts.
			Arrays.sort(files, new FileLastModifSort());
			Log.i(TAG, "Clear some expiredcache files ");
			for (int i = 0; i < removeFactor && i < files.length; i++) {
				// Non-.jpg files among the oldest use up slots in removeFactor without being
				// deleted.
				if (files[i].getName().contains(CACHE_FILE_SUFFIX)) {
					files[i].delete();
				}
			}
		}

	}

	
	/**
	 * Downloads into a byte array sized by the Content-Length header and decodes it. It returns
	 * null when the network flag is false, the length is -1, decoding fails or an IOException
	 * occurs. It runs on the calling thread.
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		boolean isNetAvailable = Tools.NetChecker.isNetAvailable;
		try {
			if (isNetAvailable) {
				URL u = new URL(url);
				conn = (HttpURLConnection) u.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				is = conn.getInputStream();
				int length = conn.getContentLength();
				if (length != -1) {
					byte[] imgData = new byte[length];
					byte[] temp = new byte[512];
					int readLen = 0;
					int destPos = 0;

					// Copies 512-byte chunks to successive offsets until read returns 0 or -1.
					while ((readLen = is.read(temp)) > 0) {
						System.arraycopy(temp, 0, imgData, destPos, readLen);
						destPos += readLen;
					}
					bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Works only for BitmapDrawable instances; any other Drawable subclass fails the cast.
	 */
	private Bitmap DtoB(Drawable d) {
		BitmapDrawable bd = (BitmapDrawable) d;
		return bd.getBitmap();
	}

	/**
	 * Wraps a bitmap without resources, so it gets no density scaling.
	 */
	private Drawable BtoD(Bitmap b) {
		return (Drawable) new BitmapDrawable(b);
	}

	/**
	 * Orders files by ascending lastModified, returning -1, 0 or 1, so the oldest file comes
	 * first.
	 */
	private class FileLastModifSort implements Comparator<File> {
		@Override
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	/**
	 * HTTP fallback for showLargeIcon. It saves the download through saveBmpToSd, sets 80x80
	 * bounds and shows it through progress code 1, while code 0 clears the view when there is no
	 * network. It does not add the icon to any memory cache.
	 */
	private class LoadIconByHttp extends AsyncTask<Object, Integer, Void> {

		ImageView iv;
		Drawable drawable;
		String url;

		@Override
		protected Void doInBackground(Object... params) {
			// params[0] is the URL and an optional params[1] is the target ImageView.
			url = (String) params[0];
			if (params.length >= 2) {
				iv = (ImageView) params[1];
			} else {
				iv = null;
			}

			if (Tools.NetChecker.isNetAvailable) {
				drawable = null;
			} else {
				publishProgress(0);
				return null;
			}

			HttpURLConnection urlConnecton = null;
			InputStream is = null;
			try {
				URL u = new URL(url);
				urlConnecton = (HttpURLConnection) u.openConnection();
				urlConnecton.setConnectTimeout(30000);
				urlConnecton.setReadTimeout(30000);
				is = urlConnecton.getInputStream();

				drawable = Drawable.createFromStream(is, null);
				if (drawable != null) {
					// Written to disk before display, so the next showLargeIcon for this URL finds
					// it through LoadIconByLocal.
					saveBmpToSd(DtoB(drawable), url);
				}

				if (drawable != null) {
					drawable.setBounds(0, 0, 80, 80);

					if (iv != null) {
						publishProgress(1);
					}
				}
			} catch (SocketTimeoutException e) {
				Log.e("Dibits_lag_icontest", "SocketTimeoutException " + url);
				e.printStackTrace();
			} catch (MalformedURLException e) {
				Log.e("Dibits_lag_icontest", "MalformedURLException " + url);
				e.printStackTrace();
			} catch (IOException e) {
				Log.v("Dibits_lag_icontest", "****save icon user defaultDraw****" + url);
				Log.e("Dibits_lag_icontest", "IOException " + url);
				e.printStackTrace();
			} finally {
				if (urlConnecton != null) {
					urlConnecton.disconnect();
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Log.e("Dibits_lag_icontest", "close IOException " + url);
						e.printStackTrace();
					}
				}
			}
			Log.d("Dibits_lag_icontest", "++++read by http++++" + url);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread: 0 clears the image, 1 shows the downloaded drawable, and any
			// other value is ignored.
			Integer i = values[0];
			switch (i) {
			case 0:
				iv.setImageDrawable(null);
				break;
			case 1:
				iv.setImageDrawable(drawable);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Disk stage of showLargeIcon: it decodes the file in the background, stores it in
	 * bigIconCache with the never-expiring times and publishes code 1 for the view. When the file
	 * is missing, it hands the same params to LoadIconByHttp.
	 */
	private class LoadIconByLocal extends AsyncTask<Object, Integer, Void> {

		ImageView iv;
		Drawable drawable;
		String url;

		@Override
		protected Void doInBackground(Object... params) {
			url = (String) params[0];
			if (params.length >= 2) {
				iv = (ImageView) params[1];
			} else {
				iv = null;
			}
			// Uses the same PATH plus getFileUrl naming that saveBmpToSd writes, which is what
			// lets the two tasks share files.
			if (new File(PATH + "//" + getFileUrl(url)).exists()) {
				drawable = BtoD(BitmapFactory.decodeFile(PATH + "//" + getFileUrl(url)));
				if (drawable != null) {
					Element e = new Element(url, drawable, ELEMENBIGTLIVETIME, ELEMENBIGTIDLETIME);
					bigIconCache.put(e);
					if (iv != null) {
						publishProgress(1);
					}
				}
			} else {
				// The whole params array is passed on, so the HTTP task gets the same URL and
				// view.
				new LoadIconByHttp().execute(params);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Integer i = values[0];
			switch (i) {
			case 0:
				iv.setImageDrawable(null);
				break;
			case 1:
				iv.setImageDrawable(drawable);
				break;
			default:
				break;
			}
		}

	}

}
