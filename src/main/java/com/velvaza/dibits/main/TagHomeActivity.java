/*
 * Runs a tag browsing screen with three modes: a pull-to-refresh list of tag groups, a detail page
 * for one tag with hot users and paged hot things, and a text search over tags and things. Every
 * network request goes through the inner APIHandler task, chosen by an integer API code. Its
 * background step writes results into shared activity fields or temporary lists, and onPostExecute
 * moves them into the shown lists and notifies one of three adapters. The flags isSearching,
 * isTagOnging and isAnimationing hold the current mode: doSearch and tagOne enter a mode through
 * chained animations, back() leaves it, and ClickListener and the text watcher start the requests.
 */
package com.velvaza.dibits.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits.main.post.PostHomeActivity;
import com.velvaza.dibits.thing2.Thing2Activity;
import com.velvaza.dibits.thing2.ToSeeHandler;
import com.velvaza.dibits2.client.api.SearchApi;
import com.velvaza.dibits2.client.api.TagApi;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.tag.TagHomePage;
import com.velvaza.dibits2.client.entity.tag.TagsHomePage;
import com.velvaza.dibits2.client.entity.thing.Thing;
import com.velvaza.dibits2.client.entity.user.User;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class TagHomeActivity extends WoulaActivity {
    /**
     * Log tag used by every Log.e call in this class.
     */
    public static final String LogTag = "woula.tag";
    /**
     * API codes are passed as the first argument of apiExecute and come back as the result code,
     * which picks the branch in onPreExecute and onPostExecute. Codes 0 and 1 run the same
     * request; code 1 is used by pull-to-refresh so the full-screen progress overlay is not shown.
     */
    public static final int API_TAGS_HOME_PAGE = 0;
    public static final int API_TAG_HOME_PAGE = 2;
    public static final int API_TAGS_HOME_PAGE2 = 1;
    public static final int API_TAG_MORE_THING = 3;
    public static final int API_TAG_THING_SEARCH = 4;
    public static final int API_THING_MORE_SEARCH = 5;
    /**
     * Request code used when starting the post screen with startActivityForResult from the
     * add-thing dialog.
     */
    public static final int TO_POST_ACTIVITY = 12;
    /**
     * Set as the tag of a load-more row; ClickListener.loadMore reads it back to choose whether to
     * fetch more tag things or more search things. The two values only need to differ from each
     * other and from the null fallback 0.
     */
    public static final int ID_FOR_MORE_THINGS = 2147483636;
    public static final int ID_FOR_MORE_SEARCH_THINGS = 2147483635;
    /**
     * Set to the newest instance in onCreate so other code can reach the activity through this
     * static field.
     */
    public static TagHomeActivity tagHomeActivity = null;

    /**
     * True while search mode or tag detail mode is active; doSearch and tagOne set it, back()
     * clears it.
     */
    public static boolean doNotBack = false;

    /**
     * Message code handled by the handler below; back() posts it to empty the tag detail list
     * after the return animation.
     */
    private static final int ANIMATION_UP = 2;

    private View backBtn;
    private View searchBtn;
    private TextView tagNameView;
    private EditText tagSearchText;
    private View tagSearchTextClear;
    private View searchProgressBar;
    private View tagTokenSearchView;
    private View tagView;
    private View tagListView;
    private View tagBgView;
    private View tagHomeListBg;
    private XListView tagHomeListView;
    private ListView tagSearchListView;
    private ListView tagDetailListView;

    private ClickListener clickListener;
    private TagSearchTextWatcher tagSearchTextWatcher;
    /**
     * Most recent task for tag lists, search or paging; it is replaced with a new instance on
     * every request because an AsyncTask runs only once. The text watcher reads its
     * isAPI4Searching flag to cancel a running search.
     */
    private APIHandler api;
    /**
     * Task that loads one tag's detail page, kept apart from api so that back() can cancel it
     * without touching other requests.
     */
    private APIHandler apiOne;
    /**
     * isSearching and isTagOnging say which mode is active, and doBack uses them to decide whether
     * Back is consumed. isAnimationing blocks back() while an enter or exit animation runs.
     */
    private boolean isSearching = false;
    private boolean isTagOnging = false;
    private boolean isAnimationing = false;
    /**
     * isLoadingMore is set true inside the background step of the tag-things paging request,
     * cleared in its onPostExecute, and handed to the detail adapter so the load-more row can show
     * its loading state.
     */
    private boolean isLoadingMore = false;
    private boolean isLoadingMoreSearch = false;
    private BaseAdapter madapter;
    private ListAdapter mDetailAdapter;
    /**
     * Last query sent to search. It is compared against new text to skip repeated searches, shown
     * in the search title row, and reused as the query for load-more search pages.
     */
    private String tmpSearchText;

    /**
     * Data for the tag groups list, replaced on each tags request; TagListAdapter reads it
     * directly.
     */
    private TagsHomePage tagsHomePage;
    /**
     * Detail page of the open tag; paging appends to its hot things list. The handler sets it to
     * null after back().
     */
    private TagHomePage tagHomePage;
    /**
     * Set when the last page of tag things had 20 items, meaning another page may exist; it
     * controls the load-more row.
     */
    private boolean hasMoreThings;
    private boolean hasMoreSearchThings;
    /**
     * hasSearchTags, hasSearchThings and hasMoreSearchThings decide the row layout of the search
     * list. They are copied from the task's results only in onPostExecute, so the counts change on
     * the main thread together with the lists.
     */
    private boolean hasSearchTags;
    private boolean hasSearchThings;
    /**
     * The TMP lists hold a page fetched in the background until onPostExecute merges it into the
     * shown lists and clears them.
     */
    private ArrayList<Thing> hotThingsTMP = new ArrayList<Thing>();
    private ArrayList<Tag> searchTags = new ArrayList<Tag>();
    private ArrayList<Thing> searchThings = new ArrayList<Thing>();
    private ArrayList<Tag> searchTagsTMP = new ArrayList<Tag>();
    private ArrayList<Thing> searchThingsTMP = new ArrayList<Thing>();


    /**
     * Id of the open tag, Integer.MIN_VALUE until tagOne sets it. Paging and onActivityResult use
     * it to request that tag again.
     */
    private int curTagId = Integer.MIN_VALUE;

    private TagSearchListAdapter tagSearchListAdapter;
    /**
     * Pull-to-refresh reloads the tag groups with code API_TAGS_HOME_PAGE2, so only the list's own
     * refresh header shows progress; onPostExecute stops the refresh and updates the shown time.
     */
    private XListView.SimpleIXListViewListener iXListViewListener = new XListView.SimpleIXListViewListener(this) {
        @Override
        public void onRefresh() {
            api = new APIHandler();
            api.apiExecute(API_TAGS_HOME_PAGE2);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, so this call has to stay
        // ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tag_home_view);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registers this screen with GlobalVariable before any view setup.
        GlobalVariable.setActivity(TagHomeActivity.this);
        tagHomeActivity = this;
        backBtn = findViewById(R.id.backBtn);
        searchBtn = findViewById(R.id.searchBtn);
        tagNameView = (TextView) findViewById(R.id.tagName);
        tagSearchText = (EditText) findViewById(R.id.tagSearchText);
        tagSearchTextClear = findViewById(R.id.tagSearchTextClear);
        tagTokenSearchView = findViewById(R.id.tagTokenSearchView);
        searchProgressBar = findViewById(R.id.searchProgressBar);
        tagView = findViewById(R.id.tagView);
        tagListView = findViewById(R.id.tagList);
        tagBgView = findViewById(R.id.tagBgView);
        tagHomeListBg = findViewById(R.id.tagHomeListBg);
        tagHomeListView = (XListView) findViewById(R.id.tagHomeList);
        tagSearchListView = (ListView) findViewById(R.id.tagSearchList);
        tagDetailListView = (ListView) findViewById(R.id.tagDetailList);
        // The search box starts without focus or cursor; doSearch turns both on when search mode
        // begins.
        tagSearchText.clearFocus();
        tagSearchText.setCursorVisible(false);
        tagSearchTextWatcher = new TagSearchTextWatcher();
        tagSearchText.addTextChangedListener(tagSearchTextWatcher);
        clickListener = new ClickListener();
        // This list only refreshes by pull; paging exists only in the detail and search lists
        // through their own load-more rows.
        tagHomeListView.setPullRefreshEnable(true);
        madapter = new TagListAdapter();
        tagHomeListView.setAdapter(madapter);
        tagHomeListView.setPullLoadEnable(false);
        tagHomeListView.setXListViewListener(iXListViewListener);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The same ClickListener serves as both the row click handler and the load-more callback
        // of the detail adapter.
        mDetailAdapter = new ListAdapter(inflater, clickListener, clickListener);
        tagDetailListView.setAdapter(mDetailAdapter);
        tagSearchListAdapter = new TagSearchListAdapter(inflater);
        tagSearchListView.setAdapter(tagSearchListAdapter);
        tagSearchTextClear.setOnClickListener(clickListener);
        tagBgView.setOnClickListener(clickListener);
        // The progress overlay gets a click listener so it is clickable; ClickListener has no case
        // for its id, so its clicks do nothing.
        findViewById(R.id.apiProgressBarView).setOnClickListener(clickListener);
        // Touching the search results drops focus and hides the keyboard. Returning false leaves
        // the touch to the list so scrolling and clicks still work.
        tagSearchListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tagSearchText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tagSearchText.getWindowToken(), 0);
                return false;
            }
        });
        // When MainActivity reports a bar height above 10, the spacer view is set to that height
        // minus 30, for example 75 gives 45. Any error here is printed and the layout is kept.
        try{
            if(MainActivity.bar_height > 10){
                View berHeightView = findViewById(R.id.berHeightView);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) berHeightView.getLayoutParams();
                param.height = MainActivity.bar_height - 30;
                berHeightView.setLayoutParams(param);
            }
        } catch (Throwable t){
            t.printStackTrace();
        }

        // First load of the tag groups. Code 0 goes to the default case of onPreExecute, which
        // shows the full-screen progress overlay.
        api = new APIHandler();
        api.apiExecute(API_TAGS_HOME_PAGE);
    }

    /**
     * Enters search mode. It sets the flags, hides the search button, focuses the box and shows
     * the keyboard, then runs three chained animations on the tag list: a 39-pixel slide down, a
     * zero-distance translate used only to reach the next callback, and an 80 ms fade of the home
     * list background. The last callback shows the clear and back buttons and clears
     * isAnimationing.
     */
    public void doSearch(View view) {
        doNotBack = true;
        isSearching = true;

        searchBtn.setVisibility(View.GONE);
        tagSearchText.requestFocus();
        tagSearchText.setCursorVisible(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when it is hidden; the box was focused just before so
        // the input goes to it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // Slides the list 39 pixels down over 100 ms. No fillAfter is set, so the view returns to
        // its laid-out place when the animation ends.
        TranslateAnimation downAnim = new TranslateAnimation(0, 0, 0, 39);
        downAnim.setInterpolator(new DecelerateInterpolator());
        downAnim.setDuration(100);
        downAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // isAnimationing becomes true as soon as the first animation starts, so back()
                // does nothing until the final fade ends.
                isAnimationing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The tag header row is hidden after the slide, before the fade of the list
                // background starts.
                tagView.setVisibility(View.INVISIBLE);
                TranslateAnimation upAnim = new TranslateAnimation(0, 0, 0, 0);
                upAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                tagSearchTextClear.setVisibility(View.VISIBLE);
                                backBtn.setVisibility(View.VISIBLE);
                                tagNameView.setVisibility(View.INVISIBLE);
                                isAnimationing = false;
                                tagHomeListBg.setVisibility(View.INVISIBLE);
                                // Setting the adapter again rebinds the search list to the current
                                // search fields once the list background is gone.
                                tagSearchListView.setAdapter(tagSearchListAdapter);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        alphaAnimation.setDuration(80);
                        tagHomeListBg.startAnimation(alphaAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                tagListView.startAnimation(upAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tagListView.startAnimation(downAnim);
    }


    /**
     * Leaves search or tag mode when no animation is running. The pending detail request is
     * cancelled, so its onPostExecute does not run. All home views are restored at once, the
     * keyboard is hidden, and the list slides 39 pixels up before the search button returns.
     */
    public void back(View view) {
        if (!isAnimationing) {
            // Hides the overlay first because a cancelled detail request will not hide it itself.
            hideProgressBar();
            if (apiOne != null) {
                apiOne.cancel(true);
                apiOne = null;
            }

            doNotBack = false;
            isSearching = false;
            isTagOnging = false;
            tagListView.setVisibility(View.VISIBLE);
            tagBgView.setVisibility(View.VISIBLE);
            tagHomeListBg.setVisibility(View.VISIBLE);
            tagTokenSearchView.setVisibility(View.VISIBLE);
            searchProgressBar.setVisibility(View.GONE);
            tagSearchTextClear.setVisibility(View.GONE);
            tagSearchText.clearFocus();
            tagSearchText.setCursorVisible(false);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(tagSearchText.getWindowToken(), 0);

            TranslateAnimation downAnim = new TranslateAnimation(0, 0, 0, -39);
            downAnim.setInterpolator(new DecelerateInterpolator());
            downAnim.setDuration(100);
            downAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimationing = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    searchBtn.setVisibility(View.VISIBLE);
                    backBtn.setVisibility(View.INVISIBLE);
                    tagNameView.setVisibility(View.INVISIBLE);
                    tagView.setVisibility(View.GONE);
                    // The detail adapter is emptied 50 ms later through the handler, after this
                    // end callback has returned.
                    handler.sendEmptyMessageDelayed(ANIMATION_UP, 50);

                    TranslateAnimation upAnim = new TranslateAnimation(0, 0, 0, 0);
                    tagListView.startAnimation(upAnim);
                    isAnimationing = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            tagListView.startAnimation(downAnim);
        }
    }

    /**
     * Opens one tag in place. It uses the same three-step animation as doSearch, but the last step
     * fades the tag list itself. Then it shows the tag name, hides the list and its background,
     * and records the tag id. Finally it starts the detail request in apiOne, whose default
     * onPreExecute branch shows the full-screen overlay.
     */
    private void tagOne(final Tag tag) {
        doNotBack = true;
        isTagOnging = true;

        TranslateAnimation downAnim = new TranslateAnimation(0, 0, 0, 39);
        downAnim.setInterpolator(new DecelerateInterpolator());
        downAnim.setDuration(100);
        downAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimationing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tagView.setVisibility(View.INVISIBLE);
                TranslateAnimation upAnim = new TranslateAnimation(0, 0, 0, 0);
                upAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                backBtn.setVisibility(View.VISIBLE);
                                tagNameView.setVisibility(View.VISIBLE);
                                isAnimationing = false;
                                tagBgView.setVisibility(View.INVISIBLE);
                                tagListView.setVisibility(View.INVISIBLE);
                                tagNameView.setText(tag.getTagName());
                                // Stored so later paging and onActivityResult requests target this
                                // tag.
                                curTagId = tag.getTagID();
                                // Setting the adapter again makes the detail list show the
                                // adapter's current snapshot before the new page arrives.
                                tagDetailListView.setAdapter(mDetailAdapter);
                                apiOne = new APIHandler();
                                apiOne.apiExecute(API_TAG_HOME_PAGE, curTagId);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        alphaAnimation.setDuration(80);
                        tagListView.startAnimation(alphaAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                tagListView.startAnimation(upAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tagListView.startAnimation(downAnim);
    }

    /**
     * Created during construction on the main thread, so its messages run on the main thread,
     * where the adapter can be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ANIMATION_UP:
                    tagHomePage = null;
                    // Passing null makes ListAdapter.getCount return 0, so the detail list becomes
                    // empty.
                    mDetailAdapter.notifyDataSetChanged2(tagHomePage, false, false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true after calling back() when search or tag mode is active. It returns false and
     * does nothing when neither mode is on.
     */
    public boolean doBack() {
        boolean is = false;
        if (isSearching || isTagOnging) {
            back(backBtn);
            is = true;
        }
        return is;
    }

    /**
     * A public method with no arguments, so it does not override the framework's three-argument
     * onActivityResult. It reloads the detail page for curTagId through api, not apiOne.
     */
    public void onActivityResult() {
        api = new APIHandler();
        api.apiExecute(API_TAG_HOME_PAGE, curTagId);
    }

    /**
     * Shows the full-screen overlay. onPreExecute calls it for codes that fall to its default
     * case; onPostExecute and back() hide it.
     */
    public void showProgressBar() {
        findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
    }


    /**
     * One background request. apiExecute stores the code in curAPI before execute, so
     * onPreExecute, which runs on the main thread before the background step, can choose its UI.
     * The res flags carry search results out of the background step, and onPostExecute copies them
     * into the activity fields.
     */
    private class APIHandler extends AsyncTask<Object, Void, Integer> {
        private int curAPI;
        private boolean isAPI4Searching;
        private boolean resSearchTags;
        private boolean resSearchThings;
        private boolean resMoreSearchThings;

        @Override
        protected Integer doInBackground(Object... params) {
            Integer resultCode = 0;
            if (params == null || params.length == 0 || !Integer.class.isInstance(params[0])) {
                Log.e(LogTag, "api params are not right.");
                resultCode = Integer.MIN_VALUE;
            } else {
                Integer apiCode = (Integer) params[0];
                switch (apiCode) {
                    case API_TAGS_HOME_PAGE:
                    case API_TAGS_HOME_PAGE2:
                        try {
                            // Requests the tag groups for the current user and replaces
                            // tagsHomePage. On failure the old value stays.
                            tagsHomePage = TagApi.getTagsHomePage(UserAgent.getCurrentUser().getID());
                        } catch (Throwable t) {
                            Log.e(LogTag, "------------api error -----------");
                            t.printStackTrace();
                        }
                        break;
                    case API_TAG_HOME_PAGE:
                        try {
                            if (params.length > 1 && Integer.class.isInstance(params[1])) {
                                tagHomePage = TagApi.getTagHomePage((Integer) params[1], UserAgent.getCurrentUser().getID());
                                ArrayList<Thing> tmp = tagHomePage.getHotThings();
                                // A page of 20 hot things is treated as possibly not the last. For
                                // example, 20 items set hasMoreThings true and 19 set it false. A
                                // null list also sets it false.
                                if (tmp != null && tmp.size() >= 20) {
                                    hasMoreThings = true;
                                } else {
                                    hasMoreThings = false;
                                }
                            } else {
                                Log.e(LogTag, "API_TAG_HOME_PAGE api params are not right.");
                                return Integer.MIN_VALUE;
                            }
                        } catch (Throwable t) {
                            Log.e(LogTag, "------------api error -----------");
                            t.printStackTrace();
                        }
                        break;
                    case API_TAG_MORE_THING:
                        try {
                            if (params.length > 1 && Integer.class.isInstance(params[1])) {
                                isLoadingMore = true;
                                // The previous staging page is cleared before the new one is
                                // filled, so onPostExecute appends only this page.
                                hotThingsTMP.clear();
                                // The start index is one past the things already loaded, 1-based,
                                // and the page size is 20. For example, with 20 things shown the
                                // request asks for items 21 to 40.
                                ArrayList<Thing> tmp = TagApi.getTagHotThings((Integer) params[1],
                                        UserAgent.getCurrentUser().getID(),
                                        tagHomePage.getHotThings().size() + 1,
                                        20);
                                // hasMoreThings is reset before it is checked, so an empty or null
                                // page hides the load-more row.
                                hasMoreThings = false;
                                if (tmp != null) {
                                    hotThingsTMP.addAll(tmp);
                                    if (tmp.size() >= 20) {
                                        hasMoreThings = true;
                                    }
                                }
                            } else {
                                Log.e(LogTag, "API_TAG_MORE_THING api params are not right.");
                                return Integer.MIN_VALUE;
                            }
                        } catch (Throwable t) {
                            Log.e(LogTag, "------------api error -----------");
                            t.printStackTrace();
                        }
                        break;
                    case API_TAG_THING_SEARCH:
                        try {
                            if (params.length > 1 && String.class.isInstance(params[1])) {
                                // Marks this task as a search so the text watcher can cancel it
                                // when the query changes.
                                isAPI4Searching = true;
                                searchTagsTMP.clear();
                                searchThingsTMP.clear();
                                ArrayList<Tag> tagList = SearchApi.searchTag((String) params[1]);
                                resSearchTags = false;
                                if (tagList != null && tagList.size() > 0) {
                                    resSearchTags = true;
                                    searchTagsTMP.addAll(tagList);
                                }

                                // The first page of thing results always starts at 1 with size 20.
                                // A full page of 20 turns on the load-more row.
                                ArrayList<Thing> thingList = SearchApi.searchThing((String) params[1], 1, 20);
                                resMoreSearchThings = false;
                                resSearchThings =false;
                                if (thingList != null && thingList.size() > 0) {
                                    resSearchThings = true;
                                    if (thingList.size() >= 20) {
                                        resMoreSearchThings = true;
                                    }
                                    searchThingsTMP.addAll(thingList);
                                }
                            } else {
                                Log.e(LogTag, "API_TAG_THING_SEARCH api params are not right.");
                                return Integer.MIN_VALUE;
                            }
                        } catch (Throwable t) {
                            Log.e(LogTag, "------------api error -----------");
                            t.printStackTrace();
                        }
                        break;
                    case API_THING_MORE_SEARCH:
                        try {
                            if (params.length > 1 && String.class.isInstance(params[1])) {
                                // The next search page starts one past the results already shown.
                                // For example, 20 shown gives a start of 21.
                                ArrayList<Thing> thingList = SearchApi.searchThing((String) params[1], searchThings.size() + 1, 20);
                                hasMoreSearchThings = false;
                                searchThingsTMP.clear();
                                if (thingList != null && thingList.size() > 0) {
                                    if (thingList.size() >= 20) {
                                        hasMoreSearchThings = true;
                                    }
                                    searchThingsTMP.addAll(thingList);
                                }
                            } else {
                                Log.e(LogTag, "API_THING_MORE_SEARCH api params are not right.");
                                return Integer.MIN_VALUE;
                            }
                        } catch (Throwable t) {
                            Log.e(LogTag, "------------api error -----------");
                            t.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                // Unknown codes also come back unchanged and then reach the default branch of
                // onPostExecute.
                resultCode = apiCode;
            }
            return resultCode;
        }


        @Override
        protected void onPostExecute(Integer resultCode) {
            hideProgressBar();
            switch (resultCode) {
                case API_TAGS_HOME_PAGE:
                case API_TAGS_HOME_PAGE2:
                    // The refresh header is stopped even when loading failed; the list and the
                    // refresh time change only when data is present.
                    tagHomeListView.stopRefresh();
                    if (tagsHomePage != null) {
                        madapter.notifyDataSetChanged();
                        tagHomeListView.setRefreshTime(iXListViewListener.getRefreshTimeFormat());
                        iXListViewListener.refreshTime();
                    }
                    break;
                case API_TAG_HOME_PAGE:
                    if (tagHomePage != null) {
                        // The adapter gets the page together with the paging flags, because it
                        // keeps its own snapshot and does not read activity fields.
                        mDetailAdapter.notifyDataSetChanged2(tagHomePage, hasMoreThings, isLoadingMore);
                    }
                    break;
                case API_TAG_MORE_THING:
                    // Cleared before notifying, so the load-more row leaves its loading state.
                    isLoadingMore = false;
                    // the detail page may have been cleared by back() while loading
                    if (tagHomePage != null) {
                        tagHomePage.getHotThings().addAll(hotThingsTMP);
                    }
                    hotThingsTMP.clear();
                    if (tagHomePage != null) {
                        mDetailAdapter.notifyDataSetChanged2(tagHomePage, hasMoreThings, isLoadingMore);
                    }
                    break;
                case API_THING_MORE_SEARCH:
                    // Appends the staged page to the shown results. hasMoreSearchThings was
                    // already set in the background step.
                    searchThings.addAll(searchThingsTMP);
                    searchThingsTMP.clear();
                    tagSearchListAdapter.notifyDataSetChanged();
                    break;
                case API_TAG_THING_SEARCH:
                    // Search results replace the old ones completely, and the flags are copied
                    // before notifying so that getCount matches the new lists.
                    isAPI4Searching = false;
                    hasSearchTags = resSearchTags;
                    hasSearchThings = resSearchThings;
                    hasMoreSearchThings = resMoreSearchThings;
                    // Brings back the token view that onPreExecute hid for this search and hides
                    // the small spinner.
                    tagTokenSearchView.setVisibility(View.VISIBLE);
                    searchProgressBar.setVisibility(View.GONE);
                    searchTags.clear();
                    searchThings.clear();
                    searchTags.addAll(searchTagsTMP);
                    searchThings.addAll(searchThingsTMP);
                    searchTagsTMP.clear();
                    searchThingsTMP.clear();
                    tagSearchListAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            switch (curAPI) {
                case API_TAG_MORE_THING:
                case API_THING_MORE_SEARCH:
                case API_TAGS_HOME_PAGE2:
                    break;
                case API_TAG_THING_SEARCH:
                    tagTokenSearchView.setVisibility(View.GONE);
                    searchProgressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    showProgressBar();
                    break;
            }
        }

        /**
         * Checks that the first argument is an Integer code, stores it in curAPI and starts the
         * task. It returns null without running anything when the code is missing. Each instance
         * can be executed only once, which is why callers always create a new APIHandler.
         */
        private AsyncTask<Object, Void, Integer> apiExecute(Object... params) {
            AsyncTask task = null;
            if (params == null || params.length == 0 || !Integer.class.isInstance(params[0])) {
                Log.e(LogTag, "api params are not right.");
            } else {
                curAPI = (Integer) params[0];
                task = super.execute(params);
            }
            return task;
        }
    }


    /**
     * One row per tag group in tagsHomePage. Each row is a ThingTagView showing that group's tags,
     * and tag clicks go to ClickListener. It returns 0 rows while no page is loaded or the group
     * list is empty.
     */
    private final class TagListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int num = 0;
            if (tagsHomePage != null) {
                ArrayList<ArrayList<Tag>> tags = tagsHomePage.getTagList();
                if (tags != null && tags.size() > 0) {
                    num = tags.size();
                }
            }
            return num;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // All rows are the same kind, so a recycled view is reused as is and only rebound.
                // New rows are built with the embedding activity from getParent() as their
                // context.
                view = new ThingActivity.ThingTagView(TagHomeActivity.this.getParent(), clickListener);

            }
            ((ThingActivity.ThingTagView) view).initData(tagsHomePage.getTagList().get(position));
            return view;
        }
    }


    /**
     * Search result rows in order: an optional tag row, then a things title row, the thing rows
     * and an optional load-more row. For example, with tags present, 20 things and more available,
     * the count is 1 + 20 + 1 + 1 = 23.
     */
    private class TagSearchListAdapter extends BaseAdapter {
        private LayoutInflater minflater;

        public TagSearchListAdapter(LayoutInflater inflater) {
            minflater = inflater;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (hasSearchTags) {
                count += 1;
            }
            if (hasSearchThings) {
                // The title row is counted only when things were found, so with tags but no things
                // the list has a single row.
                count += searchThings.size() + 1;

                if (hasMoreSearchThings) {
                    count += 1;
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            try {
                // addCount is the number of rows before the things title: 1 when the tag row is
                // present. Thing rows therefore start at addCount + 1.
                int addCount = 0;
                if (hasSearchTags) {
                    addCount = 1;
                }

                if (hasSearchTags && position == 0) {
                    view = convertView;
                    // The adapter declares one view type, so a recycled view may come from any row
                    // kind. Each branch checks the view's class or a known child id before reusing
                    // it.
                    if (view == null || !ThingActivity.ThingTagView.class.isInstance(view)) {
                        view = new ThingActivity.ThingTagView(getParent(), clickListener);
                    }
                    ((ThingActivity.ThingTagView) view).initData(searchTags);

                } else if (hasMoreSearchThings && position - addCount - 1 == searchThings.size()) {
                    // A recycled load-more row is found by its progress bar, whose tag holds the
                    // ToLoadMoreView. The row is retagged so loadMore requests another search
                    // page.
                    if (convertView == null || convertView.findViewById(R.id.loadMoreProgressBar) == null) {
                        ToLoadMoreView moreView = new ToLoadMoreView(minflater, clickListener, isLoadingMoreSearch, ID_FOR_MORE_SEARCH_THINGS);
                        view = moreView.getView();
                    } else {
                        view = convertView;
                        view.setTag(ID_FOR_MORE_SEARCH_THINGS);
                        ToLoadMoreView moreView = (ToLoadMoreView) view.findViewById(R.id.loadMoreProgressBar).getTag();
                        moreView.initData(isLoadingMoreSearch);
                    }
                } else if (position == addCount) {
                    view = convertView;
                    if (view == null || view.findViewById(R.id.titleName) == null) {
                        view = minflater.inflate(R.layout.tag_hot_title_item, null);
                    }
                    TextView titleName = (TextView) view.findViewById(R.id.titleName);
                    // The title row shows the last sent query in quotes.
                    titleName.setText("与 \"" + tmpSearchText + "\" 相关的物品");
                } else {
                    view = convertView;
                    if (view == null || view.findViewById(R.id.thingPhoto) == null) {
                        view = minflater.inflate(R.layout.tag_hot_thing_item, null);
                        view.findViewById(R.id.hitThing).setOnClickListener(clickListener);
                    }
                    // Converts the list position to an index in searchThings. For example, with
                    // the tag row present, position 2 is index 0 and shows rank "#1".
                    int index = position - addCount - 1;
                    Thing thing = searchThings.get(index);
                    // The thing id goes on the clickable area, where ClickListener reads it to
                    // open the thing screen.
                    view.findViewById(R.id.hitThing).setTag(thing.getThingID());
                    SmartImageView thingPhoto = (SmartImageView) view.findViewById(R.id.thingPhoto);
                    thingPhoto.setImageUrl(thing.getPhotoURL(), R.drawable.tag_hot_thing_default);
                    TextView thingRate = (TextView) view.findViewById(R.id.thingRate);
                    thingRate.setText("#" + (index + 1));
                    TextView thingName = (TextView) view.findViewById(R.id.thingName);
                    thingName.setText(thing.getThingName());
                    TextView haveCount = (TextView) view.findViewById(R.id.haveCount);
                    TextView wantCount = (TextView) view.findViewById(R.id.wantCount);
                    TextView likeCount = (TextView) view.findViewById(R.id.likeCount);
                    haveCount.setText("" + thing.getHaveCount());
                    wantCount.setText("" + thing.getWantCount());
                    // The third counter shows the have count plus the want count, for example 3
                    // and 5 show 8.
                    likeCount.setText("" + (thing.getHaveCount() + thing.getWantCount()));
                }
            } catch (Throwable t) {
                view = new View(TagHomeActivity.this);
                t.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Detail page rows for one tag. When users are present there is a users title row and a strip
     * of up to five users. Then come a things title row, the thing rows, an add-new-thing row and,
     * last, an optional load-more row. The adapter is static and reads only the snapshot given to
     * notifyDataSetChanged2.
     */
    public static final class ListAdapter extends BaseAdapter {
        private TagHomePage mtagHomePage;
        private boolean hasMore;
        private boolean hasUsers = false;
        private boolean isLoadingMore;
        private LayoutInflater minflater;
        private View.OnClickListener mlistener;
        private ToLoadMoreView.ToLoadingMore moreListener;

        public ListAdapter(LayoutInflater inflater, View.OnClickListener listener, ToLoadMoreView.ToLoadingMore moreListener) {
            minflater = inflater;
            mlistener = listener;
            this.moreListener = moreListener;
        }

        @Override
        public int getCount() {
            // For example, 3 users, 20 things and more available give 2 + 20 + 1 + 2 = 25 rows.
            // The final 2 are the things title and the add-new-thing row, counted even when there
            // are no things.
            int count = 0;
            if (mtagHomePage != null) {
                ArrayList<User> users = mtagHomePage.getHotUsers();
                ArrayList<Thing> things = mtagHomePage.getHotThings();
                // hasUsers is refreshed here and getView reads it, so the row positions follow the
                // state computed by the latest getCount.
                hasUsers =false;
                if (users != null && users.size() > 0){
                    count += 2;
                    hasUsers = true;
                }
                if (things != null && things.size() > 0) {
                    count += things.size();
                    if (hasMore) {
                        count += 1;
                    }
                }
                count += 2;

            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            try {
                int addCount = 0;
                if (hasUsers){
                    addCount = 2;
                }
                if (hasUsers && position == 0) {
                    view = convertView;
                    if (view == null || view.findViewById(R.id.titleName) == null) {
                        view = minflater.inflate(R.layout.tag_hot_title_item, null);
                    }
                    TextView titleName = (TextView) view.findViewById(R.id.titleName);
                    titleName.setText("热门用户");
                } else if (hasUsers && position == 1) {
                    // getIdByType(0, n) gives the nth user slot container. Finding the first slot
                    // shows whether a recycled view is a user strip.
                    int ID = getIdByType(0, 1);
                    view = convertView;
                    if (view == null || view.findViewById(ID) == null) {
                        view = minflater.inflate(R.layout.tag_hot_user_item, null);
                        // Click listeners are attached to the five slots only when the strip is
                        // inflated; reused strips keep them.
                        for (int i = 0; i < 5; i++) {
                            ID = getIdByType(0, i + 1);
                            View userView = view.findViewById(ID);
                            userView.findViewById(R.id.hitUser).setOnClickListener(mlistener);
                        }
                    }
                    ArrayList<User> users = mtagHomePage.getHotUsers();
                    // Fills at most five slots, putting the user id on each slot's click area and
                    // loading the avatar. The next loop hides the slots with no user.
                    for (int ii = 0; ii < users.size() && ii < 5; ii++) {
                        ID = getIdByType(0, ii + 1);
                        View userView = view.findViewById(ID);
                        userView.setVisibility(View.VISIBLE);
                        ID = getIdByType(1, ii + 1);
                        userView.findViewById(R.id.hitUser).setTag(users.get(ii).getUserID());
                        SmartImageView userPhoto = (SmartImageView) view.findViewById(ID);
                        userPhoto.setImageUrl(users.get(ii).getPhotoURL(), R.drawable.tag_hot_user_avatar_default);
                    }
                    for (int ii = users.size(); ii < 5; ii++) {
                        ID = getIdByType(0, ii + 1);
                        View userView = view.findViewById(ID);
                        userView.setVisibility(View.GONE);
                    }
                } else if (hasMore && position - addCount - 2 == mtagHomePage.getHotThings().size()) {
                    if (convertView == null || convertView.findViewById(R.id.loadMoreProgressBar) == null) {
                        // Uses the moreListener given to the constructor, which is the activity's
                        // ClickListener, so the row calls loadMore with ID_FOR_MORE_THINGS.
                        ToLoadMoreView moreView = new ToLoadMoreView(minflater, moreListener, isLoadingMore, ID_FOR_MORE_THINGS);
                        view = moreView.getView();
                    } else {
                        view = convertView;
                        view.setTag(ID_FOR_MORE_THINGS);
                        ToLoadMoreView moreView = (ToLoadMoreView) view.findViewById(R.id.loadMoreProgressBar).getTag();
                        moreView.initData(isLoadingMore);
                    }
                } else if (position == mtagHomePage.getHotThings().size() + 1 + addCount) {
                    view = convertView;
                    if (view == null || view.findViewById(R.id.addNewThingView) == null) {
                        view = minflater.inflate(R.layout.tag_home_add_new_thing_item, null);
                        view.findViewById(R.id.addNewThingView).setOnClickListener(mlistener);
                    }
                } else if (position == addCount) {
                    view = convertView;
                    if (view == null || view.findViewById(R.id.titleName) == null) {
                        view = minflater.inflate(R.layout.tag_hot_title_item, null);
                    }
                    TextView titleName = (TextView) view.findViewById(R.id.titleName);
                    titleName.setText("热门物品");
                } else {
                    view = convertView;
                    if (view == null || view.findViewById(R.id.thingPhoto) == null) {
                        view = minflater.inflate(R.layout.tag_hot_thing_item, null);
                        view.findViewById(R.id.hitThing).setOnClickListener(mlistener);
                    }
                    // Thing rows start one after the things title. For example, with the user rows
                    // present, position 3 is index 0.
                    int index = position - addCount - 1;
                    Thing thing = mtagHomePage.getHotThings().get(index);
                    view.findViewById(R.id.hitThing).setTag(thing.getThingID());
                    SmartImageView thingPhoto = (SmartImageView) view.findViewById(R.id.thingPhoto);
                    thingPhoto.setImageUrl(thing.getPhotoURL(), R.drawable.tag_hot_thing_default);
                    TextView thingRate = (TextView) view.findViewById(R.id.thingRate);
                    thingRate.setText("#" + (index + 1));
                    TextView thingName = (TextView) view.findViewById(R.id.thingName);
                    thingName.setText(thing.getThingName());
                    TextView haveCount = (TextView) view.findViewById(R.id.haveCount);
                    TextView wantCount = (TextView) view.findViewById(R.id.wantCount);
                    TextView likeCount = (TextView) view.findViewById(R.id.likeCount);
                    haveCount.setText("" + thing.getHaveCount());
                    wantCount.setText("" + thing.getWantCount());
                    likeCount.setText("" + (thing.getHaveCount() + thing.getWantCount()));
                }


            } catch (Throwable t) {
                view = new View(minflater.getContext());
                t.printStackTrace();
            }
            return view;
        }

        /**
         * The first argument picks the id group: 0 gives the slot containers user1 to user5, and
         * any other value gives the avatar views userPhoto1 to userPhoto5. An i outside 1 to 5
         * returns 0.
         */
        private int getIdByType(int addCount, int i) {
            int typeID = 0;
            if (addCount == 0) {
                switch (i) {
                    case 1:
                        typeID = R.id.user1;
                        break;
                    case 2:
                        typeID = R.id.user2;
                        break;
                    case 3:
                        typeID = R.id.user3;
                        break;
                    case 4:
                        typeID = R.id.user4;
                        break;
                    case 5:
                        typeID = R.id.user5;
                        break;
                }
            } else {
                switch (i) {
                    case 1:
                        typeID = R.id.userPhoto1;
                        break;
                    case 2:
                        typeID = R.id.userPhoto2;
                        break;
                    case 3:
                        typeID = R.id.userPhoto3;
                        break;
                    case 4:
                        typeID = R.id.userPhoto4;
                        break;
                    case 5:
                        typeID = R.id.userPhoto5;
                        break;
                }
            }
            return typeID;
        }

        /**
         * Replaces the snapshot and both paging flags, then redraws. Passing null empties the
         * list.
         */
        public void notifyDataSetChanged2(TagHomePage tagHomePage, boolean haveMore, boolean isLoadingMore) {
            hasMore = haveMore;
            this.isLoadingMore = isLoadingMore;
            mtagHomePage = tagHomePage;
            notifyDataSetChanged();
        }
    }

    /**
     * Handles all row and button clicks, and load-more requests from both the detail and search
     * lists. User and thing clicks read an Integer id from the clicked view's tag and open the
     * matching screen with a fade transition.
     */
    private class ClickListener implements View.OnClickListener, ToLoadMoreView.ToLoadingMore {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.hitUser:
                    Intent userIntent = new Intent(TagHomeActivity.this, IActivity.class);
                    userIntent.putExtra("userID", (Integer) v.getTag());
                    startActivity(userIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                case R.id.hitThing:
                    Intent thingIntent = new Intent(TagHomeActivity.this, Thing2Activity.class);
                    thingIntent.putExtra("thingID", (Integer) v.getTag());
                    startActivity(thingIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                case R.id.addNewThingView:
                    // The dialog is shown only when ToSeeHandler.isToSeeAndHandler returns false.
                    // Confirming opens the post screen with the shown tag name and PostType 2, and
                    // only when MainActivity.mainActivity is set.
                    if (!ToSeeHandler.isToSeeAndHandler(TagHomeActivity.this)) {
                        new AlertDialog.Builder(TagHomeActivity.this).setTitle("提示")
                                .setMessage("为此标签添加一个物品需要先拍照")
                                .setPositiveButton("去拍照", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (MainActivity.mainActivity != null) {
                                            Intent intent = new Intent(TagHomeActivity.this, PostHomeActivity.class);
                                            intent.putExtra("TagName", tagNameView.getText().toString());
                                            intent.putExtra("PostType", 2);
                                            startActivityForResult(intent, TO_POST_ACTIVITY);
                                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                        }
                                    }
                                }).setNegativeButton("取消", null)
                                .show();
                    }
                    break;
                case R.id.tagSearchTextClear:
                    tagSearchText.setText("");
                    break;
                // The view's tag holds a Tag. In search mode it opens a separate TagOneActivity;
                // otherwise the tag detail opens in place on this screen through tagOne.
                case ThingActivity.CLICK_LISTENER_ID_TO_TAG:
                    Tag tag = (Tag) v.getTag();
                    if (isSearching) {
                        Intent intent = new Intent(TagHomeActivity.this, TagOneActivity.class);
                        intent.putExtra("tagID", tag.getTagID().intValue());
                        intent.putExtra("tagName", tag.getTagName());
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        tagOne(tag);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void loadMore(View view) {
            Integer type = (Integer) view.getTag();
            if (type == null) {
                type = Integer.valueOf(0);
            }
            switch (type) {
                case ID_FOR_MORE_THINGS:
                    api = new APIHandler();
                    api.apiExecute(API_TAG_MORE_THING, curTagId);
                    break;
                case ID_FOR_MORE_SEARCH_THINGS:
                    api = new APIHandler();
                    api.apiExecute(API_THING_MORE_SEARCH, tmpSearchText);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts a search each time the box text settles to a non-empty value that differs from the
     * last query.
     */
    private class TagSearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.e(LogTag, "3 s: " + s.toString());
            // Only a running search is cancelled. A cancelled task skips onPostExecute, so the old
            // results stay until the next search finishes.
            if (api.isAPI4Searching) {
                api.cancel(true);
            }
            String tmp = s.toString();
            // Empty text, for example after the clear button, starts no request. The same text as
            // last time is also skipped.
            if (tmp.length() > 0 && (tmpSearchText == null || tmpSearchText.length() <= 0 || !tmpSearchText.equals(tmp))) {
                tmpSearchText = tmp;
                api = new APIHandler();
                api.apiExecute(API_TAG_THING_SEARCH, tmp);
            }
        }
    }


}
