/*
 * Shows one Google +1 button for this app's Play Store page on top of the activity's content view.
 * init_plusBtn builds the button once, at the bottom centre, hidden and not clickable. The other
 * methods post work to CustomActivity._handler to move it, show or hide it, set its target URL and
 * click handler, or briefly show its annotation bubble. All of them share the static plusoneBtn
 * and do nothing while it is null, so init_plusBtn must run first.
 */
package com.evvolia.dartplugins;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.plus.PlusOneButton;

public class PlusOne {
	
	// The request code must be unique to the Activity
	private static final int PLUS_ONE_REQUEST_CODE = 191911;

	/**
	 * Null until init_plusBtn runs; every other method checks it before touching the button.
	 */
	public static PlusOneButton plusoneBtn;
	/**
	 * Read only at init time and when estimating the height in plusBtn_pos, so changing it later
	 * does not resize an existing button.
	 */
	public static int PLUSBTN_SIZE = PlusOneButton.SIZE_STANDARD;
	//STANDARD = 3
	//SMALL = 0
	//MEDIUM = 1
	//TALL = 2

	// Prefix of the URL to +1; the package name is appended.
        final public static String GPLUS_ONE_URL = "https://play.google.com/store/apps/details?id=";

    public static void init_plusBtn(){
		if(plusoneBtn==null){
    		// Needs CustomActivity.Instance to be set already, since it is the button's context.
    		plusoneBtn = new PlusOneButton(CustomActivity.Instance);
    		
			// Runs after plusoneBtn is assigned, so the null check passes; initialize itself
			// happens later, when the handler runs the posted task.
			refresh_plusBtn();
    		
			plusoneBtn.setSize(PLUSBTN_SIZE);
			plusoneBtn.setAnnotation(PlusOneButton.ANNOTATION_NONE);
			
			FrameLayout.LayoutParams plusonelayout = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, 
					Gravity.BOTTOM | Gravity.CENTER);
			plusonelayout.setMargins(0, 0, 0, 0);
			
			plusoneBtn.setLayoutParams(plusonelayout);
    		
			// The cast assumes the activity's content root is a FrameLayout, so the button
			// overlays the existing views.
			FrameLayout layout = (FrameLayout)CustomActivity.Instance.findViewById(android.R.id.content);
			layout.addView(plusoneBtn);
			
			// Starts hidden and unclickable until plusBtn_visible(true, ...) is called.
			plusoneBtn.setVisibility(View.INVISIBLE);
			plusoneBtn.setClickable(false);
		}
    }
    
    /**
     * Margins are truncated to int, and bottom is where the button's vertical centre should sit.
     * With a measured height of 60 and bottom 200, the bottom margin is 170.
     */
    public static void plusBtn_pos(final float left, final float top, final float right, final float bottom, float scalex, float scaley){
    	CustomActivity._handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Checked inside the task, so a call made before init_plusBtn is silently dropped.
				if(plusoneBtn!=null){
					int bot_margin = (int) bottom  - plusoneBtn.getMeasuredHeight()/2;
					// Not measured yet: estimate the height from the button icon
					if(plusoneBtn.getMeasuredHeight() == 0){
						int icon_height;
						// Picks the "off" icon that matches PLUSBTN_SIZE; any other value falls
						// back to the standard icon.
						if(PLUSBTN_SIZE == PlusOneButton.SIZE_STANDARD)
							icon_height = CustomActivity.Instance.getResources().getDrawable(R.drawable.ic_plusone_standard_off_client).getMinimumHeight();
						else if(PLUSBTN_SIZE == PlusOneButton.SIZE_SMALL)
							icon_height = CustomActivity.Instance.getResources().getDrawable(R.drawable.ic_plusone_small_off_client).getMinimumHeight();
						else if(PLUSBTN_SIZE == PlusOneButton.SIZE_MEDIUM)
							icon_height = CustomActivity.Instance.getResources().getDrawable(R.drawable.ic_plusone_medium_off_client).getMinimumHeight();
						else if(PLUSBTN_SIZE == PlusOneButton.SIZE_TALL)
							icon_height = CustomActivity.Instance.getResources().getDrawable(R.drawable.ic_plusone_tall_off_client).getMinimumHeight();
						else
							icon_height = CustomActivity.Instance.getResources().getDrawable(R.drawable.ic_plusone_standard_off_client).getMinimumHeight();
						// For example, an icon 40 high with bottom 200 gives a margin of 180.
						bot_margin = (int) bottom - icon_height/2;
					}
					
					FrameLayout.LayoutParams plusonelayout = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT, 
							Gravity.BOTTOM | Gravity.CENTER);
					plusonelayout.setMargins((int) left, (int) top, (int) right, bot_margin);
					
					plusoneBtn.setLayoutParams(plusonelayout);
				}
			}
		});
    }
    
    /**
     * Unlike plusBtn_pos, the null check happens before posting.
     */
    public static void plusBtn_visible(final boolean val, final boolean clickable){
    	if(plusoneBtn!=null){
	    	CustomActivity._handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(val==true){
						plusoneBtn.setVisibility(View.VISIBLE);
						plusoneBtn.setClickable(clickable);
						// The clickable flag is copied to every child view as well as to the
						// button itself.
						for (int i = 0; i < plusoneBtn.getChildCount(); i++) {
							plusoneBtn.getChildAt(i).setClickable(clickable);
						}
					}
					else{
						plusoneBtn.setVisibility(View.INVISIBLE);
						plusoneBtn.setVisibility(View.GONE);
						plusoneBtn.setClickable(false);
					}
				}
			});
    	}
    }
    
    /**
     * Sets the button to +1 the Play Store page for this package. A click passes the returned
     * intent to startActivityForResult with PLUS_ONE_REQUEST_CODE, and a null intent is ignored.
     */
    public static void refresh_plusBtn(){
    	if(plusoneBtn!=null){
	    	CustomActivity._handler.post(new Runnable() {
				@Override
				public void run() {
			    	plusoneBtn.initialize(GPLUS_ONE_URL + CustomActivity.Instance.getPackageName(), new PlusOneButton.OnPlusOneClickListener() {
						@Override
						public void onPlusOneClick(Intent intent) {
							if(intent != null)
								CustomActivity.Instance.startActivityForResult(intent, PLUS_ONE_REQUEST_CODE);
						}
					});
		    	}
	    	});
    	}
    }
    
    public static void click_plusBtn(){
    	if(plusoneBtn!=null){
	    	CustomActivity._handler.post(new Runnable() {
				@Override
				public void run() {
					plusoneBtn.setAnnotation(PlusOneButton.ANNOTATION_BUBBLE);
				}
	    	});
	    	
	    	// Reverts after 3000 ms on the same handler. Each call schedules its own revert, so an
	    	// earlier call's revert can hide the bubble of a later call early.
	    	CustomActivity._handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					plusoneBtn.setAnnotation(PlusOneButton.ANNOTATION_NONE);
				}
	    	}, 3000);
    	}
    }
}
