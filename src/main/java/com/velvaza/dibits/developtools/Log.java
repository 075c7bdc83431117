/*
 * Shares its simple name with android.util.Log, so callers that import this class get the fixed
 * tag.
 */
package com.velvaza.dibits.developtools;

/**
 * 调试日志，tag固定为"woula"
 */
public final class Log {
	private static final String TAG = "woula";

	private Log() {
	}

	/**
	 * 打印调用处的类、方法和行号
	 */
	public static void i() {
		// Index 1 skips this method's own frame, so the log names the direct caller.
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		android.util.Log.i(TAG, caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
	}

	public static void i(Object msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}
}
