/*
 * Shows one work-line post with its photos, files, forwarded content, likers and comments, and
 * lets the user like it, comment or reply, copy or delete comments, forward it and delete their
 * own post. onCreate fetches the DAO singletons, and initView takes the post from the intent, else
 * from the local database, else from the server. loadData first renders what the database holds,
 * then loadCloudData asks the server for changes. Network callbacks send codes through
 * mBaseHandler, and handleBaseMessage turns them into view updates, mostly by re-reading the
 * database in getLike and getComment. Comments page forward from lastCommentid, and comments
 * posted here are kept in myCommentList so later pages do not show them twice.
 */
package com.alverio.torvodex.view.activity.workline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.util.EmojiResources;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.StorageManager;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.FileActivity;
import com.alverio.torvodex.view.activity.ImageScanActivity;
import com.alverio.torvodex.view.adapter.ExpressionGridViewAdapter;
import com.alverio.torvodex.view.adapter.ViewPagerAdapter;
import com.alverio.torvodex.view.adapter.WorkLineCommentAdapter;
import com.alverio.torvodex.view.adapter.WorkLineLikeAdapter;
import com.alverio.torvodex.view.view.ChatTextView;
import com.alverio.torvodex.view.view.CircleImageView;
import com.alverio.torvodex.view.view.ExpressionGridView;
import com.alverio.torvodex.view.view.ExpressionView;
import com.alverio.torvodex.view.view.FlowLayout;
import com.alverio.torvodex.view.view.GifImageSpan;
import com.alverio.torvodex.view.view.NoScrollGridView;
import com.alverio.torvodex.view.view.ResizeImageView;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.WorkLine;
import com.torvodex.umtv.simplexmpp.db.account.WorkLineComment;
import com.torvodex.umtv.simplexmpp.db.account.WorkLineDetail;
import com.torvodex.umtv.simplexmpp.db.account.WorkLineLike;
import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.WorkLineCommentDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.WorkLineDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.WorkLineLikeDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.WorklineDetailCmtBean;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.response.WorkLineCommentResponse;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.response.WorkLineDetailResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the click listener for the header, footer and input controls. It is also the
 * touch listener of the comment list, so a touch there hides the keyboard, and the item-click
 * listener of every expression grid page, so onItemClick can insert the chosen emoji.
 */
public class WorkLineDetailActivity extends BaseActivity implements OnClickListener, OnTouchListener, OnItemClickListener {

    private CircleImageView ci_mine_head;
    private TextView tv_workline_username;
    private TextView tv_workline_time;
    private ChatTextView tv_workline_content;
    private TextView tv_workline_like_num;
    private TextView tv_workline_comment_num;
    /**
     * Comment input. Its text drives the send button's enabled state through the TextWatcher set
     * in initView, and its hint names the person being replied to.
     */
    private EditText et_workline_comment;
    private Button bt_workline_send;
    /**
     * Comment list. The post itself is its header view (parent), and the load-more, loading and
     * no-more-data strips live in its footer. The popup code adds one to an adapter position to
     * compare it with the list's visible positions, because the header takes list position 0.
     */
    private ListView lv_workline_comment;
    /** header view */
    View parent;
    /** footer view */
    View footer;
    private ImageView iv_workline_delete;
    private ImageView iv_workline_like_more;
    private ImageView tv_workline_expression;
    /**
     * Expression panel. It and the soft keyboard are shown in turn, with type and isInputOn
     * recording which one is current.
     */
    private RelativeLayout workline_layout_expression;
    private RelativeLayout rl_workline_like;
    private View view_line;
    private NoScrollGridView gv_workline_like;
    /**
     * Forwarded-post block, shown only when the post has a transmit id; see initWorkLineContent.
     */
    private LinearLayout workline_item_forward_layout;
    private ChatTextView workline_item_forwoard_subject;
    private TextView tx_workline_forword;
    private LinearLayout workline_item_files;
    /**
     * Photo area. The FlowLayout holds one thumbnail per photo when the count is not one, while
     * the ResizeImageView below is used on its own for a single photo.
     */
    private FlowLayout workline_item_photos;
    private ResizeImageView workline_item_photo;

    /**
     * Layout params of the like grid, kept so initView can give the grid equal top and bottom
     * margins computed from the screen width.
     */
    private ViewGroup.LayoutParams gv_like_params = null;
    /**
     * Post being shown. It comes from the intent extra, else from the local database by circle id,
     * else it stays null until loadCloudData receives the server copy and sends
     * SHOW_WORKLINE_DATA.
     */
    private WorkLine workLine;

    private WorkLineLikeAdapter workLineLikeAdapter;
    /**
     * Created on the first getComment call; later calls hand it new data through setData.
     */
    private WorkLineCommentAdapter workLineCommentAdapter;

    private ImageLoader imageLoader;
    /**
     * Likers that have a local profile, in database order, with the current user put at the front
     * when they like the post here. The adapter shows this full list while isOpenLike is true.
     */
    private List<PersonInfo> likePersonInfoList;
    /**
     * First eight likers, shown while the like grid is collapsed. getLike and setSubLikeData
     * refill it in place, so the adapter keeps pointing at the same list object.
     */
    private List<PersonInfo> subLikePersonInfoList;
    /**
     * DAO singletons fetched in onCreate. If getInstance throws UnloginException or
     * AccountException, the exception is only printed and the field stays null.
     */
    private WorkLineCommentDaoImp workLineCommentDaoImp;
    private WorkLineLikeDaoImp workLineLikeDaoImp;
    private WorkLineDaoImp workLineDaoImp;
    private PersonInfoDaoImp personInfoDaoImp;
    private EtagDaoImp etagDaoImp;
    /**
     * When true, loadData or SHOW_WORKLINE_DATA passes it to isOpenEdit, which clears it and opens
     * the input box after a short delay.
     */
    private boolean isOpenEdit;//评论打开编辑框
    /**
     * type records which input is active; onClickExpression and openEditView switch it between
     * TYPE_EXPRESSION and TYPE_EDIT.
     */
    private static final int TYPE_EXPRESSION = 1;//表情
    private static final int TYPE_EDIT = 3;//软键盘（编辑框）
    /**
     * Results of deleting the post. WORKLINE_DEL_FAIL is also sent when deleting a comment fails,
     * so both failures show the same toast.
     */
    private final int WORKLINE_DEL_SUCCESS = 1000;
    private final int WORKLINE_DEL_FAIL = 1001;
    private final static int SHOW_EXPRESSION = 2222;// 展示表情
    private PersonInfo personInfo;
    private PersonInfo transferPersonInfo; //转发者信息
    /**
     * onTouch and onClickExpression hide the keyboard only while this is true. Opening the input
     * sets it, and hiding the keyboard clears it.
     */
    private boolean isInputOn = false;// 输入法是否开启
    private int type = TYPE_EDIT;
    private boolean isEnableSend = true;
    private int[] items;
    private ViewPager viewPager;
    private ArrayList<ExpressionView> views;
    private LinearLayout indicatorLayout;
    private ExpressionGridViewAdapter expressionGridViewAdapter;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Local like state. isMyLike and likeNum change as soon as the like counter is tapped, before
     * the server answers. getLike and UPDATE_LIKE_COMMENT reload them from workLine only when its
     * like count differs from likeNum.
     */
    private boolean isMyLike = false;
    private int likeNum = 0;
    /**
     * Profile ids of the post's likers, as read from the local database by getLike.
     */
    private List<String> likeJidList = new ArrayList<String>();
    /**
     * Liker ids with no local profile. loadCloudData asks the server for these profiles and, on
     * success, runs getLike again so the likers can be resolved once more.
     */
    private List<String> likeJidNoLocalList = new ArrayList<String>();
    /**
     * Whether the like grid is expanded to all likers rather than the first eight.
     */
    private boolean isOpenLike = false;
    /**
     * Message codes sent to mBaseHandler and handled in handleBaseMessage.
     */
    private static final int MAKE_LIKE = 1003;
    private static final int LOAD_LIKE_PERSONAL = 1005;
    private static final int LOAD_COMMENT_PERSONAL = 1006;
    private static final int COMMENT_SUCCESS = 1007;
    private static final int COMMENT_FAIL = 1008;
    private static final int DEL_COMMENT_SUCCESS = 1009;
    private static final int LOAD_MORE_COMMENT_DATA = 1010;
    private static final int UPDATE_LIKE_COMMENT = 1011;
    private static final int LOAD_DELAY_EDITTEXT = 1012;
    private static final int LOAD_DATA_FAIL = 1013;
    private static final int SHOW_WORKLINE_DATA = 1014;
    private static final int DELEAT_WORKLINE = 1015;
    /**
     * Decides whether the comment counter gets the green "has comment" icon. It is recomputed by
     * isContainMyself after a deletion.
     */
    private boolean isMyComment = false;
    /**
     * Comments the user posted in this session. They are appended to the end of commentList at
     * once, and setMoreComment keeps them at the end as later pages are added.
     */
    private List<WorklineDetailCmtBean> myCommentList = new ArrayList<WorklineDetailCmtBean>();
    /**
     * Server copies of session comments that later arrived in a page. removeRepeatComment records
     * matches here so setMoreComment can drop the session copies from commentList.
     */
    private List<WorklineDetailCmtBean> myCommentRepeatList = new ArrayList<WorklineDetailCmtBean>();//我的评论重复列表
    /**
     * Comment count shown on the counter. It is set from workLine, then changed by one locally on
     * each posted or deleted comment; above 99 the text reads 99+.
     */
    private int commentNum = 0;
    /**
     * Beans shown by the comment adapter, oldest first. getComment may replace this field with a
     * new list object, so code must read it through the field rather than keep a reference.
     */
    private List<WorklineDetailCmtBean> commentList = new ArrayList<WorklineDetailCmtBean>();
    /**
     * Raw comments last read from the database by getComment.
     */
    private List<WorkLineComment> tmpCommentList = new ArrayList<WorkLineComment>();
    /**
     * Ids of comment authors or reply targets with no local profile, gathered while building
     * beans. loadCloudData and loadMoreComment fetch them from the server and clear the list after
     * a successful fetch.
     */
    private List<String> commentJidNoLocalList = new ArrayList<String>();//评论列表非本地联系人
    /**
     * Reply target for the next comment sent. pcommentid is the id of the comment replied to and
     * is empty for a comment on the post itself; commentedJid is the person addressed and defaults
     * to the post's author.
     */
    private String pcommentid = "";//被评论的ID
    private String commentedJid;//被评论的jid
    /**
     * Paging cursor sent by loadMoreComment: the id of the last comment in commentList.
     * setMoreComment takes it before re-appending session comments.
     */
    private String lastCommentid;//最后一条评论的ID
    private boolean isLoading = false;//是否正在加载更多
    /**
     * Once true, handleFooterView switches the footer to the no-more-data strip.
     */
    private boolean isNoMoreData = false;//是否已无更多数据
    private LinearLayout ll_bottom_nomoredata;
    /**
     * Footer strips, one visible at a time: load more (clickable), loading, and no more data.
     * handleShowLoad, handleLoading and handleFooterView switch between them.
     */
    private LinearLayout ll_bottom_loadmore;
    private LinearLayout ll_bottom_loading;

    /**
     * Intent extra keys. OPERTYPE set to EDIT_COMMENT opens the input box on arrival. WORKLINE
     * carries a serialized post, and WORKlINE_CIRCLEID gives the id used when that post is absent.
     * WORKLINE_COMMENTTOJID with WORKLINE_COMMENTID preset whom the reply addresses.
     */
    public static final String WORKLINE_COMMENTTOJID = "fromJid";
    public static final String WORKlINE_CIRCLEID = "circleId";
    public static final String WORKLINE_COMMENTID = "commentId";

