/*
 * Lets the user pick one place from the static list locations, which other code fills before this
 * screen opens. The row at the static index is marked and scrolled to on entry. Tapping a row's
 * hitLocation area stores that row's position in index, sets RESULT_OK and finishes, so the caller
 * reads the choice back from PostLocationActivity.index rather than from an intent.
 */
package com.velvaza.dibits.main.post;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits2.client.entity.location.Location;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PostLocationActivity extends WoulaActivity {
    private ListView listView;
    private LocationListAdapter madapter;

    private ClickListener clickListener = new ClickListener();

    /**
     * Static and filled by other code before launch; when it is null the list shows no rows.
     */
    public static ArrayList<Location> locations;    // 地点信息的List
    /**
     * Being static, the choice carries over between launches; 0 marks the first row until the user
     * picks another.
     */
    public static int index = 0;                    // 选中的内容的INDEX

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.post_location_view);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        MobclickAgent.onEvent(this, "PostLocation", "enterPage");

        GlobalVariable.setActivity(this);
        this.listView = (ListView) this.findViewById(R.id.locationList);

        this.madapter = new LocationListAdapter();
        this.listView.setAdapter(this.madapter);
        // Scrolls the list so that the selected row is in view on entry.
        this.listView.setSelection(index);
    }

    public void back(View view) {
        this.finish();
    }


    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.hitLocation:
                    // getView sets the tag to the row's position on every bind, so a recycled row
                    // reports the position it currently shows.
                    PostLocationActivity.index = (Integer) v.getTag();
                    // RESULT_OK is set only on a row tap; leaving through back() sets no result.
                    PostLocationActivity.this.setResult(RESULT_OK);
                    PostLocationActivity.this.back(null);
                    break;
                default:
                    break;
            }
        }
    }

    private final class LocationListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int num = 0;
            // A null list gives zero rows, so getView, which reads locations directly, is never
            // called.
            if(locations != null) {
                num = locations.size();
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

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The click listener is attached once, when a row is first inflated; the tag below is
            // refreshed on every bind.
            if(view == null) {
                view = getLayoutInflater().inflate(R.layout.post_location_new_item, null);

                view.findViewById(R.id.hitLocation).setOnClickListener(clickListener);
            }

            // The selected mark is set both ways because a recycled row keeps whatever visibility
            // its previous position left.
            if(position == index) {
                view.findViewById(R.id.locationSelected).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.locationSelected).setVisibility(View.GONE);
            }
            view.findViewById(R.id.hitLocation).setTag(position);

            Location vo = locations.get(position);

            TextView locationName = (TextView) view.findViewById(R.id.locationName);
            TextView locationAddress = (TextView) view.findViewById(R.id.locationAddress);
            locationName.setText(vo.getName());
            locationAddress.setText(vo.getAddress());
            return view;
        }
    }

}
