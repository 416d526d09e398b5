/*
 * Lets the user pick where to forward one or more chat messages. The messages arrive in the
 * launching intent and are turned into a list. That list and the file type flag go to four pages
 * (recent chats, organization, contacts, groups) held in a ViewPager, and to the search screen.
 * Four tab layouts above the pager select pages by index, and the page-change listener moves a
 * cursor image under the chosen tab and recolours the tab icons and labels. onCreate must run
 * InitImage before InitViewPager, since the listener reads the cursor width and offset when it is
 * built.
 */
package com.alverio.torvodex.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.adapter.MyFragmentPagerAdapter;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.alverio.torvodex.view.fragment.GroupFragment;
import com.alverio.torvodex.view.fragment.OrganizationFragment;
import com.alverio.torvodex.view.fragment.RecentlyContactFragment;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 转发选择联系人界面
 */
public class ForwardSelectActivity extends BaseFragmentActivity {

    /**
     * Intent key for the forwarded payload; the value may be a single ChatMsg or a List of them,
     * and onCreate accepts either.
     */
    public static final String CHAT_MSG_DATA = "chat_msg_data";
    public TextView leftBtn;
    public TextView rightBtn;
    public TextView titleText;

    private ViewPager mPager;//页卡内容

    private ImageView iv_org;//组织图标

    private TextView tv_recently;//最近

    private TextView tv_org;//企业组织

    private TextView tv_contact;//联系人

    private TextView tv_group;//群组

    private LinearLayout ll_search;//搜索界面

    private LinearLayout ll_contact;//联系人layout

    private LinearLayout ll_group;//群组layout

    private LinearLayout ll_org;//组织layout

    private LinearLayout ll_recently;//最近layout

    private ImageView iv_recently;

    private ImageView iv_group;

    private ImageView iv_contact;

    /**
     * Index of the page the cursor currently sits under; onPageSelected reads it as the animation
     * start before overwriting it.
     */
    private int currIndex;//当前页卡编号

    private ImageView image;//动画图片

    /**
     * Left margin of the cursor inside one tab slot; together with bmpW it sets the per-tab step
     * of the page listener.
     */
    private int offset=0;//动画图片偏移量

    /**
     * Number of tabs and pager pages; it divides the screen width for the cursor and is also used
     * as the off-screen page limit.
     */
    private int count=4;//总体页数

    private int bmpW;//动画图片宽度

    private ArrayList<Fragment> fragmentList;

    /**
     * File type flag read from the intent extra "type_file" (-1 when absent) and passed unchanged
     * to every page and to the search screen.
     */
    private int typeFile = -1;

    private List<ChatMsg> chatMsgList;

    private Context context;

