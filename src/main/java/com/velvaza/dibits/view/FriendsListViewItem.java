/*
 * Renders one friend-feed post, either as a list row or as the header of a single-post screen, and
 * sends taps on its parts to user, thing and post screens. Callers fill it through setData, or
 * through setOnePostData, which copies a detailed post into the feed form and switches the item
 * into single-post mode. setData then sets the photos, counts, name layout, linked content,
 * location, time and reply previews. A like or hate tap either opens a static popup, closed by
 * this item's own handler, or posts a message carrying the row position to the caller's handler.
 */
package com.velvaza.dibits.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.Image.ImageController;
import com.velvaza.dibits.cache.Image.ImageUtil;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.developtools.Log;
import com.velvaza.dibits.frame.BaseTask;
import com.velvaza.dibits.main.OnePost;
import com.velvaza.dibits.main.ToLikeHateView;
import com.velvaza.dibits.main.User.UserActivity;
import com.velvaza.dibits.thing2.Thing2Activity;
import com.velvaza.dibits.view.item.ViewProperty;
import com.velvaza.dibits2.client.api.ImageAPI;
import com.velvaza.dibits2.client.api.SearchApi;
import com.velvaza.dibits2.client.entity.post.NewsFriendsPost;
import com.velvaza.dibits2.client.entity.post.PostWithDetailUser;
import com.velvaza.dibits2.client.entity.post.reply.Reply;
import com.velvaza.dibits2.client.entity.thing.TinyThing;
import com.velvaza.dibits2.client.entity.user.MiniUser;
import com.velvaza.dibits2.client.entity.user.TinyUser;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import dalvik.system.VMRuntime;

import java.lang.ref.SoftReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

public class FriendsListViewItem extends BaseLinearLayoutView {

    /**
     * Message.what codes that onClick_relike and onClick_rehate send to the caller's handler, with
     * arg1 set to the row position.
     */
    public static final int TOLIKE = 1;
    public static final int TOHATE = 2;
    public static final int CLOSE_POPUPWINDOW = 3;

    /*** pos in the list **/
    private int pos = 0;
    /**
     * Set only by setOnePostData and never reset to false, so an item stays in single-post mode
     * after that call. This changes the name-length threshold, the photo path and the tap
     * behaviour.
     */
    private boolean isOnePost;
    /**
     * When true, like and hate taps open the popup; when false they are forwarded to outHandler as
     * messages.
     */
    private boolean isInvokeByFriendPost;
    private boolean isFromPersonalPage;
    private Context context;

    /**
     * Three reply views built once in the constructor and reused on every setData; a reply's index
     * picks its view.
     */
    private FriendPostReplyView[] replyViews;
    /**
     * Static, so every item shares one popup and one flag; each createPopupWindow replaces the
     * reference, and any message to a FriendsListViewItemHandler dismisses whatever it points to.
     */
    public static boolean isPopupWindowOpen;
    public static PopupWindow popupWindow;
    /**
     * Used by onClick_reply in single-post mode, so setOnePostView must be called before a reply
     * tap there.
     */
    public OnePostVieww onePostVieww;

    private NewsFriendsPost post;
    /**
     * outHandler is the caller's handler, stored by setData and used for like and hate messages;
     * hanlder is this item's own handler, given to the popup so that it can close itself.
     */
    private Handler outHandler, hanlder;
    /**
     * Anchor for the like/hate popup; it must be set through setParentView before a popup can be
     * shown.
     */
    private View parentView;

    private TextView content;
    private LinearLayout event;
    private TextView eventName;
    private LinearLayout leftView;
    private TextView location;
    private ImageView locationIcon;
    private ImageView postPhoto;
    private TextView postType;
    private TextView posttypeBelow;
    private TextView publishTime;
    private ImageView publisherIcon;
    private TextView publisherName;
    private TextView rehate;
    private TextView relike;
    private TextView reply;
    private LinearLayout replyOverView;
    private TextView thingName;
    private TextView thingNameBelow;

