/*
 * Shows one person's work-line posts, chosen by a jid or a serialized PersonInfo in the start
 * intent, as a list under a profile header, with a footer that can switch to a no-more-data view.
 * The first page is read from the local database at start-up. A pull past the top, and every
 * onResume, sends a refresh request with the stored etag. Scrolling to the bottom runs
 * loadMoreData on a thread pool, which reads older rows locally and falls back to the server.
 * Every result travels as a message through mBaseHandler to handleBaseMessage, the only place that
 * edits mData and notifies the adapter.
 */
package com.alverio.torvodex.view.activity.workline;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.ItemUpdateListener;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.DetailsActivity;
import com.alverio.torvodex.view.adapter.WorkLineItemAdapter;
import com.alverio.torvodex.view.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.Etag;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.account.WorkLine;
import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.WorkLineDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineListPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.AbsListViewOverScrollDecorAdapter;

/**
 * 个人文化墙列表页
 */
public class WorkLinePersonActivity extends BaseActivity{

    private List<WorkLine> workLines; //存放分离出来的消息
    private ImageLoader imageLoader;
    private WorkLineComparator workLineComparator; // 比较器
    private ListView lvWorkLine; //显示文化墙的listView
    private View header,footer;
    private WorkLineItemAdapter workLineItemAdapter;
    /**
     * List handed to the adapter when it is built in initView; handleBaseMessage changes it and
     * then calls notifyDataSetChanged, so it stays null until initView has run.
     */
    private List<WorkLine> mData;
    private LinearLayout llEmpty;
    private ItemClickListener clickListener;
    /**
     * Set when one pull past the top starts a refresh, and cleared only once the overscroll offset
     * falls back below the threshold, so a single pull triggers a single refresh.
     */
    private boolean isRefreshing = false;
    /**
     * Set by the scroll listener before loadMoreData runs and cleared by the load handlers or by a
     * failed server page; while it is set, further bottom scrolls are ignored.
     */
    private boolean isLoading = false;
    /**
     * Once true it is never reset in this class, so scroll paging stops and the footer keeps its
     * no-more-data view for the rest of the activity.
     */
    private boolean isNoMoreData = false;
    /**
     * Message codes for handleBaseMessage; each code matches one kind of payload in msg.obj.
     */
    private static final int HANDLE_REFRESH_DATA = 1;
    private static final int HANDLE_LOAD_LOCAL_DATA = 2;
    private static final int HANDLE_LOAD_NETWORK_DATA = 3;
    private static final int HANDLE_REFRESH_PERSONINFO=4;

