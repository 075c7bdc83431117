/*
 * Shows one reply to a post: the replier's icon and name, the reply content and its publish time.
 * Tapping the icon or the name opens UserActivity for that user. setData stores the reply and
 * fills the children. Both click handlers later read the stored reply, so setData must run before
 * either is clicked.
 */
package com.velvaza.dibits.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.Image.ImageController;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.main.User.UserActivity;
import com.velvaza.dibits.view.item.ViewProperty;
import com.velvaza.dibits2.client.entity.post.reply.Reply;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import java.util.HashMap;

public class FriendPostReplyView extends BaseLinearLayoutView
{
    private ImageView replyOverviewIcon;
    
    private TextView replyOverviewUserName;
    
    private TextView replyOverviewContent;
    
    private TextView replyOverviewTime;
    
    private Reply reply;
    
    @Override
    protected HashMap<String, ViewProperty> initViewProperty()
    {
        HashMap<String, ViewProperty> viewProperties = new HashMap<String, ViewProperty>();

        // Only the icon and the name are marked true, and they are the two views with onClick_
        // methods below.
        viewProperties.put("replyOverviewIcon", new ViewProperty(true));
        viewProperties.put("replyOverviewUserName", new ViewProperty(true));
        
        viewProperties.put("replyOverviewContent", new ViewProperty(false));
        viewProperties.put("replyOverviewTime", new ViewProperty(false));
        
        return viewProperties;
    }

    public void onClick_replyOverviewIcon(View view) {
        Intent it = new Intent(GlobalVariable.getActivity(), UserActivity.class);
        // Passes the replier's ID under the key userId.
        it.putExtra("userId", reply.getUser().getID());
        GlobalVariable.getActivity().startActivity(it);
    }
    
    public void onClick_replyOverviewUserName(View view) {
        Intent it = new Intent(GlobalVariable.getActivity(), UserActivity.class);
        it.putExtra("userId", reply.getUser().getID());
        GlobalVariable.getActivity().startActivity(it);
    }
    
    public FriendPostReplyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void setData(Reply reply, Handler handler)
    {
        // Kept in the field because both click handlers look up the user from it after this call
        // returns.
        this.reply = reply;
        TinyUser user = this.reply.getUser();
        String content = this.reply.getContent();
        setImage(user.getPhotoURL(), handler);
        replyOverviewContent.setText(content);
        replyOverviewUserName.setText(user.getUserName());
        replyOverviewTime.setText(this.reply.getPublished().toLocaleString());
    }

    private void setImage(String url, Handler handler)
    {
        Bitmap bmp = ImageController.getInstance().getBitmap(url, handler);
        // A loaded bitmap is drawn rounded into the icon. A null result shows a fixed placeholder
        // drawable instead.
        if (bmp != null)
        {
            setRoundedImage(bmp, replyOverviewIcon, 5);
        }
        else
        {
            replyOverviewIcon.setImageResource(R.drawable.token_request);
        }
    }
}
