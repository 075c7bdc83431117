/*
 * Sweeps its cache's expired elements on each Timer tick and swallows errors, so the shared Timer
 * thread is not killed.
 */
package com.velvaza.cache.task;

import com.velvaza.cache.Cache;

/**
 * 定时删除过期元素.
 */
public class DeleteExpireElementTask extends AbstractTask {

    public DeleteExpireElementTask(Cache cache) {
        super(cache);
    }

    @Override
    public void run() {
        try {
            cache.deleteExpireElement();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