    protected Resources resource;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forward_select);
        ActivityHelper.initActivity(this);

        Intent intent = getIntent();
        typeFile = intent.getIntExtra("type_file", -1);

        // A single message is wrapped in a one-item list so the pages and the search screen always
        // receive a List.
        Serializable serializable = intent.getSerializableExtra(CHAT_MSG_DATA);
        if (serializable instanceof List) {
            chatMsgList = (List<ChatMsg>) serializable;
        } else if (serializable instanceof ChatMsg) {
            chatMsgList = new ArrayList<ChatMsg>();
            chatMsgList.add((ChatMsg) serializable);
        }
        // With no usable payload the method stops here: the layout is shown, but the title bar,
        // tabs, pager and the MainApplication registration are all skipped.
        if (chatMsgList == null) {
            return;
        }
        context = this;
        resource = getResources();
        CommonUtils.initScreenMetrics(this);
        // initBaseView has to come before the next two lines, which write to the title and right
        // button views it looks up.
        initBaseView();
        titleText.setText("发送到");
        showRightNavaBtn(getString(R.string.cancel));
        InitTextView();
        InitImage();
        InitViewPager();
        MainApplication.addActivity(this);

    }

    /*
     * 初始化动画
     */
    public void InitImage() {
        // The cursor is a quarter of the screen wide, e.g. 1080 px gives bmpW 270; offset
        // subtracts that same quotient, so it evaluates to 0 and the cursor starts at the left
        // edge.
        image = (ImageView) findViewById(R.id.cursor);
        //计算动画图片的宽度
        bmpW = MainApplication.screenWidth/count;
        //计算偏移量
        offset = (MainApplication.screenWidth/count - bmpW)/2;
        // Shifts the cursor image within its view by offset pixels; later moves are made by
        // TranslateAnimation, not by this matrix.
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        image.setImageMatrix(matrix);
    }


    protected void showRightNavaBtn(int resId) {
        Drawable topDrawable = getResources().getDrawable(resId);
        topDrawable.setBounds(0, 0,
                topDrawable.getMinimumWidth(),
                topDrawable.getMinimumHeight());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化标题栏
     */
    protected void initBaseView() {
        // The left button is made INVISIBLE, so it keeps its space and the title stays in place,
        // while the right button stays GONE until showRightNavaBtn(String) shows it.
        leftBtn = (TextView) findViewById(R.id.common_title_left_btn);
        rightBtn = (TextView) findViewById(R.id.common_title_right_btn);
        titleText = (TextView) findViewById(R.id.common_title_middle_text);
        leftBtn.setVisibility(View.INVISIBLE);
        rightBtn.setVisibility(View.GONE);

    }

    /*
     * 初始化标题栏按钮事件
     */
    public void InitTextView() {

        ll_search = (LinearLayout) findViewById(R.id.ll_search);

        ll_contact = (LinearLayout) findViewById(R.id.ll_contact);

        ll_recently = (LinearLayout) findViewById(R.id.ll_recently);

        ll_org = (LinearLayout) findViewById(R.id.ll_org);

        ll_group = (LinearLayout) findViewById(R.id.ll_group);

        iv_contact = (ImageView) findViewById(R.id.iv_contact);

        iv_recently = (ImageView) findViewById(R.id.iv_recently);

        iv_org = (ImageView) findViewById(R.id.iv_org);

        iv_group = (ImageView) findViewById(R.id.iv_group);

        tv_contact = (TextView) findViewById(R.id.tv_contact);

        tv_recently = (TextView) findViewById(R.id.tv_recently);

        tv_org = (TextView) findViewById(R.id.tv_org);

        tv_group = (TextView) findViewById(R.id.tv_group);

        // Tab indexes 0 to 3 must match the order fragments are added in InitViewPager and the
        // cases in MyOnPageChangeListener.
        ll_recently.setOnClickListener(new LXListener(0));
        ll_org.setOnClickListener(new LXListener(1));
        ll_contact.setOnClickListener(new LXListener(2));
        ll_group.setOnClickListener(new LXListener(3));

        ll_search.setOnClickListener(new View.OnClickListener() {
                                         public void onClick(View v) {
                                             // Search opens with type 1 plus the same file type
                                             // and message list, so forwarding can also be
                                             // finished from search results; the cast holds
                                             // because chatMsgList is either the deserialized
                                             // Serializable list or an ArrayList.
                                             Intent intent = new Intent(ForwardSelectActivity.this, SearchAllActivity.class);
                                             intent.putExtra("type", 1);
                                             intent.putExtra("type_file", typeFile);
                                             intent.putExtra("chatMsg", (Serializable) chatMsgList);
                                             startActivity(intent);
                                             CommonUtils.overrideSlideIn(ForwardSelectActivity.this);
                                         }
                                     }
        );
    }

    /*
     * 初始化ViewPager
     */
    public void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.viewpager);
        fragmentList = new ArrayList<Fragment>();

        // 会话列表
        RecentlyContactFragment recentlyContactFragment = RecentlyContactFragment.getInstance(chatMsgList, typeFile);

        //组织架构
        OrganizationFragment orgFragment = new OrganizationFragment(false, 4, chatMsgList, typeFile);

        //联系人
        ContactListFragment contactListFragment = ContactListFragment.getInstance(false, true, chatMsgList, true, typeFile, 7);

        //群组
        GroupFragment groupFragment = GroupFragment.getInstance(true, chatMsgList, typeFile);

        // This add order fixes the page indexes: 0 recent, 1 organization, 2 contacts, 3 groups.
        fragmentList.add(recentlyContactFragment);
        fragmentList.add(orgFragment);
        fragmentList.add(contactListFragment);
        fragmentList.add(groupFragment);


        //给ViewPager设置适配器
        mPager.setAdapter(new MyFragmentPagerAdapter(this.getSupportFragmentManager(), fragmentList));
        mPager.setCurrentItem(0);//设置当前显示标签页为第一页
        // The listener is built here, so its cursor step is fixed from bmpW and offset as they are
        // now; it is attached after setCurrentItem(0), so the first tab's highlight comes from the
        // layout, not from onPageSelected.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());//页面变化时的监听器

        //设置viewpager缓存页面数
        mPager.setOffscreenPageLimit(count);
    }

    /**
     * Tab click handler holding a fixed page index; it only changes the pager page, and the cursor
     * move and highlight follow through onPageSelected.
     */
    public class LXListener implements View.OnClickListener {
        private int index = 0;

        public LXListener(int i) {
            index = i;
        }
        public void onClick(View v) {

            mPager.setCurrentItem(index);
        }

    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Distance between adjacent cursor positions, offset*2 + bmpW, e.g. 0*2 + 270 = 270 px on
         * a 1080 px screen.
         */
        private int one = offset*2 +bmpW;//页卡1 -> 页卡2 偏移量

        public void onPageScrollStateChanged(int arg0) {
        }

        /**
         * 滑动时执行
         */
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * 选择了某页标签触发的事件
         */
        public void onPageSelected(int arg0) {
            // Animates from the previous slot to the new one, e.g. page 0 to page 2 moves from 0
            // to 540 px; currIndex is updated only after the start value is read.
            Animation animation = new TranslateAnimation(one*currIndex, one*arg0, 0, 0);
            currIndex = arg0;
            // fillAfter keeps the cursor drawn at the end position, since the animation does not
            // move the view itself.
            animation.setFillAfter(true);
            animation.setDuration(200);
            image.startAnimation(animation);
            // Cases 1 to 4 stand for pages 0 to 3; each logs an analytics event and gives only the
            // selected tab the _up icon and label_press colour, resetting the other three.
            switch (currIndex+1) {
                case 1:
                    MobclickAgent.onEvent(context, "ForwardRecent");
                    iv_recently.setImageDrawable(resource.getDrawable(R.drawable.recently_up));
                    iv_org.setImageDrawable(resource.getDrawable(R.drawable.organization_no));
                    iv_contact.setImageDrawable(resource.getDrawable(R.drawable.contacts_no));
                    iv_group.setImageDrawable(resource.getDrawable(R.drawable.group_no));
                    tv_org.setTextColor(resource.getColor(R.color.label_normal));
                    tv_contact.setTextColor(resource.getColor(R.color.label_normal));
                    tv_recently.setTextColor(resource.getColor(R.color.label_press));
                    tv_group.setTextColor(resource.getColor(R.color.label_normal));
                    break;
                case 2:
                    MobclickAgent.onEvent(context, "ForwardOrganization");
                    iv_org.setImageDrawable(resource.getDrawable(R.drawable.organization_up));
                    iv_contact.setImageDrawable(resource.getDrawable(R.drawable.contacts_no));
                    iv_recently.setImageDrawable(resource.getDrawable(R.drawable.recently_no));
                    iv_group.setImageDrawable(resource.getDrawable(R.drawable.group_no));

                    tv_org.setTextColor(resource.getColor(R.color.label_press));
                    tv_contact.setTextColor(resource.getColor(R.color.label_normal));
                    tv_recently.setTextColor(resource.getColor(R.color.label_normal));
                    tv_group.setTextColor(resource.getColor(R.color.label_normal));
                    break;
                case 3:
                    MobclickAgent.onEvent(context, "ForwardFriend");
                    iv_contact.setImageDrawable(resource.getDrawable(R.drawable.contacts_up));
                    iv_org.setImageDrawable(resource.getDrawable(R.drawable.organization_no));
                    iv_recently.setImageDrawable(resource.getDrawable(R.drawable.recently_no));
                    iv_group.setImageDrawable(resource.getDrawable(R.drawable.group_no));
                    tv_contact.setTextColor(resource.getColor(R.color.label_press));
                    tv_recently.setTextColor(resource.getColor(R.color.label_normal));
                    tv_group.setTextColor(resource.getColor(R.color.label_normal));
                    tv_org.setTextColor(resource.getColor(R.color.label_normal));
                    break;
                case 4:
                    MobclickAgent.onEvent(context, "ForwardGroup");
                    iv_contact.setImageDrawable(resource.getDrawable(R.drawable.contacts_no));
                    iv_recently.setImageDrawable(resource.getDrawable(R.drawable.recently_no));
                    iv_org.setImageDrawable(resource.getDrawable(R.drawable.organization_no));

                    iv_group.setImageDrawable(resource.getDrawable(R.drawable.group_up));
                    tv_contact.setTextColor(resource.getColor(R.color.label_normal));
                    tv_recently.setTextColor(resource.getColor(R.color.label_normal));
                    tv_group.setTextColor(resource.getColor(R.color.label_press));
                    tv_org.setTextColor(resource.getColor(R.color.label_normal));
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking; the onResume and onPause calls must stay paired for each
        // visible period.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainApplication.removeActivity(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Shows the right title button with the given text; tapping it closes the screen with a
     * slide-left transition without setting a result.
     */
    protected void showRightNavaBtn(String text) {
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(text);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CommonUtils.overrideSlideLeft(ForwardSelectActivity.this);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press sets the slide-left transition; returning false without
        // calling super reports the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            CommonUtils.overrideSlideLeft(ForwardSelectActivity.this);
        }
        return false;
    }
}
