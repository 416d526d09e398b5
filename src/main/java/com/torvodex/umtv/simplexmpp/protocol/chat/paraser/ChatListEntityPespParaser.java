/*
 * Turns a parsed chat-list sync packet into a ChatListEntityResponse. Each packet item holds a
 * comma-separated list of field names (H) and rows of comma-separated values (R). Every row is
 * mapped by position onto a SynItem, then sorted into a delete list or a new-or-updated list by
 * sync type and flag. Both lists, the last anchor and the sync type go into the response's
 * SynData.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.chat.packet.ChatListEntityPacket;
import com.torvodex.umtv.simplexmpp.protocol.chat.response.ChatListEntityResponse;
import com.torvodex.umtv.simplexmpp.protocol.chat.SynItem;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话同步操作回执数据解析器
 * <p/>
 * 离线消息补充接口解析器
 */
public class ChatListEntityPespParaser extends ChatEntityRespParaser {
    @Override
    public Object paraseResponseData(ChatListEntityPacket packet) {
        // The response is created first so that every path, including a null packet, returns a
        // non-null object.
        ChatListEntityResponse response = new ChatListEntityResponse();
        if(packet == null){
            response.setRespState(false);
            return response;
        }
        List<ChatListEntityPacket.Item> items = packet.getItems();
        String lastAnchor = packet.getLastAnchor();
        // With no items the state is false and no SynData is set, so the last anchor is not passed
        // on.
        if(items==null || items.size()==0){
            response.setRespState(false);
        }else{
            //封装
            ChatListEntityResponse.SynData synData = new ChatListEntityResponse.SynData();
            List<SynItem> synDelDatas=new ArrayList<SynItem>();//同步中删除项
            List<SynItem> synNewUpDatas = new ArrayList<SynItem>();//同步中的新增、更新项
            List<SynItem> _synDatas = new ArrayList<SynItem>();//同步的所有项
            synData.setLastAnchor(lastAnchor);
            for(ChatListEntityPacket.Item item : items){
                String[] niceNames = item.getH().toString().split(",");//H
                List<String> rValues = item.getR();//R
                for (String values : rValues) {
                    // The limit -1 keeps trailing empty fields, so the row "r1,," gives three
                    // values and positions stay aligned with the names; each row needs at least as
                    // many values as there are names.
                    String[] split = values.split(",",-1);
                    SynItem synItem = new SynItem();
                    // Only the names sid, jid, maxsequence, status and flag are copied. For H
                    // "sid,jid,flag" and row "7,r1,2" this sets sid 7, jid r1 and flag 2.
                    for(int i = 0;i < niceNames.length;i++){
                        if(TextUtils.equals(niceNames[i],"sid")){//房间ID
                            synItem.setSid(split[i]);
                            continue;
                        }
                        if(TextUtils.equals(niceNames[i],"jid")){//房间jID
                            synItem.setJid(split[i]);
                            continue;
                        }
                        if(TextUtils.equals(niceNames[i],"maxsequence")){//房间消息maxsequence
                            synItem.setMaxsequnece(split[i]);
                            continue;
                        }
                        if(TextUtils.equals(niceNames[i],"status")){//房间只免打扰
                            synItem.setStatus(DataParseUtil.parseInt(split[i]));
                            continue;
                        }
                        if(TextUtils.equals(niceNames[i],"flag")){//房间删除标志位
                            synItem.setFlag(split[i]);
                            continue;
                        }
                    }

                    //全量同步时所有项都归入新增、更新项；增量同步时标识为2的归入删除项
                    if (TextUtils.equals(packet.getSynType(), "fullScale")) {
                        synNewUpDatas.add(synItem);
                        continue;
                    }
                    // The example row above, with flag 2, goes to the delete list under an
                    // incremental sync.
                    if(TextUtils.equals(synItem.getFlag(),"2")){//删除或者离开房间
                        synDelDatas.add(synItem);
                    }else{//其他情况为需要保存的会话Item
                        synNewUpDatas.add(synItem);
                    }
                }
            }
            // State is true whenever at least one item existed, even if its R rows produced no
            // sync items.
            response.setRespState(true);

            //封装完成数据
            synData.setSynDelDatas(synDelDatas);
            synData.setSynNewUpDatas(synNewUpDatas);
            synData.setSynType(packet.getSynType());
            response.setSynData(synData);
        }
        return response;
    }

    /**
     * 从item中获取最后解析成的会话同步实体数据
     */
    public List<Map<String,String>> getSynEntityFromItem(ChatListEntityPacket.Item item){
        List<Map<String,String>> data = new ArrayList<Map<String,String>>();
        String[] niceNames = item.getH().toString().split(",");//H
        List<String> rValues = item.getR();//R
        for (String values : rValues) {
            String[] split = values.split(",",-1);
            Map<String,String> map = new HashMap<String, String>();
            for(int i = 0;i < niceNames.length;i++){
                String key = niceNames[i];
                if(TextUtils.equals(niceNames[i],"sid")){
                }
                if(TextUtils.equals(niceNames[i],"jid")){
                }
                if(TextUtils.equals(niceNames[i],"maxsequnece")){
                }
                if(TextUtils.equals(niceNames[i],"flag")){
                }

                map.put(key,split[i]);
            }
            data.add(map);
        }

        return data;
    }
}
