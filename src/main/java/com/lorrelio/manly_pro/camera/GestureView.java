/*
 * A view that turns touch input into tap and swipe callbacks, and draws a stroked white circle
 * when one is set. Every touch event goes to a GestureDetector that each constructor builds
 * through initialize. The detector's listener reports single taps as they are, and sorts flings
 * into left, right or up swipes for the registered GestureActionListener.
 */
package com.lorrelio.manly_pro.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureView extends View {
	
	/**
	 * Holds centre x, centre y and radius, in that order, for onDraw; nothing is drawn while this
	 * is null.
	 */
	private int[] circle;
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private GestureDetector detector;
	
	private GestureActionListener listener;

	public GestureView(Context context) {
		super(context);
		initialize(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (circle != null) {
			canvas.drawCircle(circle[0], circle[1], circle[2], paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's return value decides whether this view keeps receiving the rest of the
		// gesture.
		return detector.onTouchEvent(event);
	}
	
	public void setOnActionListener(GestureActionListener listener) {
		this.listener = listener;
	}
	
	private void initialize(final Context context) {
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4f);
		
		detector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (listener != null) {
					listener.onTap(e);
				}
				return true;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				
				// A horizontal swipe needs more than 200 px of x travel and more horizontal than
				// vertical speed. For example, dx 250, vx 1200 and vy 300 report 1 (right) because
				// vx is positive.
				if (Math.abs(e1.getX() - e2.getX()) > 200
						&& Math.abs(velocityX) > Math.abs(velocityY)) {   
					if (listener != null) {
						if (velocityX > 0) {
							listener.onSwipe(1);
						} else {
							listener.onSwipe(0);
						}
					}
					
		            return true;   
		        } else if (Math.abs(velocityY) > Math.abs(velocityX)
		                && Math.abs(e1.getY() - e2.getY()) > 200) {  
		            
		            // Only upward flings (negative velocityY) report 2; downward ones report
		            // nothing, and this branch still returns false.
		            if (listener != null) {
		            	if (velocityY < 0)
		            	listener.onSwipe(2);
		            }
		        } 
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true here makes the detector get the later events of the gesture,
				// which it needs to recognise taps and flings.
				return true;
			}
		});
	}
	
	public interface GestureActionListener {
		// direction: 0 left, 1 right, 2 up
		void onSwipe(int direction);
		void onTap(MotionEvent e);
	}
	
	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public GestureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context);
	}

	@TargetApi(21)
	public GestureView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initialize(context);
	} 
}
