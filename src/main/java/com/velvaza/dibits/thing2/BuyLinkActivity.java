/*
 * Shows a full-screen list of purchase links. The links are read from the static buyLinksTmp,
 * which onCreate copies into its own list and then clears. Each row is a BuyLinkItemView, and
 * tapping a row opens WebViewActivity with that row's tag passed as the "url" extra.
 */
package com.velvaza.dibits.thing2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits2.client.entity.post.BuyLink;

import java.util.ArrayList;

public class BuyLinkActivity extends WoulaActivity {
	public static final int API_APP_LIST = 0;
	public static final int API_APP_LIST2 = 1;
	public static final int API_APP_MORE = 2;
	public static final String LogTag = "woula.buylink";

	private ListAdapter madapter;

	private ListView listView;

	public static ArrayList<BuyLink> buyLinksTmp;
	private ArrayList<BuyLink> buyLinks = new ArrayList<BuyLink>();
	private ClickListener clickListener = new ClickListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_link_view);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A null or empty list leaves this screen empty; clearing the static afterwards stops a
		// later launch from showing the same links.
		if (buyLinksTmp != null && buyLinksTmp.size() > 0) {
			this.buyLinks.addAll(buyLinksTmp);
			buyLinksTmp = null;
		}

		listView = (ListView) findViewById(R.id.listView);
		madapter = new ListAdapter();
		listView.setAdapter(madapter);
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent(BuyLinkActivity.this,
						WebViewActivity.class);
				// The tag holds the url that BuyLinkItemView.initData stored on the tapped area.
				intent.putExtra("url", (String) v.getTag());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void back(View view) {
		finish();
	}

	public final class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buyLinks.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			try {
				BuyLinkItemView v = null;
				// A recycled row is reused only if it is a BuyLinkItemView, because the plain
				// fallback View below can be recycled too.
				if (view != null && BuyLinkItemView.class.isInstance(view)) {
					v = (BuyLinkItemView) view;
				} else {
					v = (BuyLinkItemView) getLayoutInflater().inflate(
							R.layout.buy_link_view_item, null);
				}
				// Rows are bound from buyLinks by position, not through getItem.
				v.initData(buyLinks.get(position), clickListener);
				return v;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Returned when binding fails, so the list still gets a view for this position.
			return new View(BuyLinkActivity.this);
		}
	}

}
