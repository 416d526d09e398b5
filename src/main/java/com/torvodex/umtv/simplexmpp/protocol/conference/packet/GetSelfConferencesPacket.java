/*
 * Builds the querymucs IQ that asks for all of the user's conferences, sending an etag and, if any
 * were set, item elements built by the nested Item class. Item models one conference entry with
 * JID, flag, subject, avatar, type, member count, notice setting and orgid, and turns it into an
 * item element. The IQ type is not set here, so it stays at Smack's default, get.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * 获取所有会议（只获取信息，成员列表需通过querymems获取）
 * <iq type='get' id='d1' from='yyy@...' to='...'>
 * <x action="querymucs" orgid='xxx'>
 * <etag>xx</etag>
 * </x>
 * </iq>
 * <p>
 * <iq type="result" to="xxx@.../Smack" id="c0ac6" from="..." version="1">
 * <x xmlns="conference.star" action="querymucs">
 * <etag>xx</etag>
 * <item jid="xxx@...">
 * <subject>小组</subject>
 * <avatar>avatar/xxx.png</avatar>
 * <type>0</type>
 * <numbers>3</numbers>
 * <notice>1</notice>//1：不设置免打扰  0：设置免打扰
 * <orgid>xxx</orgid>
 * </item>
 * </x>
 * </iq>
 *
 */
public class GetSelfConferencesPacket extends ConferenceIQ {
    public static final String ACTION = "querymucs";

    /**
     * String forms of the values that Item.type holds as an int: "0" for a discussion group and
     * "1" for a department.
     */
    public static final String GROUP_TPYE_DISC = "0";
    public static final String GRUOP_TYPE_DEPT = "1";

    private List<Item> items = new ArrayList<>();
    private String etag;

    public GetSelfConferencesPacket(String orgid, String to, String etag) {
        super(ACTION, orgid);
        setTo(to);
        this.etag = etag;
    }

    @Override
    public String getChildXml() {
        XmlStringBuilder builder = new XmlStringBuilder();

        // A null etag omits the element.
        if (etag != null) {
            builder.append("<etag>" + etag + "</etag>");
        }
        // Items stay empty unless setItems was called, and setItems(null) skips the loop.
        if (items != null) {
            for (Item item : items) {
                builder.append(item.toXML().toString());
            }
        }
        return builder.toString();
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }


    /**
     * One conference entry. A value of -1 in type or numbers means unset and is not written, while
     * notice starts at 1 and is written unless it is set to -1.
     */
    public static class Item {
        //会议的jid
        private String jid;
        //操作标记
        private String flag;
        //subject
        private String subject;
        //avatar
        private String avatar;
        //type 判断是部门还是讨论组，0讨论组，1部门
        private int type = -1;
        //numbers 成员人数
        private int numbers = -1;
        //notice 免打扰设置
        private int notice = 1;
        //orgid
        private String orgId;

        public Item() {

        }

        public XmlStringBuilder toXML() {
            XmlStringBuilder builder = new XmlStringBuilder();
            // Attributes must go in before rightAngleBracket closes the start tag, and children
            // after it; swapping the order would put the attributes inside the content.
            builder.halfOpenElement("item");

            if (jid != null) {
                builder.attribute("jid", jid);
            }

            if (flag != null) {
                builder.attribute("flag", flag);
            }

            builder.rightAngleBracket();

            // subject and avatar go through element(), which escapes their text, while the int
            // fields and orgid are appended as they are.
            if (subject != null) {
                builder.element("subject", subject);
            }
            if (avatar != null) {
                builder.element("avatar", avatar);
            }
            if (type != -1) {
                builder.append("<type>" + type + "</type>");
            }
            if (numbers != -1) {
                builder.append("<numbers>" + numbers + "</numbers>");
            }
            // Because notice defaults to 1, a new Item with only jid "g@x" set still gives an item
            // element with jid g@x and one child, <notice>1</notice>.
            if (notice != -1) {
                builder.append("<notice>" + notice + "</notice>");
            }
            if (orgId != null) {
                builder.append("<orgid>" + orgId + "</orgid>");
            }
            builder.closeElement("item");
            return builder;
        }

        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getNumbers() {
            return numbers;
        }

        public void setNumbers(int numbers) {
            this.numbers = numbers;
        }

        public int getNotice() {
            return notice;
        }

        public void setNotice(int notice) {
            this.notice = notice;
        }

        public String getOrgId() {
            return orgId;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }
    }
}
