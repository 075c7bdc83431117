/*
 * Drives a friends news feed inside an ElasticListView, where pull-to-refresh, the elastic view's
 * commitRefresh and the constructor all call load, and the footer button calls loadMore.
 * LoadDataTask fetches up to 10 posts as of the current time and replaces totalList, while
 * LoadMoreDataTask asks for 10 more starting after fetchedCount and appends them. Both pass their
 * results to ListAdapter.addList on the main thread. addList drops like and hate posts but still
 * counts them in fetchedCount, so paging follows what the server returned rather than what is
 * shown. Row views can post to handler to have the whole list redrawn.
 */
package com.velvaza.dibits.view;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.Listener.RemoveTabBarListener;
import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.PhotoDownloader;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.developtools.Log;
import com.velvaza.dibits.frame.BaseTask;
import com.velvaza.dibits2.client.api.NewsfeedApi;
import com.velvaza.dibits2.client.entity.post.NewsFriendsPost;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.sql.Timestamp;
import java.util.ArrayList;

import me.maxwin.view.XListView;

public class NewsFeedFriendListView {

    /**
     * Post type codes matched against getType(); addList filters out posts of TYPE_LIKE and
     * TYPE_HATE.
     */
    public final static int TYPE_HAVE = 1100;
    public final static int TYPE_WANT = 1200;
    public final static int TYPE_LIKE = 2100;
    public final static int TYPE_HATE = 2200;


    private ArrayList<PostWithReply> dataList;
    private boolean isBusy = false;
    /**
     * Gives the downloader two entries per row, built from dataList: the publisher icon flagged
     * false, then the post photo flagged true.
     */
    private PhotoDownloader iconLoader = new PhotoDownloader(2) {
        @Override
        public PhotoProperty[] getPhotoUrls(int position) {
            final Post postItem = dataList.get(position);
            PhotoProperty iconProperty = new PhotoProperty(
                    postItem.getPublisher().getPhotoURL(), false);
            PhotoProperty picProperty = new PhotoProperty(postItem.getPhotoURL(), true);
            return new PhotoProperty[] {iconProperty, picProperty};
        }
    };
    /**
     * Pull-to-refresh empties the visible list before reloading; LoadDataTask clears it again when
     * the fresh page arrives.
     */
    private XListView.SimpleIXListViewListener iXListViewListener = new XListView.SimpleIXListViewListener(null) {

        @Override
        public void onRefresh() {
            if(!(totalList==null)) {
                totalList.clear();
            }
            load();
        }
    };



    /**
     * Any message, whatever its content, makes the adapter redraw; rows receive this handler
     * through setData so they can ask for that from the main thread.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            listAdapter.notifyDataSetChanged();
        }
    };

    private class LoadDataTask extends BaseTask<Void, Boolean, ArrayList<NewsFriendsPost>>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<NewsFriendsPost> doInBackground( final Void ...params) {

            ArrayList<NewsFriendsPost> list = null;
            try {
                // The first page is anchored at the current time with a page size of 10; any
                // Throwable is caught and leaves list null, which addList treats as an empty page.
                list = NewsfeedApi.getFriendsPost(UserAgent.getCurrentUser().getID()
                        , new Timestamp(System.currentTimeMillis())
                        , 10);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<NewsFriendsPost> posts) {
            super.onPostExecute(posts);
            // The footer starts invisible and is revealed once the first load finishes, even if
            // that load failed.
            mListFooter.setVisibility(View.VISIBLE);
            totalList.clear();
            // Resetting fetchedCount before addList makes it equal the number of posts just
            // fetched: 10 posts of which 3 are likes or hates leave fetchedCount at 10 and
            // totalList at 7, so the next loadMore asks from 11.
            fetchedCount = 0;
            listAdapter.addList(posts);
            list.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
            // Only an XListView has a pull-refresh state to stop; the time it shows is read from
            // getRefreshTimeFormat before refreshTime is called on the listener.
            if(list instanceof XListView) {
                XListView xListView = (XListView)list;
                xListView.stopRefresh();
                xListView.setRefreshTime(iXListViewListener.getRefreshTimeFormat());
                iXListViewListener.refreshTime();
            }

        }
    }

    private class LoadMoreDataTask extends AsyncTask<Void, Boolean, ArrayList<NewsFriendsPost>>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(GlobalVariable.getActivity(), R.string.data_loading, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected ArrayList<NewsFriendsPost> doInBackground( final Void ...params) {

            ArrayList<NewsFriendsPost> list = null;
            try {
                // fetchedCount + 1 is passed as the start, for example 11 after a first page of
                // 10; only DibitsExceptionC is caught, and on failure null is returned so nothing
                // is appended.
                list = NewsfeedApi.getFriendsPostMore(UserAgent.getCurrentUser().getID(), fetchedCount + 1, 10);

            } catch (DibitsExceptionC e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<NewsFriendsPost> list) {
            super.onPostExecute(list);
            listAdapter.addList(list);
            listAdapter.notifyDataSetChanged();
            // Re-enables the footer that its click handler disabled, whether or not the fetch
            // succeeded, so another tap can retry.
            mListFooterMore.setClickable(true);
        }
    }

    private LinearLayout mListFooter;
    private TextView mListFooterMore;
    private ListView list;
    private ArrayList<NewsFriendsPost> totalList;
    /**
     * Counts every post received since the last full load, filtered ones included.
     */
    private int fetchedCount = 0;
    private ListAdapter listAdapter;
    private View view;

