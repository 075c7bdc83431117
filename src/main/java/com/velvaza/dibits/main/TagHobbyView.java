/*
 * Shows a waterfall of recommended posts with a header of the user's hobby tags, and a full-screen
 * popup for picking hobby tags. Loads run in AsyncTask instances of APIHandler, each started
 * through apiExecute with one of the four API ids; the id comes back as the result, so
 * onPostExecute knows which view to update. Fields such as index, hobbyPosts, tags4Sys and
 * tags4User are shared between the background step and the main-thread steps of these tasks.
 * Saving the selected tags in the popup reloads both the post list, from the first page, and the
 * header tags.
 */
package com.velvaza.dibits.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvaza.dibits.Listener.RemoveTabBarListener;
import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.post.PostBugItem;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.api.user.UserTagApi;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.tag.TagHobby;

import java.util.ArrayList;
import java.util.List;

public class TagHobbyView extends WoulaWaterfallView.WaterfallListener {

    private static final String LogTag = "woula.taghobby";

    /**
     * Request ids passed to apiExecute; doInBackground returns the same id, so onPostExecute can
     * switch on it.
     */
    private static final int API_MORE_TAG_HOBBY = 1;
    private static final int API_USER_TAG_HOBBY = 2;
    private static final int API_SYS_TAG_HOBBY = 3;
    private static final int API_EDIT_TAG_HOBBY = 4;


    private Activity activity;
    public WoulaWaterfallView waterfallView;

    /**
     * Filled by a background load and handed to the waterfall in onPostExecute, which then sets it
     * to null.
     */
    private List<Post> hobbyPosts;
    /**
     * When true, the next finished post load calls waterfallView.init() before adding posts, so
     * the list restarts instead of growing.
     */
    private boolean isinitWaterfall = false;
    private boolean isLoadingHobbyPosts = false;
    /**
     * Set to true only when a load returned a full page of maxResult posts.
     */
    private boolean hasMoreHobbyPosts = true;

    /**
     * Task for post loads; replaced by each new refresh or load-more request.
     */
    private APIHandler api;
    private APIHandler api4UserTagHobby;
    private APIHandler api4SysTagHobby;
    private APIHandler api4EditTagHobby;



    /**
     * Static handle to the most recently built instance, set in the constructor.
     */
    public static TagHobbyView hobbyView =null;
    private RelativeLayout view;
    public static boolean isShowingHobby = false;
    private LinearLayout tagTohobby;
    private View tagHobbyView;
    /**
     * Static mirror of tagHobbyPopupWindow while the tag popup is open; set to null again on
     * dismiss.
     */
    public static PopupWindow TagHobbyPopupWindowing=null;
    private PopupWindow tagHobbyPopupWindow;
    private ThingActivity.ThingTagView tagView;
    private TextView tagHobbyText;
    private ClickListener clickListener;
    /**
     * Tags whose follow state was toggled an odd number of times since the last tag list load.
     * Only its size matters: the save step sends every tag in tags4Sys that is marked followed.
     */
    private ArrayList<TagHobby> tagsHobby4Selected = new ArrayList<>();
    private List<TagHobby> tags4Sys;
    private ArrayList<Tag> tags4User;
    private boolean isFirstResume = true;

    private View loadMoreView ;



