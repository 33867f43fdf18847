/*
 * Turns edge drags on a ContentView into EdgeSwipeEvents by sliding a header view in from the left
 * edge or a footer view in from the right. ViewDragHelper calls onEdgeDragStarted to capture one
 * of them, the clamp methods on each move, and onViewReleased on lift. The views keep their layout
 * position and move only by translationX and alpha. A drag pulled fully in posts an event on the
 * default EventBus, while a partial one slides back without posting.
 */
package com.bravavo.mercury.ui.widget.webview;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

import com.bravavo.mercury.event.EdgeSwipeEvent;
import com.bravavo.mercury.event.EdgeSwipeType;
import com.bravavo.mercury.model.gesture.EdgeSwipeMode;
import com.bravavo.mercury.settings.AppSettings2;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import de.greenrobot.event.EventBus;

/**
 * Enhance for edge swipe
 */
class ContentViewDragCallback extends ViewDragHelper.Callback{

	final ContentView contentView;
	
	ContentViewDragCallback(ContentView contentView){
		this.contentView = contentView;
	}
	
	@Override
	public boolean tryCaptureView(View child, int pointerId){
		// Returning false means touching a child never starts a drag; the only captures come from
		// captureChildView in onEdgeDragStarted, which bypasses this check.
		return false;
	}
	
	@Override
	public void onEdgeDragStarted(int edgeFlags, int pointerId){
		// check edge swipe mode
		EdgeSwipeMode mode = AppSettings2.getInstance().getEdgeSwipeMode();
		if(mode == EdgeSwipeMode.NONE)
			return;
		
		switch (edgeFlags){
		case ViewDragHelper.EDGE_LEFT:
			// A left-edge drag is allowed in tab mode, when there is back history, or whenever the
			// web view is visible.
			if( (mode == EdgeSwipeMode.PREV_NEXT_TAB) || 
					contentView.webView.canGoBack() ||
					(contentView.webView.getVisibility() == View.VISIBLE)){
				contentView.dragHelper.captureChildView(contentView.headerView, pointerId);
			}
			break;

		case ViewDragHelper.EDGE_RIGHT:
			if( (mode == EdgeSwipeMode.PREV_NEXT_TAB) || 
					contentView.webView.canGoForward()){
				contentView.dragHelper.captureChildView(contentView.footerView, pointerId);
			}
			break;
		}
	}
	
	@Override
	public int clampViewPositionHorizontal(View child, int left, int dx){
		
		if(child == contentView.headerView){
			// Clamps the header to [-headerOffset, 0], with alpha rising linearly from 0 at
			// -headerOffset to 1 at 0. For example, with headerOffset 200, translation -150 and dx
			// 50, toDX becomes -100 and alpha 0.5.
			float toDX = ViewHelper.getTranslationX(contentView.headerView) + dx;
			
			if(toDX > 0.f)
				toDX = 0.f;
			else if(toDX < -ContentView.headerOffset)
				toDX = -ContentView.headerOffset;
			
			ViewHelper.setAlpha(contentView.headerView, toDX / ContentView.headerOffset + 1.f );
			ViewHelper.setTranslationX(contentView.headerView, toDX);
			
			// Returning the unchanged left keeps ViewDragHelper from moving the view itself, so
			// translationX is the only movement.
			return contentView.headerView.getLeft();
		}else if(child == contentView.footerView){
			float toDX = ViewHelper.getTranslationX(contentView.footerView) + dx;
			
			if(toDX < 0.f)
				toDX = 0.f;
			else if(toDX > ContentView.headerOffset)
				toDX = ContentView.headerOffset;
			
			ViewHelper.setAlpha(contentView.footerView, 1.f - toDX / ContentView.headerOffset );
			ViewHelper.setTranslationX(contentView.footerView, toDX);
			
			return contentView.footerView.getLeft();
		}
		
		return super.clampViewPositionHorizontal(child, left, dx);
	}
	
	@Override
	public int clampViewPositionVertical(View child, int top, int dy){
		if(child == contentView.headerView)
			return contentView.headerView.getTop();
		else if(child == contentView.footerView)
			return contentView.footerView.getTop();
			
		return super.clampViewPositionVertical(child, top, dy);
	}
	
	@Override
	public void onViewReleased(View releasedChild, float xvel, float yvel){
		if(releasedChild == contentView.headerView){
			// The cast truncates toward zero, so any translation between -1 and 0 counts as fully
			// pulled in.
			int toDX = (int) ViewHelper.getTranslationX(contentView.headerView);
			
			// On a partial drag the header slides back to -headerOffset while fading, alpha is
			// restored to 1 at the end, and no event is posted.
			if(toDX != 0){
				ObjectAnimator anim = ObjectAnimator.ofFloat(contentView.headerView, "translationX", toDX, -ContentView.headerOffset);
				anim.start();
				anim = ObjectAnimator.ofFloat(contentView.headerView, "alpha", ViewHelper.getAlpha(contentView.headerView), 0.f);
				anim.addListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation){
						ViewHelper.setAlpha(contentView.headerView, 1.f);
					}
				});
				anim.start();
				
			}else{
				// When fully pulled in, the header fades out, is parked at -headerOffset with
				// alpha 1, and only then is LEFT_EDGE_SWIPE posted, so subscribers see the header
				// already reset.
				ObjectAnimator anim = ObjectAnimator.ofFloat(contentView.headerView, "alpha", ViewHelper.getAlpha(contentView.headerView), 0.f);
				anim.addListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation){
						ViewHelper.setTranslationX(contentView.headerView, -ContentView.headerOffset);
						ViewHelper.setAlpha(contentView.headerView, 1.f);
						EventBus.getDefault().post(new EdgeSwipeEvent(EdgeSwipeType.LEFT_EDGE_SWIPE));
					}
				});
				anim.start();
			}
			
		}else if(releasedChild == contentView.footerView){
			// Uses the same release logic as the header, mirrored to +headerOffset and posting
			// RIGHT_EDGE_SWIPE.
			final int toDX = (int) ViewHelper.getTranslationX(contentView.footerView);
			
			if(toDX != 0){
				ObjectAnimator anim = ObjectAnimator.ofFloat(contentView.footerView, "translationX", toDX, ContentView.headerOffset);
				anim.start();
				anim = ObjectAnimator.ofFloat(contentView.footerView, "alpha", ViewHelper.getAlpha(contentView.footerView), 0.f);
				anim.addListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation){
						ViewHelper.setAlpha(contentView.footerView, 1.f);
					}
				});
				anim.start();
				
			}else{
				ObjectAnimator anim = ObjectAnimator.ofFloat(contentView.footerView, "alpha", ViewHelper.getAlpha(contentView.footerView), 0.f);
				anim.addListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation){
						ViewHelper.setTranslationX(contentView.footerView, ContentView.headerOffset);
						ViewHelper.setAlpha(contentView.footerView, 1.f);
						EventBus.getDefault().post(new EdgeSwipeEvent(EdgeSwipeType.RIGHT_EDGE_SWIPE));
					}
				});
				anim.start();
			}
			
		}
	}
	
}
