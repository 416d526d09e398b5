/*
 * Shows the user's groups in a ListView backed by the static groupInfos list, which static
 * loadingLocalGroupData also fills. On activity creation it installs a main-thread Handler as
 * mBaseHandler, starts a thread-pool task that reloads groupInfos from the group DAO, and
 * registers a receiver for the group_info_change broadcast. That receiver applies add, delete and
 * change lists to groupInfos in processGroupInfo. Both paths end by posting SHOW_GROUP_SUCESS,
 * which makes setGroupData reorder the list and bind it to a GroupAdapter on the main thread.
 * onDestroy unregisters the receiver and clears the handler, so background posts that arrive later
 * are dropped.
 */
package com.alverio.torvodex.view.fragment;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.receiver.GrpInfoNoticeReceiver;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.adapter.GroupAdapter;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.GroupMember;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Fields set by getInstance exist only on that object, so a fragment the system recreates through
 * the no-argument constructor keeps the defaults: type false, typeFile -1 and chatMsgList null.
 */
@SuppressLint("ValidFragment")
public class GroupFragment extends BaseFragment {

    /**
     * Static and replaced on every onActivityCreated. It is null until the first one and after the
     * owning fragment is destroyed, which is why the background loader checks it before posting.
     */
    public static Handler mBaseHandler = null;
    /**
     * The handler built by this instance; onDestroy compares it with mBaseHandler so that it does
     * not clear a handler installed by a newer instance.
     */
    private Handler mHandler;
    /**
     * Message codes: SHOW_GROUP_SUCESS makes setGroupData re-sort and rebind,
     * OTHER_SHOW_GROUP_SUCESS only redraws the adapter, and LOADING_USERINFO_DATA carries a
     * GroupInfo in obj and has no case in this class's switch.
     */
    public static final char SHOW_GROUP_SUCESS = 1;
    public static final char LOADING_USERINFO_DATA = 2;
    public static final char OTHER_SHOW_GROUP_SUCESS = 10;
    /**
     * Shared by every instance and by static loadingLocalGroupData; writers lock on the list
     * itself, and setGroupData reorders it in place, so after the first bind GroupAdapter holds
     * this same list object.
     */
    public static List<GroupInfo> groupInfos = new ArrayList<>();
    private ListView lv_grouplist;
    private GroupAdapter adapter;
    private LinearLayout ll_empty_group;
    /**
     * When true, onCreateView removes the list padding, and the flag is passed on to the adapter
     * through setMsg.
     */
    private boolean type = false;     /*   分享、转发消息*/
    private int typeFile = -1;  /*   分享文件*/
    private  List<ChatMsg> chatMsgList;

    private GroupChatsManager groupChatsManager;
    private List<UserInfo> userInfos=new ArrayList<>();
    private List<GroupMember> groupMembers = new ArrayList<>();
    /**
     * Hands each group_info_change broadcast, which arrives as add, delete and change lists plus a
     * reload flag, to processGroupInfo.
     */
    private  GrpInfoNoticeReceiver showGroupList= new GrpInfoNoticeReceiver(){
        @Override
        public void processData(List<GroupInfo> addList, List<GroupInfo> delList, List<GroupInfo> changeList, boolean reload){
            processGroupInfo(addList,delList,changeList,reload);

        }

    };

    /**
     * Creates a new fragment on every call; the synchronized only serializes creation and shares
     * no instance.
     */
    public static synchronized GroupFragment getInstance(boolean type, List<ChatMsg> list, int fileType){
        GroupFragment groupFragment = new GroupFragment();
        groupFragment.type = type;
        groupFragment.chatMsgList=list;
        groupFragment.typeFile = fileType;
        return groupFragment;
    }

    public GroupFragment(){
        super();

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        //初始化View
        lv_grouplist = (ListView) view.findViewById(R.id.lv_grouplist);
        // In share/forward mode the list is drawn edge to edge.
        if(type){
            lv_grouplist.setPadding(0, 0, 0, 0);
        }
        // If the view is recreated after the adapter already exists, this reattaches it so the
        // list is not blank until the next SHOW_GROUP_SUCESS.
        if(adapter!=null){
            lv_grouplist.setAdapter(adapter);
        }
        ll_empty_group = (LinearLayout) view.findViewById(R.id.ll_empty_group);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The callback returns false, so the Handler's own handleMessage still runs after
        // handleBaseMessage; assigning mBaseHandler makes this instance the target of every static
        // post and replaces any earlier instance's handler.
        mBaseHandler = mHandler = new Handler(new Handler.Callback(){
            @Override
            public boolean handleMessage(Message msg){
                handleBaseMessage(msg);
                return false;
            }
        });
        loadingGroup();
        mContext.registerReceiver(showGroupList,new IntentFilter("com.alverio.torvodex.group_info_change"));
    }

