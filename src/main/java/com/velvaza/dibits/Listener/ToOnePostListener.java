/*
 * Opens OnePostActivity with a post's ID and type, either from fixed values on a plain click or
 * from a list entry on an adapter item click. Each constructor prepares only one of the two paths.
 */
package com.velvaza.dibits.Listener;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.main.OnePostActivity;
import com.velvaza.dibits2.client.entity.post.Post;

import java.util.ArrayList;

public class ToOnePostListener implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Set only by the first constructor; with the list constructor onClick sends 0 and a null
     * type.
     */
    private int id;
    private Short type;
    private ArrayList<? extends Post> dataList = null;

    public ToOnePostListener(int id, Short type) {
        this.id = id;
        this.type = type;
    }

    public ToOnePostListener(ArrayList<? extends Post> dataList) {
        this.dataList = dataList;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(GlobalVariable.getActivity() , OnePostActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        GlobalVariable.getActivity().startActivity(intent);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(GlobalVariable.getActivity() , OnePostActivity.class);
        intent.putExtra("id", dataList.get(position).getID());
        intent.putExtra("type", dataList.get(position).getType());
        GlobalVariable.getActivity().startActivity(intent);
    }
}
