/*
 * Lists recent conversations from the chat message DAO below a header row, and passes chatMsgList
 * and typeFile to the list adapter. getInstance stores those two values, and onCreateView reuses
 * the group list layout and inflates the header. onActivityCreated then loads and filters the
 * contacts synchronously on the calling thread. It binds a RecentlyContactListAdapter, or hides
 * the list and shows the empty text when nothing is left.
 */
package com.alverio.torvodex.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.adapter.RecentlyContactListAdapter;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.RecentContactBean;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class RecentlyContactFragment extends BaseFragment{

    private ListView lv_grouplist;
    private  List<ChatMsg> chatMsgList;
    private RecentlyContactListAdapter adapter;
    private View headView;
    private TextView tv_empty;
    /**
     * Rebuilt on each onActivityCreated; the clear there keeps a repeated call from duplicating
     * entries.
     */
    private   List<RecentContactBean>  recentContactBeans  = new ArrayList<>() ;
    private int typeFile=-1;/*分享文件*/

    /**
     * Returns a new instance on every call; the fields set here are not restored if the system
     * recreates the fragment through the default constructor.
     */
    public static synchronized RecentlyContactFragment getInstance(List<ChatMsg> list,int fileType){
        RecentlyContactFragment recentlyContactFragment = new RecentlyContactFragment();
        recentlyContactFragment.chatMsgList=list;
        recentlyContactFragment.typeFile = fileType;
        return recentlyContactFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Reuses the group list layout with padding and dividers removed; the header is inflated
        // without a parent so it can be added to the list later.
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        //初始化View
        lv_grouplist = (ListView) view.findViewById(R.id.lv_grouplist);
        lv_grouplist.setPadding(0,0,0,0);
        lv_grouplist.setDivider(null);
        lv_grouplist.setDividerHeight(0);
        headView = LayoutInflater.from(mContext).inflate(R.layout.tree_adapter_top_view, null);
        tv_empty= (TextView)view.findViewById(R.id.tv_empty);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        recentContactBeans.clear();
        // An entry is kept only if it has a person or a group, and a person entry (bean type 0)
        // whose person has type 1 is dropped first. A DAO failure is only printed and leaves the
        // list empty, so the empty text is shown.
        try{
            List<RecentContactBean> recentlyContact  =  ChatMsgDaoImp.getInstance(mContext).getRecentlyContact(mContext);
            if(recentlyContact!=null && recentlyContact.size()>0){
                for(int i = 0; i < recentlyContact.size(); i++){
                    RecentContactBean rbean= recentlyContact.get(i);
                    //过滤掉类型为1的个人联系人
                    if(rbean.getType()==0&&rbean.getPersonInfo()!=null&&rbean.getPersonInfo().getType()==1){
                        continue;
                    }
                    if(rbean.getPersonInfo() != null||rbean.getGroupInfo()!=null){
                        recentContactBeans.add(recentlyContact.get(i));
                    }
                }
            }
        }catch(UnloginException e){
            e.printStackTrace();
        }catch(AccountException e){
            e.printStackTrace();
        }
        // The header is added before setAdapter, which older ListView versions require, and it is
        // added even when the list is then hidden.
        lv_grouplist.addHeaderView(headView);
        if(recentContactBeans!=null&&recentContactBeans.size()>0){
            adapter=new RecentlyContactListAdapter(mContext,chatMsgList,recentContactBeans,typeFile);
            lv_grouplist.setAdapter(adapter);
        }else{
            lv_grouplist.setVisibility(View.GONE);
            tv_empty.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected void HandleLeftNavBtn(){
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);
    }



}