    /**
     * Runs on ThreadPools.threadPool: it reloads groupInfos, posts SHOW_GROUP_SUCESS so the list
     * appears, then posts LOADING_USERINFO_DATA with each group whose OrgInfo has type 1. A failed
     * load is only printed and SHOW_GROUP_SUCESS is still posted, so the list shows whatever
     * groupInfos holds at that moment.
     */
    void loadingGroup(){
        Runnable loadTask = new Runnable(){
            public void run(){

                try{
                    loadingLocalGroupData();
                }catch(NumberFormatException e){
                    e.printStackTrace();
                }catch(UnloginException e){
                    e.printStackTrace();
                }catch(AccountException e){
                    e.printStackTrace();
                }
                // mBaseHandler is null after onDestroy, so a load that outlives the fragment posts
                // nothing.
                if(mBaseHandler!=null){
                    mBaseHandler.sendEmptyMessage(SHOW_GROUP_SUCESS);
                }

                // Looping over a copy taken under the lock lets the per-group DAO lookups run
                // without holding groupInfos while the main thread reorders it.
                List<GroupInfo> infos = new ArrayList<>();
                synchronized(groupInfos){
                    infos.addAll(groupInfos);
                }
                for(GroupInfo groupInfo : infos){
                    if(groupInfo != null){
                        try{
                            OrgInfo orgInfo = com.torvodex.umtv.simplexmpp.db.impl.OrgInfoDaoImp.getInstance(MainApplication.getAppContext()).getOrgInfoById(groupInfo.getOrgId());
                            // Only groups whose organization record exists and has type 1 get the
                            // follow-up message.
                            if(orgInfo != null&&orgInfo.getType()==1){
                                Message msg =new Message();
                                msg.what=LOADING_USERINFO_DATA;
                                msg.obj=groupInfo;
                                if(mBaseHandler!=null){
                                    mBaseHandler.sendMessage(msg);
                                }

                            }

                        }catch(UnloginException e){
                            e.printStackTrace();
                        }catch(AccountException e){
                            e.printStackTrace();
                        }
                    }
                }


            }
        };
        ThreadPools.threadPool.execute(loadTask);
    }




    /**
     * Applies a change notice to groupInfos. Without reload, it adds groups not already present,
     * removes deleted ones and replaces changed ones at their current index. With reload, it
     * rebuilds the list from the database instead. Either way it posts SHOW_GROUP_SUCESS so the
     * list is re-sorted and redrawn.
     */
    private synchronized void processGroupInfo(List<GroupInfo> addList, List<GroupInfo> delList, List<GroupInfo> changeList,boolean reload){
        if(!reload){
            if(addList != null&&addList.size()>0){
                for(GroupInfo groupInfo : addList){
                    // contains relies on GroupInfo.equals, so a duplicate is not added again, but
                    // the LOADING_USERINFO_DATA message below is still posted for it.
                    if (groupInfo!=null&&!groupInfos.contains(groupInfo)){
                        groupInfos.add(groupInfo);
                    }

                    Message msg =new Message();
                    msg.what=LOADING_USERINFO_DATA;
                    msg.obj=groupInfo;
                    if(mBaseHandler!=null){
                        mBaseHandler.sendMessage(msg);
                    }
                }
            }

            if(delList != null&&delList.size()>0){
                for(GroupInfo groupInfo : delList){
                    if(groupInfo!=null) groupInfos.remove(groupInfo);
                }
            }

            if(changeList!=null&&changeList.size()>0){
                for(GroupInfo groupInfo : changeList){
                    if(groupInfo!=null){
                      // A changed group that is not already in the list is ignored rather than
                      // added.
                      int index=groupInfos.indexOf(groupInfo);
                      if (index!=-1) groupInfos.set(index,groupInfo);
                    }
                }
            }
        }else{
            try{
                loadingLocalGroupData();
            }catch(NumberFormatException e){
                e.printStackTrace();
            }catch(UnloginException e){
                e.printStackTrace();
            }catch(AccountException e){
                e.printStackTrace();
            }
        }
        if(mBaseHandler!=null){
            mBaseHandler.sendEmptyMessage(SHOW_GROUP_SUCESS );
        }
    }