    /**
     * Row offset that initData passes for the first local page; the scroll listener and the
     * refresh handler increment it before each further load.
     */
    private int startIndex = 0;
    /**
     * Rows per local page, and also the list size under which a finished refresh asks for more.
     */
    private int pageSize = 10;
    private PersonInfo personInfo = null;
    private UserInfo userInfo = null;
    private String personJid = null;
    /**
     * Fixed once in onCreate; it chooses the title, the right button, the request type and etag
     * key, and the analytics page name.
     */
    private boolean isMyself = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_line);
        ActivityHelper.init(this);
        imageLoader = ImageLoader.getInstance();

        workLineComparator = new WorkLineComparator(); //比较器
        clickListener = new ItemClickListener();

        Intent originData = getIntent();
        if(originData.hasExtra("personInfo")){
            personInfo =(PersonInfo) getIntent().getSerializableExtra("personInfo");
        }

        // A jid extra takes precedence; the jid of the PersonInfo extra is used only when that
        // extra is blank.
        personJid = originData.getStringExtra("jid");
        if(CommonUtils.isBlank(personJid)){
            if(personInfo != null){
                personJid = personInfo.getJid();
            }else{
                ToastUtil.getInstance(MainApplication.getAppContext()).showToast(getString(R.string.data_exception));
                // Returns before initView and initData, so the list, adapter and header are never
                // set up for this instance.
                return;
            }
        }

        // Runs before initView so a person found in the local database can fill the header at
        // once; a server lookup finishes later and reports back through HANDLE_REFRESH_PERSONINFO.
        getPersonInfo();

        isMyself = isMySelf(personJid);

        // initView must run first because it creates mData and the adapter, and the message that
        // initData posts appends to mData.
        initView();//1
        initData();//2
        MainApplication.addActivity(this);
    }

    /**
     * 初始化views
     */
    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        if(isMyself){
            titleText.setText(R.string.my_workline);
            // The message button is shown only on the user's own wall, which is what makes
            // HandleRightNavBtn reachable.
            showRightNavaBtn(getString(R.string.message));
        }else{
            // Shows an empty title while the person is unknown; HANDLE_REFRESH_PERSONINFO sets the
            // name once it arrives.
            titleText.setText(personInfo==null?"":personInfo.getName());
        }

        lvWorkLine = ((ListView) findViewById(R.id.worker_line_list));
        lvWorkLine.requestDisallowInterceptTouchEvent(true);
        llEmpty = (LinearLayout) findViewById(R.id.ll_empty);
        //加载头部视图
        header = getLayoutInflater().inflate(R.layout.listview_header_workline, null);
        // Filled before addHeaderView; if personInfo is still null the header stays blank here and
        // is filled again later by the handler.
        initHeaderView();
        lvWorkLine.addHeaderView(header);
        //加载底部视图
        footer = getLayoutInflater().inflate(R.layout.listview_footer_workline, null);
        lvWorkLine.addFooterView(footer);

        //下拉越界超过阈值时刷新
        new VerticalOverScrollBounceEffectDecorator(new AbsListViewOverScrollDecorAdapter(lvWorkLine), 1.5F, 1F, -2.0f).setOverScrollUpdateListener(new IOverScrollUpdateListener() {
            @Override
            public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
                // A refresh fires only when the offset is past 240 and the decorator reports state
                // 3. Any offset from 0 to 240 re-arms the trigger, while negative offsets from the
                // bottom edge leave the flag as it is.
                if (offset > 240) {
                    if (state == 3 && !isRefreshing) {
                        isRefreshing = true;
                        LogUtil.debug("BlueV3", "刷新");
                        refreshData();
                    }
                } else if(offset >=0){
                    isRefreshing = false;
                }
            }
        });

        //设置item点击事件
        workLineItemAdapter = new WorkLineItemAdapter(mData = new ArrayList<WorkLine>(),mContext, clickListener);
        lvWorkLine.setAdapter(workLineItemAdapter);
        lvWorkLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Header is position 0 and the footer is the adapter count plus one; with 3 posts,
                // positions 1 to 3 map to items 0 to 2 and position 4 is the footer.
                if(position != 0 && position != workLineItemAdapter.getCount()+1){
                    Intent intent = new Intent(mContext, WorkLineDetailActivity.class);
                    intent.putExtra("operType", "show_detail");
                    intent.putExtra("workline", workLineItemAdapter.getItem(position - 1));
                    startActivity(intent);
                    CommonUtils.overrideSlideIn(mContext);
                }else{//加载的header和footer布局不可点击
                    view.setOnClickListener(null);
                }
            }
        });

        //滚动时一直回调，直到停止滚动时才停止回调。单击的时候也不调用。
        lvWorkLine.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // lvWorkLine's adapter wraps the header and footer, so its last position is the
                // footer; the load starts only when the footer is on screen at rest and no load or
                // end state blocks it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getAdapter().getCount() - 1 && !isLoading && !isNoMoreData) {
                    //表示最后滚动到的item是当前列表的最后一个item
                    isLoading = true;
                    LogUtil.debug("BlueV3", "加载");
                    startIndex = startIndex + 1;//获取下一页
                    ThreadPools.executor.execute(loadMoreData);//加载更多文化墙消息
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem > 0 && visibleItemCount > 0 && totalItemCount > 0){
                    int lastItem = firstVisibleItem + visibleItemCount;
                    if(lastItem == totalItemCount && !isLoading){
                        //表示最后滚动到的item是当前列表的最后一个item
                    }
                }
                /*
                 * firstVisibleItem：当前能看见的第一个列表项ID（从0开始）
                 * visibleItemCount：当前能看见的列表项个数（小半个也算）
                 * totalItemCount：列表项共数
                 */
            }
        });
    }

    /**
     * 初始化头部
     */
    private void initHeaderView(){
        // Skipped while the person is unknown; called again when the server lookup arrives, which
        // builds a fresh click listener for the avatar.
        if(personInfo == null){
            return;
        }

        TextView name = (TextView) header.findViewById(R.id.workline_header_name);

        final CircleImageView avatar = (CircleImageView) header.findViewById(R.id.workline_header_avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DetailsActivity.class);
                intent.putExtra("orgMembSumInfo", personInfo);
                intent.putExtra("profileId",CommonUtils.getJidUsername(personJid));
                startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
            }
        });

        name.setText(personInfo.getName());
        String url = personInfo.getHeadIconUrl();
        // A null or blank URL becomes an empty string before it is handed to the image loader.
        url = CommonUtils.isBlank(url)?"":url;
        imageLoader.displayImage(url, avatar, CommonUtils.getGroupIconOptions(personInfo.getSex()));
    }

    /**
     * 没有更多数据，显示指定的布局效果
     */
    private void handleFooterView(){
        // Only switches the footer towards the end state; there is no path here back to the
        // loading view.
        if(isNoMoreData){
            LinearLayout ll_bottom_loading= (LinearLayout) footer.findViewById(R.id.ll_bottom_loading);
            LinearLayout ll_bottom_nomoredata = (LinearLayout) footer.findViewById(R.id.ll_bottom_nomoredata);
            ll_bottom_loading.setVisibility(View.GONE);
            ll_bottom_nomoredata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取当前人的详细信息
     */
    private void getPersonInfo(){
        // Database lookup only when the intent gave no person; an account or login exception is
        // printed and leaves personInfo null, which falls through to the server request.
        if(personInfo == null && !CommonUtils.isBlank(personJid)){
            try {
                personInfo = PersonInfoDaoImp.getInstance(MainApplication.getAppContext()).getPersonInfoByJid(personJid);
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }

        if(personInfo == null){
            // Sends the jid without its "@" plus service-name suffix; the answer comes back in a
            // callback, so any view update is posted to the handler.
            InteractService.getPersonInfo(GeneralManager.getUserJid(), personJid.replaceAll("@"+GeneralManager.getServiceName(), ""), GeneralManager.getServiceGroup(), new InteractService.OnInteractListener() {
                @Override
                public void onResult(boolean success, Object data) {
                    if(success && data != null){
                        PersonInfoResponse personInfoResponse = (PersonInfoResponse)data;
                        List<PersonInfo> items = personInfoResponse.getModifyPersonInfos();
                        List<PersonInfo> itemsORG = personInfoResponse.getNewOrgPersonInfos();

                        // A person in the new-organisation list wins over one in the modified
                        // list; only the first entry of either list is used.
                        if(itemsORG != null && itemsORG.size()>0){
                            personInfo = itemsORG.get(0);
                        }else if(items != null && items.size() > 0){
                            personInfo = items.get(0);
                        }

                        if (personInfo!=null){
                            mBaseHandler.sendEmptyMessage(HANDLE_REFRESH_PERSONINFO);
                        }
                    }
                }
            },MainApplication.getAppContext());
        }
    }

    /**
     * 是否是我的文化墙
     */
    private boolean isMySelf(String jid){
        // Makes sure the current account is loaded before currentPerson's jid is compared with the
        // given jid.
        CommonUtils.ensureCurrentAccount(mContext);
        if(MainApplication.currentPerson.getJid().equals(jid)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 读取本地文化墙并将消息发送出去
     */
    private void initData() {
        List<WorkLine> workLines = null;

        try {
            //本地文化墙分页加载
            workLines = WorkLineDaoImp.getInstance(MainApplication.getAppContext()).getWorkLineList(personJid, startIndex, pageSize);
        } catch (AccountException e) {
            e.printStackTrace();
        } catch (UnloginException e) {
            e.printStackTrace();
        }

        if(workLines != null && workLines.size() > 0){
            Message msg = new Message();
            msg.what = HANDLE_LOAD_LOCAL_DATA;
            msg.obj = workLines;
            mBaseHandler.sendMessage(msg);
        }
    }


    /**
     * 刷新文化墙
     */
    private void refreshData() {
        String type = "";
        String etagValue = "";

        showTitleLoading();//显示标题栏刷新图标动画
        // Own wall uses the "querymmsg" type and its own etag key; other people's walls use
        // "queryomsg", so the two keep separate etags.
        type = isMyself?"querymmsg":"queryomsg";

        EtagDaoImp etagDao = null;
        try {
            etagDao = EtagDaoImp.getInstance(MainApplication.getAppContext());
            Etag etag = etagDao.getEtag(isMyself?etagDao.GET_QUERYMMSG_LIST:etagDao.GET_QUERYOMSG_LIST);
            if(etag != null){
                etagValue = etag.getValue();
            }
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }

        // Refresh mode with an empty keyword and the stored etag (empty when none is stored); a
        // failed result or one that is not a WorkLineListPacket posts nothing.
        InteractService.getWorkLineList(type, personJid, "refresh", "", etagValue, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean success, Object data) {
                if(success && data != null && data instanceof WorkLineListPacket){
                    WorkLineListPacket packet = (WorkLineListPacket) data;
                    List<WorkLine> resultDatas = packet.getResponse().getChangeDatas();

                    Message msg = new Message();
                    msg.what = HANDLE_REFRESH_DATA; //刷新文化墙
                    msg.obj = resultDatas;
                    mBaseHandler.sendMessage(msg);
                }
            }
        }, MainApplication.getAppContext());
    }


    /**
     * 加载更多的文化墙
     */
    private Runnable loadMoreData = new Runnable() {
        @Override
        public void run() {
            boolean doNetLoad = false;
            String startTime = "";
            String keyWord = null;

            try {
                WorkLineDaoImp workLineDaoImp = WorkLineDaoImp.getInstance(MainApplication.getAppContext());
                //文化墙列表中有数据时先从本地加载更多的文化墙
                if(workLineItemAdapter.getCount()>0){
                    // Uses the circleId of the last row as the paging cursor; that row is the
                    // oldest when mData is in the descending order the comparator gives.
                    String minCircleId = workLineItemAdapter.getItem(workLineItemAdapter.getCount()-1).getCircleId();

                    //本地加载更多数据
                    List<WorkLine> workLines = workLineDaoImp.getWorkLineList(personJid, minCircleId, pageSize);


                    if(workLines !=null && workLines.size()>0){
                        Message msg = new Message();
                        msg.what = HANDLE_LOAD_LOCAL_DATA;
                        msg.obj = workLines;
                        mBaseHandler.sendMessage(msg);
                    }

                    // With pageSize 10, a local read of 4 rows posts those 4 and then also asks
                    // the server; a full read of 10 posts them and stops there.
                    if(workLines.size() < pageSize){//如果数据库中的记录不足pageSize条，则去服务器请求
                        doNetLoad = true;
                        // The server cursor is the circleId of the DAO's first work line, not the
                        // last row on screen.
                        WorkLine workLine = workLineDaoImp.getFirstWorkLine();
                        if(workLine != null){
                            keyWord = workLine.getCircleId();
                        }
                    }
                }else{//如果列表中没有文化墙数据，从服务器去请求
                    // An empty list goes straight to the server with a null keyword.
                    doNetLoad = true;
                }


            } catch (AccountException e) {
                e.printStackTrace();
            } catch (UnloginException e) {
                e.printStackTrace();
            }

            if(doNetLoad){
                // Load mode with the chosen keyword and an empty start time; a full page is handed
                // on as HANDLE_LOAD_NETWORK_DATA.
                InteractService.getWorkLineList(isMyself?"querymmsg":"queryomsg", personJid, "load", keyWord, startTime, new InteractService.OnInteractListener(){
                    @Override
                    public void onResult(boolean success, Object data) {
                        if(success && data != null && data instanceof WorkLineListPacket){
                            WorkLineListPacket packet = (WorkLineListPacket) data;
                            List<WorkLine> resultDatas = packet.getResponse().getChangeDatas();

                            Message msg = new Message();
                            msg.what = HANDLE_LOAD_NETWORK_DATA;//加载服务器文化墙消息
                            msg.obj = resultDatas;
                            mBaseHandler.sendMessage(msg);
                        }else{
                            // 请求失败：结束本次加载，再次滚动到底部时重新加载
                            mBaseHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    isLoading = false;
                                }
                            });
                        }
                    }
                }, MainApplication.getAppContext());
            }
        }
    };


    @Override
    protected void handleBaseMessage(Message msg) {

        switch (msg.what) {
            case HANDLE_REFRESH_DATA :
                List<WorkLine> resultDatas = (List<WorkLine>) msg.obj;
                if(resultDatas != null && resultDatas.size() > 0){ //单聊刷新数据，直接从服务器获取全面的新的文化墙消息，进行处理
                    List<String> addList = new ArrayList<>();       //add
                    List<String> updateList = new ArrayList<>();    //update
                    List<String> deleteList = new ArrayList<>();    //delete
                    List<WorkLine> deleteItems = new ArrayList<>();
                    for (WorkLine item : resultDatas) {
                        // Flag 1 means added, 2 updated and 3 deleted; any other flag counts as
                        // none of these, so the row is neither removed from mData nor filtered out
                        // of the results and is appended by the addAll below.
                        if(item.getDataFlag() == 1){        //依据数据标志位来区分对数据的操作
                            addList.add(item.getCircleId());
                        }else if(item.getDataFlag() == 2){
                            updateList.add(item.getCircleId());
                        }else if(item.getDataFlag() == 3){
                            deleteList.add(item.getCircleId());
                            deleteItems.add(item);
                        }
                    }
                    // Deleted posts are dropped from the server result so only added and updated
                    // posts are appended below.
                    resultDatas.removeAll(deleteItems); //删除的数据集合，待完成刷新后，就没有必要加载了
                    deleteItems.clear();

                    //按集合划分开展刷新
                    for (WorkLine workline : mData) {
                        if(addList.contains(workline.getCircleId())){
                            deleteItems.add(workline);
                        }

                        if(deleteList.contains(workline.getCircleId())){
                            deleteItems.add(workline);
                        }

                        if(updateList.contains(workline.getCircleId())){
                            deleteItems.add(workline);
                        }
                    }
                    mData.removeAll(deleteItems);
                    deleteItems.clear();

                    mData.addAll(resultDatas);
                    // Sorting restores descending order after the append; the example above ends
                    // as 6, 5, 4.
                    Collections.sort(mData , workLineComparator);
                    workLineItemAdapter.notifyDataSetChanged();
                }

                // Runs after one second even when the refresh brought nothing, so a short list
                // still asks for more rows.
                mBaseHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mData.size()<pageSize){//如果列表数据不满pageSize条，继续加载更多
                            startIndex = startIndex + 1;
                            ThreadPools.executor.execute(loadMoreData);
                        }else{//刷新结束，在刷新的时候当前listView中的末尾是最后一条数据
                            // With a full list, the footer switches to no-more-data only if the
                            // footer was the last visible row when the timer fired.
                            if(lvWorkLine.getLastVisiblePosition()==lvWorkLine.getAdapter().getCount()-1){
                                //列表末尾改变为"到底啦，没有更多了"
                                isNoMoreData = true;
                                handleFooterView();
                            }
                        }
                    }
                }, 1000);

                // Hides the title spinner straight away, before the delayed check above runs.
                hideTitleLoading();
                break;
            case HANDLE_LOAD_LOCAL_DATA :
                // isLoading is cleared here, in HANDLE_LOAD_NETWORK_DATA and when the server page
                // fails, so scroll paging resumes only after one of these arrives.
                isLoading = false;
                List<WorkLine> resultDatas1 = (List<WorkLine>) msg.obj;
                // Local pages are appended as read, without sorting.
                mData.addAll(resultDatas1);
                workLineItemAdapter.notifyDataSetChanged();
                break;
            case HANDLE_LOAD_NETWORK_DATA :
                isLoading = false;
                // An empty or null server page ends paging for good by setting isNoMoreData and
                // switching the footer.
                if(msg.obj != null){
                    List<WorkLine> resultDatas2 = (List<WorkLine>) msg.obj;
                    if(resultDatas2.size() > 0){
                        mData.addAll(resultDatas2);
                        workLineItemAdapter.notifyDataSetChanged();
                    }else{
                        isNoMoreData = true;
                        handleFooterView();
                    }
                }else{
                    isNoMoreData = true;
                    handleFooterView();
                }

                break;
            case HANDLE_REFRESH_PERSONINFO :
                // The person came from the server after start-up: fill the header and the title now.
                initHeaderView();
                if(!isMyself){
                    titleText.setText(personInfo.getName());
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        // Every resume, including the first one right after onCreate, sends a refresh.
        super.onResume();
        if(isMyself){
            MobclickAgent.onPageStart("WorkLineMineActivity");
        }else{
            MobclickAgent.onPageStart("WorkLineOtherActivity");
        }
        MobclickAgent.onResume(mContext);
        //文化墙消息刷新
        refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isMyself){
            MobclickAgent.onPageEnd("WorkLineMineActivity");
        }else{
            MobclickAgent.onPageEnd("WorkLineOtherActivity");
        }
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void HandleRightNavBtn() {
        // Logs an analytics event, then opens the message list for the user's own wall.
        super.HandleRightNavBtn();

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("tag", "我的文化墙");
        MobclickAgent.onEvent(mContext, "WorkCircleMessage", hashMap);
        Intent msg = new Intent(mContext,WorkMessageActivity.class);
        startActivity(msg);
        CommonUtils.overrideSlideIn(mContext);
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        // Runs after the base handling of the left button; the back key also comes here.
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key, not its repeats, goes to HandleLeftNavBtn.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        // Returns false for every key without calling super, so no key is reported as consumed.
        return false;
    }

    /**
     * item内部的View响应方法
     */
    public class ItemClickListener extends ItemUpdateListener implements View.OnClickListener,AdapterView.OnItemClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {

            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void updateItem(final WorkLine workLine, int position) {
            // position is an index into the data; adding one for the header gives the list
            // position, so with position 4 and first visible row 2 the child index is 3.
            int start = lvWorkLine.getFirstVisiblePosition();
            int end = lvWorkLine.getLastVisiblePosition();
            //需要更新的数据未在屏幕范围内，不更新
            if (position + 1 < start || position + 1 > end) {
                return;
            }

            View convertView = lvWorkLine.getChildAt(position + 1 - start);
            Object tag = convertView.getTag();
            final WorkLineItemAdapter.ViewHolder viewHolder =(tag instanceof WorkLineItemAdapter.ViewHolder) ? (WorkLineItemAdapter.ViewHolder) tag : null;
            // A recycled view without an adapter ViewHolder tag is left alone.
            if(viewHolder == null){
                return;
            }

            //更新点赞数
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //更新点赞按钮
                    String countStr = "";
                    int count = workLine.getLikeNum();
                    // A count above 99 shows "99+", a count from 1 to 99 shows the number, and
                    // zero or less shows the "like" label.
                    if(count>0){
                        if(count>99){
                            countStr = "99+";
                        }else{
                            countStr = count+"";
                        }
                    }else{
                        countStr = mContext.getResources().getString(R.string.like);
                    }
                    int color = 0;
                    Drawable imgLike = null;
                    // A mylike value of 1 gives the green colour and the filled icon; any other
                    // value gives grey and the outline icon.
                    if(workLine.getMylike()==1){
                        color = R.color.theme_green;
                        imgLike = mContext.getResources().getDrawable(R.drawable.workline_has_like);
                    }else{
                        color = R.color.theme_gray;
                        imgLike = mContext.getResources().getDrawable(R.drawable.workline_like);
                    }
                    viewHolder.worklineItemLike.setText(countStr);
                    viewHolder.worklineItemLike.setTextColor(mContext.getResources().getColor(color));
                    // setCompoundDrawables draws nothing unless bounds are set, so the icon is
                    // sized to its own minimum size here.
                    imgLike.setBounds(0, 0, imgLike.getMinimumWidth(), imgLike.getMinimumHeight());
                    viewHolder.worklineItemLike.setCompoundDrawables(imgLike, null, null, null);
                }
            });
        }
    }

    /**
     * 文化墙列表排序类，按CircleId逆序排列mData
     */
    private class WorkLineComparator implements Comparator<WorkLine>{
        @Override
        public int compare(WorkLine item1, WorkLine item2) {
            // circleIds are compared as strings, character by character, and the sign is flipped
            // for descending order.
            int flag = item1.getCircleId().compareTo(item2.getCircleId());
            return flag*-1;
        }
    }
}
