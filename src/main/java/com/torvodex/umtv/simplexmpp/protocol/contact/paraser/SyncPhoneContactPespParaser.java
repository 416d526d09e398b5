/*
 * Decodes a contact sync reply: it copies action, dataid, synType, lastAnchor and items from the
 * parsed ContactIQ into a new result-type SyncPhoneContactListPacket. It then reads each Item as a
 * comma-separated header of column names plus comma-separated rows matched to it by position.
 * Under dataid 0002 each row becomes a PhoneContact in a SynPhoneContactResponse. Under any other
 * dataid each row becomes a FriendBean, sorted into the add, modify and delete lists of a
 * SynFriendBeanResponse. The response is attached to the returned packet only when there were
 * items.
 */
package com.torvodex.umtv.simplexmpp.protocol.contact.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.protocol.contact.packet.ContactIQ;
import com.torvodex.umtv.simplexmpp.protocol.contact.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.contact.packet.SyncPhoneContactListPacket;
import com.torvodex.umtv.simplexmpp.protocol.contact.response.SynFriendBeanResponse;
import com.torvodex.umtv.simplexmpp.protocol.contact.response.SynPhoneContactResponse;
import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParserException;

public class SyncPhoneContactPespParaser extends ContactRespParaser {

    public  final static  String ACTION_SYN = "syn";
    public  final static  String ACTION_SYNALERT ="synAlert";
    public SyncPhoneContactPespParaser(){

    }

