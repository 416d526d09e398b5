/*
 * Shrinks an activity's content view to the visible window height while the soft keyboard covers a
 * large part of the screen, and restores it to full height afterwards. assistActivity attaches an
 * instance to the first child of the content frame through a global layout listener, and that
 * listener keeps the instance reachable.
 */
package com.alverio.torvodex.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {

    public static void assistActivity(Activity activity) {
        new SoftKeyboardResizer(activity);
    }

    private View contentView;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int previousHeight;
    private FrameLayout.LayoutParams contentParams;

    private SoftKeyboardResizer(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContentForKeyboard();
            }
        });
        
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * Acts only when the visible height has changed. With a 1920-pixel root view and a visible
     * height of 1000, the difference of 920 exceeds a quarter of the root (480), so the content
     * height becomes 1000. With 1850 visible, the difference of 70 is small and the height goes
     * back to 1920.
     */
    private void resizeContentForKeyboard() {
        int currentHeight = computeUsableHeight();
        if (currentHeight != previousHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDifference = rootViewHeight - currentHeight;

            if (heightDifference > (rootViewHeight / 4)) {
                // if more than a quarter of the screen, it's probably the keyboard...
                contentParams.height = rootViewHeight - heightDifference;
            } else {
                contentParams.height = rootViewHeight;
            }
            
            contentView.requestLayout();
            
            previousHeight = currentHeight;
        }
    }

    /**
     * The visible frame's bottom minus its top, so the area above its top, such as a status bar,
     * is left out.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
