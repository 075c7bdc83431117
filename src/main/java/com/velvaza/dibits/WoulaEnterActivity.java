/*
 * Runs the app's entry screen, which offers sign-in, registration with an avatar and gender,
 * browsing as a visitor and password recovery. One click listener dispatches every button. Sign-in
 * and registration run in AsyncTasks whose onPostExecute either shows an error toast or calls
 * close(). The visitor button goes through APIHandler. The register panel slides over the sign-in
 * panel, and the isAnimation flag keeps two transitions from overlapping. Avatar file paths come
 * back from CameraHomeActivity in onActivityResult, and registration is blocked until both paths
 * are set. close() either opens MainActivity or refreshes the feed and user screens, then finishes
 * this activity.
 */
package com.velvaza.dibits;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaAPI;
import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.main.MainActivity;
import com.velvaza.dibits.main.NewsFeedActivity;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits.main.post.CameraHomeActivity;
import com.velvaza.dibits.thing2.DensityUtil;
import com.velvaza.dibits.thing2.ForgetPasswordView;
import com.velvaza.dibits.util.Tools;
import com.velvaza.dibits.util.Validator;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.user.TinyUser;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class WoulaEnterActivity extends DibitsActivity {
    /**
     * Request code given to WoulaAPI.api for the visitor-ID call; APIHandler switches on it in
     * api, apiSuccess and apiFail.
     */
    private static final int API_VISITORS = 1;

    //设置是否需要修改用户跳转的标示
    public static final String IS_CHANGE_USER = "isChangeUser";
    /**
     * Value 1 that a caller can put in the IS_CHANGE_USER extra; isChangeUser stays 0 when the
     * extra is absent.
     */
    public static final int IS_CHANGE_USER_FLAG = 1;
    public int isChangeUser = 0;


    //设置是否是从see界面跳转过来的。区别在于，see界面跳转过来需要刷新界面的内容
    public static final String IS_FROM_SEE = "is_from_see";
    /**
     * Set from the IS_FROM_SEE extra in onCreate, defaulting to false; close() branches on it to
     * choose between opening MainActivity and refreshing existing screens.
     */
    private boolean isFromSee = false;


    //startActivityForResult请求码
    public static final int POST_PHOTO_NEW = 7;

    private EditText signin_email, signin_password, register_email,
            register_password, complete_info_username;
    private Button signin_signin_button, complete_gender_male,
            complete_gender_female, complete_gender_other;
    private ImageView complete_info_user_icon;
    public View signin_panel;
    private View register_panel, signin_panel_bg;
    /**
     * Shared by every clickable view wired in initLayout and by the progress overlay. The whole
     * switch sits inside a catch of Throwable, so a failing handler only logs its stack trace and
     * the screen stays open.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    // The three gender buttons act as a radio group: each case selects one button
                    // and deselects the other two. getGender reads the selection when registering.
                    case R.id.complete_gender_male:
                        complete_gender_female.setSelected(false);
                        complete_gender_male.setSelected(true);
                        complete_gender_other.setSelected(false);
                        break;
                    case R.id.complete_gender_female:
                        complete_gender_female.setSelected(true);
                        complete_gender_male.setSelected(false);
                        complete_gender_other.setSelected(false);
                        break;
                    case R.id.complete_gender_other:
                        complete_gender_female.setSelected(false);
                        complete_gender_male.setSelected(false);
                        complete_gender_other.setSelected(true);
                        break;
                    case R.id.signin_signin_button:
                        // Disabled at once so a double tap cannot start a second SigninTask. Every
                        // branch that does not start the task re-enables the button, and
                        // SigninTask.onPostExecute re-enables it after the task runs.
                        v.setEnabled(false);
                        if ("q".equals(signin_email.getText().toString().trim())
                                || (Validator.validateEmail(signin_email
                                .getText().toString().trim(), true)
                                && Validator.validatePWD(signin_password
                                .getText().toString().trim(), true))) {
                            // When offline, ErrorCatcher shows any pending error and the button is
                            // re-enabled. When online, an analytics event is recorded and a
                            // progress dialog that the back key cannot dismiss is shown before the
                            // login starts off the main thread.
                            if (Tools.NetChecker.netAvailable()) {
                                MobclickAgent.onEvent(WoulaEnterActivity.this,
                                        "Signin", "signin");
                                Tools.WouLaProgressDialog
                                        .showProgressDialog(R.string.loadingbar_signin);
                                Tools.WouLaProgressDialog.setBackKeyable(false);
                                new SigninTask()
                                        .execute((Void) null, null, null);
                            } else {
                                Tools.ErrorCatcher.toastErrorIfAny();
                                v.setEnabled(true);
                            }
                        } else {
                            v.setEnabled(true);
                        }
                        break;
                    // The returned view is kept so doingForgetPasswordApi can reach it later;
                    // doneForgetPasswordApi drops it again.
                    case R.id.signin_forgetpassword:
                        forgetPasswordView = ForgetPasswordView.show(
                                WoulaEnterActivity.this, apiProgressBar);
                        break;
                    case R.id.signin_toregister:
                        signin2register();
                        break;
                    case R.id.loading_look_button:
                        // Not re-enabled here, because both APIHandler outcomes and the else
                        // branch call close(), which finishes the activity.
                        v.setEnabled(false);
                        // A new visitor ID is requested only while the stored one is still the
                        // default. Otherwise the existing visitor ID is kept and the screen closes
                        // at once.
                        if (UserAgent.isDefaultVisitorsID()) {
                            WoulaAPI.api(new APIHandler(),
                                    WoulaEnterActivity.this, API_VISITORS,
                                    apiProgressBar);
                        } else {
                            close();
                        }
                        break;
                    case R.id.register_back:
                        register2signin();
                        break;
                    case R.id.complete_info_user_icon: // 点击了个人头像
                        // Both paths are cleared before the picker opens, so a cancelled or failed
                        // pick leaves registration blocked until onActivityResult sets both again.
                        post_photo_big_url = post_photo_small_url = null;
                        Intent intent = new Intent(WoulaEnterActivity.this,
                                CameraHomeActivity.class);
                        startActivityForResult(intent, POST_PHOTO_NEW);
                        overridePendingTransition(android.R.anim.fade_in,
                                android.R.anim.fade_out);
                        break;
                    case R.id.complete_info_finish: // 点击了完成注册
                        // The checks run in order (email, password, user name), and && stops at
                        // the first that fails. If any check fails, the click does nothing more in
                        // this method.
                        if (Validator.validateEmail(
                                register_email.getText().toString().trim(),
                                false)
                                && Validator.validatePWD(register_password
                                .getText().toString().trim(), false)
                                && Validator
                                .validateUserName(complete_info_username
                                        .getText().toString().trim())) {

                            // Both the big and the small path are required, so a result that
                            // returned only one of them still blocks registration.
                            if (post_photo_big_url == null
                                    || post_photo_small_url == null) {
                                Toast.makeText(WoulaEnterActivity.this,
                                        "请选取个人头像！", Toast.LENGTH_SHORT).show();
                            } else {
                                // The overlay shown here is hidden in RegisterTask.onPostExecute
                                // whether registration succeeds or fails.
                                apiProgressBar.showProgressBar();
                                new RegisterTask().execute((Void) null, null,
                                        null);
                            }
                        }
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activityview_enter);
            MobclickAgent.onEvent(this, "Signin", "enterPage");
            // Converts 54 dp to pixels, negated so the sign-in background shifts upward. If dip2px
            // scales by a density of 2, this gives -108, which replaces the -82 field default.
            upDownPanelY = -DensityUtil.dip2px(this, 54);
            initLayout();
            // Both extras fall back to their defaults (0 and false) when the caller did not set
            // them.
            isChangeUser = getIntent().getIntExtra(IS_CHANGE_USER, 0);
            isFromSee = getIntent().getBooleanExtra(IS_FROM_SEE, false);
            // The overlay's id matches no case in the switch, so a tap on it does nothing. Because
            // the view now has a click listener, it takes the touches meant for the views under it
            // while it is visible.
            findViewById(R.id.apiProgressBarView).setOnClickListener(
                    clickListener);
            apiProgressBar.hideProgressBar();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, since every lookup needs the inflated layout. The listener
     * and both tasks read the fields set here.
     */
    private void initLayout() {
        signin_panel = findViewById(R.id.signin_panel);
        signin_panel_bg = findViewById(R.id.signin_panel_bg);

        signin_email = (EditText) findViewById(R.id.signin_email);
        signin_password = (EditText) findViewById(R.id.signin_password);
        signin_signin_button = (Button) findViewById(R.id.signin_signin_button);
        signin_signin_button.setOnClickListener(clickListener);
        findViewById(R.id.loading_look_button).setOnClickListener(
                clickListener);
        findViewById(R.id.signin_forgetpassword).setOnClickListener(
                clickListener);
        findViewById(R.id.signin_toregister).setOnClickListener(clickListener);

        register_panel = findViewById(R.id.register_panel);
        register_email = (EditText) findViewById(R.id.register_email);
        register_password = (EditText) findViewById(R.id.register_password);
        complete_info_username = (EditText) findViewById(R.id.complete_info_username);
        complete_info_user_icon = (ImageView) findViewById(R.id.complete_info_user_icon);
        complete_gender_male = (Button) findViewById(R.id.complete_gender_male);
        complete_gender_female = (Button) findViewById(R.id.complete_gender_female);
        complete_gender_other = (Button) findViewById(R.id.complete_gender_other);
        complete_info_user_icon.setOnClickListener(clickListener);
        complete_gender_male.setOnClickListener(clickListener);
        complete_gender_female.setOnClickListener(clickListener);
        complete_gender_other.setOnClickListener(clickListener);
        findViewById(R.id.register_back).setOnClickListener(clickListener);
        findViewById(R.id.complete_info_finish).setOnClickListener(
                clickListener);
        // Only the sign-in panel is visible at start; signin2register makes the register panel
        // visible again.
        register_panel.setVisibility(View.GONE);
    }

    /**
     * Runs after a successful sign-in or registration, after either visitor-ID outcome, and when
     * the visitor ID is already set.
     */
    private void close() {
        // 判断是否需要跳转到 see界面 or MainActivity
        if (!isFromSee) {
            // Normal logic
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        } else {
            // Need to flush main panal.
            if (NewsFeedActivity.newsFeedActivity != null) {
                NewsFeedActivity.newsFeedActivity.refleshPost();
            }
            //这里是负责更新User界面的
            IActivity.notifiAll();
        }

        // Runs in both branches, so this screen always leaves the back stack once close() is
        // called.
        finish();
    }

    /**
     * Set true when a panel transition starts and false when the inner background animation ends.
     * Taps on the register or back controls during that time are ignored.
     */
    private boolean isAnimation = false;

    /**
     * Time in milliseconds for the sign-in background shift (duration) and for the register panel
     * slide (duration2).
     */
    private long duration = 300, duration2 = 360;
    /**
     * Placeholder offset that onCreate replaces with the density-scaled value.
     */
    private int upDownPanelY = -82;

    /**
     * The register panel is made visible, then slides from the screen height up to its own
     * position over duration2. As that slide starts, the sign-in background moves by upDownPanelY
     * over duration, and only the end of this inner animation clears isAnimation.
     */
    private void signin2register() {
        if (!isAnimation) {
            isAnimation = true;
            register_panel.setVisibility(View.VISIBLE);
            TranslateAnimation translateAnimation = WoulaAnimation.getInstance()
                    .getTranslate(0, 0, GlobalVariable._ScreenHeight, 0,
                            duration2, true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    TranslateAnimation translateAnimation = WoulaAnimation.getInstance()
                            .getTranslate(0, 0, 0, upDownPanelY, duration, true);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isAnimation = false;
                        }
                    });
                    signin_panel_bg.startAnimation(translateAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The slide ends at offset 0, so clearing the animation leaves the panel where
                    // it already sits.
                    register_panel.clearAnimation();
                }
            });
            register_panel.startAnimation(translateAnimation);
            // Called with true on the way to register and with false on the way back.
            clearFocus(true);
        }
    }

    /**
     * Reverse of signin2register. The register panel slides down by the screen height, while the
     * sign-in background moves from upDownPanelY back to 0.
     */
    private void register2signin() {
        if (!isAnimation) {
            isAnimation = true;
            TranslateAnimation translateAnimation = WoulaAnimation.getInstance()
                    .getTranslate(0, 0, 0, GlobalVariable._ScreenHeight,
                            duration2, true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    TranslateAnimation translateAnimation = WoulaAnimation.getInstance()
                            .getTranslate(0, 0, upDownPanelY, 0, duration, true);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isAnimation = false;
                            // The background animation is cleared only after it has returned to
                            // offset 0.
                            signin_panel_bg.clearAnimation();
                            register_panel.setVisibility(View.GONE);
                        }
                    });
                    signin_panel_bg.startAnimation(translateAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    register_panel.clearAnimation();
                    // The panel is also set GONE in the inner listener, so whichever end fires
                    // later still leaves it hidden. onBackPressed relies on this visibility to
                    // choose between closing the panel and quitting.
                    register_panel.setVisibility(View.GONE);
                }
            });
            register_panel.startAnimation(translateAnimation);
            clearFocus(false);
        }
    }

    private void clearFocus(boolean signin2register) {
    }

    /**
     * Filled from the picker result: the small path feeds the preview image and the big path is
     * the file RegisterTask uploads.
     */
    public String post_photo_big_url = null, post_photo_small_url = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case POST_PHOTO_NEW:
                    try {
                        post_photo_big_url = data
                                .getStringExtra("post_photo_big_url");
                        post_photo_small_url = data
                                .getStringExtra("post_photo_small_url");
                        if (post_photo_big_url != null
                                && post_photo_small_url != null) {
                            // decodeFile returns null for a file it cannot read, and
                            // setImageBitmap(null) then clears the icon instead of throwing.
                            Bitmap bm = BitmapFactory.decodeFile(post_photo_small_url);
                            complete_info_user_icon.setImageBitmap(bm);
                        } else {
                            Toast.makeText(this, "个人头像选取失败，请重试！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (Throwable e) {
                        // The toast in the catch block has its own try, so a failure while showing
                        // it is only logged.
                        try {
                            Toast.makeText(this, "个人头像选取失败，请重试！", Toast.LENGTH_SHORT)
                                    .show();
                            e.printStackTrace();
                        } catch (Throwable e2) {
                            e2.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // On a cancel or any other result code, only a toast is shown. The paths were already
            // cleared when the icon was tapped, so registration stays blocked.
            switch (requestCode) {
                case POST_PHOTO_NEW:
                    try {
                        Toast.makeText(this, "个人头像选取失败，请重试！", Toast.LENGTH_SHORT)
                                .show();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns 1 for male and 0 for female, and null when "other" or no button is selected.
     */
    private Byte getGender() {
        return complete_gender_male.isSelected() ? Byte.valueOf((byte) 1)
                : (complete_gender_female.isSelected() ? Byte.valueOf((byte) 0) : null);
    }

    @Override
    protected void doTaskInBackground() {
    }

    @Override
    protected void doAfterTaskComplete() {
    }

    /**
     * Registers the account off the main thread. isOK and ec carry the outcome to onPostExecute,
     * which runs on the main thread.
     */
    private class RegisterTask extends AsyncTask<Void, Void, Void> {
        private boolean isOK = true;
        private DibitsExceptionC ec;

        @Override
        protected Void doInBackground(final Void... unused) {
            publishProgress();
            if (Looper.myLooper() == null) Looper.prepare();
            try {
                // The trimmed email, password and name are sent with the big avatar file and the
                // chosen gender. The remaining arguments are passed as empty strings and null.
                TinyUser tu = UserAPI.registerUser(
                        register_email.getText().toString().trim(), register_password
                                .getText().toString().trim(), complete_info_username
                                .getText().toString().trim(), new File(
                                post_photo_big_url), getGender(), "", "", "",
                        null);

                if (tu != null) {
                    // The entered credentials are stored together with the ID and photo URL
                    // returned by the server, and doOK is then called on the current user.
                    UserAgent.getCurrentUser().configCUser(tu.getID(), register_email.getText().toString().trim(),
                            register_password.getText().toString().trim(), complete_info_username.getText().toString().trim(),
                            tu.getPhotoURL(), null);
                    UserAgent.getCurrentUser().doOK();
                }
            } catch (Throwable e) {
                isOK = false;
                // Only a DibitsExceptionC is kept, because its getMessage2 text can be shown to
                // the user. Any other throwable leads to the generic failure toast.
                if (DibitsExceptionC.class.isInstance(e)) {
                    ec = (DibitsExceptionC) e;
                }
                e.printStackTrace();
            }
            Looper.myLooper().quit();
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            // Hidden first in both outcomes, so the overlay never stays over the form.
            apiProgressBar.hideProgressBar();
            if (isOK) {
                MobclickAgent.onEvent(WoulaEnterActivity.this, "new_register",
                        "new_register");
                Toast.makeText(WoulaEnterActivity.this,
                        "恭喜你注册成功，欢迎使用我有啦，多提宝贵意见，谢谢！",
                        Toast.LENGTH_LONG).show();
                close();
            } else {
                // The server's message is used when present. For example, a DibitsExceptionC with
                // message text M shows "注册失败: M"; otherwise the generic retry text is shown.
                if (ec != null && ec.getMessage2() != null) {
                    Toast.makeText(WoulaEnterActivity.this,
                            "注册失败: " + ec.getMessage2(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(WoulaEnterActivity.this, "注册失败，很抱歉，请重试！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back closes the register panel if it is showing. Only from the sign-in panel does
            // back lead to the quit confirmation.
            if (register_panel.getVisibility() == View.VISIBLE) {
                register2signin();
            } else {
                confirmQuitApp();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Visitor-ID request handler. api performs the call and stores any throwable in the inherited
     * apiError field instead of throwing it; apiSuccess and apiFail then act on the result,
     * switching on the same request code.
     */
    public class APIHandler extends WoulaAPI {
        /**
         * Stays -1 until createVisitorID returns a value.
         */
        private Integer uid = -1;

        public void api() {
            try {
                switch (api) {
                    case API_VISITORS:
                        uid = UserAPI.createVisitorID();
                        break;
                }
            } catch (Throwable e) {
                apiError = e;
                e.printStackTrace();
            }
        }

        public void apiSuccess() {
            try {
                switch (api) {
                    case API_VISITORS:
                        UserAgent.setVisitorsID(uid);
                        // The ID is stored before closing, so UserAgent stops reporting the
                        // default visitor ID.
                        close();
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public void apiFail() {
            try {
                switch (api) {
                    case API_VISITORS:
                        // Closes without storing an ID, so the ID stays the default and the next
                        // tap on the visitor button asks for one again.
                        close();
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private ForgetPasswordView forgetPasswordView;

    /**
     * Forwards to the forget-password view only while one is open; when it is null, nothing
     * happens.
     */
    public void doingForgetPasswordApi() {
        try {
            if (forgetPasswordView != null) forgetPasswordView.doApi();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the reference, so later calls to doingForgetPasswordApi do nothing until the view is
     * shown again.
     */
    public void doneForgetPasswordApi() {
        forgetPasswordView = null;
    }

    /**
     * Logs in off the main thread. Exceptions are only logged here; onPostExecute decides between
     * showing an error and closing by asking ErrorCatcher whether an error is pending.
     */
    private class SigninTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(final Void... unused) {
            try {
                GlobalVariable.getCurrentUser().logIn(
                        signin_email.getText().toString().trim(),
                        signin_password.getText().toString().trim());
                // Only a successful login waits. A failed login returns at once, so the error
                // appears without the delay.
                if (GlobalVariable.getCurrentUser().isLoggedIn()) {
                    if (Looper.myLooper() == null) Looper.prepare();

                    // 登录成功后延迟3秒
                    try {
                        TimeUnit.SECONDS.sleep(3);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            // The dialog is dismissed and the button re-enabled before the outcome is checked, so
            // a failed sign-in can be retried right away.
            Tools.WouLaProgressDialog.cancelProgressDialog(false);
            signin_signin_button.setEnabled(true);
            boolean hasError = Tools.ErrorCatcher.toastErrorIfAny();
            // close() is reached only when ErrorCatcher reports no pending error.
            if (!hasError) {
                close();
            }
        }
    }

    /**
     * Shows and hides the full-screen overlay by looking up its view on each call. This listener
     * is passed to WoulaAPI.api and to ForgetPasswordView, and registration uses it too.
     */
    private WoulaAPI.APIProgressBar apiProgressBar = new WoulaAPI.APIProgressBar() {
        @Override
        public void showProgressBar() {
            findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
        }

        @Override
        public void hideProgressBar() {
            findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
        }
    };
}
