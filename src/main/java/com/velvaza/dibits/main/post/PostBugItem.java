/*
 * Renders one post in a feed list as a RelativeLayout: the publisher line with a type label and
 * thing name, clickable @mentions, an optional photo with event, time and location, and up to
 * three reply rows. Callers first run the static format over the post list to fill each post's
 * type label, color and display height. They then call setPostBugItem once to bind child views and
 * listeners, and then initData to bind a post. Clicks on tagged views and on TextClickSpan ranges
 * open user, thing, event or post screens, or look up a mentioned name with an AsyncTask. A single
 * static PopupWindow, shared by all items, shows the enlarged photo or the like/dislike view and
 * is cleared by its dismiss listener.
 */
package com.velvaza.dibits.main.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.EventOneActivity;
import com.velvaza.dibits.main.OnePostHomeActivity;
import com.velvaza.dibits.main.ToLikeHateView;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits.thing2.DensityUtil;
import com.velvaza.dibits.thing2.Thing2Activity;
import com.velvaza.dibits2.client.api.SearchApi;
import com.velvaza.dibits2.client.entity.event.TinyEvent;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.entity.post.reply.Reply;
import com.velvaza.dibits2.client.entity.user.TinyUser;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostBugItem extends RelativeLayout {

    /**
     * Tag for every Log.e call in this class, including the nested span, handler and task classes.
     */
    public final static String LogTag = "woula.postbugitem";

    /**
     * Request code passed to APIHandler.apiExecute; doInBackground and onPostExecute both switch
     * on it, so a new request needs a case in each.
     */
    public final static int API_FIND_USER = 2;

    /**
     * Activity given in setPostBugItem; every Intent, inflation and window size read in this class
     * goes through it.
     */
    private Activity activity;
    /**
     * Post currently bound by initData; showAll reloads its photo from here.
     */
    public PostWithReply post;

    /**
     * Builders reused across bindings: span holds the publisher line and content, and span1 to
     * span3 hold the first three replies. Each is cleared before it is refilled, so spans from an
     * earlier post do not carry over.
     */
    private SpannableStringBuilder span = new SpannableStringBuilder();
    private SpannableStringBuilder span1 = new SpannableStringBuilder();
    private SpannableStringBuilder span2 = new SpannableStringBuilder();
    private SpannableStringBuilder span3 = new SpannableStringBuilder();

    /**
     * Owner's handler, given in setPostBugItem; handlerForLikeHate forwards a message to it after
     * a successful like/dislike.
     */
    private Handler handler;

    /**
     * Root of this item, used for findViewById and as the popup anchor; the local view in
     * showBigPhotoView shadows it, so that method writes this.view.
     */
    private View view = this;
    /**
     * Hit areas whose tags hold a post ID and a publisher ID, read by clickListener.
     */
    private View hitOnePost, hitUser;

    private TextView postText;

    private SmartImageView userPhoto;

    private View postPhotoBg;
    private SmartImageView postPhoto;

    private TextView eventName;
    private TextView thingName;
    private TextView timeText, locationText;
    private View locationIcon;

    /**
     * Shown only when a post has more than three replies; its tag holds the post ID.
     */
    private Button postForReplyShowAll;

    /**
     * Click targets over the reply avatars; their tags hold the reply authors' user IDs, read by
     * clickListener.
     */
    private View replyUserPhotoBtn1, replyUserPhotoBtn2, replyUserPhotoBtn3;

    private SmartImageView replyUserPhoto1;

    private SmartImageView replyUserPhoto2;

    private SmartImageView replyUserPhoto3;

    private TextView postReplyText1;

    private TextView postReplyText2;

    private TextView postReplyText3;

    /**
     * Clickable span objects reused on every binding: uid on the publisher name, tid on the thing
     * name, and uid1 to uid3 on the reply author names. Their type and payload are reset with
     * setTextClickSpan before each setSpan.
     */
    private TextClickSpan uid = new TextClickSpan();
    private TextClickSpan tid = new TextClickSpan();

    private TextClickSpan uid1 = new TextClickSpan();
    private TextClickSpan uid2 = new TextClickSpan();
    private TextClickSpan uid3 = new TextClickSpan();

    public final static Pattern pattern = Pattern.compile("@([^\\s:：，,.。@]+)");
    /**
     * Span types read by TextClickSpan.onClick; the payload is an Integer user ID, a String user
     * name, or an Integer thing ID respectively.
     */
    public final static int TEXT_CLICK_USER_ID = 1;
    public final static int TEXT_CLICK_USER_NAME = 2;
    public final static int TEXT_CLICK_THING_ID = 3;
    /**
     * Same expression as pattern in string form; the matching in this class goes through pattern.
     */
    public final static String rsstring = "@([^\\s:：，,.。@]+)";
    /**
     * Separator between the publisher name, type label and thing name; sp is its length, 2, and
     * the header offsets in setPostUserTypeThingText count it twice.
     */
    public final static String spStr = "  ";
    public final static int sp = spStr.length();

    /**
     * One shared appearance span (bold, size 18, colors from a color-state drawable) applied to
     * the published time at the end of each reply text.
     */
    private TextAppearanceSpan rt1 = new TextAppearanceSpan(null, Typeface.BOLD, 18, getResources()
            .getColorStateList(R.drawable.post_bug_reply_time_text_color), getResources().getColorStateList(
            R.drawable.post_bug_reply_time_text_color));

    /**
     * Extra pixels added to the photo background height in setPostFor6TypePhotoView; public and
     * static, so one value applies to every item.
     */
    public static int screen_to_add_px = 0;

    /**
     * Flags set by the hosting screen: isFromThing makes thing links inert, and isFromWo makes
     * taps on the signed-in user's own name or avatar do nothing.
     */
    private boolean isFromThing = false;
    private boolean isFromWo = false;

    /**
     * Constructors only build the layout; child views and the activity stay null until
     * setPostBugItem runs.
     */
    public PostBugItem(Context context) {
        super(context);
    }

    public PostBugItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostBugItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Forwards to the photo view; postPhoto is only assigned in setPostBugItem, so this must come
     * after that call.
     */
    public void setShowAnimation(boolean isShowAnimation) {
        postPhoto.setShowAnimation(isShowAnimation);
    }

    /**
     * Binds every child view and attaches clickListener and LinkMovementMethod, which lets
     * ClickableSpans inside postText and the reply texts receive taps. Call it once after
     * inflation and before initData. Null arguments throw at once, so later clicks and popups
     * always have an activity and a handler. Ends by blanking the texts through initText.
     */
    public void setPostBugItem(Activity activity, Handler handler) {
        if (activity == null || handler == null) {
            throw new NullPointerException();
        }
        this.activity = activity;
        this.handler = handler;

        // Lookups go through view, which is this item, so the layout must already be inflated into
        // it.
        hitOnePost = view.findViewById(R.id.hitOnePost);
        hitOnePost.setOnClickListener(clickListener);

        userPhoto = (SmartImageView) view.findViewById(R.id.userPhoto);
        userPhoto.setOnClickListener(clickListener);

        hitUser = view.findViewById(R.id.hitUser);
        hitUser.setOnClickListener(clickListener);

        postText = (TextView) view.findViewById(R.id.postText);
        postText.setMovementMethod(LinkMovementMethod.getInstance());

        postPhotoBg = view.findViewById(R.id.postPhotoBg);
        postPhoto = (SmartImageView) view.findViewById(R.id.postPhoto);

        eventName = (TextView) view.findViewById(R.id.eventName);

        thingName = (TextView) view.findViewById(R.id.thingName);

        timeText = (TextView) view.findViewById(R.id.timeText);

        locationText = (TextView) view.findViewById(R.id.locationText);
        locationIcon = view.findViewById(R.id.locationIcon);

        postPhoto.setShowAnimation(true);

        eventName.setOnClickListener(clickListener);
        thingName.setOnClickListener(clickListener);

        postForReplyShowAll = (Button) view.findViewById(R.id.postForReplyShowAll);

        replyUserPhoto1 = (SmartImageView) view.findViewById(R.id.replyUserPhoto1);
        replyUserPhoto2 = (SmartImageView) view.findViewById(R.id.replyUserPhoto2);
        replyUserPhoto3 = (SmartImageView) view.findViewById(R.id.replyUserPhoto3);

        replyUserPhotoBtn1 = view.findViewById(R.id.replyUserPhotoBtn1);
        replyUserPhotoBtn2 = view.findViewById(R.id.replyUserPhotoBtn2);
        replyUserPhotoBtn3 = view.findViewById(R.id.replyUserPhotoBtn3);

        postPhoto.setOnClickListener(clickListener);
        postForReplyShowAll.setOnClickListener(clickListener);

        replyUserPhotoBtn1.setOnClickListener(clickListener);
        replyUserPhotoBtn2.setOnClickListener(clickListener);
        replyUserPhotoBtn3.setOnClickListener(clickListener);

        postReplyText1 = (TextView) view.findViewById(R.id.postReplyText1);
        postReplyText2 = (TextView) view.findViewById(R.id.postReplyText2);
        postReplyText3 = (TextView) view.findViewById(R.id.postReplyText3);

        // Reply texts also need LinkMovementMethod, or taps on author names and mentions would not
        // reach their spans.
        postReplyText1.setMovementMethod(LinkMovementMethod.getInstance());
        postReplyText2.setMovementMethod(LinkMovementMethod.getInstance());
        postReplyText3.setMovementMethod(LinkMovementMethod.getInstance());

        initText();
    }

    /**
     * Loads the bound post's photo again, only when the photo view is visible, which happens when
     * the post has a display height. Pairs with hideAll, which drops the bitmap; errors are
     * printed and ignored.
     */
    public void showAll() {
        Log.e(LogTag, "--------- PostBugItem show ");
        try {
            if (postPhoto.getVisibility() == View.VISIBLE) {
                showPhoto(post);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the bitmap of a visible photo view and leaves the view in place, so showAll can fill
     * it again.
     */
    public void hideAll() {
        Log.e(LogTag, "--------- PostBugItem hide ");
        try {
            if (postPhoto.getVisibility() == View.VISIBLE) {
                postPhoto.setImageBitmap(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Index of the last bound row; initData skips all work when index equals it. The field is
     * public and starts at -1, so any non-negative index binds on the first call.
     */
    public int position = -1;

    /**
     * Binds p unless index equals position. It sets the post and publisher ID tags and the avatar,
     * then builds the header text, the photo block and the reply rows, in that order. The reply
     * rows read the photo background height that setPostFor6TypePhotoView sets, so that call must
     * stay before setPostReplyText. Any exception stops the remaining steps and is only printed.
     */
    public void initData(final PostWithReply p, final int index, final boolean isStop) {
        try {
            if (position != index) {
                post = p;

                hitOnePost.setTag(post.getID());

                userPhoto.setImageUrl(post.getPublisher().getPhotoURL(), R.drawable.big_photo_for_not_image,
                        R.drawable.to_follower_friend_photo_default);
                hitUser.setTag(post.getPublisher().getID());

                setPostUserTypeThingText(post);

                setPostFor6TypePhotoView(post, isStop);

                setPostReplyText(post);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Link span whose click action is chosen by type and whose payload is obj. A span made with
     * the no-arg constructor keeps type 0, which matches no case, so its click does nothing.
     */
    public class TextClickSpan extends ClickableSpan {
        private int type;
        private Object obj;

        public TextClickSpan() {
            super();
        }

        public TextClickSpan(int type, Object obj) {
            this.type = type;
            this.obj = obj;
        }

        public void setTextClickSpan(int type, Object obj) {
            this.type = type;
            this.obj = obj;
        }

        /**
         * Draws the span in a fixed link color with no underline, on top of the default link style
         * from super.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);

            ds.setColor(Color.parseColor("#0db0b6"));
            ds.setUnderlineText(false);

        }

        @Override
        public void onClick(View widget) {
            // USER_ID and THING_ID cast obj to Integer and USER_NAME casts it to String; a payload
            // of another type throws ClassCastException here.
            switch (type) {
                case TEXT_CLICK_USER_ID:
                    // On a screen with isFromWo set, a tap on the signed-in user's own ID does
                    // nothing; any other ID opens IActivity with that userID and a fade
                    // transition.
                    if (isFromWo && (((Integer) obj).intValue() == UserAgent.getCurrentUser().getID())) {
                    } else {
                        Intent intent = new Intent(activity, IActivity.class);
                        intent.putExtra("userID", ((Integer) obj).intValue());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                    break;
                case TEXT_CLICK_USER_NAME:
                    Log.e(LogTag, "hit user name: " + obj);
                    String name = (String) obj;
                    if (isFromWo && name.equals(UserAgent.getCurrentUser().getName())) {
                    } else {
                        // A mentioned name has no ID yet, so it is stored in findText and resolved
                        // off the UI thread by a new APIHandler, which then opens the profile or
                        // shows a toast.
                        PostBugItem.this.findText = null;
                        PostBugItem.this.findText = name;
                        new APIHandler().apiExecute(API_FIND_USER);
                    }
                    break;
                case TEXT_CLICK_THING_ID:
                    // When isFromThing is set the thing link is inert; otherwise it opens
                    // Thing2Activity with the thing ID.
                    if (!isFromThing) {
                        Intent intent = new Intent(activity, Thing2Activity.class);
                        intent.putExtra("thingID", ((Integer) obj).intValue());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                    break;
            }

        }
    }

    /**
     * Blanks every text view and hides the location icon, so the item shows no layout text before
     * initData fills it.
     */
    private void initText() {
        postText.setText("");
        eventName.setText("");
        thingName.setText("");
        timeText.setText("");
        locationText.setText("");

        postReplyText1.setText("");
        postReplyText2.setText("");
        postForReplyShowAll.setText("");
        postReplyText3.setText("");

        locationIcon.setVisibility(View.GONE);
    }

    /**
     * Fills up to three reply rows from the post's reply overview; with no replies it hides every
     * row, every avatar and the show-all button. The number of rows follows replies.size(), capped
     * at three, while the show-all button follows getReplyCount(), the post's total.
     */
    private void setPostReplyText(final PostWithReply post) {

        ArrayList<Reply> replies = post.getReplyOverview();
        if (replies == null || replies.size() == 0) {
            replyUserPhoto1.setVisibility(View.GONE);
            replyUserPhoto2.setVisibility(View.GONE);
            replyUserPhoto3.setVisibility(View.GONE);

            replyUserPhotoBtn1.setVisibility(View.GONE);
            replyUserPhotoBtn2.setVisibility(View.GONE);
            replyUserPhotoBtn3.setVisibility(View.GONE);

            postForReplyShowAll.setVisibility(View.GONE);
            postReplyText1.setVisibility(View.GONE);
            postReplyText2.setVisibility(View.GONE);
            postReplyText3.setVisibility(View.GONE);
        } else {
            // Total reply count, which can be larger than the overview list.
            int size = post.getReplyCount();

            // The first reply row sits 6 px below the photo background when the post has a photo,
            // and below a default 12 otherwise. Example: no photo gives topMargin 18; a background
            // height of 433 gives 439.
            int height = 12;
            if (post.getHeightForShow() > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) postPhotoBg.getLayoutParams();
                height = params.height;
            }

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) replyUserPhoto1.getLayoutParams();
            RelativeLayout.LayoutParams paramsBtn1 = (RelativeLayout.LayoutParams) replyUserPhotoBtn1.getLayoutParams();

            params1.topMargin = height + 6;
            paramsBtn1.topMargin = height + 6;

            replyUserPhoto1.setLayoutParams(params1);
            replyUserPhotoBtn1.setLayoutParams(paramsBtn1);

            RelativeLayout.LayoutParams params11 = (RelativeLayout.LayoutParams) replyUserPhoto3.getLayoutParams();
            RelativeLayout.LayoutParams paramsBtn3 = (RelativeLayout.LayoutParams) replyUserPhotoBtn3.getLayoutParams();

            // More than three replies shows the button, so a count of 7 reads "查看全部7条回复" with the
            // post ID as tag, and the third row's top margin becomes 44 instead of 6.
            if (size > 3) {
                postForReplyShowAll.setVisibility(View.VISIBLE);
                postForReplyShowAll.setText("查看全部" + size + "条回复");
                postForReplyShowAll.setTag(post.getID());

                params11.topMargin = 44;
                paramsBtn3.topMargin = 44;
            } else {
                postForReplyShowAll.setVisibility(View.GONE);

                params11.topMargin = 6;
                paramsBtn3.topMargin = 6;
            }

            replyUserPhoto3.setLayoutParams(params11);
            replyUserPhotoBtn3.setLayoutParams(paramsBtn3);

            // Sizes 1 and 2 show that many rows; any size of 3 or more goes to default, which
            // shows entries 0 to 2 only.
            switch (replies.size()) {
                case 1:
                    replyUserPhoto1.setVisibility(View.VISIBLE);
                    replyUserPhoto2.setVisibility(View.GONE);
                    replyUserPhoto3.setVisibility(View.GONE);

                    replyUserPhotoBtn1.setVisibility(View.VISIBLE);
                    replyUserPhotoBtn2.setVisibility(View.GONE);
                    replyUserPhotoBtn3.setVisibility(View.GONE);

                    postReplyText1.setVisibility(View.VISIBLE);
                    postReplyText2.setVisibility(View.GONE);
                    postReplyText3.setVisibility(View.GONE);

                    Reply vo1 = replies.get(0);

                    replyUserPhotoBtn1.setTag(vo1.getUser().getID());
                    replyUserPhoto1.setImageUrl(vo1.getUser().getPhotoURL(), R.drawable.big_photo_for_not_image,
                            R.drawable.to_follower_friend_photo_default);

                    span1.clear();
                    // Row text is "name: content", then a newline and the published time. With
                    // name "Ann" (pos1 3) and content "hey", the link covers 0 to 3, the bold
                    // color covers 0 to 4 to include the colon, the content starts at 5 and the
                    // time at 3 + 3 + 3 = 9.
                    span1.append(vo1.getUser().getUserName() + ": " + vo1.getContent());

                    int pos1 = vo1.getUser().getUserName().length();

                    uid1.setTextClickSpan(TEXT_CLICK_USER_ID, vo1.getUser().getID());
                    span1.setSpan(uid1, 0, pos1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    span1.setSpan(new ForegroundColorSpan(color3), 0, pos1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span1.setSpan(new StyleSpan(Typeface.BOLD), 0, pos1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    String content1 = vo1.getContent() == null ? "" : vo1.getContent();
                    // Colors the content and links its @mentions, shifted by pos1 + 2 for the
                    // name, colon and space.
                    formatContentText(span1, pos1 + 2, content1);

                    // start for published
                    String pb1 = vo1.getPublished().toLocaleString();
                    // The time starts at pos1 + 3 + content length: the two characters after the
                    // name plus the newline.
                    span1.append("\n" + pb1);
                    span1.setSpan(rt1, pos1 + 3 + content1.length(), pos1 + 3 + content1.length() + pb1.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // end for published

                    postReplyText1.setText(span1);
                    break;
                case 2:
                    replyUserPhoto1.setVisibility(View.VISIBLE);
                    replyUserPhoto2.setVisibility(View.VISIBLE);
                    replyUserPhoto3.setVisibility(View.GONE);

                    replyUserPhotoBtn1.setVisibility(View.VISIBLE);
                    replyUserPhotoBtn2.setVisibility(View.VISIBLE);
                    replyUserPhotoBtn3.setVisibility(View.GONE);

                    postReplyText1.setVisibility(View.VISIBLE);
                    postReplyText2.setVisibility(View.VISIBLE);
                    postReplyText3.setVisibility(View.GONE);

                    // Same row build as case 1; vo1, pos1, content1 and pb1 are reused for each
                    // reply in turn.
                    vo1 = replies.get(0);

                    replyUserPhotoBtn1.setTag(vo1.getUser().getID());
                    replyUserPhoto1.setImageUrl(vo1.getUser().getPhotoURL(), R.drawable.big_photo_for_not_image,
                            R.drawable.to_follower_friend_photo_default);

                    span1.clear();
                    span1.append(vo1.getUser().getUserName() + ": " + vo1.getContent());

                    pos1 = vo1.getUser().getUserName().length();

                    uid1.setTextClickSpan(TEXT_CLICK_USER_ID, vo1.getUser().getID());
                    span1.setSpan(uid1, 0, pos1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    span1.setSpan(new ForegroundColorSpan(color3), 0, pos1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span1.setSpan(new StyleSpan(Typeface.BOLD), 0, pos1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    content1 = vo1.getContent() == null ? "" : vo1.getContent();
                    formatContentText(span1, pos1 + 2, content1);

                    // start for published
                    pb1 = vo1.getPublished().toLocaleString();
                    span1.append("\n" + pb1);
                    span1.setSpan(rt1, pos1 + 3 + content1.length(), pos1 + 3 + content1.length() + pb1.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // end for published

                    postReplyText1.setText(span1);

                    // The second reply goes into span2 and uid2, so its spans stay separate from
                    // the first row's builder.
                    vo1 = replies.get(1);

                    replyUserPhotoBtn2.setTag(vo1.getUser().getID());
                    replyUserPhoto2.setImageUrl(vo1.getUser().getPhotoURL(), R.drawable.big_photo_for_not_image,
                            R.drawable.to_follower_friend_photo_default);

                    span2.clear();
                    span2.append(vo1.getUser().getUserName() + ": " + vo1.getContent());

                    pos1 = vo1.getUser().getUserName().length();

                    uid2.setTextClickSpan(TEXT_CLICK_USER_ID, vo1.getUser().getID());
                    span2.setSpan(uid2, 0, pos1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    span2.setSpan(new ForegroundColorSpan(color3), 0, pos1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span2.setSpan(new StyleSpan(Typeface.BOLD), 0, pos1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    content1 = vo1.getContent() == null ? "" : vo1.getContent();
                    formatContentText(span2, pos1 + 2, content1);

                    // start for published
                    pb1 = vo1.getPublished().toLocaleString();
                    span2.append("\n" + pb1);
                    span2.setSpan(rt1, pos1 + 3 + content1.length(), pos1 + 3 + content1.length() + pb1.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // end for published

                    postReplyText2.setText(span2);
                    break;
                default:
                    replyUserPhoto1.setVisibility(View.VISIBLE);
                    replyUserPhoto2.setVisibility(View.VISIBLE);
                    replyUserPhoto3.setVisibility(View.VISIBLE);

                    replyUserPhotoBtn1.setVisibility(View.VISIBLE);
                    replyUserPhotoBtn2.setVisibility(View.VISIBLE);
                    replyUserPhotoBtn3.setVisibility(View.VISIBLE);

                    postReplyText1.setVisibility(View.VISIBLE);
                    postReplyText2.setVisibility(View.VISIBLE);
                    postReplyText3.setVisibility(View.VISIBLE);

                    // Three or more replies: the same build for rows one to three, each with its
                    // own builder and name span.
                    vo1 = replies.get(0);

                    replyUserPhotoBtn1.setTag(vo1.getUser().getID());
                    replyUserPhoto1.setImageUrl(vo1.getUser().getPhotoURL(), R.drawable.big_photo_for_not_image,
                            R.drawable.to_follower_friend_photo_default);

                    span1.clear();
                    span1.append(vo1.getUser().getUserName() + ": " + vo1.getContent());

                    pos1 = vo1.getUser().getUserName().length();

                    uid1.setTextClickSpan(TEXT_CLICK_USER_ID, vo1.getUser().getID());
                    span1.setSpan(uid1, 0, pos1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    span1.setSpan(new ForegroundColorSpan(color3), 0, pos1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span1.setSpan(new StyleSpan(Typeface.BOLD), 0, pos1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    content1 = vo1.getContent() == null ? "" : vo1.getContent();
                    formatContentText(span1, pos1 + 2, content1);

                    // start for published
                    pb1 = vo1.getPublished().toLocaleString();
                    span1.append("\n" + pb1);
                    span1.setSpan(rt1, pos1 + 3 + content1.length(), pos1 + 3 + content1.length() + pb1.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // end for published

                    postReplyText1.setText(span1);

                    vo1 = replies.get(1);

                    replyUserPhotoBtn2.setTag(vo1.getUser().getID());
                    replyUserPhoto2.setImageUrl(vo1.getUser().getPhotoURL(), R.drawable.big_photo_for_not_image,
                            R.drawable.to_follower_friend_photo_default);

                    span2.clear();
                    span2.append(vo1.getUser().getUserName() + ": " + vo1.getContent());

                    pos1 = vo1.getUser().getUserName().length();

                    uid2.setTextClickSpan(TEXT_CLICK_USER_ID, vo1.getUser().getID());
                    span2.setSpan(uid2, 0, pos1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    span2.setSpan(new ForegroundColorSpan(color3), 0, pos1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span2.setSpan(new StyleSpan(Typeface.BOLD), 0, pos1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    content1 = vo1.getContent() == null ? "" : vo1.getContent();
                    formatContentText(span2, pos1 + 2, content1);

                    // start for published
                    pb1 = vo1.getPublished().toLocaleString();
                    span2.append("\n" + pb1);
                    span2.setSpan(rt1, pos1 + 3 + content1.length(), pos1 + 3 + content1.length() + pb1.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // end for published

                    postReplyText2.setText(span2);

                    // Only index 2 is read for the last row; further replies stay hidden here, and
                    // the show-all button opens the post screen instead.
                    vo1 = replies.get(2);

                    replyUserPhotoBtn3.setTag(vo1.getUser().getID());
                    replyUserPhoto3.setImageUrl(vo1.getUser().getPhotoURL(), R.drawable.big_photo_for_not_image,
                            R.drawable.to_follower_friend_photo_default);

                    span3.clear();
                    span3.append(vo1.getUser().getUserName() + ": " + vo1.getContent());

                    pos1 = vo1.getUser().getUserName().length();

                    uid3.setTextClickSpan(TEXT_CLICK_USER_ID, vo1.getUser().getID());
                    span3.setSpan(uid3, 0, pos1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    span3.setSpan(new ForegroundColorSpan(color3), 0, pos1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span3.setSpan(new StyleSpan(Typeface.BOLD), 0, pos1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    content1 = vo1.getContent() == null ? "" : vo1.getContent();
                    formatContentText(span3, pos1 + 2, content1);

                    // start for published
                    pb1 = vo1.getPublished().toLocaleString();
                    span3.append("\n" + pb1);
                    span3.setSpan(rt1, pos1 + 3 + content1.length(), pos1 + 3 + content1.length() + pb1.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // end for published

                    postReplyText3.setText(span3);
                    break;
            }
        }
    }

    /**
     * Builds the header "name␣␣type␣␣thing", plus a newline and the content when the content is
     * non-empty. With name "Ann" (pos1 3), a 3-character type and thing "Cup" (pos2 3), the type
     * spans 5 to 8, the thing link 10 to 13, and the content begins at 14, one past the newline.
     * It reads typeString and typeColor, so format must have run on the post.
     */
    private void setPostUserTypeThingText(final PostWithReply post) {
        String text = post.getContent();

        int content_len = 0;

        int pos1 = post.getPublisher().getUserName().length();
        int pos2 = post.getThing().getThingName().length();
        String type = post.getTypeString();
        int typeColor = post.getTypeCorlor();
        int typeLen = type.length();

        span.clear();
        span.append(post.getPublisher().getUserName()).append(spStr).append(type).append(spStr)
                .append(post.getThing().getThingName());

        if (text != null && text.length() > 0) {
            span.append("\n");
            span.append(text);
            content_len = text.length();
        }

        uid.setTextClickSpan(TEXT_CLICK_USER_ID, post.getPublisher().getID());
        tid.setTextClickSpan(TEXT_CLICK_THING_ID, post.getThing().getID());

        // The publisher name and the thing name become links through the reused uid and tid; the
        // type label only gets its color.
        span.setSpan(uid, 0, pos1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(tid, pos1 + sp * 2 + typeLen, pos1 + sp * 2 + typeLen + pos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new ForegroundColorSpan(color_for_username), 0, pos1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(typeColor), pos1 + sp, pos1 + sp + typeLen,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new ForegroundColorSpan(color1), pos1 + sp * 2 + typeLen,
                pos1 + sp * 2 + typeLen + pos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (content_len > 0) {
            span.setSpan(new ForegroundColorSpan(color2), pos1 + sp * 2 + 1 + typeLen + pos2, pos1 + sp * 2 + 1
                            + typeLen + pos2 + content_len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Matcher offsets are relative to the raw content, so startIndex shifts them into
            // span, and start moves back one to include the @. For content "hi @Bob" at startIndex
            // 14, group 1 spans 4 to 7 and the link covers 17 to 21, "@Bob".
            Matcher matcher = pattern.matcher(text);
            int startIndex = pos1 + sp * 2 + 1 + typeLen + pos2;

            while (matcher.find()) {
                TextClickSpan uname = new TextClickSpan();
                uname.setTextClickSpan(TEXT_CLICK_USER_NAME, matcher.group(1));

                int start = matcher.start(1) - 1 + startIndex;
                int end = matcher.end(1) + startIndex;

                span.setSpan(uname, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(color1), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        postText.setText(span);
    }

    private void formatContentText(SpannableStringBuilder span, int startIndex, String text) {

        // ------ In this cause just set color for text, and must set color before mentions. ---------
        span.setSpan(new ForegroundColorSpan(color2), startIndex, startIndex + text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // ---------------- end ------------------------------------------
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            TextClickSpan uname = new TextClickSpan();
            uname.setTextClickSpan(TEXT_CLICK_USER_NAME, matcher.group(1));
            int start = matcher.start(1) + startIndex - 1;
            int end = matcher.end(1) + startIndex;
            span.setSpan(uname, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(color1), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Shows the photo block only when format gave the post a height of at least 1; otherwise it
     * hides the photo, background, thing name, time and location. eventName starts hidden on each
     * bind, so an item rebound to another post does not keep an old event label.
     */
    private void setPostFor6TypePhotoView(final PostWithReply post, final boolean isStop) {
        int eventNameVisibility = View.GONE;
        eventName.setVisibility(eventNameVisibility);

        if (post.getHeightForShow() < 1) {
            postPhotoBg.setVisibility(View.GONE);
            postPhoto.setVisibility(View.GONE);

            thingName.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            locationText.setVisibility(View.GONE);
            locationIcon.setVisibility(View.GONE);
        } else {
            postPhotoBg.setVisibility(View.VISIBLE);
            postPhoto.setVisibility(View.VISIBLE);

            thingName.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);

            // Any error while building the event label is swallowed, so the rest of the photo
            // block still binds.
            try {
                TinyEvent event = post.getEvent();
                if (event != null) {
                    eventNameVisibility = View.VISIBLE;
                    eventName.setVisibility(eventNameVisibility);

                    eventName.setTag(event);

                    // The label is "参与了#name#活动" in one color, with a second color running from
                    // after the 3-character prefix to before the 2-character suffix, covering
                    // "#name#". For name "Run" the text has 10 characters and the second color
                    // spans 3 to 8.
                    final SpannableStringBuilder span = new SpannableStringBuilder();

                    span.append("参与了").append("#").append(event.getEventName()).append("#活动");
                    span.setSpan(new ForegroundColorSpan(Color.parseColor("#FBDF96")), 0, span.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    span.setSpan(new ForegroundColorSpan(Color.parseColor("#F16451")), "参与了".length(),
                            span.length() - "活动".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    eventName.setText(span);
                } else {
                    eventName.setVisibility(View.GONE);
                }
            } catch (Throwable e) {
            }

            // Location text and icon appear together, only when the post has a location; format
            // sets it to null for type 3200.
            if (post.getLocation() == null) {
                locationText.setVisibility(View.GONE);
                locationIcon.setVisibility(View.GONE);
            } else {
                locationText.setVisibility(View.VISIBLE);
                locationIcon.setVisibility(View.VISIBLE);
                locationText.setText(post.getLocation());
            }

            // Display height computed by format from the photo size and the cached width.
            int height = post.getHeightForShow();

            // The event and thing visibilities set above are read back and reapplied in the
            // non-3200 branch; the 3200 branch hides both.
            eventNameVisibility = eventName.getVisibility();
            int thingNameVisibility = thingName.getVisibility();
            // Type 3200 uses the fixed width windowWidth4ReWant with a background 24 px wider;
            // other types fill the parent width. In both branches the background height is the
            // photo height plus 58 plus screen_to_add_px: a height of 375 with screen_to_add_px 0
            // gives 433.
            if (post.getType().shortValue() == 3200) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) postPhotoBg.getLayoutParams();

                params.height = height + 100 + 12 + 6 + screen_to_add_px - 60;
                params.width = windowWidth4ReWant + 24;
                postPhotoBg.setLayoutParams(params);

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) postPhoto.getLayoutParams();

                params1.height = height;
                params1.width = windowWidth4ReWant;
                postPhoto.setLayoutParams(params1);

                eventName.setVisibility(View.GONE);
                thingName.setVisibility(View.GONE);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) postPhotoBg.getLayoutParams();

                params.height = height + 100 + 12 + 6 + screen_to_add_px - 60;
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                postPhotoBg.setLayoutParams(params);

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) postPhoto.getLayoutParams();

                params1.height = height;
                params1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                postPhoto.setLayoutParams(params1);

                eventName.setVisibility(eventNameVisibility);
                thingName.setVisibility(thingNameVisibility);
            }

            thingName.setText(post.getThing().getThingName());
            thingName.setTag(post.getThing().getID());

            timeText.setText(post.getPublished().toLocaleString());

            // When isStop is true the photo URL is loaded now; otherwise the old bitmap is cleared
            // and showAll can load the photo later.
            if (isStop) {
                showPhoto(post);
            } else {
                postPhoto.setImageBitmap(null);
            }
        }
    }

    /**
     * Starts loading the post photo with a placeholder drawable; failures are printed and ignored.
     */
    public void showPhoto(final PostWithReply post) {
        try {
            postPhoto.setImageUrl(post.getPhotoURL(), R.drawable.big_photo_for_not_image, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes clicks by view ID. Each navigation reads its ID from the view's tag, set during
     * binding, and opens the target with a fade transition. Any exception, such as a missing tag,
     * is printed and the click is dropped.
     */
    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    // postPhoto opens the enlarged popup; bigPhoto, the image inside that popup,
                    // closes it.
                    case R.id.postPhoto:
                    case R.id.bigPhoto:
                        if (R.id.bigPhoto == v.getId()) {
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                                popupWindow = null;
                            }
                        } else {
                            showBigPhotoView((ImageView) v);
                        }
                        break;
                    // The event tag is the TinyEvent object set in setPostFor6TypePhotoView; its
                    // ID and name go to EventOneActivity.
                    case R.id.eventName:
                        MobclickAgent.onEvent(activity, "MT_NewsFeed", "post_event");

                        TinyEvent event = (TinyEvent) v.getTag();

                        Intent intent = new Intent(activity, EventOneActivity.class);
                        intent.putExtra("EVENT_ID", event.getID());
                        intent.putExtra("EVENT_NAME", event.getEventName());

                        activity.startActivity(intent);
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        break;
                    case R.id.thingName:
                        if (!isFromThing) {
                            MobclickAgent.onEvent(activity, "MT_NewsFeed", "post_thing");

                            intent = new Intent(activity, Thing2Activity.class);
                            intent.putExtra("thingID", (Integer) v.getTag());
                            activity.startActivity(intent);
                            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                        break;
                    // Taps on the publisher and on the reply avatars share one path; when isFromWo
                    // is set, a tap on the signed-in user's own ID does nothing.
                    case R.id.hitUser:
                    case R.id.replyUserPhotoBtn1:
                    case R.id.replyUserPhotoBtn2:
                    case R.id.replyUserPhotoBtn3:
                        MobclickAgent.onEvent(activity, "MT_NewsFeed", "post_user_icon");

                        if (isFromWo && (((Integer) v.getTag()).intValue() == UserAgent.getCurrentUser().getID())) {
                        } else {
                            intent = new Intent(activity, IActivity.class);
                            intent.putExtra("userID", (Integer) v.getTag());

                            activity.startActivity(intent);
                            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                        break;
                    // The blank area and the show-all button each log their own analytics event,
                    // then open OnePostHomeActivity with the post ID from the tag.
                    case R.id.hitOnePost:
                    case R.id.postForReplyShowAll:
                        switch (v.getId()) {
                            case R.id.hitOnePost:
                                MobclickAgent.onEvent(activity, "MT_NewsFeed", "blank_area");
                                break;
                            case R.id.postForReplyShowAll:
                                MobclickAgent.onEvent(activity, "MT_NewsFeed", "reply_more");
                                break;
                        }

                        intent = new Intent(activity, OnePostHomeActivity.class);
                        intent.putExtra("postID", (Integer) v.getTag());

                        activity.startActivity(intent);
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        break;
                    default:
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Widths cached for all items on the first format call, with -1 meaning not computed yet.
     * windowWidth is the display width minus 131, and windowWidth4ReWant is 150 dp in pixels.
     */
    private static int windowWidth = -1;
    private static int windowWidth4ReWant = -1;
    private static int windowWidth4ReWant_DIP = 150;

    /**
     * Type label colors that format stores on each post, plus text colors: color_for_username on
     * the publisher name, color1 on thing names and mentions, color2 on content, and color3 on
     * reply author names.
     */
    public final static int color_for_have = Color.rgb(0xfa, 0x7c, 0x55);
    public final static int color_for_want = Color.rgb(0xff, 0xd1, 0x5a);
    public final static int color_for_like = Color.rgb(0xfa, 0x8e, 0x8e);
    public final static int color_for_hate = Color.rgb(0xe4, 0xc3, 0x7c);
    public final static int color_for_username = Color.parseColor("#573F33");
    public final static int color1 = Color.parseColor("#19A3A7");
    public final static int color2 = Color.parseColor("#262626");
    public final static int color3 = Color.parseColor("#6B5042");

    /**
     * Prepares posts before binding: gives each a type label, a color and a photo display height
     * scaled to the cached width. The widths are measured from the first activity passed and then
     * reused. Each post has its own try, so a post with a missing type or photo size is logged and
     * the rest still get formatted. An empty or null list returns at once.
     */
    public static void format(Activity activity, List<PostWithReply> tmp) {
        try {
            if (tmp == null || tmp.size() == 0) {
                return;
            }

            if (windowWidth < 0) {
                windowWidth = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth() - 111 - 20;
            }

            // 150 dp becomes pixels once, using the density of the activity passed on the first
            // call.
            if (windowWidth4ReWant < 0) {
                windowWidth4ReWant = DensityUtil.dip2px(activity, windowWidth4ReWant_DIP);
            }

            // ------------- for type ---------------------
            for (PostWithReply post : tmp) {
                try {
                    if (post.getType().shortValue() < 1200
                            || (post.getType().shortValue() >= 3100 && post.getType().shortValue() < 3200)) {
                        post.setTypeString("我有啦");
                        post.setTypeCorlor(color_for_have);
                    } else if (post.getType().shortValue() < 1300
                            || (post.getType().shortValue() >= 3200 && post.getType().shortValue() < 3300)) {
                        post.setTypeString("我想要");
                        post.setTypeCorlor(color_for_want);
                    } else if (post.getType().shortValue() < 2200
                            || (post.getType().shortValue() >= 4100 && post.getType().shortValue() < 4200)) {
                        post.setTypeString("喜欢");
                        post.setTypeCorlor(color_for_like);
                    } else if (post.getType().shortValue() < 2300
                            || (post.getType().shortValue() >= 4200 && post.getType().shortValue() < 4300)) {
                        post.setTypeString("不喜欢");
                        post.setTypeCorlor(color_for_hate);
                    } else {
                        post.setTypeString(" ");
                        post.setTypeCorlor(color_for_have);
                    }

                    // Type 3200 scales to the narrow width and drops the reply overview and
                    // location, so setPostReplyText hides every reply row and the location stays
                    // hidden; it also copies getOriID into the dibits ID.
                    if (post.getType().shortValue() == 3200) {
                        int height = (post.getPhotoHeight().intValue() * windowWidth4ReWant / post.getPhotoWidth()
                                .intValue());
                        post.setHeightForShow(height);
                        post.setDibitsID(post.getOriID());
                        post.setReplyOverview(null);
                        post.setLocation(null);
                        continue;
                    }

                    // Integer scaling keeps the aspect ratio: a 600-high, 800-wide photo with
                    // windowWidth 500 gets 600 * 500 / 800 = 375. A width of 0 throws, is logged,
                    // and leaves heightForShow as it was.
                    int height = (post.getPhotoHeight().intValue() * windowWidth / post.getPhotoWidth().intValue());
                    post.setHeightForShow(height);
                } catch (Throwable e) {
                    Log.e(LogTag, "--------------- Photo format error: [post:" + post.getID() + "]");
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Name from the last tapped mention and the user found for it; TextClickSpan and
     * doInBackground write them and onPostExecute reads them.
     */
    private String findText;
    private TinyUser findUser;
    /**
     * Receives results from ToLikeHateView. Success, failure and close each dismiss the shared
     * popup, and success also sends message 1111 to the owner's handler.
     */
    private Handler handlerForLikeHate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ToLikeHateView.TO_LIKE_HATE_SUCCESS:
                    Log.e(LogTag, "popupWindow --------- TO_LIKE_HATE_SUCCESS: ");
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    PostBugItem.this.handler.sendEmptyMessage(1111);
                    break;
                case ToLikeHateView.TO_LIKE_HATE_FAIL:
                    Log.e(LogTag, "popupWindow --------- TO_LIKE_HATE_FAIL: ");
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    break;
                case ToLikeHateView.TO_LIKE_HATE_CLOSE:
                    Log.e(LogTag, "popupWindow --------- TO_LIKE_HATE_CLOSE: ");
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    break;
            }
        }
    };

    /**
     * Runs one request per instance: apiExecute records the request code and starts the task,
     * doInBackground calls the search API off the UI thread, and onPostExecute acts on the result
     * on the UI thread.
     */
    private class APIHandler extends AsyncTask<Integer, Void, Integer> {

        private int curAPI;

        @Override
        protected Integer doInBackground(Integer... params) {
            if (params == null) {
                Log.e(LogTag, "api params are not right.");
                return Integer.MIN_VALUE;
            }

            // Unknown codes do nothing and are returned unchanged, so onPostExecute ignores them
            // too.
            int api = params[0];
            switch (api) {
                case API_FIND_USER:
                    try {
                        // findUser is nulled first, so a failed lookup leaves it null and
                        // onPostExecute shows the not-found toast rather than opening a user from
                        // an earlier lookup.
                        findUser = null;
                        findUser = SearchApi.findUserByUserName(findText);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
            }

            return api;
        }

        @Override
        protected void onPreExecute() {
            int api = curAPI;

        }

        /**
         * Runs on the UI thread after the lookup; a null findUser shows a toast quoting findText,
         * and a found user opens IActivity with that ID.
         */
        @Override
        protected void onPostExecute(Integer api) {

            switch (api) {
                case API_FIND_USER:
                    if (findUser == null) {
                        Toast.makeText(activity, "找不到 \"" + findText + "\"，也许TA已经改名字啦!", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(activity, IActivity.class);
                        intent.putExtra("userID", findUser.getID().intValue());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                    break;
            }
        }

        /**
         * Stores params[0] in curAPI before starting the task; an AsyncTask instance can run only
         * once, so each tap creates a new APIHandler.
         */
        private AsyncTask<Integer, Void, Integer> apiExecute(Integer... params) {
            if (params == null) {
                Log.e(LogTag, "api params are not right.");
                return null;
            }

            curAPI = params[0];

            return super.execute(params);
        }
    }

    /**
     * Static flag shared by all items, set when a popup is shown and cleared by that popup's
     * dismiss listener.
     */
    private static boolean isShowingPopupWindowing = false;

    /**
     * True only while the flag is set and the shared popup exists and is on screen.
     */
    public static boolean isShowingPopupWindowing() {
        return isShowingPopupWindowing && popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Closes the shared popup if it is showing; its dismiss listener then clears popupWindow and
     * the flag.
     */
    public static void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * One popup for all items; each show first dismisses and drops any popup still open.
     */
    private static PopupWindow popupWindow = null;

    /**
     * Shows the tapped photo full screen in the shared popup, reusing the drawable already in the
     * small view rather than loading it again, with a 450 ms fade-in that slows toward the end.
     * Tapping the big image runs clickListener, which dismisses it.
     */
    private void showBigPhotoView(ImageView imageView) {
        try {
            Drawable drawableIV = imageView.getDrawable();
            View view = activity.getLayoutInflater().inflate(R.layout.post_bug_view_big_photo, null);
            ImageView bigPhoto = (ImageView) view.findViewById(R.id.bigPhoto);
            bigPhoto.setImageDrawable(drawableIV);
            bigPhoto.setOnClickListener(clickListener);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(450);
            alphaAnimation.setInterpolator(new DecelerateInterpolator());
            bigPhoto.startAnimation(alphaAnimation);

            int w = activity.getWindowManager().getDefaultDisplay().getWidth();
            int h = activity.getWindowManager().getDefaultDisplay().getHeight();

            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            isShowingPopupWindowing = true;
            // The popup is sized to the whole display.
            popupWindow = new PopupWindow(view, w, h);

            // A background drawable is set because PopupWindow on older Android only dismisses on
            // outside touches and Back when it has one; focusable lets it take those events.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.update();
            // Anchored to this item's root; the local view is only the popup content.
            popupWindow.showAtLocation(this.view, Gravity.TOP, 0, 0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    Log.e(LogTag, "onDismiss: ");
                    popupWindow = null;
                    isShowingPopupWindowing = false;
                }
            });
            // The content view consumes every key event and only logs its code.
            view.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.e(LogTag, "keyCode: " + keyCode);
                    return true;
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initToLikeHateView(Short type, PostWithReply post) {
        try {
            ToLikeHateView toLikeHateView = new ToLikeHateView(activity, handlerForLikeHate, null, type);

            String content1 = "";
            if (post.getContent() != null) {
                content1 = post.getContent();
            }

            toLikeHateView.initData(type, post.getDibitsID(), post.getThing().getThingName(), "//@"
                    + post.getPublisher().getUserName() + " " + content1);

            int w = activity.getWindowManager().getDefaultDisplay().getWidth();
            int h = activity.getWindowManager().getDefaultDisplay().getHeight();

            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            isShowingPopupWindowing = true;
            // Same popup setup as showBigPhotoView, with the like/dislike view as content.
            popupWindow = new PopupWindow(toLikeHateView.getView(), w, h);

            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.update();
            popupWindow.showAtLocation(this.view, Gravity.TOP, 0, 0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    Log.e(LogTag, "onDismiss: ");
                    popupWindow = null;
                    isShowingPopupWindowing = false;
                }
            });
            toLikeHateView.getView().setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.e(LogTag, "keyCode: " + keyCode);
                    return true;
                }
            });
        } catch (Throwable e) {
            Log.e(LogTag, "popupWindow --------- error: ");
            e.printStackTrace();
        }
    }

    public boolean isFromThing() {
        return isFromThing;
    }

    /**
     * Read at click time by TextClickSpan and clickListener, so it can be set before or after
     * binding.
     */
    public void setFromThing(boolean isFromThing) {
        this.isFromThing = isFromThing;
    }

    public boolean isFromWo() {
        return isFromWo;
    }

    /**
     * Read at click time; when true, taps on the signed-in user's own name or avatar do nothing.
     */
    public void setFromWo(boolean isFromWo) {
        this.isFromWo = isFromWo;
    }

}