    public NewsFeedFriendListView()
    {

        view = new ElasticListView() {
            @Override
            public void commitRefresh() {
                load();
            }
        };

        list = ((ElasticListView)view).getListView();
        // Pull-up loading stays off because paging goes through the footer button.
        if(list instanceof XListView) {
            XListView tmp = (XListView)list;
            tmp.setPullRefreshEnable(true);
            tmp.setPullLoadEnable(false);
            tmp.setXListViewListener(iXListViewListener);
        }

        list.setOnTouchListener(new RemoveTabBarListener());
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {

                // isBusy is true while the list is dragged or flung and false once it comes to
                // rest.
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

        // load starts before the adapter exists; when built on the main thread this works because
        // onPostExecute cannot run until the constructor returns, by which point listAdapter and
        // totalList are set.
        initList();
        load();
        listAdapter = new ListAdapter();
        list.setAdapter(listAdapter);
    }

    public View getContentView()
    {
        return view;
    }

    public ListView getListView()
    {
        return list;
    }

    public ArrayList<NewsFriendsPost> getListData()
    {
        return totalList;
    }

    private void initList()
    {

        setFooterView();
        // A zero cache color hint keeps the list from painting a solid colour behind rows while
        // scrolling, and the transparent selector hides the pressed highlight; children get focus
        // first so controls inside rows receive clicks.
        list.setCacheColorHint(0);
        list.setItemsCanFocus(true);
        list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        list.setVerticalFadingEdgeEnabled(false);
        list.setFocusable(false);
        list.setSelector(android.R.color.transparent);

    }

    /**
     * Builds a tap-to-refresh header that calls load and then disables itself.
     */
    private void setHeaderView()
    {
        LinearLayout mListHeader = new LinearLayout(GlobalVariable.getActivity());
        mListHeader.setOrientation(LinearLayout.VERTICAL);
        TextView mListHeaderMore = new TextView(GlobalVariable.getActivity());
        mListHeaderMore.setTextSize(20);
        mListHeaderMore.setText(R.string.refresh);
        mListHeaderMore.setHeight(40);
        mListHeaderMore.setBackgroundResource(R.drawable.listitem_bgcolor_default);
        mListHeaderMore.setGravity(Gravity.CENTER);
        mListHeaderMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                load();
                v.setClickable(false);
            }
        });
        mListHeader.addView(mListHeaderMore);
        list.addHeaderView(mListHeader);
    }

    protected void setFooterView()
    {
        mListFooter = new LinearLayout(GlobalVariable.getActivity());
        mListFooter.setVisibility(View.INVISIBLE);
        mListFooter.setOrientation(LinearLayout.VERTICAL);
        mListFooterMore = new TextView(GlobalVariable.getActivity());
        mListFooterMore.setTextSize(20);
        mListFooterMore.setText(R.string.load_more);
        mListFooterMore.setHeight(80);
        mListFooterMore.setBackgroundResource(R.drawable.listitem_bgcolor_default);
        mListFooterMore.setGravity(Gravity.CENTER);
        mListFooterMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadMore();
                // Disabling the footer after a tap keeps a second loadMore from starting until
                // LoadMoreDataTask re-enables it.
                v.setClickable(false);
            }
        });
        mListFooter.addView(mListFooterMore);
        list.addFooterView(mListFooter);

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
        public ListAdapter()
        {
            // Creating totalList here gives getCount an empty list to read before the first page
            // arrives.
            totalList = new ArrayList<NewsFriendsPost>();
        }

        @Override
        public int getCount() {
            return totalList.size() ;
        }

        public void addList(ArrayList<NewsFriendsPost> list)
        {
            if (list!=null) {
                Log.i("new list size=== "+list.size());
                fetchedCount += list.size();
                // Filtered posts are logged and skipped, and the remaining posts keep their server
                // order.
                for(NewsFriendsPost post: list) {
                    // like/hate posts are not shown in the friends feed
                    boolean shouldFilter = TYPE_HATE == post.getType() || TYPE_LIKE == post.getType();
                    if(!shouldFilter) {
                        totalList.add(post);
                    } else {
                        Log.i("ignore post "+post.getContent());
                    }

                }
            }
        }

        @Override
        public Object getItem(int position) {
            return totalList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Log.i(position);
            // Each bound row receives the outer ElasticListView, the shared handler and its own
            // position.
            final NewsFriendsPost dataItem = totalList.get(position);
            FriendsListViewItem view;
            if(convertView == null) {
                view = (FriendsListViewItem)GlobalVariable.getLayoutInflater().inflate(R.layout.friends_post, null);
            }
            else
            {
               view = (FriendsListViewItem)convertView;
            }
            view.setParentView(NewsFeedFriendListView.this.view);
            view.setData(dataItem, handler, true, position);
            return view;
        }
    }

}
