package com.velvaza.dibits;

import com.velvaza.dibits.thing2.WebViewActivity;

/**
 * In-app browser for the "url" extra (a user's SNS page, from UserDetailActivity)
 */
public class WoulaWebActivity extends WebViewActivity {
}
