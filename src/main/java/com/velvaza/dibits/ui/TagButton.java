/*
 * Builds tag buttons whose width grows with the tag text and whose look depends on where the tag
 * came from. Every constructor except the plain Context one takes its context from
 * GlobalVariable.getActivity(), so that activity must be set before any tag button is made.
 * Buttons built from TagData are 30 px high; buttons built from a Tag go through init, are 44 px
 * high, use one of two background styles and keep the tag's ID for getTagID.
 */
package com.velvaza.dibits.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.Button;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.viewdata.TagData;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.util.Tools;
import com.velvaza.dibits2.client.entity.tag.Tag;

public class TagButton extends Button {

	private int tagID;
	private int width;
	
	/**
	 * Holds either one padding for both sides or separate left and right values; isSamePadding
	 * picks which fields the getters return.
	 */
	protected class Padding{
		private int padding;
		private int paddingLeft;
		private int paddingRight;
		
		private boolean isSamePadding;
		
		public Padding(int padding){
			this.padding = padding;
			isSamePadding = true;
		}
		
		public Padding(int left,int right){
			this.paddingLeft = left;
			this.paddingRight = right;
			
			isSamePadding = false;
		}
		
		public int getPaddingLeft(){
			
			if(isSamePadding)
				return this.padding;
			return this.paddingLeft;
		}
		
		public int getPaddingRight(){
			
			if(isSamePadding)
				return this.padding;
			return this.paddingRight;
		}
	}

	public TagButton(Context context) {
		super(context);
	}
	
	public TagButton(TagData tagData){
		super(GlobalVariable.getActivity());
		
		this.setHeight(30);
		// Width is ten pixels per byte of the tag text, so a 6-byte tag gives a 60 px button.
		this.setWidth(tagData.getByteLength() * 10);
		this.setText(tagData.getTag());
		
	}
	
	public TagButton(Tag tag){
		super(GlobalVariable.getActivity());
		
		init(tag,false);
	}
	public TagButton(Tag tag,boolean bFirst){
		super(GlobalVariable.getActivity());
		
		init(tag,bFirst);
		
	}
	
	private void init(Tag tag,boolean bFirst){
		
		this.setHeight(44);
		
		this.setWidth(Tools.getStringByteLength(tag.getTagName()) * 10);
		this.setText(tag.getTagName());
		
		// The first-in style swaps the background, clears padding and uses a colour state list for
		// the text.
		if(bFirst){
			
			this.setBackgroundResource(R.drawable.new_tag_firstin);
			
			this.setPadding(0, 0, 0, 0);
			
			ColorStateList csl = getResources().getColorStateList(R.drawable.new_tag_firstin_color_text);
			
			this.setTextColor(csl);
			
			this.setShadowLayer(1.0f, 0.0f, 2.0f, 0x1b1d1f);
		}else{	
			this.setBackgroundResource(R.drawable.new_label_bg);
		}
		
		// A tag without an ID keeps 0, so getTagID never has to deal with a missing value.
		if(tag.getTagID() != null)
		{
			this.tagID = tag.getTagID();
		}else{
			this.tagID = 0;
		}
		
		
	}

	public int getTagID() {
		return tagID;
	}
}
