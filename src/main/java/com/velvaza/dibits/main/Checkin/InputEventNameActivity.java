/*
 * Lets the user type an event name and returns it, with an event id, to the calling activity. Each
 * edit of the text box shows or hides a row holding the typed text and starts a DataAsyncLoading
 * task, cancelling the previous one. The task reads or creates the cached row list for the trimmed
 * text in localLists and sets the shared name and eventId fields on the background thread, then
 * binds the rows to the list on the UI thread. Choosing the typed-text row or a list row ends the
 * activity with RESULT_OK and the extras "name" and "eventId".
 */
package com.velvaza.dibits.main.Checkin;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.frame.DibitsActivity;

import java.util.ArrayList;
import java.util.Hashtable;

public class InputEventNameActivity extends DibitsActivity
{
	private EditText	inputText;
	private ListView	searchList;
	private TextView	defaultEventname;
	/**
	 * Written by DataAsyncLoading on the background thread and read on the UI thread; holds either
	 * the query text or the name of the row that matched it exactly.
	 */
	private String			name			= "";
	/**
	 * "0" means no cached row matched the typed text exactly, and it is what the typed-text row
	 * returns in that case.
	 */
	private String			eventId			= "0";
	private Button		cancelButton;
	private View		title;
	/**
	 * Only the newest task is kept, so the next edit can cancel it.
	 */
	DataAsyncLoading	lastTask;
	/**
	 * Cache from trimmed query text to its result rows, where each row maps keys such as
	 * "thingName" and "thingCode" to list-item values. Entries are never removed, so a repeated
	 * query reuses the same list.
	 */
	private Hashtable<String, ArrayList<Hashtable<String, Object>>>	localLists;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin_input_event_name);
		inputText = (EditText) findViewById(R.id.input_thingname_edittext);
		searchList = (ListView) findViewById(R.id.input_thingname_list);
		defaultEventname = (TextView) findViewById(R.id.input_thingname_default);
		title = findViewById(R.id.input_title);
		cancelButton = (Button) findViewById(R.id.input_cancel_button);
		localLists = new Hashtable<String, ArrayList<Hashtable<String, Object>>>();

		title.setVisibility(View.GONE);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				inputText.setText("");
			}
		});

		// The title row holds the trimmed typed text, so this returns the free-text name with
		// whatever eventId the last finished lookup left behind.
		title.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent data = new Intent();
				data.putExtra("name", defaultEventname.getText().toString());
				data.putExtra("eventId", eventId);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		inputText.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
			{
			}

			public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
			{
			}

			public void afterTextChanged(Editable paramEditable)
			{
				Log.i("text", "after");
				// The empty check uses the untrimmed text, so input of only spaces still shows the
				// row with empty text. For example, "  Run " shows "Run" and searches for "Run".
				if (inputText.getText().toString().equals(""))
				{
					title.setVisibility(View.GONE);

				}
				else
				{
					title.setVisibility(View.VISIBLE);
					defaultEventname.setText(inputText.getText().toString().trim());
				}
				showResult(inputText.getText().toString().trim());
			}
		});

		// Setting the text fires the watcher above, so a passed-in name starts its first lookup at
		// once.
		if (getIntent().getExtras() != null)
		{
			inputText.setText(getIntent().getExtras().getString("eventName"));
		}
	}

	/**
	 * str must already be a key in localLists, which doInBackground ensures for the name it sets.
	 * This compares each cached row's "eventName" to str.
	 */
	private boolean isThingNameExist(String str)
	{
		ArrayList<Hashtable<String, Object>> temp = localLists.get(str);
		for (Hashtable<String, Object> list : temp)
		{
			if (list.get("eventName").equals(str))
				return true;
		}
		return false;
	}

	private void showResult(String input)
	{
		// Once a task is cancelled, its onPostExecute does not run, so an older, slower lookup
		// cannot replace the list for newer text. The cancelled doInBackground may still finish
		// and write name and eventId.
		if (lastTask != null)
		{
			lastTask.cancel(true);
		}

		lastTask = new DataAsyncLoading();
		lastTask.execute(new String[]
		{ input });
	}

	private ArrayList<Hashtable<String, Object>> checkLocalData(String str)
	{
		return localLists.get(str);

	}


	/**
	 * These DibitsActivity hooks are left empty; loading on this screen goes through
	 * DataAsyncLoading.
	 */
	@Override
	protected void doTaskInBackground()
	{
		

	}

	@Override
	protected void doAfterTaskComplete()
	{
		

	}

	class DataAsyncLoading extends AsyncTask<String, Void, ArrayList<Hashtable<String, Object>>>
	{
		@Override
		protected ArrayList<Hashtable<String, Object>> doInBackground(String... arg0)
		{
			ArrayList<Hashtable<String, Object>> resultList;
			resultList = null;
			// Text not seen before gets a new empty list stored under it, so later lookups of the
			// same text take the cached branch.
			if (localLists.containsKey(arg0[0]))
			{
				resultList = checkLocalData(arg0[0]);
			}
			else
			{
				resultList = new ArrayList<Hashtable<String, Object>>();

				localLists.put(arg0[0], resultList);

			}

			boolean isgetName = false;

			// The loop does not stop at a match, so when several rows are named exactly like the
			// query, the last one sets name and eventId. The comparison is case-sensitive.
			for (int i = 0; i < resultList.size(); i++)
			{
				if (arg0[0].equals(resultList.get(i).get("thingName")))
				{
					name = resultList.get(i).get("thingName").toString();
					eventId = resultList.get(i).get("thingCode").toString();

					isgetName = true;
				}

			}
			if (!isgetName)
			{

				name = arg0[0];
				eventId = "0";

			}
			Log.i("text", "backgroud  name:" + name + "   code:" + eventId);

			return resultList;
		}

		@Override
		protected void onPostExecute(final ArrayList<Hashtable<String, Object>> result)
		{
			super.onPostExecute(result);

			// An exact match hides the free-text row, leaving the matching list row to be chosen.
			if (isThingNameExist(name))
			{
				title.setVisibility(View.GONE);
			}

			SimpleAdapter adapter = new SimpleAdapter(InputEventNameActivity.this, result, R.layout.checkin_input_event_name_listitem,
					new String[]
					{ "thingName", "thingPic", "thingScan", "thingHave", "thingWant" }, new int[]
					{ R.id.name, R.id.photo, R.id.scan_cnt, R.id.have_cnt, R.id.want_cnt });

			searchList.setAdapter(adapter);
			// Returning false for anything other than a Drawable on an ImageView lets
			// SimpleAdapter bind the value itself.
			adapter.setViewBinder(new SimpleAdapter.ViewBinder()
			{
				public boolean setViewValue(View view, Object data, String textRepresentation)
				{
					boolean result = false;
					if ((view instanceof ImageView) && (data instanceof Drawable))
					{
						ImageView iv = (ImageView) view;
						iv.setImageDrawable((Drawable) data);
						result = true;
					}
					return result;
				}
			});
			searchList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					
					// SimpleAdapter reports each row's position as its id, so id indexes straight
					// into result.
					inputText.setText(result.get((int) id).get("eventName").toString());
					name = result.get((int) id).get("eventName").toString();
					eventId = result.get((int) id).get("eventCode").toString();
					Intent data = new Intent();
					data.putExtra("name", name);
					data.putExtra("eventId", eventId);
					setResult(RESULT_OK, data);
					finish();

					Log.i("text", "click  name:" + name + "   code:" + eventId);
				}
			});
		}

	}

}
