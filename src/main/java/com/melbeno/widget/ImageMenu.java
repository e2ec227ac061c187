/*
 * Shows a full-screen popup menu with photo, local and cancel buttons at the bottom center of the
 * activity window, and closes it when a touch is released outside the visible menu block. show
 * must run first, because it records the visible frame size in viewWidth and viewHeight, which the
 * touch interceptor uses to locate the block. Callers attach the photo and local actions through
 * the setters; cancel always dismisses.
 */
package com.melbeno.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.melbeno.R;

public class ImageMenu {

	private Activity activity;
	private LinearLayout menuLayout;
	private Button photoB;
	private Button localB;
	private Button cancelB;
	private PopupWindow pop;
	/**
	 * Zero until show fills both sizes from the window's visible display frame.
	 */
	private int viewWidth=0;
	private int viewHeight=0;
	
	public ImageMenu(Activity activity){
		this.activity=activity;
		View ll=activity.getLayoutInflater().inflate(R.layout.imagemenu, null);
		// -1 for width and height is MATCH_PARENT, so the popup covers the whole window and every
		// touch passes through the interceptor.
		pop = new PopupWindow(ll, -1, -1);
		pop.setOutsideTouchable(false);
		pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setTouchInterceptor(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(MotionEvent.ACTION_UP == event.getAction()){
					Rect frame=new Rect(); 
					menuLayout.getDrawingRect(frame);
					LinearLayout.LayoutParams mpLayoutParams=(LinearLayout.LayoutParams)menuLayout.getLayoutParams();
					float x=event.getX();
					float y=event.getY();
					// The block is taken as horizontally centered and raised by its bottomMargin;
					// e.g. a 1080-wide frame and a 900-wide block give x0 = 90, so a release at x
					// = 50 is outside and dismisses.
					int x0=(viewWidth-frame.width())/2;
					if((y<(viewHeight-frame.height()-mpLayoutParams.bottomMargin))||
							(y>(viewHeight-mpLayoutParams.bottomMargin))||
							(x<x0)||(x>(frame.width()+x0))){
						if(pop.isShowing()){
							pop.dismiss();
						}
					}
				}
				// Returning false lets the touch go on to the popup's views, so button clicks
				// still work.
				return false;
			}
        });
        menuLayout=(LinearLayout)(ll.findViewById(R.id.menulayout));
        photoB=(Button)(ll.findViewById(R.id.photo));
        localB=(Button)(ll.findViewById(R.id.local));
        cancelB=(Button)(ll.findViewById(R.id.cancel));
    	cancelB.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dismiss();
			}
    	});
	}
	
	/**
	 * parent only anchors the popup; the sizes come from the activity's content view.
	 */
	public void show(View parent){
		View rootview=activity.getWindow().findViewById(android.R.id.content);
		Rect frame=new Rect(); 
		rootview.getWindowVisibleDisplayFrame(frame);
		viewWidth=frame.width();
		viewHeight=frame.height();
		pop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
	}
	
	public void dismiss(){
		pop.dismiss();
	}
	
	public void setPhotoListener(View.OnClickListener l){
		photoB.setOnClickListener(l);
	}
	
	public void setLocalListener(View.OnClickListener l){
		localB.setOnClickListener(l);
	}
}
