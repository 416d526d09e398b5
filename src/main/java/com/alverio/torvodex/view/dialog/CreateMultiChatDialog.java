/*
 * Collects a name and a join-verification choice for a new multi-user room, then passes both to
 * SelectContactActivity so members can be picked. BaseDialog inflates the layout and then calls
 * initView before initListener. The radio group keeps the verify field in step with the checked
 * button. A click on next step checks the trimmed name, then dismisses the dialog and starts the
 * activity with the name and the choice as extras.
 */
package com.alverio.torvodex.view.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.SelectContactActivity;
import com.alverio.torvodex.view.dialog.base.BaseDialog;

public class CreateMultiChatDialog extends BaseDialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private TextView btnCancel, btnNextStep;
    private EditText etRoomName;
    /**
     * Mirrors the checked radio button and starts true in initView; its value when next step is
     * clicked is what the "verify" extra carries.
     */
    boolean verify;
    private RadioGroup rgVerify;
    private RadioButton rbVerify, rbNotVerify;

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_create_multi_chat;
    }

    @Override
    protected int[] setDialogSize() {
        // Both dimensions wrap content; BaseDialog applies this pair to the window in onResume.
        return new int[]{ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT};
    }

    @Override
    protected void initView() {
        etRoomName = findView(R.id.et_multi_room_name);
        rgVerify = findView(R.id.rg_verify);
        rbVerify = findView(R.id.rb_verify);
        rbNotVerify = findView(R.id.rb_not_verify);


        btnCancel = findView(R.id.btn_cancel);
        btnNextStep = findView(R.id.btn_next_step);

        setHintTextSize(etRoomName,14,Color.parseColor("#c8c8c8"));

        // The group listener is only registered later in initListener, so checking the button here
        // does not reach onCheckedChanged; verify is set by hand to match.
        rbVerify.setChecked(true);
        verify = true;
    }

    @Override
    protected void initListener() {
        btnCancel.setOnClickListener(this);
        btnNextStep.setOnClickListener(this);
        rgVerify.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            dissmiss();
        } else if (v == btnNextStep) {
            // Trimmed first, so a name made only of spaces counts as empty, and the trimmed text
            // is what gets sent.
            String roomName = etRoomName.getText().toString().trim();
            if (TextUtils.isEmpty(roomName)) {
                ToastUtil.getInstance(aty).show("群名称不能为空!");
                return;
            }
            if (CommonUtils.hasSpecialChars(roomName)) {
                ToastUtil.getInstance(aty).show("群名称不能含特殊字符");
                return;
            }
            // Reached only when both checks pass; an invalid name shows a toast and leaves the
            // dialog open.
            dissmiss();
            Intent intent = new Intent();
            intent.putExtra("create_type", SelectContactActivity.CREATE_MULTI_ROOM);
            intent.putExtra("group_name", roomName);
            intent.putExtra("verify", verify);
            intent.setClass(aty, SelectContactActivity.class);
            // The intent is started from the activity returned by getActivity(), while aty serves
            // as the intent's context and for the slide-in transition.
            getActivity().startActivity(intent);
            CommonUtils.overrideSlideIn(aty);
        }

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == rbVerify.getId()) {
            verify = true;
        } else if (checkedId == rbNotVerify.getId()) {
            verify = false;
        }
    }


    /**
     * 设置hint字符串大小
     */

    public static void setHintTextSize(EditText textView,int textSize,int color){
        // Wraps the current hint in one AbsoluteSizeSpan covering every character; the true flag
        // makes textSize count as dp, so 14 gives a 14dp hint whatever the field's own text size
        // is.
        CharSequence hint = textView.getHint();
        SpannableString ss = new SpannableString(hint);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(textSize,true);
        // Hint colour is set on the view itself, apart from the span, so it applies to the whole
        // hint.
        textView.setHintTextColor(color);
        ss.setSpan(ass,0,ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setHint(new SpannedString(ss)) ;
    }
}
