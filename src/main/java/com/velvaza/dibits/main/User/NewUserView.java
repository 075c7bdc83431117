/*
 * Builds a user profile screen from inflated layouts and fills it from background server calls.
 * setUserId drives everything: it builds the header, sets up the feed and event areas, and starts
 * the head-data load. When the head data arrives, the feed load starts and the header is filled.
 * Image loading is deferred through the shared handler, which also reloads the feed on request.
 * The follow button and the two header tabs change the cached head data and the visibility of the
 * feed and event areas.
 */
package com.velvaza.dibits.main.User;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.FollowerFriendActivity;
import com.velvaza.dibits.main.MeActivity;
import com.velvaza.dibits.main.MoreActivity;
import com.velvaza.dibits.main.post.PostBugItem;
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
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The view object itself draws nothing here; the content built by this class lives in tableView,
 * and everything below fills that inflated tree.
 */
public class NewUserView extends View{

	private View header;
	private TableRow headerRow;
	
	private int userId;
	
	/**
	 * When true, the follow button opens MoreActivity and gets a fixed background instead of
	 * showing follow state.
	 */
	private boolean isIBar = false;
	
	private ImageView backButton;
	private TextView userName,fansCount,followCount;
	private SmartImageView userIcon,headBg;
	private Button showHouse,likeHateWall,followButton;
	private LinearLayout selectTab,haveView,wantView,eventView,feedView;
	private LinearLayout followLayout;
	
	/**
	 * Stays null until LoadingHeadAPI succeeds, and also when userId is not positive; follow
	 * clicks and the extras in toShowUserAllPost are skipped while it is null.
	 */
	private UserHomeHead headData;
	private UserFallView fallView;
	private UserExhibitionHall zlgData;
	private ArrayList<PostWithReply> userFeedData;
	private LinearLayout toShowUserAllPostBtnView;
	private Button toShowUserAllPostBtn;
	
	private Context context;
	
	public View tableView;
	
	private List<UserLikeTag> likehateWallData;
	
	/**
	 * Message codes for handler, kept distinct from the 1111 code that handler also accepts.
	 */
	public final static int SHOW_ICON=-1111;
	public final static int SHOW_PHOTOS=-1000;
	
	/**
	 * The layout is inflated through the activity held in GlobalVariable, not through context2, so
	 * that activity must be set before construction.
	 */
	public NewUserView(Context context2) {
		super(context2);
		context=context2;
		tableView = GlobalVariable.getActivity().getLayoutInflater().inflate(R.layout.new_user_view, null);
	}
	
	public NewUserView(Context context, boolean isb) {
		this(context);
		isIBar=isb;
	}
	
	/**
	 * The order matters: initHead and initZlg create the views that the async callbacks write
	 * into, so both must run before LoadingHeadAPI can finish. Calling this again replaces the
	 * header and rebuilds the event area for the new id.
	 */
	public void setUserId(int id){
		userId = id;
		initHead();
		initZlg();
		new LoadingHeadAPI().execute();
	}
	