    /**
     * Runs on the main thread. It splits groupInfos by its getType string into three bands, "1"
     * first, then any other value including null, then "0", and keeps the order within each band.
     * For example, types [0, 1, 2, 1] become [1, 1, 2, 0]. An empty list hides the ListView and
     * shows the empty view.
     */
    private void setGroupData(){

        /*
        * 排序
        * */
        if(groupInfos !=null&&groupInfos.size()>0){
            List<GroupInfo> orgInfoList = new ArrayList<>();
            List<GroupInfo> orgDeptList = new ArrayList<>();
            List<GroupInfo> preGroupList = new ArrayList<>();

            // The bands are built and groupInfos is rewritten under the same lock the loader uses,
            // so a reload cannot interleave with the reorder.
            synchronized(groupInfos){
                Iterator<GroupInfo> iterator = groupInfos.iterator();
                while(iterator.hasNext()){
                    GroupInfo orgInfo = iterator.next();
                    if("0".equals(orgInfo.getType())){
                        orgDeptList.add(orgInfo);
                    }else if("1".equals(orgInfo.getType())){
                        orgInfoList.add(orgInfo);
                    }else{
                        preGroupList.add(orgInfo);
                    }
                }
                groupInfos.clear();
                groupInfos.addAll(orgInfoList);

                groupInfos.addAll(preGroupList);
                groupInfos.addAll(orgDeptList);
            }
            // The first non-empty result creates the adapter over groupInfos itself and passes it
            // the share parameters; later calls give the same list to setData.
            if(adapter==null){
                adapter=new GroupAdapter(mContext,groupInfos);
                lv_grouplist.setAdapter(adapter);
                adapter.setMsg(chatMsgList,type,typeFile);
            }else{
                adapter.setData(groupInfos);
            }
            lv_grouplist.setVisibility(View.VISIBLE);
            ll_empty_group.setVisibility(View.GONE);
        }else{
            lv_grouplist.setVisibility(View.GONE);
            ll_empty_group.setVisibility(View.VISIBLE);

        }

    }




    /**
     * Receives messages from the Handler built in onActivityCreated after the base class has seen
     * them.
     */
    @Override
    protected void handleBaseMessage(Message msg){
        super.handleBaseMessage(msg);
        switch (msg.what){
            case SHOW_GROUP_SUCESS:
                setGroupData();
                break;
            case OTHER_SHOW_GROUP_SUCESS:
                // Redraws the current rows without re-sorting groupInfos.
                if(adapter!=null&&groupInfos!=null){
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unregisters the receiver registered in onActivityCreated and drops this handler's queued
     * messages. It nulls mBaseHandler only while that still points at this instance's handler.
     */
    @Override
    public void onDestroy(){
        if (showGroupList!=null){
            mContext.unregisterReceiver(showGroupList);
        }
        if (mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
            if (mBaseHandler==mHandler) mBaseHandler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void HandleLeftNavBtn(){
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);
    }

    class ComparatorUser implements Comparator<GroupInfo>{
        @Override
        public int compare(GroupInfo o1, GroupInfo o2){
            return o2.getType().compareTo(o1.getType());
        }

    }

    /**
     * Static so it can run without a fragment. It replaces groupInfos with every GroupInfo from
     * the DAO under the list lock, then outside the lock calls GroupChatsManager.getInstance with
     * the connection and user JID, followed by addMultiChat for each loaded group's JID. A null
     * DAO result empties the list and calls addMultiChat for nothing. Exceptions propagate to the
     * caller.
     */
    public static void loadingLocalGroupData() throws NumberFormatException, UnloginException, AccountException{
        List<GroupInfo>  infos = com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp.getInstance(MainApplication.getAppContext()).getAllGroupInfos();
        synchronized(groupInfos){
            if(groupInfos!=null){
                groupInfos.clear();
            }
            if(infos!=null){
                groupInfos.addAll(infos);
            }
        }
        if(infos!=null){
            GroupChatsManager.getInstance(GeneralManager.getInstance().getConnection(),MainApplication.getAppContext(),GeneralManager.getUserJid());
            for (GroupInfo groupInfo:infos){
                GroupChatsManager.addMultiChat(GeneralManager.getInstance().getConnection(), groupInfo.getJid(), GeneralManager.getUserJid());
            }

        }

    }

}
