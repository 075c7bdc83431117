/*
 * Base for layouts whose child views are bound by reflection. Subclasses list field names in
 * initViewProperty, which is called from the constructor. After inflation, findView looks up each
 * name both as a field of the concrete class and as an R.id constant, and stores the found view in
 * the field. For entries marked onClick it also attaches a listener that calls a method named
 * onClick_ plus that name. An asynchronous rounded-corner image helper is included too.
 */
package com.velvaza.dibits.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.Image.ImageUtil;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.developtools.Log;
import com.velvaza.dibits.view.item.ViewProperty;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * <PRE>
 * 作用 :
 *      通过反射自动获取xml中的控件并设置点击监听的View基类
 * </PRE>
 */
public abstract class BaseLinearLayoutView extends LinearLayout {

	/**
	 * 当前view对象引用
	 */
	private BaseLinearLayoutView baseView = this;

	/**
	 * view的属性 key:控件字段名(与R.id中的名字相同) value:view的属性
	 */
	protected HashMap<String, ViewProperty> viewMap;

	public BaseLinearLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i();
		// This call happens inside the constructor, before subclass field initializers run, so an
		// implementation must build the map without relying on its own instance fields.
		viewMap = initViewProperty();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.i();
		findView();
	}

	private void setOnlistener(final String key, ViewProperty vProperty,
			View view) {
		
		// Only entries marked onClick get a listener; the subclass wires any other view itself.
		if(vProperty.onClick) {
			view.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					String methodName = "onClick_" + key;
					Log.i("methodName== "+methodName);
					try {
						// getDeclaredMethod searches only the concrete class, so the handler must
						// be declared there and take a single View parameter; setAccessible lets
						// it be private. A missing or failing method only prints a stack trace.
						Method method = baseView.getClass()
								.getDeclaredMethod(methodName,
										new Class[] { View.class });
						method.setAccessible(true);
						method.invoke(baseView, v);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});	
		}

	}

	/**
	 * 获取控件, 以及设置监听
	 */
	private void findView() {
			for (String fieldName : viewMap.keySet()) {
			try {
				// Each name must match both a field declared in the concrete class and an R.id
				// constant. If either lookup fails, the exception is printed, the field stays
				// unset and the loop moves on to the next name.
				Field field = getClass().getDeclaredField(fieldName);
				field.setAccessible(true);
				
				Class<R.id> idClass = GlobalVariable.getIdClass();
				Field f = idClass.getDeclaredField(fieldName);
				f.getInt(null);
				
				field.set(this, findViewById(f.getInt(null)));
				View view = (View) field.get(this);

				setOnlistener(fieldName, viewMap.get(fieldName), view);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
     * 初始化viewMap
     */
    protected abstract HashMap<String, ViewProperty> initViewProperty();
    
    /**
     * 异步生成圆角图片并设置到imageView
     * @param bitmap
     * @param imageView
     * @param round
     */
    protected void setRoundedImage(Bitmap bitmap, ImageView imageView, float round) {
    	new GetRoundedImageTask(bitmap, imageView, round).execute();
    }
    
    class GetRoundedImageTask extends AsyncTask<Void, Void, Bitmap> {
    	
    	Bitmap bitmap;
    	ImageView imageView;
    	float round;
    	
    	public GetRoundedImageTask(Bitmap bitmap, ImageView imageView, float round) {
    		this.bitmap = bitmap;
    		this.imageView = imageView;
    		this.round = round;
    	}

    	@Override
		protected Bitmap doInBackground(Void... params) {
			// Runs on a background thread; onPostExecute then sets the result on the UI thread.
			return ImageUtil.getRoundedCornerBitmap(bitmap, round);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			Log.i("publiser icon = " + result);
						 
			imageView.setImageBitmap(result);
		}
    	
    }
    
}
