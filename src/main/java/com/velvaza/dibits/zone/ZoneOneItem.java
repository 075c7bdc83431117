/*
 * Shows up to nine choice posts of a single zone as photo tiles, each with its choice title. init
 * binds the image, title label and clickable cover of each slot, tags each cover with HIT_FLAG
 * plus its zero-based post index, and blanks every label. initData stores the ZoneHome and calls
 * showAll, which reads its choice post list and fills slot n from element n-1, blanking the slots
 * that have no post. hideAll blanks both the titles and the images but keeps the stored ZoneHome,
 * so showAll can rebuild the tiles. init must run before the other methods, which use the fields
 * it sets.
 */
package com.velvaza.dibits.zone;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.main.post.WoulaPhotoShowHide;
import com.velvaza.dibits2.client.entity.post.PostWithTitle;
import com.velvaza.dibits2.client.entity.zone.ZoneHome;
import com.loopj.android.image.SmartImageView;

import java.util.List;

/**
 * Unlike ZoneHomeItem, each slot shows a post's choice title and photo rather than a zone's name
 * and photo.
 */
public class ZoneOneItem extends RelativeLayout implements WoulaPhotoShowHide{
	
	/**
	 * Image slots in layout order; slot n shows the photo of choice post n-1.
	 */
	private SmartImageView zone1;
	private SmartImageView zone2;
	private SmartImageView zone3;
	private SmartImageView zone4;
	private SmartImageView zone5;
	private SmartImageView zone6;
	private SmartImageView zone7;
	private SmartImageView zone8;
	private SmartImageView zone9;
	
	/**
	 * Title labels, each paired with the image slot of the same number.
	 */
	private TextView zoneName1;
	private TextView zoneName2;
	private TextView zoneName3;
	private TextView zoneName4;
	private TextView zoneName5;
	private TextView zoneName6;
	private TextView zoneName7;
	private TextView zoneName8;
	private TextView zoneName9;
	
	/**
	 * The zone whose choice posts are shown; null makes showAll blank every slot.
	 */
	private ZoneHome zoneOne;
	
	/**
	 * Cover tags are this value plus the post index, so they run 1000 to 1008 and do not overlap
	 * ZoneHomeItem's tags 0 to 7.
	 */
	public final static int HIT_FLAG = 1000;
	
	public ZoneOneItem(Context context) {
		super(context);
		
	}
	
