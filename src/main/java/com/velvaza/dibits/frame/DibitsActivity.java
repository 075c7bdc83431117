/*
 * Base Activity that offers a background-job hook pair and a quit confirmation. RunTask runs
 * doTaskInBackground on a BaseTask worker and then doAfterTaskComplete. An exception from either
 * hook is printed and swallowed, so the second hook still runs when the background step fails.
 */
package com.velvaza.dibits.frame;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.WoulaActivity;

public abstract class DibitsActivity extends WoulaActivity {

	/**
	 * 后台执行doTaskInBackground()，完成后在UI线程执行doAfterTaskComplete()
	 */
	public void RunTask() {
		// Each call starts a new task, and nothing keeps two runs from overlapping.
		new Task().execute();
	}

	protected abstract void doTaskInBackground();

	protected abstract void doAfterTaskComplete();

	public void confirmQuitApp() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.main_confirmQuit_dialog_message));
			builder.setTitle(getResources().getString(R.string.main_confirmQuit_dialog_title));
			builder.setPositiveButton(getResources().getString(R.string.main_confirmQuit_dialog_positivebutton), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					try {
						// finish closes only this Activity; killProcess ends the whole process, so
						// the exit call after it normally never runs.
						DibitsActivity.this.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.main_confirmQuit_dialog_negativebutton), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private class Task extends BaseTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				doTaskInBackground();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				doAfterTaskComplete();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
