/*
 * Builds a set IQ with a query child in jabber:iq:register that asks the recipient to change a
 * user's password, sending the details as a submitted data form. The form always holds a hidden
 * FORM_TYPE field naming the change-password form, the username and the new password. modifyType
 * then adds either a verification-code field or the old password. getIQChildElementBuilder only
 * closes the query start tag, so the form added as an extension supplies the content.
 */
package com.torvodex.umtv.simplexmpp.protocol.externsion.packet;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;

/**
 * 
 * 修改密码的包
 * 
 * 与CommonInfoPacket无关
 * 
 */
public class ModifyPasswordPacket extends ExternsionPacket implements ExtensionElement {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "jabber:iq:register";

    public static final int MODIFY_TYPE_OLD_PWD = 0;
    public static final int MODIFY_TYPE_VERCODE = 1;

    public ModifyPasswordPacket(String telephone, String toJid, int modifyType, String newPassword, String oldPwdOrVerCode) {
        super(Type.set, ELEMENT, NAMESPACE);
        setTo(toJid);
        // dataForm is a field from the superclass, and a new form is created for each packet.
        dataForm = new DataForm(DataForm.Type.submit);
        FormField formField = new FormField("FORM_TYPE");
        formField.setType(FormField.Type.hidden);
        formField.setLabel("changepassword");
        formField.addValue("jabber:iq:register:changepassword");
        dataForm.addField(formField);
        formField = new FormField("username");
        formField.setType(FormField.Type.text_single);
        formField.setLabel("username");
        formField.addValue(telephone);
        dataForm.addField(formField);

        formField = new FormField("newpassword");
        formField.setType(FormField.Type.text_single);
        formField.setLabel("NewPassword");
        formField.addValue(newPassword);
        dataForm.addField(formField);

        // A modifyType other than these two constants adds neither field, so only the first three
        // fields remain.
        if (modifyType == MODIFY_TYPE_VERCODE) {
            formField = new FormField("verificationcode");
            formField.setType(FormField.Type.text_single);
            formField.setLabel("codeid");
            dataForm.addField(formField);
        } else if (modifyType == MODIFY_TYPE_OLD_PWD) {
            formField = new FormField("oldpassword");
            formField.setType(FormField.Type.text_single);
            formField.setLabel("OldPassword");
            // In this branch, oldPwdOrVerCode is sent as the old password value.
            formField.addValue(oldPwdOrVerCode);
            dataForm.addField(formField);
        }
        addExtension(dataForm);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        return xml;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

}
