/*
 * Shows a followed user as a list item with a rounded photo and a name. initViewProperty registers
 * both child views by name, setPhoto fills the image, and setUserName fills the text.
 */
package com.velvaza.dibits.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.Image.ImageController;
import com.velvaza.dibits.view.item.ViewProperty;

import java.util.HashMap;

public class FollowUserListItem extends BaseLinearLayoutView
{
    private ImageView followUserPhoto;
    
    private TextView followUserName;
    
    public FollowUserListItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    protected HashMap<String, ViewProperty> initViewProperty()
    {
        HashMap<String, ViewProperty> viewProperties = new HashMap<String, ViewProperty>();
        
        // The keys match the two field names, and both entries use false.
        viewProperties.put("followUserPhoto", new ViewProperty(false));
        viewProperties.put("followUserName", new ViewProperty(false));
        
        return viewProperties;
    }
    
    public void setPhoto(String url, Handler handler)
    {
        Bitmap bmp = ImageController.getInstance().getRoundedBitmap(url, handler, 1, 5);
        // When the controller returns no bitmap, a fixed drawable replaces the image, so the view
        // does not keep an earlier photo.
        if (bmp == null)
        {
            followUserPhoto.setImageResource(R.drawable.arrow_down);
        }
        else
        {
            followUserPhoto.setImageBitmap(bmp);
        }
    }

    public void setUserName(String userName)
    {
        followUserName.setText(userName);
    }
}
