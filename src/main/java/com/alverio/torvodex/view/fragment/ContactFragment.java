/*
 * Runs a four-page contacts screen: a ViewPager holding organization, friend list, phone contact
 * and group pages, with a row of tab headers and a sliding cursor image under them. onCreateView
 * inflates the layout and sets up the title-bar button. It then calls InitTextView, which binds
 * the views, maps each tab header to a page, sizes the cursor in InitImage and only then builds
 * the pager in InitViewPager. That order matters because the page-change listener reads the cursor
 * width and offset when it is constructed. Selecting a page moves the cursor, repaints the four
 * tab icons and label colors and logs an analytics event. The title-bar button opens a popup of
 * add and create options whose clicks come back to this fragment's onClick; the window is dimmed
 * while the popup shows and restored when it is dismissed.
 */
package com.alverio.torvodex.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.AddContactsActivity;
import com.alverio.torvodex.view.activity.CreateNoticeActivity;
import com.alverio.torvodex.view.activity.CreateOrgActivity;
import com.alverio.torvodex.view.activity.SearchAllActivity;
import com.alverio.torvodex.view.activity.SelectContactActivity;
import com.alverio.torvodex.view.activity.WebPageActivity;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;
import com.alverio.torvodex.view.adapter.MyFragmentPagerAdapter;
import com.alverio.torvodex.view.view.OptionPopWindow;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.common.httpmodule.HttpModuleManager;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

import java.util.ArrayList;
import java.util.Comparator;

