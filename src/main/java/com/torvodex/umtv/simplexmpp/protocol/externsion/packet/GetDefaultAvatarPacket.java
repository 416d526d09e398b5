/*
 * Builds a get request to the file server for a default avatar, encoding the avatar kind in a
 * hidden FORM_TYPE field of a submitted data form.
 */
package com.torvodex.umtv.simplexmpp.protocol.externsion.packet;

import com.alverio.torvodex.protocol.origin.imp.GeneralManager;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;

public class GetDefaultAvatarPacket extends ExternsionPacket {

    public static final int AVATAR_TYPE_PERSON = 0;
    public static final int AVATAR_TYPE_GROUP = 1;

    public GetDefaultAvatarPacket(int type) {
        super(IQ.Type.get);

        setTo(GeneralManager.getFileServer());

        dataForm = new DataForm(DataForm.Type.submit);

        FormField iqTypeFormField = new FormField("FORM_TYPE");
        iqTypeFormField.setType(FormField.Type.hidden);
        // The int is appended as is, so AVATAR_TYPE_GROUP gives "jabber:iq:getAvatar:1"; other
        // values are not checked.
        iqTypeFormField.addValue("jabber:iq:getAvatar:" + type);
        dataForm.addField(iqTypeFormField);

        addExtension(dataForm);
    }

}
