/*
 * Builds a user profile screen inside an inflated table layout. setUserId wires up the header
 * controls, finds the four section containers and starts a background load of the header data.
 * When that load finishes on the UI thread, the header is filled and two more background loads
 * start: one for the have, want and event sections and one for the feed. Each of these fills its
 * containers when done. Loaded data lives in fields that are written by the background step and
 * read in onPostExecute, while taps start activities through the global activity or run the follow
 * task.
 */
package com.velvaza.dibits;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.velvaza.dibits.cache.IconCache;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.FollowerFriendActivity;
import com.velvaza.dibits.main.MeActivity;
import com.velvaza.dibits.main.User.SmartListViewItem;
import com.velvaza.dibits.main.User.UserDetailActivity;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.api.user.UserPostsApi;
import com.velvaza.dibits2.client.api.user.UserRelationApi;
import com.velvaza.dibits2.client.entity.event.EventOverview;
import com.velvaza.dibits2.client.entity.post.NewsFriendsPost;
import com.velvaza.dibits2.client.entity.post.PostOverview;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.entity.user.UserExhibitionHall;
import com.velvaza.dibits2.client.entity.user.UserHomeHead;
import com.velvaza.dibits2.client.entity.user.UserLikeTag;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class NewUserView extends View{

	/**
	 * Root of the inflated layout; every container and the header row in this class are looked up
	 * inside it.
	 */
	public View tableView;
		
	private TableRow headerRow;
	private View header;
	/**
	 * Context of the inflated header, set in initHead; the nested tile classes build their
	 * children with it, so setZlgData must not run before initHead has set it.
	 */
	private Context context;
	private LinearLayout haveView;
	private LinearLayout wantView;
	private LinearLayout eventView;
	private LinearLayout feedView;

	private ImageView headBg;
	private ImageView userIcon;
	private TextView userName;
	private Button followButton;
	private Button likeHateWall;
	private Button showHouse;
	private TextView followCount;
	private TextView fansCount;
	private ImageView backButton;

	/**
	 * Results of the background loads; they stay null when userId is not positive or the call
	 * throws, and the matching set method then adds nothing.
	 */
	private UserHomeHead headData;
	private UserExhibitionHall zlgData;
	private ArrayList<PostWithReply> userFeedData;
	private List<UserLikeTag> likehateWallData;
	
	private int userId;
	private Bitmap iconBitmap;
	
	/**
	 * Inflates with the globally held activity's inflater and no parent, so the layout root's own
	 * params are not applied until tableView is attached somewhere.
	 */
	public NewUserView(Context _context) {
		super(_context);
		tableView = GlobalVariable.getActivity().getLayoutInflater().inflate(R.layout.new_user_view,null);
	}
	
	/**
	 * userId is stored first because initHead compares it with the current user to decide on the
	 * follow button, and the views must be found before the head task's callback fills them.
	 */
	public void setUserId(int _id)
	{
		userId = _id;
		initHead();
		initZlg();
		(new LoadingHeadAPI()).execute();
	}
	
	private void initHead()
	{
		headerRow = (TableRow)tableView.findViewById(R.id.headerRow);
	    header = GlobalVariable.getActivity().getLayoutInflater().inflate(R.layout.userprofile_header, null);
	    // The header was inflated without a parent, so it needs explicit TableRow params before it
	    // goes into the row.
	    header.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    headerRow.addView(header);
	    context = header.getContext();
	    
	    headBg = (ImageView) header.findViewById(R.id.userprofile_head_bg);
	    backButton = (ImageView)header.findViewById(R.id.userprofile_head_back);
	    // Back closes whichever activity hosts the header.
	    backButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				((Activity)header.getContext()).finish();
			}});
	    
	    fansCount = (TextView)header.findViewById(R.id.userprofile_head_fans);
	    followCount = (TextView)header.findViewById(R.id.userprofile_head_follower);
	    // Both count labels open the same follower list for this profile, passing the id under the
	    // extra name userID.
	    fansCount.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				toFansAcitivity();
			}});
	    followCount.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				toFansAcitivity();
			}});
	    followButton = (Button)header.findViewById(R.id.userprofile_head_follow_button);
	    // Viewing your own profile hides follow; any other id, including 0, shows it.
	    if(userId == UserAgent.getCurrentUser().getID())
	    {
	    	followButton.setVisibility(GONE);
	    }else{
	    	followButton.setVisibility(VISIBLE);
	    }
	    followButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Log.d("debug", "ddddddddddddddddd");
				(new AddFriendsAPI()).execute();
			}});
	    
	    // Exact class comparison: the back arrow is hidden only when the host is MeActivity
	    // itself, not a subclass.
	    if(MeActivity.class.equals(((Activity)header.getContext()).getClass()))
	    	backButton.setVisibility(GONE);
    	else
    		backButton.setVisibility(VISIBLE);
	    
	    userName = (TextView)header.findViewById(R.id.userprofile_head_username); 
        
	    userIcon = (ImageView) header.findViewById(R.id.userprofile_head_usericon);
        userIcon.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Log.d("debug", "ddddddddddddddddd");
				// Opens the detail screen for this profile with editing turned off.
				Intent intent = new Intent(GlobalVariable.getActivity(),UserDetailActivity.class);
				intent.putExtra("userId",userId);
				intent.putExtra("edit",false);
				GlobalVariable.getActivity().startActivity(intent);
			}});
        
		likeHateWall = (Button) header.findViewById(R.id.userprofile_likehatewall);
		showHouse = (Button) header.findViewById(R.id.userprofile_showhouse);
	    // The two tab buttons toggle so that only the one not selected stays clickable; the shown
	    // listeners change nothing else.
	    showHouse.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				showHouse.setClickable(false);
				likeHateWall.setClickable(true);
			}});
        
        likeHateWall.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				showHouse.setClickable(true);
				likeHateWall.setClickable(false);
			}});
        
	}
	
	private void toFansAcitivity()
	{
		Intent intent = new Intent(GlobalVariable.getActivity(),FollowerFriendActivity.class);
		intent.putExtra("userID", userId);
		GlobalVariable.getActivity().startActivity(intent);
	}
	
	/**
	 * These containers receive the tiles and feed items that the set methods append.
	 */
	private void initZlg()
	{
		haveView = (LinearLayout)tableView.findViewById(R.id.have_layout);
		wantView = (LinearLayout)tableView.findViewById(R.id.want_layout);
		eventView = (LinearLayout)tableView.findViewById(R.id.event_layout);
		feedView = (LinearLayout)tableView.findViewById(R.id.feed_layout);
	}
	
	/**
	 * Called from the head task on the UI thread; it starts the section and feed loads before
	 * checking headData, so they run even when the head fetch failed, and their own null checks
	 * guard them.
	 */
	private void setHeadData()
	{
		(new LoadingZlgAPI()).execute();
		(new LoadingFeedAPI()).execute();
		
		if(headData != null)
    	{

			userName.setText(headData.getUserName());
			
			// The friends count goes into the follow label and the followers count into the fans
			// label.
			followCount.setText(headData.getFriendsCount().toString());
			fansCount.setText(headData.getFollowersCount().toString());
        	
        	headData.getUserID();
        	// The same cached bitmap serves as both the avatar and the header background.
        	iconBitmap = IconCache.getInstance().getBitmap(headData.getPhotoURL());
        	userIcon.setImageBitmap(iconBitmap);
        	headBg.setImageBitmap(iconBitmap);
        	
        	headData.getBadgeOverview();
        	headData.getFollow_me();
        	// A null following flag counts as not following, so the follow button stays as
        	// initHead left it.
        	if(Boolean.TRUE.equals(headData.getFollowing()))
        		afterFollow();
        	
    	}
	}
	
	/**
	 * Appends one tile per item to each container in list order; the containers are never cleared,
	 * so a second call adds a second set, and an empty list leaves its section empty.
	 */
	private void setZlgData()
	{
		if(zlgData != null)
    	{
			List<PostOverview> haveList = zlgData.getHaveOverview();
			for(PostOverview p : haveList)
			{
				HaveWantPhoto photo = new HaveWantPhoto(context);
				photo.setData(p.getThingName(), p.getPhotoURL());
				haveView.addView(photo);
			}
			
			List<PostOverview> wantList = zlgData.getWantOverview();
			for(PostOverview p : wantList)
			{
				HaveWantPhoto photo = new HaveWantPhoto(context);
				photo.setData(p.getThingName(), p.getPhotoURL());
				wantView.addView(photo);
			}
			
			List<EventOverview> eventList = zlgData.getEventOverview();
			for(EventOverview p : eventList)
			{
				OneEvent oneE = new OneEvent(context);
				oneE.setData(p.getEventName(), p.getPostPhotoURL(), p.getPostText(), p.getUserPhotoURL());
				eventView.addView(oneE);
			}
			
    	}
	}

	/**
	 * Converts each PostWithReply into a NewsFriendsPost by copying the constructor fields plus
	 * photo size, the four re-counts and location, then shows it in a freshly inflated list item.
	 */
	private void setFeedData()
	{
		if(userFeedData != null)
    	{
			for(PostWithReply p : userFeedData)
			{
				SmartListViewItem item = (SmartListViewItem)GlobalVariable.getActivity().getLayoutInflater().inflate(R.layout.smart_friend_post_reply,null);
				NewsFriendsPost post;
				try {
					post = new NewsFriendsPost(p.getDibitsID(), p.getType(), p.getPublisher(), p.getThing(), p.getEvent(), p.getContent(), p.getPhotoURL(),
							p.getReplyCount(), p.getPublished(), p.getUpdated(), p.getReplyOverview());				
					post.setPhotoWidth(p.getPhotoWidth());
					post.setPhotoHeight(p.getPhotoHeight());
					post.setReHate(p.getReHateCount());
					post.setReHave(p.getReHaveCount());
					post.setReLike(p.getReLikeCount());
					post.setReWant(p.getReWantCount());
					post.setLocation(p.getLocation());
					
					item.setData(post, null, false, 0);
					feedView.addView(item);
				} catch (DibitsExceptionC e) {
					e.printStackTrace();
				}
			}
			
    	}
	}
	
    /**
     * Stacked tile whose children are drawn in the order they are added: background, photo,
     * overlay, then the name.
     */
    private class HaveWantPhoto extends FrameLayout
    {    	
    	
    	public HaveWantPhoto(Context context) {
			super(context);
		}

		/**
		 * Each call adds four more children, so one call per tile gives one picture.
		 */
		public void setData(String _thingName,String _photo)
    	{
        	ImageView backImageView = new ImageView(context);
        	backImageView.setImageResource(R.drawable.havewant_bg_userpage);
        	backImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        	// The cast picks the copying constructor, which keeps the 250 by 170 size; all sizes
        	// here are raw pixels.
        	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((MarginLayoutParams) new FrameLayout.LayoutParams(250, 170));
        	this.addView(backImageView,params);
        	
        	SmartImageView photo = new SmartImageView(context);
        	photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        	photo.setImageUrl(_photo, R.drawable.thing_photo_over_default);
			params = new FrameLayout.LayoutParams((MarginLayoutParams) new FrameLayout.LayoutParams(234, 154));
			params.gravity = Gravity.CENTER;
			// The photo is 234 by 154 and centered with margins, so it sits inside the 250 by 170
			// frame; the overlay below uses the same box to cover it exactly.
			params.setMargins(5, 3, 5, 5);
        	this.addView(photo,params);
        	
    		ImageView upImageView = new ImageView(context);
    		upImageView.setImageResource(R.drawable.havewant_up_userpage);
    		upImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			params = new FrameLayout.LayoutParams((MarginLayoutParams) new FrameLayout.LayoutParams(234,154));
			params.gravity = Gravity.CENTER;
			params.setMargins(5, 3, 5, 5);
        	this.addView(upImageView,params);
        	
        	TextView thingName = new TextView(context);
        	thingName.setText(_thingName);
        	thingName.setTextColor(Color.WHITE);
        	thingName.setShadowLayer(2.0f, 0.f,1.0f, Color.BLACK);
        	params = new FrameLayout.LayoutParams((MarginLayoutParams) new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			// The white name with a black shadow sits at the bottom left, 10 pixels in from the
			// left and bottom.
			params.setMargins(10, 0, 0, 10);
			params.gravity = Gravity.BOTTOM;
        	this.addView(thingName,params);
    	}
    }
    
    /**
     * Event row laid out by left margins only: photo 130 square at 10, author icon 30 square at
     * 150 (10 + 130 + 10), title 160 by 30 at 190 (150 + 30 + 10), and content 200 wide at 150
     * with a top of 45, just below the 10 + 30 top row.
     */
    private class OneEvent extends FrameLayout
    {
    	public OneEvent(Context context) {
			super(context);
			this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

		public void setData(String _eventName, String _photoURL, String _content, String _authorPhotoURL)
    	{
    		SmartImageView photo = new SmartImageView(context);
    		photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
    		photo.setImageUrl(_photoURL,R.drawable.thing_photo_over_default);
    		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((MarginLayoutParams) new FrameLayout.LayoutParams(130, 130));
    		params.gravity = Gravity.LEFT;
    		params.setMargins(10, 10, 10, 10);
    		this.addView(photo, params);
    		
    		SmartImageView authorPhoto = new SmartImageView(context);
    		authorPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
    		authorPhoto.setImageUrl(_authorPhotoURL,R.drawable.thing_photo_over_default);
    		params = new FrameLayout.LayoutParams((MarginLayoutParams) new FrameLayout.LayoutParams(30, 30));
    		params.gravity = Gravity.LEFT;
    		params.setMargins(150, 10, 10, 10);
    		this.addView(authorPhoto,params);
    		
    		TextView eventTextView = new TextView(context);
    		// The event name is wrapped in # marks after a fixed prefix and drawn in red.
    		eventTextView.setText("参加了活动#" + _eventName +"#");
    		eventTextView.setTextColor(Color.RED);
    		params = new FrameLayout.LayoutParams((MarginLayoutParams) new FrameLayout.LayoutParams(160,30));
    		params.gravity = Gravity.LEFT;
    		params.setMargins(190, 10, 10, 10);
    		this.addView(eventTextView, params);
    		
    		TextView contentTextView = new TextView(context);
    		contentTextView.setText(_content);
    		contentTextView.setTextColor(Color.WHITE);
    		params = new FrameLayout.LayoutParams((MarginLayoutParams) new FrameLayout.LayoutParams(200,LayoutParams.WRAP_CONTENT));
    		params.setMargins(150, 45, 10, 10);
    		params.gravity = Gravity.LEFT;
    		this.addView(contentTextView,params);
    	}
    }
    
    /**
     * Sends the follow request with the current user's id, email and password. succeeded becomes
     * true only when addFriend returns without throwing, and only then does onPostExecute hide the
     * button.
     */
    private class AddFriendsAPI extends AsyncTask<Void, Boolean, Void>
    {    	
		private boolean succeeded = false;

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// A non-positive id skips the request, so succeeded stays false and the button is
				// left unchanged.
				if(userId>0)
				{
					UserRelationApi.addFriend(userId, 
							UserAgent.getCurrentUser().getID(), 
							UserAgent.getCurrentUser().getEmail(), 
							UserAgent.getCurrentUser().getPWD());
					succeeded = true;
				}
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
			}
			return null;
		}
		
		protected void onPostExecute(Void params) {
			if(succeeded)
				afterFollow();
		}
    }
    
    /**
     * Removal counterpart of the follow task; its callback resets the button image whether or not
     * the request ran or succeeded.
     */
    private class DeleteFriendsAPI extends AsyncTask<Void, Boolean, Void>
    {    	
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				if(userId>0)
				{
					UserRelationApi.deleteFriend(userId, 
							UserAgent.getCurrentUser().getID(), 
							UserAgent.getCurrentUser().getEmail(), 
							UserAgent.getCurrentUser().getPWD());
				}
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
			}
			return null;
		}
		
		protected void onPostExecute(Void params) {
			afterDeleteFollow();
		}
    }
	
    /**
     * First of the chained loads; its callback is what starts the other two.
     */
    private class LoadingHeadAPI extends AsyncTask<Void, Boolean, Void>
    {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				if(userId>0)
				{
					// Sends the viewer's id along with the profile id.
					headData = UserAPI.getUserHomeHead(userId, UserAgent.getCurrentUser().getID());
				}
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
			}
			return null;
		}
    	
		protected void onPostExecute(Void params) {
			setHeadData();
		}
    	
    }
    
    private class LoadingZlgAPI extends AsyncTask<Void, Boolean, Void>
    {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				if(userId>0)
				{
					zlgData = UserAPI.getUserExhibitionHall(userId);
				}
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
			}
			return null;
		}
    	
		protected void onPostExecute(Void params) {
			setZlgData();
		}
    	
    }
    
    private class LoadingFeedAPI extends AsyncTask<Void, Boolean, Void>
    {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				if(userId>0)
				{
					// The cast fixes the static type of the null timestamp argument; 3 is passed
					// as given.
					userFeedData = UserPostsApi.getUserNewsfeed(userId, UserAgent.getCurrentUser().getID(), (java.sql.Timestamp) null, 3);
				}
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
			}
			return null;
		}
    	
		protected void onPostExecute(Void params) {
			setFeedData();
		}
    	 
    }
    
    /**
     * Hides the follow button and also swaps its image, so if it is shown again it carries the
     * cancel image.
     */
    private void afterFollow()
    {
    	followButton.setVisibility(GONE);
        followButton.setBackgroundResource(R.drawable.follow_cancel);
    }
    
    /**
     * Only the image changes here; visibility stays as it was.
     */
    private void afterDeleteFollow()
    {
    	followButton.setBackgroundResource(R.drawable.follow_him);
    }
}
