/*
 * Presents a password-reset dialog that collects an email address and submits it through the user
 * API, reporting the result with toasts. The static show method inflates the layout, wires it to
 * the calling activity and progress bar, and opens an AlertDialog whose submit button calls back
 * into the activity. doApi validates the email, sets a busy flag and passes a new APIHandler to
 * WoulaAPI.api. The handler's api method sends the request; apiSuccess and apiFail clear the flag
 * and notify the activity with doneForgetPasswordApi.
 */
package com.velvaza.dibits.thing2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.WoulaEnterActivity;
import com.velvaza.dibits.data.WoulaAPI;
import com.velvaza.dibits2.client.api.user.UserAPI;

public class ForgetPasswordView extends RelativeLayout {

    /**
     * Set by initData; doApi uses it for toasts and passes it to WoulaAPI.api, and the handler
     * calls back into it when a request finishes.
     */
    private WoulaEnterActivity woulaEnterActivity;
    private WoulaAPI.APIProgressBar apiProgressBar;
    private EditText register_email;

    public ForgetPasswordView(Context context) {
        super(context);
    }

    public ForgetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForgetPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initData(WoulaEnterActivity activity, WoulaAPI.APIProgressBar apiProgressBar) {
        try {
            woulaEnterActivity = activity;
            this.apiProgressBar = apiProgressBar;
            // If the layout has no register_email view this stays null, and doApi later throws
            // inside its own catch and returns false.
            register_email = (EditText) findViewById(R.id.register_email);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static ForgetPasswordView show(final WoulaEnterActivity activity, WoulaAPI.APIProgressBar apiProgressBar) {
        ForgetPasswordView registerView = null;
        try {
            // The layout root must be a ForgetPasswordView or this cast throws, and show then
            // returns null. With a null parent, the root's layout params are not applied.
            registerView = (ForgetPasswordView) activity.getLayoutInflater().inflate(R.layout.forget_password_view, null);
            registerView.initData(activity, apiProgressBar);
            new AlertDialog.Builder(activity)
                    .setTitle("忘记密码")
                    .setView(registerView)
                    .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The button only delegates to the activity. The AlertDialog
                                // closes after the click whether or not a request was started.
                                activity.doingForgetPasswordApi();
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } catch (Throwable e) {
            e.printStackTrace();
            // Callers get null on any failure, even when the view was inflated before the error.
            registerView = null;
        }
        return registerView;
    }

    /**
     * Returns true only when a request was handed to WoulaAPI.api. It returns false when a request
     * is already pending, when the email is blank, or when anything throws.
     */
    public boolean doApi() {
        boolean isDoing = false;
        try {
            if (isApiDoing) {
                Toast.makeText(woulaEnterActivity, "正在提交注册邮箱！", Toast.LENGTH_SHORT).show();
            } else {
                // Trimming makes an input of only spaces count as empty.
                String email = register_email.getText().toString().trim();
                if (email.length() == 0) {
                    Toast.makeText(woulaEnterActivity, "请输入注册邮箱！", Toast.LENGTH_SHORT).show();
                } else {
                    // The flag is set before the call so a second tap is rejected until apiSuccess
                    // or apiFail clears it.
                    isApiDoing = true;
                    WoulaAPI.api(new APIHandler(), woulaEnterActivity, ForgetPasswordView.API_FORGET_PASSWORD, apiProgressBar);
                    isDoing = true;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return isDoing;
    }

    /**
     * Passed to WoulaAPI.api as the request code, and each handler method switches on it.
     */
    public static final int API_FORGET_PASSWORD = 2;
    private boolean isApiDoing = false;

    /**
     * An inner class, so it can read register_email and reset isApiDoing on the enclosing view.
     */
    public class APIHandler extends WoulaAPI {

        @Override
        public void api() {
            try {
                switch (api) {
                    case API_FORGET_PASSWORD: {
                        // The email is read again when the request runs rather than reusing the
                        // value checked in doApi, so edits made after submitting are what get
                        // sent.
                        String email = register_email.getText().toString().trim();
                        UserAPI.forgetPassword(email);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } catch (Throwable throwable) {
                // The error is stored in the inherited apiError field, not rethrown.
                apiError = throwable;
                throwable.printStackTrace();
            }
        }

        @Override
        public void apiSuccess() {
            try {
                switch (api) {
                    case API_FORGET_PASSWORD: {
                        // activity is a WoulaAPI member, not this view's woulaEnterActivity field,
                        // which has a different name.
                        Toast.makeText(activity, "提交成功！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // This runs outside the try block, so the flag is cleared and the activity is notified
            // even if the toast throws.
            isApiDoing = false;
            woulaEnterActivity.doneForgetPasswordApi();
        }

        @Override
        public void apiFail() {
            try {
                switch (api) {
                    case API_FORGET_PASSWORD: {
                        Toast.makeText(activity, "提交失败，请重试，很抱歉！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            isApiDoing = false;
            woulaEnterActivity.doneForgetPasswordApi();
        }
    }
}
