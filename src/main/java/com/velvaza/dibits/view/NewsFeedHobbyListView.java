/*
 * Shows the current user's hobby news feed. load runs LoadDataTask, which reads posts from
 * NewsFeedCache in the background and replaces dataList. The footer's loadMore runs
 * LoadMoreDataTask, which fetches up to 20 posts older than the last one shown and appends them.
 * Both finish in setAdapter on the main thread, which opens an interest-tag popup when there are
 * no posts and otherwise binds the shared adapter, sets the scroll position and starts icon
 * downloads. Saving tags from that popup triggers another load.
 */
package com.velvaza.dibits.view;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvaza.dibits.BasePost;
import com.velvaza.dibits.Listener.RemoveTabBarListener;
import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.pool.NewsFeedCache;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.PhotoDownloader;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits2.client.api.NewsfeedApi;
import com.velvaza.dibits2.client.api.user.UserTagApi;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;

public class NewsFeedHobbyListView {

    public final static int TYPE_HAVE = 1100;
    public final static int TYPE_WANT = 1200;
    public final static int TYPE_LIKE = 2100;
    public final static int TYPE_HATE = 2200;


    private ArrayList<PostWithReply> dataList;
    /**
     * Follows the scroll state: true while dragging or flinging, false at rest.
     */
    private boolean isBusy = false;
    /**
     * Gives the downloader two entries per row: the publisher icon first, then an entry whose URL
     * is null.
     */
    private PhotoDownloader iconLoader = new PhotoDownloader(2) {
        @Override
        public PhotoProperty[] getPhotoUrls(int position) {
            final Post postItem = dataList.get(position);
            PhotoProperty iconProperty = new PhotoProperty(
                    postItem.getPublisher().getPhotoURL(), false);
            PhotoProperty pic1Property = new PhotoProperty(postItem.getPhotoURL(), true);
            PhotoProperty picProperty = new PhotoProperty(null, false);
            return new PhotoProperty[] {iconProperty, picProperty};
        }
    };



    private LinearLayout mListFooter;
    private TextView mListFooterMore;
    private ListView list;
    private ListAdapter listAdapter;
    private View view;

    public NewsFeedHobbyListView()
    {

        // A refresh from the elastic view reloads the feed from the cache.
        view = new ElasticListView() {
            @Override
            public void commitRefresh() {
                load();
            }
        };


        list = ((ElasticListView)view).getListView();
        initList();

        list.setOnTouchListener(new RemoveTabBarListener());
    }

    public View getContentView()
    {
        return view;
    }

    public ListView getListView()
    {
        return list;
    }

    public ArrayList<? extends Post> getListData()
    {
        return dataList;
    }

    private void initList()
    {

        setFooterView();
        list.setCacheColorHint(0);
        list.setItemsCanFocus(true);
        list.setVerticalFadingEdgeEnabled(false);
        list.setFocusable(true);
        list.setClickable(true);
        list.setSelector(android.R.color.transparent);


        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {

                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        isBusy = false;
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        isBusy = true;
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        isBusy = true;
                        break;
                }
            }

