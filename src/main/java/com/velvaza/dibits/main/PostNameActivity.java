/*
 * Searches things by name page by page and shows them in a list. loadThing starts a new search
 * from index 1 after clearing the shared things list, and loadData fetches the next page starting
 * at the current list size. Both run LoadThingTask, which calls the search API off the UI thread
 * and appends the results in onPostExecute. The adapter reads the same things list, and list items
 * get the handler so they can ask for a redraw.
 */
package com.velvaza.dibits.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velvaza.dibits.R;
import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.util.Tools;
import com.velvaza.dibits.view.PostNameListItem;
import com.velvaza.dibits.view.PostNameView;
import com.velvaza.dibits2.client.api.thing.ThingApi;
import com.velvaza.dibits2.client.entity.thing.Thing;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;

public class PostNameActivity extends DibitsActivity {
	private PostNameListAdapter adapter;
    private PostNameView postNameView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		postNameView = (PostNameView) LayoutInflater.from(this).inflate(
                R.layout.post_name, null);
		setContentView(postNameView);
        postNameView.setActivity(this);
        // The list must exist before the adapter is set, since getCount reads it as soon as the
        // view asks for rows.
        things = new ArrayList<Thing>();
		adapter = new PostNameListAdapter();
        postNameView.setAdapter(adapter);
	}

    protected void doTaskInBackground() {
	}

	protected void doAfterTaskComplete() {

	}

    /**
     * Start index passed to the search; loadThing sets it to 1 and loadData to the number of rows
     * already held.
     */
    private Integer startIndex = 1;
    private final Integer MAXRESULT = 20;
    private ArrayList<Thing> things;
    private String thingName;

    public void loadThing(String thingName) {
        this.thingName = thingName;
        things.clear();
        // Notifying right after clearing lets the list drop the old rows before the new search
        // finishes.
        adapter.notifyDataSetChanged();
        startIndex = 1;
        new LoadThingTask().execute();
    }

    public void loadData() {
        Tools.WouLaProgressDialog.showProgressDialog(R.string.loadingbar_loadpage);
        // With 20 rows loaded, for example, the next request starts at 20.
        startIndex = things.size();
        new LoadThingTask().execute();
    }

    /**
     * Any message posted here just redraws the list on the UI thread; items receive this handler
     * in getView.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            adapter.notifyDataSetChanged();
        };
    };
    /**
     * Size of the last fetched page, written in the background and read in onPostExecute; it keeps
     * its old value when the search throws or thingName is null.
     */
    private int subListSize;

    private class LoadThingTask extends AsyncTask<Void, Boolean, Void> {
        private ArrayList<Thing> loadedThings;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (thingName != null) {
                    loadedThings = ThingApi.searchThingName(thingName, startIndex, MAXRESULT);
                    subListSize = loadedThings.size();
                }
            } catch (DibitsExceptionC e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Boolean... headerChanged) {
        }

        @Override
        protected void onPostExecute(Void result) {
            if (things != null) {
                if (loadedThings != null) {
                    things.addAll(loadedThings);
                }
                postNameView.setData(things);
                Tools.WouLaProgressDialog.cancelProgressDialog();
                // The footer is shown only when a full page of 20 came back; a page of 1 to 19, or
                // of 0, hides it, and any other size leaves it as it was.
                if (subListSize < MAXRESULT && subListSize > 0) {
                    postNameView.setFootViewVisibility(View.GONE);
                } else if (subListSize == 0) {
                    postNameView.setFootViewVisibility(View.GONE);
                } else if (subListSize == MAXRESULT) {
                    postNameView.setFootViewVisibility(View.VISIBLE);
                }
                // An empty list never shows the footer, whatever the last page size.
                if (things.size() == 0) {
                    postNameView.setFootViewVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    public class PostNameListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return things.size();
        }

        @Override
        public Object getItem(int position) {
            return things.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Thing thing = things.get(position);
            PostNameListItem view;
            // Rows are recycled: a fresh item is inflated only when the list has none to reuse.
            if (convertView == null) {
                view = (PostNameListItem) getLayoutInflater().inflate(
                        R.layout.post_name_namelist_item, null);
            } else {
                view = (PostNameListItem) convertView;
            }
            view.setData(thing, handler);
            return view;
        }
    }
}
