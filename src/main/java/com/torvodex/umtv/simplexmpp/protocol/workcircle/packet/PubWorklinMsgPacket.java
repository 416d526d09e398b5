/*
 * Builds the set IQ that publishes a work-circle message: the child element carries the oper
 * attribute and, when present, one item serialized by the nested Item tree. Item.toXml walks its
 * parts in a fixed order, etag, momentid, createtime, content, transfer and receivers, and each
 * part returns its own string, skipping null fields. Content and Receivers return null when their
 * lists are empty, which makes Item drop the whole element. Section markup is written as entity
 * text, so the sections block travels as character data inside the content element.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.packet;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class PubWorklinMsgPacket extends WorkLineIQ {
    /**
     * Null unless set through the three-argument constructor or setItem; when null the child
     * element is emitted with only the oper attribute.
     */
    private Item item;
    /**
     * Static and not final, so reassigning it changes the attribute and the constructor argument
     * for every later packet.
     */
    public static String oper = "pubwmsg";

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.attribute("oper", oper);
        xml.rightAngleBracket();
        if (item != null) {
            xml.append(item.toXml());
        }
        return xml;
    }


    /**
     * Passes its argument to WorkLineIQ and leaves item null.
     */
    public PubWorklinMsgPacket(String id) {
        super(id);
    }

    /**
     * Sends the static oper value to WorkLineIQ, then sets the addressing and marks the IQ as type
     * set.
     */
    public PubWorklinMsgPacket(String to, String from, Item item) {
        super(oper);
        setTo(to);
        setFrom(from);
        setType(IQ.Type.set);
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public static class Item {
        private String opt;
        private String etag;
        private String momentid;
        private String createtime;
        private Content content;
        private Transfer transfer;
        private Receivers receivers;


        public String getOpt() {
            return opt;
        }

        public void setOpt(String opt) {
            this.opt = opt;
        }

        public String getMomentid() {
            return momentid;
        }

        public void setMomentid(String momentid) {
            this.momentid = momentid;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getEtag() {
            return etag;
        }

        public void setEtag(String etag) {
            this.etag = etag;
        }

        public Content getContent() {
            return content;
        }

        public void setContent(Content content) {
            this.content = content;
        }

        public Transfer getTransfer() {
            return transfer;
        }

        public void setTransfer(Transfer transfer) {
            this.transfer = transfer;
        }

        public Receivers getReceivers() {
            return receivers;
        }

        public void setReceivers(Receivers receivers) {
            this.receivers = receivers;
        }

        /**
         * Example: opt add, etag e1 and nothing else yield an item start tag with opt set, then an
         * etag element holding e1, then the closing item tag.
         */
        public String toXml() {
            XmlStringBuilder xml = new XmlStringBuilder();
            // The start tag is left open so the optional opt attribute can be added before
            // rightAngleBracket closes it.
            xml.append("<item");
            if (opt != null) {
                xml.attribute("opt", opt);
            }
            xml.rightAngleBracket();
            if (etag != null) {
                // Each simple field becomes its own element only when non-null; an empty string
                // still produces an empty element.
                xml.append("<etag>" + etag + "</etag>");
            }
            if (momentid != null) {
                xml.append("<momentid>" + momentid + "</momentid>");
            }
            if (createtime != null) {
                xml.append("<createtime>" + createtime + "</createtime>");
            }
            // Content.toXml returns null for a null or empty sections list, so an Item whose
            // Content has no sections emits no content element.
            String contentXml = content == null ? null : content.toXml();
            if (contentXml != null) {
                xml.append("<content>");
                xml.append(contentXml);
                xml.append("</content>");
            }
            // Transfer.toXml never returns null, so a non-null transfer always produces a transfer
            // element, even with every field null.
            if (transfer != null) {
                xml.append(transfer.toXml());
            }
            // Same null convention as content; Receivers writes its own wrapper element, so
            // nothing is wrapped here.
            String receiversXml = receivers == null ? null : receivers.toXml();
            if (receiversXml != null) {
                xml.append(receiversXml);
            }
            xml.closeElement("item");
            return xml.toString();
        }


        public static class Content {
            /**
             * Package-private and replaceable through setSections; a null list is handled by toXml
             * the same as an empty one.
             */
            ArrayList<Section> sections;

            public Content() {
                sections = new ArrayList<Section>();
            }

            public ArrayList<Section> getSections() {
                return sections;
            }

            public void setSections(ArrayList<Section> sections) {
                this.sections = sections;
            }

            /**
             * Example: one Section with type text and content hi yields the sections open tag, an
             * s tag with the type attribute, hi, the s close tag and the sections close tag, all
             * as entity-encoded characters.
             */
            public String toXml() {
                if (sections != null && sections.size() > 0) {
                    XmlStringBuilder xml = new XmlStringBuilder();
                    // The angle brackets are written as entities, so when embedded inside the
                    // content element the sections markup is character data, not child elements.
                    xml.append("&lt;sections&gt;");
                    for (Section s : sections) {
                        xml.append(s.toXml());
                    }
                    xml.append("&lt;/sections&gt;");
                    return xml.toString();
                }
                return null;
            }

            public static class Section {
                private String type;
                private String fileName;
                private String fileSize;
                private String content;

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public String getFileName() {
                    return fileName;
                }

                public void setFileName(String fileName) {
                    this.fileName = fileName;
                }

                public String getFileSize() {
                    return fileSize;
                }

                public void setFileSize(String fileSize) {
                    this.fileSize = fileSize;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                /**
                 * Same entity convention as Content; the attributes added by XmlStringBuilder sit
                 * between the entity-encoded brackets, and the content value is appended
                 * unchanged.
                 */
                public String toXml() {
                    XmlStringBuilder xml = new XmlStringBuilder();
                    xml.append("&lt;s");
                    if (type != null) {
                        xml.attribute("type", type);
                    }
                    if (fileName != null) {
                        xml.attribute("fileName", fileName);
                    }
                    if (fileSize != null) {
                        xml.attribute("fileSize", fileSize);
                    }
                    // Closes the entity-encoded s start tag; rightAngleBracket is not used because
                    // it would write a real bracket.
                    xml.append("&gt;");
                    if (content != null) {
                        xml.append(content);
                    }
                    xml.append("&lt;/s&gt;");
                    return xml.toString();
                }
            }
        }

        public static class Transfer {
            private String transferId;
            private String transferJid;//被转发的员工jid
            private String content;

            public String getTransferId() {
                return transferId;
            }

            public String getTransferJid() {
                return transferJid;
            }

            public void setTransferJid(String transferJid) {
                this.transferJid = transferJid;
            }

            public void setTransferId(String transferId) {
                this.transferId = transferId;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            /**
             * Always returns a string: attributes are added only when non-null, and the text body
             * is XML-escaped through StringUtils before it is appended.
             */
            public String toXml() {
                XmlStringBuilder xml = new XmlStringBuilder();
                xml.append("<transfer");
                if (transferId != null) {
                    xml.attribute("transferId", transferId);
                }
                if (transferJid != null) {
                    xml.attribute("transferJid", transferJid);
                }
                xml.rightAngleBracket();
                if (content != null) {
                    xml.append(StringUtils.escapeForXML(content));
                }
                xml.closeElement("transfer");
                return xml.toString();
            }
        }

        public static class Receivers {
            ArrayList<Receiver> receivers;
            private String opt;

            public Receivers() {
                receivers = new ArrayList<Receiver>();
            }

            public ArrayList<Receiver> getReceivers() {
                return receivers;
            }

            public void setReceivers(ArrayList<Receiver> receivers) {
                this.receivers = receivers;
            }

            public String getOpt() {
                return opt;
            }

            public void setOpt(String opt) {
                this.opt = opt;
            }

            /**
             * Returns null when the list is null or empty, which Item.toXml treats as no receivers
             * element; opt is then dropped as well.
             */
            public String toXml() {
                if (receivers != null && receivers.size() > 0) {
                    XmlStringBuilder xml = new XmlStringBuilder();
                    xml.append("<receivers");
                    if (opt != null) {
                        xml.attribute("opt", opt);
                    }
                    xml.rightAngleBracket();
                    // Each Receiver writes its own receiver element in list order.
                    for (Receiver r : receivers) {
                        xml.append(r.toXml());
                    }
                    xml.closeElement("receivers");
                    return xml.toString();
                }
                return null;
            }

            public static class Receiver {
                private String type;
                private String orgid;
                private String jid;

                public String getOrgid() {
                    return orgid;
                }

                public void setOrgid(String orgid) {
                    this.orgid = orgid;
                }

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public String getJid() {
                    return jid;
                }

                public void setJid(String jid) {
                    this.jid = jid;
                }

                /**
                 * Example: type user, orgid null and jid j1 give a receiver start tag with only
                 * the type attribute, j1 as its text, then the closing tag.
                 */
                public String toXml() {
                    XmlStringBuilder xml = new XmlStringBuilder();
                    xml.append("<receiver");
                    if (type != null) {
                        xml.attribute("type", type);
                    }
                    if (orgid != null) {
                        xml.attribute("orgid", orgid);
                    }
                    xml.rightAngleBracket();
                    if (jid != null) {
                        xml.append(jid);
                    }
                    xml.closeElement("receiver");
                    return xml.toString();
                }
            }
        }
    }
}
