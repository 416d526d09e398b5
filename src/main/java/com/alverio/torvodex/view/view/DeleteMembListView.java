/*
 * Lets list rows of type SlideView handle their own slide gestures before the list reacts. On a
 * touch down the row under the finger is remembered, and on down and up that row receives the
 * event first. If a row was already slid open, or the row was in its cancel state, the event is
 * changed to a cancel before the list sees it, so the touch does not act as an item click.
 * shrinkListItem closes a row by its index among visible children.
 */
package com.alverio.torvodex.view.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DeleteMembListView extends ListView {

  private static final String TAG = "ListViewCompat";

  /**
   * Row under the last touch down; null when the touch started outside any row.
   */
  private SlideView mFocusedItemView;

  public DeleteMembListView(Context context) {
    super(context);

  }

  public DeleteMembListView(Context context, AttributeSet attrs) {
    super(context, attrs);

  }

  public DeleteMembListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

  }

  /**
   * position is an index into the visible children, not into the adapter; a child that is not a
   * SlideView is only logged.
   */
  public void shrinkListItem(int position) {
    View item = getChildAt(position);

    if (item != null) {
      try {
        ((SlideView)item).shrink();
      } catch (ClassCastException e) {
        e.printStackTrace();
      }
    }
  }

  @Override @SuppressLint("ClickableViewAccessibility")
  public boolean onTouchEvent(MotionEvent event) {

    int x = (int) event.getX();
    int y = (int) event.getY();
    // Adapter position under the touch, turned into a child index below by subtracting the first
    // visible position.
    int position = pointToPosition(x, y);
    
    int firstVisibleItemPosition = getFirstVisiblePosition();
    
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (position != INVALID_POSITION) {
          // Example: with first visible position 10, a touch on adapter position 12 picks child 2.
          int itemPosition = position - firstVisibleItemPosition;
          mFocusedItemView = (SlideView)getChildAt(itemPosition);
        } else {
          mFocusedItemView = null;
        }
        if(mFocusedItemView != null){
          // The slide and cancel states are read before the row handles the event, because
          // handling it may change them.
          boolean isSlidered = SlideView.isOnSlided;
          boolean isCancel = mFocusedItemView.isCancel;
          mFocusedItemView.onRequireTouchEvent(event);
          if(isSlidered || isCancel){
            // Turning the event into a cancel stops the list from treating this touch as a press
            // or click; the break leads to the final super call.
            event.setAction(MotionEvent.ACTION_CANCEL);
            break;
          }
        }
        break;
        
      case MotionEvent.ACTION_MOVE:
        
        break;
        
      case MotionEvent.ACTION_UP:
        if(mFocusedItemView != null){
          boolean isSlidered = SlideView.isOnSlided;
          boolean isCancel = mFocusedItemView.isCancel;
          mFocusedItemView.onRequireTouchEvent(event);
          
          if(isSlidered || isCancel){
            event.setAction(MotionEvent.ACTION_CANCEL);
            return super.onTouchEvent(event);
          }
        }
        
        return super.onTouchEvent(event);
        
      default:
        return super.onTouchEvent(event);
    }
    return super.onTouchEvent(event);
  }
}
