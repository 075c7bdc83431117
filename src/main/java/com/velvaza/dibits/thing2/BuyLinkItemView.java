/*
 * Binds one BuyLink into a list row: it loads the icon from a URL, shows the title and the price
 * with a ¥ prefix, and stores the url as the tag of the tappable area so the shared click listener
 * knows which link to open.
 */
package com.velvaza.dibits.thing2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits2.client.entity.post.BuyLink;
import com.loopj.android.image.SmartImageView;

public class BuyLinkItemView extends RelativeLayout {

	public static final int API_ADD_BUY_LINK = 2;

	public BuyLinkItemView(Context context) {
		super(context);
	}

	public BuyLinkItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BuyLinkItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Called for both new and recycled rows, so every field is reset from vo; any failure is
	 * printed and can leave the row partly filled.
	 */
	public void initData(BuyLink vo, View.OnClickListener clickListener) {
		try {
			SmartImageView link_icon = (SmartImageView) findViewById(R.id.link_icon);
			link_icon.setImageUrl(vo.getIcon());

			TextView link_title = (TextView) findViewById(R.id.link_title);
			link_title.setText(vo.getTitle());
			link_title.setShadowLayer(3, 1, 3, Color.WHITE);

			TextView link_price = (TextView) findViewById(R.id.link_price);
			// For example, a price of 99 shows as ¥99.
			link_price.setText("￥" + vo.getPrice());

			View link_hit = findViewById(R.id.link_hit);
			link_hit.setOnClickListener(clickListener);
			link_hit.setTag(vo.getUrl());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
