/*
 * Edits one field of the signed-in user's profile on a single screen and uploads the change.
 * onCreate reads the field kind and its current value from the launching intent. It then shows a
 * length-limited text box, a date picker or three gender buttons for that kind. The save button
 * runs local username checks, then starts a background task that builds a UserDetail holding only
 * the edited field and sends it through UserAPI with the current user's credentials. On success
 * the screen returns RESULT_OK and closes; on failure it re-enables its buttons and shows a toast.
 */
package com.velvaza.dibits.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.user.UserDetail;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UserInfoChangeActivity extends WoulaActivity {


    /**
     * Kinds of profile field this screen can edit; the caller passes one under the "type" extra.
     */
    public enum InfoType {
        InfoTypeUserName,
        InfoTypeGender,
        InfoTypeBio,
        InfoTypeAge,
        InfoTypeStarsign,
        InfoTypeCity,
        InfoTypeInterest,
        InfoTypeShops,
        InfoTypeJob,
        InfoTypeCompany,
        InfoTypeSchool
    }

    /**
     * Read by onCreate, the click handler and the upload task; it decides which input is shown and
     * which UserDetail setter receives the value.
     */
    private InfoType type;
    private EditText changeText;
    private DatePicker datePicker;
    private TextView typeName;
    private Button saveButton;
    private Button genderMale;
    private Button genderFemale;
    private Button genderOther;
    private View tipView;
    private View genderView;
    private TextView tipText;
    /**
     * Character limit for text fields. It stays 80 unless onCreate sets it to 24 for a username or
     * 200 for a bio.
     */
    private int maxLength = 80;
    /**
     * Value the field had when the screen opened, from the "value" extra. It prefills the input
     * and lets unchanged values skip the upload. For gender it is compared with "1" and "0"; for
     * age it is parsed as yyyy-MM-dd.
     */
    private String oriText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_info_change);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MobclickAgent.onEvent(this, "U_EditInfo", "enterPage");
        GlobalVariable.setActivity(this);

        // The progress bar starts hidden and is shown only while the upload task runs.
        hideProgressBar();
        // getExtras() must return a bundle holding "type" as an InfoType, or these lines throw
        // before the screen is set up.
        type = (InfoType)getIntent().getExtras().get("type");
        oriText = (String) getIntent().getExtras().get("value");
        typeName = (TextView)findViewById(R.id.typeName);
        tipView = findViewById(R.id.tipView);
        genderView = findViewById(R.id.genderView);
        tipText = (TextView)findViewById(R.id.tipText);
        changeText = (EditText)findViewById(R.id.change_text);
        datePicker = (DatePicker)findViewById(R.id.datePicker);
        saveButton = (Button)findViewById(R.id.button_save);

        genderMale = (Button)findViewById(R.id.complete_gender_male);
        genderFemale = (Button)findViewById(R.id.complete_gender_female);
        genderOther = (Button)findViewById(R.id.complete_gender_other);

        // The listener must be attached before the gender case below calls performClick, or that
        // preselection would not change any button's selected state.
        genderMale.setOnClickListener(clickListener);
        genderFemale.setOnClickListener(clickListener);
        genderOther.setOnClickListener(clickListener);

        tipView.setVisibility(View.GONE);
        genderView.setVisibility(View.GONE);
        // The first pass sets title, maxLength and tip text. maxLength must be assigned before the
        // tip string is built, because the string captures its value then; for a username the tip
        // reads 24, not 80.
        switch (type){
            case InfoTypeUserName:
                typeName.setText("编辑用户名");
                maxLength=24;
                changeText.setSingleLine(true);
                tipView.setVisibility(View.VISIBLE);
                tipText.setText("1、用户名仅支持中英文，数字，\"_\"和\"-\";\n" +
                        "2、用户名不能以数字开头，不能包含空格;\n" +
                        "3、最少2个字符，最多"+ this.maxLength +"个字符;"
                );
                break;
            case InfoTypeGender:
                typeName.setText("编辑性别");
                changeText.setVisibility(View.GONE);
                datePicker.setVisibility(View.GONE);
                genderView.setVisibility(View.VISIBLE);
                // Maps the stored code to a button: "1" selects male, "0" female, and anything
                // else, including null, the third button. performClick runs clickListener, so
                // exactly one button ends up selected.
                if("1".equals(oriText)){
                    genderMale.performClick();
                }else if("0".equals(oriText)){
                    genderFemale.performClick();
                }else{
                    genderOther.performClick();
                }

                break;
            case InfoTypeBio:
                typeName.setText("编辑简介");
                maxLength=200;
                tipView.setVisibility(View.VISIBLE);
                tipText.setText("最多" + this.maxLength + "个字符");

                break;
            // Age needs no tip; its date picker is set up in the second switch.
            case InfoTypeAge:
                typeName.setText("编辑年龄");
                break;
            case InfoTypeInterest:
                typeName.setText("编辑感兴趣的物品");

                tipView.setVisibility(View.VISIBLE);
                tipText.setText("最多" + this.maxLength + "个字符");



                break;
            case InfoTypeShops:
                typeName.setText("编辑经常光顾的商店");

                tipView.setVisibility(View.VISIBLE);
                tipText.setText("最多" + this.maxLength + "个字符");

                break;
            case InfoTypeJob:
                typeName.setText("编辑从事的职业");
                tipView.setVisibility(View.VISIBLE);
                tipText.setText("最多" + this.maxLength + "个字符");
                break;
            case InfoTypeCompany:
                typeName.setText("编辑曾经任职的那个公司");
                tipView.setVisibility(View.VISIBLE);
                tipText.setText("最多" + this.maxLength + "个字符");
                break;
            case InfoTypeSchool:
                typeName.setText("编辑毕业的学校");
                tipView.setVisibility(View.VISIBLE);
                tipText.setText("最多" + this.maxLength + "个字符");
                break;
        }


        // The second pass configures the input widget with the maxLength the first pass settled
        // on. Gender is absent because its widgets were configured above.
        switch (type){
            case InfoTypeAge:
                changeText.setVisibility(View.GONE);
                // Example: oriText "1990-07-15" parses to year 1990, Calendar.MONTH 6 and day 15.
                // DatePicker.init takes these as-is, since both count months from 0. A null or
                // malformed value throws, is caught, and leaves the picker on its default date.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Calendar c = Calendar.getInstance();
                    c.setTime(df.parse(oriText));

                    int year = c.get(Calendar.YEAR);
                    int monthOfYear = c.get(Calendar.MONTH);
                    int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                    datePicker.init(year,
                            monthOfYear,
                            dayOfMonth,
                            null
                    );
                }catch (Throwable e){
                    e.printStackTrace();
                }
                break;
            case InfoTypeUserName:
            case InfoTypeBio:
            case InfoTypeInterest:
            case InfoTypeShops:
            case InfoTypeJob:
            case InfoTypeCompany:
            case InfoTypeSchool:
                try {
                    // The LengthFilter stops typing past maxLength, for example a 25th username
                    // character. setText is filtered too, so a longer prefilled value is cut to
                    // the limit.
                    InputFilter[] inputFilters = new InputFilter[1];
                    inputFilters[0] = new InputFilter.LengthFilter(this.maxLength);
                    changeText.setFilters(inputFilters);
                    datePicker.setVisibility(View.GONE);
                    changeText.setText(oriText);
                    // Puts the cursor after the prefilled text.
                    changeText.setSelection(changeText.getText().length());
                }catch (Throwable e){
                    e.printStackTrace();
                }
                break;
        }

        saveButton.setOnClickListener(clickListener);
    }

    /**
     * One listener serves the save button and the three gender buttons, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.button_save:
                    // Disabling every input keeps a second tap from starting another upload;
                    // onPostExecute re-enables them after a failure.
                    genderFemale.setEnabled(false);
                    genderMale.setEnabled(false);
                    genderOther.setEnabled(false);
                    saveButton.setEnabled(false);

                    // Only usernames are checked locally; other kinds go straight to the upload.
                    if(type == InfoType.InfoTypeUserName) {
                        final String textToUpload = changeText.getText().toString();
                        // An unchanged username closes the screen without setting RESULT_OK and
                        // without a network call.
                        if (oriText != null && oriText.equals(textToUpload)) {
                            finish();
                            return;
                        }
                        // Fewer than 2 characters is rejected here; the 24-character upper bound
                        // is already enforced by the input filter.
                        if(textToUpload == null || textToUpload.length() < 2){
                            saveButton.setEnabled(true);
                            Toast.makeText(UserInfoChangeActivity.this, "字符长度小于2，不符合用户名规则", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Splitting on a single space detects spaces: "ab cd" gives 2 parts and "
                        // ab" gives 2, so both open the dialog. Trailing spaces alone give 1 part,
                        // because split drops trailing empty strings, so "ab " passes this check.
                        String[] tmp = textToUpload.split(" ");
                        if(tmp.length > 1){
                            saveButton.setEnabled(true);
                            // The dialog's negative button has no listener, so it only dismisses,
                            // leaving save enabled for manual editing.
                            new AlertDialog.Builder(UserInfoChangeActivity.this)
                                    .setTitle("提示")
                                    .setMessage("文本中包含空格，不符合用户名规则！")
                                    .setPositiveButton("去掉空格并保存", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Removes every space, so " a b " becomes "ab". It
                                            // then re-enables save and clicks it, so the full
                                            // validation runs again on the new text.
                                            String newValue = textToUpload.trim().replaceAll(" ", "");
                                            changeText.setText(newValue);
                                            changeText.setSelection(newValue.length());
                                            saveButton.setEnabled(true);
                                            saveButton.performClick();
                                        }
                                    })
                                    .setNegativeButton("编辑",null)
                                    .show();
                            return;
                        }
                    }
                    // A new task is created on each save, since an AsyncTask instance can execute
                    // only once.
                    new ChangeInfoAPI().execute();
                    break;
                case R.id.complete_gender_male:
                    // The three gender buttons act as a radio group: selecting one clears the
                    // other two. getGender reads these selected states at save time.
                    genderFemale.setSelected(false);
                    genderMale.setSelected(true);
                    genderOther.setSelected(false);
                    break;
                case R.id.complete_gender_female:
                    genderFemale.setSelected(true);
                    genderMale.setSelected(false);
                    genderOther.setSelected(false);
                    break;
                case R.id.complete_gender_other:
                    genderFemale.setSelected(false);
                    genderMale.setSelected(false);
                    genderOther.setSelected(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Closes the screen without setting a result.
     */
    public void back(View view){
        finish();
    }

    /**
     * Runs the upload off the UI thread. isOK and ec carry the outcome from doInBackground to
     * onPostExecute.
     */
    private class ChangeInfoAPI extends AsyncTask<Void,Boolean,Void> {
        /**
         * Starts true, so a run that skips the upload still counts as success.
         */
        private boolean isOK = true;
        private DibitsExceptionC ec;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String textToUpload;
                if(type == InfoType.InfoTypeAge){
                    // DatePicker months count from 0, hence the +1. There is no zero padding:
                    // March 5, 2001 gives "2001-3-5", not "2001-03-05".
                    textToUpload = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();
                }else if(type == InfoType.InfoTypeCity) {
                    textToUpload = "";
                }else {
                    textToUpload = changeText.getText().toString();
                }
                Log.e("woula", "textToUpload: " + textToUpload + "[" + textToUpload.length() +"]");
                // Uploads only when the value differs from oriText. Gender is always sent, because
                // its text value comes from the hidden, unfilled text box and says nothing about
                // the selection. When the values match, nothing is sent and onPostExecute still
                // reports success.
                if(oriText == null || !oriText.equals(textToUpload) || type == InfoType.InfoTypeGender) {
                    // Only the setter for the edited kind is called, so the request carries just
                    // that one field.
                    UserDetail newInfo = new UserDetail();
                    switch (type) {
                        case InfoTypeUserName:
                            newInfo.setUserName(textToUpload);
                            break;
                        case InfoTypeGender:
                            // getGender yields 1, 0 or -1 here.
                            Byte gender = getGender();
                            if(gender != null){
                                newInfo.setGender(gender);
                            }else{
                                newInfo.setGender(null);
                            }
                            Log.e("woula", "Gender: " + newInfo.getGender());
                            break;
                        case InfoTypeBio:
                            newInfo.setIntrotuction(textToUpload);
                            break;
                        case InfoTypeAge:
                            newInfo.setBirthday(textToUpload);
                            break;
                        case InfoTypeInterest:
                            newInfo.setHobby(textToUpload);
                            break;
                        case InfoTypeShops:
                            newInfo.setFavorite(textToUpload);
                            break;
                        case InfoTypeJob:
                            newInfo.setJob(textToUpload);
                            break;
                        case InfoTypeCompany:
                            newInfo.setCompany(textToUpload);
                            break;
                        case InfoTypeSchool:
                            newInfo.setSchool(textToUpload);
                            break;
                    }
                    try {
                        // Sends the current user's email, password and id with the partial detail;
                        // the last argument is passed as null.
                        UserAPI.modifyUserDetailInfo(
                                UserAgent.getCurrentUser().getEmail(),
                                UserAgent.getCurrentUser().getPWD(),
                                UserAgent.getCurrentUser().getID(),
                                newInfo,
                                null);
                    } catch (Throwable e1) {
                        isOK = false;
                        // Only a DibitsExceptionC is kept for its message in the failure toast;
                        // other throwables lead to the generic text.
                        if (DibitsExceptionC.class.isInstance(e1)) {
                            ec = (DibitsExceptionC) e1;
                        }
                        e1.printStackTrace();
                    }
                }

            }catch (Throwable e){
                // Errors outside the API call, such as reading the inputs or filling the
                // UserDetail, also mark failure but leave ec null.
                isOK = false;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            hideProgressBar();
            if (isOK) {
                // Set whenever isOK stayed true, including runs that skipped the upload because
                // nothing changed.
                UserInfoChangeActivity.this.setResult(Activity.RESULT_OK);
                UserInfoChangeActivity.this.finish();
            }else{
                // Undoes the disabling done when save was tapped, so the user can retry.
                genderFemale.setEnabled(true);
                genderMale.setEnabled(true);
                genderOther.setEnabled(true);
                saveButton.setEnabled(true);
                // The server-side text from getMessage2 is appended when present; otherwise only
                // the generic failure message is shown.
                if (ec != null && ec.getMessage2() != null) {
                    Toast.makeText(UserInfoChangeActivity.this, "修改失败: " + ec.getMessage2(), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(UserInfoChangeActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts.
            showProgressBar();
        }
    }

    /**
     * Turns the button state into the uploaded code: male 1, female 0, and -1 when neither is
     * selected, which includes the third button. These match the codes onCreate reads from
     * oriText.
     */
    private Byte getGender(){
        try{
            if(genderMale.isSelected()){
                return 1;
            }else if(genderFemale.isSelected()){
                return 0;
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Looks up apiProgressBar on each call, so it works only after setContentView has loaded the
     * layout that contains it.
     */
    public void showProgressBar(){
        View progressBar = findViewById(R.id.apiProgressBar);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar(){
        View progressBar = findViewById(R.id.apiProgressBar);
        progressBar.setVisibility(View.GONE);
    }



}
