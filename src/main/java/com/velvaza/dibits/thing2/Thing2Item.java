/*
 * Renders one post as a list row: its photo, the publisher's avatar, the body text, time,
 * location, a buy-link count, a want count, and up to three reply previews. The usual order is:
 * format first sets each post's display height from its photo's aspect ratio. Then getItemFromXML
 * inflates the layout, initData binds the child views and fills them from the post, and
 * setApiWanting sets the want button's state. A single click listener, given by the caller, is
 * shared by the buttons, which tell it apart through the tags initData sets. Names and pattern
 * matches in the text become TextClickSpans, which either open a user page or send a message to
 * the handler given through setHandler.
 */
package com.velvaza.dibits.thing2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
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
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits.main.post.PostBugItem;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.entity.post.reply.Reply;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class Thing2Item extends RelativeLayout{
	private Activity activity;
	/**
	 * Stored as the tag of the link and want buttons, so the shared click listener can tell which
	 * row was tapped.
	 */
	public int index;
	/**
	 * The post being shown; showAll and setApiWanting read it again later, so initData must have
	 * run first.
	 */
	private PostWithReply vo;
	private SmartImageView postPhoto,thing2_user;
	private View locationIcon;
	private TextView timeText,locationText,thing2_button_link,contentText;
	private TextView thing2_button_want,postForReplyShowAll;
	private ProgressBar wantApiProgressBar;
	private View.OnClickListener clickListener;

	/**
	 * Three fixed reply slots (avatar, tap target, text); replies past the third are never shown.
	 */
	private SmartImageView replyUserPhoto1;
	private View replyUserPhotoBtn1;
	private TextView postReplyText1;	
	private SmartImageView replyUserPhoto2;
	private View replyUserPhotoBtn2;
	private TextView postReplyText2;
	private SmartImageView replyUserPhoto3;
	private View replyUserPhotoBtn3;
	private TextView postReplyText3;
	
	
	/**
	 * Receives what=2 messages carrying a matched name from a type-2 TextClickSpan; while it is
	 * null those taps do nothing.
	 */
	private Handler handler;
	
	/**
	 * Base text color for the post body, passed to formatContentText.
	 */
	private static final int color=Color.parseColor("#746060");
	
	public Thing2Item(Context context) {
		super(context);
	}

	/**
	 * Used by layout inflation; the view fields stay null until initData looks them up.
	 */
	public Thing2Item(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	public Thing2Item(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
	}

	/**
	 * Must be called after inflation so findViewById can reach the children. Any exception, such
	 * as a null publisher, is caught and the rest of the row is left unfilled.
	 */
	public void initData(Activity activity,int index,PostWithReply vo,View.OnClickListener clickListener){
		try {
			this.activity=activity;
			this.index=index;
			this.vo=vo;
			this.clickListener=clickListener;
			
			View hitOnePost = findViewById(R.id.hitOnePost);
			hitOnePost.setTag(vo.getID());
			hitOnePost.setOnClickListener(clickListener);
			postPhoto = (SmartImageView) findViewById(R.id.postPhoto);
			postPhoto.setOnClickListener(clickListener);
			
			thing2_user = (SmartImageView) findViewById(R.id.thing2_user);
			thing2_user.setOnClickListener(clickListener);
			// The publisher's ID is the avatar's tag, so the listener knows whose profile to open.
			thing2_user.setTag(vo.getPublisher().getID());
			contentText = (TextView) findViewById(R.id.contentText);
			// LinkMovementMethod is what lets the ClickableSpans in this text receive taps; the
			// reply texts below need it for the same reason.
			contentText.setMovementMethod(LinkMovementMethod.getInstance());
			timeText = (TextView) findViewById(R.id.timeText);
			locationIcon = findViewById(R.id.locationIcon);
			locationText = (TextView) findViewById(R.id.locationText);
			
			View thing2_button_add = findViewById(R.id.thing2_button_add);
			thing2_button_add.setTag(vo.getID());
			thing2_button_add.setOnClickListener(clickListener);
			thing2_button_link = (TextView) findViewById(R.id.thing2_button_link);
			thing2_button_link.setOnClickListener(clickListener);
			thing2_button_link.setShadowLayer(1, 1, 1, Color.WHITE);
			thing2_button_link.setTag(Integer.valueOf(index));
			thing2_button_want = (TextView) findViewById(R.id.thing2_button_want);			
			thing2_button_want.setOnClickListener(clickListener);
			thing2_button_want.setShadowLayer(3, 1, 3, Color.WHITE);
			thing2_button_want.setTag(Integer.valueOf(index));
			wantApiProgressBar = (ProgressBar) findViewById(R.id.wantApiProgressBar);
			// Hidden by default here; setApiWanting, which getItemFromXML calls next, decides the
			// final state.
			wantApiProgressBar.setVisibility(View.GONE);
			
			postForReplyShowAll = (TextView)findViewById(R.id.postForReplyShowAll);
			
			replyUserPhoto1 = (SmartImageView) findViewById(R.id.replyUserPhoto1);			
			replyUserPhoto2 = (SmartImageView) findViewById(R.id.replyUserPhoto2);
			replyUserPhoto3 = (SmartImageView) findViewById(R.id.replyUserPhoto3);
			
			replyUserPhotoBtn1 = findViewById(R.id.replyUserPhotoBtn1);
			replyUserPhotoBtn2 = findViewById(R.id.replyUserPhotoBtn2);
			replyUserPhotoBtn3 = findViewById(R.id.replyUserPhotoBtn3);
			replyUserPhotoBtn1.setOnClickListener(clickListener);
			replyUserPhotoBtn2.setOnClickListener(clickListener);
			replyUserPhotoBtn3.setOnClickListener(clickListener);
			
			postReplyText1 = (TextView) findViewById(R.id.postReplyText1);
			postReplyText2 = (TextView) findViewById(R.id.postReplyText2);
			postReplyText3 = (TextView) findViewById(R.id.postReplyText3);
			
			postReplyText1.setMovementMethod(LinkMovementMethod.getInstance());
			postReplyText2.setMovementMethod(LinkMovementMethod.getInstance());
			postReplyText3.setMovementMethod(LinkMovementMethod.getInstance());	
			
			
			// Both fill methods use the fields looked up above, so they must stay after every
			// findViewById call.
			setPostPostAndText();		
			setPostReplyText(vo);
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops the photo bitmap, for example while the row is off screen. showAll loads it again from
	 * the post's URL.
	 */
	public void hideAll(){
		try {
			postPhoto.setImageBitmap(null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void showAll(){
		try {
			// The default drawable is passed in case the image at the URL cannot be shown.
			postPhoto.setImageUrl(vo.getPhotoURL(), Integer.valueOf(R.drawable.to_follower_friend_photo_default));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the post's own fields. The photo height comes from getHeightForShow, so format should
	 * have run on this post beforehand.
	 */
	private void setPostPostAndText(){
		try {
			LayoutParams params= (LayoutParams)postPhoto.getLayoutParams();
			params.height = vo.getHeightForShow();
			postPhoto.setLayoutParams(params);
			
			// If there is no text, the view is collapsed to height 0 rather than set to GONE, so
			// it keeps its place in the RelativeLayout.
			if(vo.getContent()!=null&&vo.getContent().length()>0){
				SpannableStringBuilder span = new SpannableStringBuilder();
				span.append(vo.getContent());			
				// The start index is 0 because the body text is the whole builder.
				formatContentText(span,0, vo.getContent(), color);
				
				contentText.setText(span);
			}else{
				LayoutParams params1= (LayoutParams)contentText.getLayoutParams();
				params1.height = 0;
				contentText.setLayoutParams(params1);
			}
					
			postPhoto.setImageUrl(vo.getPhotoURL(), Integer.valueOf(R.drawable.to_follower_friend_photo_default));
			thing2_user.setImageUrl(vo.getPublisher().getPhotoURL(), Integer.valueOf(R.drawable.to_follower_friend_photo_default));
			// Formatted with the device's default locale.
			timeText.setText(vo.getPublished().toLocaleString());
			// A null or empty location hides both the icon and the text.
			if(vo.getLocation()!=null&&vo.getLocation().length()>0){
				locationText.setText(vo.getLocation());
			}else{
				locationIcon.setVisibility(View.GONE);
				locationText.setVisibility(View.GONE);
			}
			
			if(vo.getBuyLinks()!=null&&vo.getBuyLinks().size()>0 ){
				// Shows the number of buy links followed by a fixed label; the listener gets the
				// index tag to look the links up.
				thing2_button_link.setText(vo.getBuyLinks().size()+"个购买连接");
			}else{
				thing2_button_link.setVisibility(View.GONE);
			}
			
			// A null or negative count is shown as 0; for example -1 shows as "0".
			int want=0;
			if(vo.getReWantCount()!=null){
				want = vo.getReWantCount();
				if(want<0){
					want=0;
				}
			}
			thing2_button_want.setText(""+want);
			
			// Only the selected style is applied here; the unselected look relies on the layout's
			// defaults, while setApiWanting sets both.
			if(vo.getIsReWanted()){
				thing2_button_want.setBackgroundResource(R.drawable.thing2_button_want_selected);
				thing2_button_want.setTextColor(Color.WHITE);
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds up to three reply rows from getReplyOverview. Each row's text is "name:
	 * content\ntime": the name is clickable and bold, the content is colored with its matches
	 * linked, and the timestamp is styled.
	 */
	private void setPostReplyText(PostWithReply post){
		ArrayList<Reply> replies = post.getReplyOverview();
		// A null or empty overview hides every reply view and the show-all link.
		if(replies==null||replies.size()==0){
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
		}else{
			Reply vo;
			SpannableStringBuilder span1 = new SpannableStringBuilder();
			SpannableStringBuilder span2 = new SpannableStringBuilder();
			SpannableStringBuilder span3 = new SpannableStringBuilder();
			// Bold, size 18, with colors from the reply-time color resource; used on the timestamp
			// of each row.
			TextAppearanceSpan rt1 =new TextAppearanceSpan(null,Typeface.BOLD,18,getResources().getColorStateList(R.drawable.post_bug_reply_time_text_color),getResources().getColorStateList(R.drawable.post_bug_reply_time_text_color));
			// Each row gets its own click span because each one carries a different user ID.
			TextClickSpan uid1 = new TextClickSpan();
			TextClickSpan uid2 = new TextClickSpan();
			TextClickSpan uid3 = new TextClickSpan();
			String content;
			int t1;
			String t2;
			
			// The show-all link uses the total from getReplyCount, not the overview size; with 5
			// replies it shows whenever that total is 3 or more, and its tag is the post ID.
			int size = post.getReplyCount();			
			if(size>=3){
				postForReplyShowAll.setVisibility(View.VISIBLE);
				postForReplyShowAll.setText("查看全部"+size+"条回复");
				postForReplyShowAll.setTag(post.getID());
			}else{
				postForReplyShowAll.setVisibility(View.GONE);
			}
			
			
			// Switches on the overview's size: cases 1 and 2 fill that many rows, and default, for
			// 3 or more, reads indices 0 to 2.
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
				
				vo = replies.get(0);
				replyUserPhotoBtn1.setTag(vo.getUser().getID());
				replyUserPhoto1.setImageUrl(vo.getUser().getPhotoURL(), Integer.valueOf(R.drawable.big_photo_for_not_image),Integer.valueOf(R.drawable.to_follower_friend_photo_default));
				
				span1.clear();
				span1.append(vo.getUser().getUserName()+": "+vo.getContent());					
				// Offsets in the row text: the name takes 0..t1, ':' is at t1, the space at t1+1,
				// and the content starts at t1+2. For name "ann" and content "hi", "ann: hi\n"
				// puts the time at 8 = 3+3+2.
				t1 = vo.getUser().getUserName().length();	
				uid1.setTextClickSpan(1,vo.getUser().getID());
				// The click span covers only the name, while the color and bold below also cover
				// the colon (end t1+1).
				span1.setSpan(uid1,0,t1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span1.setSpan(new ForegroundColorSpan(PostBugItem.color3), 0,t1+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
				span1.setSpan(new StyleSpan(Typeface.BOLD), 0, t1+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				
				if(vo.getContent()==null){
					content="";
				}else{
					content = vo.getContent();
				}
				// The content starts after the name, the colon and the space, at t1+2.
				formatContentText(span1,t1+2, content,PostBugItem.color2);
				
				t2=vo.getPublished().toLocaleString();
				span1.append("\n"+t2);
				// The time starts after the newline, at t1+3+content.length(), and runs for the
				// time string's length.
				span1.setSpan(rt1,t1+3+content.length(),     
	                    t1+3+content.length()+t2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				postReplyText1.setText(span1);
				
				
				break;
			// The same row-building steps as case 1, applied to the first two replies.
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
				
				vo = replies.get(0);
				replyUserPhotoBtn1.setTag(vo.getUser().getID());
				replyUserPhoto1.setImageUrl(vo.getUser().getPhotoURL(), Integer.valueOf(R.drawable.big_photo_for_not_image),Integer.valueOf(R.drawable.to_follower_friend_photo_default));
				
				span1.clear();
				span1.append(vo.getUser().getUserName()+": "+vo.getContent());					
				t1 = vo.getUser().getUserName().length();	
				uid1.setTextClickSpan(1,vo.getUser().getID());
				span1.setSpan(uid1,0,t1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span1.setSpan(new ForegroundColorSpan(PostBugItem.color3), 0,t1+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
				span1.setSpan(new StyleSpan(Typeface.BOLD), 0, t1+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				
				if(vo.getContent()==null){
					content="";
				}else{
					content = vo.getContent();
				}
				formatContentText(span1,t1+2, content,PostBugItem.color2);
				
				t2=vo.getPublished().toLocaleString();
				span1.append("\n"+t2);
				span1.setSpan(rt1,t1+3+content.length(),     
	                    t1+3+content.length()+t2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				postReplyText1.setText(span1);
				
				// The second row reuses the shared variables t1, t2 and content; each is worked
				// out again for this reply.
				vo = replies.get(1);
				replyUserPhotoBtn2.setTag(vo.getUser().getID());
				replyUserPhoto2.setImageUrl(vo.getUser().getPhotoURL(), Integer.valueOf(R.drawable.big_photo_for_not_image),Integer.valueOf(R.drawable.to_follower_friend_photo_default));
				
				span2.clear();
				span2.append(vo.getUser().getUserName()+": "+vo.getContent());					
				t1 = vo.getUser().getUserName().length();	
				uid2.setTextClickSpan(1,vo.getUser().getID());
				span2.setSpan(uid2,0,t1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span2.setSpan(new ForegroundColorSpan(PostBugItem.color3), 0,t1+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
				span2.setSpan(new StyleSpan(Typeface.BOLD), 0, t1+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				
				if(vo.getContent()==null){
					content="";
				}else{
					content = vo.getContent();
				}
				formatContentText(span2,t1+2, content,PostBugItem.color2);
				
				t2=vo.getPublished().toLocaleString();
				span2.append("\n"+t2);
				span2.setSpan(rt1,t1+3+content.length(),     
	                    t1+3+content.length()+t2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				postReplyText2.setText(span2);
				
				break;

			// Three or more replies: the same steps for the first three rows. Any extra overview
			// entries are ignored.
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
				
				vo = replies.get(0);
				replyUserPhotoBtn1.setTag(vo.getUser().getID());
				replyUserPhoto1.setImageUrl(vo.getUser().getPhotoURL(), Integer.valueOf(R.drawable.big_photo_for_not_image),Integer.valueOf(R.drawable.to_follower_friend_photo_default));
				
				span1.clear();
				span1.append(vo.getUser().getUserName()+": "+vo.getContent());					
				t1 = vo.getUser().getUserName().length();	
				uid1.setTextClickSpan(1,vo.getUser().getID());
				span1.setSpan(uid1,0,t1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span1.setSpan(new ForegroundColorSpan(PostBugItem.color3), 0,t1+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
				span1.setSpan(new StyleSpan(Typeface.BOLD), 0, t1+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				
				if(vo.getContent()==null){
					content="";
				}else{
					content = vo.getContent();
				}
				formatContentText(span1,t1+2, content,PostBugItem.color2);
				
				t2=vo.getPublished().toLocaleString();
				span1.append("\n"+t2);
				span1.setSpan(rt1,t1+3+content.length(),     
	                    t1+3+content.length()+t2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				postReplyText1.setText(span1);
				
				vo = replies.get(1);
				replyUserPhotoBtn2.setTag(vo.getUser().getID());
				replyUserPhoto2.setImageUrl(vo.getUser().getPhotoURL(), Integer.valueOf(R.drawable.big_photo_for_not_image),Integer.valueOf(R.drawable.to_follower_friend_photo_default));
				
				span2.clear();
				span2.append(vo.getUser().getUserName()+": "+vo.getContent());					
				t1 = vo.getUser().getUserName().length();	
				uid2.setTextClickSpan(1,vo.getUser().getID());
				span2.setSpan(uid2,0,t1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span2.setSpan(new ForegroundColorSpan(PostBugItem.color3), 0,t1+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
				span2.setSpan(new StyleSpan(Typeface.BOLD), 0, t1+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				
				if(vo.getContent()==null){
					content="";
				}else{
					content = vo.getContent();
				}
				formatContentText(span2,t1+2, content,PostBugItem.color2);
				
				t2=vo.getPublished().toLocaleString();
				span2.append("\n"+t2);
				span2.setSpan(rt1,t1+3+content.length(),     
	                    t1+3+content.length()+t2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				postReplyText2.setText(span2);
				
				vo = replies.get(2);				
				replyUserPhotoBtn3.setTag(vo.getUser().getID());
				replyUserPhoto3.setImageUrl(vo.getUser().getPhotoURL(), Integer.valueOf(R.drawable.big_photo_for_not_image),Integer.valueOf(R.drawable.to_follower_friend_photo_default));
				
				span3.clear();
				span3.append(vo.getUser().getUserName()+": "+vo.getContent());					
				t1 = vo.getUser().getUserName().length();	
				uid3.setTextClickSpan(1,vo.getUser().getID());
				span3.setSpan(uid3,0,t1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span3.setSpan(new ForegroundColorSpan(PostBugItem.color3), 0,t1+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
				span3.setSpan(new StyleSpan(Typeface.BOLD), 0, t1+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				
				if(vo.getContent()==null){
					content="";
				}else{
					content = vo.getContent();
				}
				formatContentText(span3,t1+2, content,PostBugItem.color2);
				
				t2=vo.getPublished().toLocaleString();
				span3.append("\n"+t2);
				span3.setSpan(rt1,t1+3+content.length(),     
	                    t1+3+content.length()+t2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				postReplyText3.setText(span3);
				
				break;
			}
		}
	}
	
	/**
	 * Expects the builder to already hold content starting at startIndex. It colors that whole
	 * range, then for each match of PostBugItem.pattern adds a type-2 click span and color1 over
	 * group 1, widened by one character before it.
	 */
	private void formatContentText(SpannableStringBuilder span,int startIndex,String content,int color){
		span.setSpan(new ForegroundColorSpan(color), startIndex, content.length()+startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Matcher matcher = PostBugItem.pattern.matcher(content);
		TextClickSpan uname;
		int start,end;
		while(matcher.find()){
			uname = new TextClickSpan();
			uname.setTextClickSpan(2, matcher.group(1));
			// Group 1 offsets are relative to content, so startIndex shifts them into the builder.
			// The -1 also takes in the character before the group; with startIndex 5 and group 1
			// at 3..6 the span is 7..11.
			start=matcher.start(1)+startIndex-1;
			end=matcher.end(1)+startIndex;
			span.setSpan(uname, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(PostBugItem.color1), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	
	/**
	 * true disables the want button and shows the progress bar while a request runs. false
	 * re-enables it and redraws the count and both styles from the post, so the post's count and
	 * flag should be updated before this call.
	 */
	public void setApiWanting(boolean isDoingAPI) {
		try {
			if(isDoingAPI){
				thing2_button_want.setEnabled(false);
				wantApiProgressBar.setVisibility(View.VISIBLE);
			}else{
				thing2_button_want.setEnabled(true);
				wantApiProgressBar.setVisibility(View.GONE);
				int want=0;
				if(vo.getReWantCount()!=null){
					want = vo.getReWantCount();
					if(want<0){
						want=0;
					}
				}
				thing2_button_want.setText(""+want);
				if(vo.getIsReWanted()){
					thing2_button_want.setBackgroundResource(R.drawable.thing2_button_want_selected);
					thing2_button_want.setTextColor(Color.WHITE);
				}else{
					thing2_button_want.setBackgroundResource(R.drawable.thing2_button_want);
					thing2_button_want.setTextColor(getResources().getColorStateList(R.drawable.thing2_button_want_color));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Inflates with no parent, so the layout's root must be a Thing2Item. If inflation or the cast
	 * fails it returns null. If a later step fails, the item may come back only partly filled.
	 */
	public static Thing2Item getItemFromXML(Activity activity,int index,PostWithReply vo,View.OnClickListener clickListener,boolean isDoingAPI){
		Thing2Item item=null;
		try {
			item = (Thing2Item)activity.getLayoutInflater().inflate(R.layout.thing2_view_item, null);
			item.initData(activity, index, vo, clickListener);
			item.setApiWanting(isDoingAPI);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return item;
	}
	
	/**
	 * For each post, scales the photo height to the target width while keeping its aspect ratio,
	 * then stores the result with setHeightForShow. A null or empty list returns at once.
	 */
	public static void format(Activity activity,List<PostWithReply> tmp,int photoWidth){
		try {
			if(tmp==null||tmp.size()==0){
				return;
			}
			int height;
			for(PostWithReply post:tmp){				
				height=0;
				try {
					// The 1.0 factor makes the math floating point. A 600x400 photo at photoWidth
					// 300 gives ceil(1.0*400*300/600) = 200.
					height = (int)Math.ceil(1.0*post.getPhotoHeight()*photoWidth/post.getPhotoWidth());
				} catch (Throwable e) {
					// If the calculation throws, the height stays 0 and is still stored below.
					Log.e("woula", "--------------- Photo format error: [post:"+post.getID()+"]");
				}
				post.setHeightForShow(height);				
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An inner class, so onClick can reach the outer activity and handler fields. Type 1 holds an
	 * Integer user ID and type 2 holds a String from a pattern match.
	 */
	public class TextClickSpan extends ClickableSpan{
		private int type;//1: open the user's page; 2: pass the matched name to the handler
		private Object obj;//内容
		/**
		 * Leaves type at 0 until setTextClickSpan runs; a span left that way does nothing when
		 * tapped.
		 */
		public TextClickSpan(){
			
		}
		public TextClickSpan(int type,Object obj) {
			this.type=type;
			this.obj=obj;
		}
		public void setTextClickSpan(int type,Object obj){
			this.type=type;
			this.obj=obj;
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.parseColor("#0db0b6"));
			ds.setUnderlineText(false); 
		}
		@Override
		public void onClick(View widget) {
			// Type 1 opens IActivity with the user ID as an int extra and a fade transition; obj
			// must be an Integer or the cast fails. Type 2 sends message 2 with the name to the
			// handler, if one is set.
			switch (type) {
			case 1:
				Intent intent = new Intent(activity, IActivity.class);
				intent.putExtra("userID", ((Integer)obj).intValue());
				activity.startActivity(intent);
				activity.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;
			case 2:
				String name = (String)obj;
				if(handler!=null){
					handler.obtainMessage(2, name).sendToTarget();
				}
				break;
			default:
				break;
			}
			
		}
	}
	
	/**
	 * May be called after initData, because the spans read the field only when they are tapped.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
