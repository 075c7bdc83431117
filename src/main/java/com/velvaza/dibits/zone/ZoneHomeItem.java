/*
 * Shows up to eight hobby zones as a grid of photo tiles, each with a name label. init binds the
 * image, label and clickable cover of each slot to its fields, and tags each cover with its
 * zero-based list index. initData stores the zone list and calls showAll, which fills slot n from
 * list element n-1 and blanks the rest. hideAll drops the images but keeps the labels and the
 * stored list, so showAll can restore them. init must run first, because the other methods use the
 * fields it assigns.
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
import com.velvaza.dibits2.client.entity.zone.HobbyZone;
import com.loopj.android.image.SmartImageView;

import java.util.List;

public class ZoneHomeItem extends RelativeLayout implements WoulaPhotoShowHide{
	
	//list.get(0) == zone1, list index start from 0
	private List<HobbyZone> zoneHomeList;
	
	/**
	 * Image slots in layout order; slot n shows the photo of zoneHomeList element n-1.
	 */
	private SmartImageView zone1;
	private SmartImageView zone2;
	private SmartImageView zone3;
	private SmartImageView zone4;
	private SmartImageView zone5;
	private SmartImageView zone6;
	private SmartImageView zone7;
	private SmartImageView zone8;
	
	/**
	 * Name labels, each paired with the image slot of the same number.
	 */
	private TextView zoneName1;
	private TextView zoneName2;
	private TextView zoneName3;
	private TextView zoneName4;
	private TextView zoneName5;
	private TextView zoneName6;
	private TextView zoneName7;
	private TextView zoneName8;
	
	public ZoneHomeItem(Context context) {
		super(context);
		
	}
	
	public ZoneHomeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public ZoneHomeItem(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	/**
	 * init all view of this 
	 * param listener : all onclick listener
	 */
	public void init(OnClickListener listener){
		// The views are looked up among this layout's children, so this must run after they exist;
		// any failure is printed and swallowed by the catch below.
		try{
			
			//init view and set onclick listener
			zone1 = (SmartImageView)findViewById(R.id.zone1);
			zoneName1 = (TextView)findViewById(R.id.zoneName1);
			View zoneCover1 = findViewById(R.id.zoneCover1);
			zoneCover1.setOnClickListener(listener);
			// The tag is the zone's zero-based list index, so the shared listener can read which
			// zone was tapped; here tag 0 means zoneHomeList.get(0).
			zoneCover1.setTag(0);
			
			zone2 = (SmartImageView)findViewById(R.id.zone2);
			zoneName2 = (TextView)findViewById(R.id.zoneName2);
			// The local zoneCover1 is reused for each later cover; only the listener and tag stay
			// attached to each view.
			zoneCover1 = findViewById(R.id.zoneCover2);
			zoneCover1.setOnClickListener(listener);
			zoneCover1.setTag(1);
			
			zone3 = (SmartImageView)findViewById(R.id.zone3);
			zoneName3 = (TextView)findViewById(R.id.zoneName3);
			zoneCover1 = findViewById(R.id.zoneCover3);
			zoneCover1.setOnClickListener(listener);
			zoneCover1.setTag(2);
			
			zone4 = (SmartImageView)findViewById(R.id.zone4);
			zoneName4 = (TextView)findViewById(R.id.zoneName4);
			zoneCover1 = findViewById(R.id.zoneCover4);
			zoneCover1.setOnClickListener(listener);
			zoneCover1.setTag(3);
			
			zone5 = (SmartImageView)findViewById(R.id.zone5);
			zoneName5 = (TextView)findViewById(R.id.zoneName5);
			zoneCover1 = findViewById(R.id.zoneCover5);
			zoneCover1.setOnClickListener(listener);
			zoneCover1.setTag(4);
			
			zone6 = (SmartImageView)findViewById(R.id.zone6);
			zoneName6 = (TextView)findViewById(R.id.zoneName6);
			zoneCover1 = findViewById(R.id.zoneCover6);
			zoneCover1.setOnClickListener(listener);
			zoneCover1.setTag(5);
			
			zone7 = (SmartImageView)findViewById(R.id.zone7);
			zoneName7 = (TextView)findViewById(R.id.zoneName7);
			zoneCover1 = findViewById(R.id.zoneCover7);
			zoneCover1.setOnClickListener(listener);
			zoneCover1.setTag(6);
			
			zone8 = (SmartImageView)findViewById(R.id.zone8);
			zoneName8 = (TextView)findViewById(R.id.zoneName8);
			zoneCover1 = findViewById(R.id.zoneCover8);
			zoneCover1.setOnClickListener(listener);
			// Tags run 0 to 7, matching the eight list indexes that showAll reads.
			zoneCover1.setTag(7);
			
			
			//init shadow
			zoneName1.setShadowLayer(3, 1, 3, Color.BLACK);
			// Every label gets the same shadow: blur radius 3, offset 1 right and 3 down, black.
			zoneName2.setShadowLayer(3, 1, 3, Color.BLACK);
			zoneName3.setShadowLayer(3, 1, 3, Color.BLACK);
			zoneName4.setShadowLayer(3, 1, 3, Color.BLACK);
			zoneName5.setShadowLayer(3, 1, 3, Color.BLACK);
			zoneName6.setShadowLayer(3, 1, 3, Color.BLACK);
			zoneName7.setShadowLayer(3, 1, 3, Color.BLACK);
			zoneName8.setShadowLayer(3, 1, 3, Color.BLACK);
			
			//enable image show animation
			zone1.setShowAnimation(true);
			zone2.setShowAnimation(true);
			zone3.setShowAnimation(true);
			zone4.setShowAnimation(true);
			zone5.setShowAnimation(true);
			zone6.setShowAnimation(true);
			zone7.setShowAnimation(true);
			zone8.setShowAnimation(true);

			
		}catch(Throwable t){
			// If a lookup fails partway, the fields assigned before it keep their views and the
			// rest stay null, so later calls on them fail inside their own catch.
			t.printStackTrace();
		}
	}

	/**
	 * init data of this view
	 * param list : list of hobby zones for set up
	 */
	public void initData(List<HobbyZone> list){
		try{
			// The list is kept by reference, so a later showAll without initData shows whatever
			// the list holds at that time.
			this.zoneHomeList = list;
			//show all data
			showAll();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	
	//show UI
	public void showAll() {
		//show zone list from start
		try{
			
			//set text and image to each zone
			HobbyZone zone = null;
			String hobbyZoneName = null;
			// Each slot checks the size on its own; with a 3-element list, slots 1 to 3 are filled
			// and slots 4 to 8 take the else branch.
			if(zoneHomeList!=null && zoneHomeList.size()>=1){
				zone=zoneHomeList.get(0);
				hobbyZoneName = zone.getHobbyZoneName();
				zoneName1.setText(hobbyZoneName);
				zone1.setImageUrl(zone.getHobbyZonePhoto());
			}else{
				// Blanking the slot keeps a refill with a shorter or null list from leaving the
				// earlier name and photo in place.
				zoneName1.setText("");
				zone1.setImageBitmap(null);
			}
			
			if(zoneHomeList!=null && zoneHomeList.size()>=2){
				zone=zoneHomeList.get(1);
				hobbyZoneName = zone.getHobbyZoneName();
				zoneName2.setText(hobbyZoneName);
				zone2.setImageUrl(zone.getHobbyZonePhoto());
			}else{
				zoneName2.setText("");
				zone2.setImageBitmap(null);
			}
			
			if(zoneHomeList!=null && zoneHomeList.size()>=3){
				zone=zoneHomeList.get(2);
				hobbyZoneName = zone.getHobbyZoneName();
				zoneName3.setText(hobbyZoneName);
				zone3.setImageUrl(zone.getHobbyZonePhoto());
			}else{
				zoneName3.setText("");
				zone3.setImageBitmap(null);
			}
			
			if(zoneHomeList!=null && zoneHomeList.size()>=4){
				zone=zoneHomeList.get(3);
				hobbyZoneName = zone.getHobbyZoneName();
				zoneName4.setText(hobbyZoneName);
				zone4.setImageUrl(zone.getHobbyZonePhoto());
			}else{
				zoneName4.setText("");
				zone4.setImageBitmap(null);
			}
			
			if(zoneHomeList!=null && zoneHomeList.size()>=5){
				zone=zoneHomeList.get(4);
				hobbyZoneName = zone.getHobbyZoneName();
				zoneName5.setText(hobbyZoneName);
				zone5.setImageUrl(zone.getHobbyZonePhoto());
			}else{
				zoneName5.setText("");
				zone5.setImageBitmap(null);
			}
			
			if(zoneHomeList!=null && zoneHomeList.size()>=6){
				zone=zoneHomeList.get(5);
				hobbyZoneName = zone.getHobbyZoneName();
				zoneName6.setText(hobbyZoneName);
				zone6.setImageUrl(zone.getHobbyZonePhoto());
			}else{
				zoneName6.setText("");
				zone6.setImageBitmap(null);
			}
			
			if(zoneHomeList!=null && zoneHomeList.size()>=7){
				zone=zoneHomeList.get(6);
				hobbyZoneName = zone.getHobbyZoneName();
				zoneName7.setText(hobbyZoneName);
				zone7.setImageUrl(zone.getHobbyZonePhoto());
			}else{
				zoneName7.setText("");
				zone7.setImageBitmap(null);
			}
			
			// Elements after index 7 are never shown, because there are only eight slots.
			if(zoneHomeList!=null && zoneHomeList.size()>=8){
				zone=zoneHomeList.get(7);
				hobbyZoneName = zone.getHobbyZoneName();
				zoneName8.setText(hobbyZoneName);
				zone8.setImageUrl(zone.getHobbyZonePhoto());
			}else{
				zoneName8.setText("");
				zone8.setImageBitmap(null);
			}
			
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	
	/**
	 * Only the images are released; the labels keep their text and zoneHomeList is untouched, so
	 * showAll can reload every photo from the stored URLs.
	 */
	public void hideAll() {
		try{
			//clean all image
			zone1.setImageBitmap(null);
			zone2.setImageBitmap(null);
			zone3.setImageBitmap(null);
			zone4.setImageBitmap(null);
			zone5.setImageBitmap(null);
			zone6.setImageBitmap(null);
			zone7.setImageBitmap(null);
			zone8.setImageBitmap(null);
			
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
}
