/*
 * Builds its whole view in the constructor, with no layout file: a centred vertical layout with
 * the spinner above a text line. The static factories choose the theme, and setMessage returns the
 * dialog so a caller can chain it into show().
 */
package com.alverio.torvodex.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alverio.torvodex.R;

/**
 * 加载对话框: a spinning progress bar with a message under it, in the CustomProgressDialog style.
 */
public class CustomProgressDialog extends Dialog {

    private final ProgressBar progressBar;
    private final TextView messageView;

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // This is 16 dp turned into pixels by the display density. At density 2 the padding is 32
        // px on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        layout.addView(progressBar);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        layout.addView(messageView);
        setContentView(layout);
        // Only touches outside the dialog are blocked here. Cancelability by other means is left
        // at the Dialog default.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Uses the default style from R.style.CustomProgressDialog.
     */
    public static CustomProgressDialog create(Context context) {
        return new CustomProgressDialog(context, R.style.CustomProgressDialog);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return create(context);
    }

    public static CustomProgressDialog createWithStyle(Context context, int style) {
        return new CustomProgressDialog(context, style);
    }

    public CustomProgressDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public CustomProgressDialog setTips(String message) {
        return setMessage(message);
    }

    /** Finished style (BaseActivity.loadOkProgressDialog): the message alone, without the spinner. */
    public void setLoadingStyle() {
        // GONE removes the spinner from the layout, so the message is centred on its own. Nothing
        // in this class makes the spinner visible again.
        progressBar.setVisibility(View.GONE);
    }
}
