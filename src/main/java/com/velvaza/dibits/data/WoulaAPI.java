/*
 * Runs one background call with an optional progress bar. Subclasses override api() for the work,
 * and apiSuccess or apiFail for the outcome on the UI thread. onPreExecute shows the bar,
 * doInBackground runs api() and stores any Throwable in apiError, and onPostExecute hides the bar
 * and picks the callback by apiError.
 */
package com.velvaza.dibits.data;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * 如果既要发送请求又要显示进度条，使用此类。
 */
public class WoulaAPI extends AsyncTask<Integer, Integer, Integer> {

	public static interface APIProgressBar {
		public void showProgressBar();

		public void hideProgressBar();
	}

	protected int api;
	protected APIProgressBar progressBar;
	protected Throwable apiError;
	protected Object param;
	protected Activity activity;

	public WoulaAPI param(Object param) {
		this.param = param;
		return this;
	}

	/**
	 * A task instance runs at most once; a second execute throws IllegalStateException, which is
	 * caught and printed here. Returns wapi as given, possibly null.
	 */
	public static WoulaAPI api(WoulaAPI wapi, Activity activity, int api, APIProgressBar pBar) {
		try {
			if(wapi!=null) {
				wapi.set(activity, api, pBar);
				wapi.execute();	
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return wapi;
	}
	
	public WoulaAPI set(Activity activity, int api, APIProgressBar pBar) {
		this.activity = activity;
		this.progressBar = pBar;
		this.api = api;
		return this;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		try {
			api();
		} catch (Throwable t) {
			t.printStackTrace();
			apiError = t;
		}
		return null;
	}

	/**
	 * 根据具体情况实现这部分的网络API调用，捕捉到异常。
	 * @throws Throwable 
	 */
	public void api() throws Throwable {};

	@Override
	protected void onPostExecute(Integer result) {
		if (progressBar != null)
			progressBar.hideProgressBar();
		if (apiError == null)
			apiSuccess();
		else
			apiFail();
	}

	/**
	 * 当API调用被成功执行后，那么要执行的代码。
	 */
	public void apiSuccess() {
	};

	/**
	 * 返回异常。或者显示提示字样。
	 */
	public void apiFail() {
		try {
			// Without an activity, the default failure handling shows nothing.
			if (activity != null)
				Toast.makeText(activity, "当前无网络或没有服务", Toast.LENGTH_SHORT).show();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	};

	@Override
	protected void onPreExecute() {
		if (progressBar != null) 
			progressBar.showProgressBar();
	}
	
}
