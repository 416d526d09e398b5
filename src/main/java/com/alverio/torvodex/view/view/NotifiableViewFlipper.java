/*
 * ViewFlipper that tells one optional listener which child is shown after each showNext or
 * showPrevious call; with no listener set, flipping behaves as in ViewFlipper.
 */
package com.alverio.torvodex.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

public class NotifiableViewFlipper extends ViewFlipper {


	public NotifiableViewFlipper(Context context) {
		super(context);
	}

	public NotifiableViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Holds at most one listener; a later set call replaces it, and null turns notifications off.
	 */
	private  OnViewChangeListener onViewChangeListener=null;
	
	public void setOnViewChangeListener(OnViewChangeListener onViewChangeListener){
		this.onViewChangeListener = onViewChangeListener;
	}
	@Override
	public void showPrevious() {
		   // Calling super first means getCurrentView already returns the newly displayed child.
		   super.showPrevious();
		   if(onViewChangeListener!=null){
				onViewChangeListener.onViewChanged(this.getCurrentView());
		   }
	}
	@Override
	public void showNext() {
		   super.showNext();
		   if(onViewChangeListener!=null){
			  onViewChangeListener.onViewChanged(this.getCurrentView());
		   }
	}


	public  interface OnViewChangeListener{
		 public void onViewChanged(View view);
	}


}
