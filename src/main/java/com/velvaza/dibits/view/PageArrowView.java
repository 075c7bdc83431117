/*
 * Fills the whole view with a white triangle whose tip is at the top centre and whose base runs
 * along the bottom edge, so the arrow's size follows the view's layout size.
 */
package com.velvaza.dibits.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small upward arrow under the selected page title of NewsFeedActivity
 */
public class PageArrowView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public PageArrowView(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
	}

	public PageArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// The path is reused across draws, so it is reset before each rebuild; otherwise the old
		// sides would be drawn again.
		path.reset();
		path.moveTo(w / 2f, 0);
		path.lineTo(w, h);
		path.lineTo(0, h);
		path.close();
		canvas.drawPath(path, paint);
	}
}