	private void initHead(){
		headerRow = (TableRow) tableView.findViewById(R.id.headerRow);
        header = GlobalVariable.getActivity().getLayoutInflater().inflate(R.layout.userprofile_header, null);
        header.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        // Clearing the row first keeps a single header when setUserId runs more than once.
        headerRow.removeAllViews();
        headerRow.addView(header);
        // From here on, context is the header's context, which HaveWantPhoto and OneEvent use to
        // create their children.
        context=header.getContext();

        selectTab=(LinearLayout)header.findViewById(R.id.select_tab);
        
        headBg=(SmartImageView)header.findViewById(R.id.userprofile_head_bg);
        backButton=(ImageView)header.findViewById(R.id.userprofile_head_back);
        // The cast assumes the header was inflated by an Activity, which holds because it comes
        // from GlobalVariable's activity.
        backButton.setOnClickListener(new View.OnClickListener() {  
        	  public void onClick(View v) {
        		  ((Activity)header.getContext()).finish();
        	  }  
        });
        
        followLayout=(LinearLayout)header.findViewById(R.id.followLayout);
        fansCount=(TextView)header.findViewById(R.id.userprofile_head_fans);
        followCount=(TextView)header.findViewById(R.id.userprofile_head_follower);
        followLayout.setOnClickListener(new View.OnClickListener() {  
      	  public void onClick(View v) {
      		  toFansAcitivity();
      	  }  
        });
        
        followButton=(Button)header.findViewById(R.id.userprofile_head_follow_button);
        // Three outcomes: with isIBar it opens MoreActivity; otherwise, once headData has loaded,
        // it unfollows if already following and follows if not. Before headData loads, a click
        // does nothing.
        followButton.setOnClickListener(new View.OnClickListener() {  
        	  public void onClick(View v) {
        		  if(isIBar){//user.ibar more 
        			  Intent intent=new Intent(getContext(),MoreActivity.class);
        			   GlobalVariable.getActivity().startActivity(intent);
        		  }
        		  else if(headData!=null){
        			  if(headData.getFollowing()){
        				  new DeleteFollowAPI().execute();
        			  }else{
        				  new FollowAPI().execute();
        			  }
        		  }
        	  }  
          });
        
        // Uses exact class equality, so only a MeActivity host hides the back button; any other
        // activity class shows it.
        if(((Activity)header.getContext()).getClass().equals(MeActivity.class)){
        	backButton.setVisibility(View.GONE);
        }else{
    		backButton.setVisibility(View.VISIBLE);
    	}
        
        
        userName=(TextView)header.findViewById(R.id.userprofile_head_username);
        userIcon=(SmartImageView)header.findViewById(R.id.userprofile_head_usericon);
        userIcon.setOnClickListener(new View.OnClickListener() {  
      	  public void onClick(View v) {
      		Intent intent = new Intent(GlobalVariable.getActivity(), UserDetailActivity.class);
			intent.putExtra("userId", userId);
			intent.putExtra("edit", false);
			GlobalVariable.getActivity().startActivity(intent);
      	  }  
        });
        
        likeHateWall=(Button)header.findViewById(R.id.userprofile_likehatewall);
        showHouse=(Button)header.findViewById(R.id.userprofile_showhouse);
        // The two tab handlers mirror each other: this one shows the feed and hides the event area
        // holding the waterfall. Each tab makes itself unclickable while selected, so the active
        // tab cannot be tapped again.
        showHouse.setOnClickListener(new View.OnClickListener() {  
      	  public void onClick(View v) {
      		  fallView.waterfallView.hideAll();
      		  showHouse.setSelected(true);
      		  likeHateWall.setSelected(false);
      		  showHouse.setClickable(false);
      		  likeHateWall.setClickable(true);
      		  eventView.setVisibility(View.GONE);
      		  feedView.setVisibility(View.VISIBLE);
      		  selectTab.setBackgroundResource(R.drawable.new_userprofile_head_tab_bg);
      	  }  
        });
        likeHateWall.setOnClickListener(new View.OnClickListener() {  
        	  public void onClick(View v) {
        		  fallView.waterfallView.showAll();
        		  showHouse.setSelected(false);
        		  likeHateWall.setSelected(true);
        		  showHouse.setClickable(true);
        		  likeHateWall.setClickable(false);
        		  feedView.setVisibility(View.GONE);
        		  eventView.setVisibility(View.VISIBLE);
              	  
        		  selectTab.setBackgroundResource(R.drawable.new_userprofile_head_tab_bg2);
        	  }  
          });
		
	}
	
	private void toFansAcitivity() {
		Intent followIntent = new Intent(GlobalVariable.getActivity(), FollowerFriendActivity.class);
        followIntent.putExtra("userID", userId);
		GlobalVariable.getActivity().startActivity(followIntent);
		
	}

