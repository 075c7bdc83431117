/*
 * Shows a one-to-one private message conversation with the user whose ID and name arrive in the
 * launching Intent. Listing, paging, sending and deleting each run as an APIHandler AsyncTask: the
 * background step builds the new list in a scratch list, and onPostExecute swaps it into the list
 * the adapter shows. After a list load completes, a background thread fetches the newest 30
 * messages every three seconds, merges unseen ones into a second scratch list, and signals a
 * Handler that swaps it in on the UI thread. onResume starts that list load, while onPause and
 * back() stop the poller by setting isStop and interrupting it.
 */
package com.velvaza.dibits.main;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits2.client.api.user.UserMessageApi;
import com.velvaza.dibits2.client.entity.message.Session;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import me.maxwin.view.XListView;

/**
 * 一对一私信 Activity
 *
 */
public class MessageOneActivity extends WoulaActivity {

    public static final String LogTag = "woula.messageone";

    /**
     * Intent 参数：用户ID
     */
    public static final String UserID = "userID";

    /**
     * Intent 参数：用户昵称
     */
    public static final String UserName = "userName";

    /**
     * Operation codes passed to APIHandler.apiExecute; the same code selects the branch in
     * onPreExecute, doInBackground and onPostExecute.
     */
    public static final int API_LIST = 1;
    public static final int API_MORE = 2;
    public static final int API_DELETE = 3;
    public static final int API_SEND = 4;

    /**
     * Becomes true when a fetched page holds 20 or more sessions, and is then used to enable
     * pull-down, which loads older messages.
     */
    private boolean hasMore = false;
    /**
     * True while an API_LIST task runs; onRefresh does nothing while it is set.
     */
    private boolean isLoading = false;
    /**
     * True while an API_MORE task runs; the poller skips its fetch and the Handler skips its swap
     * while it is set, so a paged result is not replaced mid-load.
     */
    private boolean isLoadingMore = false;

    /**
     * -1 is the default when the Intent has no ID, and onCreate closes the activity in that case.
     */
    private int userID = -1;
    private String userName = "";

    /**
     * Holds the latest list, paging or delete task so back() can cancel it.
     */
    private APIHandler api;
    private APIHandler apiDelete;
    private APIHandler apiSend;

    private ClickListener clickListener;
    private XListView listView;
    private TextView titleText;
    private ListAdapter madapter;

    private EditText message;

    /**
     * dataList backs the adapter and is kept sorted by ascending message ID; it is mostly replaced
     * by swapping references. dataListTmp is filled by APIHandler tasks and dataListTmp2 by the
     * poller, and after each swap the old list is cleared and reused as the scratch list.
     */
    private ArrayList<Session> dataList = new ArrayList<Session>();
    private ArrayList<Session> dataListTmp = new ArrayList<Session>();
    private ArrayList<Session> dataListTmp2 = new ArrayList<Session>();

    /**
     * Trimmed text of the last message sent, read by the API_SEND background step.
     */
    private String msg = "";
    /**
     * Set by pull-down; an API_LIST task skips the progress bar while it is true, and only an
     * API_LIST completion clears it.
     */
    private boolean isRefresh = false;
    /**
     * dataList position of the message chosen for deletion; it is removed from the list only after
     * the server call succeeds.
     */
    private int index;