    public static final String WORKLINE_COMMENTJID = "commentJid";
    public static final String OPERTYPE = "operType";
    public static final String WORKLINE = "workline";
    public static final String SHOW_DETAIL = "show_detail";
    public static final String EDIT_COMMENT = "edit_comment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_workline);
        ActivityHelper.setupActivity(this);
        imageLoader = ImageLoader.getInstance();
        try {
            personInfoDaoImp = PersonInfoDaoImp.getInstance(MainApplication.getAppContext());
            etagDaoImp = EtagDaoImp.getInstance(MainApplication.getAppContext());
            workLineCommentDaoImp = WorkLineCommentDaoImp.getInstance(MainApplication.getAppContext());
            workLineDaoImp = WorkLineDaoImp.getInstance(MainApplication.getAppContext());
            workLineLikeDaoImp = WorkLineLikeDaoImp.getInstance(MainApplication.getAppContext());
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        initView();
        MainApplication.addActivity(this);
    }

    /**
     * Binds the header and footer views, builds the expression pages, wires listeners, then
     * decides which post to show from the intent. It ends in one of three ways. It returns early
     * after starting loadCloudData when no local post exists, returns early when the post has no
     * circle id, or calls loadData.
     */
    private void initView() {
        initBaseView();
        titleText.setText(R.string.detail);
        showLeftTxtBtn(R.drawable.bg_back_selector);
        // The header is inflated without a parent. It is attached to the list only at the end of
        // initWorkLineContent, once its contents are filled.
        parent = getLayoutInflater().inflate(R.layout.detail_workline_list_header, null);
        ci_mine_head = (CircleImageView) parent.findViewById(R.id.ci_mine_head);
        tv_workline_username = (TextView) parent.findViewById(R.id.tv_workline_username);
        tv_workline_time = (TextView) parent.findViewById(R.id.tv_workline_time);
        tv_workline_content = (ChatTextView) parent.findViewById(R.id.tv_workline_content);
        workline_item_forwoard_subject = (ChatTextView) parent.findViewById(R.id.workline_item_forwoard_subject);
        workline_item_forward_layout = (LinearLayout) parent.findViewById(R.id.workline_item_forward_layout);
        tx_workline_forword = (TextView) parent.findViewById(R.id.tx_workline_forword);
        iv_workline_like_more = (ImageView) parent.findViewById(R.id.iv_workline_like_more);
        tv_workline_like_num = (TextView) parent.findViewById(R.id.tv_workline_like_num);
        rl_workline_like = (RelativeLayout) parent.findViewById(R.id.rl_workline_like);
        tv_workline_comment_num = (TextView) parent.findViewById(R.id.tv_workline_comment_num);
        iv_workline_delete = (ImageView) parent.findViewById(R.id.iv_workline_delete);
        workline_item_photos = (FlowLayout) parent.findViewById(R.id.workline_item_photos);
        workline_item_photo = (ResizeImageView) parent.findViewById(R.id.workline_item_photo);
        workline_item_files = (LinearLayout) parent.findViewById(R.id.workline_item_files);
        gv_workline_like = (NoScrollGridView) parent.findViewById(R.id.gv_workline_like);
        view_line = parent.findViewById(R.id.view_line);
        lv_workline_comment = (ListView) findViewById(R.id.lv_workline_comment);
        et_workline_comment = (EditText) findViewById(R.id.et_workline_comment);
        tv_workline_expression = (ImageView) findViewById(R.id.tv_workline_expression);
        bt_workline_send = (Button) findViewById(R.id.bt_workline_send);
        workline_layout_expression = (RelativeLayout) findViewById(R.id.workline_layout_expression);

        footer = getLayoutInflater().inflate(R.layout.listview_footer_workline, null);
        ll_bottom_loading = (LinearLayout) footer.findViewById(R.id.ll_bottom_loading);
        ll_bottom_nomoredata = (LinearLayout) footer.findViewById(R.id.ll_bottom_nomoredata);
        ll_bottom_loadmore = (LinearLayout) footer.findViewById(R.id.ll_bottom_loadmore);
        // The footer is attached here, before getComment calls setAdapter.
        lv_workline_comment.addFooterView(footer);// 添加listview的页脚布局，每次都会显示在listview的末尾

        int screenWidth = MainApplication.screenWidth;

        // Worked example with screenWidth 1080 and scaleFactor 3: 1080 - 345.9 = 734.1 is cast to
        // 734, and integer division by 8 gives gvPadding 91. llPadding is (int)(144.99 - 91) = 53,
        // halved to 26, so the like grid gets 26 pixels above and below.
        int gvPadding = (int) (screenWidth - 115.3 * MainApplication.scaleFactor) / 8;
        int llPadding = (int) (48.33 * MainApplication.scaleFactor - gvPadding) / 2;
        gv_like_params = gv_workline_like.getLayoutParams();
        // The cast requires the grid's parent to supply margin-capable layout params. margin is
        // the same object as gv_like_params, so setLayoutParams applies the new margins.
        MarginLayoutParams margin = (MarginLayoutParams) gv_like_params;
        margin.setMargins(0, llPadding, 0, llPadding);
        gv_workline_like.setLayoutParams(gv_like_params);

        // Tapping the load-more strip starts the next page. Touches on the list go to onTouch,
        // which hides the keyboard.
        ll_bottom_loadmore.setOnClickListener(this);
        lv_workline_comment.setOnTouchListener(this);
        //初始化表情数据
        expressionGridViewAdapter = new ExpressionGridViewAdapter(MainApplication.getAppContext(), items);
        viewPager = (ViewPager) findViewById(R.id.chat_expression_viewPager);
        views = new ArrayList<ExpressionView>();
        indicatorLayout = (LinearLayout) findViewById(R.id.char_expression_indicator);
        // Indicator dots get 2.5 scaled units on every side; with scaleFactor 3 that is (int) 7.5
        // = 7 pixels.
        int padding = (int) (MainApplication.scaleFactor * 2.5);
        LinearLayout.LayoutParams indexCircleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        indexCircleParams.gravity = Gravity.CENTER;
        indexCircleParams.setMargins(padding, padding, padding, padding);
        // Builds one ExpressionView page per emoji page, each grid reporting taps to onItemClick,
        // plus one indicator dot per page. The first dot starts with test_othr, which
        // onPageSelected uses to mark the current page, and the rest start with test_cur.
        for (int i = 0; i < EmojiResources.EXP_PAGE_COUNT; i++) {
            ExpressionGridView expressionGridView = new ExpressionGridView(this, EmojiResources.getExpressionPageDrawables(i), this);
            expressionGridView.setGravity(Gravity.CENTER);
            // The page's delete button sends a KEYCODE_DEL key-down to the input, so it acts like
            // the backspace key at the cursor.
            ExpressionView expressionView = new ExpressionView(this, expressionGridView, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != et_workline_comment) {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        et_workline_comment.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    }
                }
            });
            views.add(expressionView);
            /********构造指示器表情********/
            //复用作为指示器
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(indexCircleParams);
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.test_othr);
            } else {
                imageView.setBackgroundResource(R.drawable.test_cur);
            }
            indicatorLayout.addView(imageView);
            /********构造指示器表情********/
        }
        viewPagerAdapter = new ViewPagerAdapter(this, views);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Marks the selected page's dot with test_othr and its neighbours with test_cur. With
            // three pages, selecting page 1 sets dot 1 to test_othr and dots 0 and 2 to test_cur.
            // Position 0 reads dot 1, so at least two pages are needed.
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {//最左边
                    indicatorLayout.getChildAt(position).setBackgroundResource(R.drawable.test_othr);
                    indicatorLayout.getChildAt(position + 1).setBackgroundResource(R.drawable.test_cur);
                } else if (position == EmojiResources.EXP_PAGE_COUNT - 1) {//最右边
                    indicatorLayout.getChildAt(position).setBackgroundResource(R.drawable.test_othr);
                    indicatorLayout.getChildAt(position - 1).setBackgroundResource(R.drawable.test_cur);
                } else {//中间
                    indicatorLayout.getChildAt(position).setBackgroundResource(R.drawable.test_othr);
                    indicatorLayout.getChildAt(position + 1).setBackgroundResource(R.drawable.test_cur);
                    indicatorLayout.getChildAt(position - 1).setBackgroundResource(R.drawable.test_cur);
                }
            }
        });

        iv_workline_delete.setOnClickListener(this);
        tx_workline_forword.setOnClickListener(this);
        iv_workline_like_more.setOnClickListener(this);
        tv_workline_expression.setOnClickListener(this);
        bt_workline_send.setOnClickListener(this);
        tv_workline_like_num.setOnClickListener(this);
        tv_workline_comment_num.setOnClickListener(this);
        ci_mine_head.setOnClickListener(this);
        et_workline_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    bt_workline_send.setEnabled(false);
                } else {
                    bt_workline_send.setEnabled(true);
                }
            }
        });
        et_workline_comment.setOnClickListener(this);
        et_workline_comment.setOnFocusChangeListener(new OnFocusChangeListener() {
            // Gaining focus is handled like a tap on the input: the expression panel closes and
            // the send button is re-evaluated.
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onClickInputEdit();
                }
            }
        });

        // isOpenEdit starts false here; the EDIT_COMMENT cases below may set it, and so may
        // getComment.
        isOpenEdit = false;
        String operType = getIntent().getStringExtra(OPERTYPE);
        workLine = (WorkLine) getIntent().getSerializableExtra(WORKLINE);
        // The serialized post is used only when it carries a circle id; otherwise the post is
        // looked up locally by the circle id extra.
        if (null == workLine || TextUtils.isEmpty(workLine.getCircleId())) {
            String circleId = getIntent().getStringExtra(WORKlINE_CIRCLEID);
            workLine = workLineDaoImp.getWorkLineById(circleId);
            // Nothing is rendered here when the post is missing locally. loadCloudData fetches it,
            // and SHOW_WORKLINE_DATA repeats the setup below.
            if (workLine == null) { //workLine为null，去服务端拿数据
                loadCloudData(circleId);
                return;
            } else {
                personInfo = personInfoDaoImp.getPersonInfoByJid(workLine.getPublicjid());
                // Reply preset from the extras. The hint and pcommentid are set only when the
                // target's profile is found locally, but commentedJid is taken in either case.
                if (TextUtils.equals(EDIT_COMMENT, operType)) {
                    String commentedJid = getIntent().getStringExtra(WORKLINE_COMMENTTOJID);
                    String pcommentid = getIntent().getStringExtra(WORKLINE_COMMENTID);
                    PersonInfo pInfo = personInfoDaoImp.getPersonInfoByJid(commentedJid);
                    if (pInfo != null) {
                        et_workline_comment.setHint("回复" + pInfo.getName() + "：");
                        this.pcommentid = TextUtils.isEmpty(pcommentid) ? "" : pcommentid;
                    }
                    this.commentedJid = commentedJid;
                    this.isOpenEdit = true;
                }
            }
        } else if (TextUtils.equals(EDIT_COMMENT, operType)) {
            commentedJid = workLine.getPublicjid();
            if (workLine.getCommentNum() == 0) {
                isOpenEdit = true;
            }
        }
        // Stops when the locally stored post has no circle id, since every later load keys on it.
        if (null == workLine || TextUtils.isEmpty(workLine.getCircleId())) {
            return;
        }
        // An unset reply target falls back to the post's author.
        commentedJid = TextUtils.isEmpty(commentedJid) ? workLine.getPublicjid() : commentedJid;
        // Fresh lists are needed before loadData, because getLike adds into them and hands them to
        // the adapter it creates.
        commentList = new ArrayList<WorklineDetailCmtBean>();
        likePersonInfoList = new ArrayList<PersonInfo>();
        subLikePersonInfoList = new ArrayList<PersonInfo>();

        loadData();
    }

    /**
     * Renders in this order: header contents, then likes and comments from the database, then the
     * server refresh, and finally the delayed opening of the input if requested.
     * initWorkLineContent comes first so the list gets its header before getComment sets the
     * adapter.
     */
    private void loadData() {
        initWorkLineContent();
        getLike(true);
        getComment(true);
        loadCloudData(workLine.getCircleId());
        isOpenEdit(isOpenEdit);
    }

    /**
     * Rebuilds the liker lists from the database, resolving each liker id to a local profile; ids
     * without one are queued once in likeJidNoLocalList. The short list takes resolved likers
     * whose index in likeJidList is below 8, so unknown ids among the first eight leave it
     * shorter. With ten ids where id 2 is unknown, it holds seven people.
     */
    private void getLike(boolean reset) {
        if (reset && likeJidList != null) {
            likeJidList.clear();
        }
        List<PersonInfo> tmpLikePersonList = new ArrayList<PersonInfo>();
        List<PersonInfo> tmpSubLikePersonList = new ArrayList<PersonInfo>();
        likeJidList = workLineLikeDaoImp.getWorkLineLikeById(workLine.getCircleId());
        if (likeJidList != null && likeJidList.size() > 0) {
            rl_workline_like.setVisibility(View.VISIBLE);
            for (int i = 0; i < likeJidList.size(); i++) {
                String jid = likeJidList.get(i);
                PersonInfo personInfo = personInfoDaoImp.getPersonInfoByprofileId(jid);
                if (personInfo == null) {
                    if (!likeJidNoLocalList.contains(jid)) {
                        likeJidNoLocalList.add(jid);
                    }
                } else {
                    tmpLikePersonList.add(personInfo);
                    if (i < 8) {
                        tmpSubLikePersonList.add(personInfo);
                    }
                }
            }
            // The counter is rewritten only when workLine's like count differs from likeNum. Since
            // initWorkLineContent set likeNum from the same post, this happens after loadCloudData
            // changed the post. The icon is switched only toward the liked state here.
            if (workLine.getLikeNum() != likeNum) {
                likeNum = workLine.getLikeNum();
                if (likeNum > 0) {
                    tv_workline_like_num.setText(likeNum > 99 ? "99+" : likeNum + "");
                } else {
                    tv_workline_like_num.setText(mContext.getResources().getString(R.string.like));
                }
                isMyLike = workLine.getMylike() == 1 ? true : false;
                if (isMyLike) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.workline_has_like);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_workline_like_num.setCompoundDrawables(drawable, null, null, null);
                    tv_workline_like_num.setTextColor(mContext.getResources().getColor(R.color.theme_green));
                }
            }

        } else {
            rl_workline_like.setVisibility(View.GONE);
        }
        // The more button appears only when more than eight likers were resolved.
        if (tmpLikePersonList.size() > 8) {//超过8个就显示更多按钮
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.workline_has_like_more);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            iv_workline_like_more.setImageDrawable(drawable);
            iv_workline_like_more.setVisibility(View.VISIBLE);
        } else {
            iv_workline_like_more.setVisibility(View.GONE);
        }
        // On the first call the adapter is created over the short or full list, depending on
        // isOpenLike. Later calls with reset refill those same list objects, so the adapter sees
        // the new data when notified.
        if (workLineLikeAdapter == null) {
            likePersonInfoList.addAll(tmpLikePersonList);
            subLikePersonInfoList.addAll(tmpSubLikePersonList);
            if (isOpenLike)
                workLineLikeAdapter = new WorkLineLikeAdapter(mContext, likePersonInfoList);
            else
                workLineLikeAdapter = new WorkLineLikeAdapter(mContext, subLikePersonInfoList);
            gv_workline_like.setAdapter(workLineLikeAdapter);
        } else {
            if (reset) {
                likePersonInfoList.clear();
                subLikePersonInfoList.clear();
                likePersonInfoList.addAll(tmpLikePersonList);
                subLikePersonInfoList.addAll(tmpSubLikePersonList);
            }
            workLineLikeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the comment list from the database. A comment becomes a bean only when its author
     * has a local profile and, for a reply, its target has one too. Missing ids go to
     * commentJidNoLocalList for loadCloudData to fetch.
     */
    private void getComment(boolean reset) {
        List<WorklineDetailCmtBean> cmtBeanList = new ArrayList<WorklineDetailCmtBean>();
        tmpCommentList = workLineCommentDaoImp.getWorkLineCommentById(workLine.getCircleId());
        if (tmpCommentList != null && tmpCommentList.size() > 0) {

            // The divider between likes and comments is shown only while the like row is visible.
            if (rl_workline_like.getVisibility() == View.VISIBLE) {
                view_line.setVisibility(View.VISIBLE);
            } else
                view_line.setVisibility(View.GONE);

            PersonInfo commentPerson = null;
            PersonInfo commentToPerson = null;
            for (WorkLineComment workLineComment : tmpCommentList) {
                // Ids are reduced with getJidUsername before the profile-id lookup and before
                // being queued.
                String commentJid = CommonUtils.getJidUsername(workLineComment.getCommentJid());
                commentToPerson = null;
                commentPerson = personInfoDaoImp.getPersonInfoByprofileId(commentJid);
                if (commentPerson == null) {
                    if (!commentJidNoLocalList.contains(commentJid)) {
                        commentJidNoLocalList.add(commentJid);
                    }
                }
                if (!CommonUtils.isBlank(workLineComment.getCommentToJid())) {
                    String commentToJid = CommonUtils.getJidUsername(workLineComment.getCommentToJid());
                    commentToPerson = personInfoDaoImp.getPersonInfoByprofileId(commentToJid);
                    if (commentToPerson == null) {
                        if (!commentJidNoLocalList.contains(commentToJid)) {
                            commentJidNoLocalList.add(commentToJid);
                        }
                    }
                }
                if (commentPerson != null) {
                    if (CommonUtils.isBlank(workLineComment.getCommentToJid()) || commentToPerson != null) {
                        WorklineDetailCmtBean worklineDetailCmtBean = new WorklineDetailCmtBean(commentPerson, commentToPerson, workLineComment);
                        cmtBeanList.add(worklineDetailCmtBean);
                    }
                }
            }
            // Ten stored comments count as a full page. With 10 or more the load-more strip shows,
            // while with 7, say, the footer switches to no more data.
            if (tmpCommentList.size() >= 10) {
                handleShowLoad();
            } else {
                isNoMoreData = true;
                handleFooterView();
            }
            // As in getLike, the counter and the green icon change only when the post's comment
            // count differs from commentNum.
            if (workLine.getCommentNum() != commentNum) {
                commentNum = workLine.getCommentNum();
                if (commentNum > 0) {
                    tv_workline_comment_num.setText(commentNum > 99 ? "99+" : commentNum + "");
                } else {
                    tv_workline_comment_num.setText(mContext.getResources().getString(R.string.comment));
                }
                isMyComment = workLine.getMycomment() == 1 ? true : false;
                if (isMyComment) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.workline_has_comment);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_workline_comment_num.setCompoundDrawables(drawable, null, null, null);
                    tv_workline_comment_num.setTextColor(mContext.getResources().getColor(R.color.theme_green));
                }
            }
        } else if (TextUtils.equals(EDIT_COMMENT, getIntent().getStringExtra(OPERTYPE))) {
            commentedJid = TextUtils.isEmpty(commentedJid) ? workLine.getPublicjid() : commentedJid;
            isOpenEdit = true;
        }
        // Sorted oldest first, so the last element is the newest and supplies lastCommentid.
        sortCommentByTime(cmtBeanList);

        // The first call fills the existing commentList and creates the adapter with its click
        // handlers. Later calls replace commentList with the new list and pass it to setData.
        if (workLineCommentAdapter == null) {
            commentList.addAll(cmtBeanList);
            if (commentList.size() > 0) {
                lastCommentid = commentList.get(commentList.size() - 1).getWorkLineComment().getCommentId();
            }
            workLineCommentAdapter = new WorkLineCommentAdapter(mContext, commentList);
            lv_workline_comment.setAdapter(workLineCommentAdapter);
            workLineCommentAdapter.setItemClickListener(new WorkLineCommentAdapter.ItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    WorklineDetailCmtBean mWorklineDetailCmtBean = (WorklineDetailCmtBean) workLineCommentAdapter.getItem(position);
                    WorkLineComment workLineComment = mWorklineDetailCmtBean.getWorkLineComment();
                    String commentJid = mWorklineDetailCmtBean.getWorkLineComment().getCommentJid();
                    if (!TextUtils.equals(commentJid, MainApplication.currentPerson.getJid())) {
                        et_workline_comment.setHint("回复" + mWorklineDetailCmtBean.getFromPersonInfo().getName() + ":");
                        commentedJid = workLineComment.getCommentJid();
                        pcommentid = workLineComment.getCommentId();
                        openEditView();
                    } else {
                        onLongClickDelText(view, mWorklineDetailCmtBean, position);
                    }
                }
            });
            workLineCommentAdapter.setItemLongClickListener(new WorkLineCommentAdapter.ItemLongClickListener() {

                @Override
                public void onLongClick(View view, int position) {
                    WorklineDetailCmtBean mWorklineDetailCmtBean = (WorklineDetailCmtBean) workLineCommentAdapter.getItem(position);
                    onLongClickCopyText(view, mWorklineDetailCmtBean, position);
                }
            });

        } else {
            commentList = cmtBeanList;
            workLineCommentAdapter.setData(commentList);
            if (commentList.size() > 0) {
                lastCommentid = commentList.get(commentList.size() - 1).getWorkLineComment().getCommentId();
            }
        }
    }

    /**
     * Appends a server page while keeping session comments last. Example: commentList is [a, b, m]
     * with m posted here, and the page is [c, m2] where m.equals(m2), so removeRepeatComment has
     * moved m out of myCommentList and put m2 into myCommentRepeatList. Here m is removed, c and
     * m2 are appended, lastCommentid becomes m2's id, and the now empty myCommentList adds
     * nothing.
     */
    private void setMoreComment(List<WorklineDetailCmtBean> mList) {
        if (mList == null || mList.size() == 0) {
            return;
        }
        // removeAll matches entries with WorklineDetailCmtBean.equals.
        commentList.removeAll(myCommentRepeatList); //去除重复的
        commentList.removeAll(myCommentList);
        commentList.addAll(commentList.size(), mList);//添加更多
        if (commentList.size() > 0) {
            // The cursor is taken before the session comments are re-appended.
            lastCommentid = commentList.get(commentList.size() - 1).getWorkLineComment().getCommentId();
        }
        commentList.addAll(commentList.size(), myCommentList);//重复的放在最后
        workLineCommentAdapter.setData(commentList);
    }

    @SuppressWarnings("deprecation")
    private void initWorkLineContent() {
        // Thumbnails are 107.67 dp but no wider than a third of the screen width less 37.33 dp.
        // With density 2 and a 600-pixel screen: thumbSize is 215 and padding 74, and (600 - 74) /
        // 3 = 175, so 175 is used. On a 720-pixel screen (720 - 74) / 3 = 215 is not smaller, so
        // 215 stays.
        int thumbSize = (int) (107.67f * mContext.getResources().getDisplayMetrics().density);//107.67
        int thumbMargin = (int) (4.33f * mContext.getResources().getDisplayMetrics().density);//4.33

        // 判断并调节展示的图片大小
        if (MainApplication.screenWidth > 0) {
            int thumbPadding = (int) (37.33f * mContext.getResources().getDisplayMetrics().density);//37.33
            int tempWidth = (MainApplication.screenWidth - thumbPadding) / 3;
            if (tempWidth < thumbSize) {
                thumbSize = tempWidth;
            }
        }

        // personInfo may already be set by initView or SHOW_WORKLINE_DATA; it is looked up here
        // only if not.
        if(personInfo==null){
            personInfo = personInfoDaoImp.getPersonInfoByJid(workLine.getPublicjid());
        }

        // Author, time, text and the delete icon are set only when the author's profile is found
        // locally. The delete icon shows only on the current user's own post.
        if (personInfo != null) {
            String headIconUrl = personInfo.getHeadIconUrl();
            imageLoader.displayImage(CommonUtils.isBlank(headIconUrl) ? "" : headIconUrl, ci_mine_head, CommonUtils.getChatAvatarOptions(personInfo.getSex()));
            tv_workline_username.setText(personInfo.getName());
            tv_workline_time.setText(CommonUtils.formatChatTime(workLine.getCreateime()));
            if (!TextUtils.isEmpty(workLine.getWords())) {
                tv_workline_content.setVisibility(View.VISIBLE);
                // Text is unwrapped from CDATA and HTML-escaped before setSpanRemindText renders
                // it.
                tv_workline_content.setSpanRemindText(CommonUtils.escapeHtml(CommonUtils.unwrapCData(workLine.getWords())));
            } else {
                tv_workline_content.setVisibility(View.GONE);
            }

            if (MainApplication.currentPerson != null && MainApplication.currentPerson.getJid().equals(workLine.getPublicjid())) {
                iv_workline_delete.setVisibility(View.VISIBLE);
            } else {
                iv_workline_delete.setVisibility(View.GONE);
            }
        }
        // Null photos hide both photo views, and exactly one photo uses the single resizable view.
        // Any other count, including zero, shows the flow layout with one thumbnail per photo.
        if (workLine.getPhotos() == null) {
            workline_item_photos.setVisibility(View.GONE);
            workline_item_photo.setVisibility(View.GONE);
        } else {
            int imagNum = workLine.getPhotos().size();
            final List<String> picLists = new ArrayList<String>();
            if (imagNum == 1) {//单张图片
                workline_item_photos.setVisibility(View.GONE);
                workline_item_photo.setVisibility(View.VISIBLE);

                String url = CommonUtils.unwrapCData(workLine.getPhotos().get(0).getUrl());
                picLists.add(url);

                imageLoader.displayImage(url, workline_item_photo, CommonUtils.getEmptyOptions());
                // The view's tag is its index into picLists. ImageScanActivity receives the whole
                // list together with that index.
                workline_item_photo.setTag(0);
                workline_item_photo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ImageScanActivity.class);
                        intent.putExtra("posterImgs", picLists.toArray(new String[0]));
                        intent.putExtra("index", ((Integer) v.getTag()).intValue());
                        intent.putExtra("display_type", 1);
                        mContext.startActivity(intent);
                        CommonUtils.overrideSlideIn(mContext);
                    }
                });

            } else {
                workline_item_photo.setVisibility(View.GONE);
                workline_item_photos.setVisibility(View.VISIBLE);

                //添加图片
                for (int i = 0; i < imagNum; i++) {
                    ImageView imagView = new ImageView(mContext);
                    imagView.setTag(i);
                    // Each thumbnail is a thumbSize square with thumbMargin on its top and left,
                    // cropped to fill.
                    MarginLayoutParams params = new MarginLayoutParams(thumbSize, thumbSize);
                    params.setMargins(thumbMargin, thumbMargin, 0, 0);
                    imagView.setLayoutParams(params);
                    imagView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    String url = CommonUtils.unwrapCData(workLine.getPhotos().get(i).getUrl());
                    picLists.add(url);
                    imageLoader.displayImage(url, imagView, CommonUtils.getEmptyOptions());
                    imagView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ImageScanActivity.class);
                            intent.putExtra("posterImgs", picLists.toArray(new String[0]));
                            intent.putExtra("index", ((Integer) v.getTag()).intValue());
                            intent.putExtra("display_type", 1);
                            mContext.startActivity(intent);
                            CommonUtils.overrideSlideIn(mContext);
                        }
                    });
                    workline_item_photos.addView(imagView);
                }
            }
        }

        // One inflated row per attached file, showing its name, formatted size and an icon chosen
        // from the file name.
        if (workLine.getFiles() != null) {
            workline_item_files.setVisibility(View.VISIBLE);
            //添加文件
            int fileNum = workLine.getFiles().size();
            for (int i = 0; i < fileNum; i++) {
                final WorkLineDetail workLineDetail = workLine.getFiles().get(i);
                View fileItem = LayoutInflater.from(mContext).inflate(R.layout.listview_item_workline_file, null);
                ImageView itemIcon = (ImageView) fileItem.findViewById(R.id.workline_item_files_icon);
                TextView itemName = (TextView) fileItem.findViewById(R.id.workline_item_files_name);
                TextView itemSize = (TextView) fileItem.findViewById(R.id.workline_item_files_size);
                itemName.setText(workLineDetail.getFileName());
                itemSize.setText(StorageManager.formatFileSize(workLineDetail.getFileSize()));
                int id = CommonUtils.getFileIconRes(workLineDetail.getFileName());
                itemIcon.setImageResource(id);
                fileItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The post's creation time is copied onto the file entry before it is
                        // passed to FileActivity, which is started with request code 2001.
                        workLineDetail.setCreateTime(workLine.getCreateime());
                        Intent fileIntent = new Intent(mContext, FileActivity.class);
                        fileIntent.putExtra("task_type", FileManager.TaskType.workline.toString());
                        fileIntent.putExtra("file_type", FileManager.DirType.workline.toString());
                        fileIntent.putExtra("task_cloud_wl_file", workLineDetail);
                        mContext.startActivityForResult(fileIntent, 2001);
                        CommonUtils.overrideSlideIn(mContext);
                    }
                });
                workline_item_files.addView(fileItem);
            }
        } else {
            workline_item_files.setVisibility(View.GONE);
        }

        // Counters and highlight icons are set from the post here. likeNum and commentNum become
        // the baseline that getLike, getComment and UPDATE_LIKE_COMMENT later compare against, and
        // counts above 99 show as 99+.
        likeNum = workLine.getLikeNum();
        if (likeNum > 0) {
            tv_workline_like_num.setText(likeNum > 99 ? "99+" : likeNum + "");
        } else {
            tv_workline_like_num.setText(mContext.getResources().getString(R.string.like));
        }
        isMyLike = workLine.getMylike() == 1 ? true : false;
        if (isMyLike) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.workline_has_like);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_workline_like_num.setCompoundDrawables(drawable, null, null, null);
            tv_workline_like_num.setTextColor(mContext.getResources().getColor(R.color.theme_green));
        }

        commentNum = workLine.getCommentNum();
        if (commentNum > 0) {
            tv_workline_comment_num.setText(commentNum > 99 ? "99+" : commentNum + "");
        } else {
            tv_workline_comment_num.setText(mContext.getResources().getString(R.string.comment));
        }
        isMyComment = workLine.getMycomment() == 1 ? true : false;
        if (isMyComment) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.workline_has_comment);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_workline_comment_num.setCompoundDrawables(drawable, null, null, null);
            tv_workline_comment_num.setTextColor(mContext.getResources().getColor(R.color.theme_green));
        }

        //转发内容单独处理
        if (!CommonUtils.isBlank(workLine.getTransmitId())) {
            workline_item_forward_layout.setVisibility(View.VISIBLE);
            workline_item_forwoard_subject.setSpanRemindText(CommonUtils.escapeHtml(CommonUtils.unwrapCData(workLine.getTransmitContent())));
            if (workLine.getTransmitPublicJid() != null) {
                transferPersonInfo = personInfoDaoImp.getPersonInfoByJid(workLine.getTransmitPublicJid());
                if (transferPersonInfo != null) {
                    String transferNameContent = "<font color='#C8C8C8'>" + transferPersonInfo.getName() + "：</font>";
                    String content = transferNameContent + CommonUtils.escapeHtml(CommonUtils.unwrapCData(workLine.getWords()));
                    tv_workline_content.setSpanRemindText(content);
                } else {
                    String publciJid = workLine.getTransmitPublicJid();
                    // The server profile request takes the id without the "@" and service name
                    // suffix.
                    publciJid = publciJid.replaceAll("@".concat(GeneralManager.getServiceName()), "");
                    InteractService.getPersonInfo(GeneralManager.getUserJid(), publciJid, GeneralManager
                            .getServiceGroup(), new InteractService.OnInteractListener() {

                        @Override
                        public void onResult(boolean success, Object data) {
                            if (success && data != null) {
                                PersonInfoResponse response = (PersonInfoResponse) data;
                                List<PersonInfo> modifyPersonInfos = response.getModifyPersonInfos();
                                List<PersonInfo> newPersonInfos = response.getNewOrgPersonInfos();

                                // A newly added profile takes priority over a modified one, and
                                // only the first entry of either list is used.
                                if (newPersonInfos != null && newPersonInfos.size() > 0) {
                                    transferPersonInfo = newPersonInfos.get(0);
                                } else if (modifyPersonInfos != null && modifyPersonInfos.size() > 0) {
                                    transferPersonInfo = modifyPersonInfos.get(0);
                                }
                                if (transferPersonInfo != null) {
                                    // The view update is posted with runOnUiThread because it
                                    // touches a view from the network callback.
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String tansferSubject = "<font color='#C8C8C8'>" + transferPersonInfo.getName() + "：</font>"
                                                    + CommonUtils.escapeHtml(CommonUtils.unwrapCData(workLine.getTransmitContent()));
                                            workline_item_forwoard_subject.setText(Html.fromHtml(tansferSubject));
                                        }
                                    });
                                }
                            }
                        }
                    }, MainApplication.getAppContext());
                }
            }
        } else {
            workline_item_forward_layout.setVisibility(View.GONE);
        }
        // Added last, after its contents are filled, and before getComment sets the list's
        // adapter.
        lv_workline_comment.addHeaderView(parent);
    }

    /**
     * Fetches the post's server state, sending the ETag stored under GET_WLDETAIL plus the circle
     * id. A reply with state 0 removes the post and its likes and comments from the database, then
     * closes the screen. Otherwise the add and delete lists of likes and comments update
     * workLine's counts and flags, and messages tell handleBaseMessage what to reload. Failures
     * send LOAD_DATA_FAIL with the returned text.
     */
    private void loadCloudData(String circleId) {
        InteractService.getWorkLineDetail(circleId, etagDaoImp.getEtagValue(etagDaoImp.GET_WLDETAIL + circleId),
                MainApplication.getAppContext(), new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean success, Object data) {
                        if (success && data != null) {
                            WorkLineDetailResponse workLineDetailResponse = (WorkLineDetailResponse) data;
                            WorkLine tmpWorkLine = workLineDetailResponse.getWorkLine();
                            if (workLineDetailResponse.getState() == 0) { //文化墙被删除
                                workLineDaoImp.delWorkLine(tmpWorkLine.getCircleId());
                                workLineLikeDaoImp.delWorkLineAllLikes(tmpWorkLine.getCircleId());
                                workLineCommentDaoImp.delWorkLineAllComment(tmpWorkLine.getCircleId());
                                mBaseHandler.sendEmptyMessage(DELEAT_WORKLINE);
                                return;
                            }
                            List<PersonInfo> tmpLikePersonList = new ArrayList<PersonInfo>();
                            List<WorklineDetailCmtBean> tmpCommentList = new ArrayList<WorklineDetailCmtBean>();
                            // The activity started without a local post, so the server copy is
                            // adopted with both "mine" flags reset, because the add lists below
                            // set them again. It is saved, and SHOW_WORKLINE_DATA renders it. That
                            // message is handled only after this callback has finished updating
                            // workLine.
                            if (workLine == null) {
                                if (tmpWorkLine == null) {
                                    return;
                                }
                                workLine = tmpWorkLine;
                                workLine.setMylike(0);
                                workLine.setMycomment(0);
                                workLineDaoImp.updateWithCircleId(workLine);
                                mBaseHandler.sendEmptyMessage(SHOW_WORKLINE_DATA);
                            }
                            workLine.setAddLikeList(tmpWorkLine.getAddLikeList());
                            workLine.setDelLikeList(tmpWorkLine.getDelLikeList());
                            workLine.setAddCommentList(tmpWorkLine.getAddCommentList());
                            workLine.setDelCommentList(tmpWorkLine.getDelCommentList());

                            //处理点赞数
                            if (tmpWorkLine.getAddLikeList() != null && tmpWorkLine.getAddLikeList().size() > 0) {
                                workLine.setLikeNum(tmpWorkLine.getLikeNum());
                                for (WorkLineLike workLineLike : tmpWorkLine.getAddLikeList()) {
                                    PersonInfo personInfo = personInfoDaoImp.getPersonInfoByJid(workLineLike.getUserJid());
                                    if (personInfo != null) {
                                        tmpLikePersonList.add(personInfo);
                                    } else {
                                        likeJidNoLocalList.add(CommonUtils.getJidUsername(workLineLike.getUserJid()));
                                    }
                                    if (TextUtils.equals(MainApplication.currentPerson.getJid(), workLineLike.getUserJid())) {
                                        isMyLike = true;
                                        workLine.setMylike(1);
                                    }
                                }
                            }
                            // Removed likes drop their user names from the unknown queue. The
                            // "mine" flag is cleared when the current user's like is among them.
                            if (tmpWorkLine.getDelLikeList() != null && tmpWorkLine.getDelLikeList().size() > 0) {
                                workLine.setLikeNum(tmpWorkLine.getLikeNum());
                                for (WorkLineLike workLineLike : tmpWorkLine.getDelLikeList()) {
                                    likeJidNoLocalList.remove(CommonUtils.getJidUsername(workLineLike.getUserJid()));
                                    if (TextUtils.equals(MainApplication.currentPerson.getJid(), workLineLike.getUserJid())) {
                                        isMyLike = false;
                                        workLine.setMylike(0);
                                    }
                                }
                            }

                            //处理评论数
                            if (tmpWorkLine.getAddCommentList() != null && tmpWorkLine.getAddCommentList().size() > 0) {
                                workLine.setCommentNum(tmpWorkLine.getCommentNum());
                                PersonInfo commentPerson = null;
                                PersonInfo commentToPerson = null;
                                for (WorkLineComment workLineComment : tmpWorkLine.getAddCommentList()) {
                                    String commentJid = CommonUtils.getJidUsername(workLineComment.getCommentJid());
                                    String commentToJid = CommonUtils.getJidUsername(workLineComment.getCommentToJid());
                                    commentToPerson = null;
                                    commentPerson = personInfoDaoImp.getPersonInfoByprofileId(commentJid);
                                    if (commentPerson == null) {
                                        if (!commentJidNoLocalList.contains(commentJid)) {
                                            commentJidNoLocalList.add(commentJid);
                                        }
                                    }
                                    if (!CommonUtils.isBlank(workLineComment.getToCommentId())) {
                                        commentToPerson = personInfoDaoImp.getPersonInfoByprofileId(commentToJid);
                                        if (commentToPerson == null) {
                                            if (!commentJidNoLocalList.contains(commentToJid)) {
                                                commentJidNoLocalList.add(commentToJid);
                                            }
                                        }
                                    }
                                    if (commentPerson != null) {
                                        if (TextUtils.equals(MainApplication.currentPerson.getJid(), commentPerson.getJid())) {
                                            isMyComment = true;
                                            workLine.setMycomment(1);
                                        }
                                        if (CommonUtils.isBlank(workLineComment.getToCommentId()) || commentToPerson != null) {
                                            WorklineDetailCmtBean worklineDetailCmtBean = new WorklineDetailCmtBean(commentPerson, commentToPerson, workLineComment);
                                            tmpCommentList.add(worklineDetailCmtBean);
                                        }
                                    }
                                }
                            }

                            // The temporary lists only decide which message goes out; the LOAD_*
                            // handlers rebuild likes and comments from the database. Unknown
                            // likers are fetched first, and LOAD_LIKE_PERSONAL follows only on
                            // success. With none unknown, any removed like or resolved new like
                            // triggers it directly.
                            if (likeJidNoLocalList.size() > 0) {
                                InteractService.getPersonInfoProfile(likeJidNoLocalList, GeneralManager.getServiceGroup(),
                                        new InteractService.OnInteractListener() {
                                            @Override
                                            public void onResult(boolean success, Object data) {
                                                if (success) {
                                                    mBaseHandler.sendEmptyMessage(LOAD_LIKE_PERSONAL);
                                                }
                                            }
                                        }, MainApplication.getAppContext());
                            } else if (tmpWorkLine.getDelLikeList() != null && tmpWorkLine.getDelLikeList().size() > 0 ||
                                    tmpLikePersonList.size() > 0) {
                                mBaseHandler.sendEmptyMessage(LOAD_LIKE_PERSONAL);
                            }

                            // Comments follow the same pattern, and the unknown list is cleared
                            // after a successful fetch. With no new comments,
                            // LOAD_MORE_COMMENT_DATA is sent without a list, which switches the
                            // footer to no more data.
                            if (commentJidNoLocalList.size() > 0) {
                                InteractService.getPersonInfoProfile(commentJidNoLocalList, GeneralManager.getServiceGroup(),
                                        new InteractService.OnInteractListener() {
                                            @Override
                                            public void onResult(boolean success, Object data) {
                                                if (success) {
                                                    commentJidNoLocalList.clear();
                                                    mBaseHandler.sendEmptyMessage(LOAD_COMMENT_PERSONAL);
                                                }
                                            }
                                        }, MainApplication.getAppContext());
                            } else if (tmpCommentList.size() > 0) {
                                mBaseHandler.sendEmptyMessage(LOAD_COMMENT_PERSONAL);
                            } else {
                                mBaseHandler.sendEmptyMessage(LOAD_MORE_COMMENT_DATA);
                            }

                        } else {
                            // The failure payload is cast to a String. An empty string makes the
                            // handler show the generic load failure text.
                            Message msg = new Message();
                            msg.what = LOAD_DATA_FAIL;
                            msg.obj = data != null ? (String) data : "";
                            mBaseHandler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Requests the page of comments after lastCommentid and builds beans as loadCloudData does. If
     * some people are unknown, their profiles are fetched and the whole page is rebuilt, skipping
     * anyone still unknown. The page is de-duplicated against session comments, sorted and sent as
     * LOAD_MORE_COMMENT_DATA. Empty or failed outcomes send that code with no list, which marks
     * the end.
     */
    private void loadMoreComment() {
        String artiscleid = "";
        InteractService.getWorkLineComment(workLine.getCircleId(), artiscleid, lastCommentid,
                MainApplication.getAppContext(), new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean success, Object data) {
                        if (success && data != null) {
                            if (data instanceof WorkLineCommentResponse) {
                                final List<WorkLineComment> tmpCommentList = ((WorkLineCommentResponse) data).getWorkLineCommentList();
                                final List<WorklineDetailCmtBean> worklineDetailCmtBeanList = new ArrayList<WorklineDetailCmtBean>();
                                if (tmpCommentList != null && tmpCommentList.size() > 0) {
                                    PersonInfo commentPerson = null;
                                    PersonInfo commentToPerson = null;
                                    for (WorkLineComment workLineComment : tmpCommentList) {
                                        String commentJid = CommonUtils.getJidUsername(workLineComment.getCommentJid());
                                        String commentToJid = CommonUtils.getJidUsername(workLineComment.getCommentToJid());
                                        commentToPerson = null;
                                        commentPerson = personInfoDaoImp.getPersonInfoByprofileId(commentJid);
                                        if (commentPerson == null) {
                                            if (!commentJidNoLocalList.contains(commentJid)) {
                                                commentJidNoLocalList.add(commentJid);
                                            }
                                        }
                                        if (!CommonUtils.isBlank(workLineComment.getToCommentId())) {
                                            commentToPerson = personInfoDaoImp.getPersonInfoByprofileId(commentToJid);
                                            if (commentToPerson == null) {
                                                if (!commentJidNoLocalList.contains(commentToJid)) {
                                                    commentJidNoLocalList.add(commentToJid);
                                                }
                                            }
                                        }
                                        if (commentPerson != null) {
                                            if (CommonUtils.isBlank(workLineComment.getToCommentId()) || commentToPerson != null) {
                                                WorklineDetailCmtBean worklineDetailCmtBean = new WorklineDetailCmtBean(commentPerson, commentToPerson, workLineComment);
                                                worklineDetailCmtBeanList.add(worklineDetailCmtBean);
                                            }
                                        }
                                    }
                                    if (commentJidNoLocalList.size() > 0) {
                                        InteractService.getPersonInfoProfile(commentJidNoLocalList, GeneralManager.getServiceGroup(),
                                                new InteractService.OnInteractListener() {//数据库无此人员信息，则从云端获取
                                                    @Override
                                                    public void onResult(boolean success, Object data) {
                                                        if (success) {

                                                            PersonInfo commentPerson = null;
                                                            PersonInfo commentToPerson = null;
                                                            // The list is emptied and rebuilt from
                                                            // tmpCommentList after the profile fetch, so
                                                            // comments skipped earlier for unknown people can
                                                            // now be included.
                                                            worklineDetailCmtBeanList.clear();
                                                            for (WorkLineComment workLineComment1 : tmpCommentList) {
                                                                String commentJid = CommonUtils.getJidUsername(workLineComment1.getCommentJid());
                                                                String commentToJid = CommonUtils.getJidUsername(workLineComment1.getCommentToJid());
                                                                commentToPerson = null;
                                                                commentPerson = personInfoDaoImp.getPersonInfoByprofileId(commentJid);
                                                                if (!CommonUtils.isBlank(workLineComment1.getToCommentId())) {
                                                                    commentToPerson = personInfoDaoImp.getPersonInfoByprofileId(commentToJid);
                                                                }
                                                                if (commentPerson != null) {
                                                                    if (CommonUtils.isBlank(workLineComment1.getToCommentId()) || commentToPerson != null) {
                                                                        WorklineDetailCmtBean worklineDetailCmtBean =
                                                                                new WorklineDetailCmtBean(commentPerson, commentToPerson, workLineComment1);
                                                                        worklineDetailCmtBeanList.add(worklineDetailCmtBean);
                                                                    }
                                                                }
                                                            }

                                                            commentJidNoLocalList.clear();
                                                            // Matching session comments are moved to
                                                            // myCommentRepeatList before the page goes to
                                                            // setMoreComment.
                                                            removeRepeatComment(worklineDetailCmtBeanList);
                                                            sortCommentByTime(worklineDetailCmtBeanList);
                                                            Message msg = new Message();
                                                            msg.what = LOAD_MORE_COMMENT_DATA;
                                                            msg.obj = worklineDetailCmtBeanList;
                                                            mBaseHandler.sendMessage(msg);
                                                        } else {
                                                            mBaseHandler.sendEmptyMessage(LOAD_MORE_COMMENT_DATA);
                                                        }
                                                    }
                                                }, MainApplication.getAppContext());
                                    } else if (worklineDetailCmtBeanList.size() > 0) {
                                        // With no unknown people, the page is de-duplicated and
                                        // sorted here directly.
                                        removeRepeatComment(worklineDetailCmtBeanList);
                                        sortCommentByTime(worklineDetailCmtBeanList);
                                        Message msg = new Message();
                                        msg.what = LOAD_MORE_COMMENT_DATA;
                                        msg.obj = worklineDetailCmtBeanList;
                                        mBaseHandler.sendMessage(msg);
                                    } else {
                                        mBaseHandler.sendEmptyMessage(LOAD_MORE_COMMENT_DATA);
                                    }
                                } else {
                                    mBaseHandler.sendEmptyMessage(LOAD_MORE_COMMENT_DATA);
                                }
                            }
                        } else {
                            mBaseHandler.sendEmptyMessage(LOAD_MORE_COMMENT_DATA);
                        }
                    }
                });
    }

    /**
     * When asked to open, clears isOpenEdit and sends LOAD_DELAY_EDITTEXT from a background thread
     * after 500 ms; that message's handler calls openEditView. A false argument does nothing.
     */
    public void isOpenEdit(boolean isopen) {
        if (isopen) {
            isOpenEdit = false;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(500);
                        mBaseHandler.sendEmptyMessage(LOAD_DELAY_EDITTEXT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Acts only once isNoMoreData is set. The footer then shows the no-more-data strip until
     * handleShowLoad or handleLoading switches it again.
     */
    private void handleFooterView() {
        if (isNoMoreData) {
            ll_bottom_loading.setVisibility(View.GONE);
            ll_bottom_nomoredata.setVisibility(View.VISIBLE);
            ll_bottom_loadmore.setVisibility(View.GONE);
        }
    }

    /**
     * Shown while a page request is running, so the load-more strip cannot be tapped again.
     */
    private void handleLoading() {
        ll_bottom_loadmore.setVisibility(View.GONE);
        ll_bottom_loading.setVisibility(View.VISIBLE);
        ll_bottom_nomoredata.setVisibility(View.GONE);
    }

    private void handleShowLoad() {
        ll_bottom_loadmore.setVisibility(View.VISIBLE);
        ll_bottom_loading.setVisibility(View.GONE);
        ll_bottom_nomoredata.setVisibility(View.GONE);
    }

    /**
     * Dispatches taps by view id; collectMap carries the fields for MobclickAgent analytics
     * events.
     */
    @Override
    public void onClick(View view) {
        Map<String, String> collectMap = new HashMap<String, String>();
        switch (view.getId()) {
            case R.id.iv_workline_like_more:
                // Toggles between all likers and the first eight. The arrow icon changes only when
                // there are more than eight.
                if (!isOpenLike) {
                    if (likePersonInfoList.size() > 8) {
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.workline_like_more);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        iv_workline_like_more.setImageDrawable(drawable);
                    }
                    isOpenLike = true;
                    workLineLikeAdapter.setData(likePersonInfoList);
                } else {
                    if (likePersonInfoList.size() > 8) {
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.workline_has_like_more);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        iv_workline_like_more.setImageDrawable(drawable);
                    }
                    isOpenLike = false;
                    workLineLikeAdapter.setData(subLikePersonInfoList);
                }
                workLineLikeAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_workline_like_num:
                // A quick second tap is ignored by CommonUtils.isDoubleClick.
                if (CommonUtils.isDoubleClick())
                    return;
                collectMap.clear();
                collectMap.put("oper", isMyLike ? "取消点赞" : "点赞");
                collectMap.put("tag", "文化墙详情");
                MobclickAgent.onEvent(mContext, "WorkCircleLike", collectMap);
                // The like is shown at once: the count goes up, so 99 becomes 100 and reads 99+,
                // and the current user is inserted first among the likers.
                if (!isMyLike) {    //点赞
                    isMyLike = true;
                    Drawable drawable = getResources().getDrawable(R.drawable.workline_has_like);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    likeNum = likeNum + 1;
                    tv_workline_like_num.setText(likeNum > 99 ? "99+" : likeNum + "");
                    tv_workline_like_num.setTextColor(getResources().getColor(R.color.theme_green));
                    tv_workline_like_num.setCompoundDrawables(drawable, null, null, null);
                    gv_workline_like.setVisibility(View.VISIBLE);
                    rl_workline_like.setVisibility(View.VISIBLE);
                    likePersonInfoList.add(0, MainApplication.currentPerson);
                    if (commentNum > 0) {
                        view_line.setVisibility(View.VISIBLE);
                    } else
                        view_line.setVisibility(View.GONE);
                } else {//取消点赞
                    // Unliking lowers the count and hides the like row when it reaches zero. The
                    // current user is removed from the likers by equals.
                    isMyLike = false;
                    Drawable drawable = getResources().getDrawable(R.drawable.workline_like);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    likeNum = likeNum - 1;
                    if (likeNum > 0) {
                        gv_workline_like.setVisibility(View.VISIBLE);
                        rl_workline_like.setVisibility(View.VISIBLE);
                        tv_workline_like_num.setText(likeNum > 99 ? "99+" : likeNum + "");
                        if (commentNum > 0) {
                            view_line.setVisibility(View.VISIBLE);
                        } else
                            view_line.setVisibility(View.GONE);
                    } else {
                        gv_workline_like.setVisibility(View.GONE);
                        rl_workline_like.setVisibility(View.GONE);
                        tv_workline_like_num.setText(getResources().getString(R.string.like));
                        view_line.setVisibility(View.GONE);
                    }
                    tv_workline_like_num.setTextColor(getResources().getColor(R.color.gray));
                    tv_workline_like_num.setCompoundDrawables(drawable, null, null, null);
                    likePersonInfoList.remove(MainApplication.currentPerson);
                }
                // The short list is rebuilt, and MAKE_LIKE refreshes the grid before the server is
                // told. The callback does nothing with the server's answer.
                setSubLikeData();
                mBaseHandler.sendEmptyMessage(MAKE_LIKE);
                InteractService.operWorkLineLike(isMyLike ? "publike" : "dellike", workLine.getCircleId(),
                        new InteractService.OnInteractListener() {
                            @Override
                            public void onResult(boolean success, Object data) {
                            }
                        }, MainApplication.getAppContext());
                break;

            case R.id.tv_workline_comment_num:
                // Tapping the comment counter addresses a comment to the post itself: the author
                // is the target and there is no parent comment id.
                et_workline_comment.setHint(getResources().getString(R.string.comment_hint));
                commentedJid = workLine.getPublicjid();
                pcommentid = "";
                openEditView();
                break;
            case R.id.ll_bottom_loadmore:
                // The footer shows the loading strip until LOAD_MORE_COMMENT_DATA arrives.
                handleLoading();
                loadMoreComment();
                break;
            case R.id.tv_workline_expression:
                onClickExpression();
                break;
            case R.id.et_workline_comment:
                onClickInputEdit();
                break;
            case R.id.bt_workline_send:
                // The send button stays disabled while the request runs, and COMMENT_SUCCESS or
                // COMMENT_FAIL re-enables it. For blank input the TextWatcher re-enables it once
                // the text changes.
                loadProgressDialog();
                bt_workline_send.setEnabled(false);
                et_workline_comment.setFocusable(true);
                et_workline_comment.setFocusableInTouchMode(true);
                String commentInfo = et_workline_comment.getText().toString();
                if (!CommonUtils.isBlank(commentInfo) && !commentInfo.trim().isEmpty()) {
                    // The CDATA markers are added first, and then the whole string is
                    // entity-escaped, markers included. '&' is replaced first, otherwise the
                    // "&lt;" produced next would become "&amp;lt;". For example, "a<b" becomes
                    // "<![CDATA[a<b]]>" and then "&lt;![CDATA[a&lt;b]]&gt;".
                    String myCptmentInfo = "<![CDATA[" + commentInfo + "]]>";
                    myCptmentInfo = myCptmentInfo.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
                    // The target profile is looked up before sending, so the new comment's bean
                    // can show whom it answers; it may be null.
                    final PersonInfo commentToPerson = personInfoDaoImp.getPersonInfoByJid(commentedJid);
                    InteractService.releaseWorkLineComment(workLine.getCircleId(), commentedJid, myCptmentInfo, pcommentid,
                            MainApplication.getAppContext(), new InteractService.OnInteractListener() {
                                @Override
                                public void onResult(boolean success, Object data) {
                                    dismissProgressDialog();
                                    if (success) {
                                        // Only the first comment in the response is used, and it
                                        // is shown with the current user as author. The reply
                                        // target fields are left as they are for the next send.
                                        List<WorkLineComment> workLineCommentList = ((WorkLineCommentResponse) data).getWorkLineCommentList();
                                        WorklineDetailCmtBean worklineDetailCmtBean = new WorklineDetailCmtBean(MainApplication.currentPerson,
                                                commentToPerson, workLineCommentList.get(0));
                                        Message msg = new Message();
                                        msg.what = COMMENT_SUCCESS;
                                        msg.obj = worklineDetailCmtBean;
                                        mBaseHandler.sendMessage(msg);
                                    } else {
                                        mBaseHandler.sendEmptyMessage(COMMENT_FAIL);
                                    }
                                }
                            });
                } else {
                    mToast.showToast("评论内容不能为空");
                    dismissProgressDialog();
                }
                break;

            case R.id.tx_workline_forword:
                collectMap.clear();
                collectMap.put("tag", "文化墙详情");
                MobclickAgent.onEvent(mContext, "WorkCircleForward", collectMap);
                Intent intent = new Intent(mContext, WorklineTransmitActivity.class);
                intent.putExtra("pushType", 1);  // a forward, as from the feed's row
                intent.putExtra("workline", workLine);
                mContext.startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
                break;
            case R.id.ci_mine_head:
                // Without the author's profile, a tap on the avatar does nothing. On one's own
                // post the screen closes instead of opening a personal page.
                if (personInfo == null) {
                    break;
                }
                if (TextUtils.equals(personInfo.getJid(), MainApplication.currentPerson.getJid())) {
                    finish();
                    CommonUtils.overrideSlideLeft(mContext);
                    return;
                }
                Intent personIntent = new Intent(mContext, WorkLinePersonActivity.class);
                personIntent.putExtra("jid", personInfo.getJid());
                personIntent.putExtra("personInfo", personInfo);
                mContext.startActivity(personIntent);
                CommonUtils.overrideSlideIn(mContext);
                break;

            case R.id.iv_workline_delete:
                collectMap.clear();
                collectMap.put("tag", "文化墙详情");
                MobclickAgent.onEvent(mContext, "WorkCircleDelete", collectMap);
                DialogUtil.showStandardDialog2("确定删除吗？", "删除",
                        mContext, new DialogUtil.ButtonCallback() {
                            @Override
                            public void sure() {
                                // While MainApplication.screenFlag is 0, the delete request is not
                                // sent and the R.string.no_net_notice_false text is shown.
                                if (MainApplication.screenFlag == 0) {
                                    ToastUtil.getInstance(mContext).showToast(mContext.getString(R.string.no_net_notice_false));
                                    return;
                                }
                                loadProgressDialog();
                                // Success closes the screen through WORKLINE_DEL_SUCCESS; failure
                                // shows a toast through WORKLINE_DEL_FAIL.
                                InteractService.delWorkLine(workLine.getCircleId(), MainApplication.getAppContext(),
                                        new InteractService.OnInteractListener() {
                                            @Override
                                            public void onResult(boolean success, Object data) {
                                                dismissProgressDialog();
                                                Message msg = new Message();
                                                if (success) {
                                                    msg.what = WORKLINE_DEL_SUCCESS;
                                                    mBaseHandler.sendMessage(msg);
                                                } else {
                                                    msg.what = WORKLINE_DEL_FAIL;
                                                    mBaseHandler.sendMessage(msg);
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                break;

        }
    }

    /**
     * Switches to keyboard input: updates the send button through onClickInputEdit, closes the
     * expression panel, toggles the soft keyboard and focuses the input. It is used by the comment
     * counter, by replying to a comment and by LOAD_DELAY_EDITTEXT.
     */
    private void openEditView() {
        onClickInputEdit();
        type = TYPE_EDIT;
        isInputOn = true;
        tv_workline_expression.setBackgroundResource(R.drawable.opt_expression_style);
        workline_layout_expression.setVisibility(View.GONE);
        CommonUtils.toggleKeyboard(mContext);
        et_workline_comment.setFocusable(true);
        et_workline_comment.setFocusableInTouchMode(true);
        et_workline_comment.requestFocus();
    }

    /**
     * Finds which expression page the tapped grid belongs to, then inserts that emoji at the
     * cursor as the page's png name text, carrying a GifImageSpan of the drawable scaled to 23.331
     * dp square. The input text therefore holds the emoji's name, and the span only changes how it
     * is drawn.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        for (View view : views) {
            if (adapterView == ((ExpressionView) view).getExpressionGridView()) {
                LogUtil.log("", "点击第 " + views.indexOf(view) + " 表情界面的  " + position + " 表情");
                //获取点击的第几页的第几个表情
                int pageIndex = views.indexOf(view);
                int[] pathNames = EmojiResources.getExpressionPageDrawables(pageIndex);
                String[] pngNames = EmojiResources.getExpressionPagePngDrawables(pageIndex);

                if (pathNames == null || pngNames == null) {
                    return;
                }

                // position indexes both arrays, so a page's drawable and name arrays must be in
                // the same order as its grid.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), pathNames[position]);
                Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, DensityUtil.dpToPx(23.331001f),
                        DensityUtil.dpToPx(23.331001f), true);

                GifImageSpan gifImage = new GifImageSpan(this, createScaledBitmap);
                SpannableString spannableString = new SpannableString(pngNames[position]);

                spannableString.setSpan(gifImage, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                et_workline_comment.getText().insert(et_workline_comment.getSelectionStart(), spannableString);
            }
        }
    }

    /**
     * Keeps the short liker list as the first eight of the full list. With ten likers it gets
     * indices 0 to 7, and with five it gets all five.
     */
    private void setSubLikeData() {
        subLikePersonInfoList.clear();
        if (likePersonInfoList.size() > 8)
            subLikePersonInfoList.addAll(likePersonInfoList.subList(0, 8));
        else
            subLikePersonInfoList.addAll(likePersonInfoList);
    }

    /**
     * Toggles between the expression panel and the keyboard. Opening the panel while the keyboard
     * is up hides the keyboard first and shows the panel 100 ms later through SHOW_EXPRESSION;
     * otherwise the panel shows at once. Closing the panel brings the keyboard back and focuses
     * the input. Either way the send button is re-evaluated from the current text.
     */
    private void onClickExpression() {
        if (workline_layout_expression.getVisibility() == View.GONE) {
            //当前未显示表情
            type = TYPE_EXPRESSION;

            if (isInputOn) {// 隐藏输入法的同时显示表情布局
                isInputOn = false;
                CommonUtils.hideKeyboard(mContext, et_workline_comment);
                mBaseHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBaseHandler.sendEmptyMessage(SHOW_EXPRESSION);
                    }
                }, 100);
            } else { // 显示表情
                mBaseHandler.sendEmptyMessage(SHOW_EXPRESSION);
            }

        } else {
            type = TYPE_EDIT;
            isInputOn = true;
            tv_workline_expression.setBackgroundResource(R.drawable.opt_expression_style);
            workline_layout_expression.setVisibility(View.GONE);

            CommonUtils.toggleKeyboard(mContext);
            et_workline_comment.setFocusable(true);
            et_workline_comment.setFocusableInTouchMode(true);
            et_workline_comment.requestFocus();
        }
        isEnableSend = true;
        if (et_workline_comment.getText().length() > 0) {
            bt_workline_send.setEnabled(true);
        } else {
            bt_workline_send.setEnabled(false);
        }
        et_workline_comment.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the keyboard as the active input, closes the expression panel, and enables send only
     * when the input holds text.
     */
    private void onClickInputEdit() {
        isInputOn = true;
        workline_layout_expression.setVisibility(View.GONE);
        tv_workline_expression.setBackgroundResource(R.drawable.opt_expression_style);
        bt_workline_send.setEnabled(false);
        if (et_workline_comment.getText().length() > 0) {
            bt_workline_send.setEnabled(true);
        }
    }

    /**
     * Applies results sent to mBaseHandler by network callbacks, timers and click handlers; the
     * base class sees every message first.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case LOAD_LIKE_PERSONAL:
                getLike(true);
                break;
            case LOAD_COMMENT_PERSONAL:
                getComment(true);
                break;
            // The server copy arrived for a post missing locally. This case repeats initView's
            // reply setup and loadData's rendering, without another server request.
            case SHOW_WORKLINE_DATA:
                if (workLine == null) {
                    return;
                }
                String operType = getIntent().getStringExtra(OPERTYPE);
                personInfo = personInfoDaoImp.getPersonInfoByJid(workLine.getPublicjid());
                if (TextUtils.equals(EDIT_COMMENT, operType)) {
                    String commentedJid = getIntent().getStringExtra(WORKLINE_COMMENTTOJID);
                    String pcommentid = getIntent().getStringExtra(WORKLINE_COMMENTID);
                    PersonInfo pInfo = personInfoDaoImp.getPersonInfoByJid(commentedJid);
                    if (pInfo != null) {
                        et_workline_comment.setHint("回复" + pInfo.getName() + "：");
                        this.pcommentid = TextUtils.isEmpty(pcommentid) ? "" : pcommentid;
                    }
                    this.commentedJid = commentedJid;
                    this.isOpenEdit = true;
                }
                commentedJid = TextUtils.isEmpty(commentedJid) ? workLine.getPublicjid() : commentedJid;
                commentList = new ArrayList<WorklineDetailCmtBean>();
                likePersonInfoList = new ArrayList<PersonInfo>();
                subLikePersonInfoList = new ArrayList<PersonInfo>();
                initWorkLineContent();
                getLike(true);
                getComment(true);
                isOpenEdit(isOpenEdit);
                break;
            case WORKLINE_DEL_SUCCESS:
                mToast.showToast(getString(R.string.delete_file_success));
                finish();
                CommonUtils.overrideSlideLeft(mContext);
                break;
            case WORKLINE_DEL_FAIL:
                // Also reached when deleting a comment fails; the send button is re-enabled in
                // both cases.
                bt_workline_send.setEnabled(true);
                mToast.showToast(getString(R.string.del_fail));
                break;
            case DELEAT_WORKLINE:
                mToast.showToast("此文化墙已经被删除！");
                finish();
                CommonUtils.overrideSlideLeft(mContext);
                break;
            case MAKE_LIKE:
                if (workLineLikeAdapter == null) {
                    if (isOpenLike)
                        workLineLikeAdapter = new WorkLineLikeAdapter(mContext, likePersonInfoList);
                    else
                        workLineLikeAdapter = new WorkLineLikeAdapter(mContext, subLikePersonInfoList);
                }
                // The more icon uses workline_has_like_more above eight likers and
                // workline_like_more otherwise. requestLayout makes the grid re-measure for its
                // new row count.
                if (likePersonInfoList.size() > 8) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.workline_has_like_more);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    iv_workline_like_more.setImageDrawable(drawable);
                } else {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.workline_like_more);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    iv_workline_like_more.setImageDrawable(drawable);
                }
                gv_workline_like.requestLayout();
                workLineLikeAdapter.notifyDataSetChanged();
                break;
            case DEL_COMMENT_SUCCESS://删除评论
                // Removes the deleted comment by equals and lowers the count. isContainMyself then
                // re-checks whether any of the user's comments remain, and if none do, the counter
                // returns to the plain grey icon. Example: from 1 the count reaches 0, the counter
                // shows the comment label and the divider hides.
                WorklineDetailCmtBean worklineDetailCmtBean = (WorklineDetailCmtBean) msg.obj;
                if (worklineDetailCmtBean != null) {
                    commentList.remove(worklineDetailCmtBean);
                    workLineCommentAdapter.notifyDataSetChanged();
                }
                commentNum = commentNum - 1;
                if (commentNum == 0) {
                    tv_workline_comment_num.setText(mContext.getResources().getString(R.string.comment));
                    view_line.setVisibility(View.GONE);
                } else {
                    tv_workline_comment_num.setText(commentNum > 99 ? "99+" : commentNum + "");
                    if (rl_workline_like.getVisibility() == View.VISIBLE) {
                        view_line.setVisibility(View.VISIBLE);
                    } else {
                        view_line.setVisibility(View.GONE);
                    }
                }
                isMyComment = isContainMyself();
                if (!isMyComment) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.workline_comment);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_workline_comment_num.setCompoundDrawables(drawable, null, null, null);
                    tv_workline_comment_num.setTextColor(mContext.getResources().getColor(R.color.theme_gray));
                }
                mToast.showToast(getString(R.string.delete_file_success));
                break;

            case COMMENT_SUCCESS:
                // After a successful post, the counter turns green, the input is cleared and the
                // count rises by one. The new comment goes to the end of both commentList and
                // myCommentList, so later pages keep it last.
                isMyComment = true;
                if (rl_workline_like.getVisibility() == View.VISIBLE) {
                    view_line.setVisibility(View.VISIBLE);
                } else
                    view_line.setVisibility(View.GONE);
                if (isMyComment) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.workline_has_comment);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_workline_comment_num.setCompoundDrawables(drawable, null, null, null);
                    tv_workline_comment_num.setTextColor(mContext.getResources().getColor(R.color.theme_green));
                }
                bt_workline_send.setEnabled(true);
                et_workline_comment.setText("");
                WorklineDetailCmtBean newComment = (WorklineDetailCmtBean) msg.obj;
                lv_workline_comment.setVisibility(View.VISIBLE);
                String commentNumText = tv_workline_comment_num.getText().toString();
                //原来为0，或者是空
                if (TextUtils.equals("评论", commentNumText) || TextUtils.isEmpty(commentNumText)) {//原来没有数据
                    commentNum = commentNum + 1;
                    tv_workline_comment_num.setText("1");
                } else {//原来大于0
                    commentNum = commentNum + 1;
                    tv_workline_comment_num.setText(commentNum > 99 ? "99+" : commentNum + "");
                }
                mToast.showToast("评论成功");
                myCommentList.add(myCommentList.size(), newComment);
                commentList.add(commentList.size(), newComment);
                workLineCommentAdapter.setData(commentList);
                isInputOn = false;
                CommonUtils.hideKeyboard(mContext, et_workline_comment);
                break;
            case COMMENT_FAIL:
                bt_workline_send.setEnabled(true);
                mToast.showToast("评论提交失败");
                break;
            case UPDATE_LIKE_COMMENT:
                // Applies the same refresh as getLike and getComment to both counters, acting only
                // where the post's count differs from the shown one.
                if (workLine.getLikeNum() != likeNum) {
                    likeNum = workLine.getLikeNum();
                    if (likeNum > 0) {
                        tv_workline_like_num.setText(likeNum > 99 ? "99+" : likeNum + "");
                    } else {
                        tv_workline_like_num.setText(mContext.getResources().getString(R.string.like));
                    }
                    isMyLike = workLine.getMylike() == 1 ? true : false;
                    if (isMyLike) {
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.workline_has_like);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_workline_like_num.setCompoundDrawables(drawable, null, null, null);
                        tv_workline_like_num.setTextColor(mContext.getResources().getColor(R.color.theme_green));
                    }
                }
                if (workLine.getCommentNum() != commentNum) {
                    commentNum = workLine.getCommentNum();
                    if (commentNum > 0) {
                        tv_workline_comment_num.setText(commentNum > 99 ? "99+" : commentNum + "");
                    } else {
                        tv_workline_comment_num.setText(mContext.getResources().getString(R.string.comment));
                    }
                    isMyComment = workLine.getMycomment() == 1 ? true : false;
                    if (isMyComment) {
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.workline_has_comment);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_workline_comment_num.setCompoundDrawables(drawable, null, null, null);
                        tv_workline_comment_num.setTextColor(mContext.getResources().getColor(R.color.theme_green));
                    }
                }
                break;
            case LOAD_DELAY_EDITTEXT:
                openEditView();
                break;
            case LOAD_DATA_FAIL:
                String info = (String) msg.obj;
                if (!TextUtils.isEmpty(info)) {
                    mToast.showToast(info);
                } else {
                    mToast.showToast(getString(R.string.load_data_fail));
                }
                break;
            case LOAD_MORE_COMMENT_DATA:
                // A non-empty page is appended and the load-more strip returns; a missing or empty
                // page marks the end. A short page still shows load more, and the next request
                // then ends it.
                isLoading = false;
                if (msg.obj != null) {
                    List<WorklineDetailCmtBean> mList = (List<WorklineDetailCmtBean>) msg.obj;
                    if (mList.size() > 0) {
                        setMoreComment(mList);
                        handleShowLoad();
                    } else {
                        isNoMoreData = true;
                        handleFooterView();
                    }
                } else {
                    isNoMoreData = true;
                    handleFooterView();
                }
                break;

            case SHOW_EXPRESSION:
                // Shows the panel and marks the expression button as current.
                workline_layout_expression.setVisibility(View.VISIBLE);
                tv_workline_expression.setBackgroundResource(R.drawable.opt_expression_current);
                break;
        }
    }

    /**
     * Shows a one-option delete popup next to the tapped comment and deletes the comment on the
     * server when chosen. Placement compares position plus one with the visible range. A row after
     * the first visible one gets the popup above it, the first visible row gets it below, and a
     * row that is the only one visible gets it centred. Rows outside the range get no popup.
     */
    @SuppressLint("InflateParams")
    private void onLongClickDelText(View view, final WorklineDetailCmtBean worklineDetailCmtBean, final int position) {
        final PopupWindow popupWindow = new PopupWindow();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View contentView = getLayoutInflater().inflate(R.layout.pop_window_single_option, null);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams((int) (73.33 * MainApplication.scaleFactor),
                (int) (26.67 * MainApplication.scaleFactor));
        textParams.width = (int) (73.33 * MainApplication.scaleFactor);
        //設置contentView
        popupWindow.setContentView(contentView);
        popupWindow.setWidth((int) (80 * MainApplication.scaleFactor));
        popupWindow.setHeight((int) (40.67 * MainApplication.scaleFactor));

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        TextView popTextView = (TextView) contentView.findViewById(R.id.pop_window_single_option_1);
        popTextView.setText(R.string.delete);

        int fp = lv_workline_comment.getFirstVisiblePosition();
        int lp = lv_workline_comment.getLastVisiblePosition();

        if ((position) + 1 > fp && (position) + 1 <= lp) {//第一个可见到某一个可见
            contentView.setBackgroundResource(R.drawable.org_popupwindow_up_bg_no);
            textParams.setMargins(0, (int) (3.34 * MainApplication.scaleFactor), 0, (int) (10.67 * MainApplication.scaleFactor));
            popTextView.setLayoutParams(textParams);
            // The horizontal offset centres the 80-unit popup, less 5.67 units. With view width
            // 1080 and scaleFactor 3: 1080 - 17.01 - 240 = 822.99, cast to 822 and halved to 411.
            // The vertical offset lifts the popup by the row height plus the popup height.
            double x = view.getWidth() - 5.67 * MainApplication.scaleFactor - (80 * MainApplication.scaleFactor);
            popupWindow.showAsDropDown(view, (int) (x) / 2, -(int) (view.getHeight() + 40.67 * MainApplication.scaleFactor));
        } else if ((position) + 1 == fp && (position) + 1 != lp) {//第一个可见的
            contentView.setBackgroundResource(R.drawable.org_popupwindow_down_bg_no);
            textParams.setMargins(0, (int) (10.67 * MainApplication.scaleFactor), 0, (int) (3.34 * MainApplication.scaleFactor));
            popTextView.setLayoutParams(textParams);
            double x = view.getWidth() - 5.67 * MainApplication.scaleFactor - (80 * MainApplication.scaleFactor);
            popupWindow.showAsDropDown(view, (int) (x) / 2, -(int) (8.67 * MainApplication.scaleFactor));
        } else if ((position) + 1 == lp && (position) + 1 == fp) {
            contentView.setBackgroundResource(R.drawable.org_popupwindow_up_bg_no);
            textParams.setMargins(0, (int) (3.34 * MainApplication.scaleFactor), 0, (int) (10.67 * MainApplication.scaleFactor));
            popTextView.setLayoutParams(textParams);
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }

        popTextView.setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // On success, DEL_COMMENT_SUCCESS carries the bean so the handler can remove it
                // from commentList.
                popupWindow.dismiss();
                loadProgressDialog();
                InteractService.delWorkLineComment(workLine.getCircleId(), worklineDetailCmtBean.getWorkLineComment().getCommentId(),
                        mContext, new InteractService.OnInteractListener() {
                            @Override
                            public void onResult(boolean success, Object data) {
                                dismissProgressDialog();
                                Message msg = new Message();
                                if (success) {
                                    msg.what = DEL_COMMENT_SUCCESS;
                                    msg.obj = worklineDetailCmtBean;
                                    mBaseHandler.sendMessage(msg);
                                } else {
                                    msg.what = WORKLINE_DEL_FAIL;
                                    mBaseHandler.sendMessage(msg);
                                }
                            }
                        });
            }
        });
    }

    @SuppressLint("InflateParams")
    private void onLongClickCopyText(View view, final WorklineDetailCmtBean worklineDetailCmtBean, final int position) {
        final PopupWindow popupWindow = new PopupWindow();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View contentView = getLayoutInflater().inflate(R.layout.pop_window_single_option, null);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams((int) (73.33 * MainApplication.scaleFactor),
                (int) (26.67 * MainApplication.scaleFactor));
        textParams.width = (int) (73.33 * MainApplication.scaleFactor);
        //設置contentView
        popupWindow.setContentView(contentView);
        popupWindow.setWidth((int) (80 * MainApplication.scaleFactor));
        popupWindow.setHeight((int) (40.67 * MainApplication.scaleFactor));

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        TextView popTextView = (TextView) contentView.findViewById(R.id.pop_window_single_option_1);
        popTextView.setText(R.string.copy);

        int fp = lv_workline_comment.getFirstVisiblePosition();
        int lp = lv_workline_comment.getLastVisiblePosition();

        if ((position) + 1 > fp && (position) + 1 <= lp) {//第一个可见到某一个可见
            contentView.setBackgroundResource(R.drawable.org_popupwindow_up_bg_no);
            textParams.setMargins(0, (int) (3.34 * MainApplication.scaleFactor), 0, (int) (10.67 * MainApplication.scaleFactor));
            popTextView.setLayoutParams(textParams);
            double x = view.getWidth() - 5.67 * MainApplication.scaleFactor - (80 * MainApplication.scaleFactor);
            popupWindow.showAsDropDown(view, (int) (x) / 2, -(int) (view.getHeight() + 40.67 * MainApplication.scaleFactor));
        } else if ((position) + 1 == fp && (position) + 1 != lp) {//第一个可见的
            contentView.setBackgroundResource(R.drawable.org_popupwindow_down_bg_no);
            textParams.setMargins(0, (int) (10.67 * MainApplication.scaleFactor), 0, (int) (3.34 * MainApplication.scaleFactor));
            popTextView.setLayoutParams(textParams);
            double x = view.getWidth() - 5.67 * MainApplication.scaleFactor - (80 * MainApplication.scaleFactor);
            popupWindow.showAsDropDown(view, (int) (x) / 2, -(int) (8.67 * MainApplication.scaleFactor));
        } else if ((position) + 1 == lp && (position) + 1 == fp) {
            contentView.setBackgroundResource(R.drawable.org_popupwindow_up_bg_no);
            textParams.setMargins(0, (int) (3.34 * MainApplication.scaleFactor), 0, (int) (10.67 * MainApplication.scaleFactor));
            popTextView.setLayoutParams(textParams);
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
        popTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                String description = worklineDetailCmtBean.getWorkLineComment().getContent();
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(description.trim());
            }
        });
    }

    /**
     * True when any shown comment's author jid equals the current user's jid.
     */
    private boolean isContainMyself() {
        String myJid = MainApplication.currentPerson.getJid();
        for (WorklineDetailCmtBean bean : commentList) {
            if (TextUtils.equals(myJid, bean.getWorkLineComment().getCommentJid()))
                return true;
        }
        return false;
    }
    
    /**sort comment asc*/
    private void sortCommentByTime(List<WorklineDetailCmtBean> workLineCommentList) {
        if (workLineCommentList == null || workLineCommentList.size() == 0) return;
        Collections.sort(workLineCommentList, new Comparator<WorklineDetailCmtBean>() {
            @Override
            public int compare(WorklineDetailCmtBean lhs, WorklineDetailCmtBean rhs) {
                long lTime = Long.parseLong(lhs.getWorkLineComment().getContentTime());
                long rTime = Long.parseLong(rhs.getWorkLineComment().getContentTime());
                if (lTime > rTime) {
                    return 1;
                } else if (lTime == rTime) {
                    return 0;
                } else
                    return -1;
            }
        });
    }

    /**
     * 去除重复评论
     */
    private List<WorklineDetailCmtBean> removeRepeatComment(List<WorklineDetailCmtBean> list) {
        if (myCommentList == null || list == null || myCommentList.size() == 0 || list.size() == 0) {
            return list;
        }

        for (WorklineDetailCmtBean remoteBean : list) {
            Iterator<WorklineDetailCmtBean> iterator = myCommentList.iterator();
            while (iterator.hasNext()) {
                WorklineDetailCmtBean myCmtBean = iterator.next();
                if (myCmtBean.equals(remoteBean)) {
                    iterator.remove();
                    myCommentRepeatList.add(remoteBean);
                }
            }
        }
        return list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-view tracking through MobclickAgent, paired with the calls in onPause.
        MobclickAgent.onPageStart("WorkLineDetailActivity");
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WorkLineDetailActivity");
        MobclickAgent.onPause(mContext);
    }


    @Override
    protected void HandleLeftNavBtn() {
        // Adds the slide-left transition after the base handling of the title bar's back button.
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, on its first press and not on key repeat, closes the screen with the slide-left
        // transition. Every key returns false, so none is reported as consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            CommonUtils.overrideSlideLeft(this);
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the comment list hides the keyboard if it is open. Returning false leaves
        // scrolling and taps to the list.
        if (isInputOn) {// 隐藏输入法
            isInputOn = false;
            CommonUtils.hideKeyboard(mContext, et_workline_comment);
        }
        return false;
    }

}
