/*
 * Contract for list builders: fetch list data from the server or locally, build the view for a
 * position from a reusable convertView, and attach the list listeners.
 */
package com.velvaza.dibits.view;

import android.view.View;

public interface IListGenerator {

    public void getServerListData();

    public void getLocalListData();

    public View genView(int position, View convertView);

    public void setOnListListener();

}
