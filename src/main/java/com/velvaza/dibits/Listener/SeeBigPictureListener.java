/*
 * Click handler that opens SeeBigPicActivity for one post, carrying its ID, text, picture url and
 * cool count as extras fixed when the listener is built.
 */
package com.velvaza.dibits.Listener;

import android.content.Intent;
import android.view.View;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.main.SeeBigPicActivity;

public class SeeBigPictureListener implements View.OnClickListener{

    private String content;
    private String picUrl;
    private int postId;
    private int coolCount;

    public SeeBigPictureListener(int postId ,String content, String picUrl, int coolCount) {
        this.postId = postId;
        this.content = content;
        this.picUrl = picUrl;
        this.coolCount = coolCount;
    }

    @Override
    public void onClick(View view) {
        Intent in = new Intent(GlobalVariable.getActivity(), SeeBigPicActivity.class);
        in.putExtra("postId", postId);
        in.putExtra("content",content);
        in.putExtra("picUrl",picUrl);
        in.putExtra("coolCount",coolCount);

        GlobalVariable.getActivity().startActivity(in);
        // Placed right after startActivity so the fade animations apply to the transition that was
        // just started.
        GlobalVariable.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
