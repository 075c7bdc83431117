/*
 * Shows the city names from R.array.city_list as a single-choice list with GlobalVariable.CITY
 * checked, and a tap saves the tapped name with a SaveCityTask. The task shows a progress dialog
 * and sends a UserDetail carrying only the city through UserAPI.modifyUserDetailInfo, with the
 * current user's email, password and id. On success it copies the city into GlobalVariable.CITY
 * and finishes with RESULT_OK; on failure the page stays open and shows a toast.
 */
package com.velvaza.dibits.more;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.user.UserDetail;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

/**
 * Picks the user's city from R.array.city_list and saves it to the profile
 */
public class CityChooseActivity extends WoulaActivity {

	private String[] cities;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cities = getResources().getStringArray(R.array.city_list);
		ListView listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, cities));
		// The loop has no break, so if the array held the current city twice, the last match would
		// end up checked and scrolled to.
		for (int i = 0; i < cities.length; i++) {
			if (cities[i].equals(GlobalVariable.CITY)) {
				listView.setItemChecked(i, true);
				listView.setSelection(i);
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				new SaveCityTask().execute(cities[position]);
			}
		});
		setContentView(listView);
	}

	private class SaveCityTask extends AsyncTask<String, Void, Boolean> {

		private String city;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(CityChooseActivity.this, null, "正在保存...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The city is kept in the task so onPostExecute, on the UI thread, can store it once
			// the save has succeeded.
			city = params[0];
			UserDetail detail = new UserDetail();
			detail.setCity(city);
			try {
				UserAPI.modifyUserDetailInfo(UserAgent.getCurrentUser().getEmail(),
						UserAgent.getCurrentUser().getPWD(),
						UserAgent.getCurrentUser().getID(), detail, null);
				return true;
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			progressDialog.dismiss();
			if (ok) {
				GlobalVariable.CITY = city;
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(CityChooseActivity.this, "城市修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
