/*
 * Asks the service domain for upload information about one file, sending the name as a multi-line
 * text field of a submitted data form.
 */
package com.torvodex.umtv.simplexmpp.protocol.externsion.packet;

import com.torvodex.umtv.simplexmpp.ServiceDomain;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;

public class GetFileUploadInfoPacket extends ExternsionPacket {

    public GetFileUploadInfoPacket(String filename) {
        super(IQ.Type.get);

        setTo(ServiceDomain.getServiceName());

        dataForm = new DataForm(DataForm.Type.submit);


        FormField filenameFormField = new FormField("filename");
        
        filenameFormField.setType(FormField.Type.text_multi);
        filenameFormField.setLabel("filename");
        // The name is added as given, with no check for null or empty values.
        filenameFormField.addValue(filename);
        dataForm.addField(filenameFormField);

        addExtension(dataForm);
    }

}
