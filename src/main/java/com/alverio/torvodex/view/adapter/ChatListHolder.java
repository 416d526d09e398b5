/*
 * Holds the views of one chat message row and switches which content section is visible. show
 * first hides every section, then reveals the one matching the message type, so a recycled row
 * never keeps its previous message's section. Every field it touches is null-checked, so a view
 * left unset is simply skipped. showImgDic sizes an ImageView for a bitmap within bounds set by a
 * 50 dp minimum side, two-thirds of the screen width and two-fifths of the screen height, then
 * sets the bitmap.
 */
package com.alverio.torvodex.view.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.view.view.ChatTextView;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;

/**
 * 类描述： 显示聊天消息
 */
class ChatListHolder {
    TextView timeText;// 时间
    TextView dateText;// 日期(年月日)
    ImageView iconImage;// 头像
    RelativeLayout layout; // 区分左右
    TextView nameText;// 发送者姓名
    ImageView sendStateImage; // 发送状态
    ImageView voiceImage; // 语音图标
    ImageView file_icon; // 文件的icon
    TextView fileName; // 文件名称
    TextView fileSize; // 文件大小
    TextView fileState; // 文件的状态
    ImageView unListenImage; // 未收听到语音图标
    ImageView image;
    LinearLayout voiceLayout;
    RelativeLayout fileLayout;
    ChatTextView contentText; // 文本消息内容
    ProgressBar downloadProgress; // 下载文件进度条
    LinearLayout chat_item_imgtext_layout;// 图文布局
    TextView tv_moos_left_richtext_head;//图文头部姓名
    TextView tv_note_content;

    /**
     * Rich-text card section with its title, summary, source and image views.
     */
    RelativeLayout chat_item_richtext_layout;
    RelativeLayout chat_item_middle_layout;
    RelativeLayout chat_item_workline_layout;
    TextView tv_richtext_title;
    TextView tv_richtext_abstract;
    TextView tv_richtext_from;

    ImageView im_richtext_iconurl;
    ImageView im_richtext_fromurl;
    ImageView chat_item_img_workline;
    TextView chat_item_tv_workline_content;
    ImageView chat_item_send_workline_ptop;
    RelativeLayout rl_richtext_url;
    RelativeLayout rl_layout;

    /**
     * Views of the SMS note, helper, feedback and reply-feedback sections toggled by show.
     */
    RelativeLayout chat_note_layout;
    RelativeLayout chat_item_left_helper_layout;
    RelativeLayout chat_item_left_helper_helper_before;
    Button chat_item_left_helper_helper_pass;
    Button chat_item_left_helper_helper_refuse;
    TextView chat_item_left_helper_helper_after;
    ImageView chat_item_left_helper_ico;
    TextView chat_item_left_helper_content;
    TextView chat_item_left_helper_tel;
    TextView chat_item_left_helper_name;
    RelativeLayout chat_feedback_layout;
    TextView tv_feedback_content;
    RelativeLayout chat_reply_feedback_layout;
    TextView tv_reply_feedback_content;
    TextView tv_reply_response_content;
    TextView chat_item_read_more_text;
    View richtext_line_moos_left;

