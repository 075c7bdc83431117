/*
 * Shows a loading progress dialog before a task runs and cancels it once the result is delivered,
 * for every subclass that keeps these super calls.
 */
package com.velvaza.dibits.frame;

import android.os.AsyncTask;

import com.velvaza.dibits.R;
import com.velvaza.dibits.util.Tools;

public abstract class BaseTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	@Override
	protected void onPreExecute() {
		Tools.WouLaProgressDialog
				.showProgressDialog(R.string.loadingbar_loadpage);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		Tools.WouLaProgressDialog.cancelProgressDialog();

	}
	
	
}