    @Override
    public ContactIQ parase(ContactIQ ContactChild) throws XmlPullParserException, IOException {

        // A null contact list keeps the new packet's item list empty, so after addAll it holds
        // only the input's items.
        SyncPhoneContactListPacket syncPhoneContactListPacket = new SyncPhoneContactListPacket(IQ.Type.result,"","","","0",null);
        syncPhoneContactListPacket.setAction(ContactChild.getAction());
        syncPhoneContactListPacket.setDataid(ContactChild.getDataid());
        syncPhoneContactListPacket.setSynType(ContactChild.getSynType());
        syncPhoneContactListPacket.setLastAnchor(ContactChild.getLastAnchor());
        // The input's item list must not be null, since ArrayList.addAll throws on a null
        // collection.
        syncPhoneContactListPacket.getItems().addAll(ContactChild.getItems());




        List<Item> items = syncPhoneContactListPacket.getItems();
        // Concatenating with an empty string turns a null anchor into the text null rather than a
        // null reference.
        String lastAnchor = "" + syncPhoneContactListPacket.getLastAnchor();
        //同步通讯录
        if (syncPhoneContactListPacket.dataid.equals(syncPhoneContactListPacket.DATAID2))
        {
            SynPhoneContactResponse synPhoneContactResponse = new SynPhoneContactResponse();
            // With no items the response is marked failed and never attached, so
            // getSynPhoneContactResponse stays null on the returned packet.
            if (items == null || items.size() == 0)
                synPhoneContactResponse.setRespState(false);
            else
            {
                List<PhoneContact>synPhoneContacts = new ArrayList<>();
                List<PhoneContact>deleteSynPhoneContacts = new ArrayList<>();
                synPhoneContactResponse.setLastAnchor(lastAnchor);
                for(Item item : items)
                {
                    // The header names the columns; each row value is matched to the column at the
                    // same position.
                    String[] key = item.getH().toString().split(",");
                    List<String> values = item.getR();
                    for(String val : values)
                    {
                        // The limit -1 keeps trailing empty fields so columns stay aligned:
                        // 12,Ann,, splits into four values, while the default split would give
                        // two.
                        String[] value = val.split(",", -1);
                        PhoneContact phoneContact =  new PhoneContact();
                        // Stops at the shorter of header and row; extra values, missing values and
                        // unknown column names are skipped, leaving those PhoneContact fields at
                        // their defaults.
                        for (int i = 0;i< key.length && i < value.length;i++)
                        {
                           if(TextUtils.equals(key[i], "luid")){
                               // the phone's own id of the contact, by which GeneralManager files the row
                               phoneContact.setContactId(value[i]);
                           }
                            else if(TextUtils.equals(key[i], "profileid")){
                               phoneContact.setProfileID(value[i]);
                           }
                            else if(TextUtils.equals(key[i], "mobile")){
                               phoneContact.setMobile(value[i]);
                           }
                            else if(TextUtils.equals(key[i], "mobileName")){
                               // The mobileName column fills the contact name, while the name
                               // column below fills the app name.
                               phoneContact.setName(value[i]);
                           }
                            else if(TextUtils.equals(key[i], "name")){
                               phoneContact.setAppName(value[i]);
                            }
                            else if(TextUtils.equals(key[i], "relation")){
                               // relation and sex go through DataParseUtil.parseInt rather than
                               // Integer.parseInt, so no try block surrounds them here.
                               phoneContact.setRelation(DataParseUtil.parseInt(value[i]));
                           }
                            else if(TextUtils.equals(key[i], "avatar")){
                               phoneContact.setAvator(value[i]);
                           }
                            else if(TextUtils.equals(key[i], "sex"))
                                phoneContact.setSex(DataParseUtil.parseInt(value[i]));
                        }

                        // Every row yields a contact, even one where no column matched.
                        synPhoneContacts.add(phoneContact);
                    }
              }

                synPhoneContactResponse.setRespState(true);
                synPhoneContactResponse.setSynNewUpDatas(synPhoneContacts);
                synPhoneContactResponse.setSynType(syncPhoneContactListPacket.getSynType());
                syncPhoneContactListPacket.setSynPhoneContactResponse(synPhoneContactResponse);
            }

        }

        //同步好友列表
        else
        {
            SynFriendBeanResponse synFriendBeanResponse = new SynFriendBeanResponse();
            // As in the other branch, an empty item list gives a failed response that is never
            // attached, so getSynFriendBeanResponse stays null.
            if (items == null || items.size() == 0)
                synFriendBeanResponse.setRespState(false);
            else
            {
                List<FriendBean>addFriendBeans = new ArrayList<>();
                List<FriendBean>modifyFriendBeans = new ArrayList<>();
                List<FriendBean>deleteFriendBeans = new ArrayList<>();
                List<FriendBean>unusedFriendBeans = new ArrayList<>();
                synFriendBeanResponse.setLastAnchor(lastAnchor);

                for(Item item : items)
                {
                    String[] key = item.getH().toString().split(",");
                    List<String> values = item.getR();
                    for(String val : values)
                    {
                        String[] value = val.split(",", -1);
                        FriendBean friendBean =  new FriendBean();
                        // Stays empty when a row has no flag column, which sends the row to the
                        // delete list in incremental mode.
                        String flag = "";
                        for (int i = 0;i< key.length && i < value.length;i++)
                        {
                            if(TextUtils.equals(key[i], "jid")){
                                friendBean.setJid(value[i]);
                            }
                            else if(TextUtils.equals(key[i], "profileid")){
                                // An unparsable profileid is logged and left unset; the jid step
                                // below may still supply one.
                                try {
                                    friendBean.setProfileId(Long.parseLong(value[i]));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            else if(TextUtils.equals(key[i], "mobile")){
                                friendBean.setMobile(value[i]);
                            }
                            else if(TextUtils.equals(key[i], "avatar")){
                                friendBean.setHeadIconUrl(value[i]);
                            }
                            else if(TextUtils.equals(key[i], "name")){
                                friendBean.setName(value[i]);
                            }
                            else if(TextUtils.equals(key[i], "sex")){
                                // An unparsable sex is logged and the field keeps its default.
                                try {
                                    friendBean.setSex(Integer.parseInt(value[i]));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            else if(TextUtils.equals(key[i], "py-name")){
                                // py-name fills sort key 2 and pyjc-name fills sort key 1.
                                friendBean.setNameSortKey2(value[i]);
                            }
                            else if(TextUtils.equals(key[i], "pyjc-name")){
                                friendBean.setNameSortKey1(value[i]);
                            }
                            else if (TextUtils.equals(key[i], "flag"))
                                flag = value[i];

                        }


                        // When the jid parses, its number overrides any profileid column: with
                        // service name svc, jid 12345@svc becomes 12345. A jid on another domain
                        // or with extra text fails to parse, is logged, and leaves the earlier
                        // value.
                        try{
                            String jid = friendBean.getJid();
                            if(!CommonUtils.isBlank(jid) &&jid.length() > 2){
                                friendBean.setProfileId(Long.parseLong(jid.replace("@"+ServiceDomain.getServiceName(),"")));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Full sync adds every row whatever its flag. Incremental sync sorts by
                        // flag: 0 adds, 1 modifies, and anything else, including no flag, deletes.
                        if(TextUtils.equals(syncPhoneContactListPacket.getSynType(), ContactIQ.FULL)) {
                            addFriendBeans.add(friendBean);
                        }
                        else
                        {
                            if(TextUtils.equals(flag,"0"))
                                addFriendBeans.add(friendBean);
                            else if(TextUtils.equals(flag,"1"))
                                modifyFriendBeans.add(friendBean);
                            else
                                deleteFriendBeans.add(friendBean);
                        }

                    }
                }

                // Each list is set even when no row fell into it, so a list may be empty but is
                // not null.
                synFriendBeanResponse.setRespState(true);
                synFriendBeanResponse.setAddDatas(addFriendBeans);
                synFriendBeanResponse.setMidifyDatas(modifyFriendBeans);
                synFriendBeanResponse.setDeleteDatas(deleteFriendBeans);
                synFriendBeanResponse.setSynType(syncPhoneContactListPacket.getSynType());
                syncPhoneContactListPacket.setSynFriendBeanResponse(synFriendBeanResponse);
            }




        }
        // At most one of the two response fields is set, and only when the reply had items;
        // otherwise both are null.
        return syncPhoneContactListPacket;

    }
}
