// Stand-in for the Umeng feedback SDK (com.umeng.fb): a local feedback dialog, nothing is sent.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

public final class UMFeedbackService {
	private static final String TAG = "UMFeedbackService";

	private UMFeedbackService() {
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.d(TAG, "enableNewReplyNotification " + type);
	}

	public static void openUmengFeedbackSDK(Context context) {
		final EditText input = new EditText(context);
		input.setHint("请输入您的意见或建议");
		input.setMinLines(4);
		new AlertDialog.Builder(context)
				.setTitle("意见反馈")
				.setView(input)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "feedback: " + input.getText());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
