/*
 * Turns the child element of an XMPP IQ into one of several config packet types, chosen by the
 * "oper" attribute on the element the parser starts on. Each branch walks the stream one event at
 * a time. It gathers child text into local variables or item objects, and when an item's end tag
 * arrives it files the item into lists on the packet. Each loop stops at the closing "service"
 * tag. Two of the branches also save the etag they read through EtagDaoImp before parsing the
 * items.
 */
package com.torvodex.umtv.simplexmpp.protocol.config.provider;

import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;

import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.ConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetADPacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetServiceInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.NotifyAdChangePacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.NotifyContentUpdatedPacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.NotifyServiceChangePacket;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Smack provider that builds ConfigPacket subclasses; all the parsing state lives in locals inside
 * parse, so the provider itself holds no state between calls.
 */
public class ConfigProvider extends IQProvider<ConfigPacket> {
    /**
     * Returns a GetADPacket, GetServiceInfoPacket, NotifyContentUpdatedPacket,
     * NotifyServiceChangePacket or NotifyAdChangePacket, or null if oper matches none of the five
     * branches. A numeric child or attribute that is not a valid integer throws
     * NumberFormatException out of this method.
     */
    @Override
    public ConfigPacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        ConfigPacket packet=null;
        // Read before any call to next(), while the parser is still on the starting element; later
        // reads would see a different element's attributes.
        String oper=parser.getAttributeValue("","oper");
        if (TextUtils.equals(oper,"getAdSpaceDetail")){
            packet=new GetADPacket("","");
            boolean done=false;
            // One PicList collects the items of the whole response. It is attached to the packet
            // only when the closing picList tag is seen.
            GetADPacket.PicList picList=new GetADPacket.PicList();
            // Item fields are kept in locals and copied onto the ADItem at its end tag, so the
            // child elements can arrive in any order within an item.
            GetADPacket.PicList.ADItem adItem=null;
            int adPicId=0;
            String adUrl="";
            String forwardUrl="";
            int sortIndex=0;
            // An item seen before any picList start creates no ADItem, so its end tag adds
            // nothing. Once a picList has opened, the flag stays true for the rest of the loop.
            boolean isPicList=false;
            while (!done){
                int type=parser.next();
                if (type==parser.START_TAG){
                    String tagName=parser.getName();
                    String tag;
                    if ("picList".equals(tagName)){
                        isPicList=true;
                        tag=parser.getAttributeValue("","etag");
                        String intervalTime=parser.getAttributeValue("","intervalTime");
                        // intervalTime is optional. When blank, the PicList keeps whatever value
                        // it already had.
                        if(!CommonUtils.isBlank(intervalTime)){
                            picList.setIntervalTime(Integer.valueOf(intervalTime));
                        }
                        String location=parser.getAttributeValue("","location");

                        picList.setEtag(tag);
                        picList.setLocation(location);
                        // The etag is stored as a side effect of parsing. If getInstance throws
                        // UnloginException or AccountException, the trace is printed, the store is
                        // skipped and parsing goes on.
                        EtagDaoImp dbDao=null;
                        try {
                            dbDao=EtagDaoImp.getInstance(MainApplication.getAppContext());
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }
                        if (dbDao!=null) {
                            // Records the picList's etag under the ad-space key; for example
                            // etag="abc" is stored for GETADSPACEDETAIL.
                            dbDao.updateEtag(dbDao.GETADSPACEDETAIL,tag);
                        }
                    }else if ("item".equals(tagName)){
                        if (isPicList) {
                            // Reset at each item start so that a child missing from this item does
                            // not inherit the previous item's value.
                            adPicId=0;
                            adUrl="";
                            forwardUrl="";
                            tag=parser.getAttributeValue("","oper");
                            adItem=new GetADPacket.PicList.ADItem();
                            adItem.setOper(tag);
                            sortIndex=0;
                        }
                    }else if ("adPicId".equals(tagName)){
                        // nextText consumes the element's text and its end tag, so the loop never
                        // sees an END_TAG for adPicId, adUrl, forwardUrl or sortIndex.
                        adPicId=Integer.valueOf(DataParseUtil.parseString(parser.nextText()));
                    }else if ("adUrl".equals(tagName)){
                        adUrl=DataParseUtil.parseString(parser.nextText());
                    }else if ("forwardUrl".equals(tagName)){
                        forwardUrl=DataParseUtil.parseString(parser.nextText());
                    }else if ("sortIndex".equals(tagName)){
                        sortIndex=Integer.valueOf(DataParseUtil.parseString(parser.nextText()));
                    }
                }else if (type==parser.END_TAG){
                    // Only item, picList and service end tags matter; the end tags of other
                    // elements fall through.
                    if ("item".equals(parser.getName())){
                        if (adItem!=null) {
                            adItem.setSortIndex(sortIndex);
                            adItem.setForwardUrl(forwardUrl);
                            adItem.setAdPicId(adPicId);
                            adItem.setAdUrl(adUrl);
                            picList.getAdItems().add(adItem);
                        }
                    }else if ("picList".equals(parser.getName())){
                        ((GetADPacket) packet).setPicList(picList);
                    }else if ("service".equals(parser.getName())){
                        // The closing service element ends the loop, leaving the parser on that
                        // end tag.
                        done=true;
                    }
                }
            }
        }else if (TextUtils.equals(oper,"getAllServiceConfig")||TextUtils.equals(oper,"getServiceConfigByID")){
            // synType and etag are attributes of the service element, so they must be read before
            // the loop advances the parser.
            String synType=parser.getAttributeValue("","synType");
            String etag=parser.getAttributeValue("","etag");
            EtagDaoImp dbDao=null;
            try {
                dbDao=EtagDaoImp.getInstance(MainApplication.getAppContext());
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
            // Which etag key is updated follows oper: getAllServiceConfig writes
            // GETALLSERVICECONFIG, getServiceConfigByID writes GETSERVICECONFIGBYID.
            if (dbDao!=null&&TextUtils.equals(oper,"getAllServiceConfig")){
                dbDao.updateEtag(dbDao.GETALLSERVICECONFIG,etag);
            }else if (dbDao!=null&&TextUtils.equals(oper,"getServiceConfigByID")){
                dbDao.updateEtag(dbDao.GETSERVICECONFIGBYID,etag);
            }
            packet=new GetServiceInfoPacket("","","");
            ((GetServiceInfoPacket)packet).setSynType(synType);
            boolean done=false;
            // These locals are reset at each item start except serviceID, which is reassigned from
            // the item's jid attribute every time.
            String tag="";
            String serviceID="";
            String serviceName="";
            String forWardUrl="";
            String iconUrl="";
            int sortIndex=0;
            String reMark="";
            GetServiceInfoPacket.ServiceItem serviceItem=null;
            while (!done){
                int type=parser.next();
                if (type==parser.START_TAG){
                   tag=parser.getName();
                   if ("item".equals(tag)){
                       serviceName="";
                       forWardUrl="";
                       iconUrl="";
                       sortIndex=0;
                       reMark="";
                       serviceItem=new GetServiceInfoPacket.ServiceItem();
                       // The service ID comes from the item's jid attribute, not from a child
                       // element.
                       serviceID=parser.getAttributeValue("","jid");
                       // Reuses the method's oper variable for the item's own oper. The branch was
                       // already chosen, so overwriting it changes nothing outside this loop.
                       oper=parser.getAttributeValue("","oper");
                   }else if ("serviceName".equals(tag)){
                       serviceName=DataParseUtil.parseString(parser.nextText());
                   }else if ("androidUrl".equals(tag)){
                       forWardUrl=DataParseUtil.parseString(parser.nextText());
                   }else if ("iconUrl".equals(tag)){
                       iconUrl=DataParseUtil.parseString(parser.nextText());
                   }else if ("sortIndex".equals(tag)){
                       sortIndex=Integer.valueOf(DataParseUtil.parseString(parser.nextText()));
                   }else if ("remark".equals(tag)){
                       reMark=DataParseUtil.parseString(parser.nextText());
                   }
                }else if (type==parser.END_TAG){
                    if ("item".equals(parser.getName())){
                        // Every item goes into getItems. It also goes into the add, modify or
                        // delete list that matches its oper; for example an item whose oper equals
                        // GetServiceInfoPacket.ADD lands in both getItems and getAddServiceItems.
                        // Any other oper is kept only in getItems.
                        serviceItem.setSortIndex(sortIndex);
                        serviceItem.setForwardUrl(forWardUrl);
                        serviceItem.setIconUrl(iconUrl);
                        serviceItem.setOper(oper);
                        serviceItem.setRemark(reMark);
                        serviceItem.setServiceID(serviceID);
                        serviceItem.setServiceName(serviceName);
                        ((GetServiceInfoPacket) packet).getItems().add(serviceItem);
                        if (GetServiceInfoPacket.ADD.equals(serviceItem.getOper())) {
                            ((GetServiceInfoPacket) packet).getAddServiceItems().add(serviceItem);
                        } else if (GetServiceInfoPacket.MODIFY.equals(serviceItem.getOper())) {
                            ((GetServiceInfoPacket) packet).getModifyServiceItems().add(serviceItem);
                        } else if (GetServiceInfoPacket.DELETE.equals(serviceItem.getOper())) {
                            ((GetServiceInfoPacket) packet).getDeleteServiceItems().add(serviceItem);
                        }
                    }else if ("service".equals(parser.getName())){
                        done=true;
                    }
                }
            }
        }else if (TextUtils.equals(oper,"notifyContentUpdate")){
            // Each item carries a jid and an update flag taken from child elements.
            packet=new NotifyContentUpdatedPacket(null,null,null,false);
            boolean done=false;
            List<NotifyContentUpdatedPacket.Item> updateItems=new ArrayList<>();
            NotifyContentUpdatedPacket.Item item=null;
            while (!done){
                int typeEvent=parser.next();
                if (typeEvent==parser.START_TAG){
                    String key=parser.getName();
                    if ("item".equals(key)){
                        // The jid and update children are written to the item opened most
                        // recently.
                        item=new NotifyContentUpdatedPacket.Item();
                    }else if ("jid".equals(key)){
                        item.setJid(DataParseUtil.parseString(parser.nextText()));
                    }else if ("update".equals(key)){
                        // Boolean.parseBoolean yields true only for "true" in any letter case;
                        // "1", "yes" or empty text give false.
                        item.setUpdate(Boolean.parseBoolean(DataParseUtil.parseString(parser.nextText())));
                    }
                }else if (typeEvent==parser.END_TAG){
                    if ("item".equals(parser.getName())){
                        ((NotifyContentUpdatedPacket)packet).getItems().add(item);
                    }else if ("service".equals(parser.getName())){
                        done=true;
                    }
                }
            }
        }else if (TextUtils.equals(oper,"notifyServiceChange")){
            // Unlike the service-config branch, fields are set straight onto the ServiceItem as
            // their elements arrive, and sortIndex is not read.
            packet=new NotifyServiceChangePacket("","","");
            GetServiceInfoPacket.ServiceItem serviceItem=null;
            boolean done=false;
            while (!done){
                int typeEvent=parser.next();
                if (typeEvent==parser.START_TAG){
                    String key=parser.getName();
                    if ("item".equals(key)){
                        serviceItem=new GetServiceInfoPacket.ServiceItem();
                        // In XmlPullParser a null namespace means the attribute's namespace is not
                        // checked.
                        serviceItem.setOper(DataParseUtil.parseString(parser.getAttributeValue(null,"oper")));
                    }else if ("serviceID".equals(key)){
                        serviceItem.setServiceID(DataParseUtil.parseString(parser.nextText()));
                    }else if ("forwardUrl".equals(key)){
                        serviceItem.setForwardUrl(DataParseUtil.parseString(parser.nextText()));
                    }else if ("iconUrl".equals(key)){
                        serviceItem.setIconUrl(DataParseUtil.parseString(parser.nextText()));
                    }else if ("remark".equals(key)){
                        serviceItem.setRemark(DataParseUtil.parseString(parser.nextText()));
                    }else if ("serviceName".equals(key)){
                        serviceItem.setServiceName(DataParseUtil.parseString(parser.nextText()));
                    }
                }else if (typeEvent==parser.END_TAG){
                    if ("item".equals(parser.getName())){
                        // Items are filed only by oper. An item whose oper matches none of ADD,
                        // MODIFY or DELETE is dropped, since there is no catch-all list here.
                        if (NotifyServiceChangePacket.ADD.equals(serviceItem.getOper())){
                            ((NotifyServiceChangePacket) packet).getAddServiceItems().add(serviceItem);
                        }else if (NotifyServiceChangePacket.MODIFY.equals(serviceItem.getOper())){
                            ((NotifyServiceChangePacket) packet).getModifyServiceItems().add(serviceItem);
                        }else if (NotifyServiceChangePacket.DELETE.equals(serviceItem.getOper())){
                            ((NotifyServiceChangePacket) packet).getDeleteServiceItems().add(serviceItem);
                        }
                    }else if ("service".equals(parser.getName())){
                        done=true;
                    }
                }
            }
        }else if (TextUtils.equals(oper,"notifyAdChange")){
            // Packet-level adSpaceId and intervalTime are set from their own elements; items are
            // parsed the same way as in getAdSpaceDetail.
            packet=new NotifyAdChangePacket("","");
            boolean done=false;
            GetADPacket.PicList.ADItem adItem=null;
            int adPicId=0;
            String adUrl="";
            String forwardUrl="";
            int sortIndex=0;
            while (!done){
                int typeEvent=parser.next();
                if (typeEvent==parser.START_TAG){
                    String name=parser.getName();
                    if ("adSpaceId".equals(name)){
                        // The value is read from an attribute that has the same name as its
                        // element, e.g. <adSpaceId adSpaceId="5"/> sets 5. If the attribute is
                        // absent, Integer.valueOf gets null and throws NumberFormatException.
                        int adSpaceId=Integer.valueOf(parser.getAttributeValue("","adSpaceId"));
                        ((NotifyAdChangePacket) packet).setAdSpaceId(adSpaceId);
                    }else if ("intervalTime".equals(name)){
                        int intervalTime=Integer.valueOf(parser.getAttributeValue("","intervalTime"));
                        ((NotifyAdChangePacket) packet).setIntervalTime(intervalTime);
                    }else if ("item".equals(name)){
                        adPicId=0;
                        adUrl="";
                        forwardUrl="";
                        sortIndex=0;
                        // Kept in its own variable so the method's oper stays unchanged.
                        String oper1=parser.getAttributeValue("","oper");
                        adItem=new GetADPacket.PicList.ADItem();
                        adItem.setOper(oper1);
                    }else if ("adPicId".equals(name)){
                        adPicId=Integer.valueOf(DataParseUtil.parseString(parser.nextText()));
                    }else if ("adUrl".equals(name)){
                        adUrl=DataParseUtil.parseString(parser.nextText());
                    }else if ("forwardUrl".equals(name)){
                        forwardUrl=DataParseUtil.parseString(parser.nextText());
                    }else if ("sortIndex".equals(name)){
                        sortIndex=Integer.valueOf(DataParseUtil.parseString(parser.nextText()));
                    }
                }else if (typeEvent==parser.END_TAG){
                    if ("item".equals(parser.getName())){
                        if (adItem!=null){
                            adItem.setSortIndex(sortIndex);
                            adItem.setForwardUrl(forwardUrl);
                            adItem.setAdPicId(adPicId);
                            adItem.setAdUrl(adUrl);
                            // As with service changes, the ad item is kept only if its oper is
                            // ADD, MODIFY or DELETE. getAdSpaceDetail, by contrast, keeps every
                            // item in its PicList.
                            if (NotifyAdChangePacket.ADD.equals(adItem.getOper())){
                                ((NotifyAdChangePacket)packet).getAddItems().add(adItem);
                            }else if (NotifyAdChangePacket.MODIFY.equals(adItem.getOper())){
                                ((NotifyAdChangePacket)packet).getModifyItems().add(adItem);
                            }else if (NotifyAdChangePacket.DELETE.equals(adItem.getOper())){
                                ((NotifyAdChangePacket)packet).getDeleteItems().add(adItem);
                            }
                        }
                    }else if ("service".equals(parser.getName())){
                        done=true;
                    }
                }
            }
        }
        // Every branch sets packet before its loop, so null comes back only when oper matched no
        // branch.
        return packet;
    }
}
