/*
 * Builds a pull-to-refresh list of PostWithReply posts, fetched for the current user with
 * NewsfeedApi.getFriendsPosts, inside a RelativeLayout that has a "load more" indicator pinned to
 * the bottom. A refresh (from a pull, from construction unless ToSeeHandler.isToSee(), or from
 * message 1111 sent by rows) runs an APIHandler task with API_POST_BUG_LIST to replace the list.
 * Binding the last row runs API_POST_BUG_MORE to append the next page. The flags isRefreshing,
 * isLoadingMore and hasMoreBugs decide when these tasks may start. isStop is cleared while the
 * user scrolls and handed to each row, and idle scrolling asks the visible rows to show their
 * photos.
 */
package com.velvaza.dibits.main.post;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.velvaza.dibits.Listener.RemoveTabBarListener;
import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.ToLoadMoreView;
import com.velvaza.dibits.thing2.ToSeeHandler;
import com.velvaza.dibits2.client.api.NewsfeedApi;
import com.velvaza.dibits2.client.entity.post.PostWithReply;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class PostBugHomeView {
    public static final String LogTag = "woula.postbug";

    ////////////////////////////////////////////////////////
    // API 定义
    ////////////////////////////////////////////////////////
    public static final int API_POST_BUG_LIST = 0;
    /**
     * Both codes go through the same switches in doInBackground and onPostExecute, and any other
     * value makes the task do nothing.
     */
    public static final int API_POST_BUG_MORE = 1;

    ////////////////////////////////////////////////////////
    // Controller 定义
    ////////////////////////////////////////////////////////
    // 当前Activity
    private Activity activity;
    // 列表
    private XListView bugList;
    private PostBugListAdapter madapter;
    /**
     * The adapter reads this list on the UI thread and onPostExecute changes it there, but
     * doInBackground reads its size off the UI thread to work out the paging offset.
     */
    private List<PostWithReply> bugs = new ArrayList<PostWithReply>();

    /**
     * A new APIHandler is made for each request because an AsyncTask instance can only be executed
     * once; this field keeps only the latest one.
     */
    private APIHandler api;

    private boolean isLoadingMore = false;
    /**
     * Starts false, so no load-more can fire before the first page has come back and shown that a
     * full page exists.
     */
    private boolean hasMoreBugs;

    public XListView.SimpleIXListViewListener iXListViewListener;

    private View loadMoreView;

    private BugOnScrollListener bugOnScrollListener = new BugOnScrollListener();

    private boolean isRefreshing = false;

    private RelativeLayout view;

    /**
     * Passed to each row's initData; it is true while the list is idle or refreshing and false
     * during touch scrolling or flinging.
     */
    private boolean isStop = true;

    public PostBugHomeView(Activity activity){
        try{
            this.activity = activity;
            this.view = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.post_bug_view, null);

            this.bugList = (XListView) this.view.findViewById(R.id.bugList);

            // 创建加载更多的View，固定在底部
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The indicator sits over the bottom of the list; onPreExecute shows it and
            // onPostExecute hides it again.
            loadMoreView = new ToLoadMoreView(activity.getLayoutInflater(), null, true, 1).getView();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.addView(loadMoreView, params);

            iXListViewListener = new XListView.SimpleIXListViewListener(activity) {
                @Override
                public void onRefresh() {
                    // isRefreshing stops a second pull from starting another list reload before
                    // the first response arrives.
                    if(!isRefreshing) {
                        isRefreshing = true;
                        // Rows bound while the refresh is running get isStop true.
                        isStop = true;
                        api = new APIHandler();
                        api.apiExecute(API_POST_BUG_LIST);
                    }
                }
            };

            madapter = new PostBugListAdapter(activity.getLayoutInflater());
            this.bugList.setPullRefreshEnable(true);
            this.bugList.setAdapter(madapter);
            // 关闭上拉加载
            this.bugList.setPullLoadEnable(false);
            this.bugList.setXListViewListener(iXListViewListener);
            this.bugList.setOnScrollListener(bugOnScrollListener);

            this.bugList.setOnTouchListener(new RemoveTabBarListener());

            // When isToSee() is true, no first load happens here and the list stays empty until a
            // pull or message 1111.
            if(!ToSeeHandler.isToSee()){
                iXListViewListener.onRefresh();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    private final class PostBugListAdapter extends BaseAdapter {
        public PostBugListAdapter(LayoutInflater inflater) {

        }

        @Override
        public int getCount() {
            return bugs.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            PostBugItem ip = null;
            try{
                // A recycled view is reused only if it is a PostBugItem; a freshly inflated row
                // gets the activity and the reload handler once, and every bind then refreshes its
                // data.
                if(view != null && PostBugItem.class.isInstance(view)){
                    ip = (PostBugItem) view;
                }else{
                    ip = (PostBugItem) activity.getLayoutInflater().inflate(R.layout.post_bug_view_item, null);
                    ip.setPostBugItem(activity, handler);
                    Log.e(LogTag, "--------------- new ItemPost");
                }
                ip.initData(bugs.get(position), position, isStop);

                // Binding the last row starts the next page unless a load or refresh is already
                // running or the last page was short. For example, with 20 posts loaded, binding
                // position 19 requests posts starting at 21.
                if(position == bugs.size() - 1 && !isLoadingMore && hasMoreBugs && !isRefreshing) {
                    Log.e(LogTag, "--------------- API_POST_BUG_MORE");
                    api = new APIHandler();
                    api.apiExecute(API_POST_BUG_MORE);
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
            return ip;
        }
    }

    private class APIHandler extends AsyncTask<Integer, Void, Integer> {
        private int curAPI;
        private List<PostWithReply> tmp = null;
        /**
         * Page size; a page returning 20 or more posts is taken to mean more may exist.
         */
        private int maxResult = 20;

        @Override
        protected Integer doInBackground(Integer... params) {
            if(params == null) {
                Log.e(LogTag, "api params are not right.");
                return Integer.MIN_VALUE;
            }
            int api = params[0];
            switch(api) {
                case API_POST_BUG_LIST:
                    try {
                        // The first page starts at 1. An exception leaves tmp null, which
                        // onPostExecute handles as an empty result.
                        this.tmp = NewsfeedApi.getFriendsPosts(UserAgent.getCurrentUser().getID(), 1, maxResult);
                    }catch(Throwable e) {
                        e.printStackTrace();
                    }
                    return api;
                case API_POST_BUG_MORE:
                    try {
                        // The start index is one past the loaded count: with 40 posts loaded the
                        // request starts at 41.
                        this.tmp = NewsfeedApi.getFriendsPosts(UserAgent.getCurrentUser().getID(), bugs.size() + 1, maxResult);
                    }catch(Throwable e) {
                        e.printStackTrace();
                    }
                    return api;
                default:
                    return api;
            }
        }

        @Override
        protected void onPostExecute(Integer api) {
            switch(api) {
                case API_POST_BUG_LIST:
                case API_POST_BUG_MORE:
                    try {
                        // Paging continues only after a full page, so a page of 19 ends it. An
                        // empty or failed result leaves bugs untouched, even on a refresh.
                        hasMoreBugs = false;
                        if(tmp != null && tmp.size() > 0) {
                            if (tmp.size() >= maxResult) {
                                hasMoreBugs = true;
                            }
                            // Only a list reload clears, and only after a non-empty response
                            // arrives, so the old rows stay visible while the request runs.
                            if (api.intValue() == API_POST_BUG_LIST) {
                                bugs.clear();
                            }
                            PostBugItem.format(activity, tmp);
                            bugs.addAll(tmp);
                            Log.e(LogTag, "bugs: " + tmp.size());
                        }
                        isLoadingMore = false;
                        loadMoreView.setVisibility(View.INVISIBLE);
                        Log.e(LogTag, "--------------- API_HOT_POST_MORE ---- DONE");
                        // Clearing isRefreshing here lets the last-row trigger in getView fire
                        // again.
                        if(isRefreshing){
                            isRefreshing = false;
                        }
                        madapter.notifyDataSetChanged();
                        // Ends the pull header's refreshing state and stamps it with the formatted
                        // refresh time.
                        bugList.stopRefresh();
                        bugList.setRefreshTime(iXListViewListener.getRefreshTimeFormat());
                        iXListViewListener.refreshTime();
                    } catch(Throwable e) {
                        e.printStackTrace();
                    }
                    return;
                default:
                    return;
            }
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute gets no parameters, so it relies on curAPI, which apiExecute sets
            // before calling execute. That is needed because execute runs onPreExecute on the
            // calling thread before returning.
            switch(curAPI) {
                case API_POST_BUG_LIST:
                case API_POST_BUG_MORE:
                    try {
                        isLoadingMore = true;
                        loadMoreView.setVisibility(View.VISIBLE);
                    } catch(Throwable e) {
                        e.printStackTrace();
                    }
                default:
                    return;
            }
        }

        /**
         * Returns null without starting anything when called with a null array; otherwise it
         * records the API code and starts the task with the same arguments.
         */
        private AsyncTask<Integer, Void, Integer> apiExecute(Integer... params) {
            if(params == null) {
                Log.e(LogTag, "api params are not right.");
                return null;
            }
            curAPI = params[0];
            return super.execute(params);
        }
    }

    /**
     * Each row receives this handler in getView; message 1111 from a row reloads the first page
     * without checking isRefreshing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // 重新加载列表
                case 1111:
                    api = new APIHandler();
                    api.apiExecute(API_POST_BUG_LIST);
                    break;
            }
        }
    };

    /**
     * Only rows currently attached to the list are reached; the isInstance check skips any child
     * that is not a PostBugItem.
     */
    public void showAll() {
        Log.e(LogTag, "--------- PostBugHome showAll ");
        try {
            final int size = this.bugList.getChildCount();
            for(int i = 0; i < size; ++i) {
                final View v = this.bugList.getChildAt(i);
                if(v == null) {
                    continue;
                }
                if(PostBugItem.class.isInstance(v)) {
                    final PostBugItem itemPost = (PostBugItem) v;
                    itemPost.showAll();
                }
            }
        } catch(final Throwable e) {
            e.printStackTrace();
        }
    }

    public void hideAll() {
        Log.e(LogTag, "--------- PostBugHome hideAll ");
        try {
            final int size = this.bugList.getChildCount();
            for(int i = 0; i < size; ++i) {
                final View v = this.bugList.getChildAt(i);
                if(v == null) {
                    continue;
                }
                if(PostBugItem.class.isInstance(v)) {
                    final PostBugItem itemPost = (PostBugItem) v;
                    itemPost.hideAll();
                }
            }
        } catch(final Throwable e) {
            e.printStackTrace();
        }
    }

    public View getView() {
        return this.view;
    }

    private class BugOnScrollListener implements XListView.OnXScrollListener{
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onXScrolling(View view) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Touch scrolling and flinging clear isStop unless a refresh is running. Going idle
            // sets isStop again and asks each visible row to show the photo for its own post.
            switch(scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    try {
                        if(!isRefreshing){
                            isStop = false;
                        }
                    }catch(final Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    try {
                        if(!isRefreshing){
                            isStop = false;
                        }
                    }catch(final Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    try {
                        isStop = true;
                        final int size = bugList.getChildCount();
                        for(int i = 0; i < size; ++i) {
                            final View view2 = bugList.getChildAt(i);
                            if(view2 == null) {
                                continue;
                            }
                            if(PostBugItem.class.isInstance(view2)) {
                                final PostBugItem itemPost = (PostBugItem) view2;
                                itemPost.showPhoto(itemPost.post);
                            }
                        }
                    }catch(final Throwable e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }
}