	public ZoneOneItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public ZoneOneItem(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	/**
	 * init all view and clear their text first
	 * param listener : set click listener for all choice ui 
	 */
	public void init(OnClickListener listener){
		try{

			
			zone1 = (SmartImageView)findViewById(R.id.zone1);
			zoneName1 = (TextView)findViewById(R.id.zoneName1);
			View v1 = findViewById(R.id.zoneCover1);
			v1.setOnClickListener(listener);
			// A listener gets the post index as tag minus HIT_FLAG; for example, the fourth cover
			// carries 1003, which is index 3.
			v1.setTag(HIT_FLAG);	
			
			zone2 = (SmartImageView)findViewById(R.id.zone2);
			zoneName2 = (TextView)findViewById(R.id.zoneName2);
			v1 = findViewById(R.id.zoneCover2);
			v1.setOnClickListener(listener);
			v1.setTag(HIT_FLAG+1);	
			
			zone3 = (SmartImageView)findViewById(R.id.zone3);
			zoneName3 = (TextView)findViewById(R.id.zoneName3);
			v1 = findViewById(R.id.zoneCover3);
			v1.setOnClickListener(listener);
			v1.setTag(HIT_FLAG+2);	
			
			
			zone4 = (SmartImageView)findViewById(R.id.zone4);
			zoneName4 = (TextView)findViewById(R.id.zoneName4);
			v1 = findViewById(R.id.zoneCover4);
			v1.setOnClickListener(listener);
			v1.setTag(HIT_FLAG+3);	
			
			zone5 = (SmartImageView)findViewById(R.id.zone5);
			zoneName5 = (TextView)findViewById(R.id.zoneName5);
			v1 = findViewById(R.id.zoneCover5);
			v1.setOnClickListener(listener);
			v1.setTag(HIT_FLAG+4);	
			
			
			zone6 = (SmartImageView)findViewById(R.id.zone6);
			zoneName6 = (TextView)findViewById(R.id.zoneName6);
			v1 = findViewById(R.id.zoneCover6);
			v1.setOnClickListener(listener);
			v1.setTag(HIT_FLAG+5);	
			
			
			zone7 = (SmartImageView)findViewById(R.id.zone7);
			zoneName7 = (TextView)findViewById(R.id.zoneName7);
			v1 = findViewById(R.id.zoneCover7);
			v1.setOnClickListener(listener);
			v1.setTag(HIT_FLAG+6);	
			
			
			zone8 = (SmartImageView)findViewById(R.id.zone8);
			zoneName8 = (TextView)findViewById(R.id.zoneName8);
			v1 = findViewById(R.id.zoneCover8);
			v1.setOnClickListener(listener);
			v1.setTag(HIT_FLAG+7);	
			
			zone9 = (SmartImageView)findViewById(R.id.zone9);
			zoneName9 = (TextView)findViewById(R.id.zoneName9);
			v1 = findViewById(R.id.zoneCover9);
			v1.setOnClickListener(listener);
			// The last slot carries HIT_FLAG+8, index 8, the ninth and final post that showAll can
			// display.
			v1.setTag(HIT_FLAG+8);	
			
			//init shadow
			zoneName1.setShadowLayer(3, 1, 3, Color.BLACK);
			// Same shadow as the first label: blur radius 3, offset 1 right and 3 down, black.
			zoneName2.setShadowLayer(3, 1, 3, Color.BLACK);
			zoneName3.setShadowLayer(3, 1, 3, Color.BLACK);
			zoneName4.setShadowLayer(3, 1, 3, Color.BLACK);
			zoneName5.setShadowLayer(3, 1, 3, Color.BLACK);
			zoneName6.setShadowLayer(3, 1, 3, Color.BLACK);
			zoneName7.setShadowLayer(3, 1, 3, Color.BLACK);
			zoneName8.setShadowLayer(3, 1, 3, Color.BLACK);
			zoneName9.setShadowLayer(3, 1, 3, Color.BLACK);

			
			//clear content of all view
			zoneName1.setText("");
			// Blanking every label here means a view that gets no data shows no leftover text from
			// the layout.
			zoneName2.setText("");
			zoneName3.setText("");
			zoneName4.setText("");
			zoneName5.setText("");
			zoneName6.setText("");
			zoneName7.setText("");
			zoneName8.setText("");
			zoneName9.setText("");
			
			//enable image show animation
			zone1.setShowAnimation(true);
			zone2.setShowAnimation(true);
			zone3.setShowAnimation(true);
			zone4.setShowAnimation(true);
			zone5.setShowAnimation(true);
			zone6.setShowAnimation(true);
			zone7.setShowAnimation(true);
			zone8.setShowAnimation(true);
			zone9.setShowAnimation(true);

			
		}catch(Throwable t){
			// Any failure is printed and swallowed, so fields after the failing step stay null,
			// and later calls fail inside their own catch.
			t.printStackTrace();
		}
	}

	/**
	 * init data with zone home and show its choice posts on this view
	 * param zoneOne : zone home whose choice posts are shown on this view
	 */
	public void initData(ZoneHome zoneOne){
		try{
			
			// The ZoneHome is kept by reference; showAll reads its choice posts again on each
			// call.
			this.zoneOne = zoneOne;
			
			showAll();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	//show UI
	public void showAll() {
		
		try{


			//show all choice posts of the zone on this view
			List<PostWithTitle> posts = null;
			// If there is no zone, posts stays null and every size check below fails, so all nine
			// slots are blanked.
			if(zoneOne!=null){
				posts = zoneOne.getChoicePost();
			}
			
			PostWithTitle post = null;
			// With five choice posts, slots 1 to 5 are filled and slots 6 to 9 take the else
			// branch.
			if(posts!=null && posts.size()>=1){
				post=posts.get(0);
				zoneName1.setText(post.getChoiceTitle());
				zone1.setImageUrl(post.getPhotoURL());
			}else{
				// Blanking the slot keeps a refill with fewer posts from leaving the earlier title
				// and photo in place.
				zoneName1.setText("");
				zone1.setImageBitmap(null);
			}
			
			if(posts!=null && posts.size()>=2){
				post=posts.get(1);
				zoneName2.setText(post.getChoiceTitle());
				zone2.setImageUrl(post.getPhotoURL());
			}else{
				zoneName2.setText("");
				zone2.setImageBitmap(null);
			}
			
			if(posts!=null && posts.size()>=3){
				post=posts.get(2);
				zoneName3.setText(post.getChoiceTitle());
				zone3.setImageUrl(post.getPhotoURL());
			}else{
				zoneName3.setText("");
				zone3.setImageBitmap(null);
			}
			
			if(posts!=null && posts.size()>=4){
				post=posts.get(3);
				zoneName4.setText(post.getChoiceTitle());
				zone4.setImageUrl(post.getPhotoURL());
			}else{
				zoneName4.setText("");
				zone4.setImageBitmap(null);
			}
			
			if(posts!=null && posts.size()>=5){
				post=posts.get(4);
				zoneName5.setText(post.getChoiceTitle());
				zone5.setImageUrl(post.getPhotoURL());
			}else{
				zoneName5.setText("");
				zone5.setImageBitmap(null);
			}
			
			if(posts!=null && posts.size()>=6){
				post=posts.get(5);
				zoneName6.setText(post.getChoiceTitle());
				zone6.setImageUrl(post.getPhotoURL());
			}else{
				zoneName6.setText("");
				zone6.setImageBitmap(null);
			}
			
			if(posts!=null && posts.size()>=7){
				post=posts.get(6);
				zoneName7.setText(post.getChoiceTitle());
				zone7.setImageUrl(post.getPhotoURL());
			}else{
				zoneName7.setText("");
				zone7.setImageBitmap(null);
			}
			
			if(posts!=null && posts.size()>=8){
				post=posts.get(7);
				zoneName8.setText(post.getChoiceTitle());
				zone8.setImageUrl(post.getPhotoURL());
			}else{
				zoneName8.setText("");
				zone8.setImageBitmap(null);
			}
			
			// Posts after index 8 are never shown, because there are only nine slots.
			if(posts!=null && posts.size()>=9){
				post=posts.get(8);
				zoneName9.setText(post.getChoiceTitle());
				zone9.setImageUrl(post.getPhotoURL());
			}else{
				zoneName9.setText("");
				zone9.setImageBitmap(null);
			}
			
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	
	/**
	 * Unlike ZoneHomeItem.hideAll, this clears the titles as well as the images; zoneOne is kept,
	 * so showAll can restore both.
	 */
	public void hideAll() {
		try{
			
			//clear text
			zoneName1.setText("");
			zoneName2.setText("");
			zoneName3.setText("");
			zoneName4.setText("");
			zoneName5.setText("");
			zoneName6.setText("");
			zoneName7.setText("");
			zoneName8.setText("");
			zoneName9.setText("");
			
			//set image null
			zone1.setImageBitmap(null);
			zone2.setImageBitmap(null);
			zone3.setImageBitmap(null);
			zone4.setImageBitmap(null);
			zone5.setImageBitmap(null);
			zone6.setImageBitmap(null);
			zone7.setImageBitmap(null);
			zone8.setImageBitmap(null);
			zone9.setImageBitmap(null);

		}catch(Throwable t){
			t.printStackTrace();
		}
	}
}
