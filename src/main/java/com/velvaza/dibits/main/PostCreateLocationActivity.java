/*
 * Lists nearby places for a new post. On creation it reads the last known location from the best
 * enabled provider with GPS on, then LoadLocationTask sends longitude and latitude to LocationAPI
 * in the background. The results go into a list that is shared with PostCreateLocation, and
 * LocationAdatper shows each place's name and address. The activity also registers itself for
 * location updates, but onLocationChanged only logs them, so the list comes from that first fix.
 * The registration is removed in onDestroy.
 */
package com.velvaza.dibits.main;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.developtools.Log;
import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.util.Tools;
import com.velvaza.dibits.view.PostCreateLocation;
import com.velvaza.dibits.view.PostCreateLocationListItem;
import com.velvaza.dibits2.client.api.LocationAPI;
import com.velvaza.dibits2.client.entity.location.Location;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;

public class PostCreateLocationActivity extends DibitsActivity implements
		LocationListener {

	/**
	 * Place list shared with PostCreateLocation through setList and used to back the adapter.
	 */
	private ArrayList<Location> list;
	LocationAdatper adapter;
	PostCreateLocation postCreateLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		postCreateLocation = (PostCreateLocation) getLayoutInflater().inflate(R.layout.post_create_location, null);
		this.setContentView(postCreateLocation);

		this.list = new ArrayList<Location>();
		postCreateLocation.setList(list);
		postCreateLocation.setActivity(this);
		adapter = new LocationAdatper();
		// Look up the current location and load nearby places
		getlocation();
	}

	@Override
	protected void onDestroy() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	private void getlocation() {
		LocationManager m_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, only a toast is shown: no provider is queried and no list is loaded.
		if (!m_locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, R.string.open_gps, Toast.LENGTH_SHORT).show();
		} else {
			Criteria m_criteria = new Criteria();
			m_criteria.setAccuracy(Criteria.ACCURACY_FINE);// 设置为最大精度
			m_criteria.setAltitudeRequired(false);
			m_criteria.setBearingRequired(false);
			m_criteria.setCostAllowed(true);
			m_criteria.setPowerRequirement(Criteria.POWER_LOW);// 低功耗
			// Picks the best enabled provider for fine accuracy and low power, with altitude and
			// bearing not required.
			String provider = m_locationManager.getBestProvider(m_criteria,
					true);
			android.location.Location location = null;
			location = m_locationManager.getLastKnownLocation(provider);
			// Registers for updates at most every 1000 ms or 10 m of movement; this does not
			// affect the list, which is built from the last known fix above.
			m_locationManager.requestLocationUpdates(provider, 1000, 10, this);
			if (location != null) {
				Double lon = location.getLongitude();
				Double lat = location.getLatitude();

				Log.i(lat);
				Log.i(lon);
				Double[] doubles = new Double[2];
				// Longitude goes first and latitude second, the order in which the array is handed
				// to LocationAPI.getLocationList.
				doubles[0] = lon;
				doubles[1] = lat;
				LoadLocationTask loadLocationTask = new LoadLocationTask();
				loadLocationTask.execute(doubles);
				// The progress dialog is dismissed in LoadLocationTask.onPostExecute.
				Tools.WouLaProgressDialog.showProgressDialog(R.string.loadingbar_loadpage);
			} else {
				Toast.makeText(this, R.string.can_not_get_location,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void doTaskInBackground() {

	}

	@Override
	protected void doAfterTaskComplete() {

	}

	@Override
	public void onLocationChanged(android.location.Location location) {
		Log.i(location.getLatitude());
		Log.i(location.getLongitude());
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.i(provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i(provider);
		Log.i(status);
	}

	private class LoadLocationTask extends
			AsyncTask<Double, Boolean, Void> {

		@Override
		protected Void doInBackground(Double... params) {

			try {
				// Appends the places to the shared list; on DibitsExceptionC the list stays as it
				// was.
				list.addAll(LocationAPI.getLocationList(params));
				for (Location location : list) {
					Log.i(location.toString());
				}

			} catch (DibitsExceptionC e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The adapter is attached only after the load, even when it failed, in which case it
			// shows zero rows.
			postCreateLocation.setAdapter(adapter);
			Tools.WouLaProgressDialog.cancelProgressDialog();

		}
	}

	public class LocationAdatper extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Location location = list.get(position);

			PostCreateLocationListItem listItem;
			// Reuses a recycled row when one is given; otherwise it inflates a new row.
			if (convertView == null)
				listItem = (PostCreateLocationListItem) getLayoutInflater()
						.inflate(R.layout.post_create_location_list_item, null);
			else
				listItem = (PostCreateLocationListItem) convertView;

			listItem.setLocationName(location.getName());
			listItem.setLocationDetail(location.getAddress());

			return listItem;
		}
	}

}
