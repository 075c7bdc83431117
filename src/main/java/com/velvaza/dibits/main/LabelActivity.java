/*
 * Swaps the tag area between a tag browse view and a tag search view. onCreate fills the layer
 * layout with a TagView; the first tap on the search box slides the layer down 40 pixels, replaces
 * the tag view with a TagSearchView and shows a back button, and the back button reverses this.
 * isSearchView and tagSearchView together decide which buttons act.
 */
package com.velvaza.dibits.main;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velvaza.dibits.R;
import com.velvaza.dibits.WoulaAnimation;
import com.velvaza.dibits.frame.DibitsDrawerActivity;
import com.velvaza.dibits.util.Tools;
import com.velvaza.dibits.view.TagSearchView;
import com.velvaza.dibits.view.TagView;

/**
 * 标签主页。
 */
public class LabelActivity extends DibitsDrawerActivity {
    
    private EditText editText;
    private LinearLayout layout;
    private TagView tagView = null;
    private Button searchButton;
    private Button backButton;
    private TagSearchView tagSearchView = null;
    private boolean isSearchView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
    	setContentView(R.layout.activityview_labelhome);
        
        editText = (EditText) findViewById(R.id.search_box);
        layout = (LinearLayout) findViewById(R.id.layer);
        searchButton = (Button) findViewById(R.id.do_search);
        backButton = (Button) findViewById(R.id.back_btn);
        backButton.setVisibility(View.GONE);
        
        tagView = new TagView(layout);
        tagView.load();
        tagView.getContentView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
        		LinearLayout.LayoutParams.FILL_PARENT));

        layout.addView(tagView.getContentView());
        
        isSearchView = false;
        setListener();
    }
    
    private void setListener() {
    	editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setCursorVisible(true);
				if(!isSearchView) {
					// Set before the animation runs, so further taps on the box during the slide
					// start nothing.
					isSearchView = true;
					
					backButton.setVisibility(View.VISIBLE);
					TranslateAnimation tAnimation = WoulaAnimation.getInstance().getTranslate(0, 0, 0, 40, 500,true);
					tAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							layout.removeView(tagView.getContentView());
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The cast requires the layer's parent to be a FrameLayout; clearing
							// the animation and setting a real 40-pixel top margin leaves the
							// layout where the slide ended.
							FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) layout.getLayoutParams();
							
							lparams.topMargin = 40;
							layout.clearAnimation();
							layout.setLayoutParams(lparams);
							
							// The search view exists only from here on, so search and back presses
							// made during the slide are ignored.
							tagSearchView = new TagSearchView(layout);
							layout.addView(tagSearchView.getContentView());
						}
					});
					layout.startAnimation(tAnimation);
				}
				
			}
		});
    	
    	searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isSearchView && tagSearchView != null) {
					// Keywords are trimmed; a blank entry shows a hint toast instead, and a
					// non-empty one is stored statically on TagSearchView before load.
					String keywords = editText.getText().toString().trim();
					
					if(keywords.length() > 0) {
						Tools.hideSoftInput();
						TagSearchView.setKeyword(keywords);
						tagSearchView.load();
					} else {
						Tools.toastInfo(R.string.rmd_input_queryed_thname);
					}
				}
			}
		});
    	
    	backButton.setOnClickListener(searchBackListener);
    	
    }
    
    private View.OnClickListener searchBackListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(isSearchView && tagSearchView != null) {
				isSearchView = false;
				backButton.setVisibility(View.GONE);
				TranslateAnimation tAnimation = WoulaAnimation.getInstance().getTranslate(0, 0, 0, -40, 500,true);
				tAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {	
						layout.removeView(tagSearchView.getContentView());
						// With this null, the search button does nothing until search mode is
						// entered again.
						tagSearchView = null;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) layout.getLayoutParams();
						
						// Mirrors the entry path: the margin returns to 0 before the tag view is
						// re-added.
						lparams.topMargin = 0;
						layout.clearAnimation();
						layout.setLayoutParams(lparams);
						
						if(tagView == null) {
							tagView = new TagView(layout);
						}
						
						layout.addView(tagView.getContentView());
					}
				});
				layout.startAnimation(tAnimation);
			}
		}
	};
    
    @Override
    protected void onResume() {
    	super.onResume();
    	MainActivity.showTabbar();
    	// After showing the tab bar, clears any slide animation still attached to the layer when
    	// the screen returns.
    	if(layout != null && layout.getAnimation() != null){
    		layout.clearAnimation();
    	}
    }
}
