/*
 * A square image tile for a photo wall. Each tile is sized from the screen width, shows the post's
 * rounded photo from the shared image cache, and opens the single-post screen for its post when
 * tapped. setImage or setPostData must run before a tap, because the click listener reads the
 * stored post.
 */
package com.velvaza.dibits.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.velvaza.dibits.cache.Image.ImageController;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.main.OnePost;
import com.velvaza.dibits2.client.entity.post.Post;

public class HotPhotoWallItemView extends ImageView {
    private int position;
    /**
     * Four tiles per row with 60 pixels left over for spacing: a 480-pixel screen gives (480-60)/4
     * = 105.
     */
    private int length = (GlobalVariable._ScreenWidth - 60) / 4;

    private Post post;

    public HotPhotoWallItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setLayoutParams(new android.widget.AbsListView.LayoutParams(length, length));
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent OnePostIntent = new Intent(
                        GlobalVariable.getActivity(), OnePost.class);
                OnePostIntent.putExtra(OnePost.POST_ID, post.getID());
                GlobalVariable.getActivity().startActivity(OnePostIntent);
            }
        });
    }

    public int getPosition() {
        return position;
    }

    public void setImage(Post post, Handler anotherHandler, int src) {
        this.post = post;
        Bitmap bitmap = ImageController.getInstance().getRoundedBitmap(
                post.getPhotoURL(), anotherHandler, 2, 11f);
        BitmapDrawable bDrawable = new BitmapDrawable(bitmap);
        // On a cache miss the view keeps whatever drawable it already had.
        if (bitmap != null) {
            this.setImageDrawable(bDrawable);
        }
    }

    public void setPostData(Post post, Handler anotherHandler, int src) {
        setImage(post, anotherHandler, src);
    }


}