	/**
	 * The waterfall built from userId goes into eventView, replacing anything already there. The
	 * event area starts hidden so the feed is the first thing shown.
	 */
	private void initZlg(){
		//user zlg
				haveView=(LinearLayout)tableView.findViewById(R.id.have_layout);
				wantView=(LinearLayout)tableView.findViewById(R.id.want_layout);
				eventView=(LinearLayout)tableView.findViewById(R.id.event_layout);
				feedView=(LinearLayout)tableView.findViewById(R.id.feed_layout);
				feedView.setBackgroundResource(R.color.yellow_body_bg_for_all);
				
				fallView=new UserFallView(GlobalVariable.getActivity(), userId);
				
				eventView.removeAllViews();
				eventView.addView(fallView.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
				
				eventView.setVisibility(View.GONE);
				feedView.setVisibility(View.VISIBLE);
				
	}
	
	/**
	 * Fetches the header data for userId as seen by the current user. Any failure is only printed,
	 * leaving headData as it was, and onPostExecute still calls setHeadData.
	 */
	private class LoadingHeadAPI extends AsyncTask<Void, Boolean, Void>{

		@Override
        protected Void doInBackground(Void... arg0){
			try{
				if(userId>0){
					headData=UserAPI.getUserHomeHead(userId, UserAgent.getCurrentUser().getID());
				}
			}catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}

		
		protected void onPostExecute(Void unused){
			setHeadData();
		
		}
	}
	
	/**
	 * Starts the feed load whether or not the header fetch worked, so the feed appears even when
	 * headData is null. Follow button example: on your own profile it is hidden; on another user
	 * you follow it shows the cancel background; otherwise it shows the follow background.
	 */
	private void setHeadData(){
		
		new LoadingFeedAPI().execute();
		if(headData!=null){
			userName.setText(headData.getUserName());
			followCount.setText(headData.getFriendsCount().toString());
			fansCount.setText(headData.getFollowersCount().toString());
			
			headData.getUserID();
			
			headData.getBadgeOverview();
			
			headData.getFollow_me();
			
			headData.getFollowing();
			
			if(isIBar){
				followButton.setBackgroundResource(R.drawable.user_more_btn);
				followButton.setVisibility(View.VISIBLE);
			}else {
				if((userId!=UserAgent.getCurrentUser().getID())&&(headData.getFollowing())){
            		followButton.setBackgroundResource(R.drawable.follow_cancel);
	      		 }else{
	      			followButton.setBackgroundResource(R.drawable.new_btn_userprofile_head_followhim);
	      		 }
				if(userId==UserAgent.getCurrentUser().getID()){
					followButton.setVisibility(View.GONE);
				}else{
					followButton.setVisibility(View.VISIBLE);
				}
				
			}
			
			// Image loading goes through the handler, so it runs in a later main-thread pass after
			// the text fields are set.
			handler.sendEmptyMessage(SHOW_ICON);
		}
		
		
	}
	
	
	/**
	 * done is set only after deleteFriend returns without throwing. On failure, onPostExecute
	 * leaves both the cached flag and the button unchanged. The request sends the current user's
	 * id, email and password.
	 */
	private class DeleteFollowAPI extends AsyncTask<Void, Boolean, Void>{
		private boolean done = false;

		@Override
        protected Void doInBackground(Void... arg0){
			try{
				if(userId>0){
					UserRelationApi.deleteFriend(userId, UserAgent.getCurrentUser().getID(),UserAgent.getCurrentUser().getEmail(), UserAgent.getCurrentUser().getPWD());
					done = true;
				}
			}catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}

		
		protected void onPostExecute(Void unused){
			if(!done) return;
			headData.setFollowing(false);
			followButton.setBackgroundResource(R.drawable.new_btn_userprofile_head_followhim);
		}
	}

	/**
	 * Mirror of DeleteFollowAPI: only a successful addFriend call sets following to true and
	 * switches the button to the cancel background.
	 */
	private class FollowAPI extends AsyncTask<Void, Boolean, Void>{
		private boolean done = false;

		@Override
        protected Void doInBackground(Void... arg0){
			try{
				if(userId>0){
					UserRelationApi.addFriend(userId, UserAgent.getCurrentUser().getID(),UserAgent.getCurrentUser().getEmail(), UserAgent.getCurrentUser().getPWD());
					done = true;
				}
			}catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}

		
		protected void onPostExecute(Void unused){
			if(!done) return;
			headData.setFollowing(true);
			followButton.setBackgroundResource(R.drawable.follow_cancel);
		}
	}

	

/**
 * Loads the exhibition hall data for userId in the background, then hands it to setZlgData on the
 * main thread; failures leave zlgData unchanged.
 */
private class LoadingZlgAPI extends AsyncTask<Void, Boolean, Void>{

	@Override
    protected Void doInBackground(Void... arg0){
		try{
			if(userId>0){
				zlgData=UserAPI.getUserExhibitionHall(userId);
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	
	protected void onPostExecute(Void unused){
		setZlgData();
	}
}

/**
 * Fetches the user's newsfeed and runs PostBugItem.format on it before returning, so that work
 * stays off the main thread.
 */
private class LoadingFeedAPI extends AsyncTask<Void, Boolean, Void>{

	@Override
    protected Void doInBackground(Void... arg0){
		try{
			if(userId>0){
				// The cast gives null a static type so the call resolves to the parameter taking a
				// Timestamp. The 3 passed here matches the size threshold checked in setFeedData.
				userFeedData=UserPostsApi.getUserNewsfeed(userId, UserAgent.getCurrentUser().getID(), (java.sql.Timestamp) null, 3);
				PostBugItem.format(GlobalVariable.getActivity(), userFeedData);
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	
	protected void onPostExecute(Void unused){
		setFeedData();
	}
}

/**
 * Appends one tile per entry to the have, want and event areas without clearing them first. The
 * event tiles go after the waterfall that initZlg already placed in eventView.
 */
private void setZlgData(){
	if(zlgData!=null){
		for(PostOverview p:zlgData.getHaveOverview()){
			HaveWantPhoto have=new HaveWantPhoto(context);
			have.setData(p.getThingName(),p.getPhotoURL());
			haveView.addView(have);
		}
		for(PostOverview p:zlgData.getWantOverview()){
			HaveWantPhoto have=new HaveWantPhoto(context);
			have.setData(p.getThingName(),p.getPhotoURL());
			wantView.addView(have);
		}
		for(EventOverview e:zlgData.getEventOverview()){
			OneEvent oneE=new OneEvent(context);
			oneE.setData(e.getEventName(), e.getPostPhotoURL(), e.getPostText(), e.getUserPhotoURL());
			eventView.addView(oneE);
		}
	}
}

/**
 * Replaces the feed contents with one PostBugItem per post. A post that fails to inflate or bind
 * is printed and skipped, so the others still appear. Example: 3 posts give 3 items plus the
 * all-posts button; 2 posts give 2 items and no button.
 */
private void setFeedData(){
	if(userFeedData!=null){
		feedView.removeAllViews();
   	 	for(PostWithReply p:userFeedData){
   		 try{
   			 PostBugItem item = (PostBugItem)GlobalVariable.getActivity().getLayoutInflater().inflate(R.layout.post_bug_view_item, null);
          		
          		// Each item gets this view's handler, whose 1111 case reloads the feed.
          		item.setPostBugItem(GlobalVariable.getActivity(),handler);
          		item.setFromWo(true);
          		item.initData(p,0,false);
        	    
           	 	 feedView.addView(item);
   		 }catch (Throwable e) {
	           e.printStackTrace();
	       }
		}
   	 	Log.e("woula", "userFeedData: "+userFeedData.size());
   	 	
		if(userFeedData.size()>=3){
   		//user all post
			toShowUserAllPostBtnView=new LinearLayout(getContext());
			toShowUserAllPostBtnView.setBackgroundResource(R.color.yellow_body_bg_for_all);	
			
			toShowUserAllPostBtn=new Button(getContext());
			toShowUserAllPostBtn.setBackgroundResource(R.drawable.user_show_all_post);
			toShowUserAllPostBtn.setText("查看所有分享");
			toShowUserAllPostBtn.setTextColor(Color.parseColor("#88817A"));
			toShowUserAllPostBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toShowUserAllPost();
				}
			});
			// Raw ints in LayoutParams are pixels: the button is 57px tall with 48px side margins
			// and 6px top and bottom margins.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 57);
			params.gravity = Gravity.CENTER;
	        params.setMargins(48, 6, 48, 6);
	
			toShowUserAllPostBtnView.addView(toShowUserAllPostBtn,params);
			
			LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			feedView.addView(toShowUserAllPostBtnView,viewParams);
			
		}
   	 	// Sent only after all items are attached, so showPhoto finds every PostBugItem in
   	 	// feedView.
   	 	handler.sendEmptyMessage(SHOW_PHOTOS);
	}
}

/**
 * Logs an analytics event and opens the all-posts screen. The name, photo and counts are added
 * only when headData has loaded, so that screen gets just the UserID otherwise.
 */
public void toShowUserAllPost(){
	MobclickAgent.onEvent(context, "User", "show_user_all_post");
	Intent intent=new Intent(getContext(),UserAllPostActivity.class);
	intent.putExtra("UserID",userId);
	if(headData!=null){
		intent.putExtra("UserName",headData.getUserName());
		intent.putExtra("PhotoURL",headData.getPhotoURL());
		intent.putExtra("FriendsCount",headData.getFriendsCount());
		intent.putExtra("FFollowersCount",headData.getFollowersCount());
	}
	GlobalVariable.getActivity().startActivity(intent);
}

/**
 * Lays out children by absolute pixel margins from the left. The 130px event photo at left 10 ends
 * at 140, the 30px avatar starts at 150, the event title starts at 190, and the post text sits
 * under them at left 150, top 45.
 */
private class OneEvent extends FrameLayout{
	
	public OneEvent(Context c){
		super(c);
		LayoutParams fl=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(fl);
	}

	public void setData(String eventName, String photoUrl, String c, String userPhotoUrl) {
		SmartImageView eventPhoto=new SmartImageView(context);
		eventPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		eventPhoto.setImageUrl(photoUrl,R.drawable.thing_photo_over_default);
		FrameLayout.LayoutParams fl=new FrameLayout.LayoutParams(130, 130);
		fl.gravity=Gravity.LEFT;
		fl.setMargins(10, 10, 10, 10);
		this.addView(eventPhoto, fl);
		
		SmartImageView userPhoto=new SmartImageView(context);
		userPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		userPhoto.setImageUrl(userPhotoUrl,R.drawable.thing_photo_over_default);
		FrameLayout.LayoutParams fl1=new FrameLayout.LayoutParams(30, 30);
		fl1.gravity=Gravity.LEFT;
		fl1.setMargins(150, 10, 10, 10);
		this.addView(userPhoto, fl1);
		
		TextView event=new TextView(context);
		event.setText("参加了活动#"+eventName+"#");
		event.setTextColor(Color.RED);
		FrameLayout.LayoutParams fl2=new FrameLayout.LayoutParams(160, 30);
		fl2.gravity=Gravity.LEFT;
		fl2.setMargins(190, 10, 10, 10);
		this.addView(event, fl2);
		
		TextView content =new TextView(context);
		content.setText(c);
		content.setTextColor(Color.WHITE);
		FrameLayout.LayoutParams fl3=new FrameLayout.LayoutParams(200, LayoutParams.WRAP_CONTENT);
		fl3.setMargins(150, 45, 10, 10);
		fl3.gravity=Gravity.LEFT;
		this.addView(content, fl3);
	}
	
}

/**
 * Stacks its layers in add order, so later views draw on top: a 250x170 frame, the 234x154 photo,
 * the overlay, then the caption. The photo and overlay are 16px narrower and shorter than the
 * frame.
 */
private class HaveWantPhoto extends FrameLayout{

	public HaveWantPhoto(Context context) {
		super(context);
		
	}

	public void setData(String content, String bg) {
		ImageView imageBg1=new ImageView(context);
		imageBg1.setImageResource(R.drawable.havewant_bg_userpage);
		imageBg1.setScaleType(ImageView.ScaleType.FIT_XY);
		android.widget.FrameLayout.LayoutParams fp1=new FrameLayout.LayoutParams(250,170);
		addView(imageBg1,fp1);
		
		SmartImageView imageBg=new SmartImageView(context);
		imageBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageBg.setImageUrl(bg,R.drawable.thing_photo_over_default);
		android.widget.FrameLayout.LayoutParams fp=new FrameLayout.LayoutParams(234,154);
		fp.setMargins(5,3,5,5);
		fp.gravity=Gravity.CENTER;
		addView(imageBg,fp);
		
		ImageView imageBg2=new ImageView(context);
		imageBg2.setImageResource(R.drawable.havewant_up_userpage);
		imageBg2.setScaleType(ImageView.ScaleType.FIT_XY);
		android.widget.FrameLayout.LayoutParams fp2=new FrameLayout.LayoutParams(234,154);
		fp2.gravity=Gravity.CENTER;
		fp2.setMargins(5,3,5,5);
		addView(imageBg2,fp2);
		
		TextView contentView=new TextView(context);
		contentView.setText(content);
		contentView.setTextColor(Color.WHITE);
		// The black shadow keeps the white caption readable over light photos.
		contentView.setShadowLayer(2, 0, 1, Color.BLACK);
		android.widget.FrameLayout.LayoutParams fp3=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fp3.setMargins(10, 0, 0, 10);
		fp3.gravity=Gravity.BOTTOM;
		addView(contentView,fp3);
	}
}

public ArrayList<NewsFriendsPost> list=new ArrayList<NewsFriendsPost>();

public class PersonalListAdapter extends BaseAdapter {

	public PersonalListAdapter() {
	}

	public int getCount() {
		return 0;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	

}

/**
 * Created when the field is initialized, so it handles messages on the thread that constructs the
 * view. 1111 reloads the feed, SHOW_PHOTOS loads the feed images, and SHOW_ICON loads the avatar
 * and header background.
 */
public Handler handler=new Handler(){  
	public void handleMessage(Message msg) {  
		switch(msg.what){
		case 1111:
			new LoadingFeedAPI().execute();
			break;
		case SHOW_PHOTOS:
        	 showPhoto();
        	 break;
        case SHOW_ICON:
        	// setHeadData sends SHOW_ICON only when headData is non-null.
        	userIcon.setImageUrl(headData.getPhotoURL(),R.drawable.user_avatar_normal);
        	headBg.setImageUrl(headData.getBgPhotoURL(),R.drawable.default_thing640);
        	break;
		}
	}
};



/**
 * Walks feedView's direct children and loads photos only for PostBugItem instances, so the
 * all-posts button container is skipped.
 */
private void showPhoto() {
	int count=feedView.getChildCount();
	for(int i=0;i<count;i++){
		Class<PostBugItem> c = PostBugItem.class;
		View v=feedView.getChildAt(i);
		if(c.isInstance(v)){
			PostBugItem item=(PostBugItem)v;
			item.showPhoto(item.post);
		}
	}
	
}
}