            @Override
            public void onScroll(
                    AbsListView view,
                    int firstVisibleItem,
                    int visibleItemCount,
                    int totalItemCount) {
            }
        });
    }

    protected void setFooterView()
    {
        mListFooter = new LinearLayout(GlobalVariable.getActivity());
        mListFooter.setOrientation(LinearLayout.VERTICAL);
        mListFooterMore = new TextView(GlobalVariable.getActivity());
        mListFooterMore.setTextSize(20);
        mListFooterMore.setText("更多");
        mListFooterMore.setHeight(80);
        mListFooterMore.setBackgroundResource(R.drawable.listitem_bgcolor_default);
        mListFooterMore.setGravity(Gravity.CENTER);
        // Each tap on the footer starts a new LoadMoreDataTask.
        mListFooterMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadMore();
            }
        });
        mListFooter.addView(mListFooterMore);
        list.addFooterView(mListFooter);

    }

    private void setAdapter(boolean isFirstLoad)
    {

        // With no posts, the tag-picking popup is shown and the list keeps its current adapter and
        // rows.
        if (dataList.isEmpty())
        {
            popUpInfoWindow(list);
        }

        else
        {
            // The adapter is built once and reused; it reads dataList directly, so replacing or
            // extending dataList is enough for the new rows to show once it is rebound.
            if(listAdapter == null) {

                if (dataList == null) {
                    dataList = new ArrayList<PostWithReply>();
                }
                listAdapter = new ListAdapter();

            }
            // The row count is taken before rebinding so that after a load-more the list is
            // positioned around where the old rows ended; the first load passes -1 instead of a
            // row index.
            int nowPos = isFirstLoad ? -1: list.getCount();
            list.setAdapter(listAdapter);
            list.setSelection(nowPos);
            // The downloader is pointed at the adapter and restarted after every bind.
            iconLoader.setListAdapter(listAdapter);
            iconLoader.startDownLoad();
        }

    }

    private void popUpInfoWindow(View convertView) {

        View picView = GlobalVariable.getLayoutInflater().inflate(R.layout.tagfirstview, null);
        // The popup is focusable, and giving it a background drawable lets a touch outside it
        // close it.
        final PopupWindow pop = new PopupWindow(picView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(convertView, Gravity.TOP, 0, 0);
        final LinearLayout ll = (LinearLayout)picView.findViewById(R.id.ll);
        Button close = (Button)picView.findViewById(R.id.btn_close);
        Button finish = (Button)picView.findViewById(R.id.btn_finish);
        // A TagFirstListView fills the popup's container at full size and starts loading its tags
        // at once.
        final TagFirstListView tagFirstListView = new TagFirstListView();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tagFirstListView.getContentView().setLayoutParams(lp);
        ll.addView(tagFirstListView.getContentView());
        tagFirstListView.load();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing dismisses the popup without saving any tags.
                pop.dismiss();
            }
        });
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving runs off the main thread with the current user's getID, getEmail and
                // getPWD values and the chosen tags; onPostExecute reloads the feed even when the
                // call threw, and the popup is dismissed at once without waiting for the save.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(final Void... params) {
                        try {
                            UserTagApi.modifyInterestTags(GlobalVariable.getCurrentUser().getID(),
                                    GlobalVariable.getCurrentUser().getEmail(),
                                    GlobalVariable.getCurrentUser().getPWD(),
                                    tagFirstListView.getInterestTags());
                        } catch (DibitsExceptionC dibitsExceptionC) {
                            dibitsExceptionC.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        load();
                    }
                }.execute();

                pop.dismiss();
            }
        });




    }

    public void load()
    {
        new LoadDataTask().execute();
    }

    public void loadMore()
    {
        new LoadMoreDataTask().execute();
    }

    private class ListAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return dataList.size() ;
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            BasePost post;
            if(convertView == null) {
                convertView = GlobalVariable.getLayoutInflater().inflate(R.layout.onepost, null);
                // A BasePost wraps each newly inflated row and is stored in its tag, so recycled
                // rows reuse that holder and are only given new data.
                post = new BasePost(convertView, iconLoader);
                convertView.setTag(post);
            }
            else
            {
                post = (BasePost)convertView.getTag();
            }
            post.setNewsFeedItemData(dataList.get(position));

            return convertView;
        }
    }

    private class LoadDataTask extends AsyncTask<Void, Boolean, Void>
    {
        private ArrayList<PostWithReply> loaded;

        @Override
        protected Void doInBackground( final Void ...params) {

            // The cache read happens in the background, but dataList is replaced only in
            // onPostExecute on the main thread, so the adapter never reads a list while it is
            // being swapped.
            loaded = NewsFeedCache.getInstance().getMyHobbyPosts(UserAgent.getCurrentUser().getID());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dataList = loaded;
            setAdapter(true);
        }
    }

    private class LoadMoreDataTask extends AsyncTask<Void, Boolean, Void>
    {
        private ArrayList<PostWithReply> more;

        @Override
        protected Void doInBackground( final Void ...params) {

            try {
                // The last post's published time is the paging cursor, so this expects dataList to
                // hold at least one post; up to 20 posts are requested.
                more = (ArrayList) NewsfeedApi.getMyHobbyPosts(
                                            UserAgent.getCurrentUser().getID(),
                                            dataList.get(dataList.size() - 1).getPublished(),
                                            20);
            } catch (DibitsExceptionC dibitsException) {
                // On DibitsExceptionC, more stays null and nothing is appended.
                dibitsException.printStackTrace();
            }



            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (more != null) {
                dataList.addAll(more);
            }
            // setAdapter still runs after a failed fetch, rebinding the unchanged list.
            setAdapter(false);
        }

    }

}