@SuppressLint("InlinedApi")
public class ContactFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tab header containers, icons and labels; each page selection sets every one of them, so one
     * tab shows the pressed style and the other three the normal style.
     */
    private LinearLayout ll_organization;
    private LinearLayout ll_rechange;
    private LinearLayout ll_rechange_cursor;
    private LinearLayout ll_group;
    private LinearLayout ll_phone_contact;
    private ImageView image;
    private ViewPager mPager; //页卡内容
    private RelativeLayout rl_contact;
    private ImageView iv_contact;
    private ImageView iv_organization;
    private ImageView iv_group;
    private ImageView iv_friends_new;
    private ImageView iv_phone_contact;
    private TextView tv_organization;
    private TextView tv_group;
    private TextView tv_phone_contact;
    private TextView tv_contact;
    private LinearLayout ll_search;
    private ArrayList<Fragment> fragmentList;
    /**
     * Cursor width in pixels, one page's share of the screen width, set in InitImage.
     */
    private int bmpW;// 动画图片宽度
    /**
     * Left inset of the cursor inside its tab; InitImage computes it from the same quotient as
     * bmpW, so it comes out as 0.
     */
    private int offset;// 动画图片偏移量

    /**
     * Number of pages, kept equal to the four fragments added in InitViewPager; it drives the
     * header weight sums, the cursor width and the offscreen page limit.
     */
    private int countIndex = 4;
    View v_rechange;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    /**
     * Page fragments created once with this fragment and reused when its view is recreated,
     * because fragmentList keeps the same instances. Pager positions are: thirdFragment 0,
     * btFragment 1, phoneContactFragment 2, secondFragment 3.
     */
    ContactListFragment btFragment = ContactListFragment.getInstance(false);
    GroupFragment secondFragment = new GroupFragment();
    PhoneContactFragment phoneContactFragment = new PhoneContactFragment();
    OrganizationFragment thirdFragment = new OrganizationFragment(false, 0, null);

    private OptionPopWindow optionPopWindow;
    boolean firstFriends = true;

    /**
     * Page InitViewPager opens on; the default 0 is the organization page.
     */
    public int Index = 0;

    MyFragmentPagerAdapter fragmentPagerAdapter;
    View parent;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Goes through this class's setUserVisibleHint override before the base setup runs.
        setUserVisibleHint(true);
        super.onActivityCreated(savedInstanceState);
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        parent = inflater.inflate(R.layout.fragment_contact, container, false);
        titleText = (TextView) parent.findViewById(R.id.common_title_middle_text);
        rightBtn = (TextView) parent.findViewById(R.id.common_title_right_btn);
        rightLeftBtn = (TextView) parent.findViewById(R.id.common_title_right_left_btn);
        // Needs rightBtn to be found first; this puts the add icon on that button and binds it to
        // the popup menu listener.
        showRightLeftNavaBtn(R.drawable.bg_add_selector);
        // InitTextView replaces this text with contact_list, so that later string is the one
        // shown.
        titleText.setText(R.string.contact);
        imageLoader = ImageLoader.getInstance();
        InitTextView(parent);
        return parent;
    }


    public TextView titleText;
    public TextView rightBtn;
    public TextView rightLeftBtn;


    private View.OnClickListener rightNavBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops a tap that CommonUtils reports as a quick repeat, so one press opens one
            // screen.
            if (CommonUtils.isDoubleClick()) return;
            MobclickAgent.onEvent(mContext, "ContactAdd");
            Intent addContacts = new Intent(mContext, AddContactsActivity.class);
            startActivity(addContacts);
            CommonUtils.getStatusBarHeight(mContext);
        }
    };
    /**创建选项*/
    private View.OnClickListener rightLeftNavBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops a repeated tap so the popup is not shown twice in a row.
            if (CommonUtils.isDoubleClick()) return;
            HandleRightNavBtn(v);
        }
    };

    @Override
    protected void showRightLeftNavaBtn(int id){
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("");
        Drawable rightDrawable = getResources().getDrawable(id);
        // setCompoundDrawables uses the drawable's current bounds, so without this call the icon
        // would have zero size and not be drawn.
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        rightBtn.setCompoundDrawables(rightDrawable, null, null, null);
        rightBtn.setOnClickListener(rightLeftNavBtnListener);
    }

    @Override
    protected void showRightNavaBtn(int id) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
    }

    /**
     * Called from onCreateView after the title views are found, and so on every view creation. It
     * finds all tab and pager views, wires header taps to pages, sets up the cursor and the pager
     * in that order, and creates the options popup.
     */
    public void InitTextView(View parent) {

        titleText.setText(R.string.contact_list);
        ll_rechange = (LinearLayout) parent.findViewById(R.id.ll_rechange);

        ll_rechange_cursor = (LinearLayout) parent
                .findViewById(R.id.ll_rechange_cursor);
        ll_search = (LinearLayout) parent.findViewById(R.id.ll_search);
        rl_contact = (RelativeLayout) parent.findViewById(R.id.rl_contact);
        ll_organization = (LinearLayout) parent
                .findViewById(R.id.ll_organization);
        ll_group = (LinearLayout) parent.findViewById(R.id.ll_group);
        ll_phone_contact = (LinearLayout) parent.findViewById(R.id.ll_phone_contact);
        iv_contact = (ImageView) parent.findViewById(R.id.iv_contact);

        iv_friends_new = (ImageView) parent.findViewById(R.id.iv_friends_new);
        iv_organization = (ImageView) parent
                .findViewById(R.id.iv_organization);
        iv_phone_contact = (ImageView) parent.findViewById(R.id.iv_phone_contact);
        iv_group = (ImageView) parent.findViewById(R.id.iv_group);
        tv_contact = (TextView) parent.findViewById(R.id.tv_contact);
        tv_organization = (TextView) parent
                .findViewById(R.id.tv_organization);
        tv_group = (TextView) parent.findViewById(R.id.tv_group);
        tv_phone_contact = (TextView) parent.findViewById(R.id.tv_phone_contact);
        image = (ImageView) parent.findViewById(R.id.cursor);
        v_rechange = parent.findViewById(R.id.v_rechange);
        mPager = (ViewPager) parent.findViewById(R.id.viewpager);
        // Header-to-page mapping must match the order of fragmentList: organization 0, contact 1,
        // phone contact 2, group 3.
        ll_organization.setOnClickListener(new LXListener(0));
        rl_contact.setOnClickListener(new LXListener(1));
        ll_phone_contact.setOnClickListener(new LXListener(2));
        ll_group.setOnClickListener(new LXListener(3));

        // InitImage must run first, because the page listener built inside InitViewPager copies
        // bmpW and offset when it is created.
        InitImage();
        InitViewPager();
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "ContactSearch");
                Intent searchAll = new Intent(mContext, SearchAllActivity.class);
                startActivity(searchAll);
                CommonUtils.getStatusBarHeight(mContext);

            }
        });

        // Reads the saved flag from the named preference file and falls back to true when no value
        // is stored.
        firstFriends = PrefsUtil.getBoolean(mContext,"jkey_contact_update",true,"star_prefsname");

        // Passing this makes the popup's item clicks land in this fragment's onClick.
        optionPopWindow = new OptionPopWindow(mContext, this, "contactFragment");
        // The dismiss listener puts the window alpha back to 1 after setBackGroundGray dimmed it.
        optionPopWindow.setOnDismissListener(new poponDismissListener());
    }

    public void InitImage() {
        // Example with a 1080 px screen and 4 pages: bmpW = 1080 / 4 = 270 and offset = (270 -
        // 270) / 2 = 0.
        bmpW = MainApplication.screenWidth / countIndex;
        offset = ((MainApplication.screenWidth / countIndex) - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        image.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * Fills the page list once, sizes the header rows to the page count, attaches the adapter and
     * listener, and opens the pager on Index.
     */
    public void InitViewPager() {
        // 给ViewPager添加页面动画监听器
        if (fragmentList == null)
            fragmentList = new ArrayList<Fragment>();
        // Filling only an empty list stops a recreated view from adding the same fragments a
        // second time.
        if (fragmentList.size() == 0) {
            fragmentList.add(thirdFragment);
            fragmentList.add(btFragment);
            fragmentList.add(phoneContactFragment);//电话手机联系人
            fragmentList.add(secondFragment);//群组
        }

        // Each header and cursor child then takes one weight unit, so each gets a quarter of the
        // width when there are four pages.
        ll_rechange.setWeightSum(countIndex);
        ll_rechange_cursor.setWeightSum(countIndex);
        ll_organization.setVisibility(View.VISIBLE);
        v_rechange.setVisibility(View.VISIBLE);
        if (fragmentPagerAdapter == null) {
            // The adapter is built once and refreshed afterwards, so it keeps pointing at the same
            // fragment list. A recreated view's new pager is given it again.
            fragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
            mPager.setAdapter(fragmentPagerAdapter);
        } else {
            fragmentPagerAdapter.refresh();
            mPager.setAdapter(fragmentPagerAdapter);
        }
        // A new listener is made for each view, and it captures the offset and bmpW current at
        // this point.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mPager.setCurrentItem(Index);
        // A limit of 4 with only four pages keeps every page alive, so switching tabs does not
        // rebuild a page.
        mPager.setOffscreenPageLimit(countIndex);
    }
  
    /** 通讯录菜单 */
    @Override
    protected void HandleRightNavBtn(View v) {
        super.HandleRightNavBtn();
        Log.i("TAGS", "HandleRightNavBtn: ");
        setBackGroundGray();
        optionPopWindow.showAsDropDown(v, -(int) (MainApplication.scaleFactor
                        * 84.0), (int) (MainApplication.scaleFactor * 3.67));

    }
    /**
     * Sets the host window to alpha 0.9 while the popup is open; it needs an attached activity,
     * because getActivity() is dereferenced.
     */
    private void setBackGroundGray(){
        android.view.WindowManager.LayoutParams params =getActivity().getWindow().getAttributes();
        params.alpha = 0.9f;//这句就是设置窗口里控件的透明度的．０.０全透明．１.０不透明．
        getActivity().getWindow().setAttributes(params);
    }

    /**
     * Restores full window alpha whenever the options popup closes, whether by an item click or by
     * a touch outside it.
     */
    private class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            android.view.WindowManager.LayoutParams params =getActivity().getWindow().getAttributes();
            //当弹出Popupwindow时，背景变半透明，当Popupwindow消失时，恢复成正常的透明度
            params.alpha = 1f;
            getActivity().getWindow().setAttributes(params);
        }
    }

    /** 页卡切换监听 */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Pixel step between cursor positions, fixed when the listener is built. With offset 0 it
         * equals bmpW: with a 1080 px screen, 0 * 3 + 270 = 270.
         */
        private int one = offset * (countIndex - 1) + bmpW;// 页卡1 -> 页卡2 偏移量

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Start and end X are the same, so the cursor jumps to one * arg0 rather than sliding;
            // page 2 on a 1080 px screen puts it at 540 px. setFillAfter keeps it there.
            Animation animation = new TranslateAnimation(one * arg0, one * arg0, 0, 0);
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(200);
            image.startAnimation(animation);
            // Each case sets all four icons and all four label colors, so a page added later needs
            // its own case and must also reset the other headers.
            switch (arg0) {
                case 0:
                    MobclickAgent.onEvent(mContext, "ContactOrganization");
                    iv_contact.setImageDrawable(resource.getDrawable(R.drawable.contacts_no));
                    iv_organization.setImageDrawable(resource.getDrawable(R.drawable.organization_up));
                    iv_group.setImageDrawable(resource.getDrawable(R.drawable.group_no));
                    iv_phone_contact.setImageDrawable(resource.getDrawable(R.drawable.phone_contact_icon_no));
                    tv_contact.setTextColor(resource.getColor(R.color.label_normal));
                    tv_organization.setTextColor(resource.getColor(R.color.label_press));
                    tv_group.setTextColor(resource.getColor(R.color.label_normal));
                    tv_phone_contact.setTextColor(resource.getColor(R.color.label_normal));
                    break;
                case 1:
                    MobclickAgent.onEvent(mContext, "ContactFriend");
                    iv_contact.setImageDrawable(resource.getDrawable(R.drawable.contacts_up));
                    iv_organization.setImageDrawable(resource.getDrawable(R.drawable.organization_no));
                    iv_group.setImageDrawable(resource.getDrawable(R.drawable.group_no));
                    iv_phone_contact.setImageDrawable(resource.getDrawable(R.drawable.phone_contact_icon_no));
                    tv_contact.setTextColor(resource.getColor(R.color.label_press));
                    tv_organization.setTextColor(resource.getColor(R.color.label_normal));
                    tv_group.setTextColor(resource.getColor(R.color.label_normal));
                    tv_phone_contact.setTextColor(resource.getColor(R.color.label_normal));


                    break;
                case 2:
                    MobclickAgent.onEvent(mContext, "PhoneContact");
                    iv_contact.setImageDrawable(resource.getDrawable(R.drawable.contacts_no));
                    iv_organization.setImageDrawable(resource.getDrawable(R.drawable.organization_no));
                    iv_group.setImageDrawable(resource.getDrawable(R.drawable.group_no));
                    iv_phone_contact.setImageDrawable(resource.getDrawable(R.drawable.phone_contact_icon_up));
                    tv_contact.setTextColor(resource.getColor(R.color.label_normal));
                    tv_organization.setTextColor(resource.getColor(R.color.label_normal));
                    tv_group.setTextColor(resource.getColor(R.color.label_normal));
                    tv_phone_contact.setTextColor(resource.getColor(R.color.label_press));

                    // Runs on every selection of the phone contact page, not only the first one.
                    phoneContactFragment.loadDataAndPermissions();
                    break;
                case 3:
                    //群组页卡
                    MobclickAgent.onEvent(mContext, "ContactGroup");
                    iv_contact.setImageDrawable(resource.getDrawable(R.drawable.contacts_no));
                    iv_organization.setImageDrawable(resource.getDrawable(R.drawable.organization_no));
                    iv_group.setImageDrawable(resource.getDrawable(R.drawable.group_up));
                    iv_phone_contact.setImageDrawable(resource.getDrawable(R.drawable.phone_contact_icon_no));
                    tv_contact.setTextColor(resource.getColor(R.color.label_normal));
                    tv_organization.setTextColor(resource.getColor(R.color.label_normal));
                    tv_group.setTextColor(resource.getColor(R.color.label_press));
                    tv_phone_contact.setTextColor(resource.getColor(R.color.label_normal));
                    break;
            }

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * Header tap handler bound to a fixed page index; a tap switches the pager, and the pager's
     * listener then repaints the headers.
     */
    public class LXListener implements View.OnClickListener {

        private int index = 0;

        public LXListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {

            mPager.setCurrentItem(index);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Orders PersonInfo by getNameSortKey1 through compareTo; a null key on the left entry throws
     * NullPointerException.
     */
    public static class ComparatorUser implements Comparator<PersonInfo> {
        @Override
        public int compare(PersonInfo lp, PersonInfo rp) {
            return lp.getNameSortKey1().compareTo(rp.getNameSortKey1());
        }

    }

    /**
     * Orders PersonInfo by the raw display name, compared with compareTo.
     */
    public static class ComparatorUserEn implements Comparator<PersonInfo> {
        @Override
        public int compare(PersonInfo lp, PersonInfo rp) {
            return lp.getName().compareTo(rp.getName());
        }
    }

    /**
     * Orders FriendBean by getNameSortKey1, like ComparatorUser but for friend entries.
     */
    public static class ComparatorFriendBean implements Comparator<FriendBean> {
        @Override
        public int compare(FriendBean lp, FriendBean rp) {
            return lp.getNameSortKey1().compareTo(rp.getNameSortKey1());
        }
    }

    /**
     * Receives clicks from the options popup items because the popup was built with this fragment
     * as its listener. Each branch first closes the popup if it is showing, which also restores
     * the window alpha, and then opens the chosen screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            // Opens AddContactsActivity without extras, unlike the
            // rl_pop_window_option_add_contacts branch below.
            case R.id.pop_window_option_add_contacts:
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                Intent intent1 = new Intent();
                intent1.setClass(getActivity(), AddContactsActivity.class);
                getActivity().startActivity(intent1);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            case R.id.rl_pop_window_option_add_org:
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                Intent intent11 = new Intent();
                intent11.setClass(getActivity(), CreateOrgActivity.class);
                getActivity().startActivity(intent11);
                CommonUtils.getStatusBarHeight(mContext);
                break;

            //创建通知通告
            case R.id.rl_pop_window_option_create_notice:
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                Intent intent3 = new Intent();
                intent3.setClass(getActivity(), CreateNoticeActivity.class);
                getActivity().startActivity(intent3);
                CommonUtils.getStatusBarHeight(mContext);
                break;

            // 工作圈
            case R.id.rl_pop_window_option_working_circle:
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }

                Intent workingCircleIntent = new Intent();
                workingCircleIntent.setClass(getActivity(), WorklineEditOrSendActivity.class);
                getActivity().startActivity(workingCircleIntent);
                CommonUtils.getStatusBarHeight(mContext);
                break;

            //添加朋友
            case R.id.rl_pop_window_option_add_contacts:
                MobclickAgent.onEvent(mContext, "PopupMenuFriend");
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                //转到添加朋友界面
                Intent intent = new Intent();
                intent.setClass(getActivity(), AddContactsActivity.class);
                intent.putExtra("action", 0);
                getActivity().startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;

            //创建班级
            case R.id.rl_pop_window_option_create_class:
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }

                // Builds the page address from the HTTP module's configured base URL plus a fixed
                // path, passes it through CommonUtils.toHttps, and opens it in WebPageActivity.
                WebPageActivity.startActivity(mContext, CommonUtils.toHttps(HttpModuleManager.getInstance().getConfig().getBaseUrl() + "/Moos/mobile/moosNew/MoosC/index.html#/createclass"), -1, true, null);
                CommonUtils.getStatusBarHeight(mContext);
                break;

            //创建群聊
            case R.id.rl_pop_window_option_create_group:
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }

                Intent intentWorklinList = new Intent();
                intentWorklinList.setClass(mContext, SelectContactActivity.class);
                // Starts the screen from mContext instead of getActivity(), as the other branches
                // do.
                mContext.startActivity(intentWorklinList);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            default:
                break;
        }
    }

    @Override
    protected void HandleLeftNavBtn() {

    }

    private boolean mHasLoadedOnce = false;

    /**
     * mHasLoadedOnce is set only when the fragment is already visible, is becoming visible to the
     * user, has not loaded before and has no page list yet. The base class always receives the
     * hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisible()) {
            if (isVisibleToUser && !mHasLoadedOnce) {
                if (fragmentList == null) {
                    mHasLoadedOnce = true;
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the analytics page timer under the same name that onPause ends, so each visible
        // period is measured as one page view.
        MobclickAgent.onPageStart("ContactFragment");
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("ContactFragment");
    }

}
