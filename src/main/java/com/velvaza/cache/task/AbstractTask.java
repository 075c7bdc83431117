/*
 * Every task shares one daemon Timer, so the tasks of all caches run one after another on a single
 * background thread that does not keep the process alive.
 */
package com.velvaza.cache.task;

import com.velvaza.cache.Cache;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 针对某个<code>Cache</code>的定时任务.
 */
public abstract class AbstractTask extends TimerTask {
    private static final Timer TIMER = new Timer("cache-task", true);

    protected final Cache cache;

    protected AbstractTask(Cache cache) {
        this.cache = cache;
    }

    /**
     * 延迟delay毫秒后开始, 每隔interval毫秒运行一次.
     */
    public void start(long delay, long interval) {
        TIMER.schedule(this, delay, interval);
    }
}
