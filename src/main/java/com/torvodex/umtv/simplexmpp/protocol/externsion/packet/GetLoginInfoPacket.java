/*
 * Builds a get request to the service domain asking for more login information about a user, as a
 * data form of type form with three fields: hidden FORM_TYPE, the jid and a required
 * initialPassword.
 */
package com.torvodex.umtv.simplexmpp.protocol.externsion.packet;

import com.torvodex.umtv.simplexmpp.ServiceDomain;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;

public class GetLoginInfoPacket extends ExternsionPacket {

    /**
     * @param jid 用户名
     */
    public GetLoginInfoPacket(String jid) {
        super(IQ.Type.get);

        setTo(ServiceDomain.getServiceName());

        dataForm = new DataForm(DataForm.Type.form);

        FormField iqTypeFormField = new FormField("FORM_TYPE");
        iqTypeFormField.setType(FormField.Type.hidden);

        iqTypeFormField.setLabel("getmoreinfo");
        iqTypeFormField.addValue("jabber:iq:getmoreinfo");

        FormField jidFormField = new FormField("jid");

        jidFormField.setType(FormField.Type.jid_multi);
        jidFormField.setLabel("jid");
        jidFormField.addValue(jid);

        FormField initialPassword = new FormField("initialPassword");
        initialPassword.setType(FormField.Type.text_multi);
        initialPassword.setLabel("initialPassword");
        // Marked required but given no value, so the form names the field without filling it.
        initialPassword.setRequired(true);

        // Fields are added in this order, so FORM_TYPE comes first, ahead of jid and
        // initialPassword.
        dataForm.addField(iqTypeFormField);
        dataForm.addField(jidFormField);
        dataForm.addField(initialPassword);

        setDataForm(dataForm);
        addExtension(dataForm);
    }


}
