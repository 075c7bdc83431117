/*
 * Shows one post's picture full screen with its text and cool count, all taken from the starting
 * intent's extras (content, picUrl, postId, coolCount). The picture comes from the icon cache by
 * URL, and the back button closes the screen.
 */
package com.velvaza.dibits.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.IconCache;
import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.util.Tools;

public class SeeBigPicActivity extends DibitsActivity {

    private ImageView picture;
    private int postId;
    private String content;
    private int coolCount;
    private TextView coolCountTextView;
    private Button coolToken;
    private ImageView cool;
    private Button commentToken;
    private ImageView comment;
    private String picUrl;
    private TextView contentTextView;
    private ImageView back;
    private LinearLayout toOnePost;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityview_seebigpicture);

        // getExtras must not be null here; content may be absent, which the null check below
        // allows for, while missing int extras read as 0.
        content = getIntent().getExtras().getString("content");
        picUrl = getIntent().getExtras().getString("picUrl");
        postId = getIntent().getExtras().getInt("postId");
        coolCount = getIntent().getExtras().getInt("coolCount");

        back = (ImageView) findViewById(R.id.seebigpic_back);
        picture = (ImageView) findViewById(R.id.seebigpic_picture);
        cool = (ImageView) findViewById(R.id.seebigpic_cool);
        comment = (ImageView) findViewById(R.id.seebigpic_comment);

        coolToken = (Button) findViewById(R.id.seebigpic_coolcount_token);
        commentToken = (Button) findViewById(R.id.seebigpic_comment_token);

        coolCountTextView = (TextView) findViewById(R.id.seebigpic_coolcount);
        contentTextView = (TextView) findViewById(R.id.seebigpic_content);
        toOnePost = (LinearLayout) findViewById(R.id.seebigpic_toonepost);

        // The bitmap is read from the icon cache by its URL, converted to a drawable and set as
        // the view background rather than its image source.
        picture.setBackgroundDrawable(Tools.BtoD(IconCache.getInstance()
                .getBitmap(picUrl)));

        if (content != null) {
            contentTextView.setText(content);
        }
        // The count is shown as its decimal text, so 12 becomes "12".
        coolCountTextView.setText(new StringBuilder(String.valueOf(coolCount)).toString());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The base activity's background hooks have no work on this screen.
     */
    protected void doTaskInBackground() {
    }

    protected void doAfterTaskComplete() {
    }
}