    /**
     * type is compared with the ChatMsg message type constants, and chatMsg is read only for rich
     * text, to check the sender. An unknown type leaves every section hidden.
     */
    public void show(int type, ChatMsg chatMsg) {
        // 先全部隐藏
        if (null != chat_item_imgtext_layout)
            chat_item_imgtext_layout.setVisibility(View.GONE);
        if (null != voiceLayout)
            voiceLayout.setVisibility(View.GONE);
        if (null != fileLayout)
            fileLayout.setVisibility(View.GONE);
        if (null != chat_note_layout)
            chat_note_layout.setVisibility(View.GONE);
        if (null != chat_item_richtext_layout)
            chat_item_richtext_layout.setVisibility(View.GONE);

        if (null != chat_item_middle_layout)
            chat_item_middle_layout.setVisibility(View.GONE);
        if (null != chat_item_workline_layout) {
            chat_item_workline_layout.setVisibility(View.GONE);
        }
        if (null != chat_item_left_helper_layout) {
            chat_item_left_helper_layout.setVisibility(View.GONE);
        }
        if (null != chat_feedback_layout) {
            chat_feedback_layout.setVisibility(View.GONE);
        }
        if (null != chat_reply_feedback_layout) {
            chat_reply_feedback_layout.setVisibility(View.GONE);
        }
        // 根据类型显示
        switch (type) {
            case ChatMsg.MSG_TYPE_TEXT_PIC_AT:
                // removeAllViews drops children added for a previous message, so this layout
                // starts empty.
                if (null != chat_item_imgtext_layout) {
                    chat_item_imgtext_layout.setVisibility(View.VISIBLE);
                    chat_item_imgtext_layout.removeAllViews();
                }
                break;
            case ChatMsg.MSG_TYPE_VOICE:
                if (null != voiceLayout)
                    voiceLayout.setVisibility(View.VISIBLE);
                break;
            case ChatMsg.MSG_TYPE_FILE:
                if (null != fileLayout)
                    fileLayout.setVisibility(View.VISIBLE);
                break;
            case ChatMsg.MSG_TYPE_SMS:
                if (null != chat_note_layout) {
                    chat_note_layout.setVisibility(View.VISIBLE);
                }
                break;
            case ChatMsg.MSG_TYPE_RICH_TEXT:// 图文类型的消息
                // Rich text from the sender "sec.y" also shows the text-and-picture layout, and
                // unlike the TEXT_PIC_AT case its children are left in place.
                if (TextUtils.equals(chatMsg.getFromUser(), "sec.y")) {
                    if (null != chat_item_imgtext_layout)
                        chat_item_imgtext_layout.setVisibility(View.VISIBLE);
                    if (null != chat_item_richtext_layout)
                        chat_item_richtext_layout.setVisibility(View.VISIBLE);
                } else {
                    if (null != chat_item_richtext_layout)
                        chat_item_richtext_layout.setVisibility(View.VISIBLE);
                }
                break;
            case ChatMsg.MSG_TYPE_PROMPT:
                if (null != chat_item_middle_layout)
                    chat_item_middle_layout.setVisibility(View.VISIBLE);
                break;
            case ChatMsg.MSG_TYPE_WORLINE:
                if (null != chat_item_workline_layout)
                    chat_item_workline_layout.setVisibility(View.VISIBLE);
                break;
            case ChatMsg.MSG_TYPE_HELPER:
                if (null != chat_item_left_helper_layout)
                    chat_item_left_helper_layout.setVisibility(View.VISIBLE);
                break;
            case ChatMsg.MSG_TYPE_FEEDBACK:
                if (null != chat_feedback_layout)
                    chat_feedback_layout.setVisibility(View.VISIBLE);
                break;
            case ChatMsg.MSG_TYPE_REPLY_FEEDBACK:
                if (null != chat_reply_feedback_layout)
                    chat_reply_feedback_layout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     * Sizes mView from the bitmap's size times scaleFactor. Branches are tested in order and the
     * first match wins: sides under minWH are raised to it, and sides over the maximums are
     * reduced. mView receives LinearLayout.LayoutParams, so its parent is expected to be a
     * LinearLayout. When no branch matches, such as some cases where a side equals minWH exactly,
     * the view keeps its previous params.
     */
    @TargetApi(23)
    public void showImgDic(Bitmap bitmap, final ImageView mView, Context mContext) {
        LinearLayout.LayoutParams linearParams;

        float width = bitmap.getWidth() * MainApplication.scaleFactor; // 按缩放比例换算的bitmap宽
        float height = bitmap.getHeight() * MainApplication.scaleFactor; // 按缩放比例换算的bitmap高

        // Aspect ratio used to scale the other side when one side is clamped to its maximum.
        final float rate = width / height; // 宽比高

        // The examples below assume minWH is 150 px and the screen is 1080 x 1920, giving maxWidth
        // 720, maxHeight 768 and maxRate 0.9375.
        float minWH = DensityUtil.dpToPx(50);
        float maxWidth = 2*MainApplication.screenWidth /3;
        float maxHeight = 2*MainApplication.screenHeight /5;
        final float maxRate = maxWidth / maxHeight;

        // Only the short side is raised, so 400 x 100 becomes 400 x 150.
        if (height < minWH && width > minWH && width <= maxWidth) {//图片宽度大于最小值且高度小于最小值
            linearParams = new LinearLayout.LayoutParams((int) width, (int) minWH);
            mView.setLayoutParams(linearParams);
        } else if (height > minWH && width < minWH && height <= maxHeight) {//图片高度大于最小值且宽度小于最小值
            linearParams = new LinearLayout.LayoutParams((int) minWH, (int) height);
            mView.setLayoutParams(linearParams);
        } else if (height < minWH && width < minWH) {//图片宽度和高度都小于最小值
            linearParams = new LinearLayout.LayoutParams((int) minWH, (int) minWH);
            mView.setLayoutParams(linearParams);
            mView.setLayoutParams(linearParams);
        } else if (width <= maxWidth && height <= maxHeight && width > minWH && height > minWH) {//在设定范围之内
            linearParams = new LinearLayout.LayoutParams((int) width, (int) height);
            mView.setLayoutParams(linearParams);
        }else if (width > maxWidth && height < minWH) {
            linearParams = new LinearLayout.LayoutParams((int) maxWidth, (int) minWH);
            mView.setLayoutParams(linearParams);
        } else if (height > maxHeight && width < minWH) {
            linearParams = new LinearLayout.LayoutParams((int) minWH, (int) maxHeight);
            mView.setLayoutParams(linearParams);
        }else if (width > maxWidth && height > maxHeight) {//宽度和高度超出各自设定的最大值
            // A narrower shape than the bounds is limited by height, so 1000 x 1200 (rate 0.83,
            // below 0.9375) becomes 640 x 768. A wider shape is limited by width instead.
            if (rate < maxRate) {
                linearParams = new LinearLayout.LayoutParams((int) (rate * maxHeight), (int) maxHeight);
                mView.setLayoutParams(linearParams);
            } else if (rate >= maxRate) {
                linearParams = new LinearLayout.LayoutParams((int) maxWidth, (int) (maxWidth / rate));
                mView.setLayoutParams(linearParams);
            }
        }else if (width > maxWidth && height > minWH && height < maxHeight) {//宽度大于设定的max，但是高度在范围内
            // Width goes to maxWidth and height scales with it. For example, 1000 x 400 gives ch
            // 288 and a 720 x 288 view, while 2000 x 200 gives ch 72, which is raised to 150.
            float ch = (height / width) * maxWidth;
            if (ch > minWH) {
                linearParams = new LinearLayout.LayoutParams((int) maxWidth, (int) ch);
                mView.setLayoutParams(linearParams);
            } else {
                linearParams = new LinearLayout.LayoutParams((int) maxWidth, (int) minWH);
                mView.setLayoutParams(linearParams);
            }
        } else if (height > maxHeight && width > minWH && width < maxWidth) {//高度大于设定的max值，但是宽度在范围内
            // Height is brought to maxHeight and width is scaled by the same factor, but not below
            // minWH.
            float cw = rate * maxHeight;
            if (cw > minWH) {
                linearParams = new LinearLayout.LayoutParams((int) cw, (int) maxHeight);
                mView.setLayoutParams(linearParams);
            } else {
                linearParams = new LinearLayout.LayoutParams((int) minWH, (int) maxHeight);
                mView.setLayoutParams(linearParams);
            }
        } else if (width == 160 * MainApplication.scaleFactor || (width == 320 * MainApplication.scaleFactor && width > height)) {
            linearParams = new LinearLayout.LayoutParams((int) width, (int) height);
            mView.setLayoutParams(linearParams);

        } else if (height == 160 * MainApplication.scaleFactor || (height == 320 * MainApplication.scaleFactor && height > width)) {
            linearParams = new LinearLayout.LayoutParams((int) width, (int) height);
            mView.setLayoutParams(linearParams);
        }

        // The bitmap is set whatever size was chosen, including when no branch matched.
        mView.setImageBitmap(bitmap);
    }

}