    /**
     * Builds the root RelativeLayout; the header holding tagHobbyText and the edit button is
     * passed to the waterfall view rather than added here. A failure while building is printed and
     * swallowed, so getView() may then return null.
     */
    public TagHobbyView(Activity act){
        super(act);
        try{
            activity = act;
            hobbyView = this;
            clickListener = new ClickListener();
            view = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.tag_hobby_view, null);
            LinearLayout tagHobbyTopText = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.tag_hobby_text_btn,null);
            tagHobbyText = (TextView)tagHobbyTopText.findViewById(R.id.tagHobbyText);
            tagHobbyTopText.findViewById(R.id.tagHobbyEdit).setOnClickListener(clickListener);

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, own height, pinned to the
            // bottom.
            RelativeLayout.LayoutParams loadMoreparams = new RelativeLayout.LayoutParams(-1, -2);
            loadMoreView = new ToLoadMoreView(activity.getLayoutInflater(), null, true, 1).getView();
            loadMoreparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.addView(loadMoreView,loadMoreparams);


            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            waterfallView = new WoulaWaterfallView(activity,tagHobbyTopText,0,this);
            waterfallView.setOnTouchListener(new RemoveTabBarListener());
            view.addView(waterfallView, params);

        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 当用户变换用户或注销时调用此函数, 需要重新取数
     */
    public void forChangeUser(){
        try{
            if(api4UserTagHobby != null){
                api4UserTagHobby.cancel(true);
                api4UserTagHobby = null;
            }
            if (api != null){
                api.cancel(true);
                api = null;
                isLoadingHobbyPosts = false;
            }
            onRefresh();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Inflates the tag editor, sizes it and its popup to the full display width and height, and
     * shows the popup centred over the root view. The tag list is filled later by the
     * API_SYS_TAG_HOBBY task started from the edit button.
     */
    private void initTagTohobby(){
        try{
            isShowingHobby = true;
            tagTohobby = new LinearLayout(activity);
            tagHobbyView = activity.getLayoutInflater().inflate(R.layout.tag_hobby_edit, null);
            tagHobbyView.findViewById(R.id.toBack).setOnClickListener(clickListener);
            tagHobbyView.findViewById(R.id.tagHobbyDone).setOnClickListener(clickListener);
            tagHobbyView.findViewById(R.id.apiProgressBarView).setOnClickListener(clickListener);
            // The progress view gets the click listener but is hidden; the load and save tasks
            // show it in onPreExecute and hide it once they finish.
            tagHobbyView.findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
            if(PostBugItem.screen_to_add_px > 2){
                View doneView = tagHobbyView.findViewById(R.id.tagHobbyDone);
                LinearLayout.LayoutParams donePar = (LinearLayout.LayoutParams)doneView.getLayoutParams();
                donePar.bottomMargin = 73;
                doneView.setLayoutParams(donePar);
            }
            LinearLayout tagVLay = (LinearLayout)tagHobbyView.findViewById(R.id.tagView);
            tagView = new ThingActivity.ThingTagView(activity,clickListener);
            tagVLay.addView(tagView,new LinearLayout.LayoutParams(-1,-1));

            int mWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            int mHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mHeight);
            tagTohobby.addView(tagHobbyView, params);

            TagHobbyPopupWindowing = null;
            tagHobbyPopupWindow = new PopupWindow(tagTohobby, mWidth, mHeight);
            TagHobbyPopupWindowing = tagHobbyPopupWindow;
            tagHobbyPopupWindow.setOutsideTouchable(true);
            tagHobbyPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            tagHobbyPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Log.e(LogTag, "onDismiss: ");
                    TagHobbyPopupWindowing = null;
                    isShowingHobby = false;
                    if(tagHobbyView != null){
                        tagHobbyView.findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
                    }
                    tagTohobby = null;
                    tagView = null;
                    tagHobbyView = null;
                    tagHobbyPopupWindow = null;
                    if(api4SysTagHobby != null){
                        api4SysTagHobby.cancel(true);
                        api4SysTagHobby = null;
                    }
                }
            });
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public View getView(){
        return view;
    }

    /**
     * Cancels all four tasks so none of them touches the views after this point.
     */
    public void clear(){
        waterfallView.clear();
        waterfallView = null;
        view = null;

        if(api != null){
            api.cancel(true);
            api = null;
        }
        if(api4SysTagHobby != null){
            api4SysTagHobby.cancel(true);
            api4SysTagHobby = null;
        }
        if(api4UserTagHobby != null){
            api4UserTagHobby.cancel(true);
            api4UserTagHobby = null;
        }
        if(api4EditTagHobby != null){
            api4EditTagHobby.cancel(true);
            api4EditTagHobby = null;
        }
    }