    public FriendsListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initReplyView();
        hanlder = new FriendsListViewItemHandler();
    }

    @Override
    protected HashMap<String, ViewProperty> initViewProperty() {
        // Each key names one of the view fields declared above. The flag is true for leftView,
        // publisherIcon, publisherName, postPhoto, thingName, thingNameBelow, relike, rehate and
        // reply, each of which has a matching onClick_ method below, and also for eventName.
        HashMap<String, ViewProperty> propertys = new HashMap<String, ViewProperty>();
        propertys.put("publisherIcon", new ViewProperty(true));
        propertys.put("postPhoto", new ViewProperty(true));
        propertys.put("publisherName", new ViewProperty(true));
        propertys.put("postType", new ViewProperty(false));
        propertys.put("posttypeBelow", new ViewProperty(false));
        propertys.put("thingName", new ViewProperty(true));
        propertys.put("thingNameBelow", new ViewProperty(true));

        propertys.put("content", new ViewProperty(false));
        propertys.put("eventName", new ViewProperty(true));
        propertys.put("relike", new ViewProperty(true));
        propertys.put("rehate", new ViewProperty(true));
        propertys.put("reply", new ViewProperty(true));

        propertys.put("location", new ViewProperty(false));

        propertys.put("publishTime", new ViewProperty(false));

        propertys.put("event", new ViewProperty(false));
        propertys.put("replyOverView", new ViewProperty(false));
        propertys.put("locationIcon", new ViewProperty(false));

        propertys.put("leftView", new ViewProperty(true));
        return propertys;
    }

    private void initReplyView() {
        // Exactly three views, matching the at-most-three reply previews that setReply lays out by
        // index 0 to 2.
        replyViews = new FriendPostReplyView[3];
        for (int i = 0; i < replyViews.length; i++) {
            LayoutInflater inflater = GlobalVariable.getLayoutInflater();
            replyViews[i] = (FriendPostReplyView) inflater.inflate(
                    R.layout.friend_post_reply, null);
        }

    }

    private NewsFriendsPost getPost() {
        return post;
    }

    /**
     * Copies publisher, photo size, counts, thing, content, location, time, type and ID from the
     * detailed post into a feed post, so that setData can render both kinds.
     */
    public void setOnePostData(PostWithDetailUser p, Handler anotherHandler,
                               boolean isInvokeByFriendPost, int pos) {
        isOnePost = true;
        NewsFriendsPost nfp = new NewsFriendsPost();

        MiniUser mu = new MiniUser(p.getPublisher().getID(), p.getPublisher()
                .getUserName(), p.getPublisher().getPhotoURL());
        nfp.setPublisher(mu);
        nfp.setPhotoURL(p.getPhotoURL());
        nfp.setPhotoHeight(p.getPhotoHeight());
        nfp.setPhotoWidth(p.getPhotoWidth());
        nfp.setReHate(p.getReHateCount());
        nfp.setReLike(p.getReLikeCount());
        nfp.setReplyCount(p.getReplyCount());
        nfp.setThing(new TinyThing(p.getThing().getThingID(), p.getThing()
                .getThingName()));
        nfp.setContent(p.getContent());
        nfp.setLocation(p.getLocation());
        nfp.setPublished(p.getPublished());
        nfp.setType(p.getType());
        // This later setThing replaces the TinyThing built a few lines above with the post's own
        // thing object.
        nfp.setThing(p.getThing());
        nfp.setDibitsID(p.getDibitsID());
        // Single-post mode hides the left area, whose tap would otherwise open the same post
        // again.
        this.leftView.setVisibility(View.GONE);
        // Passes a null handler, true and position 0 whatever the arguments were, so like and hate
        // taps here always open the popup and never need outHandler.
        this.setData(nfp, null, true, 0);
    }

    /**
     * Stores the post, handler, mode flag and position before filling the views, because the click
     * methods read these fields later. Views are reused, so every part is set or hidden again on
     * each call.
     */
    public void setData(NewsFriendsPost post, Handler anotherHandler,
                        boolean isInvokeByFriendPost, int pos) {
        Log.i(post.getDibitsID());
        Log.i(post.getID());
        this.post = post;
        this.outHandler = anotherHandler;
        this.isInvokeByFriendPost = isInvokeByFriendPost;
        this.pos = pos;

        MiniUser publisher = post.getPublisher();

        post.getEvent();
        String ePhotoUrl = publisher.getPhotoURL();
        // Publisher and post photos come first, each through its own loading path described below.
        setPublisherPhoto(ePhotoUrl, anotherHandler);

        String postUri = post.getPhotoURL();

        setPostPhoto(postUri, anotherHandler, post);

        // Counts are shown as plain numbers; appending the empty string turns each count into
        // text.
        this.rehate.setText(post.getReHate() + "");
        this.relike.setText(post.getReLike() + "");
        this.reply.setText(post.getReplyCount() + "");

        // Depends on isOnePost, which setOnePostData sets before it calls this method.
        placeThingNameLocation(post, publisher.getUserName());

        setContent();
        setLocation(post);
        setPublishTime(post);

        setReply(post.getReplyOverview(), anotherHandler);
    }

    private void setPublishTime(NewsFriendsPost post) {
        Timestamp sTimestamp = post.getPublished();
        String time = sTimestamp.toLocaleString();
        if (time != null) {
            // Cuts the text at its last colon, which drops the seconds and anything after them, so
            // "…15:04:05" becomes "…15:04". The locale text must contain a colon.
            time = time.substring(0, time.lastIndexOf(":"));
        }
        publishTime.setText(time);
    }

    // Makes every "@name" word in the content a clickable link to that user
    @SuppressWarnings("deprecation")
    private void setContent() {
        String contentstr = post.getContent();
        if (contentstr != null) {

            // Splitting on single spaces lets currentLength track where each word starts in the
            // original text. Repeated spaces give empty words, which still add 1 each and keep the
            // offsets aligned.
            String[] atStrs = contentstr.split(" ");
            int currentLength = 0;
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
                    contentstr);

            for (String s : atStrs) {
                Log.i(s);
                int atPosition = s.lastIndexOf("@");
                if (atPosition == -1) {
                    // Moves past the word and the one space that followed it.
                    currentLength += s.length() + 1;
                } else {
                    // For "hi @bob x", "hi" moves currentLength to 3; "@bob" has its @ at 0, so
                    // the span runs from 3 to 7 and covers "@bob". Because lastIndexOf is used, a
                    // word like "a@b" links only "@b".
                    int start = atPosition + currentLength;
                    int end = currentLength + s.length();
                    NoLineClickSpan clickSpan = new NoLineClickSpan(
                            contentstr.substring(start, end));
                    stringBuilder.setSpan(clickSpan, start, end, 0);
                    currentLength += s.length() + 1;
                }
            }
            content.setVisibility(View.VISIBLE);
            content.setText(stringBuilder);
            content.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // INVISIBLE rather than GONE keeps the row height the same when a post has no content.
            content.setVisibility(View.INVISIBLE);
        }
    }

    private void setLocation(NewsFriendsPost post) {
        String locationStr = post.getLocation();
        if (locationStr != null) {
            locationIcon.setVisibility(View.VISIBLE);
            location.setVisibility(View.VISIBLE);
            location.setText(locationStr);
        } else {
            locationIcon.setVisibility(View.INVISIBLE);
            location.setVisibility(View.INVISIBLE);
        }
    }

    private void placeThingNameLocation(NewsFriendsPost post,
                                        String publisherNameStr) {

        // Long names move the thing name and post type to the line below
        int publisherNamelength = publisherNameStr.length();
        int thingNameLenght = post.getThing().getThingName().length();

        publisherName.setText(publisherNameStr);

        // The fixed 5 counts the space between the two names. For a 6-letter user and a 5-letter
        // thing the total is 16: that stays on one line in single-post mode (under 18) but moves
        // below in a list row (under 15 is needed).
        int totalLength = publisherNamelength + 5 + thingNameLenght;

        if (isOnePost) {
            if (totalLength < 18) {
                thingName.setVisibility(View.VISIBLE);
                thingNameBelow.setVisibility(View.GONE);

                thingName.setText(post.getThing().getThingName());

                posttypeBelow.setVisibility(View.GONE);
                postType.setVisibility(View.VISIBLE);
                setPostType(post.getType(), postType);
            } else {
                thingName.setVisibility(View.GONE);
                postType.setVisibility(View.GONE);

                thingNameBelow.setVisibility(View.VISIBLE);
                posttypeBelow.setVisibility(View.VISIBLE);

                setPostType(post.getType(), posttypeBelow);
                thingNameBelow.setText(post.getThing().getThingName());
            }
        } else {
            if (totalLength < 15) {
                thingName.setVisibility(View.VISIBLE);
                thingNameBelow.setVisibility(View.GONE);

                thingName.setText(post.getThing().getThingName());

                posttypeBelow.setVisibility(View.GONE);
                postType.setVisibility(View.VISIBLE);
                setPostType(post.getType(), postType);
            } else {
                thingName.setVisibility(View.GONE);
                postType.setVisibility(View.GONE);

                thingNameBelow.setVisibility(View.VISIBLE);
                posttypeBelow.setVisibility(View.VISIBLE);

                setPostType(post.getType(), posttypeBelow);
                thingNameBelow.setText(post.getThing().getThingName());
            }
        }
    }

    private void setReply(ArrayList<Reply> replys, Handler anotherHandler) {
        // Clearing first detaches the reused reply views, so they can be added again without
        // already having a parent.
        replyOverView.removeAllViews();
        if (replys != null) {
            replyOverView.setOrientation(LinearLayout.VERTICAL);
            int size = replys.size();
            // With exactly three replies, a read-more button goes between the second and third.
            // Any other count adds the replies in order, and the list is expected to hold at most
            // three.
            if (size != 3) {
                for (int i = 0; i < size; i++) {
                    addReplyView(replys.get(i), anotherHandler, i);
                }
            } else {
                addReplyView(replys.get(0), anotherHandler, 0);
                addReplyView(replys.get(1), anotherHandler, 1);
                addReadMoreReplyButton();
                addReplyView(replys.get(2), anotherHandler, 2);
            }
        }
    }

    private void addReadMoreReplyButton() {
        Button button = new Button(context);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startOnePostActivity();
            }
        });
        button.setBackgroundResource(R.drawable.reply_more_bg);
        String readMoreText = context.getString(R.string.reply_read_more);
        // The string resource is a format template, and the total reply count fills its
        // placeholder.
        readMoreText = String.format(readMoreText, post.getReplyCount() + "");
        button.setText(readMoreText);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in raw pixels: 47 to the left and 10 above.
        layoutParams.setMargins(47, 10, 0, 0);
        replyOverView.addView(button, layoutParams);
    }

    private void addReplyView(Reply reply, Handler anotherHandler, int i) {
        // The same view object at index i is refilled and re-added each time.
        replyViews[i].setData(reply, anotherHandler);
        replyOverView.addView(replyViews[i],
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void setPostType(Short type, TextView postTypeTv) {
        Integer idNum;
        Integer color;

        Log.i("postType = " + type);

        // Type codes come in pairs that share one label and colour: 1100/3100, 1200/3200,
        // 2100/4100 and 2200/4200. Any other code gets the unknown label.
        switch (type) {
            case 1100:
            case 3100:
                idNum = R.string.ihave;
                color = Color.parseColor("#FA7F55");
                break;
            case 1200:
            case 3200:
                idNum = R.string.iwant;
                color = Color.parseColor("#FFD35A");
                break;
            case 2100:
            case 4100:
                idNum = R.string.ilike;
                color = Color.parseColor("#FA8E8E");
                break;
            case 2200:
            case 4200:
                idNum = R.string.ihate;
                color = Color.parseColor("#E4C37C");
                break;
            default:
                idNum = R.string.i_do_not_know;
                color = Color.parseColor("#FA7F55");
                break;
        }
        String str = GlobalVariable.getActivity().getString(idNum);
        Log.i(str);
        Log.i(color);
        // Passing the resource ID lets the TextView resolve the string itself; str above is only
        // logged.
        postTypeTv.setText(idNum);
        postTypeTv.setTextColor(color);
    }

    public class NoLineClickSpan extends ClickableSpan {
        String text;

        public NoLineClickSpan(String text) {
            super();
            this.text = text;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);

            ds.setColor(Color.parseColor("#0db0b6"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

            if (text != null && text.length() != 0) {
                // Drops the first character, the "@", so "@bob" is looked up as "bob".
                new GetUserIdByNameTask().execute(text.substring(1));
                VMRuntime.getRuntime().gcSoftReferences();
            }
        }
    }

    /**
     * Runs the name lookup off the main thread. A lookup error is printed and gives null, the same
     * result as an unknown name.
     */
    class GetUserIdByNameTask extends BaseTask<String, Boolean, TinyUser> {
        @Override
        protected TinyUser doInBackground(String... params) {

            TinyUser tu = null;
            try {
                tu = SearchApi.findUserByUserName(params[0]);
            } catch (DibitsExceptionC e) {
                e.printStackTrace();
            }

            return tu;
        }

        @Override
        protected void onPostExecute(TinyUser result) {
            super.onPostExecute(result);
            // A null result shows a "no such user" toast; otherwise the user screen opens with the
            // found ID under "userId".
            if (result == null) {
                Toast.makeText(GlobalVariable.getActivity(),
                        R.string.no_such_user, Toast.LENGTH_SHORT).show();
            } else {
                Intent i = new Intent(GlobalVariable.getActivity(),
                        UserActivity.class);
                i.putExtra("userId", result.getID());
                GlobalVariable.getActivity().startActivity(i);
            }
        }
    }

    /**
     * Decodes the bytes into a bitmap and returns it at once through a SoftReference. It returns
     * null for null input or for any exception thrown while decoding.
     */
    public Bitmap putImage(byte[] bitmapBytes) {
        if (null != bitmapBytes) {
            try {
                SoftReference<Bitmap> sBitmap = new SoftReference<Bitmap>(
                        BitmapFactory.decodeByteArray(bitmapBytes, 0,
                                bitmapBytes.length));
                return sBitmap.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void setPostPhoto(String postUri, Handler outHandler,
                              NewsFriendsPost post) {

        // Single-post mode fetches the full image on every call through ImageTask. List rows ask
        // the shared ImageController and pass it the caller's handler.
        if (isOnePost) {
            new ImageTask().execute(postUri);
        } else {
            Bitmap bitmap = ImageController.getInstance().getBitmap(postUri,
                    outHandler);
            if (bitmap != null) {
                int height = post.getPhotoHeight();
                int Width = post.getPhotoWidth();
                int photoWidth = GlobalVariable._ScreenWidth - 40;
                // Scales the photo to the screen width minus 40 and keeps its aspect ratio: on a
                // 480-pixel screen, an 800×600 photo becomes 440 wide and 440×600/800 = 330 high.
                int photoHeight = photoWidth * height / Width;

                try {
                    bitmap = Bitmap.createScaledBitmap(bitmap, photoWidth,
                            photoHeight, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    VMRuntime.getRuntime().gcSoftReferences();
                }

                postPhoto.setMaxHeight(photoHeight);
                postPhoto.setMaxWidth(photoWidth);
                postPhoto.setImageBitmap(bitmap);

            } else {
                // Shows the arrow_down drawable while no bitmap is available.
                postPhoto.setImageResource(R.drawable.arrow_down);
            }
        }
    }

    private void setPublisherPhoto(final String ePhotoUrl,
                                   final Handler anotherHandler) {
        // Sets a rounded icon only when ImageController returns a bitmap; otherwise the icon keeps
        // its previous image.
        Bitmap bitmap = ImageController.getInstance().getBitmap(ePhotoUrl,
                anotherHandler);
        if (bitmap != null) {
            setRoundedImage(bitmap, publisherIcon, 5f);
        }
    }

    public void setFromPeronalPage(boolean b) {
        this.isFromPersonalPage = b;
    }

    /**
     * Any message dismisses the static popup and clears the flag, so the popup must have been
     * created before a message arrives.
     */
    public class FriendsListViewItemHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            popupWindow.dismiss();
            isPopupWindowOpen = false;

        }
    }

    /**
     * Downloads the raw post image, decodes it with putImage and rounds its corners with radius 8.
     * A download error is printed and leaves the result null.
     */
    private class ImageTask extends AsyncTask<String, Boolean, Bitmap> {
        @Override
        protected android.graphics.Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                String des = params[0];
                byte[] databyte = ImageAPI.getImage(des);
                Bitmap b = putImage(databyte);
                bitmap = ImageUtil.getRoundedCornerBitmap(b, 8f);
            } catch (DibitsExceptionC e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(android.graphics.Bitmap result) {
            BitmapDrawable b = new BitmapDrawable(result);
            postPhoto.setImageDrawable(b);
        }
    }

    /**
     * Tap handlers for the views whose property flag is true; most of them start another screen
     * through the activity held in GlobalVariable.
     */
    public void onClick_leftView(View view) {
        startOnePostActivity();
    }

    public void onClick_publisherIcon(View v) {
        Intent i = new Intent(GlobalVariable.getActivity(), UserActivity.class);
        i.putExtra("userId", getPost().getPublisher().getID());
        GlobalVariable.getActivity().startActivity(i);
    }

    public void onClick_publisherName(View view) {
        Intent i = new Intent(GlobalVariable.getActivity(), UserActivity.class);
        i.putExtra("userId", getPost().getPublisher().getID());
        GlobalVariable.getActivity().startActivity(i);
    }

    public void onClick_postPhoto(View v) {
        // In single-post mode the photo tap does nothing, because that screen is already open.
        if (!isOnePost) {
            startOnePostActivity();
        }
    }

    public void onClick_reply(View v) {
        // Single-post mode opens the reply dialog in place; a list row opens the post's own screen
        // instead.
        if (isOnePost) {
            onePostVieww.openAlertDialog();
        } else {
            startOnePostActivity();
        }
    }

    /**
     * Opens the single-post screen, passing only the post ID under OnePost.POST_ID.
     */
    private void startOnePostActivity() {
        Intent OnePostIntent = new Intent(GlobalVariable.getActivity(),
                OnePost.class);
        OnePostIntent.putExtra(OnePost.POST_ID, post.getID());
        GlobalVariable.getActivity().startActivity(OnePostIntent);
    }

    /**
     * Both thing-name views open the thing screen with the same thing ID, whichever line the name
     * was placed on.
     */
    public void onClick_thingName(View v) {
        Intent i = new Intent(GlobalVariable.getActivity(), Thing2Activity.class);
        i.putExtra("thingID", post.getThing().getThingID());
        GlobalVariable.getActivity().startActivity(i);
    }

    public void onClick_thingNameBelow(View v) {
        Intent i = new Intent(GlobalVariable.getActivity(), Thing2Activity.class);
        i.putExtra("thingID", post.getThing().getThingID());
        GlobalVariable.getActivity().startActivity(i);
    }

    public void onClick_relike(View v) {

        // Popup with type 4100 in friend-post or single-post mode; otherwise a TOLIKE message with
        // the row position.
        if (isInvokeByFriendPost) {
            createPopupWindow((short) 4100, v);
        } else {
            Message message = new Message();
            message.what = TOLIKE;
            message.arg1 = pos;
            outHandler.sendMessage(message);
        }
    }

    public void setParentView(View v) {
        this.parentView = v;
    }

    /**
     * Builds the like/hate popup for this post and shows it at the top of parentView. Any
     * exception, such as parentView not being set, is printed, and then no popup is shown and the
     * flag stays unchanged.
     */
    private void createPopupWindow(short type, View v) {
        try {
            String content;
            if (post.getContent() != null) {
                content = post.getContent();
            } else {
                content = "";
            }
            // Quotes the original post after its publisher: for publisher "ann" and content "nice"
            // this gives "//@ann nice"; if there is no content it gives "//@ann ".
            String atContent = "//" + "@" + post.getPublisher().getUserName()
                    + " " + content;

            ToLikeHateView view = new ToLikeHateView(
                    GlobalVariable.getActivity(), hanlder, null, type);

            int id = post.getID();
            TinyThing originThing = post.getThing();
            String originThingName = originThing.getThingName();

            view.initData(type, id, originThingName, atContent);

            popupWindow = new PopupWindow(view.getView(),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupWindow.setFocusable(true);
            // The popup takes focus and the parent gives it up, so input goes to the popup while
            // it is open.
            parentView.setFocusable(false);
            popupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);

            // Set only after showAtLocation returns, so a failed show leaves the flag false.
            isPopupWindowOpen = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick_rehate(View v) {
        // Same as onClick_relike, but with popup type 4200 and message code TOHATE.
        if (isInvokeByFriendPost) {
            createPopupWindow((short) 4200, v);
        } else {
            Message message = new Message();
            message.what = TOHATE;
            message.arg1 = pos;
            outHandler.sendMessage(message);
        }
    }

    /**
     * Must be called in single-post mode before the reply view can be tapped.
     */
    public void setOnePostView(OnePostVieww onePostVieww) {
        this.onePostVieww = onePostVieww;
    }

}
