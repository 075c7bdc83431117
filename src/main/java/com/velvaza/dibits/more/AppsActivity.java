/*
 * Shows a pull-to-refresh list of promoted apps fetched page by page for the current user, and
 * opens an app's URL when its row or download button is tapped. APIHandler does each fetch off the
 * UI thread. When it finishes, it replaces or extends the shared apps list, updates hasMoreApps
 * and isLoadingMore, and tells ListAdapter to redraw. ListAdapter draws one row per app, plus a
 * trailing load-more row while hasMoreApps is set. That row's loadMore callback and the
 * pull-refresh listener each start a new APIHandler, since an AsyncTask instance runs only once.
 */
package com.velvaza.dibits.more;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.ToLoadMoreView;
import com.velvaza.dibits2.client.api.AppApi;
import com.velvaza.dibits2.client.entity.app.App;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class AppsActivity extends WoulaActivity {

    public static final String LogTag = "woula.apps";
    /**
     * API_APP_LIST is the first load and shows the progress overlay, API_APP_LIST2 is a pull
     * refresh of the same first page without it, and API_APP_MORE fetches the next page and
     * appends it.
     */
    public static final int API_APP_LIST = 0;
    public static final int API_APP_LIST2 = 1;
    public static final int API_APP_MORE = 2;

    private List<App> apps = new ArrayList<App>();
    private ListAdapter madapter;
    private APIHandler api;
    private XListView listView;
    private XListView.SimpleIXListViewListener iXListViewListener = new XListView.SimpleIXListViewListener(this) {
        @Override
        public void onRefresh() {
            api = new APIHandler();
            api.apiExecute(API_APP_LIST2);
        }
    };
    private boolean isLoadingMore = false;
    private ClickListener clickListener = new ClickListener();
    private boolean hasMoreApps;

    @Override
    public void onCreate(Bundle savedInstanveState) {
        super.onCreate(savedInstanveState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题
        setContentView(R.layout.more_apps_view);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        MobclickAgent.onEvent(this, "apps", "enterPage");
        GlobalVariable.setActivity(this);


        listView = (XListView) findViewById(R.id.listView);

        madapter = new ListAdapter();
        listView.setPullRefreshEnable(true);
        listView.setAdapter(madapter);
        // Footer loading stays off; further pages come through the trailing row that ListAdapter
        // adds instead.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(iXListViewListener);

        findViewById(R.id.apiProgressBarView).setOnClickListener(clickListener);

        api = new APIHandler();
        api.apiExecute(API_APP_LIST);
    }

    /**
     * 返回
     */
    public void back(View view) {
        // Cancelling keeps a pending result from reaching onPostExecute after the screen is
        // finished.
        api.cancel(true);
        finish();
    }

    public final class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // For example, 20 apps with hasMoreApps set give 21 rows, and position 20 is the
            // load-more row.
            int num = apps.size();
            if (hasMoreApps) {
                num++;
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

        public View getView(int position, View view, ViewGroup parent) {

            try {

                // Both row kinds share one view type, so a recycled view is told apart by which
                // child id it contains.
                if (hasMoreApps && position == apps.size()) {
                    if (view == null || view.findViewById(R.id.loadMoreProgressBar) == null) {
                        ToLoadMoreView toLoadMoreView =
                                new ToLoadMoreView(getLayoutInflater(), clickListener, isLoadingMore, 0);
                        view = toLoadMoreView.getView();
                    } else {
                        // A recycled load-more view keeps its ToLoadMoreView in the progress bar's
                        // tag, so only its loading state needs refreshing.
                        ToLoadMoreView toLoadMoreView = (ToLoadMoreView) view.
                                findViewById(R.id.loadMoreProgressBar).getTag();
                        toLoadMoreView.initData(isLoadingMore);
                    }
                } else {
                    if (view == null || view.findViewById(R.id.appIcon) == null) {
                        view = getLayoutInflater().inflate(R.layout.more_apps_view_item, null);

                        // Listeners are attached only when a row is inflated, while the URL tags
                        // below are rewritten on every bind so recycled rows open the right app.
                        view.setOnClickListener(clickListener);
                        view.findViewById(R.id.appDownload).setOnClickListener(clickListener);

                    }

                    App vo = apps.get(position);
                    SmartImageView appIcon = (SmartImageView) view.findViewById(R.id.appIcon);
                    appIcon.setImageUrl(vo.getIcon());

                    TextView appName = (TextView) view.findViewById(R.id.appName);
                    appName.setText(vo.getName());

                    TextView appIntro = (TextView) view.findViewById(R.id.appIntro);
                    appIntro.setText(vo.getIntro());

                    // ClickListener.onClick reads this tag as the URL to open, for both the row
                    // and its download button.
                    view.setTag(vo.getUrl());
                    view.findViewById(R.id.appDownload).setTag(vo.getUrl());
                }

                return view;

            } catch (Throwable e) {
                // If binding fails for any reason, an empty view is returned so the list keeps
                // drawing.
                view = new View(AppsActivity.this);
                e.printStackTrace();
                return view;
            }
        }


    }


    /**
     * 请求应用列表数据。
     * 首次加载时显示进度条。
     */
    private class APIHandler extends AsyncTask<Integer, Void, Integer> {

        /**
         * apiExecute sets this before execution, because onPreExecute gets no access to the
         * request parameters.
         */
        private int curAPI; // 当前API.
        private int maxResult = 20; // 行数。
        List<App> tmp = null;

        protected void onPreExecute() {

            // Only the first load shows the overlay; refresh and load-more rely on the list's own
            // indicators.
            switch (curAPI) {
                case API_APP_LIST2:
                case API_APP_MORE:
                    break;
                default:
                    showProgressBar();
                    break;
            }
        }

        protected Integer doInBackground(Integer... api) {
            // Bad parameters become Integer.MIN_VALUE, which matches no case in onPostExecute, so
            // only the overlay is hidden and the adapter redrawn.
            if (api == null || api.length == 0 || !Integer.class.isInstance(api[0])) {
                Log.e(LogTag, "api params are not right.");
                api = new Integer[]{Integer.MIN_VALUE};
            } else {

                try {
                    switch (api[0]) {
                        case API_APP_LIST:
                        case API_APP_LIST2:
                            tmp = AppApi.getAllPromotionApps(Integer.valueOf(UserAgent.getCurrentUser().getID()), 1, maxResult);
                            break;
                        case API_APP_MORE:
                            // This flag makes loadMore ignore further taps until onPostExecute
                            // clears it.
                            isLoadingMore = true;
                            // With 20 apps already loaded, this asks for up to 20 more starting at
                            // 21.
                            tmp = AppApi.getAllPromotionApps(Integer.valueOf(UserAgent.getCurrentUser().getID()), apps.size() + 1, maxResult);
                            break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            return api[0];
        }


        @Override
        protected void onPostExecute(Integer api) {

            hideProgressBar();
            switch (api) {
                case API_APP_LIST2:
                case API_APP_LIST:
                    hasMoreApps = false;
                    if (tmp != null) {
                        // A full page counts as a sign that more may exist: 20 of 20 shows the
                        // load-more row, while 7 hides it.
                        if (tmp.size() >= maxResult) {
                            hasMoreApps = true;
                        }

                        // A first load or refresh replaces the list, whereas load-more appends to
                        // it.
                        apps.clear();
                        apps.addAll(tmp);
                    }
                    // This closes the pull-refresh header and stamps it with the new refresh time.
                    listView.stopRefresh();
                    listView.setRefreshTime(iXListViewListener.getRefreshTimeFormat());
                    iXListViewListener.refreshTime();
                    break;
                case API_APP_MORE:
                    isLoadingMore = false;
                    hasMoreApps = false;
                    if (tmp != null) {
                        if (tmp.size() >= maxResult) {
                            hasMoreApps = true;
                        }
                        apps.addAll(tmp);
                    }
                    break;
            }
            // This runs for every outcome, including failure, so the load-more row reflects the
            // reset isLoadingMore and hasMoreApps.
            madapter.notifyDataSetChanged();
        }

        /**
         * apiExecute records the request kind in curAPI and then starts the task. A null argument
         * only logs and returns null without running anything.
         */
        private AsyncTask<Integer, Void, Integer> apiExecute(Integer... api) {

            if (api == null) {
                Log.e(LogTag, "api params are not right.");
            } else {
                curAPI = api[0];
                return super.execute(api);
            }

            return null;
        }
    }

    /**
     * 显示进度条
     */
    public void showProgressBar() {
        findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏进度条。
     */
    public void hideProgressBar() {
        findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
    }

    private class ClickListener implements View.OnClickListener, ToLoadMoreView.ToLoadingMore {

        @Override
        public void onClick(View v) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The tag holds the app URL, and ACTION_VIEW passes it to whichever app handles
                // it; any failure, such as no handler, is caught and printed.
                i.setData(Uri.parse((String) v.getTag()));
                startActivity(i);

                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void loadMore(View view) {

            // Taps are ignored while a page is already being fetched, so one page is never
            // requested twice at once.
            if (!isLoadingMore) {
                api = new APIHandler();
                api.apiExecute(API_APP_MORE);
            }
        }
    }


}
