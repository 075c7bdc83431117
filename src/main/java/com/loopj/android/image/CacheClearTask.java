/*
 * A daemon timer drains the shared synchronized list of URLs every two seconds, after a
 * half-second start. Each URL queued in the public list is passed to WebImage.removeFromCache and
 * then dropped from the list.
 */
package com.loopj.android.image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * WebImage类中的静态Cache清理定时器。<br>
 * 间隔一定的时间，把cacheBitmapUrls中登记的地址从Cache中清理掉<br>
 * 
 * CacheClearTask.start() <br>
 * 方法是用于,启动清理模块的起始方法<br>
 * 
 */
public class CacheClearTask extends TimerTask {
	private final static CacheClearTask cacheClearTask = new CacheClearTask();
	public final static List<String> cacheBitmapUrls = Collections.synchronizedList(new ArrayList<String>());
	// 缓存清理模块定时器
	private static Timer timer;
	// 缓存清理定时器间隔时间
	public final static long cacheClearTaskDelay = 2000;

	@Override
	public void run() {
		try {
			// Holding the list's own lock for the whole pass keeps other threads from adding
			// entries, so size stays valid while both loops run.
			synchronized (cacheBitmapUrls) {
			int size = cacheBitmapUrls.size();
			if (size > 0) {
				ArrayList<String> data = new ArrayList<String>();
				for (int i = 0; i < size; i++) {
					String url = cacheBitmapUrls.get(i);
					WebImage.removeFromCache(url);
					data.add(url);
				}
				// Removal by value happens after every URL is handled, so each collected entry
				// removes one equal entry, duplicates included.
				for (String url : data) {
					cacheBitmapUrls.remove(url);
				}
			}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void start() {
		try {
			// Only the first call creates the timer and schedules the task; later calls do
			// nothing.
			if (timer == null) {
				// The true flag makes the timer thread a daemon, so it does not keep the process
				// alive.
				timer = new Timer(true);
				timer.schedule(cacheClearTask, 500, cacheClearTaskDelay);// 0.5秒之后，每2秒运行一次cacheClearTask
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
