/*
 * Shows a generated captcha image above an input field and reports user actions to one listener
 * handed to show(). The constructor sets the content view, then sizes and centres the window and
 * binds the views. A tap on the image reports which 1, and the input field reports which 2 when
 * its CaptchaListener signals true; the close icon only dismisses. Callers draw new text with
 * setCaptcha, read what was typed with getCaptcha, and toggle the tip line.
 */
package com.alverio.torvodex.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CaptchaUtil;
import com.alverio.torvodex.view.view.CaptchaEditText;

public class ImageCaptchaDialog extends Dialog {


    private Context context;
    /**
     * Still null when initViews first draws the image, so the first real captcha image comes from
     * setCaptcha.
     */
    private String captcha;
    private ImageView ivCaptcha,ivClose;
    private CaptchaEditText cetCaptcha;
    private TextView tvTip;
    /**
     * Set only by show(DialogInterface.OnClickListener), and the image and input callbacks call it
     * without a null check, so show must run before either can fire.
     */
    private DialogInterface.OnClickListener mClickListener;
    private CaptchaUtil mCaptchaUtil;

    public ImageCaptchaDialog(Context context) {
        super(context, R.style.ImageCaptchaDialog);
        this.context = context;
        setContentView(R.layout.layout_image_captcha);
        mCaptchaUtil = CaptchaUtil.getInstance();
        createDialog();
    }



    public void createDialog(){
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //可以设置位置在指定位置
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        initViews();

        // A non-Activity context has no window token, so the window is switched to a system alert
        // type to be shown at all.
        if(!(context instanceof Activity)) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }


    /**
     * Clears earlier input on every call and only calls the base show when not yet visible, so
     * calling it again while showing just swaps the listener and resets the field.
     */
    public void show(DialogInterface.OnClickListener listener) {
        mClickListener = listener;
        clearInput();
        if (!isShowing()) {
            super.show();
        }
    }


    private void initViews() {
        ivCaptcha = (ImageView) findViewById(R.id.iv_captcha);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        Bitmap bitmap = mCaptchaUtil.createCaptchaBitmap(captcha);
        ivCaptcha.setImageBitmap(bitmap);
        cetCaptcha = (CaptchaEditText) findViewById(R.id.cet_captcha);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        ivCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not redraw the image itself; a new image appears only when the
                // listener calls setCaptcha.
                mClickListener.onClick(ImageCaptchaDialog.this,1);
            }
        });


        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        cetCaptcha.addCaptchaListener(new CaptchaEditText.CaptchaListener() {
            @Override
            public void onCaptchaChange(boolean separeteBitmap) {
                if (separeteBitmap){
                    // Forwarded as which 2 only when the field reports true; a false change is
                    // ignored.
                    mClickListener.onClick(ImageCaptchaDialog.this,2);
                }
            }
        });
    }



    public void showTip(){
        tvTip.setVisibility(View.VISIBLE);
    }


    public void hideTip(){
        // INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift as it
        // toggles.
        tvTip.setVisibility(View.INVISIBLE);
    }



    public void setCaptcha(String captcha) {
        this.captcha = captcha;
        // Redraws at once, so this works while the dialog is already showing.
        Bitmap bitmap = mCaptchaUtil.createCaptchaBitmap(captcha);
        ivCaptcha.setImageBitmap(bitmap);
    }


    public String getCaptcha(){
        return cetCaptcha.getCaptcha();
    }


    public void clearInput() {
        cetCaptcha.clear();
    }


}
