/*
 * Builds a Smack IQ of type set that carries one push-token field to the given recipient. The
 * constructor copies the description, value and token flag into the inner Field.
 * getIQChildElementBuilder adds the operation type as the type attribute of <x
 * xmlns="token.star">, closes that opening tag and appends the string from Field.toXml verbatim.
 * getElementName and getNamespace return the same element and namespace that are passed to the IQ
 * constructor, so the packet is described the same way as an IQ and as an extension element.
 */
package com.torvodex.umtv.simplexmpp.protocol.push.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class PushTokenPacket extends IQ implements ExtensionElement {

    public static final String SUBMIT_TYPE = "submit";

    public static final String ELEMENT = "x";
    public static final String NAME_SPACE = "token.star";

    private String oper_type;

    /**
     * These two values are the only ones Field.toXml writes into the var attribute. The falg flag
     * picks between them, not the contents of Field.var.
     */
    public static String DEVICETOKEN = "deviceToken";
    public static String CANCELDEVICETOKEN = "cancelDeviceToken";

    /**
     * A non-static inner instance that is created with each packet and can be swapped out through
     * setFiled. If it is replaced with null, the child element gets its type attribute but no
     * field element.
     */
    Field field = new Field();

    public PushTokenPacket(boolean isDevicetoken, String type_sellphone, String value, String oper_type, String to,
                           String from) {
        super(ELEMENT, NAME_SPACE);

        field.setType_sellphone(type_sellphone);
        field.setValue(value);
        field.setFalg(isDevicetoken);

        this.setOperType(oper_type);
        this.setTo(to);
        this.setFrom(from);
        this.setType(Type.set);
    }

    public Field getFiled() {
        return field;
    }

    public void setFiled(Field filed_value_desc) {
        this.field = filed_value_desc;
    }

    public String getOperType() {
        return oper_type;
    }

    public void setOperType(String oper_type) {
        this.oper_type = oper_type;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAME_SPACE;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Nothing at all is written when oper_type is null or empty: no type attribute, no closing
        // bracket and no field. The field is serialised only under a non-empty operation type.
        if (!TextUtils.isEmpty(oper_type)) {
            xml.attribute("type", oper_type);
            xml.rightAngleBracket();
            if (null != field) {
                xml.append(field.toXml());
            }
        }
        return xml;
    }

    /**
     * type starts as "multi-single" and var starts as the empty string, so both pass the null
     * checks in toXml unless a setter stores null.
     */
    class Field {
        String type = "multi-single";
        String var = "";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getVar() {
            return var;
        }

        public void setVar(String var) {
            this.var = var;
        }

        String type_sellphone;
        String value;
        boolean falg;

        public String getType_sellphone() {
            return type_sellphone;
        }

        public void setType_sellphone(String type_sellphone) {
            this.type_sellphone = type_sellphone;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isFalg() {
            return falg;
        }

        public void setFalg(boolean flag) {
            this.falg = flag;
        }

        /**
         * Builds the element by hand on its own XmlStringBuilder. For example, falg true,
         * type_sellphone "android" and value "abc" give <field type="multi-single"
         * var="deviceToken"><desc>android</desc><value>abc</value></field>. With falg false, var
         * becomes cancelDeviceToken.
         */
        public String toXml() {
            XmlStringBuilder sb = new XmlStringBuilder();
            sb.append("<field");
            if (type != null) {
                sb.attribute("type", type);
            }
            // The null check on var only decides whether the attribute appears at all. Its written
            // value ignores var and depends on falg alone.
            if (var != null) {
                if (falg) {
                    sb.attribute("var", PushTokenPacket.DEVICETOKEN);
                } else {
                    sb.attribute("var", PushTokenPacket.CANCELDEVICETOKEN);
                }
            }

            sb.rightAngleBracket();

            // desc and value are each left out when null, but an empty string still produces an
            // empty element.
            if (type_sellphone != null) {
                sb.element("desc", type_sellphone);
            }

            if (value != null) {
                sb.element("value", value);
            }
            sb.closeElement("field");

            return sb.toString();

        }

    }

}
