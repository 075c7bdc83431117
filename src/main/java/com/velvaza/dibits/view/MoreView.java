/*
 * Supplies a settings list whose adapter, when constructed, fills dataList with ten SettingStyle
 * entries in a fixed order and serves them by position. Rows come from the friends_post layout,
 * inflated once and then reused by the list's view recycler.
 */
package com.velvaza.dibits.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.developtools.Log;

import java.util.ArrayList;

public class MoreView {

    private View view;
    private ListView list;
    private ArrayList<SettingStyle> dataList;
    private ListAdapter listAdapter;

    public View getContentView()
    {
        return view;
    }

    public ListView getListView()
    {
        return list;
    }

    private class ListAdapter extends BaseAdapter
    {
        public ListAdapter()
        {
            // The constructor replaces the outer dataList, so getCount and getItem read this exact
            // order: position 0 is SettingStyleFindFriends and position 9 is SettingStyleNotifyAt.
            dataList = new ArrayList<SettingStyle>() {
                {

                    add(SettingStyle.SettingStyleFindFriends);
                    add(SettingStyle.SettingStyleNotification);
                    add(SettingStyle.SettingStyleSync);
                    add(SettingStyle.SettingStyleChangeInfo);
                    add(SettingStyle.SettingStyleAccount);
                    add(SettingStyle.SettingStyleFeedBack);
                    add(SettingStyle.SettingStyleStar);
                    add(SettingStyle.SettingStyleNotifyFriendRequest);
                    add(SettingStyle.SettingStyleNotifyReply);
                    add(SettingStyle.SettingStyleNotifyAt);
                }
            };
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so an id changes whenever the order above changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Log.i(position);
            FriendsListViewItem view;
            // A null convertView means no recycled row is available; the cast expects the layout's
            // root element to be a FriendsListViewItem.
            if(convertView == null) {
                view = (FriendsListViewItem)GlobalVariable.getLayoutInflater().inflate(R.layout.friends_post, null);

            }
            else
            {
                view = (FriendsListViewItem)convertView;
            }
            return view;
        }
    }
}