    /**
     * Pause in milliseconds between polls.
     */
    private static final int messageThreadSPTime = 3000;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_one_view);

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {

            MobclickAgent.onEvent(this, "MessageOne", "enterPage");

            GlobalVariable.setActivity(this);

            // Missing extras give -1 for the ID and null for the name.
            userID = getIntent().getIntExtra(UserID, -1);
            userName = getIntent().getStringExtra(UserName);

            if (userID == -1) {

                Log.e(LogTag, "用户ID有误，请确认。");

                Toast.makeText(this, "用户ID有误，请确认", Toast.LENGTH_SHORT).show();

                // Finishing inside onCreate makes the framework skip onStart and onResume, so no
                // load is started.
                finish();

            } else {

                Log.e(LogTag, "userID：" + userID + "  " + UserAgent.getCurrentUser().getID());

                listView = (XListView) findViewById(R.id.listView);
                titleText = (TextView) findViewById(R.id.titleText);

                message = (EditText) findViewById(R.id.message);

                titleText.setText("和" + userName + "的私信");

                // hasMore is still false here, so pull-down stays off until a load returns a full
                // page.
                listView.setPullRefreshEnable(hasMore);

                madapter = new ListAdapter();
                listView.setAdapter(madapter);
                // Pull-up loading is off; older messages come only through pull-down.
                listView.setPullLoadEnable(false);

                listView.setXListViewListener(iXListViewListener);
                listView.setHeaderTextForMessage();

                clickListener = new ClickListener();

                // The empty click handler makes the progress overlay clickable, so it consumes
                // taps while it is visible.
                findViewById(R.id.apiProgressBarView).setOnClickListener(clickListener);

                // 隐藏等待动画
                hideProgressBar();
            }


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 可以调用finish()方法。当然，也可以根据你的, 逻辑做任何你想做的Activity处理
        // 返回true，系统就不会给你处理, 该事件直接返回不会向下传递
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed through back() so the task and the poller stop before finishing;
            // returning true ends default handling.
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancels the running list, paging or delete task held in api, stops the poller, then
     * finishes. AsyncTask.cancel(true) interrupts the worker, and a cancelled task gets
     * onCancelled instead of onPostExecute.
     */
    public void back(View view) {
        if (api != null) {
            api.cancel(true);
            api = null;
        }

        if (apiDelete != null) {
            apiDelete.cancel(true);
            apiDelete = null;
        }

        // isStop is set before the interrupt, so the loop exits once the interrupted sleep
        // returns.
        isStop = true;
        try {
            if (messageThread != null) {
                messageThread.interrupt();
                messageThread = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onPause() {
        // Polling stops whenever the activity leaves the foreground, and onResume restarts it
        // through a new list load.
        super.onPause();

        isStop = true;
        try {
            if (messageThread != null) {
                messageThread.interrupt();
                messageThread = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // isRunning is cleared so the coming API_LIST completion starts a fresh poller even if the
        // old thread has not yet left its loop.
        isStop = false;
        isRunning = false;

        // Each resume reloads the newest page of 20, which replaces dataList when it is not empty.
        api = new APIHandler();
        api.apiExecute(API_LIST);

    }

    public void sendMSG(View view) {

        // Whitespace is trimmed from both ends, so input "  hi \n" is sent as "hi"; blank input
        // only shows a toast.
        msg = message.getText().toString().trim();

        if (msg.length() > 0) {
            String tmp = msg.replaceAll("\n", "").trim();
            if (tmp.length() > 0) {
                // The field is cleared at once, while the text is kept in msg for the background
                // send.
                message.setText("");
                apiSend = new APIHandler();
                apiSend.apiExecute(API_SEND);
            } else {
                Toast.makeText(this, "请输入发送内容！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请输入发送内容！", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * In-place bubble sort by ascending message ID, swapping only when the earlier ID is strictly
     * greater, so equal IDs keep their order. Example [5,3,4]: pass one swaps to [3,5,4] and then
     * [3,4,5], and pass two makes no swaps. Lists of size 0 or 1 skip the outer loop.
     */
    private void sort(ArrayList<Session> list) {
        for (int i = 0; i < list.size() - 1; ++i) {
            for (int j = 1; j < list.size() - i; ++j) {
                if (list.get(j - 1).getMessageID() > list.get(j).getMessageID()) {
                    Session s = list.get(j - 1);
                    list.set((j - 1), list.get(j));
                    list.set(j, s);
                }
            }
        }
    }


    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // v is a msgText1 or msgText2 view whose tag is its row position, set in getView.
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            menu.setHeaderTitle("操作选择");
            // The row position is stored as the menu item's order so onContextItemSelected can
            // find the message again; item id 0 copies and id 1 deletes.
            menu.add(0, 0, ((Integer) v.getTag()).intValue(), "复制: [" + dataList.get(((Integer) v.getTag()).intValue()).getContent() + "]");
            menu.add(0, 1, ((Integer) v.getTag()).intValue(), "删除: [" + dataList.get(((Integer) v.getTag()).intValue()).getContent() + "]");

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        try {
            // The order field holds the dataList position placed there by onCreateContextMenu.
            switch (item.getItemId()) {

                case 0:
                    Log.e(LogTag, "复制: " + dataList.get(item.getOrder()).getContent());
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(dataList.get(item.getOrder()).getContent());
                    break;
                case 1:
                    Log.e(LogTag, "删除: " + item.getOrder());
                    // Saves the position and message ID for the background delete and the later
                    // removal; dataList itself is left unchanged here.
                    index = item.getOrder();

                    sid = dataList.get(item.getOrder()).getID();

                    api = new APIHandler();
                    api.apiExecute(API_DELETE);

                    madapter.notifyDataSetChanged();
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 点击事件
     */
    private class ClickListener implements View.OnClickListener, ToLoadMoreView.ToLoadingMore {

        /**
         * Empty on purpose, so clicks on the overlay have no effect.
         */
        public void onClick(View v) {
        }

        @Override
        public void loadMore(View v) {
            // Starts a paging task unless one is already running.
            if (!isLoadingMore) {
                api = new APIHandler();
                api.apiExecute(API_MORE);
            }
        }

    }

    /**
     * 显示等待圈
     */
    public void showProgressBar() {
        findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏等待圈
     */
    public void hideProgressBar() {
        findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
    }

    // 下拉刷新时加载更早的私信
    private XListView.SimpleIXListViewListener iXListViewListener = new XListView.SimpleIXListViewListener(this) {

        @Override
        public void onRefresh() {
            // Pull-down runs API_MORE, which asks for the page after the messages already held and
            // merges it in by ID. It is skipped while the initial list load runs.
            if (!isLoading) {
                isRefresh = true;
                api = new APIHandler();
                api.apiExecute(API_MORE);
            }
        }
    };

    private final class ListAdapter extends BaseAdapter {

        public ListAdapter() {
        }

        /**
         * One row per entry of dataList, the list swapped in by the tasks and the Handler.
         */
        public int getCount() {
            int num = dataList.size();
            return num;
        }

        public Object getItem(int position) {
            // Returns the position itself rather than the Session.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled view without msgText is inflated again; context menus are registered on
            // both bubbles once per inflated row.
            if (convertView == null || convertView.findViewById(R.id.msgText) == null) {
                convertView = MessageOneActivity.this.getLayoutInflater().inflate(R.layout.message_one_view_item, null);

                MessageOneActivity.this.registerForContextMenu(convertView
                        .findViewById(R.id.msgText1));

                MessageOneActivity.this.registerForContextMenu(convertView
                        .findViewById(R.id.msgText2));

            }

            // The row position indexes dataList directly, so the adapter must be notified after
            // every swap.
            Session vo = dataList.get(position);

            TextView timeText = (TextView) convertView.findViewById(R.id.timeText);
            timeText.setText(vo.getTimeText());

            // 对方发信息
            if (userID != vo.getSender().getID()) {
                SmartImageView userPhoto1 = (SmartImageView) convertView.findViewById(R.id.userPhoto1);
                userPhoto1.setImageUrl(vo.getSender().getPhotoURL());

                TextView msgText1 = (TextView) convertView.findViewById(R.id.msgText1);
                msgText1.setText(vo.getContent());
                // The position tag is what the context menu reads back.
                msgText1.setTag(Integer.valueOf(position));
                userPhoto1.setVisibility(View.VISIBLE);
                msgText1.setVisibility(View.VISIBLE);

                convertView.findViewById(R.id.msgText2).setVisibility(View.GONE);

                convertView.findViewById(R.id.hitUser1).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.userPhoto2).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.hitUser2).setVisibility(View.INVISIBLE);
            }

            // 自己发信息
            else {
                SmartImageView userPhoto2 = (SmartImageView) convertView.findViewById(R.id.userPhoto2);
                userPhoto2.setImageUrl(vo.getSender().getPhotoURL());

                TextView msgText2 = (TextView) convertView.findViewById(R.id.msgText2);
                msgText2.setText(vo.getContent());
                msgText2.setTag(Integer.valueOf(position));
                userPhoto2.setVisibility(View.VISIBLE);
                msgText2.setVisibility(View.VISIBLE);

                convertView.findViewById(R.id.msgText1).setVisibility(View.GONE);

                convertView.findViewById(R.id.hitUser2).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.userPhoto1).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.hitUser1).setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * messageThread is the poller, isRunning is true while its loop runs, and isStop asks it to
     * exit. listLock guards swaps of dataList and copies from it, shared by the poller, the tasks
     * and the Handler.
     */
    private Thread messageThread;
    private boolean isRunning = false;
    private boolean isStop = false;
    private final Object listLock = new Object();

    private Runnable messageRunnable = new Runnable() {

        @Override
        public void run() {
            Log.e(LogTag, "messageThread start... ");
            isRunning = true;

            ArrayList<Session> tmp = null;
            // Loops until isStop is set by onPause or back().
            while (!isStop) {

                // No fetch while a paging task runs, so the two do not build lists at once.
                if (!isLoadingMore) {
                    try {

                        // Fetches the newest page, starting at 1 with a size of 30, the same
                        // argument order the paging call uses with count + 1.
                        tmp = UserMessageApi.getUserSessions(UserAgent.getCurrentUser().getID(),
                                userID, 1, 30,
                                UserAgent.getCurrentUser().getEmail(),
                                UserAgent.getCurrentUser().getPWD());

                        synchronized (listLock) {
                            // The scratch list is cleared each round, so a merge the Handler
                            // skipped is rebuilt from scratch on the next poll.
                            dataListTmp2.clear();
                            if (tmp != null && tmp.size() > 0) {
                                for (Session s : tmp) {

                                    // contains uses Session.equals to skip messages already shown.
                                    if(!dataList.contains(s)){
                                        formatTime(s);
                                        dataListTmp2.add(s);
                                    }
                                }
                            }

                            // Only new messages trigger a merge. Example: dataList IDs [10,11] and
                            // a poll returning [11,12] give [12], then [12,10,11] after addAll,
                            // then [10,11,12] after sorting.
                            if(dataListTmp2.size() > 0){

                                dataListTmp2.addAll(dataList);
                                try{
                                    sort(dataListTmp2);
                                    handler.sendEmptyMessage(0);
                                }catch(Throwable e){
                                    e.printStackTrace();
                                }
                            }
                        }

                        tmp.clear();
                        tmp = null;

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // An interrupt from onPause or back() ends the sleep early, and the loop then
                    // sees isStop.
                    Thread.sleep(messageThreadSPTime);
                } catch (Throwable e) {
                }
            }


            // Cleared so the next API_LIST completion starts a new poller.
            isRunning = false;
            Log.e(LogTag, "messageThread stop... ");
        }
    };

    /**
     * 将轮询到的新私信更新到列表
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            synchronized (listLock) {
                // Runs on the main thread, since the Handler is built during activity
                // construction. The merge is applied only when it still has items and no paging
                // task runs; otherwise it is left for the next poll.
                if (dataListTmp2.size() > 0 && !isLoadingMore) {

                    // 交换列表并刷新
                    ArrayList<Session> tmp = dataList;
                    dataList = dataListTmp2;
                    dataListTmp2 = tmp;
                    dataListTmp2.clear();
                    madapter.notifyDataSetChanged();
                    // Scrolls to the last row, which holds the highest message ID.
                    listView.setSelection(madapter.getCount() - 1);
                }
            }
        }
    };

    /**
     * One instance runs one operation. curAPI is set by apiExecute before execute because
     * onPreExecute gets no parameters.
     */
    private class APIHandler extends AsyncTask<Integer, Void, Integer> {

        private int curAPI;
        /**
         * isOK tells onPostExecute whether the delete call returned without throwing, and session
         * holds the message the server returned for a send.
         */
        private boolean isOK;
        private Session session = null;

        protected void onPreExecute() {

            try {

                // API_LIST sets isLoading and shows the progress bar unless a refresh is running,
                // API_MORE sets isLoadingMore, API_DELETE shows the bar, and API_SEND has no setup
                // step.
                switch (this.curAPI) {

                    case API_LIST:
                        isLoading = true;
                        hasMore = false;
                        if (!isRefresh) {
                            showProgressBar();
                        }
                        break;
                    case API_MORE:
                        hasMore = false;
                        isLoadingMore = true;
                        break;

                    case API_DELETE:
                        showProgressBar();

                        break;
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Integer.MIN_VALUE matches no case in onPostExecute, so nothing is updated.
            if (params == null) {
                Log.e(LogTag, "api params are not right.");
                return Integer.MIN_VALUE;
            }
            int api = params[0];

            switch (api) {

                case API_LIST:

                case API_MORE:

                    try {

                        // 分页
                        int count = 0;
                        // Paging starts after the messages already held; with 20 in dataList the
                        // request starts at 21 with a size of 20. API_LIST always starts at 1.
                        if (api == API_MORE) {
                            count = dataList.size();
                        }

                        ArrayList<Session> tmp = UserMessageApi.getUserSessions(UserAgent.getCurrentUser().getID(),
                                userID, count + 1, 20,
                                UserAgent.getCurrentUser().getEmail(),
                                UserAgent.getCurrentUser().getPWD());
                        if (tmp != null) {

                            Log.e(LogTag, "Sessions:" + tmp.size());

                            // A full page of 20 suggests more may exist, which turns pull-down on.
                            if (tmp.size() >= 20) {
                                hasMore = true;
                            }

                            for (Session s : tmp) {
                                formatTime(s);
                            }

                            // API_LIST replaces the scratch contents. API_MORE copies the current
                            // list under the lock, then inserts the fetched page at the front in
                            // reverse so it keeps its order, and the sort then orders everything
                            // by ID.
                            if (api == API_LIST) {
                                dataListTmp.clear();
                                dataListTmp.addAll(tmp);
                            } else {

                                synchronized (listLock) {
                                    dataListTmp.addAll(dataList);
                                }
                                for (int i = tmp.size() - 1; i >= 0; i--) {
                                    dataListTmp.add(0, tmp.get(i));
                                }
                            }

                            try{
                                sort(dataListTmp);
                            }catch(Throwable e){
                                e.printStackTrace();
                            }

                            tmp.clear();
                            tmp = null;
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    break;

                case API_DELETE:

                    try {

                        // isOK is reset first and set only when deletePartMails returns without
                        // throwing.
                        isOK = false;

                        UserMessageApi.deletePartMails(UserAgent.getCurrentUser().getID(), userID,
                                new int[]{sid},
                                UserAgent.getCurrentUser().getEmail(),
                                UserAgent.getCurrentUser().getPWD());

                        isOK = true;

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    break;

                case API_SEND:

                    try {

                        session = UserMessageApi.sendMail(UserAgent.getCurrentUser().getID(), userID,
                                msg,
                                UserAgent.getCurrentUser().getEmail(),
                                UserAgent.getCurrentUser().getPWD());

                        // A returned session is added to a copy of the current list, which is then
                        // sorted, so the sent message lands in ID order.
                        if (session != null) {

                            dataListTmp.clear();
                            synchronized (listLock) {
                                dataListTmp.addAll(dataList);
                            }

                            formatTime(session);
                            dataListTmp.add(session);
                            try{
                                sort(dataListTmp);
                            }catch(Throwable e){
                                e.printStackTrace();
                            }
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    break;

            }

            // The operation code is returned so onPostExecute can switch on it.
            return api;
        }

        @Override
        protected void onPostExecute(Integer api) {

            // The progress bar is hidden for every operation, including failed ones.
            hideProgressBar();
            try {

                switch (api) {
                    case API_LIST:

                        // 交换列表并刷新
                        if (dataListTmp.size() > 0) {
                            synchronized (listLock) {
                                ArrayList<Session> tmp = dataList;
                                dataList = dataListTmp;
                                dataListTmp = tmp;
                                dataListTmp.clear();
                            }
                            madapter.notifyDataSetChanged();
                            listView.setSelection(madapter.getCount() - 1);
                        }

                        isLoading = false;
                        isRefresh = false;

                        // A poller starts only when none is running; a leftover thread reference
                        // is interrupted before it is replaced.
                        if(!isRunning){

                            try {

                                if (messageThread != null) {
                                    try {
                                        messageThread.interrupt();
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }

                                messageThread = new Thread(messageRunnable, "message");
                                messageThread.start();

                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        // Pull-down stays enabled only when the last page was full.
                        listView.setPullRefreshEnable(hasMore);

                        break;

                    case API_MORE:

                        // 交换列表并刷新
                        if (dataListTmp.size() > 0) {
                            synchronized (listLock) {
                                ArrayList<Session> tmp = dataList;
                                dataList = dataListTmp;
                                dataListTmp = tmp;
                                dataListTmp.clear();
                            }
                            madapter.notifyDataSetChanged();
                        }
                        // Ends the pull-down animation whether or not anything was loaded.
                        listView.stopRefresh();

                        // Clearing this lets the poller and the Handler resume merging.
                        isLoadingMore = false;

                        listView.setPullRefreshEnable(hasMore);

                        break;

                    case API_DELETE:

                        if (isOK) {
                            // Removes the row at the position saved when the menu item was chosen.
                            dataList.remove(index);
                            madapter.notifyDataSetChanged();

                            Toast.makeText(MessageOneActivity.this, "已删除！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MessageOneActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
                        }

                        break;

                    case API_SEND:

                        // On a failed send the typed text stays only in msg, since the input field
                        // was already cleared.
                        if (session != null) {

                            // 交换列表并刷新
                            synchronized (listLock) {
                                ArrayList<Session> tmp = dataList;
                                dataList = dataListTmp;
                                dataListTmp = tmp;
                                dataListTmp.clear();
                            }
                            madapter.notifyDataSetChanged();
                            listView.setSelection(madapter.getCount() - 1);

                            Toast.makeText(MessageOneActivity.this, "已发送！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MessageOneActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
                        }

                        break;
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        /**
         * Records the operation code in curAPI before execute, because onPreExecute reads it.
         * Returns null without running when params is null.
         */
        private AsyncTask<Integer, Void, Integer> apiExecute(Integer... params) {
            if (params == null) {
                Log.e(LogTag, "api params are not right.");
                return null;
            }
            curAPI = params[0];
            return super.execute(params);
        }

    }

    /**
     * Message ID sent to the server by the delete task.
     */
    private int sid = -1;

    /**
     * sdf gives the full date and time and sdf2 gives only the time; formatTime picks between
     * them.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");

    /**
     * Sets the row's time label: only the time for a message on the current day of the year, and
     * the full date and time otherwise. Errors are printed and leave the label unchanged.
     */
    private void formatTime(Session s){
        if(s != null){
            try{
                // Only the day-of-year fields of now and of the publish time are compared.
                int d = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                Calendar c = Calendar.getInstance();
                c.setTime(new Date(s.getPublished().getTime()));
                int d2 = c.get(Calendar.DAY_OF_YEAR);

                if(d != d2){
                    s.setTimeText(sdf.format(c.getTime()));
                }else{
                    s.setTimeText(sdf2.format(c.getTime()));
                }

            }catch(Throwable e){
                e.printStackTrace();
            }

        }
    }

}
