/*
 * DialogFragment base that fixes the order of dialog setup for subclasses. onCreateView styles the
 * dialog window and inflates the subclass layout. onActivityCreated then runs initView, initData
 * and initListener in that order, and onResume applies the subclass size. findView searches the
 * inflated view, so it only works once onCreateView has run.
 */
package com.alverio.torvodex.view.dialog.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class BaseDialog extends DialogFragment {
    /**
     * Host activity kept from onAttach; it is null before attach, and dissmiss does nothing while
     * it is null.
     */
    protected Activity aty;
    private View inflateView;//内容视图

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.aty = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Styling runs before the view is returned, because the no-title feature must be requested
        // before the dialog's content is set.
        initDialog();
        inflateView = inflater.inflate(setLayoutId(), container, false);
        return inflateView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    private void initDialog() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside do not cancel, so the dialog closes through dissmiss or the back key.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        // A transparent window background lets the layout's own background set the visible shape.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onResume() {
        super.onResume();
        // setDialogSize is called twice, once per dimension, so it must return the same pair on
        // each call; the size is applied again on every resume.
        getDialog().getWindow().setLayout(setDialogSize()[0], setDialogSize()[1]);
    }

    //View 事件监听
    protected void initListener() {
    }


    //初始化View
    protected abstract void initView();

    //初始化数据
    protected void initData() {

    }

    protected void dissmiss() {
        if (aty != null && getDialog().isShowing()) getDialog().dismiss();
    }

    //获取布局文件
    protected abstract int setLayoutId();


    //设置对话框宽高
    protected abstract int[] setDialogSize();

    //快速查找控件
    protected <T extends View> T findView(int resId) {
        // Unchecked cast: a view of the wrong type fails with ClassCastException where the result
        // is assigned.
        return (T) inflateView.findViewById(resId);
    }


}
