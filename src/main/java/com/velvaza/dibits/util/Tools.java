/*
 * Static helpers that act on the activity and resources held by GlobalVariable: drawables, string
 * lookup, a byte length count, soft keyboard control, toasts, one shared progress dialog, a
 * network check and one pending error message. NetChecker and ErrorCatcher share
 * ErrorCatcher.errorInfo. A failed check stores the no-network text there, a later passing check
 * clears only that text, and toastErrorIfAny shows and clears whatever is stored.
 */
package com.velvaza.dibits.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.velvaza.dibits.data.GlobalVariable;

public final class Tools {

	private Tools() {
	}

	public static Drawable BtoD(Bitmap bitmap) {
		return new BitmapDrawable(GlobalVariable.getResources(), bitmap);
	}

	/**
	 * 从资源读取图片
	 */
	public static Drawable getCutPic(int resId) {
		return BtoD(BitmapFactory.decodeResource(GlobalVariable.getResources(), resId));
	}

	public static String getString(int resId) {
		return GlobalVariable.getResources().getString(resId);
	}

	/**
	 * 字符串的字节长度：非ASCII字符(如汉字)按2个字节计
	 */
	public static int getStringByteLength(String str) {
		if (str == null)
			return 0;
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			// Example: "ab汉" counts 1+1+2 = 4. The loop counts UTF-16 chars, so a character stored
			// as a surrogate pair counts 4.
			length += str.charAt(i) < 0x80 ? 1 : 2;
		}
		return length;
	}

	private static InputMethodManager getInputMethodManager() {
		// Throws if GlobalVariable holds no activity; the keyboard helpers below catch this and
		// only print the trace.
		return (InputMethodManager) GlobalVariable.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public static void hideSoftInput() {
		try {
			View focus = GlobalVariable.getActivity().getCurrentFocus();
			if (focus != null)
				getInputMethodManager().hideSoftInputFromWindow(focus.getWindowToken(), 0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void hideSoftInput(EditText editText) {
		try {
			getInputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void showSoftInput() {
		try {
			// toggleSoftInput flips the keyboard's state, so this can hide a keyboard that is
			// already shown.
			getInputMethodManager().toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void toastInfo(String info) {
		Toast.makeText(GlobalVariable.getActivity(), info, Toast.LENGTH_SHORT).show();
	}

	public static void toastInfo(int resId) {
		Toast.makeText(GlobalVariable.getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 全局唯一的进度对话框
	 */
	public static class WouLaProgressDialog {
		private static ProgressDialog dialog;

		public static void showProgressDialog(int msgResId) {
			try {
				Activity activity = GlobalVariable.getActivity();
				// Tab内的Activity不能作为对话框的窗口
				while (activity.getParent() != null)
					activity = activity.getParent();
				// An open dialog on the same top-level activity is reused with the new message, so
				// repeated calls never stack dialogs; a dialog on another activity is cancelled
				// and replaced.
				if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
					dialog.setMessage(activity.getString(msgResId));
					return;
				}
				cancelProgressDialog();
				dialog = new ProgressDialog(activity);
				dialog.setOwnerActivity(activity);
				dialog.setMessage(activity.getString(msgResId));
				dialog.setCancelable(true);
				dialog.show();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		public static void cancelProgressDialog() {
			cancelProgressDialog(true);
		}

		/**
		 * @param cancel true: cancel()，false: 只dismiss()
		 */
		public static void cancelProgressDialog(boolean cancel) {
			try {
				// cancel also runs any cancel listener while dismiss does not; either way the
				// reference is dropped below, so the next show creates a new dialog.
				if (dialog != null && dialog.isShowing()) {
					if (cancel)
						dialog.cancel();
					else
						dialog.dismiss();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// The field is cleared even when closing threw, so a failed dialog is never reused.
			dialog = null;
		}

		/**
		 * 返回键能否关闭当前的进度对话框
		 */
		public static void setBackKeyable(boolean backKeyable) {
			if (dialog != null)
				dialog.setCancelable(backKeyable);
		}
	}

	public static class NetChecker {
		// 最近一次检查的结果
		public static boolean isNetAvailable = true;
		private static final String NO_NET = "网络不可用，请检查网络设置！";

		public static boolean netAvailable() {
			try {
				ConnectivityManager cm = (ConnectivityManager) GlobalVariable.getActivity()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				// If the lookup throws, isNetAvailable keeps the result of the previous check,
				// which is true before any check.
				isNetAvailable = info != null && info.isConnected();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Only the no-network text is cleared on recovery, so a different pending error
			// survives.
			if (!isNetAvailable)
				ErrorCatcher.errorInfo = NO_NET;
			else if (NO_NET.equals(ErrorCatcher.errorInfo))
				ErrorCatcher.errorInfo = null;
			return isNetAvailable;
		}
	}

	/**
	 * 保存待提示的错误信息
	 */
	public static class ErrorCatcher {
		private static String errorInfo;

		public static void setErrorInfo(int resId) {
			errorInfo = getString(resId);
		}

		public static void clearErrorInfo() {
			errorInfo = null;
		}

		/**
		 * @return 有错误信息并已提示时为true
		 */
		public static boolean toastErrorIfAny() {
			String info = errorInfo;
			// The field is cleared before toasting, so each message is shown at most once.
			errorInfo = null;
			if (info == null)
				return false;
			toastInfo(info);
			return true;
		}
	}

	public static class Zoom {
		public static int zoomFromPixel(float modulus, int pixel) {
			// Rounds to the nearest pixel, e.g. 1.5 × 15 = 22.5 gives 23.
			return Math.round(modulus * pixel);
		}
	}
}