    @Override
    public void onRefresh() {
        try{
            if(!isLoadingHobbyPosts){
                isinitWaterfall = true;
                index = 0;
                api = new APIHandler();
                api.apiExecute(API_MORE_TAG_HOBBY);
                lastMoreTime = System.currentTimeMillis();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    private long lastMoreTime = 0L,MinMoreTime = 2000L;
    private int index = 0;
    @Override
    public void onLoadMore() {
        try{
            long tmp = System.currentTimeMillis();
            if(tmp - lastMoreTime >= MinMoreTime && !isLoadingHobbyPosts && hasMoreHobbyPosts
                    && MainActivity.tabhost.getCurrentTabTag().equals("NEWS_FEED")
                    && NewsFeedActivity.pageIndex == 2){
                lastMoreTime = tmp;
                api = new APIHandler();
                api.apiExecute(API_MORE_TAG_HOBBY);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void itemClick(Post post) {
        try{
            Log.e(LogTag, "itemClick: " + post.getDibitsID());
            Intent intent = new Intent(activity, OnePostHomeActivity.class);
            intent.putExtra("postID", post.getID());
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Handles the edit, back and done buttons and the tag chips created by ThingTagView, which
     * share one listener and are told apart by view id.
     */
    private class ClickListener implements View.OnClickListener{
        public void onClick(View paramView) {
            try{
                switch (paramView.getId()) {
                    case R.id.tagHobbyDone:
                        Log.e(LogTag, "tagsHobby4Selected: " + tagsHobby4Selected.size());
                        // With nothing toggled there is nothing to save, so the popup just closes.
                        if (tagsHobby4Selected.size() > 0) {
                            api4EditTagHobby = new APIHandler();
                            api4EditTagHobby.apiExecute(API_EDIT_TAG_HOBBY);
                        }else{
                            if(tagHobbyPopupWindow != null && tagHobbyPopupWindow.isShowing()){
                                tagHobbyPopupWindow.dismiss();
                            }
                        }
                        break;
                    case R.id.toBack:
                        if(tagHobbyPopupWindow != null && tagHobbyPopupWindow.isShowing()){
                            tagHobbyPopupWindow.dismiss();
                        }
                        break;
                    case R.id.tagHobbyEdit:
                        // The popup is built first, so tagHobbyView exists when the tag load's
                        // onPreExecute shows the progress view.
                        initTagTohobby();
                        api4SysTagHobby = new APIHandler();
                        api4SysTagHobby.apiExecute(API_SYS_TAG_HOBBY);
                        break;
                    case ThingActivity.CLICK_LISTENER_ID_TO_TAG:
                        TagHobby tagHobby = (TagHobby)paramView.getTag();
                        // Two clicks on the same tag remove it again, so the set holds only tags
                        // whose state really changed; the chip's follow flag and background are
                        // flipped to match.
                        if(tagsHobby4Selected.contains(tagHobby)){
                            tagsHobby4Selected.remove(tagHobby);
                        }else{
                            tagsHobby4Selected.add(tagHobby);
                        }
                        if(tagHobby.getIsFollow()){
                            tagHobby.setIsFollow(false);
                            paramView.setBackgroundResource(R.drawable.tag_hobby_normal);
                        }else{
                            tagHobby.setIsFollow(true);
                            paramView.setBackgroundResource(R.drawable.tag_hobby_selected);
                        }
                        break;
                    default:
                        break;
                }

            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs one request per instance: doInBackground does the network call and stores its result in
     * outer fields, and onPostExecute applies it on the main thread. curAPI is read only by
     * onPreExecute.
     */
    private class APIHandler extends AsyncTask<Integer, Void, Integer> {
        private int maxResult = 60;
        private int curAPI;

        @Override
        protected Integer doInBackground(Integer... params) {
            // Integer.MIN_VALUE matches no case in onPostExecute, so nothing is updated.
            if (params == null) {
                Log.e(LogTag, "api params are not right.");
                return Integer.MIN_VALUE;
            }
            int apiId = params[0];
            try {
                switch (apiId) {
                    case API_MORE_TAG_HOBBY:
                        // Asks for maxResult posts starting at index + 1. Example: after a full
                        // first page of 60, index is 60 and the next call starts at 61; a page of
                        // 45 leaves index at 45 and hasMoreHobbyPosts false.
                        List<PostWithReply> tmp = PostApi.getRecommendPosts("choice", index + 1, maxResult);
                        hasMoreHobbyPosts = false;
                        hobbyPosts = new ArrayList<>();
                        if (tmp != null && tmp.size() > 0) {
                            index += tmp.size();
                            for (PostWithReply pwr : tmp) {
                                // Reply counts are set to zero on each post before the list is
                                // handed to the waterfall.
                                pwr.setReHaveCount(0);
                                pwr.setReWantCount(0);
                                pwr.setReLikeCount(0);

                                hobbyPosts.add(pwr);
                            }
                            if (hobbyPosts.size() >= maxResult) {
                                Log.e(LogTag, "hasMoreHobbyPosts");
                                hasMoreHobbyPosts = true;
                            }
                        }
                        break;
                    case API_USER_TAG_HOBBY:
                        tags4User = UserTagApi.getInterestTags(UserAgent.getCurrentUser().getID());
                        break;
                    case API_SYS_TAG_HOBBY:
                        tags4Sys = UserTagApi.tagsSuggestForHobby(UserAgent.getCurrentUser().getID());
                        break;
                    case API_EDIT_TAG_HOBBY:
                        // Sends every tag in tags4Sys that is marked followed, including ones the
                        // user did not touch, so the request carries the full followed set.
                        List<Tag> tags = new ArrayList<>();
                        for (TagHobby tag : tags4Sys) {
                            if (tag.getIsFollow()) {
                                tags.add(tag);
                            }
                        }
                        UserTagApi.modifyInterestTags(UserAgent.getCurrentUser().getID(), UserAgent.getCurrentUser().getEmail(), UserAgent.getCurrentUser().getPWD(), tags);
                        break;
                    default:
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return apiId;
        }

        @Override
        protected void onPreExecute() {
            Log.e(LogTag,"api ... ");
            // AsyncTask.execute calls this on the calling thread before returning, so
            // isLoadingHobbyPosts is already true when onRefresh or onLoadMore checks it next.
            try {
                switch(curAPI){
                    case API_MORE_TAG_HOBBY:
                        isLoadingHobbyPosts = true;
                        loadMoreView.setVisibility(View.VISIBLE);
                        break;
                    case API_SYS_TAG_HOBBY:
                        if(tagHobbyView != null){
                            tagHobbyView.findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
                        }
                        break;
                    case API_EDIT_TAG_HOBBY:
                        if(tagHobbyView != null){
                            tagHobbyView.findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                switch (result) {
                    case API_MORE_TAG_HOBBY:
                        // The waterfall is cleared only once the new page has arrived, so the old
                        // posts stay visible while it loads.
                        if (isinitWaterfall) {
                            isinitWaterfall = false;
                            waterfallView.init();
                        }
                        isLoadingHobbyPosts = false;
                        if(hobbyPosts != null && hobbyPosts.size() > 0){
                            waterfallView.refresh(hobbyPosts);
                            hobbyPosts.clear();
                            hobbyPosts = null;
                        }
                        waterfallView.stopRefresh();
                        // Message 3 is not sent for the first load after construction, but is sent
                        // for every load after it.
                        if(!isFirstResume) {
                            waterfallView.handler.sendEmptyMessage(3);
                        }
                        isFirstResume = false;
                        loadMoreView.setVisibility(View.INVISIBLE);
                        break;
                    case API_USER_TAG_HOBBY:
                        // Builds the header text "prefix + tag、tag…" and stops at the first tag
                        // after which the text plus one more separator is wider than tagHobbyText.
                        // A trailing separator is removed before the text is set.
                        if(tags4User != null && tags4User.size() >  0){
                            int maxw = tagHobbyText.getWidth();
                            StringBuilder str = new StringBuilder();
                            str.append(GlobalVariable.getActivity().getString(R.string.myhobbytag));
                            for(Tag tag : tags4User){
                                str.append(tag.getTagName());
                                if((int)tagHobbyText.getPaint().measureText(str.toString())+
                                        (int)tagHobbyText.getPaint().measureText("、") > maxw){
                                    break;
                                }
                                str.append("、");
                            }
                            String last2s = str.toString();
                            if(last2s.endsWith("、")){
                                last2s = last2s.substring(0,last2s.length() - 1);
                            }
                            tagHobbyText.setText(last2s);
                            tags4User.clear();
                            tags4User = null;
                        }else{
                            tagHobbyText.setText(GlobalVariable.getActivity().getString(R.string.myhobbytag));
                        }
                        break;
                    case API_SYS_TAG_HOBBY:
                        // Loading a new tag list starts a new selection. Chips are laid out for
                        // the display width minus a fixed 72.
                        tagsHobby4Selected.clear();
                        if(tagHobbyView != null) {
                            if (tagView != null && tags4Sys != null && tags4Sys.size() >  0) {
                                int width = activity.getWindowManager().getDefaultDisplay().getWidth();
                                tagView.initDataForTagHobby(tags4Sys, width - 72);
                            }
                            tagHobbyView.findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
                        }
                        break;
                    case API_EDIT_TAG_HOBBY:
                        //reload more
                        index = 0;
                        api4EditTagHobby = new APIHandler();
                        api4EditTagHobby.apiExecute(API_MORE_TAG_HOBBY);
                        //reload user tag
                        api4UserTagHobby = new APIHandler();
                        api4UserTagHobby.apiExecute(API_USER_TAG_HOBBY);
                        // set a flag to init waterfall view in next step load more
                        isinitWaterfall = true;
                        if(tagHobbyView != null){
                            tagHobbyView.findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
                        }
                        if(tagHobbyPopupWindow != null && tagHobbyPopupWindow.isShowing()){
                            tagHobbyPopupWindow.dismiss();
                        }
                        break;
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }

        /**
         * curAPI must be stored before super.execute, because execute calls onPreExecute at once
         * and onPreExecute switches on curAPI. Each instance can be executed only once, which is
         * why every request creates a new APIHandler.
         */
        private AsyncTask<Integer, Void, Integer> apiExecute(Integer ...params) {
            if(params == null){
                Log.e(LogTag, "api params are not right.");
                return null;
            }
            curAPI = params[0];
            return super.execute(params);
        }
    }
}
